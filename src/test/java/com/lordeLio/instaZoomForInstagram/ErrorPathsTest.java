/*
 * Checks the toast that each failing case shows: text that is not a URL or is empty, from the
 * catch screen, the main screen and the zoom screen; a post the server lacks; a post without a
 * picture; Instagram not installed; and a video that cannot be downloaded. assertToast pumps the
 * main looper until the latest toast equals the expected string. When the message never appears, a
 * test fails by timing out rather than on an assertion.
 */
package com.lordeLio.instaZoomForInstagram;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ServiceCatchActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * What the fetching jobs tell the user when a URL, a post, Instagram or a download fails them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErrorPathsTest {

    static void assertToast(Activity activity, int message) throws Exception {
        String text = activity.getString(message);
        Posts.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Presses a button of the catch screen for url and waits for the message.
     */
    static ServiceCatchActivity assertCatchToast(String url, int button, int message) throws Exception {
        ServiceCatchActivity catcher = CatchScreenTest.start(url);
        catcher.findViewById(button).performClick();
        assertToast(catcher, message);
        return catcher;
    }

    @Test
    public void badUrlsMissingPostsPrivatePostsNoInstagramAndFailedDownloads() throws Exception {
        assertCatchToast("not a url", R.id.repost_now, R.string.url_no_valid);
        // An empty string fails the same check as text that is not a URL.
        assertCatchToast("", R.id.repost, R.string.url_no_valid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The URL field is still empty here, so opening it gives the invalid-URL toast.
        main.findViewById(R.id.bt_open).performClick();
        assertToast(main, R.string.url_no_valid);

        // The zoom screen refuses an ftp link with the same message.
        Intent zoom = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class).putExtra("url", "ftp://x");
        assertToast(Robolectric.buildActivity(ZoomActivity.class, zoom).setup().get(), R.string.url_no_valid);

        Posts posts = new Posts();
        // No MISSING.json file was written, so fetching the post fails with the generic error
        // while the action buttons stay visible.
        ServiceCatchActivity missing = assertCatchToast(posts.web.getHost() + "/p/MISSING/", R.id.repost, R.string.error);
        assertEquals(View.VISIBLE, missing.findViewById(R.id.actions_layout).getVisibility());
        // Written with media false, the post's display URL is empty, and the app reports it as
        // private content.
        ServiceCatchActivity hidden = assertCatchToast(posts.post("PRIVATE", false, false), R.id.repost, R.string.unavailable_private_content);
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.actions_layout).getVisibility());
        // Instagram is not installed in this test, so reposting now asks the user to install it.
        assertCatchToast(posts.photo("NOAPP"), R.id.repost_now, R.string.error_install_instagram);

        // No MISSING.mp4 exists. The failure toast is checked through main because ShadowToast
        // keeps the latest toast for the whole application, whichever activity showed it.
        DownloadProgressTest.download(posts.web.getHost() + "/media/MISSING.mp4", "yes");
        assertToast(main, R.string.error);
    }
}
