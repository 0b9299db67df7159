/*
 * Builds a password prompt in code. The Builder collects button texts and listeners. create then
 * lays out a white vertical panel holding a title, a single-line masked text field and a remember
 * checkbox, followed by a right-aligned row with whichever buttons were set, the negative one
 * first. Callers read the password from m_input and the checkbox state from m_isCheck on the
 * Builder after create.
 */
package com.bravizo.reader.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravizo.lib.R;

/**
 * Asks for the password of a protected document. m_input holds the typed password, m_isCheck
 * whether it is to be remembered; m_toFinish stays true unless a button clears it, so the
 * dismiss listener can tell a button from a cancel.
 */
public class M_PasswordInputDialog extends Dialog {

    public M_PasswordInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        /**
         * Created anew by each create call, and null before the first one.
         */
        public EditText m_input;
        /**
         * Its value at create time sets the checkbox, and the checkbox listener writes every later
         * change back here.
         */
        public boolean m_isCheck = false;
        public boolean m_toFinish = true;
        private String m_positiveText, m_negativeText;
        private DialogInterface.OnClickListener m_positiveListener, m_negativeListener;
        /**
         * Installed on the dialog only when one was set.
         */
        private DialogInterface.OnDismissListener m_onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            m_positiveText = text;
            m_positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            m_negativeText = text;
            m_negativeListener = listener;
            return this;
        }

        public Builder setM_onDismissListener(DialogInterface.OnDismissListener listener) {
            m_onDismissListener = listener;
            return this;
        }

        /**
         * Converts dp to pixels with the display metrics: 20 dp at density 2 gives 40 px.
         */
        private int dp(int v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
        }

        public M_PasswordInputDialog create() {
            final M_PasswordInputDialog dialog = new M_PasswordInputDialog(context, R.style.my_dialog);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            layout.setPadding(dp(20), dp(16), dp(20), dp(12));
            layout.setMinimumWidth(dp(280));

            TextView title = new TextView(context);
            title.setText("该文档需要密码");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTextColor(Color.BLACK);
            layout.addView(title);

            m_input = new EditText(context);
            m_input.setHint("请输入文档密码");
            m_input.setSingleLine(true);
            m_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(m_input);

            CheckBox remember = new CheckBox(context);
            remember.setText("记住密码");
            // The checkbox starts from whatever m_isCheck held before create.
            remember.setChecked(m_isCheck);
            remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    m_isCheck = isChecked;
                }
            });
            layout.addView(remember);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // A button appears only when its text was set, so a Builder with neither text shows an
            // empty button row.
            if (m_negativeText != null)
                buttons.addView(button(dialog, m_negativeText, m_negativeListener, DialogInterface.BUTTON_NEGATIVE));
            if (m_positiveText != null)
                buttons.addView(button(dialog, m_positiveText, m_positiveListener, DialogInterface.BUTTON_POSITIVE));
            layout.addView(buttons);

            dialog.setContentView(layout);
            // Without a listener, the dismiss listener the dialog already has is left in place.
            if (m_onDismissListener != null)
                dialog.setOnDismissListener(m_onDismissListener);
            return dialog;
        }

        private Button button(final Dialog dialog, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button b = new Button(context);
            b.setText(text);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the listener gets the dialog and the button constant and
                    // must dismiss the dialog itself if it should close; without one, the click
                    // just dismisses it.
                    if (listener != null)
                        listener.onClick(dialog, which);
                    else
                        dialog.dismiss();
                }
            });
            return b;
        }
    }
}
