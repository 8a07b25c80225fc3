/*
 * Covers the main screen's other-apps list, its navigation drawer and the notification a fragment
 * posts. start builds a visible main activity and pumps the looper until the other-apps list has
 * at least one row, since that list is filled later. Each test then clicks real views and reads
 * the intents that the activity asked to start.
 */
package com.lordeLio.instaZoomForInstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Activity.SubscriptionOfferActivity;
import com.lordeLio.instaZoomForInstagram.View.SuperAwesomeCardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The other-apps page, the drawer and the fragment's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static MainActivity start() throws Exception {
        // visible() attaches the window so the list views lay out their rows before getChildAt is
        // used on them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // listview_more can still be null before its page is created, hence the null check before
        // counting rows.
        Posts.waitFor(() -> main.listview_more != null && main.listview_more.getChildCount() > 0);
        return main;
    }

    @Test
    public void anInstalledAppOpensAndAnotherOpensItsStorePage() throws Exception {
        // Registering this package with the shadow package manager makes the first row's app count
        // as installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.lordelio.saverfor500px";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity main = start();

        Button open = (Button) main.listview_more.getChildAt(0).findViewById(R.id.bt_app_install);
        // An installed app's button reads "open" and launches that app's activity by class name.
        assertEquals(main.getString(R.string.open), open.getText());
        open.performClick();
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.saverfor500px_activity_name), app.getComponent().getClassName());

        // The second row's app is not installed, so its button reads "free" and opens the store
        // listing through a market URI.
        Button free = (Button) main.listview_more.getChildAt(1).findViewById(R.id.bt_app_install);
        assertEquals(main.getString(R.string.free), free.getText());
        free.performClick();
        assertEquals("market://details?id=" + main.getString(R.string.ezinsave_package), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDrawerGoesToBothPagesAndTheSubscriptionScreen() throws Exception {
        MainActivity main = start();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Row 1 of the drawer is the other-apps entry and must have both a label and an icon.
        assertEquals(main.getString(R.string.more_apps), ((TextView) drawer.getChildAt(1).findViewById(R.id.rowText)).getText());
        assertNotNull(((ImageView) drawer.getChildAt(1).findViewById(R.id.rowIcon)).getDrawable());

        // Drawer rows 0 and 1 switch the pager to the page with the same index; row 2 starts the
        // subscription screen instead.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        assertEquals(1, pager.getCurrentItem());
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        assertEquals(0, pager.getCurrentItem());
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        assertEquals(SubscriptionOfferActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationReopensTheMainScreen() throws Exception {
        MainActivity main = start();
        ((SuperAwesomeCardFragment) main.getSupportFragmentManager().getFragments().get(0)).showNotification();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fragment posts under id 42, and the pending intent saved with it must reopen the
        // main activity.
        Notification notification = shadowOf(manager).getNotification(42);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
