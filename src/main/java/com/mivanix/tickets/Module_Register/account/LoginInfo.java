/*
 * Pulls the "customer" object out of a login JSON once and serves its fields.
 */
package com.mivanix.tickets.Module_Register.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored login JSON ("pref_info_login"). Both shapes that Act_OrderAds.refreshLogin writes hold
 * the customer under "customer".
 */
public class LoginInfo {
    private final JSONObject customer;

    public LoginInfo(JSONObject login) throws JSONException {
        // Throws JSONException when "customer" is missing or not an object, so a bad stored login
        // fails at construction.
        customer = login.getJSONObject("customer");
    }

    /** The customer object: id, email, bump, account_key and the rest. */
    public JSONObject getData() {
        return customer;
    }

    public String getId() {
        // optString gives "" rather than throwing when the key is absent, so callers must treat ""
        // as no id.
        return customer.optString("id");
    }

    /** The key that the web payment page takes. */
    public String getAccountKey() {
        return customer.optString("account_key");
    }
}
