/*
 * doInBackground connects to the first URL and decodes the response into a Bitmap off the main
 * thread. onPostExecute then runs on the main thread and sets the image only when a bitmap came
 * back.
 */
package com.lge.conv.thingstv.magiclink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at the first URL and shows it in the image view. A missing URL or a failed
 * download leaves the view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = DownloadImageTask.class.getSimpleName();

    private final ImageView mImageView;

    public DownloadImageTask(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // A missing or empty URL ends the task with null before any connection is opened.
        if (urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream inputStream = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, and onPostExecute handles
                // that like a failure.
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, is logged and returned as null.
            Log.e(TAG, "cannot download " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
