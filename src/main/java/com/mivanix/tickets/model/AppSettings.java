/*
 * Parses the settings JSON once and keeps its "app_setting" object. Getters read keys with
 * optString, so a missing key gives "".
 */
package com.mivanix.tickets.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The "app_setting" object of the settings JSON ("pref_setting"): theme colours and prices. */
public class AppSettings {
    public static final String MAIN_BG = "clr_main_bg";
    public static final String ACT_BG = "clr_act_bg";
    public static final String ACT_TEXT = "clr_act_text";

    /**
     * Protected so SettingStore can read any other key from the same parsed object.
     */
    protected final JSONObject setting;

    public AppSettings(String json) {
        JSONObject appSetting;
        try {
            // Text that is not JSON, or that lacks an "app_setting" object, leaves an empty
            // object, so every getter then returns "".
            appSetting = new JSONObject(json).getJSONObject("app_setting");
        } catch (JSONException e) {
            appSetting = new JSONObject();
        }
        setting = appSetting;
    }

    /** Six hex digits without "#". */
    public String getColor(String key) {
        return setting.optString(key);
    }

    public StickyInfo getStickyInfo() {
        StickyInfo info = new StickyInfo();
        // The price is kept as text, such as "3000", for formatPrice to group.
        info.price = setting.optString("sticky_price");
        return info;
    }

    /** The special ("sticky") listing. */
    public static class StickyInfo {
        public String price;
    }
}
