/*
 * Builds a small share dialog that shows a link and a password with copy and close buttons. The
 * Builder collects the text, an optional replacement view and two listeners, and create applies
 * them all in one pass; nothing reaches the dialog after create returns. The dialog class itself
 * adds nothing beyond the two Dialog constructors.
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
 * 自定义对话框
 */
public class M_PrivateShareDialog extends Dialog {

    public M_PrivateShareDialog(Context context) {
        super(context);
    }

    public M_PrivateShareDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the builder, so calls can be chained before create.
     */
    public static class Builder {
        private Context context;
        private String password;
        private String url;
        private android.content.DialogInterface.OnClickListener copyButtonClickListener;
        private android.content.DialogInterface.OnClickListener closeButtonClickListener;

        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Url from resource
         *
         * @param url
         * @return
         */
        public Builder setUrl(int url) {
            // Resolves the string resource at the time of the call, so the context must already be
            // usable.
            this.url = (String) context.getText(url);
            return this;
        }

        /**
         * Set the Url from String
         *
         * @param url
         * @return
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * set the Password from a String
         *
         * @param pass
         * @return
         */
        public Builder setPassword(String pass) {
            this.password = pass;
            return this;
        }

        /**
         * set the Password From resource
         *
         * @param pass
         * @return
         */
        public Builder setPassword(int pass) {
            // Same resource lookup as setUrl(int), stored as the password text.
            this.password = (String) context.getText(pass);
            return this;
        }

        /**
         * Set the content view to display in dialog.
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // Replaces the default layout. It must still contain the share ids for each listener
            // or text that is set, or create fails on a null view.
            this.contentView = v;
            return this;
        }


        /**
         * Set the copy button listener
         *
         * @param listener
         * @return
         */
        public Builder setCopyButtonClickListener(
                android.content.DialogInterface.OnClickListener listener) {
            this.copyButtonClickListener = listener;
            return this;
        }

        /**
         * Set the close button listener
         *
         * @param listener
         * @return
         */
        public Builder setCloseButtonClickListener(
                android.content.DialogInterface.OnClickListener listener) {
            this.closeButtonClickListener = listener;
            return this;
        }

        /**
         * 创建对话框
         */
        public M_PrivateShareDialog create() {
            // Uses contentView when one was given; otherwise it inflates dialog_private_share.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final M_PrivateShareDialog dialog = new M_PrivateShareDialog(context,
                    com.bravizo.lib.R.style.my_dialog);
            View layout = contentView;
            if (layout == null) {
                // initialize the dialog with defined layout. Then layout can be
                // customized in next step.
                layout = inflater.inflate(R.layout.dialog_private_share,
                        null);
            }
            dialog.setContentView(layout);

            // Copy reports BUTTON_POSITIVE and close reports BUTTON_NEGATIVE. Neither handler
            // dismisses the dialog, so the listener must do that if it is wanted. A button without
            // a listener gets no click handler.
            if (copyButtonClickListener != null) {
                layout.findViewById(R.id.personal_my_doc_share_copy)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copyButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
            if (closeButtonClickListener != null) {
                layout.findViewById(R.id.personal_my_doc_share_close)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            // Only non-null values overwrite the text, so otherwise the layout's own text stays.
            if (this.url != null)
                ((TextView) layout.findViewById(R.id.personal_my_doc_share_url)).setText(this.url);
            if (this.password != null)
                ((TextView) layout.findViewById(R.id.personal_my_doc_share_password)).setText(this.password);

            return dialog;
        }
    }

}
