/*
 * Keeps the backend addresses as baseAddress plus a fixed path. It also builds the two browser
 * addresses with query parameters and the form maps each call sends. Every getter reads
 * baseAddress at call time, so changing that static field redirects all later requests. The form
 * builders return maps in insertion order, and ApiRequest encodes them in that order.
 */
package com.mivanix.tickets.network;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/** Addresses of the backend's calls and the form fields each call takes. */
public class ApiEndpoints {
    /** The backend's base address: the one setting; it points at this machine by default. */
    public static String baseAddress = "http://localhost:8080/";

    /** The field under which the password is sent, and kept in the stored login. */
    public static final String PASSWORD_KEY = "password";

    /** Uses one of the customer's bumps on a ticket. */
    public static String getBumpUrl() {
        // baseAddress must end with "/", since each path is appended without one.
        return baseAddress + "api/bump";
    }

    public static String getLoginUrl() {
        return baseAddress + "api/login";
    }

    public static String getProductsUrl() {
        return baseAddress + "api/products";
    }

    public static String getCheckoutUrl() {
        return baseAddress + "api/checkout";
    }

    public static String getOrderUrl() {
        return baseAddress + "api/order";
    }

    /** Where a store screen reports a purchase that the store has taken. */
    public static String getStoreReportUrl() {
        return baseAddress + "api/store";
    }

    /** The web payment page of an order at a gateway. */
    public static String buildPaymentUrl(String orderId, String gateway, String accountKey) {
        // appendQueryParameter percent-encodes each value, so a key holding "&" cannot break the
        // query. Order "7" at gateway "a" gives <base>pay?order=7&gateway=a&key=<key>.
        return Uri.parse(baseAddress + "pay").buildUpon().appendQueryParameter("order", orderId)
                .appendQueryParameter("gateway", gateway).appendQueryParameter("key", accountKey).toString();
    }

    /** Wraps a page address for the in-app web view. */
    public static String buildWebviewUrl(String url) {
        return Uri.parse(baseAddress + "webview").buildUpon().appendQueryParameter("url", url).toString();
    }

    public static Map<String, String> buildLoginRequest(String user, String pass) {
        // These are the same fields as LoginApi.buildRequest, but LoginApi sends them to a
        // different path.
        return form("username", user, PASSWORD_KEY, pass);
    }

    public static Map<String, String> buildBumpRequest(String ticketId, String customerId) {
        return form("ticket_id", ticketId, "customer_id", customerId);
    }

    public static Map<String, String> buildPaymentRequest(int ticketId, int productId, String customerId) {
        // Ids are sent as decimal text, so ticket 101 becomes "101".
        return form("ticket_id", String.valueOf(ticketId), "product_id", String.valueOf(productId),
                "customer_id", customerId);
    }

    public static Map<String, String> buildPurchaseRequest(String subject, String topic, String description,
                                                           String time) {
        return form("subject", subject, "topic", topic, "description", description, "time", time);
    }

    /** Form fields from name, value pairs. */
    public static Map<String, String> form(String... namesAndValues) {
        // LinkedHashMap keeps the pairs in argument order. A repeated name keeps its first
        // position but takes the last value.
        Map<String, String> fields = new LinkedHashMap<>();
        // Arguments must come in name, value pairs. An odd count makes namesAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException, and no arguments give an empty form.
        for (int i = 0; i < namesAndValues.length; i += 2)
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        return fields;
    }
}
