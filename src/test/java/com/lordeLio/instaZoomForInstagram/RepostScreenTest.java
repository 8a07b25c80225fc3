/*
 * Opens the repost screen with a story built from a served post and checks its buttons. For a
 * photo, repost shares to Instagram with the caption on the clipboard and save reports the stored
 * file's path. For a video, repost hands the video URL to the download screen. start passes the
 * story as an extra with OriginalCall set to 1.
 */
package com.lordeLio.instaZoomForInstagram;

import static com.lordeLio.instaZoomForInstagram.Posts.shownWidth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageView;

import com.lordeLio.instaZoomForInstagram.Activity.DownloadProgress;
import com.lordeLio.instaZoomForInstagram.Activity.RepostActivity;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The repost screen with the story that the app hands it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepostScreenTest {

    static RepostActivity start(StoryInfo si) {
        // The cast picks the Parcelable overload of putExtra for the story.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepostActivity.class)
                .putExtra("StoryInfo", (Parcelable) si).putExtra("OriginalCall", 1);
        return Robolectric.buildActivity(RepostActivity.class, intent).setup().get();
    }

    @Test
    public void repostSharesThePhotoToInstagramAndSaveReportsThePath() throws Exception {
        Posts.installInstagram();
        RepostActivity repost = start(Util.GetStory(null, new Posts().photo("REP"), 0));
        final ImageView picture = (ImageView) repost.findViewById(R.id.inst_picture);
        // The served photo is 40 pixels wide, so a shown width of 40 means the post's picture has
        // loaded.
        Posts.waitFor(() -> shownWidth(picture) == 40);

        repost.findViewById(R.id.repost).performClick();
        // Only peeks, so the started intent stays queued for assertSharedToInstagram to read.
        Posts.waitFor(() -> shadowOf(repost).peekNextStartedActivity() != null);
        CatchScreenTest.assertSharedToInstagram();
        // The clipboard text only has to end with the caption; anything before it is not checked.
        assertTrue(CatchScreenTest.clipboardText().endsWith("About REP"));

        repost.findViewById(R.id.save).performClick();
        String saved = repost.getString(R.string.media_saved) + " ";
        // String.valueOf turns a missing toast into "null", so startsWith is never called on null.
        Posts.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
        // The rest of the toast after the prefix is the saved file's path, and the file must not
        // be empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(saved.length())).length() > 0);
    }

    @Test
    public void aVideoGoesToTheDownload() throws Exception {
        RepostActivity repost = start(Util.GetStory(null, new Posts().post("REV", true, true), 0));
        repost.findViewById(R.id.repost).performClick();

        Intent download = shadowOf(repost).getNextStartedActivity();
        assertEquals(DownloadProgress.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("path").endsWith("/media/REV.mp4"));
        // A video repost from this screen asks the download for "yes", the direct share to
        // Instagram.
        assertEquals("yes", download.getStringExtra("repost"));
    }
}
