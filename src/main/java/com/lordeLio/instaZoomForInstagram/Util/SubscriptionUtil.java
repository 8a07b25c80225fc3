package com.lordeLio.instaZoomForInstagram.Util;

public class SubscriptionUtil {
    // Subscription SKUs

    public static final String SKU_1_MONTH = "1_month";
    public static final String SKU_3_MONTH = "3_month";
    public static final String SKU_6_MONTH = "6_month";
    public static final String SKU_12_MONTH = "12_month";

    // Does the user have the no-ads subscription?
    private static boolean mSubscribedToNoAds = false;

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // Debug tag, for logging
    public static final String LOG_IAB = "InstaZoom_BILLING";

    // Arbitrary request code for the purchase flow
    public static final int RC_PURCHASE_REQUEST = 10001;
    /**
     * Lookup table of the 36 base-36 digits: index 0 to 9 hold '0' to '9', index 10 to 35 hold 'a'
     * to 'z', so index 11 is 'b'.
     */
    protected static final char[] symbols = new char[36];
    static {
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }

    /**
     * Result codes of this class's own, kept apart from the purchase request code above.
     */
    public static final int IAB_PURCHASE_FAILED = 101;
    public static final int IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM = 102;
}
