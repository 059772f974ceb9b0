/*
 * Runs one store purchase for the order the starting intent describes and turns the outcome into
 * this activity's result. onCreate reads the order's fields and starts StoreBilling.purchase. On
 * payment, the listener adds the store's token, order id and store name to those same fields, and
 * report posts them with a loading dialog. Every path ends in close, which shows a toast, sets the
 * result and finishes.
 */
package com.mivanix.tickets.Act;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.PayParams;
import com.mivanix.tickets.network.ApiEndpoints;
import com.mivanix.tickets.network.ApiRequest;

import org.json.JSONObject;

import java.util.HashMap;

import billing.StoreBilling;

/**
 * Buys the SKU under "ext_sku" in the store. Once the store is paid, the purchase is reported to
 * the backend with the order's fields under "ext_in", and RESULT_OK follows the backend's accepting
 * it. Otherwise a message, RESULT_CANCELED.
 */
public class Act_PayBazar extends AppCompatActivity {
    /** The store whose billing this screen uses. */
    protected String getStore() {
        // Act_PayMyket overrides this. The value also goes into the reported fields under
        // PayParams.STORE, so the backend learns which store took the money.
        return "bazaar";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a HashMap under "ext_in". onPaid writes into this same map, so the
        // reported form holds both the order's fields and the store's.
        @SuppressWarnings("unchecked") final HashMap<String, String> fields =
                (HashMap<String, String>) getIntent().getSerializableExtra("ext_in");
        StoreBilling.purchase(getStore(), getIntent().getStringExtra("ext_sku"), new StoreBilling.PurchaseListener() {
            @Override
            public void onPaid(String purchaseToken, String storeOrderId) {
                fields.put(PayParams.PURCHASE_TOKEN, purchaseToken);
                fields.put(PayParams.STORE_ORDER_ID, storeOrderId);
                // This calls the overridable getStore, so a Myket screen reports "myket" here.
                fields.put(PayParams.STORE, getStore());
                report(fields);
            }

            @Override
            public void onUnpaid() {
                close(getString(R.string.pay_unpaid), RESULT_CANCELED);
            }
        });
    }

    private void report(HashMap<String, String> fields) {
        // Boolean.TRUE makes ApiRequest show a LoadingDialog and answer only through the two
        // WithDialog methods below. That is why onResult and onFailure are empty.
        ApiRequest req = new ApiRequest(this, ApiEndpoints.getStoreReportUrl(), fields, Boolean.TRUE);
        req.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResult(String response, int statusCode) {
            }

            @Override
            public void onFailure(Exception e, int statusCode) {
            }

            @Override
            public void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog) {
                // ApiRequest leaves dismissing its own dialog to the callback, so each WithDialog
                // path must dismiss it before closing.
                dialog.dismiss();
                close(getString(R.string.ErrorConnection), RESULT_CANCELED);
            }

            @Override
            public void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog) {
                dialog.dismiss();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    // The reply must be JSON with "msg", which is shown to the user, and "result".
                    // Only the text "1" gives RESULT_OK; for example, "result":"0" closes with
                    // RESULT_CANCELED but still shows the server's msg.
                    close(resultObj.getString("msg"), resultObj.getString("result").equals("1") ? RESULT_OK : RESULT_CANCELED);
                } catch (Exception e) {
                    // A reply that is not JSON, or lacks "msg" or "result", ends here as a server
                    // error.
                    close(getString(R.string.server_error), RESULT_CANCELED);
                }
            }
        };
        req.execute();
    }

    private void close(String message, int result) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // setResult comes before finish so the calling screen receives the code.
        setResult(result);
        finish();
    }
}
