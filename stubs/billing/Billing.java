/*
 * Stand-in for the store's billing service, which cannot be had here. It takes a purchase request
 * and always answers that nothing was paid: no product is ever bought through it.
 */
package billing;

public class Billing {

    public static final int RESULT_UNPAID = 1;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(int requestCode, int result, String sku);
    }

    public static void purchase(String sku, int requestCode, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(requestCode, RESULT_UNPAID, sku);
    }
}
