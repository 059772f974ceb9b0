/*
 * Adds key-based access to AppSettings' parsed "app_setting" object, with named constants for the
 * keys in use.
 */
package com.mivanix.tickets.model;

/** Reads single settings, as text, from the same "app_setting" JSON as AppSettings. */
public class SettingStore extends AppSettings {
    /**
     * This is the same key that AppSettings.getStickyInfo reads.
     */
    public static final String KEY_PRICE = "sticky_price";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_IN_APP_PURCHASE = "in_app_purchase";
    public static final String KEY_EXTENSION_PRICE = "extension_price";

    public SettingStore(String json) {
        super(json);
    }

    /** The text of a setting, "" when it is absent. */
    public String get(String key) {
        return setting.optString(key);
    }

    /** Whether the settings offer the extension, that is, give it a price. */
    public boolean hasExtension() {
        // Any non-empty text counts, so "0" still offers the extension. Only an absent or empty
        // price hides it.
        return !get(KEY_EXTENSION_PRICE).isEmpty();
    }
}
