/*
 * Pages through a list of documents in a ViewPager one row at a time, with a row of dots showing
 * the current page. getCount reports Integer.MAX_VALUE so the pager can scroll endlessly.
 * instantiateItem and the dot listener fold the pager position back to a real page with position %
 * getRealCount(). Each page is a horizontal row of m_line_size cells, with views produced by one
 * shared M_DocViewAdapter over the same list.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;

import java.util.List;

public class M_SuggestDocsLikesPagerAdapter extends PagerAdapter {
    
    Context m_ctx;
    M_DocViewAdapter m_adapter;
    List<M_Doc> m_likeDocs;
    /**
     * Cells per page; the constructor replaces this default with the app-wide grid column count.
     */
    int m_line_size = 3;

    public M_SuggestDocsLikesPagerAdapter(Context ctx,List<M_Doc> docses){
        m_ctx=ctx;
        m_likeDocs=docses;
        m_line_size = M_AppContext.m_document_grid_column;
        m_adapter = new M_DocViewAdapter(m_ctx, m_likeDocs, null);
    }

    /**
     * Pages needed, rounding up: 7 documents at 3 per page give 7/3 = 2 full pages plus 1 for the
     * remainder, so 3. A null list gives 0.
     */
    public int getRealCount(){
        if(m_likeDocs == null){
            return 0;
        }
        if(m_likeDocs.size() % m_line_size ==0)
            return m_likeDocs.size()/m_line_size;
        return m_likeDocs.size()/m_line_size+1;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
        // list changes show up without tracking which page is which.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int cur_id=0;
        // Guards the modulo against a zero page count; with no pages, every position maps to page
        // 0.
        if(getRealCount() != 0){
            cur_id=position % getRealCount();
        }
        LayoutInflater inflater=(LayoutInflater)m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.pager_doc_suggest_item, null);
        LinearLayout grid=(LinearLayout) rootView.findViewById(R.id.doc_suggest_pager_ite_grid);

        for(int i=0 ;i<m_line_size;i++ ){
            // The slot index is page * m_line_size + i. With 7 documents at 3 per page, page 2
            // covers slots 6 to 8: slot 6 gets a real cell, and slots 7 and 8 get placeholders. A
            // document whose p_code is null also gets a placeholder.
            if(m_likeDocs.size() > cur_id*m_line_size+i && m_likeDocs.get(cur_id*m_line_size+i).getP_code() != null){
                View itemView = m_adapter.getView(cur_id*m_line_size+i, null, null);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                grid.addView(itemView,lp);
            }else {
                // The placeholder has zero size but weight 1, so it still takes its share of the
                // row and keeps real cells as wide as on full pages.
                View itemView = m_adapter.getEmptyView(null);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(0,0);
                lp.weight = 1.0f;
                grid.addView(itemView,lp);
            }
        }
        container.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Builds one dot per real page, with the first marked selected, then registers a listener that
     * moves the selection as pages change. Each call adds another listener to the pager.
     */
    public void m_setupDot(ViewPager pager_likes, final LinearLayout m_suggest_docs_like_dot) {
        m_suggest_docs_like_dot.removeAllViews();
        for (int i = 0; i < getRealCount(); i++) {
            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewDotItem = inflater.inflate(R.layout.pager_doc_suggest_dot, null);
            if (i == 0) {
                viewDotItem.findViewById(R.id.dot).setBackgroundResource(R.drawable.bg_pager_dot_selected);
            }
            m_suggest_docs_like_dot.addView(viewDotItem);
        }
        pager_likes.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //更改底部标签
                for (int i = 0; i < getRealCount(); i++) {
                    if (i < m_suggest_docs_like_dot.getChildCount()) {
                        View dotView = m_suggest_docs_like_dot.getChildAt(i);
                        // Folds the endless position to a page, e.g. position 4 with 3 pages
                        // selects dot 1.
                        if (i == position % getRealCount()) {
                            dotView.findViewById(R.id.dot).setBackgroundResource(R.drawable.bg_pager_dot_selected);
                        } else {
                            dotView.findViewById(R.id.dot).setBackgroundResource(R.drawable.bg_pager_dot);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
}
