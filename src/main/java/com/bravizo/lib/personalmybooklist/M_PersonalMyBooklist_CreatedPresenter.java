/*
 * Loads booklists page by page from the network and pushes each page into the attached view. Two
 * flags gate requests: m_isLoading blocks overlapping calls while a page is in flight, and m_isEnd
 * stops paging after an empty page or a failure. m_start makes the first request and each
 * non-empty page advances m_curpage. m_reloadBooklist_created clears the view, resets page and
 * flags, then loads page 1 again.
 */
package com.bravizo.lib.personalmybooklist;

import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.parser.M_BooklistJsonParser;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_PersonalMyBooklist_CreatedPresenter implements M_PersonalMyBooklist_Contract.PresenterCreated {
    private boolean m_isLoading = false;
    private boolean m_isEnd = false;
    private M_PersonalMyBooklist_Contract.ViewCreated m_booklistViewCreated;
    private int m_curpage = 1;
    public M_PersonalMyBooklist_CreatedPresenter(M_PersonalMyBooklist_Contract.ViewCreated m_booklistViewCreated) {
        this.m_booklistViewCreated = m_booklistViewCreated;
        m_booklistViewCreated.setPresenter(this);
    }

    @Override
    public void m_initCreated() {
        m_curpage = 1;
        m_isLoading = false;
        m_isEnd = false;
    }

    @Override
    public void m_destory() {
        m_booklistViewCreated.m_destroy_created();
    }

    @Override
    public void m_loadBooklist_created() {
        if (m_isLoading || m_isEnd) {
            return;
        }
        m_isLoading = true;

        if (m_booklistViewCreated != null) {
            m_booklistViewCreated.m_showWaitting();
        }

        // The page number is sent as text, so page 3 goes out as "3".
        M_Doc88Api.m_myBookList(m_curpage + "", new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                // A result that arrives after the fragment is detached is dropped without touching
                // the flags, so m_isLoading stays set.
                if (!((M_PersonalMyBooklistCreatedFragment_VP)m_booklistViewCreated).isAdded()) {
                    return;
                }

                M_ZLog.log(result);
                try {
                    List<M_Booklist> list = M_BooklistJsonParser.m_getBooklists(result);
                    // A null list changes no state, so m_isLoading stays true and only a reload or
                    // m_initCreated allows another request.
                    if (list != null) {
                        if (list.size() == 0) {
                            m_isEnd = true;
                            m_booklistViewCreated.m_showCreatedLoadEnd();
                        } else if (list.size() > 0) {
                            m_booklistViewCreated.m_showCreatedList(list);
                            // Only a non-empty page advances the counter: after page 2 succeeds,
                            // the next call asks for 3.
                            m_curpage++;
                            m_isLoading = false;
                        }
                    }
                } catch (JSONException e) {
                    m_isLoading = false;
                    M_ZLog.log("json 解析异常");
                    m_booklistViewCreated.m_showCreatedException(e);
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_isLoading = false;
                // A network failure also marks the end, so further load calls do nothing until
                // m_reloadBooklist_created runs.
                m_isEnd = true;
                m_booklistViewCreated.m_showCreatedFailure();
            }
        });
    }

    @Override
    public void m_reloadBooklist_created() {
        m_booklistViewCreated.m_clearCreatedList();
        m_curpage = 1;
        m_isEnd = false;
        m_isLoading = false;
        m_loadBooklist_created();
    }

    @Override
    public void m_start() {
        m_loadBooklist_created();
    }
}
