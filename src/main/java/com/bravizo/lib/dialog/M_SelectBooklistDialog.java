/*
 * Shows the user's booklists in a dialog and reports the chosen one through EventBus.
 * Builder.create inflates the layout, binds the cancel button, title and item taps, and stores the
 * content view on the dialog; show then starts loading. m_getBooklist requests pages one after
 * another and appends each to m_my_booklists, and m_setBooklistView binds or refreshes the adapter
 * over that same list. m_isGetting and m_page are the shared state that blocks overlapping
 * requests and tracks the next page.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_BookViewListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.model.eventbus.M_SelectBooklistDialogToMupdfActivity;
import com.bravizo.lib.parser.M_BooklistJsonParser;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 自定义对话框
 */
public class M_SelectBooklistDialog extends Dialog {

    /**
     * Set by Builder.create and used to build the adapter.
     */
    public Context context;
    M_BookViewListAdapter m_adapter;
    public View m_contentView;
    /**
     * Stops m_getBooklist from starting a second chain of requests while one is running.
     */
    boolean m_isGetting = false;
    /**
     * Next page to request; it starts at 1 and only grows.
     */
    int m_page = 1;
    public M_SelectBooklistDialog(Context context) {
        super(context);
    }

    public M_SelectBooklistDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * The default text is non-null, so the button is shown unless setNegativeButton passes
         * null.
         */
        private String negativeButtonText = "取消";
        private android.content.DialogInterface.OnClickListener negativeButtonClickListener;
        private AdapterView.OnItemClickListener onItemClickListener;


        private View m_contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Set the negative button listener
         *
         * @return
         */
        public Builder setNegativeButtonClickListener(
                android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 创建对话框
         */
        public M_SelectBooklistDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final M_SelectBooklistDialog dialog = new M_SelectBooklistDialog(context,
                    com.bravizo.lib.R.style.my_dialog);
            // The dialog needs its own context because m_setBooklistView builds the adapter from
            // it.
            dialog.context = context;

            // initialize the dialog with defined layout. Then layout can be
            // customized in next step.
            m_contentView = inflater.inflate(
                    R.layout.dialog_select_booklist, null);
            dialog.m_contentView = m_contentView;
            dialog.setContentView(m_contentView);

            // Without a listener, the button shows its text but has no click handler.
            if (negativeButtonText != null) {
                ((TextView) m_contentView
                        .findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    m_contentView
                            .findViewById(R.id.negativeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener runs first and the dialog is dismissed
                                    // afterwards, so the listener still sees an open dialog.
                                    negativeButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if no negative button text just set the visibility to GONE
                m_contentView.findViewById(R.id.negativeButton)
                        .setVisibility(View.GONE);
            }
            if (title != null){
                ((TextView)m_contentView.findViewById(R.id.dialog_select_booklist_title)).setText(title);
            }
            // The supplied listener only switches this on; its own onItemClick is not called. A
            // tap posts the book id at that position of m_my_booklists and closes the dialog, so
            // positions must follow that list's order, which the adapter displays.
            if (onItemClickListener != null){
                ((M_MyFixedListView)m_contentView.findViewById(R.id.dialog_select_booklist_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        M_SelectBooklistDialogToMupdfActivity m_selectBooklistDialogToMupdfActivity = new M_SelectBooklistDialogToMupdfActivity();
                        m_selectBooklistDialogToMupdfActivity.m_book_id = dialog.m_my_booklists.get(position).getM_book_id();
                        EventBus.getDefault().post(m_selectBooklistDialogToMupdfActivity);
                        dialog.dismiss();
                    }
                });
            }
            dialog.setContentView(m_contentView);
            return dialog;
        }
    }

    /**
     * Every show starts a load, but m_isGetting blocks it while a chain is running or after one
     * has ended.
     */
    @Override
    public void show() {
        super.show();
        m_getBooklist();
    }
    /**
     * Each non-empty page raises m_page and fetches the next. Example: pages 1 and 2 hold items
     * and page 3 is empty, so three requests run, the list holds both pages, and m_page ends at 3.
     * An empty page ends the chain with m_isGetting still true, so later show calls request
     * nothing. A failure or a JSON error clears m_isGetting, and the same page can then be
     * requested again.
     */
    private void m_getBooklist(){
        if (m_isGetting){
            return;
        }
        m_isGetting = true;
        M_Doc88Api.m_myBookList(m_page + "", new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(final String result) {
                M_ZLog.log(result);
                // Only a body starting with "[" is parsed; any other body leaves m_isGetting set.
                if (result.startsWith("[")) {
                    try {
                        List<M_Booklist> m_booklists = M_BooklistJsonParser.m_getBooklists(result);
                        if (m_booklists != null) {
                            for (M_Booklist booklist:m_booklists){
                                m_my_booklists.add(booklist);
                            }
                        }
                        m_setBooklistView();
                        if (m_booklists.size() > 0){
                            m_page++;
                            // Cleared before the recursive call, or the method's own guard would
                            // return at once.
                            m_isGetting = false;
                            m_getBooklist();
                        }else{
                            m_setBooklistView();
                        }

                    } catch (JSONException e) {
                        m_isGetting = false;
                    }
                }
            }

            @Override
            public void onFailure(Exception error, Request request) {
                m_isGetting = false;
            }
        });
    }
    /**
     * Shared with the adapter by reference, so appended items appear after notifyDataSetChanged.
     */
    public List<M_Booklist> m_my_booklists = new ArrayList<>();
    /**
     * The first call creates the adapter and attaches it to the list view; later calls only
     * refresh it. Needs m_contentView from Builder.create.
     */
    public void m_setBooklistView(){
        if (m_adapter == null) {
            m_adapter = new M_BookViewListAdapter(context,m_my_booklists);
            ((M_MyFixedListView)m_contentView.findViewById(R.id.dialog_select_booklist_list)).setAdapter(m_adapter);
        }else{
            m_adapter.notifyDataSetChanged();
        }
    }
}
