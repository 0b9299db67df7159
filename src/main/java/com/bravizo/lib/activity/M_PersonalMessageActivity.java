/*
 * Shows the user's private message threads as a paged list. Each time the list reaches its bottom
 * border, the next page is requested from M_Doc88Api, parsed by M_MessageJsonParser and appended
 * to m_messages, which the adapter reads directly. m_isGetting allows one request at a time,
 * m_curpage advances after each parsed page, and m_isOver stops bottom-triggered loads after an
 * empty page. Tapping a row marks it read and opens the detail screen with that message's fields.
 * A parse or network failure while nothing is listed shows a retry placeholder that reloads from
 * page 1.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MessageAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.model.M_Message;
import com.bravizo.lib.parser.M_MessageJsonParser;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_PersonalMessageActivity extends M_BaseActivity {

    private M_MyListView m_personal_message_list;
    public M_MessageAdapter m_adapter;
    /**
     * Page number sent with the next request; starts at 1 and grows by one after each page that
     * parses.
     */
    public int m_curpage = 1;
    /**
     * True while a request is in flight; m_loadMessages does nothing while it is set.
     */
    public boolean m_isGetting = false;
    /**
     * Same list object the adapter wraps, so appends here appear after notifyDataSetChanged.
     */
    public List<M_Message> m_messages = new ArrayList<>();
    /**
     * Set when a request returns an empty page; after that, reaching the bottom no longer starts a
     * request.
     */
    public boolean m_isOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);
        m_initView();

        m_personal_message_list.setM_onBorderListener(new M_OnBorderListener() {

            @Override
            public void m_onTop() {

            }

            @Override
            public void m_onBottom() {
                if (! m_isOver){
                    m_loadMessages();
                }
            }
        });

        m_personal_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes m_messages directly, the same list the adapter displays.
                M_Message message = m_messages.get(position);
                Intent intent = new Intent(M_PersonalMessageActivity.this, M_PersonalMessageDetailActivity.class);
                intent.putExtra("friend_id", message.m_friend_id);
                intent.putExtra("friend_name", M_MessageAdapter.m_getMessageDisplayName(message));
                intent.putExtra("login_name", message.m_login_name);
                intent.putExtra("pm" + "_" + "id", message.m_pmid);
                intent.putExtra("msgstate", message.m_msgstate);
                intent.putExtra("is_friend", message.m_is_friend);

                // Clearing m_read_state and notifying the adapter before the detail screen starts
                // redraws this row as read.
                m_messages.get(position).m_read_state = 0;
                m_adapter.notifyDataSetChanged();

                startActivity(intent);
            }
        });
    }

    private void m_initView(){
        m_personal_message_list = findViewById(R.id.personal_message_list);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
    }

    public void m_reloadMessages(){
        // Clearing the flag keeps the in-flight check in m_loadMessages from skipping this reload.
        this.m_isGetting = false;
        this.m_curpage = 1;

        m_loadMessages();
    }
    public void m_loadMessages(){
        if(!this.m_isGetting){
            this.m_isGetting = true;
            M_ZLog.log("m_loadNews");
            // The page number goes out as a decimal string, e.g. m_curpage 3 becomes "3".
            M_Doc88Api.m_get_messages("" + this.m_curpage, new M_RequestCallBack<String>() {

                @Override
                public void onSuccess(String response) {
                    M_ZLog.log(response);
                    try {
                        List<M_Message> messages = M_MessageJsonParser.m_getMessageList(response);
                        // An empty page marks the end but still reaches m_setMessageView, so an
                        // empty first page shows the no-data placeholder.
                        if (messages.size() == 0) {
                            m_isOver = true;
                        }

                        m_addMessage(messages);
                        m_setMessageView();
                        // Also advances after an empty page; with m_isOver set, bottom hits no
                        // longer use the new value.
                        m_curpage ++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The retry placeholder replaces only an empty list; if pages are already
                        // shown, a page that fails to parse is only logged with printStackTrace.
                        if(m_messages == null || m_messages.size() == 0){
                            m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                                @Override
                                public void m_click_do() {
                                    m_reloadMessages();
                                }
                            });
                        }
                    }

                    // This line runs after the try block, so the flag clears even when parsing
                    // throws; the page number advances only after a page is parsed.
                    m_isGetting = false;
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_isGetting = false;
                    m_hideWaiting();

                    // Same rule as a parse failure: the retry view appears only when no messages
                    // are listed yet.
                    if(m_messages == null || m_messages.size() == 0){
                        m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                            @Override
                            public void m_click_do() {
                                m_reloadMessages();
                            }
                        });
                    }
                }
            });

        }
    }

    private void m_setMessageView(){
        // The adapter is created on the first parsed page and wraps m_messages itself; later pages
        // only need a refresh.
        if(m_adapter == null){
            m_adapter = new M_MessageAdapter(M_PersonalMessageActivity.this, m_messages);
            m_personal_message_list.setAdapter(m_adapter);
        } else {
            m_adapter.notifyDataSetChanged();
        }

        // The placeholder follows the total list size, not the size of the latest page.
        if(m_messages.size() == 0){
            m_show_placeholder_no_data_view("还木有收到过消息...\n去发私信给好友，联络感情～");
        } else {
            m_remove_placeholder_view();
        }
    }

    public void m_addMessage(List<M_Message> messages){
        // Guards against a null list before appending, so later code can rely on a non-null
        // m_messages.
        if(m_messages == null){
            m_messages = new ArrayList<>();
        }

        for(M_Message message : messages){
            m_messages.add(message);
        }
    }

    private void m_goBack(View view){
        this.finish();
    }
}
