/*
 * Clicks each of the four subscription period buttons on a freshly set up offer screen and checks
 * that every click, taken alone, ends in the purchase-failed toast.
 */
package com.lordeLio.instaZoomForInstagram;

import com.lordeLio.instaZoomForInstagram.Activity.SubscriptionOfferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The subscription screen against the billing stand-in, which never takes a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void everyPeriodButtonSaysThePurchaseDidNotGoThrough() throws Exception {
        SubscriptionOfferActivity offer = Robolectric.buildActivity(SubscriptionOfferActivity.class).setup().get();
        for (int button : new int[]{R.id.one_month, R.id.tree_month, R.id.six_month, R.id.one_year}) {
            // Clearing recorded toasts before each click makes the assertion see only this
            // button's toast, not one left over from the button before.
            ShadowToast.reset();
            offer.findViewById(button).performClick();
            ErrorPathsTest.assertToast(offer, R.string.purchase_failed);
        }
    }
}
