/*
 * Shows a list of documents in a ViewPager that pages endlessly, three cards to a page, with a row
 * of dots marking the current page. instantiateItem maps the pager's huge position onto a real
 * page with a modulo by getRealCount. It then builds each card through the grid adapter m_adapter,
 * which reads the same list. m_setupDot must be given the pager this adapter drives. It draws one
 * dot per real page and keeps the highlighted dot in step with page changes.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Doc;

import java.util.List;

public class M_MyLibraryReadingLogPagerAdapter extends PagerAdapter{

	/**
	 * Shared with m_adapter, which binds cards by index into this same list, so the pages follow
	 * its contents.
	 */
	List<M_Doc> m_likeDocs;
	Context m_ctx;
	M_MyLibraryReadingLogGridViewAdapter m_adapter;
	public M_MyLibraryReadingLogPagerAdapter(Context ctx,List<M_Doc> likeDocs){
		m_ctx = ctx;
		m_likeDocs = likeDocs;
		// The grid adapter serves only as a factory for card views: instantiateItem creates and
		// binds its holders by hand and adds them to its own layout.
		m_adapter = new M_MyLibraryReadingLogGridViewAdapter(m_ctx,m_likeDocs,null);	
	}
	
	// number of pages, three documents per page
	public int getRealCount(){
		if(m_likeDocs == null){
			return 0;
		}
		// For example, 6 documents give 6 / 3 = 2 pages, and 7 documents give 7 / 3 + 1 = 3 pages,
		// the last holding one card.
		if(m_likeDocs.size() % 3 == 0){
			return m_likeDocs.size() / 3;
		}else{
			return m_likeDocs.size() / 3 + 1;
		}
	}

	// endless paging; positions wrap around getRealCount()
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object obj) {
		// instantiateItem returns the inflated page view itself, so an identity check is enough.
		return arg0 == obj;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view that instantiateItem added to the container.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
		// changes to the list are redrawn.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int p_position) {

		// The zero check avoids a division by zero, and with no documents page 0 is built from
		// three invisible slots. For example, with 3 real pages, pager position 7 maps to page 1,
		// which shows documents 3, 4 and 5.
		int position = getRealCount() == 0 ? 0 : p_position % getRealCount();

		LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it is attached to the container only after the three slots
		// are filled.
		View v = inflater.inflate(R.layout.pager_doc_suggest_item, null);
		
		LinearLayout grid_ly = (LinearLayout) v.findViewById(R.id.doc_suggest_pager_ite_grid);
		// A slot is bound only when its index is inside the list and that document has a non-null
		// p_code. With 7 documents, page 2 binds index 6 and leaves slots 7 and 8 empty.
		if(m_likeDocs.size() > position * 3 && m_likeDocs.get(position * 3).getP_code() != null){
			int pos = position * 3;
			BaseViewHolder q_holder = m_adapter.createViewHolder(grid_ly,0);
			m_adapter.bindViewHolder(q_holder,pos);
			View g_view = q_holder.convertView;
			g_view.setVisibility(View.VISIBLE);
			// A width of 0 with weight 1 makes the three slots share the row's width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			grid_ly.addView(g_view,params);
		}else{
			// The unbound placeholder is kept INVISIBLE rather than GONE, so it still takes a
			// third of the width and the other cards keep their size and place.
			BaseViewHolder q_holder = m_adapter.createViewHolder(grid_ly,0);
			View g_view = q_holder.convertView;
			g_view.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			grid_ly.addView(g_view,params);
		}
		// Same rule for the second slot of the page.
		if(m_likeDocs.size() > position * 3 + 1 && m_likeDocs.get(position * 3 + 1).getP_code() != null){
			int pos2 = position * 3 + 1;
			BaseViewHolder q_holder2 = m_adapter.createViewHolder(grid_ly,0);
			m_adapter.bindViewHolder(q_holder2,pos2);
			View g_view2 = q_holder2.convertView;
			g_view2.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.weight = 1;
			grid_ly.addView(g_view2,params2);
		}else{
			BaseViewHolder q_holder2 = m_adapter.createViewHolder(grid_ly,0);
			View g_view2 = q_holder2.convertView;
			g_view2.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.weight = 1;
			grid_ly.addView(g_view2,params2);
		}
		// Same rule for the third slot of the page.
		if(m_likeDocs.size() > position * 3 + 2 && m_likeDocs.get(position * 3 + 2).getP_code() != null){
			int pos3 = position * 3 + 2;
			BaseViewHolder q_holder3 = m_adapter.createViewHolder(grid_ly,0);
			m_adapter.bindViewHolder(q_holder3,pos3);
			View g_view3 = q_holder3.convertView;
			g_view3.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.weight = 1;
			grid_ly.addView(g_view3,params3);
		}else{
			BaseViewHolder q_holder3 = m_adapter.createViewHolder(grid_ly,0);
			View g_view3 = q_holder3.convertView;
			g_view3.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
			params3.weight = 1;
			grid_ly.addView(g_view3,params3);
		}
		
		
		// The view must be in the container before it is returned, or the pager cannot match it
		// through isViewFromObject.
		container.addView(v);
		return v;
	}

	public void m_setupDot(ViewPager pager, final LinearLayout m_suggest_docs_like_dot) {
		// Clears earlier dots so that calling this again does not add a second row.
		m_suggest_docs_like_dot.removeAllViews();
		for(int i = 0;i < getRealCount();i++){
			LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.pager_doc_suggest_dot, null);
			// The first dot starts out selected, matching page 0.
			if(i == 0){
				v.findViewById(R.id.dot).setBackgroundResource(R.drawable.bg_pager_dot_selected);
			}
			m_suggest_docs_like_dot.addView(v);
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < getRealCount(); i++) {
					// Bounds check in case the page count has grown since the dots were built.
					if (i < m_suggest_docs_like_dot.getChildCount()) {
						View v = m_suggest_docs_like_dot.getChildAt(i);
						// The pager position is reduced the same way as in instantiateItem; with 3
						// pages, position 4 lights dot 1.
						if (i == arg0 % getRealCount()) {
							v.findViewById(R.id.dot).setBackgroundResource(R.drawable.bg_pager_dot_selected);
						} else {
							v.findViewById(R.id.dot).setBackgroundResource(R.drawable.bg_pager_dot);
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
