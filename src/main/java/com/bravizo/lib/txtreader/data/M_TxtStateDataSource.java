/*
 * Callback contract for fetching a text's reading state, or being told that none is available.
 */
package com.bravizo.lib.txtreader.data;

import com.bravizo.lib.model.db.M_TxtState;

public interface M_TxtStateDataSource {
    interface M_GetStateCallback {
        void m_onStateLoaded(M_TxtState m_txtState);
        void m_onDataNotAvailable();
    }
    void m_getState(M_GetStateCallback m_callback);
}
