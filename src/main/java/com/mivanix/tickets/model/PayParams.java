/*
 * Assembles the string form that a store payment screen sends to the backend's report, keyed by
 * the names below.
 */
package com.mivanix.tickets.model;

import java.util.HashMap;

/** The fields of an order that a store screen reports to the backend once the store is paid. */
public class PayParams {
    /**
     * Act_PayBazar overwrites these three keys in the map it receives, once the store has paid.
     */
    public static final String PURCHASE_TOKEN = "purchase_token";
    public static final String STORE_ORDER_ID = "store_order_id";
    public static final String STORE = "store";

    /** The store screen fills purchaseToken, storeOrderId and store after the store takes the payment. */
    public static HashMap<String, String> build(int orderId, String customerId, int postId, String purchaseToken,
                                                String storeOrderId, String store, String productId) {
        HashMap<String, String> fields = new HashMap<>();
        // Numbers go in as decimal text: order 12 becomes "12".
        fields.put("order_id", String.valueOf(orderId));
        fields.put("customer_id", customerId);
        fields.put("post_id", String.valueOf(postId));
        // HashMap keeps null values, so any null passed for these stays until the store screen
        // overwrites it.
        fields.put(PURCHASE_TOKEN, purchaseToken);
        fields.put(STORE_ORDER_ID, storeOrderId);
        fields.put(STORE, store);
        fields.put("product_id", productId);
        return fields;
    }
}
