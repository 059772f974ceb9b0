/*
 * Robolectric tests of Act_OrderAds. Each test first calls storeSignIn with a user, password,
 * settings text (or null) and server time, then opens the screen for a ticket JSON. The tests
 * check the colours, the back glyph, which purchase sections are enabled or shown, and how store
 * results finish the screen. Changing the settings text or the ticket's status and time limit is
 * how each case is chosen.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.mivanix.tickets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenScreenTest extends ScreenTestBase {
    /**
     * A published ticket whose time limit, 1900000000, is later than the server time the tests
     * store, 1800000000.
     */
    private static final String TICKET = ticket(101, "publish", 1900000000L);

    private static int background(View view) {
        // Expects the view's background to be a plain ColorDrawable; any other drawable makes the
        // cast fail the test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** A section's button is enabled exactly when its cover is gone. */
    private static void assertSection(View cover, View button, boolean enabled) {
        // Both sides are checked, so a section that is enabled but still covered, or the reverse,
        // fails.
        assertEquals(enabled, button.isEnabled());
        assertEquals(enabled ? View.GONE : View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void opensInTheSettingsColoursWithTheLeftToRightBackGlyph() {
        storeSignIn("ali", "1234", SETTINGS, 1800000000L);
        Act_OrderAds screen = open(TICKET).get();
        // With settings stored, the bar and the ladder button take the settings' colour "#1565c0",
        // and the button text is white.
        assertEquals(Color.parseColor("#1565c0"), background(screen.findViewById(R.id.bar)));
        assertEquals(Color.parseColor("#1565c0"), background(screen.ladderBuyButton));
        assertEquals(Color.WHITE, screen.ladderBuyButton.getCurrentTextColor());
        // The default locale lays out left to right, so the back glyph points left.
        assertEquals("←", screen.barBackIcon.getText().toString());
    }

    @Test
    @Config(qualifiers = "fa")
    public void opensInTheDefaultColoursWithoutSettingsAndTheRightToLeftBackGlyph() {
        // With no settings, the bar falls back to "#ce3b3c". The "fa" qualifier makes the layout
        // right to left, which flips the glyph to "→".
        storeSignIn("ali", "1234", null, 1800000000L);
        Act_OrderAds screen = open(TICKET).get();
        assertEquals(Color.parseColor("#ce3b3c"), background(screen.findViewById(R.id.bar)));
        assertEquals("→", screen.barBackIcon.getText().toString());
    }

    @Test
    public void sectionsFollowTheTicketsStatusAndTimeLimit() {
        storeSignIn("ali", "1234", SETTINGS, 1800000000L);
        Act_OrderAds screen = open(TICKET).get();
        // For the published ticket, the ladder and special sections are open and the extension is
        // covered. The special price "3000" shows grouped, with the currency, as "3,000 تومان".
        assertSection(screen.ladderLayout, screen.ladderBuyButton, true);
        assertSection(screen.extensionLayout, screen.extensionBuyButton, false);
        assertSection(screen.specialLayout, screen.specialBuyButton, true);
        assertEquals("3,000 تومان", screen.specialPrice.getText().toString());
        assertEquals(View.VISIBLE, screen.thirdSectionLayout.getVisibility());

        // For an expired ticket whose time limit, 1700000000, is before the stored server time,
        // the two swap: the ladder is covered and the extension opens.
        screen = open(ticket(102, "expired", 1700000000L)).get();
        assertSection(screen.ladderLayout, screen.ladderDonateButton, false);
        assertSection(screen.extensionLayout, screen.extensionBuyButton, true);

        // A status other than publish or expired keeps the extension covered, even with a past
        // time limit.
        screen = open(ticket(102, "draft", 1700000000L)).get();
        assertSection(screen.extensionLayout, screen.extensionBuyButton, false);
    }

    @Test
    public void sectionsFollowTheSettings() {
        // Turning every "true" in the settings into "false" covers the special section and hides
        // the third section.
        storeSignIn("ali", "1234", SETTINGS.replace("\"true\"", "\"false\""), 1800000000L);
        Act_OrderAds screen = open(TICKET).get();
        assertSection(screen.specialLayout, screen.specialBuyButton, false);
        assertEquals(View.GONE, screen.thirdSectionLayout.getVisibility());

        // Dropping "extension_price" hides the third section but leaves the first one shown.
        storeSignIn("ali", "1234", SETTINGS.replace("\"extension_price\":\"5000\",", ""), 1800000000L);
        screen = open(TICKET).get();
        assertEquals(View.GONE, screen.thirdSectionLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.firstSectionLayout.getVisibility());

        // A zero special price covers the special section, still shows "0 تومان", and hides the
        // first section.
        storeSignIn("ali", "1234", SETTINGS.replace("3000", "0"), 1800000000L);
        screen = open(TICKET).get();
        assertSection(screen.specialLayout, screen.specialBuyButton, false);
        assertEquals("0 تومان", screen.specialPrice.getText().toString());
        assertEquals(View.GONE, screen.firstSectionLayout.getVisibility());
    }

    @Test
    public void backBarSpecialButtonAndStoreResult() {
        storeSignIn("ali", "1234", SETTINGS, 1800000000L);
        Act_OrderAds screen = open(TICKET).get();
        // Tapping the special button only shows a toast here.
        screen.specialBuyButton.performClick();
        assertEquals("ویژه آگهی", ShadowToast.getTextOfLatestToast());
        // Only request code 100 with RESULT_OK finishes the screen. A cancel on 100, or OK on code
        // 99, leaves it open.
        screen.onActivityResult(100, Activity.RESULT_CANCELED, null);
        screen.onActivityResult(99, Activity.RESULT_OK, null);
        assertFalse(screen.isFinishing());
        screen.onActivityResult(100, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());

        screen = open(TICKET).get();
        // A tap on the back bar finishes the screen.
        screen.barBackLayout.performClick();
        assertTrue(screen.isFinishing());
    }
}
