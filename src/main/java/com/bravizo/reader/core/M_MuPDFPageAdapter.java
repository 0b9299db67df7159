/*
 * Supplies the page list for the reader: each position is a page of the core document, plus one
 * trailing last-page view when that is enabled. getView reuses or builds a page view and blanks
 * it. It then loads the page size on a background task, and on completion fills the view only if
 * the activity's current page is close by, then requests annotations for it. Type-1 documents hand
 * their tasks to the background download service set through setBgds; type-0 documents run them
 * directly on the thread pool. Page sizes are cached in a shared map. The load-state arrays come
 * from the per-code M_DocSrcState, which onStop resets and onResume reloads.
 */
package com.bravizo.reader.core;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.PostilDB;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.initFile.M_DocSrcState;
import com.bravizo.lib.service.M_BgDownloadService;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_PostilUtil;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;

import java.lang.ref.WeakReference;

public class M_MuPDFPageAdapter extends BaseAdapter {
	private final Doc88Core mCore;
	private final AppCompatActivity mContext;
	private final M_FilePicker.FilePickerSupport mFilePickerSupport;
	/**
	 * Cache of page sizes keyed by list position. It is filled both when getView looks a size up
	 * and when a load task completes; the type-0 path uses a hit to skip the async load.
	 */
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
	public M_BgDownloadService m_bgds;
	private String m_p_code;
	private M_DocSrcXML xml;
	private M_DocSrcState state;
	public M_FileService m_fileService;

	/**
	 * These arrays are taken from the M_DocSrcState for the code, so changes made in onStop are
	 * seen through that state as well.
	 */
	private int[] isHeadOk;
	private int[] isPageOk;

	/**
	 * One counter shared by all pages and both document types; retries stop once it reaches 5, and
	 * nothing shown resets it.
	 */
	private int oomRetry = 0;
	private boolean m_isRunning;
	public static final int RETRY_SETPAGE = 1;
	/**
	 * Static, so each newly constructed adapter replaces the handler seen by every instance.
	 */
	public static Handler m_handler;
	private boolean m_isShowPostil = false;
	private String m_md5;
	private boolean m_has_last_page = false;
	private M_ReaderLastPage m_readerLastPage;
	public SharedPreferences sp;
	private int m_maxViewCount = 5;
	private boolean m_isMaxViewCalculate = false;
	private final long annotate_time;

	/**
	 * Only type-1 documents get a code, a state and load arrays here; for other types those fields
	 * stay unset.
	 */
	public M_MuPDFPageAdapter(AppCompatActivity c,
			M_FilePicker.FilePickerSupport filePickerSupport, Doc88Core core,
			String p_code, String md5, boolean isShowPostil, long annotate_time) {
		mContext = c;
		mFilePickerSupport = filePickerSupport;
		mCore = core;
		m_isRunning = true;

		m_fileService = new M_FileService();
		m_isShowPostil = isShowPostil;
		m_md5 = md5;
		this.annotate_time = annotate_time;
		if (core.getDocType() == 1) {
			m_p_code = p_code;
			state = M_DocSrcStateUtil.m_getTheInstance(p_code);

			isHeadOk = state.getIsHeadOk();
			isPageOk = state.getIsPageOk();
		}
		m_handler = new MyHandler(this);
		sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",
				Application.MODE_PRIVATE);
	}

	/**
	 * Holds the adapter weakly so that queued messages do not keep it alive, and ignores messages
	 * once it has been collected.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<M_MuPDFPageAdapter> mAdapter;

		public MyHandler(M_MuPDFPageAdapter adapter) {
			this.mAdapter = new WeakReference<M_MuPDFPageAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			M_MuPDFPageAdapter instance = mAdapter.get();
			if (instance == null)
				return;
			switch (msg.what) {
			case RETRY_SETPAGE:
				break;
			}
		}
	}

	/**
	 * A null service leaves the XML as it was, and type-1 load tasks are then never queued.
	 */
	public void setBgds(M_BgDownloadService bgds) {
		m_bgds = bgds;
		if (null != m_bgds)
			xml = m_bgds.getXml(m_p_code);
	}

	// 获取根据pcode调取的doc88实际page 数
	public int getCount() {
		// With the last page enabled, a 10-page document reports 11 items and position 10 is the
		// last-page view.
		if (m_has_last_page) {
			return mCore.countPages() + 1;
		} else {
			return mCore.countPages();
		}
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// 这个view页面缓存是由adapter管理
	public View getView(final int position, View convertView, ViewGroup parent) {
		M_ZLog.log("准备打开page = " + position);
		if (sp == null) {
			sp = M_AppContext.getAppctx().getSharedPreferences(
					"READER_SETTINGS", Application.MODE_PRIVATE);
		}

		// 加载阅读器（最后）末页内容
		if (m_has_last_page && position == getCount() - 1) {
			if (m_readerLastPage == null) {
				m_readerLastPage = new M_ReaderLastPage(mContext);
			}
			((M_MuPDFActivity) mContext).m_initLastPage(m_readerLastPage);
			((M_MuPDFActivity) mContext).m_initLastPageDownload();
			((M_MuPDFActivity) mContext).m_initLastPageMember();
			return m_readerLastPage;
		}
		M_MuPDFPageView pageView;
		// A recycled page view is marked not shown until its content is set again.
		if (convertView instanceof M_MuPDFPageView) {
			pageView = (M_MuPDFPageView) convertView;
			pageView.isShow = false;
		} else {
			M_ZLog.log("parent的布局：m_width="+parent.getLayoutParams().width+"\theight="+parent.getLayoutParams().height);
			M_ZLog.log("parent的宽高：w="+parent.getWidth()+"\t h="+parent.getHeight());
			// In the default mode (0) the view is built directly. In any other mode an
			// OutOfMemoryError stores mode 0 and leaves pageView null, which makes both document
			// paths below return null.
			if(sp.getInt("READER_READ_MODE", 0)==0){
				pageView = new M_MuPDFPageView(mContext, mFilePickerSupport,
						mCore, new Point(parent.getWidth(), parent.getHeight()), // 阅读器页面实际格式
																					// 长：s_width
																					// 高：s_height
						null);
			}else{
				try {
					pageView = new M_MuPDFPageView(mContext, mFilePickerSupport,
							mCore, new Point(parent.getWidth(), parent.getHeight()), // 阅读器页面实际格式
																						// 长：s_width
																						// 高：s_height
							null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// 内存不足时退回到默认阅读模式
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("READER_READ_MODE", 0);
					edit.commit();
					pageView = null;
				}
			}
		}
		if(sp.getInt("READER_READ_MODE", 0)==0){
			
		}else{
		}

		// doc88
		if (mCore.getDocType() == 1) {
			M_ZLog.log("判断资源文件");
			// A cache miss asks the activity for the size synchronously and caches the answer,
			// even if it is null.
			PointF pageSize = mPageSizes.get(position);
			if (pageSize == null) {
				pageSize = ((M_MuPDFActivity) mContext).m_getPageSize(position);
				mPageSizes.put(position, pageSize);
			}
			if (pageView == null) {
				return null;
			}
			if (pageSize != null) {
				m_calculateMaxViewCount(pageSize);
				pageView.setPageSize(pageSize);
			}
			// The page number used for the visibility window is read back from the view after
			// blank(position).
			pageView.blank(position);
			final int pageNum = pageView.getPage();
			// 异步加载
			final M_MuPDFPageView finalPageView = pageView;
			// The background task asks for the size again, and its result overwrites the cached
			// entry.
			M_AsyncTask<Void, Void, PointF> task = new M_AsyncTask<Void, Void, PointF>() {
				protected PointF doInBackground(Void... arg0) {
					return ((M_MuPDFActivity) mContext)
							.m_getPageSize(position);
				}

				protected void onPostExecute(PointF size) {
					super.onPostExecute(size);
					M_ZLog.log(" 显示第" + position + "页");
					m_calculateMaxViewCount(size);
					mPageSizes.put(position, size);
					
					// The view is filled only when the current page is within two of this page;
					// for example, page 7 is filled while the current page is 5 through 9, and
					// otherwise stays blank.
					try{
						//前后两页以外的没有需求显示
						if (((M_MuPDFActivity) mContext).getCurPage() == pageNum
							|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum-1)
							|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum+1)
							|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum-2)
							|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum+2)){
						
							finalPageView.setPageSize(size);
							finalPageView.setPage(position, size);
							finalPageView.isShow = true;
							m_getPostil(position, finalPageView);
						}
					
						// 删掉执行完毕的线程
						m_bgds.removeAsyncTask(m_p_code, position);
					}catch(OutOfMemoryError e){
						// Up to five retry messages are posted per adapter; the toast is shown on
						// every failure while the adapter is running.
						if (m_isRunning) {
							if(oomRetry < 5){
								oomRetry++;
								//配置重新执行的预案
								Message msg = new Message();
								msg.what = RETRY_SETPAGE;
								msg.getData().putInt("page", position);
								m_handler.sendMessage(msg);
							}
							M_Toast.showToast(mContext, "系统资源紧张，请稍候再试", Toast.LENGTH_SHORT);
							M_ZLog.log2File(e.toString());
						}
						
					}
				}
			};
			M_ZLog.log("将第"+position+"页加载任务放到map中");
			// The task is queued only when a service is set; when the service returns false, the
			// view shows a progress bar.
			if(m_bgds != null)
			if (!m_bgds.m_showPage(m_p_code, position, task))
				pageView.showProgressBar();
		} else if (mCore.getDocType() == 0) { // doc
			PointF pageSize = mPageSizes.get(position);
			if (pageView == null) {
				return null;
			}
			if (pageSize != null) {
				m_calculateMaxViewCount(pageSize);
				pageView.setPageSize(pageSize);
				pageView.setPage(position, pageSize);
				pageView.isShow = true;
				m_getPostil(position, pageView);
			} else {
				pageView.blank(position);
				final int pageNum = pageView.getPage();
				// 异步加载
				final M_MuPDFPageView finalPageView = pageView;
				M_AsyncTask<Void, Void, PointF> task = new M_AsyncTask<Void, Void, PointF>() {
					protected PointF doInBackground(Void... arg0) {
						return mCore.getPageSize(position);
					}

					protected void onPostExecute(PointF size) {
						super.onPostExecute(size);
						M_ZLog.log(" 显示第" + position + "页");
						m_calculateMaxViewCount(size);
						mPageSizes.put(position, size);

						try{
							// This path uses a wider window of three pages on either side of the
							// current page.
							if (((M_MuPDFActivity) mContext).getCurPage() == pageNum
									|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum - 1)
									|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum + 1)
									|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum - 2)
									|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum + 2)
									|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum - 3)
									|| ((M_MuPDFActivity) mContext).getCurPage() == (pageNum + 3)) {
								finalPageView.setPageSize(size);
								finalPageView.setPage(position, size);
								finalPageView.isShow = true;
								m_getPostil(position, finalPageView);
							}
						}catch(OutOfMemoryError e){
							e.printStackTrace();
							if (m_isRunning) {
								if(oomRetry < 5){
									oomRetry++;
									//配置重新执行的预案
									Message msg = new Message();
									msg.what = RETRY_SETPAGE;
									msg.getData().putInt("page", position);
									m_handler.sendMessage(msg);
								}
								M_Toast.showToast(mContext, "系统资源紧张，请稍候再试", Toast.LENGTH_SHORT);
							}
						}
						
					}
				};
				M_ZLog.log("将第"+position+"页加载任务放到map中");
				showPage(position, task);
			}
		}
		return pageView;
	}
	
	/**
	 * 判断页面是否在当前页附近，需要显示
	 * @param position
	 * @return
	 */
	private boolean m_checkIsNeedShow(int position){
		boolean isNeedShow = false;
		for(int i = 0;i <= m_maxViewCount/2; i++){
			if(((M_MuPDFActivity)mContext).getCurPage() == position
					|| ((M_MuPDFActivity)mContext).getCurPage() == (position-i)
					|| ((M_MuPDFActivity)mContext).getCurPage() == (position+i)){
				isNeedShow = true;
			}else{
				if(sp.getInt("READER_READ_MODE", 0)==0){
					
				}else{
					if(((M_MuPDFActivity)mContext).getCurPage() == position
							|| ((M_MuPDFActivity)mContext).getCurPage() == (position-i-1)
							|| ((M_MuPDFActivity)mContext).getCurPage() == (position+i+1)){
						isNeedShow = true;
					}
				}
				continue;
			}
		}
		return isNeedShow;
	}

	/**
	 * The code is used as the key when M_BaseUtil accepts it, otherwise the md5. Annotations are
	 * fetched only when display is on and the key is not empty.
	 */
	private void m_getPostil(int position, final M_MuPDFPageView m_pageView) {
		String id = M_BaseUtil.m_isP_code(m_p_code) ? m_p_code : m_md5;
		if (m_isShowPostil && M_StringUtils.m_isNotEmptyString(id)) {
			
			// The position is clamped to the last real page and made 1-based: with 10 pages,
			// position 10 (the last-page slot) gives 10 and position 3 gives 4.
			int pageNum = (position < mCore.countPages()) ? position : mCore
					.countPages() - 1;
			pageNum += 1;
			M_PostilUtil.m_getPostil(mContext, id, pageNum + "", annotate_time,
					new M_PostilUtil.M_PostilUtilCallBack<PostilDB>() {

						@Override
						public void onHandleSuccess(PostilDB t) {
							// Replies are dropped once the activity is finishing.
							if ((mContext != null && mContext.isFinishing())) {
								return;
							}
							if (m_pageView == null || mCore == null) {
								return;
							}
							// The page is recomputed the same way, and boxes are applied only if
							// the reply is for that page, so a reply for a different page leaves
							// the view untouched.
							int pageNum = (position < mCore.countPages()) ? position
									: mCore.countPages() - 1;
							pageNum += 1;
							if (M_PostilUtil.m_isHasPostilDetails(t)
									&& Integer.parseInt(t.getM_page()) == pageNum) {
								m_pageView.setPostilBoxes(t
										.getM_postilDetails());
							}

						}

						@Override
						public void onHandleFailure(PostilDB t) {
							M_ZLog.log("getPostil:onHandleFailure:");
						}
					});
		}
	}	

	/**
	 * Runs the task on the shared thread pool. It returns false only for a null task.
	 */
	private boolean showPage(int position,
			M_AsyncTask<Void, Void, PointF> pageTask) {
		if (null != pageTask) {
			// 打开一个搜索在线
			if (M_MuPDFActivity.m_need_search
					&& M_MuPDFActivity.m_displayPage == position) {
				M_MuPDFActivity.m_need_search = false;
				Intent intent = new Intent();
				intent.setAction("com.bravizo.lib.AFTER_READ_SEARCH_ONLINE");
				mContext.sendBroadcast(intent);
			}
			pageTask.executeOnExecutor(M_AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		} else {
			M_ZLog.log("找不到相应的异步任务，无法显示页面：" + position);
		}
		return false;
	}

	/**
	 * Drops every queued page and thumbnail task for this document, shuts it down in the service,
	 * and clears pending handler messages.
	 */
	public void release() {
		if (null != m_bgds) {
			m_bgds.removeAllAsyncTask(m_p_code);
			m_bgds.removeAllThumbAsyncTask(m_p_code);
			m_bgds.shutdownCurDoc(m_p_code);
		}
		m_handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Any entry equal to 1 is reset to 0 in both arrays, and other values are kept; null arrays,
	 * as for type-0 documents, are skipped.
	 */
	public void onStop() {
		if(isHeadOk != null) {
			for(int i=0; i<isHeadOk.length; i++) {
				if(isHeadOk[i] == 1)
					isHeadOk[i] = 0;
			}
		}
		
		if(isPageOk != null) {
			for(int i=0; i<isPageOk.length; i++) {
				if(isPageOk[i] == 1)
					isPageOk[i] = 0;
			}
		}
	}
	
	/**
	 * Reloads the XML and state for the given code for type-1 documents; the arrays are replaced
	 * only when a state exists.
	 */
	public void onResume(String p_code) {
		 if (mCore.getDocType() == 1) {
			 xml = m_bgds.getXml(p_code);
			 state = M_DocSrcStateUtil.m_getTheInstance(p_code);
			 if(state != null) {
				 isHeadOk = state.getIsHeadOk();
				 isPageOk = state.getIsPageOk();
			 }
			 M_ZLog.log("isDoc88");
	     }
	}

	public void setM_has_last_page(boolean m_has_last_page) {
		this.m_has_last_page = m_has_last_page;
	}

	public M_ReaderLastPage getM_readerLastPage() {
		return m_readerLastPage;
	}
	
	
	/**
	 * While the flag is unset, a non-null size and screen size set the count to the document's
	 * page count. Any count below 5 is then also set to the page count, so a 3-page document gets
	 * 3.
	 */
	public void m_calculateMaxViewCount(PointF size){
		if(!m_isMaxViewCalculate){
			if(M_ScreenUtils.getScreenSize(mContext) != null){
				if(size != null){
					m_maxViewCount =  mCore.countPages();
				}
			}
		}
		if(m_maxViewCount <5 ){
			m_maxViewCount = mCore.countPages();
		}
	}
}
