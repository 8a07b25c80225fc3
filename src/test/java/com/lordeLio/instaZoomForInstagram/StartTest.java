/*
 * Starts the app the way a launcher would, from the launch intent the manifest declares. It checks
 * the empty card list, the six other-apps rows and the start of the clipboard monitor service. It
 * then enters a post URL, waits for the card to load and be stored, and checks the stored story
 * from three places. Last, it draws the window into a PNG file.
 */
package com.lordeLio.instaZoomForInstagram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Service.ClipboardMonitor;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start here: the manifest's launcher activity under Robolectric, a post added by its
 * URL from the Instagram stand-in, and the window saved as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsBothPagesAndAddsAPostByItsUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the launch intent rather than named, so the cast to
        // MainActivity on the next line also checks that it is the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        Posts.waitFor(() -> main.listview_more != null);

        assertEquals(0, main.mRecyclerView.getAdapter().getItemCount());
        assertEquals(6, main.listview_more.getAdapter().getCount());
        // Starting the main screen also starts the clipboard monitor service.
        assertEquals(ClipboardMonitor.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        String url = new Posts().photo("START");
        ((EditText) main.findViewById(R.id.ed_url)).setText(url);
        main.findViewById(R.id.bt_open).performClick();
        // The loading layout shows as soon as the button is clicked and hides again once the post
        // has been added.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_layout).getVisibility());
        Posts.waitFor(() -> main.mRecyclerView.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
        // The story appears in the activity's list, in what Util.loadStories reads back, and in a
        // second activity built afterwards.
        assertEquals("START", main.getStories().get(0).shortCode);
        assertEquals("START", Util.loadStories().get(0).shortCode);
        assertEquals("START", Robolectric.buildActivity(MainActivity.class).setup().get().getStories().get(0).shortCode);

        // Waits until the card is laid out with the 40-pixel photo, so the screenshot shows the
        // real picture.
        Posts.waitFor(() -> main.mRecyclerView.getChildCount() == 1
                && Posts.shownWidth((ImageView) main.mRecyclerView.getChildAt(0).findViewById(R.id.inst_picture)) == 40);
        // Lets the picture fade in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size; with the native graphics mode, draw renders
        // real pixels into it.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The relative path resolves against the working directory that the tests run in.
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
