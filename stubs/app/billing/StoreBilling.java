// Stand-in for the stores' in-app billing (Bazaar, Myket), which is not rebuilt here. It never
// takes payment: every purchase answers unpaid. Only a test's own call to payNextPurchase makes the
// next purchase pay.
package billing;

public class StoreBilling {
    public interface PurchaseListener {
        void onPaid(String purchaseToken, String storeOrderId);

        void onUnpaid();
    }

    private static String nextPurchaseToken;

    /** For tests only: the next purchase pays, with this token. */
    public static void payNextPurchase(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    public static void purchase(String store, String sku, PurchaseListener listener) {
        String token = nextPurchaseToken;
        nextPurchaseToken = null;
        if (token == null)
            listener.onUnpaid();
        else
            listener.onPaid(token, store + "-" + sku + "-" + token);
    }
}
