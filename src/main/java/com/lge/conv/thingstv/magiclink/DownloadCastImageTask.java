/*
 * Downloads one cast thumbnail and crops it to the shape of the thumbnail size given in resources,
 * for the ImageView passed to the DownloadImageTask base class. The image is fetched from the
 * first URL over an HTTP connection and decoded. When its aspect ratio differs from the target's,
 * a region of the target's ratio is cut out and the full-size bitmap is recycled. Any exception
 * during fetch, decode or crop is caught and logged, and the bitmap is returned as it stood at
 * that point, which is null if nothing was decoded.
 */
package com.lge.conv.thingstv.magiclink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lge.conv.thingstv.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadCastImageTask extends DownloadImageTask {

    public DownloadCastImageTask(ImageView bmImage) {
        super(bmImage);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bmp = null;
        try {
            URL url = new URL(urls[0]);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();

            bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            connection.disconnect();

            int oriBitmapWidth = bmp.getWidth();
            int oriBitmapHeight = bmp.getHeight();

            int settingWidth = MagicLinkUtils.getContext().getResources().getDimensionPixelSize(R.dimen.tv_magiclink_cast_thumb_width);
            int settingHeight = MagicLinkUtils.getContext().getResources().getDimensionPixelSize(R.dimen.tv_magiclink_cast_thumb_height);

            float oriBitmapRatio = ((float) oriBitmapWidth) / ((float) oriBitmapHeight);
            float settingRatio = ((float) settingWidth) / ((float) settingHeight);

            // Bitmap Crop & Re-set
            if (settingRatio > oriBitmapRatio) {
                int diffHeight = ((oriBitmapWidth * settingHeight) / settingWidth);
                Bitmap tempBitmap = bmp;

                bmp = Bitmap.createBitmap(tempBitmap, 0, 0, oriBitmapWidth, diffHeight);
                tempBitmap.recycle();

            } else if (settingRatio < oriBitmapRatio) {
                int diffWidth = ((settingWidth * oriBitmapHeight) / settingHeight);
                int heightStartPoint = ((oriBitmapWidth - diffWidth) / 2);
                Bitmap tempBitmap = bmp;

                bmp = Bitmap.createBitmap(tempBitmap, heightStartPoint, 0, diffWidth, oriBitmapHeight);
                tempBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
