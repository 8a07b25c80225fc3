/*
 * Drives the zoom activity under Robolectric and checks what it shows and starts. It opens the
 * activity from a url extra, from a later profile-url intent or from a StoryInfo parcel. It then
 * feeds the activity synthetic touches and toolbar menu actions, and checks the picture's zoom,
 * the toolbar's visibility, bookmarks, toasts, the clipboard and started intents. All touch
 * helpers share one static clock, so events from separate helpers still arrive in rising time
 * order. After each gesture the helpers idle the main looper, so callbacks posted during it run
 * before the caller asserts.
 */
package com.lordeLio.instaZoomForInstagram;

import static com.lordeLio.instaZoomForInstagram.Posts.shownWidth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Activity.RepostActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;
import com.lordeLio.instaZoomForInstagram.View.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The zoom screen as the clipboard service and the story cards open it, its gestures and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomScreenTest {

    @Test
    public void aPostUrlShowsThePictureAndANewProfileUrlTheProfilePicture() throws Exception {
        Posts posts = new Posts();
        // The test tells the post's picture from the profile picture only by their shown widths,
        // 40 and 30 pixels.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class).putExtra("url", posts.photo("ZOOM"));
        ActivityController<ZoomActivity> controller = Robolectric.buildActivity(ZoomActivity.class, intent).setup();
        final TouchImageView image = (TouchImageView) controller.get().findViewById(R.id.img);
        Posts.waitFor(() -> shownWidth(image) == 40);

        // newIntent hands a second intent to the same running activity, so the same image view
        // must switch from the 40-wide picture to the 30-wide one.
        controller.newIntent(new Intent().putExtra("urlprofile", posts.profile("someone")));
        Posts.waitFor(() -> shownWidth(image) == 30);
    }

    /**
     * Returns a visible zoom screen for the story only once its picture is shown at width 40, so
     * callers' gestures act on a loaded image.
     */
    static ZoomActivity start(StoryInfo si) throws Exception {
        // The cast selects the Parcelable overload of putExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class).putExtra("StoryInfo", (Parcelable) si);
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, intent).setup().visible().get();
        Posts.waitFor(() -> shownWidth((ImageView) zoom.findViewById(R.id.img)) == 40);
        return zoom;
    }

    /**
     * Shared event clock that starts at the current uptime; each touch adds 100 ms, so event times
     * keep rising across every helper call.
     */
    static long time = SystemClock.uptimeMillis();

    /**
     * One touch event with a finger at each x given, all at height 200.
     */
    static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer id i equals pointer index i, which the pointer-down and pointer-up actions
            // in pinch address as index 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Consecutive events are 100 ms apart, so in a double tap the second press follows the
        // first release by 100 ms.
        time += 100;
        // downTime is always 1000 ms before this event's own time. Meta state, button state,
        // device id, edge flags, source and flags are 0, and the x and y precision are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(time - 1000, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void doubleTap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 160);
        touch(view, MotionEvent.ACTION_UP, 160);
        touch(view, MotionEvent.ACTION_DOWN, 160);
        touch(view, MotionEvent.ACTION_UP, 160);
        // Advances the paused main looper by one second so that delayed gesture handling runs
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Two fingers spread from 80 pixels apart to span pixels apart.
     */
    static void pinch(View view, float span) {
        // The first finger lands at 120 and the second at 200, 80 pixels apart around the centre
        // 160.
        touch(view, MotionEvent.ACTION_DOWN, 120);
        // The pointer index 1 is shifted into the action's index bits, so the event marks the
        // second finger as the one going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 200);
        for (int step = 1; step <= 5; step++) {
            // The gap grows linearly over five moves. For span 300, step 1 gives half = (80 +
            // 220/5)/2 = 62, fingers at 98 and 222; step 5 gives half 150, fingers at 10 and 310.
            float half = (80 + (span - 80) * step / 5) / 2;
            touch(view, MotionEvent.ACTION_MOVE, 160 - half, 160 + half);
        }
        // The second finger lifts first, at the final spread, and then the first finger lifts
        // alone.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - span / 2, 160 + span / 2);
        touch(view, MotionEvent.ACTION_UP, 160 - span / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void doubleTapAndPinchZoomHideTheToolbarAndPanMovesTheZoomedPicture() throws Exception {
        ZoomActivity zoom = start(Util.GetStory(null, new Posts().photo("GEST"), 0));
        TouchImageView image = (TouchImageView) zoom.findViewById(R.id.img);
        View toolbar = zoom.findViewById(R.id.tool_bar);

        doubleTap(image);
        // A first double tap zooms in and hides the toolbar; the second one below restores zoom 1
        // and shows the toolbar again.
        assertTrue(image.getCurrentZoom() > 1);
        assertEquals(View.GONE, toolbar.getVisibility());
        doubleTap(image);
        assertEquals(1, image.getCurrentZoom(), 0.001);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        pinch(image, 300);
        // Spreading from 80 to 300 pixels is a 3.75 ratio, but the test only requires the zoom to
        // exceed 1.2.
        assertTrue(image.getCurrentZoom() > 1.2);
        assertEquals(View.GONE, toolbar.getVisibility());
        float before = image.getScrollPosition().x;
        // A 100-pixel drag to the right on the zoomed picture must lower the horizontal scroll
        // position.
        touch(image, MotionEvent.ACTION_DOWN, 100);
        touch(image, MotionEvent.ACTION_MOVE, 200);
        touch(image, MotionEvent.ACTION_UP, 200);
        assertTrue(image.getScrollPosition().x < before);

        // A double tap also resets a pinch zoom, not only a zoom made by double tap.
        doubleTap(image);
        assertEquals(1, image.getCurrentZoom(), 0.001);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void theMenuBookmarksSavesRepostsSharesAndOpensThePost() throws Exception {
        Posts.installInstagram();
        String url = new Posts().photo("MENU");
        ZoomActivity zoom = start(Util.GetStory(null, url, 0));
        Toolbar toolbar = (Toolbar) zoom.findViewById(R.id.tool_bar);
        Menu menu = toolbar.getMenu();

        menu.performIdentifierAction(R.id.action_bookmarks, 0);
        // Index 0 holds this story only if the bookmark list was empty beforehand.
        assertEquals("MENU", Util.loadStories().get(0).shortCode);
        // Bookmarking swaps the two menu items: the remove item shows and the add item hides, and
        // removing swaps them back.
        assertTrue(menu.findItem(R.id.action_remove_bookmarks).isVisible() && !menu.findItem(R.id.action_bookmarks).isVisible());
        menu.performIdentifierAction(R.id.action_remove_bookmarks, 0);
        assertEquals(0, Util.loadStories().size());
        assertTrue(!menu.findItem(R.id.action_remove_bookmarks).isVisible() && menu.findItem(R.id.action_bookmarks).isVisible());

        menu.performIdentifierAction(R.id.action_save, 0);
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing. The expected text starts with the saved message followed by the app data path.
        Posts.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(zoom.getString(R.string.media_saved) + Util.getAppDataPath()));

        menu.performIdentifierAction(R.id.action_repost, 0);
        // Peeking leaves the started intent queued for the check that follows.
        Posts.waitFor(() -> shadowOf(zoom).peekNextStartedActivity() != null);
        CatchScreenTest.assertSharedToInstagram();
        assertTrue(CatchScreenTest.clipboardText().endsWith("About MENU"));

        menu.performIdentifierAction(R.id.action_share, 0);
        Posts.waitFor(() -> shadowOf(zoom).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(zoom).getNextStartedActivity().getAction());

        menu.performIdentifierAction(R.id.action_before_repost, 0);
        // This intent is read right away with no wait, so the repost screen starts synchronously
        // and carries the same StoryInfo.
        Intent repost = shadowOf(zoom).getNextStartedActivity();
        assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals("MENU", ((StoryInfo) repost.getParcelableExtra("StoryInfo")).shortCode);

        menu.performIdentifierAction(R.id.action_open_in_instagram, 0);
        Intent instagram = shadowOf(zoom).getNextStartedActivity();
        assertEquals(url, instagram.getDataString());
        // Opening in Instagram targets that package with the post URL as data, while the browser
        // action carries only the URL.
        assertEquals("com.instagram.android", instagram.getPackage());
        menu.performIdentifierAction(R.id.action_open_in_browser, 0);
        assertEquals(url, shadowOf(zoom).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.action_share_url, 0);
        // Sharing the URL starts a chooser that wraps the real share intent in EXTRA_INTENT.
        Intent shareUrl = shadowOf(zoom).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shareUrl.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));

        // Clicks each ImageButton child of the toolbar; the one intent this test then expects is a
        // start of MainActivity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), shadowOf(zoom).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anyItemBeforeAStoryShowsAnError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class).putExtra("url", "nothing");
        // The activity is not waited on and "nothing" is not a post URL, so no story is loaded
        // when the save action runs.
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
        ((Toolbar) zoom.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        ErrorPathsTest.assertToast(zoom, R.string.error);
    }
}
