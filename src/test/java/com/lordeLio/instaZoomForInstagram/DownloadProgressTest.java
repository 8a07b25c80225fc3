/*
 * Drives the video download screen with each repost value and checks where the downloaded file
 * ends up. "yes" shares straight to the Instagram package, "yess" goes through a chooser, and null
 * only saves and toasts the path. download builds the activity with the intent extras and pumps
 * the main looper until it finishes. sharedFile checks the file that a share intent points to.
 */
package com.lordeLio.instaZoomForInstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.lordeLio.instaZoomForInstagram.Activity.DownloadProgress;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The video download, with each "repost" value that its callers send.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProgressTest {

    static DownloadProgress download(String path, String repost) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadProgress.class)
                .putExtra("path", path).putExtra("repost", repost).putExtra("caption", "About it");
        final DownloadProgress download = Robolectric.buildActivity(DownloadProgress.class, intent).setup().get();
        // The download runs while the looper is pumped; isFinishing turning true marks that the
        // activity has acted on the result, so the checks below see its final state.
        Posts.waitFor(download::isFinishing);
        return download;
    }

    static File sharedFile(Intent share) {
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // A shared file must lie under the app's data folder and be complete, which here means
        // VIDEO_SIZE bytes, 50000.
        assertTrue(file.getPath().startsWith(Util.getAppDataPath()));
        assertEquals(Posts.VIDEO_SIZE, file.length());
        return file;
    }

    @Test
    public void downloadsTheWholeVideoThenSharesOrReportsIt() throws Exception {
        Posts.installInstagram();
        // The post's JSON points its video at /media/DL.mp4, so this URL names the raw video file.
        String video = new Posts().post("DL", true, true).replace("/p/DL/", "/media/DL.mp4");

        DownloadProgress download = download(video, "yes");
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
        Intent share = shadowOf(download).getNextStartedActivity();
        assertEquals("com.instagram.android", share.getPackage());
        sharedFile(share);
        // Reposting to the Instagram package also puts the caption on the clipboard.
        assertEquals("About it", CatchScreenTest.clipboardText());

        Intent chooser = shadowOf(download(video, "yess")).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        sharedFile((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        download(video, null);
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved.startsWith(download.getString(R.string.media_saved)));
        // The toast ends with the saved path after its last space, so the path is cut from there
        // and the file's length checked.
        assertEquals(Posts.VIDEO_SIZE, new File(saved.substring(saved.lastIndexOf(' ') + 1)).length());
    }
}
