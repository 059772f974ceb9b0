/*
 * Wraps a context and reads its current configuration's layout direction on each call.
 */
package com.mivanix.tickets.Custom;

import android.content.Context;
import android.view.View;

/** Tells whether the current configuration lays text out right to left. */
public class RtlHelper {
    private final Context context;

    public RtlHelper(Context context) {
        this.context = context;
    }

    public boolean isRtl() {
        // Configuration.getLayoutDirection needs API 17 or later. The value is read fresh, so a
        // locale change is seen without a new helper.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
