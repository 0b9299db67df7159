/*
 * Fetches the user's collected booklists page by page through M_Doc88Api.m_myBookCollect, parses
 * each response with M_BooklistJsonParser and hands the rows to its ViewCollected. The constructor
 * registers this object on the view, so building it is what wires a fragment to its presenter.
 * m_curpage, m_isLoading and m_isEnd hold the paging state. Only one request runs at a time, and
 * the page number advances only after a non-empty page. Loading stops after an empty page or a
 * network failure until m_reloadBooklist_collected or m_initCollected resets the state.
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

public class M_PersonalMyBooklist_CollectedPresenter implements M_PersonalMyBooklist_Contract.PresenterCollected {

    private M_PersonalMyBooklist_Contract.ViewCollected m_booklistViewCollected;
    public M_PersonalMyBooklist_CollectedPresenter(M_PersonalMyBooklist_Contract.ViewCollected m_booklistViewCollected) {
        this.m_booklistViewCollected = m_booklistViewCollected;
        m_booklistViewCollected.setPresenter(this);
    }

    private boolean m_isLoading = false;
    private boolean m_isEnd = false;
    private int m_curpage = 1;

    @Override
    public void m_initCollected() {
        m_curpage = 1;
        m_isLoading = false;
        m_isEnd = false;
    }

    @Override
    public void m_destory() {
        m_booklistViewCollected.m_destroy_collected();
    }

    @Override
    public void m_loadBooklist_collected() {
        // Example: pages 1 and 2 each return rows, so m_curpage becomes 3; page 3 is empty,
        // m_isEnd turns true and later calls return here at once.
        if(m_isLoading||m_isEnd){
            return;
        }
        m_isLoading =true;
        if(null != m_booklistViewCollected)
            m_booklistViewCollected.m_showWaitting();
        M_Doc88Api.m_myBookCollect("" + m_curpage, new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                // Results are used only while the fragment is attached, and the cast requires the
                // view to be the collected fragment.
                if(((M_PersonalMyBooklistCollectedFragment_VP)m_booklistViewCollected).isAdded()) {
                    M_ZLog.log(result);
                    try {
                        List<M_Booklist> booklists = M_BooklistJsonParser.m_getBooklists(result);
                        if(booklists != null) {
                            if(booklists.size() == 0){
                                m_isEnd = true;
                                m_booklistViewCollected.m_showCollectedLoadEnd();
                            }else if(booklists.size() > 0){
                                m_booklistViewCollected.m_showCollectedList(booklists);
                                m_curpage++;
                                m_isLoading = false;
                            }
                        }
                    } catch (JSONException e) {
                        m_isLoading = false;
                        M_ZLog.log("json 解析异常");
                        m_booklistViewCollected.m_showCollectedException(e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_isLoading = false;
                // A failed request also ends paging, so load-more stays off until a reload resets
                // m_isEnd.
                m_isEnd = true;
                m_booklistViewCollected.m_showCollectedFailure();
            }
        });
    }

    @Override
    public void m_reloadBooklist_collected() {
        // The view's rows are cleared before the state resets, so page 1 is not appended to old
        // rows.
        m_booklistViewCollected.m_clearCollectedList();
        m_curpage = 1;
        m_isEnd = false;
        m_isLoading = false;
        m_loadBooklist_collected();
    }

    @Override
    public void m_start() {
        m_loadBooklist_collected();
    }
}
