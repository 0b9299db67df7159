/*
 * Adds a network-error toast to the inherited toast helpers; a null context shows nothing instead
 * of throwing.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.pdfscan.utils.M_DOC88Toast;

/**
 * 自定义toast，showToast 各重载见 M_DOC88Toast。
 */
public class M_Toast extends M_DOC88Toast {

    public static void showNetworkErroToast(Context context) {
        if (context != null) {
            showToast(context, R.string.network_error, Toast.LENGTH_SHORT);
        }
    }
}
