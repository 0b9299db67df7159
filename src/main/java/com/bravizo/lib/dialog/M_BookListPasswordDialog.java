/*
 * Builds a dialog that asks for a book list password. The Builder takes a title, a confirm click
 * listener and an M_SetPassword callback. When confirm is tapped, the handler dismisses the
 * dialog, passes the typed text to the callback, and then runs the confirm listener.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravizo.lib.R;

/**
 * 书单密码Dialog
 *
 */
public class M_BookListPasswordDialog extends Dialog {

    public M_BookListPasswordDialog(Context context) {
        super(context);
    }

    public M_BookListPasswordDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Receives the text typed into the password field when the confirm button is tapped.
     */
    public interface M_SetPassword{
        void m_setPassword(String password);
    }
    public static class Builder {
        private Context context;
        private String title,book_list_id;
        private View.OnClickListener m_onConfirmClick;
        private M_SetPassword m_spi;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
        public Builder setBookListId(String book_list_id){
            this.book_list_id = book_list_id;
            return this;
        }

        public Builder setOnConfirmClickListener(View.OnClickListener m_onConfirmClick){
            this.m_onConfirmClick = m_onConfirmClick;
            return this;
        }
        public Builder setSpi(M_SetPassword spi){
            this.m_spi = spi;
            return this;
        }

        public M_BookListPasswordDialog create() {
            final M_BookListPasswordDialog dialog = new M_BookListPasswordDialog(context, R.style.my_dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.dialog_book_list_password, null);
            if(title != null){
                ((TextView)layout.findViewById(R.id.dialog_book_list_password_title)).setText(title);
            }
            // The close button only dismisses; neither the callback nor the confirm listener is
            // called.
            layout.findViewById(R.id.dialog_book_list_password_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Without a confirm listener the confirm button gets no handler. When one is set, a
            // callback must also be set through setSpi, because the handler calls it without a
            // null check.
            if(m_onConfirmClick != null){
                layout.findViewById(R.id.dialog_book_list_password_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The password reaches the callback before the confirm listener runs, so
                        // that listener can act on it. An empty field yields "".
                        m_spi.m_setPassword(((EditText)layout.findViewById(R.id.dialog_book_list_password_input)).getText().toString());
                        // The listener receives the tapped confirm button, not the dialog.
                        m_onConfirmClick.onClick(v);
                    }
                });
            }




            dialog.setContentView(layout);


            return dialog;
        }
    }
}
