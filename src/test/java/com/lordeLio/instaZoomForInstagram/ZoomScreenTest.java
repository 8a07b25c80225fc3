package com.lordeLio.instaZoomForInstagram;

import static com.lordeLio.instaZoomForInstagram.Posts.shownWidth;

import android.content.Intent;

import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;
import com.lordeLio.instaZoomForInstagram.View.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The zoom screen as the clipboard service and the story cards open it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomScreenTest {

    @Test
    public void aPostUrlShowsThePictureAndANewProfileUrlTheProfilePicture() throws Exception {
        Posts posts = new Posts();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class).putExtra("url", posts.photo("ZOOM"));
        ActivityController<ZoomActivity> controller = Robolectric.buildActivity(ZoomActivity.class, intent).setup();
        final TouchImageView image = (TouchImageView) controller.get().findViewById(R.id.img);
        Posts.waitFor(() -> shownWidth(image) == 40);

        controller.newIntent(new Intent().putExtra("urlprofile", posts.profile("someone")));
        Posts.waitFor(() -> shownWidth(image) == 30);
    }
}
