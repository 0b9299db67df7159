/*
 * Shows toasts through one shared static Toast and cancels whatever is on screen before each new
 * one, so messages replace rather than queue. Each show inflates R.layout.view_toast as the
 * toast's view and writes the text into its TextView, found by the framework id "message".
 */
package com.bravizo.pdfscan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.pdfscan.R;

/**
 * 自定义toast
 */
public class M_DOC88Toast {
    /**
     * Holds the last shown toast so the next call can cancel it; it is replaced on every call with
     * a non-null context.
     */
    private static Toast m_Toast;
    private static Handler m_Handler = new Handler();
    private static Runnable m_r = new Runnable() {
        @Override
        public void run() {
            if (m_Toast != null) {
                m_Toast.cancel();
            }
        }
    };

    public static void showToast(Context mContext, CharSequence text) {
        showToast(mContext, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context mContext, CharSequence text, int duration) {
        if (m_Toast != null) {
            m_Toast.cancel();
        }
        // A null context shows nothing, although the previous toast has already been cancelled.
        if (mContext != null) {
            m_Toast = Toast.makeText(mContext, text, duration);
            LayoutInflater staicInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = staicInflater.inflate(
                    R.layout.view_toast, null);
            m_Toast.setView(view);
            // Resolves android's "message" id at runtime; the inflated layout must contain a
            // TextView with that id, or the cast and setText below fail.
            int mTvMessageId = Resources.getSystem().getIdentifier(
                    "message", "id", "android");
            ((TextView) m_Toast.getView().findViewById(
                    mTvMessageId))
                    .setText(text);
            m_Toast.show();
        }
    }

    public static void showToast(Context mContext,
                                 CharSequence text, int duration, int gravity) {
        if (m_Toast != null) {
            m_Toast.cancel();
        }
        if (mContext != null) {
            m_Toast = Toast.makeText(mContext, text, duration);
            LayoutInflater staicInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = staicInflater.inflate(
                    R.layout.view_toast, null);
            m_Toast.setView(view);
            // Gravity here aligns the text inside the TextView, not the toast's position on
            // screen.
            int mTvMessageId = Resources.getSystem().getIdentifier(
                    "message", "id", "android");
            ((TextView) m_Toast.getView().findViewById(
                    mTvMessageId)).setGravity(gravity);
            ((TextView) m_Toast.getView().findViewById(
                    mTvMessageId))
                    .setText(text);
            m_Toast.show();
        }
    }

    public static void showToast(Context mContext, int resId, int duration) {
        // mContext must be non-null, since the string is looked up before the other overload
        // checks for null.
        showToast(mContext, mContext.getResources().getString(resId), duration);
    }

}
