/*
 * Forwards a long press on a document view to a callback that shows operations for the captured
 * document. A second nested interface lets callers ask whether a document is downloaded.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.view.View;

import com.bravizo.lib.model.db.M_Doc;

public class M_DocOperationListener implements View.OnLongClickListener {

    Context m_context;
    M_DocOperationInterface m_doc_operation_interface;
    M_Doc m_doc;

    public M_DocOperationListener(Context m_context, M_DocOperationInterface m_doc_operation_interface, M_Doc m_doc) {
        this.m_context = m_context;
        this.m_doc_operation_interface = m_doc_operation_interface;
        this.m_doc = m_doc;
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press is consumed only when a callback is set; otherwise false is returned and
        // the event continues to other handlers.
        if (m_doc_operation_interface != null) {
            m_doc_operation_interface.m_showOperationItems(m_doc);
            return true;
        }
        return false;
    }

    public interface M_DocOperationInterface {
        void m_showOperationItems(M_Doc doc);
    }

    public interface M_DocSelectInterface {
        boolean m_isTheDocDownload(M_Doc doc);
    }
}
