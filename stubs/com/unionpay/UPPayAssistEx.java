package com.unionpay;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the UnionPay payment plug-in's entry point. It starts no payment and answers as
 * when the plug-in is not installed on the device.
 */
public class UPPayAssistEx {
    private static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.d("UPPayAssistEx", "no UnionPay plug-in here; tn=" + tn + " mode=" + mode);
        return PLUGIN_NOT_FOUND;
    }
}
