/*
 * Drives the purchase paths of Act_OrderAds against the in-memory BackendServer. It covers buying
 * a bump product and paying on the web or in a store, cancelling the payment, ordering a paid or
 * free extension of a ticket, and the answers for a product or ticket the backend lacks. Each test
 * opens the screen through ScreenTestBase and clicks the views its dialogs hold by their place in
 * views() order. It polls with waitFor, because backend answers come back on the main looper. A
 * fresh backend numbers orders from 1000, so the first order in every test is 1000, and amounts
 * follow its seeded products and its daily extension price of 5000.
 */
package com.mivanix.tickets.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mivanix.tickets.Custom.PaymentDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.feature.FeatureFlags;
import com.mivanix.tickets.network.ApiEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends ScreenTestBase {
    /**
     * Ticket 101 belongs to ali in the seeded backend, so orders for it carry ali's account key.
     */
    private static final String TICKET = ticket(101, "publish", 1700000000L);

    /**
     * Gives the dialog of the first DialogFragment on the screen, or null while none has been
     * added, so waitFor can poll for the product or order dialog to appear.
     */
    private static Dialog fragmentDialog(Act_OrderAds screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogFragment)
                return ((DialogFragment) fragment).getDialog();
        return null;
    }

    /**
     * True when the latest dialog has closed or is the PaymentDialog, which is where a product
     * pick ends whether or not payment is offered.
     */
    private static boolean settled() {
        return !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() instanceof PaymentDialog;
    }

    /** A customer without bumps presses buy and picks the first product; gives the screen. */
    private Act_OrderAds pickProduct(boolean removeProducts) throws Exception {
        // Sara has no bumps, so the buy button is the one shown, as RefreshLoginTest checks.
        Act_OrderAds screen = signInAndOpen("sara", "5678", SETTINGS, ticket(102, "publish", 1900000000L));
        screen.ladderBuyButton.performClick();
        // Waits until the list holds both seeded products; clicking before it fills would find no
        // row 0.
        waitFor(() -> fragmentDialog(screen) != null && views(fragmentDialog(screen), ListView.class).get(0).getCount() == 2);
        // Clearing the products after the list is shown leaves the row in the app while the
        // backend's checkout finds no product and answers result 0.
        if (removeProducts)
            backend.products.clear();
        // Row 0 is product 1: 5 bumps for 20000.
        views(fragmentDialog(screen), ListView.class).get(0).performItemClick(null, 0, 0);
        waitFor(PurchaseTest::settled);
        return screen;
    }

    /** Orders an extension of ticket 101 in OrderDialog; gives the screen. */
    private Act_OrderAds orderExtension(String ticketJson, String time) throws Exception {
        Act_OrderAds screen = signInAndOpen("ali", "1234", SETTINGS, ticketJson);
        screen.extensionBuyButton.performClick();
        waitFor(() -> fragmentDialog(screen) != null);
        List<EditText> fields = views(fragmentDialog(screen), EditText.class);
        // Fields are taken in views() order: the first gets a title and the third the days. The
        // backend reads the days as time, and an empty or non-numeric time counts as 0, which it
        // turns into a free 30-day extension.
        fields.get(0).setText("تمدید");
        fields.get(2).setText(time);
        ((AlertDialog) fragmentDialog(screen)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the toast that reports the backend's answer to the order.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    @Test
    public void buyingBumpsAndPayingOnTheWeb() throws Exception {
        Act_OrderAds screen = pickProduct(false);
        // The payment dialog is the latest dialog; its first TextView shows the checkout total
        // 20000 grouped by thousands.
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("مبلغ: 20,000", views(payment, TextView.class).get(0).getText().toString());
        // Button 0 pays on the web: Act_Webview gets the payment address for order 1000, sara's
        // key and the zarinpal gateway, wrapped in the webview address.
        views(payment, Button.class).get(0).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApiEndpoints.buildWebviewUrl(ApiEndpoints.buildPaymentUrl("1000", "zarinpal", "key-sara")),
                web.getStringExtra(Act_Webview.EXTRA_URL));
        Act_Webview page = Robolectric.buildActivity(Act_Webview.class, web).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page is fetched for real from the backend, whose /webview path redirects to its url
        // parameter and whose /pay page names the order, amount and gateway; Scanner with the \A
        // delimiter reads the whole body as one token.
        String html = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("Order 1000") && html.contains("Amount 20000") && html.contains("zarinpal"));
    }

    @Test
    public void payingInTheStore() throws Exception {
        Act_OrderAds screen = pickProduct(false);
        // Button 2 pays in the store; the intent carries a SKU built from the price and the order
        // id inside a serialized map.
        views(ShadowDialog.getLatestDialog(), Button.class).get(2).performClick();
        Intent store = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("credit_20000", store.getStringExtra("ext_sku"));
        assertEquals("1000", ((HashMap<?, ?>) store.getSerializableExtra("ext_in")).get("order_id"));

        // No token is pending in StoreBilling, so the purchase answers unpaid and Act_PayBazar
        // finishes at once with RESULT_CANCELED; handing that result to the screen leaves the
        // screen open.
        Activity pay = Robolectric.buildActivity(Act_PayBazar.class, store).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
        shadowOf(screen).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());

        // With a token pending, the purchase pays and Act_PayBazar gets the backend to apply order
        // 1000, adding product 1's 5 bumps to sara's 0. That answer is asynchronous, hence the
        // wait before reading the bump count.
        StoreBilling.payNextPurchase("token-1");
        Activity paid = Robolectric.buildActivity(Act_PayBazar.class, store).setup().get();
        waitFor(paid::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertEquals(5, backend.customers.get(2).bump);
        shadowOf(screen).receiveResult(store, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());

        // Sara gets 0 bumps back so the next pickProduct finds the buy button shown. With only the
        // Myket flag on, the store button then starts Act_PayMyket.
        backend.customers.get(2).bump = 0;
        FeatureFlags.ENABLED.clear();
        FeatureFlags.ENABLED.add("F-mayket-in-app-purchase");
        screen = pickProduct(false);
        views(ShadowDialog.getLatestDialog(), Button.class).get(2).performClick();
        assertEquals(Act_PayMyket.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingThePaymentClosesTheScreen() throws Exception {
        Act_OrderAds screen = pickProduct(false);
        // A cancelled payment still ends the screen with RESULT_OK, not RESULT_CANCELED.
        ShadowDialog.getLatestDialog().cancel();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.alert_tickets_str_cancle_pay), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderingAnExtensionWithInAppPurchase() throws Exception {
        // Three days at 5000 a day make the total 15000. The screen has already set RESULT_OK once
        // the order is placed, before anything is paid.
        Act_OrderAds screen = orderExtension(TICKET, "3");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("مبلغ: 15,000", views(payment, TextView.class).get(0).getText().toString());
        // Button 1 pays through mellat, and its address is the bare payment URL, not wrapped in
        // the webview address as button 0's is; the key is ali's because ali owns ticket 101.
        views(payment, Button.class).get(1).performClick();
        assertEquals(ApiEndpoints.buildPaymentUrl("1000", "mellat", "key-ali"),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Act_Webview.EXTRA_URL));

        // An empty time reaches the backend as 0 days, which extends the ticket at once by 30 days
        // for free. So no payment dialog follows, and the backend's limit moves past the current
        // time.
        orderExtension(TICKET, "");
        assertEquals("مهلت آگهی تمدید شد", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);
        assertTrue(backend.tickets.get(101).timeLimit > System.currentTimeMillis() / 1000);
    }

    @Test
    public void orderingAnExtensionWithoutInAppPurchase() throws Exception {
        // Replacing the only "true" in SETTINGS turns in_app_purchase off. The extension button
        // then orders with no dialog, and the backend's free-extension message shows that the
        // order carried no positive time.
        Act_OrderAds screen = signInAndOpen("ali", "1234", SETTINGS.replace("\"true\"", "\"false\""), TICKET);
        screen.extensionBuyButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("مهلت آگهی تمدید شد", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anUnknownProductOrTicketGetsNoPaymentDialog() throws Exception {
        // With the products gone, the checkout answers result 0 and no payment dialog opens.
        pickProduct(true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);

        // Ticket 999 is not in the backend, so the order answers result 0 with its not-found
        // message and the screen ends with RESULT_CANCELED.
        Act_OrderAds screen = orderExtension(ticket(999, "publish", 1700000000L), "3");
        assertEquals("آگهی پیدا نشد", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentDialog);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
