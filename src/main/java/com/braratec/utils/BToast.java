/*
 * Shows text as a short toast; the call needs a Looper thread, usually the main one.
 */
package com.braratec.utils;

import android.content.Context;
import android.widget.Toast;

public class BToast {

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
