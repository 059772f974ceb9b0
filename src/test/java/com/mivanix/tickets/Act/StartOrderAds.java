/*
 * Opens Act_OrderAds for one customer and ticket, replays clicks given as system properties,
 * prints what results and draws the screen to a PNG. The properties are user (default ali), ticket
 * (JSON, default ticket 101) and click, a comma list of steps, each followed by three seconds for
 * answers. After the steps it prints each view in VIEWS, the open dialog and the first activity
 * the screen started, which it runs once, handing its result back. Last it prints the latest toast
 * and whether the screen closed.
 */
package com.mivanix.tickets.Act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric hosts Act_OrderAds as Android would, against the backend stand-in. Not a
 * test; see the README for its command and options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOrderAds extends ScreenTestBase {
    private static final String[] VIEWS = {"cl_1", "cl_ladder", "txt_ladder_numladder", "txt_ladder_btnbuy",
            "txt_ladder_btndon", "cl_2", "cl_spical", "txt_spical_price", "txt_spical_btnbuy", "cl_3", "cl_exension",
            "txt_ext_btnbuy"};

    @Test
    public void start() throws Exception {
        String user = System.getProperty("user", "ali");
        // The password is taken from the backend itself, so the refresh succeeds for any seeded
        // user.
        storeSignIn(user, backend.byName(user).password, SETTINGS, 1800000000L);
        Act_OrderAds screen = open(System.getProperty("ticket", ticket(101, "publish", 1700000000L))).get();
        waitFor(() -> screen.loaderLayout.getVisibility() == View.GONE);
        // A bare number picks that row of the first list when a list is showing, and otherwise the
        // n-th shown Button. Hidden buttons are skipped, so these numbers can differ from the
        // button indexes the tests use. Any other step is a view id name such as
        // txt_ladder_btnbuy.
        for (String step : System.getProperty("click", "").split(",")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Steps act on the latest dialog while it is showing, and otherwise on the screen.
            View top = dialog == null || !dialog.isShowing() ? screen.getWindow().getDecorView() : dialog.getWindow().getDecorView();
            // A step n=text puts the text into the n-th EditText; splitting with a limit of 2
            // keeps any further = in the text, so 2=a=b gives a=b.
            if (step.contains("="))
                views(top, EditText.class).get(Integer.parseInt(step.split("=")[0])).setText(step.split("=", 2)[1]);
            else if (step.matches("\\d+") && !views(top, ListView.class).isEmpty())
                views(top, ListView.class).get(0).performItemClick(null, Integer.parseInt(step), 0);
            else if (step.matches("\\d+"))
                views(top, Button.class).stream().filter(View::isShown).toList().get(Integer.parseInt(step)).performClick();
            else if (!step.isEmpty())
                screen.findViewById(screen.getResources().getIdentifier(step, "id", screen.getPackageName())).performClick();
            // The condition is never true, so every step waits the full three seconds.
            settle(() -> false);
        }
        for (String name : VIEWS) {
            View view = screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
            // Prints lines such as cl_ladder: shown, enabled, and adds the text in quotes for
            // TextViews.
            System.out.println(name + ": " + (view.isShown() ? "shown" : "hidden") + (view.isEnabled() ? ", enabled" : ", disabled")
                    + (view instanceof TextView ? ", \"" + ((TextView) view).getText() + "\"" : ""));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none"));
        // Only the first started activity is run. Building it from the same intent lets it do its
        // work, and if it finishes, its result code is handed to the screen as Android would
        // deliver it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            settle(started::isFinishing);
            System.out.println("started: " + next.getComponent().getShortClassName() + " " + next.getExtras()
                    + (started.isFinishing() ? ", its result: " + shadowOf(started).getResultCode() : ""));
            if (started.isFinishing())
                shadowOf(screen).receiveResult(next, shadowOf(started).getResultCode(), null);
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "\nscreen: " + (screen.isFinishing() ? "closed" : "open"));

        View root = screen.getWindow().getDecorView();
        // Measures and lays out the window at exactly 480 by 800 before drawing; the NATIVE
        // graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/order-ads.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    /** Lets answers arrive for three seconds, or until done. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // waitFor's ten-second limit is never reached, since the three-second end makes the
        // condition true first.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> done.getAsBoolean() || System.currentTimeMillis() > end);
    }
}
