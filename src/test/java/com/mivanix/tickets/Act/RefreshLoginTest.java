/*
 * Checks the login refresh that Act_OrderAds runs on resume, and the bump controls that the
 * refresh drives. The answer is stored in the preferences, and the bump count decides which ladder
 * views show. Wrong passwords, unreadable answers and an unreachable backend each give their own
 * toast. With the F-register flag the refresh goes to the register login, which tells an unknown
 * user from a wrong password. The last test spends a bump and checks the backend's count and rank.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;

import com.mivanix.tickets.R;
import com.mivanix.tickets.feature.FeatureFlags;
import com.mivanix.tickets.network.ApiEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RefreshLoginTest extends ScreenTestBase {
    /**
     * Opens the screen on ticket 102, which is sara's in the seeded backend, with the default
     * settings.
     */
    private Act_OrderAds signInAndOpen(String user, String pass) throws Exception {
        return signInAndOpen(user, pass, SETTINGS, ticket(101, "publish", 1900000000L));
    }

    /**
     * Reads the login the refresh wrote. storeSignIn writes only the customer's id, bump and
     * account key, so a meta object or a password here can only have come from the refresh.
     */
    private static JSONObject storedLogin(Act_OrderAds screen) throws Exception {
        return new JSONObject(PreferenceManager.getDefaultSharedPreferences(screen).getString("pref_info_login", ""));
    }

    /**
     * Joins the texts of the ids with a newline between them, matching toasts that put a general
     * and a specific error on two lines: internet_error and ErrorServer give their two texts on
     * two lines.
     */
    private static String text(Act_OrderAds screen, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids)
            text.append(text.length() > 0 ? "\n" : "").append(screen.getString(id));
        return text.toString();
    }

    @Test
    public void refreshStoresTheLoginAndShowsTheBumps() throws Exception {
        Act_OrderAds screen = signInAndOpen("ali", "1234");
        assertEquals(2, storedLogin(screen).getJSONObject("meta").getInt("bump"));
        assertEquals("1234", storedLogin(screen).getJSONObject("customer").getString(ApiEndpoints.PASSWORD_KEY));
        assertEquals("2 نردبان دارید", screen.ladderCount.getText().toString());
        assertEquals(View.VISIBLE, screen.ladderDonateButton.getVisibility());
        assertEquals(View.GONE, screen.ladderBuyButton.getVisibility());

        // Sara has no bumps: the count and the use button hide and the buy button shows, the
        // reverse of ali with 2.
        Act_OrderAds sara = signInAndOpen("sara", "5678");
        assertEquals(View.GONE, sara.ladderCount.getVisibility());
        assertEquals(View.GONE, sara.ladderDonateButton.getVisibility());
        assertEquals(View.VISIBLE, sara.ladderBuyButton.getVisibility());

        // Changing the backend and calling onResume directly re-runs the refresh, so the screen
        // picks up the new count of 3 without being reopened.
        backend.byName("sara").bump = 3;
        sara.onResume();
        waitFor(() -> sara.ladderDonateButton.getVisibility() == View.VISIBLE);
        assertEquals("3 نردبان دارید", sara.ladderCount.getText().toString());
        assertEquals(View.VISIBLE, sara.ladderCount.getVisibility());
    }

    @Test
    public void refreshReportsWrongPasswordsAndFailures() throws Exception {
        Act_OrderAds screen = signInAndOpen("ali", "wrong");
        // Ali with a wrong password gets error 0 from the backend's login.
        assertEquals(text(screen, R.string.act_login_str_ResultApi_0), ShadowToast.getTextOfLatestToast());

        String base = ApiEndpoints.baseAddress;
        // On this base every address has the path /api/products, because what is appended lands
        // after the ?. The backend therefore answers with its product list, which the screen
        // reports as a server error.
        ApiEndpoints.baseAddress = base + "api/products?";
        signInAndOpen("ali", "1234");
        assertEquals(text(screen, R.string.internet_error, R.string.ErrorServer), ShadowToast.getTextOfLatestToast());

        // Under missing/ the backend knows no path and answers 404, which the screen reports as a
        // connection error.
        ApiEndpoints.baseAddress = base + "missing/";
        signInAndOpen("ali", "1234");
        assertEquals(text(screen, R.string.internet_error, R.string.ErrorConnection), ShadowToast.getTextOfLatestToast());

        // The base is restored first so that the failure comes from the closed port and not from a
        // bad path; the loader must still end hidden.
        ApiEndpoints.baseAddress = base;
        backend.stop();
        screen = signInAndOpen("ali", "1234");
        assertEquals(text(screen, R.string.internet_error, R.string.ErrorConnection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.loaderLayout.getVisibility());
    }

    @Test
    public void refreshWithTheRegisterModule() throws Exception {
        // The flag lasts only until the next test, as startBackend clears the flags. The register
        // login answers -2 for an unknown user and -3 for a wrong password; nobody is not seeded,
        // so storeSignIn stores no login for that name.
        FeatureFlags.ENABLED.add("F-register");
        Act_OrderAds screen = signInAndOpen("nobody", "1234");
        assertEquals(text(screen, R.string.alarm_async_LoginCustomer_ivalid_user), ShadowToast.getTextOfLatestToast());
        signInAndOpen("ali", "wrong");
        assertEquals(text(screen, R.string.alarm_async_LoginCustomer_invalid_pass), ShadowToast.getTextOfLatestToast());

        // The register login answers error 1 with the customer object, and the stored login holds
        // its id, username and email at the top level.
        screen = signInAndOpen("sara", "5678");
        JSONObject login = storedLogin(screen);
        assertEquals("2 sara sara@example.com", login.getString("id") + " " + login.getString("username") + " " + login.getString("email"));
        assertEquals(View.VISIBLE, screen.ladderBuyButton.getVisibility());

        backend.stop();
        screen = signInAndOpen("sara", "5678");
        assertEquals(View.GONE, screen.loaderLayout.getVisibility());
    }

    @Test
    public void usingABumpMovesTheTicketUp() throws Exception {
        Act_OrderAds screen = signInAndOpen("ali", "1234");
        // Spending one of ali's 2 bumps leaves 1, and the ticket's rank takes the backend's rank
        // clock, which is 1 on its first bump.
        screen.ladderDonateButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("آگهی به بالای فهرست رفت", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.customers.get(1).bump);
        assertEquals(1, backend.tickets.get(101).rank);

        // With the backend stopped the bump request fails; the latest dialog must still close
        // afterwards.
        backend.stop();
        screen.ladderDonateButton.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
