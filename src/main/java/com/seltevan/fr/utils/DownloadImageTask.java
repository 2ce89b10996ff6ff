/*
 * Loads one image off the main thread. doInBackground reads and decodes the first URL passed to
 * execute, and onPostExecute, back on the main thread, puts the bitmap into the view.
 */
package com.seltevan.fr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the image view
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.d("DownloadImageTask", String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The bitmap is null after an IOException or when decodeStream cannot decode the data; in
        // both cases the view keeps its current image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
