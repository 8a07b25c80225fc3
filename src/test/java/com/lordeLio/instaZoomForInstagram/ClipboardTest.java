/*
 * Runs the clipboard monitor service under Robolectric and checks which copied texts make it start
 * the zoom screen. It then checks that the boot receiver starts the monitor for the boot-completed
 * broadcast and not for another action. The copy helper is the shared path: it writes to the
 * system clipboard, drains the main looper so the monitor's listener runs, and returns the
 * activity the application was asked to start.
 */
package com.lordeLio.instaZoomForInstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;
import com.lordeLio.instaZoomForInstagram.Service.ClipboardMonitor;
import com.lordeLio.instaZoomForInstagram.Service.ClipboardMonitorStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The clipboard service and the boot receiver that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null when nothing was started; getNextStartedActivity also consumes the intent, so
     * each call sees only what its own copy triggered.
     */
    Intent copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        // The clipboard change is delivered through the main looper; without idling it, the
        // listener has not run yet and nothing would be started.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void copiedPostAndProfileLinksOpenTheZoomScreenAndOtherTextNothing() {
        // startCommand runs onStartCommand, after which the service must be in the foreground with
        // a notification.
        ClipboardMonitor monitor = Robolectric.buildService(ClipboardMonitor.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(monitor).getLastForegroundNotification());

        Intent post = copy("https://www.instagram.com/p/ABC/");
        assertEquals(ZoomActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("https://www.instagram.com/p/ABC/", post.getStringExtra("url"));
        // A profile link travels under the "urlprofile" extra, not "url".
        assertEquals("http://instagram.com/someone/", copy("http://instagram.com/someone/").getStringExtra("urlprofile"));
        // A link inside longer text comes out alone, without the surrounding words.
        assertEquals("https://www.instagram.com/p/XYZ/", copy("Look at this post. See it at https://www.instagram.com/p/XYZ/").getStringExtra("url"));
        assertNull(copy("https://example.com/p/ABC/"));
        assertNull(copy("just some text"));
    }

    @Test
    public void bootStartsTheServiceAndOtherBroadcastsDoNot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(ClipboardMonitor.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Calling onReceive directly, outside any manifest filter, shows that the receiver checks
        // the action itself and ignores screen-on.
        new ClipboardMonitorStarter().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
