/*
 * Builds a title-less dialog whose only content is a circular ProgressView.
 */
package com.mivanix.tickets.Custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.mivanix.tickets.R;
import com.rey.material.widget.ProgressView;

/** A small dialog with a turning ProgressView, shown while a request runs. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressView progress = new ProgressView(context);
        progress.applyStyle(R.style.Material_Widget_ProgressView_Circular);
        // 144 by 144 is in pixels, not dp, so the spinner looks smaller on denser screens.
        setContentView(progress, new android.view.ViewGroup.LayoutParams(144, 144));
    }
}
