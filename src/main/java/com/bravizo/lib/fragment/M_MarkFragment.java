/*
 * Shows the current user's bookmarks for one document and lets the user jump to one or delete a
 * chosen set. onCreateView reads the isTxt, total and p_code arguments, and for text documents
 * looks up a title in the local document table. It then builds the list and wires the bottom bar
 * buttons. The adapter calls back through M_DoSelected: m_showBtn enters selection mode, and
 * m_toTurnPosition returns a position to the calling activity. The checked list is handed to the
 * adapter, and both delete and cancel empty it.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksTxtAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Bookmark;
import com.bravizo.lib.model.db.M_DocLocal;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class M_MarkFragment extends M_BaseFragment  implements M_MarksTxtAdapter.M_DoSelected{

	private View m_fragment_view;
	/**
	 * getInstance, getNewInstance and onCreate all assign this static field, so it ends up
	 * pointing at the most recently created or created fragment.
	 */
	public static M_MarkFragment m_fragment;
	private boolean isTxt = false;
	private String m_p_code;
	DbUtils m_dbUtils;
	/**
	 * Defaults to 1 when the argument is absent and is passed straight to the adapter.
	 */
	private int m_total = 1;
	ListView m_markList;
	List<M_Bookmark> m_checkedMarkd;
	List<M_Bookmark> m_bookmarks;
	public M_Bookmark m_bookmark;
	M_MarksTxtAdapter adapter;
	View m_mark_bottom_bar;
	View m_delete_btn;
	View m_cancel_btn;
	
	public View m_reader_mark_main_layout;
	TextView m_docTitle;
	String title;
	
	boolean isSelecter = false;
	public static final int SELECT_MARK = 1;
	
	/**
	 * Creates the shared instance only on first call; getNewInstance always replaces it.
	 */
	public static M_MarkFragment getInstance(){
		if (m_fragment == null) {
			m_fragment = new M_MarkFragment();
		}
		return m_fragment;
	}
	
	public static M_MarkFragment getNewInstance(){
		
		m_fragment = new M_MarkFragment();
		return m_fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_fragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		M_ZLog.log("初始化readerfragment View +++++++++++++———————————————————————————————————————————————————————————————————————");
		// The inflated view is kept, so a second onCreateView on the same instance reuses it
		// instead of inflating again.
		if (m_fragment_view == null) {
			m_fragment_view = inflater.inflate(R.layout.fragment_mark, null);
		}
		ViewUtils.inject(this, m_fragment_view);
		ViewUtils.inject(this, getActivity());
		Bundle bundle = this.getArguments();
		isTxt = bundle.getBoolean("isTxt", false);
		m_total = bundle.getInt("total", 1);
		m_p_code = bundle.getString("p_code");
		// Must run before the title query and initMarks, since both read m_dbUtils.
		initDB();
		
		if(isTxt){
			try {
				// For text documents p_code is compared against the file_path column; if no row
				// matches, title stays null and the title view is set to null text.
				M_DocLocal docLocal = m_dbUtils.findFirst(Selector.from(M_DocLocal.class).where("file_path", "=", m_p_code));
				if(docLocal != null)
					title = docLocal.getTitle();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if(title != null){
			M_ZLog.log("当前文档题目为：" + title);
		}
		// initView comes first because initEvent attaches listeners to the buttons bound there.
		initView();
		initEvent();
		return m_fragment_view;
	}
	
	private void initView(){
		initMarks();
		m_mark_bottom_bar = m_bindView(getActivity(), m_fragment_view, R.id.mark_bottom_bar);
		m_mark_bottom_bar.setVisibility(View.GONE);
		m_cancel_btn = m_bindView(getActivity(), m_fragment_view, R.id.mark_cancel_btn);
		m_delete_btn = m_bindView(getActivity(), m_fragment_view, R.id.mark_delete_btn);
		
		m_docTitle = (TextView)m_bindView(getActivity(), m_fragment_view, R.id.reader_mark_title);
		m_docTitle.setText(title);
	}
	
	private void initDB() {
		m_dbUtils = M_AppContext.getDbUtils();
	}
	
	private void initEvent(){
		m_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_cancel();
				
			}
		});
		
		m_delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_delete_checked();
			}
		});
		
	}
	
	public void initMarks(){
		try {
			// On a DbException the list keeps its previous value; a null result is replaced below,
			// so the adapter always gets a list.
			m_bookmarks = m_dbUtils.findAll(Selector.from(M_Bookmark.class).where("p_code", "=", m_p_code).and("username", "=", M_AppContext.getM_user().getUsername()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(m_bookmarks == null)
			m_bookmarks = new ArrayList<M_Bookmark>();
		
		m_markList = (ListView) m_fragment_view.findViewById(R.id.reader_left_menu_list);
		// The same list object is shared with the adapter, so selections and the clears done here
		// are seen on both sides.
		m_checkedMarkd = new ArrayList<M_Bookmark>();
		adapter = new M_MarksTxtAdapter(m_bookmarks, this,m_total,m_checkedMarkd);
		m_markList.setAdapter(adapter);
	}

	// Hands the chosen bookmark position back to the reader and closes
	@Override
	public void m_toTurnPosition(int position) {
		MobclickAgent.onEvent(getContext(), "txt_reader_mark_ite_click");
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// Result code SELECT_MARK plus the position extra is what the calling activity receives
		// when this one finishes.
		getActivity().setResult(SELECT_MARK,intent);
		getActivity().finish();
		
	}

	public void m_delete_checked() {
		isSelecter = false;
		m_mark_bottom_bar.setVisibility(View.GONE);
		deleteMarks(m_checkedMarkd);
		adapter.setIsSelecter(false);
		adapter.notifyDataSetChanged();
	}
	
	private void deleteMarks(List<M_Bookmark> deletes) {
		for (M_Bookmark bm : deletes) {
			try {
				// Removing from m_bookmarks, the adapter's backing list, lets notifyDataSetChanged
				// drop the row; a failed database delete is only logged and the loop continues.
				m_bookmarks.remove(bm);
				m_dbUtils.delete(bm);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Emptied so the next selection starts with nothing checked.
		m_checkedMarkd.clear();
	}
	
	/**
	 * Leaves every bookmark in place and only leaves selection mode.
	 */
	public void m_cancel(){
		isSelecter = false;
		m_mark_bottom_bar.setVisibility(View.GONE);
		m_checkedMarkd.clear();
		adapter.setIsSelecter(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void m_showBtn() {
		isSelecter = true;
		m_mark_bottom_bar.setVisibility(View.VISIBLE);
		
	}
}
