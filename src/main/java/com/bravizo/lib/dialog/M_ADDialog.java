/*
 * Builds a pop-up ad dialog from a layout that holds an ad image and a negative button. Callers
 * set listeners and an image URL on the Builder and then call create(). create() inflates the
 * layout, attaches each click handler only when its listener was set, and starts loading the
 * image. Both handlers pass the created dialog to the caller's listener and then dismiss it.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bravizo.lib.R;
import com.bravizo.lib.util.transform.M_RoundTransform;
import com.squareup.picasso.Picasso;

/**
 * 广告Dialog
 *
 */

public class M_ADDialog extends Dialog {

    public M_ADDialog(Context context) {
        super(context);
    }

    public M_ADDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds optional settings. Any setting left null skips the matching step in create().
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener adClickListener;
        private String m_ad_pic_url;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Each create() call overwrites this field, so it refers to the image view of the dialog
         * built most recently.
         */
        private ImageView m_dialog_ad_img;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setNegativeButton( DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setAdClickListener(DialogInterface.OnClickListener listener) {
            this.adClickListener = listener;
            return this;
        }

        public Builder setM_ad_pic_url(String m_ad_pic_url){
            this.m_ad_pic_url = m_ad_pic_url;
            return this;
        }


        /**
         * Each call builds a new dialog and a new view tree, so one Builder can produce several
         * dialogs.
         */
        public M_ADDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final M_ADDialog dialog = new M_ADDialog(context,R.style.my_dialog);
            View layout = inflater.inflate(R.layout.dialog_ad, null);
            m_dialog_ad_img = ((ImageView) layout.findViewById(R.id.dialog_ad_img));
            dialog.setContentView(layout);

            // set the negative button
            if (negativeButtonClickListener != null) {
                // Without a negative listener the button gets no click handler, so tapping it
                // neither calls anything nor closes the dialog.
                layout.findViewById(R.id.negativeButton).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // The listener runs before dismiss(), so the dialog is still
                                // showing when the caller's code runs.
                                negativeButtonClickListener.onClick(
                                        dialog, DialogInterface.BUTTON_NEGATIVE);
                                dialog.dismiss();
                            }
                        });
            }
            // A null or empty URL skips the load, and the image view keeps whatever the layout
            // defines. Otherwise the image goes through M_RoundTransform(15, false) before it is
            // shown.
            if(m_ad_pic_url != null && m_ad_pic_url.length() > 0){
                Picasso.with(context).load(m_ad_pic_url).transform(new M_RoundTransform(15,false)).into(m_dialog_ad_img);
            }
            // Without an ad listener the image gets no click handler at all.
            if(adClickListener != null){
                layout.findViewById(R.id.dialog_ad_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -4: click on the ad image
                        adClickListener.onClick(
                                dialog, -4);
                        dialog.dismiss();
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
