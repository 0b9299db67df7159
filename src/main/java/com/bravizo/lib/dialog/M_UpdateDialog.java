/*
 * Builds an update-prompt dialog. The Builder gathers a message, version text, size text and
 * button listeners, and create() inflates the update layout, fills each text view whose value was
 * given and wires both buttons. Each button calls its listener and then dismisses the dialog.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;

/**
 * 提示新版本下载
 */

public class M_UpdateDialog extends Dialog {
    public M_UpdateDialog(Context context) {
        super(context);
    }

    public M_UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String title;
        /**
         * Shown in the update_version text view when non-null; otherwise the layout's own text
         * stays.
         */
        private String update_version;
        private String update_size;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot sit inside a builder chain and must
         * be called as its own statement.
         */
        public void setVersion(String value) {
            this.update_version = value;
        }

        /**
         * Also returns void; call it separately before create().
         */
        public void setSize(String value) {
            this.update_size = value;
        }

        /**
         * The listener is called with BUTTON_POSITIVE, and the dialog closes after it returns.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public M_UpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final M_UpdateDialog dialog = new M_UpdateDialog(context, R.style.my_dialog);
            View layout = inflater.inflate(R.layout.dialog_update, null);
            dialog.setContentView(layout);
            // Without a listener the button gets no click handler, so pressing it neither calls
            // anything nor closes the dialog.
            if (positiveButtonClickListener != null) {
                layout.findViewById(R.id.positiveButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                                dialog.dismiss();
                            }
                        });
            }
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.negativeButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                                dialog.dismiss();
                            }
                        });
            }

            // Null fields are skipped, leaving whatever text the layout defines.
            if (this.message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }

            if (this.update_version != null) {
                ((TextView) layout.findViewById(R.id.update_version)).setText(update_version);
            }

            if (this.update_size != null) {
                ((TextView) layout.findViewById(R.id.update_size)).setText(update_size);
            }

            dialog.setContentView(layout);
            return dialog;
        }

    }
}
