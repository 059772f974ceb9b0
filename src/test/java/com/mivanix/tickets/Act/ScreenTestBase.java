/*
 * Gives each screen test a fresh BackendServer on a free port, with ApiEndpoints aimed at it and
 * the feature flags reset to the Bazaar purchase flag alone. signInAndOpen writes what sign-in
 * would leave in the preferences, starts Act_OrderAds on a ticket's JSON and waits for its
 * refresh. views finds views in tree order, and waitFor runs the main looper until a condition
 * holds. baseAddress and the flags are static, so tests that change them rely on the next @Before
 * to set them again.
 */
package com.mivanix.tickets.Act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.tickets.feature.FeatureFlags;
import com.mivanix.tickets.network.ApiEndpoints;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend stand-in for each test and opens Act_OrderAds as the app does. */
public abstract class ScreenTestBase {
    /**
     * in_app_purchase is the only "true" value, which lets PurchaseTest switch it off with a plain
     * replace.
     */
    public static final String SETTINGS = "{\"app_setting\":{\"sticky_price\":\"3000\",\"currency\":\"تومان\","
            + "\"in_app_purchase\":\"true\",\"extension_price\":\"5000\",\"clr_main_bg\":\"fafafa\","
            + "\"clr_act_bg\":\"1565c0\",\"clr_act_text\":\"ffffff\"}}";

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        // Port 0 lets the server pick any free port, so tests never depend on a fixed one.
        ApiEndpoints.baseAddress = "http://localhost:" + backend.start(0) + "/";
        // Clearing first undoes any flags an earlier test added.
        FeatureFlags.ENABLED.clear();
        FeatureFlags.ENABLED.add("F-bazar-in-app-purchase");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** What the sign-in and splash screens leave in the preferences, for a seeded customer. */
    public void storeSignIn(String user, String pass, String settings, long serverTime) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_userlogin", user).putString("pref_passlogin", pass)
                .putLong("pref_time_server", serverTime);
        if (settings != null)
            prefs.putString("pref_setting", settings);
        BackendServer.Customer customer = backend.byName(user);
        // Only seeded customers get a stored login, built from the id, bump and account key the
        // backend holds for them at that moment.
        if (customer != null)
            prefs.putString("pref_info_login", "{\"customer\":{\"id\":" + customer.id + ",\"bump\":" + customer.bump
                    + ",\"account_key\":\"" + customer.accountKey + "\"}}");
        // commit writes synchronously, so the screen opened next reads these values.
        prefs.commit();
    }

    /**
     * For example, ticket(101, "publish", 1700000000L) gives
     * {"id":101,"status":"publish","time_limit":1700000000}.
     */
    public static String ticket(int id, String status, long timeLimit) {
        return "{\"id\":" + id + ",\"status\":\"" + status + "\",\"time_limit\":" + timeLimit + "}";
    }

    public static ActivityController<Act_OrderAds> open(String ticketJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_OrderAds.class);
        intent.putExtra(Act_OrderAds.extJsonKey, ticketJson);
        // setup takes the activity through create, start and resume, so the refresh on resume has
        // begun when this returns.
        return Robolectric.buildActivity(Act_OrderAds.class, intent).setup();
    }

    /** Opens the screen for a signed-in customer and waits for the refresh on resume to answer. */
    public Act_OrderAds signInAndOpen(String user, String pass, String settings, String ticketJson) throws Exception {
        // Resetting the toasts first stops a toast from an earlier screen from ending the wait
        // below at once.
        ShadowToast.reset();
        storeSignIn(user, pass, settings, 1800000000L);
        Act_OrderAds screen = open(ticketJson).get();
        // The refresh ends either with the loader hidden or with an error toast.
        waitFor(() -> screen.loaderLayout.getVisibility() == View.GONE || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    /** The views of a type under root. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order: the root comes before its children, and children in layout order, so indexes
        // such as get(2) in the tests count in that order.
        if (type.isInstance(root))
            found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The views of a type in a dialog. */
    public static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        return views(dialog.getWindow().getDecorView(), type);
    }

    /** Runs the main looper until the condition holds (answers from the backend arrive on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up with an AssertionError after 10 seconds. Between checks it runs pending
        // main-looper work and sleeps 10 ms so that the backend's threads can answer.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
