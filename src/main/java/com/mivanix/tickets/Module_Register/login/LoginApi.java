/*
 * Gives the address and form of the register module's sign-in, built on ApiEndpoints' base address
 * and form helper.
 */
package com.mivanix.tickets.Module_Register.login;

import com.mivanix.tickets.network.ApiEndpoints;

import java.util.Map;

/** The register module's sign-in call. */
public class LoginApi {
    public static String getUrl() {
        // Reads baseAddress on each call, so a changed base address is followed.
        return ApiEndpoints.baseAddress + "register/login";
    }

    public static Map<String, String> buildRequest(String user, String pass) {
        return ApiEndpoints.form("username", user, ApiEndpoints.PASSWORD_KEY, pass);
    }
}
