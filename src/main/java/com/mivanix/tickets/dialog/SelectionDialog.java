/*
 * Builds a list dialog and, in the same call, starts a request for the product list. When the
 * reply arrives, each product and its display title are appended in the same order. That keeps a
 * tapped row's position equal to the index of its ProductItem. A tap dismisses the dialog before
 * reporting the pick; cancelling reports onCancelled.
 */
package com.mivanix.tickets.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.model.ProductItem;
import com.mivanix.tickets.model.TicketInfo;
import com.mivanix.tickets.network.ApiEndpoints;
import com.mivanix.tickets.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Loads the bump products from the backend and lists them; a tap picks one. */
public class SelectionDialog extends DialogFragment {
    public interface SelectionListener {
        void onCancelled();

        void onItemSelected(ProductItem item);
    }

    private final SelectionListener listener;
    /**
     * Kept parallel to the adapter: row i of the list shows the title of products.get(i).
     */
    private final List<ProductItem> products = new ArrayList<>();

    public SelectionDialog(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayAdapter<String> titles = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(requireContext());
        list.setAdapter(titles);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // dismiss does not trigger onCancel, so a tap reaches the listener only through
                // onItemSelected.
                listener.onItemSelected(products.get(position));
            }
        });

        // Boolean.FALSE means no loading dialog, so only onResult and onFailure are ever called.
        // The form is empty, so the POST body is empty.
        ApiRequest req = new ApiRequest(requireContext(), ApiEndpoints.getProductsUrl(), ApiEndpoints.form(), Boolean.FALSE);
        req.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResult(String response, int statusCode) {
                try {
                    // Expects {"products":[{"id":..,"title":..,"price":..}]}. A product titled
                    // "Gold" priced "15000" is listed as "Gold - 15,000".
                    JSONArray items = new JSONObject(response).getJSONArray("products");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        ProductItem product = new ProductItem(item.getInt("id"), item.getString("title"), item.getString("price"));
                        products.add(product);
                        titles.add(product.getTitle() + " - " + TicketInfo.formatPrice(product.getPrice()));
                    }
                } catch (Exception e) {
                    // A malformed item stops the loop. Items before it stay listed, and the
                    // failure is shown as a connection error.
                    onFailure(e, statusCode);
                }
            }

            @Override
            public void onFailure(Exception e, int statusCode) {
                // The list's context is used because this runs after onCreateDialog has returned.
                // At that point requireContext would throw if the fragment were already detached.
                Toast.makeText(list.getContext(), R.string.ErrorConnection, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            @Override
            public void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog) {
            }

            @Override
            public void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog) {
            }
        };
        req.execute();

        return new AlertDialog.Builder(requireContext()).setTitle(R.string.select_product).setView(list).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel runs for the back key or a touch outside, not for dismiss, so a single tap
        // never produces both onCancelled and onItemSelected.
        listener.onCancelled();
    }
}
