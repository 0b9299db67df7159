/*
 * Turns a long press on a booklist view into a request to show operations for the booklist
 * captured at construction, which goes to the supplied callback.
 */
package com.bravizo.lib.listener;

import android.view.View;

import com.bravizo.lib.model.db.M_Booklist;

public class M_BooklistOperationListener implements View.OnLongClickListener {

    M_BooklistOperationInterface m_booklist_operation_interface;
    M_Booklist m_booklist;

    public M_BooklistOperationListener(M_BooklistOperationInterface m_booklist_operation_interface, M_Booklist m_booklist) {
        this.m_booklist_operation_interface = m_booklist_operation_interface;
        this.m_booklist = m_booklist;
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a callback the press is not consumed (false), so other handling of the view,
        // such as a normal click, can still run.
        if (m_booklist_operation_interface != null) {
            m_booklist_operation_interface.m_showOperationItems(m_booklist);
            return true;
        }
        return false;
    }

    public interface M_BooklistOperationInterface {
        void m_showOperationItems(M_Booklist m_booklist);
    }
}
