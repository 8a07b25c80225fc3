/*
 * Robolectric tests that start ServiceCatchActivity with a "url" extra, click its buttons, and
 * check what it started, saved and copied. Post URLs come from Posts, and Posts.installInstagram
 * runs before the test that expects an Instagram share. Tests that click repost wait with
 * Posts.waitFor until the activity is finishing before checking anything. NATIVE graphics mode
 * lets the saved JPEG be decoded and measured.
 */
package com.lordeLio.instaZoomForInstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordeLio.instaZoomForInstagram.Activity.DownloadProgress;
import com.lordeLio.instaZoomForInstagram.Activity.RepostActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ServiceCatchActivity;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The catch screen, started by an explicit intent with "url", as a user acts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatchScreenTest {

    static ServiceCatchActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCatchActivity.class).putExtra("url", url);
        // setup runs create, start and resume, so the views are ready to click.
        return Robolectric.buildActivity(ServiceCatchActivity.class, intent).setup().get();
    }

    static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip is null when nothing was copied, and this then throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * The share to Instagram that was started last: the saved JPEG of the post's 40x30 picture.
     */
    static Intent assertSharedToInstagram() throws IOException {
        // Read from the application's record of started activities rather than the activity's.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.instagram.android", share.getPackage());
        String path = ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        // The path is the failure message, so a wrong location shows in the report.
        assertTrue(path, path.startsWith(Util.getAppDataPath()) && path.endsWith(".jpg"));
        // Decoding proves the file is a readable image; width 40 matches the post's picture.
        assertEquals(40, ImageIO.read(new File(path)).getWidth());
        return share;
    }

    @Test
    public void repostNowSavesThePhotoCopiesTheCaptionAndSharesToInstagram() throws Exception {
        Posts.installInstagram();
        final ServiceCatchActivity catcher = start(new Posts().photo("NOW"));
        catcher.findViewById(R.id.repost_now).performClick();
        // The click starts background work, so results are checked only once the activity is
        // finishing.
        Posts.waitFor(catcher::isFinishing);

        assertSharedToInstagram();
        // The caption from Util.getCaption for username "someone", with R.string.with read as
        // "with".
        assertTrue(clipboardText().startsWith("#EzRepost @someone with @instazoomapp"));
        assertTrue(clipboardText().endsWith("About NOW"));
    }

    @Test
    public void repostNowOnAVideoHandsItsUrlToTheDownload() throws Exception {
        final ServiceCatchActivity catcher = start(new Posts().post("VID", true, true));
        catcher.findViewById(R.id.repost_now).performClick();
        Posts.waitFor(catcher::isFinishing);

        Intent download = shadowOf(catcher).getNextStartedActivity();
        assertEquals(DownloadProgress.class.getName(), download.getComponent().getClassName());
        // These extras are exactly what DownloadProgress reads: path, repost "yes" and the
        // caption.
        assertTrue(download.getStringExtra("path").endsWith("/media/VID.mp4"));
        assertEquals("yes", download.getStringExtra("repost"));
        assertEquals("About VID", download.getStringExtra("caption"));
    }

    @Test
    public void repostSavesTheStoryAndOpensTheRepostScreen() throws Exception {
        final ServiceCatchActivity catcher = start(new Posts().photo("LATER"));
        catcher.findViewById(R.id.repost).performClick();
        Posts.waitFor(catcher::isFinishing);

        Intent repost = shadowOf(catcher).getNextStartedActivity();
        assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
        // 2 is the value for a start from the catch screen.
        assertEquals(2, repost.getIntExtra("OriginalCall", 0));
        assertEquals("LATER", ((StoryInfo) repost.getParcelableExtra("StoryInfo")).shortCode);
        // The story is also stored first in the list Util keeps.
        assertEquals("LATER", Util.loadStories().get(0).shortCode);
    }

    @Test
    public void cancelCloses() {
        ServiceCatchActivity catcher = start("https://www.instagram.com/p/X/");
        catcher.findViewById(R.id.cancel).performClick();
        // Cancel finishes at once, so no wait is needed.
        assertTrue(catcher.isFinishing());
    }
}
