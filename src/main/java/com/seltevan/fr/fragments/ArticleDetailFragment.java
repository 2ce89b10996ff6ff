/*
 * Displays one article: its title, an author and date line, the comment count, the HTML body, and
 * buttons for video, calendar, map, rating and link. setArticle must be called before the view is
 * created, since onCreateView, initView and every listener read article. onCreateView fills the
 * views, reports the read to the server, then wires the buttons. onViewCreated then attaches a
 * quick-return header that slides linearLayout out of view while the page scrolls. Rating is the
 * only path that writes back: a successful server call stores the note on the Realm article inside
 * a transaction.
 */
package com.seltevan.fr.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevan.fr.R;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.Article;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnScrollViewOnScrollChangedListener;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ArticleDetailFragment extends Fragment {

    private View rootView;
    private Context context;
    private Article article;
    private TextView title;
    private TextView date;
    private TextView commentsCount;
    private Button videoButton;
    private Button calendarButton;
    private Button mapButton;
    private Button ratingButton;
    private Button linkButton;
    private Button belowArticleComment;
    private WebView webView;
    private float ratingValue;
    private ProgressDialog progress;
    private NotifyingScrollView notifyingScrollView;
    private LinearLayout linearLayout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_detail, container, false);
        initView();
        // Reports the read each time the view is created; no callback is passed, so nothing waits
        // on the result.
        NetworkManager.notifyReadingArticle(article.getId(), context);
        setOnButtonListeners();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void initView() {
        context = getActivity();
        title = (TextView) rootView.findViewById(R.id.title);
        date = (TextView) rootView.findViewById(R.id.date);
        webView = (WebView) rootView.findViewById(R.id.webview);
        videoButton = (Button) rootView.findViewById(R.id.video);
        calendarButton = (Button) rootView.findViewById(R.id.calendar);
        mapButton = (Button) rootView.findViewById(R.id.map);
        ratingButton = (Button) rootView.findViewById(R.id.rating);
        linkButton = (Button) rootView.findViewById(R.id.link);
        commentsCount = (TextView) rootView.findViewById(R.id.comments_count);
        belowArticleComment = (Button) rootView.findViewById(R.id.below_article_comment);

        // An empty field disables the matching button. Rating and the comments button are always
        // left enabled.
        if (article.getVideo().equals(""))
            videoButton.setEnabled(false);
        if (article.getStartDate().equals(""))
            calendarButton.setEnabled(false);
        if (article.getLocalisation().equals(""))
            mapButton.setEnabled(false);
        if (article.getLink().equals(""))
            linkButton.setEnabled(false);

        // Opening the comments is delegated to MainActivity with the current article.
        belowArticleComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showComments(article);
            }
        });

        // The buttons use the Font Awesome font so that their labels render as icons. The font is
        // loaded from assets on each view creation.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf");
        videoButton.setTypeface(font);
        calendarButton.setTypeface(font);
        mapButton.setTypeface(font);
        ratingButton.setTypeface(font);
        linkButton.setTypeface(font);
        notifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.scroll_view);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout);
        title.setText(article.getTitle());
        // Only one space is added before the date, none before R.string.on, so that string
        // supplies its own leading spacing.
        date.setText(getString(R.string.by) + " " + article.getAuthor()
                + getString(R.string.on) + " " + article.getDate());
        // The plural label is chosen only when the count is greater than 1. For example, 0 or 1
        // uses comments_count, and 2 uses comments_count_plural.
        commentsCount.setText(article.getComments() + " " +
                getString((article.getComments() > 1 ? R.string.comments_count_plural : R.string.comments_count)));
        // An alpha of 1 out of 255 makes the WebView background almost fully transparent, so the
        // layout behind it shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // The base URL is null, so relative URLs inside the article HTML have no server to resolve
        // against.
        webView.loadDataWithBaseURL(null, article.getText(), "text/html", "UTF-8", null);
    }

    private void setOnButtonListeners() {
        videoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String video = article.getVideo();
                if (!video.toLowerCase().contains("://")) {
                    video = "http://" + video;
                }
                if (Patterns.WEB_URL.matcher(video).matches()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video));
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.link_error)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
        calendarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_EDIT with the calendar event MIME type opens a new-event editor. The
                // extras below prefill it, with times given in milliseconds since the epoch.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                try {
                    // Both dates must match "yyyy-MM-dd HH:mm:ss" and are read in the device's
                    // default time zone. The end date is optional: when it is empty, no endTime
                    // extra is sent. A parse failure on either date shows date_error and returns
                    // before anything is launched.
                    intent.putExtra("beginTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).parse(article.getStartDate()).getTime());
                    if (!article.getEndDate().equals(""))
                        intent.putExtra("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).parse(article.getEndDate()).getTime());
                } catch (ParseException e) {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.date_error)
                            .setPositiveButton(android.R.string.ok, null).show();
                    return;
                }
                intent.putExtra("allDay", article.getAllDay());
                intent.putExtra("title", article.getTitle());
                intent.putExtra("eventLocation", article.getLocalisation());
                startActivity(intent);
            }

        });
        mapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The localisation text becomes the query of a geo URI, so a maps app searches for
                // that text rather than for fixed coordinates.
                String uri = "geo:0,0?q=" + article.getLocalisation();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(intent);
            }
        });
        ratingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A note of 0 or more counts as already rated and is only shown as "n/5". Only a
                // negative note can open the rating dialog, and only when online.
                if (article.getNote() >= 0) {
                    Toast toast = Toast.makeText(context, getString(R.string.article_already_rated) + " " + article.getNote() + "/5", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (!NetworkManager.isConnected(context)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.info)
                            .setMessage(R.string.network_alert_content)
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    final AlertDialog ratingDialog = new AlertDialog.Builder(context).create();
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View view = inflater.inflate(R.layout.rank_dialog, null);
                    // This local button shadows the ratingButton field; it is the submit button
                    // inside the dialog.
                    final Button ratingButton = (Button) view.findViewById(R.id.rating_button);
                    final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
                    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // ratingValue is a field, so it keeps the last value chosen, including
                            // values from earlier dialogs. It starts at 0.
                            ratingValue = rating;
                        }
                    });
                    ratingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progress = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.loading),
                                    getActivity().getResources().getString(R.string.loading), true);
                            // The server receives the rating cast to int, so 3.5 is sent as 3.
                            // onSuccess stores the float value in the note.
                            NetworkManager.rateArticle(article.getId(), (int) ratingValue, context, new Callback() {
                                @Override
                                public void onSuccess(String info) {
                                    Realm realm = RealmManager.getInstance();
                                    // Article is a Realm object, so its note can only be changed
                                    // inside a write transaction.
                                    realm.beginTransaction();
                                    article.setNote(ratingValue);
                                    realm.commitTransaction();
                                    // The progress dialog is dismissed before the activity check;
                                    // it was created earlier, so it exists even after the fragment
                                    // detaches.
                                    progress.dismiss();
                                    if (getActivity() != null) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.info)
                                                .setMessage(info)
                                                .setPositiveButton(android.R.string.ok, null).show();
                                    }
                                }

                                @Override
                                public void onFailure(String info) {
                                    progress.dismiss();
                                    if (getActivity() != null) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.info)
                                                .setMessage(info)
                                                .setPositiveButton(android.R.string.ok, null).show();
                                    }
                                }
                            });
                            // The rating dialog closes as soon as the request is sent; the
                            // progress dialog covers the wait for the reply.
                            ratingDialog.dismiss();
                        }
                    });
                    ratingDialog.setView(view);
                    ratingDialog.show();
                }
            }
        });
        linkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String link = article.getLink();
                if (!link.toLowerCase().contains("://")) {
                    link = "http://" + link;
                }
                if (Patterns.WEB_URL.matcher(link).matches()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.link_error)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The minimum translation is minus the header height, so the header can slide fully out of
        // view. For example, a 56px header moves up to -56.
        int headerHeight = this.getResources().getDimensionPixelSize(R.dimen.header_height);
        int headerTranslation = -headerHeight;

        // linearLayout was looked up in initView, which runs in onCreateView before this method.
        linearLayout.setVisibility(View.VISIBLE);

        QuickReturnScrollViewOnScrollChangedListener listener = new QuickReturnScrollViewOnScrollChangedListener.Builder(QuickReturnViewType.HEADER)
                .header(linearLayout)
                .minHeaderTranslation(headerTranslation)
                .build();

        notifyingScrollView.setOnScrollChangedListener(listener);

        // Over-scroll is turned off on the scroll view that drives the header.
        notifyingScrollView.setOverScrollEnabled(false);
    }

    /**
     * Must be called before the fragment's view is created; nothing else assigns article.
     */
    public void setArticle(Article article) {
        this.article = article;
    }
}
