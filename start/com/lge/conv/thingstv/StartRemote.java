/*
 * Opens the remote for the simulated tv-living in a visible window sized by @Config, and waits
 * until it is ready. It then prints the title and every app control that is shown, with its
 * enabled state, and draws the decor view into a PNG.
 */
package com.lge.conv.thingstv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lge.conv.thingstv.ui.tv.TVRemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: plays the host app under Robolectric. It registers the host's provider, sends
 * INITIALIZE_PLUGIN_DEVICE and REGISTER_PRODUCT for a simulated TV, opens the remote for it,
 * prints what the screen shows and saves it to target/remote.png.
 * Run: mvn -q test -Dtest=StartRemote -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartRemote {

    @Test
    public void start() throws Exception {
        // start() must run before connect(), and both before the activity is built.
        TestHost.start();
        TestHost.connect("tv-living");
        TVRemoteActivity remote = Robolectric.buildActivity(TVRemoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TVRemoteActivity.class)
                        .putExtra("productId", "tv-living")).setup().visible().get();
        // Volume up becoming enabled is taken as the sign that the remote has reached the TV. The
        // screen is read only after that.
        TestHost.await(() -> remote.findViewById(R.id.tv_remote_volume_up).isEnabled());

        System.out.println("title: " + remote.getSupportActionBar().getTitle());
        print(remote.getWindow().getDecorView());

        // visible() above attached the window, so the decor view has been laid out with a real
        // size. At width or height 0, Bitmap.createBitmap throws IllegalArgumentException.
        View screen = remote.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root. If
        // target is missing, FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/remote.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/remote.png");
    }

    // each control that is shown, and whether it is enabled
    private static void print(View view) {
        // isShown also requires every ancestor to be visible and attached. So a hidden group ends
        // the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resource package, are printed. This skips
        // framework ids and ids with no resource entry, whose name lookup would throw.
        if (view.isClickable() && view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            System.out.println(view.getResources().getResourceEntryName(view.getId())
                    + (view.isEnabled() ? ": enabled" : ": disabled"));
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first in child order, so lines come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
