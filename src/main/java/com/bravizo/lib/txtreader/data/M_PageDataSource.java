/*
 * Callback contract for loading a text's pages: one call builds the page index and reports row
 * progress, and another fetches a single page by its position.
 */
package com.bravizo.lib.txtreader.data;

import com.bravizo.lib.model.M_TxtInfo;
import com.bravizo.lib.model.db.M_TxtPage;

public interface M_PageDataSource {
    interface M_BuildPageAndIndexCallback {
        void m_onTxtinfoLoaded(M_TxtInfo txtInfo);
        /**
         * Reports progress as currentRow out of rowCount while the index is built.
         */
        void m_onTxtinfoLoading(int currentRow, int rowCount);
        void m_onDataNotAvailable();
    }

    interface M_GetPageCallback {
        void m_onPageLoaded(M_TxtPage txtPage);
        void m_onDataNotAvailable();
    }

    void m_buildPageAndIndex(M_BuildPageAndIndexCallback m_buildPageAndIndexCallback);
    void m_getPage(int position,M_GetPageCallback m_getPageCallback);
}
