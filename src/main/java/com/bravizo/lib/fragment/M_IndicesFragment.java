/*
 * Loads the chapter index rows for one book from the local database on a background thread and
 * fills a list with them. It then marks the chapter that contains the current reading position and
 * scrolls that chapter to the top of the list. Tapping an entry returns the chapter's start
 * position and list index to the hosting activity as result code 1, then finishes the activity.
 * Scrolling to the chapter can take two steps: moveToPosition either scrolls directly or sets
 * move, and the scroll listener then finishes the alignment on its next callback. The static
 * m_fragment field points at the most recently created instance.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_IndicesAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class M_IndicesFragment extends M_BaseFragment {

	/**
	 * Set by both factory methods and again in onCreate, so it refers to whichever instance was
	 * created or created last.
	 */
	public static M_IndicesFragment m_fragment;
	private List<M_TxtIndex> m_txtIndices = new ArrayList<>();
	private M_IndicesAdapter m_adapter;
	private RecyclerView m_indicesView;
	private String m_md5;
	private int m_pagePosition;
	private View m_fragment_view;
	/**
	 * Index into m_txtIndices of the chapter to highlight and scroll to; reset to 0 and recomputed
	 * on every load.
	 */
	private int m_currentPostion = 0;
	private M_MyLinearLayoutManager m_linearLayoutManager;
	/**
	 * Creates an instance only when none is stored yet; getNewInstance always replaces the stored
	 * one.
	 */
	public static M_IndicesFragment getInstance(){
		if(m_fragment==null){
			m_fragment = new M_IndicesFragment();
		}
		return m_fragment;

	}  
	private static final int SCROLL_TO_CURRENT_CHAPTER = 1616;
	public static M_IndicesFragment getNewInstance(){
		m_fragment = new M_IndicesFragment();
		return m_fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		M_IndicesFragment.m_fragment = this;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		M_ZLog.log("\u521d\u59cb\u5316doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		// The inflated view is kept and reused on later onCreateView calls, but its child views
		// are bound again each time.
		if (m_fragment_view==null) {

			m_fragment_view = inflater.inflate(R.layout.fragment_index, null);
		}


		m_indicesView = (RecyclerView) m_bindView(this.getActivity(), m_fragment_view,R.id.reader_index_list);
		// The arguments must carry "md5", the book key used in the database query, and
		// "pagePosition", the reading offset compared with each chapter's start position.
		Bundle bundle = this.getArguments();
		m_md5 = bundle.getString("md5");
		m_pagePosition = bundle.getInt("pagePosition");
		// The adapter is built before m_initRecyclerView attaches it, and the load starts last
		// because its callback uses both.
		m_initAdapter();
		m_initRecyclerView();

		m_loadTxtIndices();

		return m_fragment_view;
	}
	private void m_initAdapter() {
		// The adapter wraps the same list object that the load callback clears and refills.
		m_adapter = new M_IndicesAdapter(m_txtIndices,m_currentPostion);
		//添加侦听事件
		m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
				M_TxtIndex index = m_txtIndices.get(position);
				// Sends the chapter's start offset together with its position in the list.
				m_toTurnPostion(index.getM_start_position(), position);
			}
		});
		//开启加载更多
		m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
			}
		}, m_indicesView);
	}
	/**
	 * Puts "position" and "index" extras on a result with code 1 and closes the activity, so the
	 * caller reads the chosen chapter from its activity result.
	 */
	public void m_toTurnPostion(int position,int index){
		MobclickAgent.onEvent(getActivity(), "txt_reader_mark_ite_click");
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("index", index);
		getActivity().setResult(1, intent);
		getActivity().finish();
	}
	/**
	 * Works like m_toTurnPostion but sends only a "page" extra.
	 */
	public void m_toTurnPage(int page){
		MobclickAgent.onEvent(getActivity(), "txt_reader_mark_ite_click");
		Intent intent = new Intent();
		intent.putExtra("page", page);
		getActivity().setResult(1, intent);
		getActivity().finish();
	}
	private void m_initRecyclerView() {
		m_indicesView.setAdapter(m_adapter);
		m_linearLayoutManager =new M_MyLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
		m_indicesView.setLayoutManager(m_linearLayoutManager);
		m_indicesView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// move is set only when the target lay below the visible range. After
				// scrollToPosition has brought it on screen, this callback measures its offset and
				// scrolls by that amount so it sits at the top. Example: target 30 and first
				// visible 25 give n = 5, so child 5's top is the scroll distance.
				if(move) {
					move = false;
					int n = m_currentPostion - m_linearLayoutManager.findFirstVisibleItemPosition();
					if(0 <= n &&n< m_indicesView.getChildCount()) {
						//获取要置顶的项顶部离RecyclerView顶部的距离
						int top = m_indicesView.getChildAt(n).getTop();
						//最后的移动
						m_indicesView.scrollBy(0, top);
					}
				}
			}
		});
	}

	/**
	 * Acts only on SCROLL_TO_CURRENT_CHAPTER; messages with any other what value are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==SCROLL_TO_CURRENT_CHAPTER){
				moveToPosition(m_currentPostion);

			}
		}
	};
	private void m_loadTxtIndices() {
		new AsyncTask<Void, Integer, List<M_TxtIndex>>() {

			@Override
			protected List<M_TxtIndex> doInBackground(Void... voids) {
				List<M_TxtIndex> txtIndices = new ArrayList<>();
				try {
					// Selects the rows whose md5 column equals this book's key; on DbException the
					// empty list created above is returned instead.
					txtIndices = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
					// findAll answers null while no book with chapters has been indexed yet (no table)
					if (txtIndices == null) txtIndices = new ArrayList<>();
					M_ZLog.log("目录查询完成");
				} catch (DbException e) {
					e.printStackTrace();
				}
				return txtIndices;
			}

			@Override
			protected void onPostExecute(List<M_TxtIndex> txtIndex) {
				super.onPostExecute(txtIndex);
				m_txtIndices.clear();
				m_currentPostion = 0;

				if(txtIndex.size()>0  ){

					for(int i=0;i<txtIndex.size();i++){
						m_txtIndices.add(txtIndex.get(i));
						// The last row in query order whose start is at or before the reading
						// offset wins. Example: starts 0, 500 and 1200 with pagePosition 800 match
						// rows 0 and 1, so m_currentPostion ends as 1.
						if(m_pagePosition>=txtIndex.get(i).getM_start_position()){
							m_currentPostion = i;

						}
					}

					m_adapter.m_setCurrentItem(m_currentPostion);

				}
				// Called even for an empty result, so the list always shows the latest query.
				m_adapter.setNewData(m_txtIndices);
				//延时滚动、，防止list为空
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(SCROLL_TO_CURRENT_CHAPTER);
					}
				},100);
				// Tells the adapter that no more data will come, since the load-more listener does
				// nothing.
				m_adapter.loadMoreEnd(true);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Flag shared between moveToPosition and the scroll listener; it is cleared on the first
	 * onScrolled after being set.
	 */
	private boolean move = false;
	//滑动到指定位置 
	private void moveToPosition(int n) {
		// 先从RecyclerView的LayoutManager中获取第一项和最后一项的Position  
		int firstItem = m_linearLayoutManager.findFirstVisibleItemPosition();
		// Positions are adapter indices of the currently visible first and last rows.
		int lastItem = m_linearLayoutManager.findLastVisibleItemPosition();
		// 然后区分情况  
		if (n <= firstItem ) {
			// 当要置顶的项在当前显示的第一个项的前面时  
			m_indicesView.scrollToPosition(n);
		} else if ( n <= lastItem ){
			// 当要置顶的项已经在屏幕上显示时  
			int top = m_indicesView.getChildAt(n - firstItem).getTop();
			// getChildAt counts only visible children, so the target's child index is n minus
			// firstItem. Example: firstItem 10 and n 14 use child 4.
			m_indicesView.scrollBy(0, top);
		} else{
			// 当要置顶的项在当前显示的最后一项的后面时  
			m_indicesView.scrollToPosition(n);
			// 这里这个变量是用在RecyclerView滚动监听里面的  
			move = true;
		}
	}
}
