/*
 * Builds a cancelable dialog in code. It shows the formatted amount, one button per entry of the
 * payment_gateways array and a final store button. Clicks only call into PaymentListener; the
 * dialog never dismisses itself, so the listener decides what happens to it.
 */
package com.mivanix.tickets.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.TicketInfo;

/** Shows an order's amount and how to pay it: a button per web gateway and one for the store. */
public class PaymentDialog extends Dialog {
    public interface PaymentListener {
        void onWebPayment(String gateway);

        /** sku: the store's product for the amount. */
        void onStorePayment(String sku);
    }

    public PaymentDialog(Activity activity, final PaymentListener listener, final String amount) {
        super(activity);
        setCancelable(true);
        setTitle(R.string.pay_title);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        TextView amountText = new TextView(activity);
        // formatPrice groups the digits, so an amount of "15000" shows as "15,000".
        amountText.setText(activity.getString(R.string.pay_amount, TicketInfo.formatPrice(amount)));
        content.addView(amountText);

        // Gateway names come from resources, so adding one there adds a button. Each name is both
        // the label's argument and the value passed to onWebPayment.
        for (final String gateway : activity.getResources().getStringArray(R.array.payment_gateways)) {
            Button web = new Button(activity);
            web.setText(activity.getString(R.string.pay_gateway, gateway));
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onWebPayment(gateway);
                }
            });
            content.addView(web);
        }

        Button store = new Button(activity);
        store.setText(R.string.pay_store);
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store SKU is derived from the raw amount: an amount of "5000" asks for
                // "credit_5000". The store therefore needs a product with exactly that id for
                // every amount offered.
                listener.onStorePayment("credit_" + amount);
            }
        });
        content.addView(store);
        setContentView(content);
    }
}
