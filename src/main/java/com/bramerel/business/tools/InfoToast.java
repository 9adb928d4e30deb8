/*
 * The static makeText builds the toast at the gravity with zero x and y offsets; the caller must
 * still call show, and the constructor keeps nothing.
 */
package com.bramerel.business.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast shown at the given gravity.
 */
public class InfoToast {

    public InfoToast(Context context) {
    }

    public static Toast makeText(Context context, CharSequence text, int gravity, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        return toast;
    }
}
