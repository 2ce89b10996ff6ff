// Stand-in for the QuickReturn library's QuickReturnScrollViewOnScrollChangedListener (not served by any registry here).
package com.etiennelawlor.quickreturn.library.listeners;

import android.view.View;
import android.widget.ScrollView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;

/** Slides the header up as the content scrolls down and back as it scrolls up. */
public class QuickReturnScrollViewOnScrollChangedListener implements NotifyingScrollView.OnScrollChangedListener {

    private final View header;
    private final int minHeaderTranslation;

    private QuickReturnScrollViewOnScrollChangedListener(Builder builder) {
        header = builder.header;
        minHeaderTranslation = builder.minHeaderTranslation;
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        if (header == null) {
            return;
        }
        float y = header.getTranslationY() - (t - oldt);
        header.setTranslationY(Math.max(minHeaderTranslation, Math.min(0f, y)));
    }

    public static class Builder {
        private View header;
        private int minHeaderTranslation;

        /**
         * The view type is ignored in this stub, which only moves the header; the library's
         * listener uses it to choose header, footer or both.
         */
        public Builder(QuickReturnViewType quickReturnViewType) {
        }

        public Builder header(View header) {
            this.header = header;
            return this;
        }

        public Builder minHeaderTranslation(int minHeaderTranslation) {
            this.minHeaderTranslation = minHeaderTranslation;
            return this;
        }

        public QuickReturnScrollViewOnScrollChangedListener build() {
            return new QuickReturnScrollViewOnScrollChangedListener(this);
        }
    }
}
