/*
 * Builds a dialog that offers to open a book list. create() fills in the title and description
 * when they are set. The close and cancel buttons only dismiss. The go button dismisses and then
 * starts M_BookListDetailActivity for the stored book list ID.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BookListDetailActivity;

/**
 * 书单跳转Dialog
 *
 */

public class M_BookListGotoDialog extends Dialog {

    public M_BookListGotoDialog(Context context) {
        super(context);
    }

    public M_BookListGotoDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Fields left null are skipped when the text views are filled. The ID is only read when
         * the go button is tapped.
         */
        private String title,description,book_list_id;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }
        public Builder setDescription(String description){
            this.description = description;
            return this;
        }

        public Builder setBookListId(String book_list_id){
            this.book_list_id = book_list_id;
            return this;
        }

        /**
         * Each call builds a new dialog and a new view tree from the current Builder values.
         */
        public M_BookListGotoDialog create() {
            final M_BookListGotoDialog dialog = new M_BookListGotoDialog(context, R.style.my_dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_book_list_goto, null);
            if(title != null){
                ((TextView)layout.findViewById(R.id.dialog_book_list_goto_title)).setText(title);
            }
            if(description != null){
                ((TextView)layout.findViewById(R.id.dialog_book_list_goto_description)).setText(description);
            }
            // The close and cancel buttons behave the same: they only dismiss.
            layout.findViewById(R.id.dialog_book_list_goto_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.dialog_book_list_goto_cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.dialog_book_list_goto_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The ID is read from the Builder when the button is tapped, not when create()
                    // ran. A later setBookListId call on the same Builder therefore changes which
                    // list this dialog opens.
                    String book_list_id = Builder.this.book_list_id;
                    Intent intent = new Intent(context, M_BookListDetailActivity.class);
                    // The book list ID travels under the key "book_id". If no ID was set, the
                    // extra is null.
                    intent.putExtra("book_id", book_list_id);
                    // No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an
                    // Activity.
                    context.startActivity(intent);
                }
            });

            dialog.setContentView(layout);


            return dialog;
        }
    }
}
