/*
 * Shows an AlertDialog with three text fields. When the positive button is pressed, it passes
 * their raw text to OrderCallback, with the ticket's id as the subject. Cancelling calls nothing.
 */
package com.mivanix.tickets.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.mivanix.tickets.R;
import com.mivanix.tickets.model.TicketInfo;

/** The extension order form: topic, description and the time in days for one ticket. */
public class OrderDialog extends DialogFragment {
    public interface OrderCallback {
        void onOrder(String subject, String topic, String description, String time);
    }

    private final OrderCallback callback;
    private final TicketInfo ticket;

    public OrderDialog(OrderCallback callback, TicketInfo ticket) {
        this.callback = callback;
        this.ticket = ticket;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // The fields carry hints only and their text is passed unchecked, so empty strings can
        // reach onOrder.
        final EditText topic = field(form, R.string.order_topic);
        final EditText description = field(form, R.string.order_description);
        final EditText time = field(form, R.string.order_time);
        // Only the days field gets a number keyboard. Its text still reaches the callback as a
        // string, such as "30".
        time.setInputType(InputType.TYPE_CLASS_NUMBER);

        // AlertDialog dismisses itself after the positive listener returns, so onOrder needs no
        // dismiss.
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.ext_subject).setView(form)
                .setPositiveButton(R.string.order_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ticket's id is the subject, as in the direct order.
                        callback.onOrder(String.valueOf(ticket.getId()), topic.getText().toString(),
                                description.getText().toString(), time.getText().toString());
                    }
                }).create();
    }

    /**
     * Adds an EditText with the given hint resource to the form and returns it, so onCreateDialog
     * can read it later in the click handler.
     */
    private EditText field(LinearLayout form, int hint) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        form.addView(field);
        return field;
    }
}
