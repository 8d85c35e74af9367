/*
 * Loads images into ImageViews, preferring copies bundled in the APK's assets over network
 * downloads. Each overload strips the first matching known server prefix from the URL to form an
 * asset path and tries to decode that asset. On any failure it hands the full URL to Picasso,
 * whose error callback hides the given layout. The gallery overload also sets the title text in
 * both paths.
 */
package nz.co.selvifen.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;

import nz.co.selvifen.SelviFenApplication;
import nz.co.welrolor.GalleryImage;

public class BitMapLoader {

    HttpURLConnection connection;
    Context context;
    /**
     * Checked in order, and only the first prefix that the URL starts with is removed.
     */
    String serverPaths[] = {"http://app-host.example/", "http://www.app-host.example/", "https://v1.map-server.example/", "http://www.doc.govt.nz/"};
    Resources res;
    private Bitmap defaultImage;

    SettingsManager settingsManager = SettingsManager.GetInstance(SelviFenApplication.getAppContext());

    public void getBitmapFromAssets(final GalleryImage image, final ImageView imageView, final TextView title, final Resources resources, final RelativeLayout layout) {

        String filepath = "";
        for (String serverPath : serverPaths) {
            // For example, a URL made of one prefix followed by "img/a.png" gives the asset path
            // "img/a.png".
            if (image.getUrl().startsWith(serverPath)) {
                filepath = image.getUrl().replaceFirst(serverPath, "");
                break;
            }
        }

        LogSelviFen.i("BITMAPLOADER", "BITMAPLOADER asset path " + filepath);

        final PicassoCallack pcb = new PicassoCallack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                layout.setVisibility(View.GONE);
            }
        };

        AssetManager assetManager = resources.getAssets();
        // Overwritten on each call with the resources passed in.
        res = resources;

        // Get drawable from assets
        try {
            // Any exception here, such as a missing asset, falls through to the network load.
            Drawable drawable = Drawable.createFromStream(assetManager.open(filepath), null);
            imageView.setImageDrawable(drawable);
            title.setText(image.getTitle());

        } catch (Exception e) // if image is not in assets, then try getting it from the server
        {
            // fit() scales the image to the ImageView's measured size. Success adds nothing extra,
            // and an error only hides the layout.
            Picasso.with(SelviFenApplication.getAppContext()).load(image.getUrl()).fit().into(imageView, pcb);
            title.setText(image.getTitle());
        }
    }

    /**
     * Same asset-then-network lookup for a plain URL string, with no title to set.
     */
    public void getBitmapFromAssets(String image, final ImageView imageView, final Resources resources, final RelativeLayout layout) {

        String filepath = "";
        for (String serverPath : serverPaths) {
            if (image.startsWith(serverPath)) {
                filepath = image.replaceFirst(serverPath, "");
                break;
            }
        }

        LogSelviFen.i("BITMAPLOADER", "BITMAPLOADER asset path " + filepath);

        final PicassoCallack pcb = new PicassoCallack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                layout.setVisibility(View.GONE);
            }
        };

        AssetManager assetManager = resources.getAssets();
        res = resources;

        // Get drawable from assets
        try {
            Drawable drawable = Drawable.createFromStream(assetManager.open(filepath), null);
            imageView.setImageDrawable(drawable);

        } catch (Exception e) // if image is not in assets, then try getting it from the server
        {
            Picasso.with(SelviFenApplication.getAppContext()).load(image).fit().into(imageView, pcb);

        }
    }

}
