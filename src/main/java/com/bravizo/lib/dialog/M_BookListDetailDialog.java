/*
 * Builds a book list detail dialog that shows a title, a description, a tag list and a user
 * avatar. The Builder stores the values. create() inflates the layout, fills each view only when
 * its value was set, starts loading the avatar, and wires the close button to dismiss the dialog.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.tagview.Tag;
import com.bravizo.lib.diyview.tagview.TagListView;
import com.bravizo.lib.util.transform.M_CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 书单详情
 *
 */

public class M_BookListDetailDialog extends Dialog {

    public M_BookListDetailDialog(Context context) {
        super(context);
    }

    public M_BookListDetailDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Any value left null is skipped in create(), so its view keeps what the layout defines.
     */
    public static class Builder {
        private Context m_context;
        private String m_title,m_description,m_face,m_nick_name,m_book_list_id;
        private List<Tag> m_tags;
        public Builder(Context m_context) {
            this.m_context = m_context;
        }

        public Builder setTitle(String title){
            this.m_title = title;
            return this;
        }
        public Builder setDescription(String description){
            this.m_description = description;
            return this;
        }
        public Builder setFace(String face){
            this.m_face = face;
            return this;
        }
        /**
         * Only the list reference is kept here. create() passes it to TagListView.setTags.
         */
        public Builder setTags(List<Tag> tags){
            this.m_tags = tags;
            return this;
        }
        public Builder setBookListId(String book_list_id){
            this.m_book_list_id = book_list_id;
            return this;
        }
        public Builder setNickName(String nick_name){
            this.m_nick_name = nick_name;
            return this;
        }

        /**
         * Each call builds a new dialog and a new view tree, so the Builder can be reused.
         */
        public M_BookListDetailDialog create() {
            final M_BookListDetailDialog dialog = new M_BookListDetailDialog(m_context, R.style.my_dialog);
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_book_list_detail, null);
            if(m_title != null){
                ((TextView)layout.findViewById(R.id.dialog_book_list_detail_title)).setText(m_title);
            }
            if(m_face != null){
                // The current time goes into the URL as a query parameter, so each create()
                // produces a distinct URL. Picasso's memory cache is keyed by URL, so it will not
                // return an avatar from an earlier load. Example: for face "u/7/" and time 123,
                // the URL is the web root followed by "u/7/b.jpg?timeStamp=123".
                long timeStamp = System.currentTimeMillis();

                ImageView dialog_book_list_detail_user_icon = ((ImageView)layout.findViewById(R.id.dialog_book_list_detail_user_icon));
                String faceUrl = M_AppContext.getWebRoot() + m_face + "b.jpg?timeStamp=" + timeStamp;
                // The image passes through M_CircleTransform before it is set on the avatar view.
                Picasso.with(m_context).load(faceUrl).transform(new M_CircleTransform()).into(dialog_book_list_detail_user_icon);
            }

            if(m_tags != null){
                TagListView dialog_book_list_detail_tagview = ((TagListView)layout.findViewById(R.id.dialog_book_list_detail_tagview));
                dialog_book_list_detail_tagview.setTags(m_tags);
                for (Tag tag : m_tags) {

                }
            }

            if(m_description != null){
                ((TextView)layout.findViewById(R.id.dialog_book_list_detail_description)).setText(m_description);
            }

            // The close button only dismisses. No callback reaches the caller.
            layout.findViewById(R.id.dialog_book_list_detail_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);


            return dialog;
        }
    }
}
