/*
 * Shows the same cells as M_PersonalIndexDocViewAdapter but caps how many are shown.
 */
package com.bravizo.lib.adapter;

import android.content.Context;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_DocOperationListener;
import com.bravizo.lib.model.db.M_Doc;

import java.util.List;

public class M_PersonalIndexRecentDocViewAdapter extends M_PersonalIndexDocViewAdapter {
    public M_PersonalIndexRecentDocViewAdapter(Context ctx, List<M_Doc> outputData, M_DocOperationListener.M_DocOperationInterface doi) {
        super(ctx,outputData,doi);
    }

    /**
     * At most m_document_grid_column items, one grid row's worth; for example, 10 docs and 4
     * columns give 4.
     */
    @Override
    public int getItemCount() {
        return Math.min(super.getItemCount(),M_AppContext.m_document_grid_column);
    }
}
