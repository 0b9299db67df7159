/*
 * Scanner confirm dialog built on M_ConfirmDialog and its Builder. Only create() changes: it
 * builds this subclass with the scanner's my_dialog style.
 */
package com.bravizo.pdfscan.dialog;

import android.content.Context;

import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.pdfscan.R;

/**
 * The scanner's confirm dialog: the app's M_ConfirmDialog (same builder, same button rules).
 */
public class M_DOC88ConfirmDialog extends M_ConfirmDialog {

    public M_DOC88ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends M_ConfirmDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public M_DOC88ConfirmDialog create() {
            // After choosing the theme, the inherited m_setLayout fills the dialog with the
            // builder's message, null and 0.8f before it is returned.
            M_DOC88ConfirmDialog dialog = new M_DOC88ConfirmDialog(context, R.style.my_dialog);
            m_setLayout(dialog, message, null, 0.8f);
            return dialog;
        }
    }
}
