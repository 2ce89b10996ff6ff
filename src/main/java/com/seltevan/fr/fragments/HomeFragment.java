/*
 * Shows an image on the home screen, first from the thumbnail already stored in the local Realm
 * database, then again after a network refresh when the device is online. onCreateView inflates
 * the layout and has initView capture the host activity and the image view. It then draws any
 * cached thumbnail. The refresh is bracketed by the host's startProgress and endProgress, so the
 * host must be a MainActivity.
 */
package com.seltevan.fr.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltevan.fr.R;
import com.seltevan.fr.activities.MainActivity;
import com.seltevan.fr.interfaces.Callback;
import com.seltevan.fr.managers.NetworkManager;
import com.seltevan.fr.managers.RealmManager;
import com.seltevan.fr.models.InfoUI;

public class HomeFragment extends Fragment {

    private View rootView;
    private Context context;
    private ImageView image;
    private InfoUI infoUI;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // initView must run after inflation because it looks the image view up in rootView. It
        // must also run before the Realm and network steps, which use image and context.
        initView();

        infoUI = RealmManager.getInfoUI();
        if (infoUI != null) {
            // Decodes the whole stored byte array; decodeByteArray returns null for bytes it
            // cannot decode, which leaves the view empty.
            Bitmap bmp = BitmapFactory.decodeByteArray(infoUI.getThumbBytes(), 0, infoUI.getThumbBytes().length);
            image.setImageBitmap(bmp);
        }

        if (NetworkManager.isConnected(context)) {
            ((MainActivity) getActivity()).startProgress();
            NetworkManager.getInfoUI(context, new Callback() {
                @Override
                public void onSuccess(String info) {
                    // context is the activity captured in initView, so a null here means there is
                    // no activity to cast or update.
                    if (HomeFragment.this.context != null) {
                        ((MainActivity) HomeFragment.this.context).endProgress();
                        // The callback only carries a string, so the refreshed thumbnail is read
                        // back from Realm.
                        infoUI = RealmManager.getInfoUI();

                        if (info != null) {

                            Bitmap bmp = BitmapFactory.decodeByteArray(infoUI.getThumbBytes(), 0, infoUI.getThumbBytes().length);
                            image.setImageBitmap(bmp);
                        }
                    }
                }

                @Override
                public void onFailure(String info) {
                    // Failure only stops the progress indicator; the cached image, if any, stays
                    // shown.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).endProgress();
                    }
                }
            });
        }

        return rootView;
    }

    public void initView() {

        context = getActivity();

        image = (ImageView) rootView.findViewById(R.id.image);
    }
}
