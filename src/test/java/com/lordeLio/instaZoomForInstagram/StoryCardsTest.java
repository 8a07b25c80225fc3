/*
 * Tests the buttons on the main screen's story cards. Before each test, a video story and then a
 * photo story are stored, Instagram is marked installed and the main activity is built. Because
 * the list shows the newest first, the photo sits at position 0 and the video at 1. view finds a
 * child view of the card at an adapter position. clickAndWait clicks that view, pumps the looper
 * until an activity start is queued and returns it.
 */
package com.lordeLio.instaZoomForInstagram;

import static com.lordeLio.instaZoomForInstagram.Posts.shownWidth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lordeLio.instaZoomForInstagram.Activity.DownloadProgress;
import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Activity.RepostActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;
import com.lordeLio.instaZoomForInstagram.Adapter.InstagramAdapter;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The actions of the story cards on the main screen: a photo card first, a video card second.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryCardsTest {

    MainActivity main;

    @Before
    public void startWithAPhotoAndAVideo() throws Exception {
        Posts posts = new Posts();
        // Added before the photo, so the newest-first list puts the video second, at position 1.
        Util.AddAndSaveStory(Util.GetStory(null, posts.post("VCARD", true, true), 0));
        Util.AddAndSaveStory(Util.GetStory(null, posts.photo("PCARD"), 0));
        Posts.installInstagram();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both cards and for the photo card's 40-pixel picture, so the later clicks act
        // on loaded cards.
        Posts.waitFor(() -> main.mRecyclerView.getChildCount() == 2 && shownWidth((ImageView) view(0, R.id.inst_picture)) == 40);
    }

    View view(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers wait for the cards first.
        return main.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    Intent clickAndWait(int position, int id) throws Exception {
        view(position, id).performClick();
        // Peeking leaves the intent queued; getNextStartedActivity then consumes it, so the next
        // call sees only its own click.
        Posts.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aPhotoCardZoomsSavesSharesAndReposts() throws Exception {
        // Tapping the picture opens the zoom screen with the whole story as an extra.
        Intent zoom = clickAndWait(0, R.id.inst_picture);
        assertEquals(ZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("PCARD", ((StoryInfo) zoom.getParcelableExtra("StoryInfo")).shortCode);

        view(0, R.id.save).performClick();
        // The save toast must name a path under the app's data folder.
        Posts.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(main.getString(R.string.media_saved) + " " + Util.getAppDataPath()));

        // Share goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, clickAndWait(0, R.id.share).getAction());

        view(0, R.id.repost).performClick();
        // Repost of a photo goes straight to Instagram and leaves text ending with the caption on
        // the clipboard.
        Posts.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        CatchScreenTest.assertSharedToInstagram();
        assertTrue(CatchScreenTest.clipboardText().endsWith("About PCARD"));
    }

    @Test
    public void aVideoCardHandsItsUrlToTheDownloadAndPlaysOnTouch() throws Exception {
        int[] buttons = {R.id.save, R.id.share, R.id.repost};
        // Each video button starts the download with its own repost value: null only saves, "yess"
        // shares through a chooser, "yes" reposts to Instagram.
        String[] reposts = {null, "yess", "yes"};
        for (int i = 0; i < 3; i++) {
            Intent download = clickAndWait(1, buttons[i]);
            assertEquals(DownloadProgress.class.getName(), download.getComponent().getClassName());
            assertTrue(download.getStringExtra("path").endsWith("/media/VCARD.mp4"));
            assertEquals(reposts[i], download.getStringExtra("repost"));
            assertEquals("About VCARD", download.getStringExtra("caption"));
        }

        VideoView video = (VideoView) view(1, R.id.inst_video);
        // Tapping the video card's picture starts playback in its video view.
        view(1, R.id.inst_picture).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, video.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A touch on the playing video pauses it and shows the picture again.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, view(1, R.id.inst_picture).getVisibility());
    }

    @Test
    public void deleteAsksFirstAndEditOpensTheRepostScreen() throws Exception {
        view(0, R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(2, Util.loadStories().size());

        view(0, R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, main.mRecyclerView.getAdapter().getItemCount());
        assertEquals("VCARD", Util.loadStories().get(0).shortCode);
        assertEquals(1, Util.loadStories().size());

        // The remaining card must be laid out again before its edit button can be found.
        Posts.waitFor(() -> main.mRecyclerView.getChildCount() == 1);
        Intent edit = clickAndWait(0, R.id.edit);
        assertEquals(RepostActivity.class.getName(), edit.getComponent().getClassName());
        // Edit opens the repost screen with OriginalCall 1 and the video's story.
        assertEquals(1, edit.getIntExtra("OriginalCall", 0));
        assertEquals("VCARD", ((StoryInfo) edit.getParcelableExtra("StoryInfo")).shortCode);
    }

    @Test
    public void aVideoCardReboundToAPhotoKeepsThePhoto() throws Exception {
        // Position 1 holds the video card, and its holder is rebound below to show other stories.
        InstagramAdapter.InstagramViewHolder card = (InstagramAdapter.InstagramViewHolder) main.mRecyclerView.findViewHolderForAdapterPosition(1);
        ImageView picture = (ImageView) card.itemView.findViewById(R.id.inst_picture);
        // Binding it to position 0 shows the photo and leaves the photo in the image cache.
        main.mRVAdapter.onBindViewHolder(card, 0);
        Posts.waitFor(() -> shownWidth(picture) == 40);

        // The video's cover loads late, after the card already shows the photo from the cache.
        String cover = main.getStories().get(1).photoHQ;
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Removing the cover from the memory cache forces a fresh load, and pausing the loader
        // keeps that load from finishing before the card is rebound.
        MemoryCacheUtils.removeFromCache(cover, cache);
        ImageLoader.getInstance().pause();
        // Binding the video and then the photo leaves the cover load pending while the card
        // already shows the photo.
        main.mRVAdapter.onBindViewHolder(card, 1);
        main.mRVAdapter.onBindViewHolder(card, 0);
        ImageLoader.getInstance().resume();
        // Waits until the cover lands in the cache, which means its load finished after the card
        // was rebound.
        Posts.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(cover, cache).isEmpty());
        // The cover's callback is posted to the main looper just after the cover is cached.
        Thread.sleep(100);
        // A condition that is already true makes waitFor idle the looper once, which runs the
        // posted callback.
        Posts.waitFor(() -> true);
        assertEquals(40, shownWidth(picture));
    }
}
