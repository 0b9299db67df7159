/*
 * Downloads a document's structure, head files and page files in the background, one document at a
 * time, for a bound client. Document codes wait in m_p_code_list. A check thread starts an
 * M_MyDownloadThread for the next code whenever no download thread is alive. The run loop requests
 * one page and one head at a time. M_SrcFileOperation reports each result through srcCallback,
 * which re-arms the flags that let the loop request the next file. Structure and state objects are
 * cached per code in m_xmls and m_states, and m_downloadRuns holds one run per code. m_showPage
 * serves single pages on demand: it parks a display task when its files are not ready, and a
 * callback replays it later.
 */
package com.bravizo.lib.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.docSrc.M_H;
import com.bravizo.lib.model.docSrc.M_PP;
import com.bravizo.lib.model.initFile.M_DocSrcState;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_OkHttpUtils;
import com.bravizo.reader.core.M_AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在后台下载文档
 * 流程：首先下载文档长结构，当文档长结构下载完成时，开始下载文档页文件或head文件
 */
public class M_BgDownloadService extends Service implements M_SrcFileOperation.SrcCallback{
	
	/**
	 * Read by the check thread and by the download methods. onCreate and onBind set it true;
	 * onDestroy sets it false, which ends the check loop and makes the download methods return
	 * false.
	 */
	public volatile boolean m_service_running ;
	public boolean isM_service_running() {
		return m_service_running;
	}
	public void setM_service_running(boolean m_service_running) {
		this.m_service_running = m_service_running;
	}
	M_OkHttpUtils m_doc88HttpUtils;
	
	
	
	@Override
	public void onCreate() {
		M_ZLog.log("下载服务启动中");
		// The service passes itself as the SrcCallback, so every structure, page, head and failure
		// result arrives in srcCallback.
		m_doc88HttpUtils = M_OkHttpUtils.m_getNewInstance();
		m_sfo = new M_SrcFileOperation(this, m_doc88HttpUtils);
		m_service_running = true;
		// Polls the queue and keeps at most one download thread alive, so documents are downloaded
		// one after another and never in parallel.
		m_checkThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(m_service_running){
					try {
						Thread.sleep(500);
						if(m_p_code_list.size() > 0){
							if(m_downloadThread == null || !m_downloadThread.isAlive()){
								// Takes the oldest code first. If the code's run was removed from
								// m_downloadRuns in the meantime (stopped, finished or failed),
								// get returns null and startDownload ignores it.
								String remove = m_p_code_list.remove( 0);
								if( remove != null ){
									startDownload( m_downloadRuns.get( remove));
								}
							}
						}
					} catch (InterruptedException e) {
						// 被中断时继续检查下载队列
					}
				}
			}
		});
		m_checkThread.start();
		super.onCreate();
	}
	
	/*double check 默认DownloadThread没有运行 */
	public void startDownload( M_MyDownloadRun run ){
		// Runs on the check thread. m_isDownloading is set before the thread starts; otherwise
		// run() would see false and fall straight through to the finish broadcast.
		if( run != null ){
			run.m_isDownloading = true;
			m_downloadThread = new M_MyDownloadThread(run);
			m_downloadThread.start();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Holds one document's download progress. m_isDocInfoOk is 0 when the structure is not yet
	 * requested, 1 when it is requested, and 2 when it is ready. m_pflag and m_hflag are 1 when
	 * the loop may request the next page or head file, and are reset to 0 once that request is
	 * sent.
	 */
	class M_MyDownloadRun implements Runnable{
		
		M_DocSrcState m_state; 
		public volatile boolean m_isDownloading = false;
		public volatile int m_isDocInfoOk = 0;
		public volatile boolean m_download_all = false;
		volatile int m_pflag = 0;
		volatile int m_hflag = 0;
		
		public String m_p_code ;
		/** 点击显示过程中的异步任务 */
		public Map<Integer, M_AsyncTask<Void, Void, PointF>> m_AsyncTasks;
		/** 缩略图显示过程中的异步任务 */
		public Map<Integer, M_AsyncTask<Void, Void, PointF>> m_AsyncThumbTasks;
		/** 头文件有延迟的加入到 等待head 队列中*/
		public Map<Integer,List<Integer>> m_wait_head;

		/**
		 * m_AsyncTasks and m_AsyncThumbTasks are keyed by page position and hold at most one
		 * parked task per position. m_wait_head maps a head index (E-1) to the page indices (N-1)
		 * whose page file is ready but whose head is not.
		 */
		public M_MyDownloadRun(String p_code2) {
			m_p_code = p_code2;
			m_AsyncTasks = new HashMap<Integer, M_AsyncTask<Void,Void,PointF>>();
			m_AsyncThumbTasks = new HashMap<Integer, M_AsyncTask<Void,Void,PointF>>();
			m_wait_head = new HashMap<Integer, List<Integer>>();
		}

		@Override
		public void run() {
			// The Looper is prepared here and quit and looped once at the end, so the thread still
			// terminates after run() finishes.
			Looper.prepare();
			M_ZLog.log("BgDownload下载" + m_p_code + "开始");
			while( m_isDownloading ){
				if(m_isDocInfoOk == 0 ){
					// Set to 1 before the request so the next pass does not request it again.
					// While the value is 1, neither branch matches and the loop repeats without
					// sleeping until srcCallback sets it to 2.
					m_isDocInfoOk = 1;
					m_sfo.downloadDocSrcXML( m_p_code );
					continue;
				}
				if( m_isDocInfoOk == 2 ){ //State.DOWNDOCINFO由回调进行修改
					if( m_download_all){
						// Both flags at 0 means one request of each kind is still outstanding, so
						// the loop only waits.
						if( m_pflag == 0 && m_hflag == 0 ){
							try {
								Thread.sleep( 100 );
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else{
							if( m_state == null ){
								m_state = getState( m_p_code );
							}
							M_ZLog.log("is m_state null!"+(m_state == null));
							if( m_pflag == 1 && m_state != null ){
								m_downloadNextPage( m_state);
								// Cleared after the request; the DOWNPAGE callback sets it back to
								// 1, so there is one page request in flight at a time.
								m_pflag = 0;
							}
							if( m_hflag == 1&& m_state != null ){
								m_downloadNextHead( m_state);
								m_hflag = 0;
							}
							
							// Looked up again rather than taking m_state, because getState returns
							// the cached instance or loads a new one.
							M_DocSrcState m_state2 = getState(m_p_code);
							if( isDownloadOk( m_state2 ) ){
								m_pflag = 0;
								m_hflag = 0;
								// Ending the loop also removes the cached state, the structure and
								// the run record, so a later m_download call can enqueue this code
								// again.
								m_isDownloading = false;
								m_states.remove( m_state );
								m_xmls.remove( getXml( m_p_code) );
								m_state = null;
								m_downloadRuns.remove( m_p_code );
								M_ZLog.log("下载完毕");
							}
						}
					}else{
						try {
							Thread.sleep( 100 );
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			//发送下载完成广播
			Intent doneIntent = new Intent();
			// Sent every time the loop ends: on completion, after m_stopDownload, and after a
			// failure callback.
			doneIntent.setAction("com.bravizo.lib.CACHE_DOC_FINISH");
			doneIntent.putExtra("p_code",m_p_code);
			M_AppContext.getAppctx().sendBroadcast(doneIntent);
			
			// The field is cleared before the looper runs, so the check thread does not keep
			// seeing this download thread while it finishes and can start the next queued document.
			// The looper is quit first, so Looper.loop() returns and the thread ends.
			m_downloadThread = null;
			Looper.myLooper().quit();
			Looper.loop();
		}
		
	}

	/**
	 * Keeps a reference to its run so m_isTheDocDownloading can read the code being downloaded.
	 */
	class M_MyDownloadThread extends Thread{

		public M_MyDownloadRun m_run;
		public M_MyDownloadThread(M_MyDownloadRun run) {
			super(run);
			this.m_run = run;
		}
		
	}
	
	/**
	 * Written by the check thread and cleared by the download thread itself, hence volatile.
	 */
	volatile M_MyDownloadThread m_downloadThread;
	Thread m_checkThread;
	public void m_addToDownloadList(String p_code2) {
		// Called twice for one code, the queue holds the code twice and the map keeps only the
		// newer run.
		m_p_code_list.add( p_code2 );
		M_MyDownloadRun value = new M_MyDownloadRun( p_code2 );
		// Starts with the structure marked ready and both flags armed. With m_download_all set,
		// the first pass requests the first missing page and head at once, without downloading the
		// structure.
		value.m_isDocInfoOk = 2;
		value.m_pflag = 1;
		value.m_hflag = 1;
		m_downloadRuns.put( p_code2 , value);
	}

	public class DownloadBinder extends Binder{
		public M_BgDownloadService getService(){
			return M_BgDownloadService.this;
		}
	}
	
	private IBinder m_binder = new DownloadBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Marks the service running again on every bind.
		m_service_running = true;
		return m_binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		m_service_running = false;
		if(m_doc88HttpUtils != null){
			// Cancels outstanding HTTP requests. The check thread exits within about 500 ms once
			// the flag is false.
			m_doc88HttpUtils.cancelAll();
		}
		super.onDestroy();
	}
	
	/**
	 * Copy-on-write lists are used because the check thread, download thread, callbacks and
	 * callers all touch these lists.
	 */
	List<String> m_p_code_list =  new CopyOnWriteArrayList<String>();
	/**文档长结构 */
	List<M_DocSrcXML> m_xmls =  new CopyOnWriteArrayList<M_DocSrcXML>();
	/**文档缓存状态 */
	List<M_DocSrcState> m_states =  new CopyOnWriteArrayList<M_DocSrcState>();
	/**文档下载记录类 */
	Map<String,M_MyDownloadRun> m_downloadRuns = Collections.synchronizedMap(new HashMap<String, M_MyDownloadRun>());
	M_SrcFileOperation m_sfo;
	private String cur_m_p_code;
	
	/** 顺序下载head */
	public boolean m_downloadNextHead(M_DocSrcState m_state) {
		// Scans for the first head marked 0, marks it 1 so no later scan picks it again, and sends
		// a background request for that head only. Example: {2,1,0,0} requests index 2. Returns
		// false if the service is stopped, nothing is left at 0, the structure is missing, or the
		// structure has fewer heads than the state array.
		if( !m_service_running )
			return false;
		int [] is_head_ok = m_state.getIsHeadOk();
		boolean result = false;
		try {
			for ( int i = 0;i<is_head_ok.length;i++ ){
				if(is_head_ok[i] == 0){
					m_state.setIsHeadOk(i,1);
					M_DocSrcXML xml = getXml( m_state.getP_code() );
					if (xml == null) {
						return false;
					}
					String p_ebthost = xml.getP_ebthost();
					String p_swf = xml.getP_swf();
					M_H m_H = xml.getP_struct().getHs().get(i);
					int n3 = m_H.getN();
					int content = m_H.getContent();
					m_sfo.downloadHeadFileInBG( m_state.getP_code(),p_ebthost,n3+"",content+"",p_swf,n3, m_state);
					return true;
				}
			}
		}catch (IndexOutOfBoundsException e){
			M_ZLog.log("文档转码中或转码失败");
			e.printStackTrace();
		}

		return result;
	}
	public boolean m_downloadTheHead(M_DocSrcState m_state,int pos) {
		// Requests one specific head. Returns true when the request is sent or the head is already
		// downloaded (2), and false while it is in progress (1), when pos is past the state array,
		// or when the structure is missing or shorter.
		boolean result = false; 
		int [] is_head_ok = m_state.getIsHeadOk();
		try{
			if( pos < is_head_ok.length){
				if( is_head_ok[pos] == 0 ){
					m_state.setIsHeadOk(pos,1);
					M_DocSrcXML xml = getXml( m_state.getP_code() );
					if (xml == null) {
						return false;
					}
					String p_ebthost = xml.getP_ebthost();
					String p_swf = xml.getP_swf();
					if (pos >= xml.getP_struct().getPs().size()) {
						M_ZLog.log("downloadTheHead ps size: "+xml.getP_struct().getPs().size()+"position :"+pos);
						return false;
					}
					M_PP m_PP = xml.getP_struct().getPs().get( pos );
					M_H m_H = xml.getP_struct().getHs().get(pos);
					int n3 = m_H.getN();
					int content = m_H.getContent();
					// The head's N is passed twice, once as a string-like argument and once as the
					// index, together with the N of the page at the same position.
					m_sfo.downloadHeadFile( m_state.getP_code() ,p_ebthost,n3,content,p_swf,n3,m_PP.getN(), m_state);
				}else if( is_head_ok[pos] == 2 ){
				}else{
					return result;
				}
				return true;
			}
		}catch( IndexOutOfBoundsException e ){
			M_ZLog.log("文档转码中或转码失败");
		}
		return result;
	}
	
	/** 顺序下载page */
	public boolean m_downloadNextPage(M_DocSrcState m_state) {
		// Page counterpart of m_downloadNextHead. It marks the first page at 0 as 1 and requests
		// it with the page's E, P, L and N values.
		boolean result = false; 
		if( !m_service_running )
			return result;
		int [] is_page_ok = m_state.getIsPageOk();
		try{
			for ( int i = 0;i<is_page_ok.length;i++ ){
				if(is_page_ok[i] == 0){
					m_state.setIsPageOk(i, 1);
					M_DocSrcXML xml = getXml( m_state.getP_code() );
					if (xml == null) {
						return false;
					}
					String p_ebthost = xml.getP_ebthost();
					String p_swf = xml.getP_swf();
					if (i >= xml.getP_struct().getPs().size()) {
						M_ZLog.log("downloadNextPage ps size: "+xml.getP_struct().getPs().size()+"position :"+i);
						return false;
					}
					M_PP m_PP = xml.getP_struct().getPs().get( i);
					int e = m_PP.getE();
					m_sfo.downloadPageFileInBG(m_state.getP_code(),p_ebthost,e+"", m_PP.getP()+"", m_PP.getL()+"", p_swf, m_PP.getN(), m_state);
					return true;
				}
			}	
		}catch( IndexOutOfBoundsException e ){
			M_ZLog.log("文档转码中或转码失败");
		}
		
		return result;
	}
	
	/** 下载指定page
	 * @param pos 页索引 
	 */
	public boolean m_downloadThePage(M_DocSrcState m_state, int pos) {
		// Targeted page request with the same return rules as m_downloadTheHead: true if requested
		// or already 2, false if in progress, out of range, or the structure is missing.
		boolean result = false; 
		if( !m_service_running )
			return result;
		int [] is_page_ok = m_state.getIsPageOk();
		try{
			if( pos < is_page_ok.length){
				if( is_page_ok[pos] == 0 ){
					m_state.setIsPageOk(pos, 1);
					M_DocSrcXML xml = getXml( m_state.getP_code() );
					if (xml == null) {
						return false;
					}
					String p_ebthost = xml.getP_ebthost();
					String p_swf = xml.getP_swf();
					if (pos >= xml.getP_struct().getPs().size()) {
						M_ZLog.log("downloadThePage ps size: "+xml.getP_struct().getPs().size()+"position :"+pos);
						return false;
					}
					M_PP m_PP = xml.getP_struct().getPs().get( pos);
					int e = m_PP.getE();
					m_sfo.downloadPageFile(m_state.getP_code(),p_ebthost,e, m_PP.getP(), m_PP.getL(), p_swf, m_PP.getN(), m_state);
				}else if( is_page_ok[pos] == 2 ){
					
				}else{
					 return result;
				}
				return true;
			}	
		}catch( IndexOutOfBoundsException e ){
			M_ZLog.log("文档转码中或转码失败");
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The state and structure for p_code must be available, because both are dereferenced without
	 * a null check. For the page at position, the head status is read at index E-1 and the page
	 * status at index N-1. Example: position 4 with E=2 and N=5 checks is_head_ok[1] and
	 * is_page_ok[4].
	 */
	public boolean m_showPage( String p_code ,int position, M_AsyncTask<Void, Void, PointF> mAsyncTask) {
		M_ZLog.log("show_page:"+position);
		
		M_DocSrcState m_state = getState( p_code );
		M_DocSrcXML xml = getXml( p_code );
		M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
		if ( mMyDownloadRun == null) {
			// Any display request for an unknown code creates a run record and also queues the
			// code for download.
			m_addToDownloadList( p_code );
			mMyDownloadRun = m_downloadRuns.get( p_code );
		}
		int [] is_head_ok = m_state.getIsHeadOk();
		int [] is_page_ok = m_state.getIsPageOk();
		
		if( position >= xml.getP_struct().getPs().size() ){
			M_ZLog.log("showPage ps size: "+xml.getP_struct().getPs().size()+"position :"+position);
			return false;
		}
		M_PP m_PP = xml.getP_struct().getPs().get( position );
		//检验文件是否下载完毕
		if(( m_PP.getE() - 1) < is_head_ok.length && ( m_PP.getN() - 1 ) < is_page_ok.length ){
			
			// The page is ready but its head is not, so the page index is recorded under the head
			// index. The DOWNHEAD callback can then replay it when that head arrives.
			if(  is_head_ok[ m_PP.getE() - 1] != 2  && is_page_ok[ m_PP.getN() -1] == 2 ){
				M_ZLog.log("页文件已经准备完毕，等待头文件，将该页加入待展示");
				List<Integer> list = mMyDownloadRun.m_wait_head.get( m_PP.getE() - 1 );
				if( list == null ){
					list = new ArrayList<Integer>();
					mMyDownloadRun.m_wait_head.put( m_PP.getE() - 1, list);
				}
				list.add( ( m_PP.getN() - 1 ) );
			}
			
			//下载缺失的头文件和页文件，如果都下载完毕，则进行展示
			if( is_head_ok[ m_PP.getE() - 1] == 0 )
				m_downloadTheHead( m_state, ( m_PP.getE() - 1 ));
			int	 head = is_head_ok[ m_PP.getE() - 1];
			if( is_page_ok[ m_PP.getN() -1] == 0 )
				m_downloadThePage( m_state, position);
			int page = is_page_ok[ m_PP.getN() -1];
			
			// The task runs only when both files are marked downloaded and m_testFile accepts
			// them. If both are marked done but the test fails, the method returns false without
			// parking the task.
			if( is_head_ok[ m_PP.getE() - 1] == 2 && is_page_ok[ m_PP.getN() -1] == 2 ){//检测文件完整性
				if ( M_DocSrcStateUtil.m_testFile(p_code, m_PP.getN(), m_PP.getE(), m_PP.getL(),
						xml.getP_struct().getHs().get( m_PP.getE() - 1).getContent() )) {
					mAsyncTask.execute();
					return true;
				}
			}else{//头和页任何一个不可用就需要加入任务列表
				// Parking replaces any task already stored for this position. The matching
				// callback removes the task and calls m_showPage again.
				if (mAsyncTask.isThumbTask()) {
					mMyDownloadRun.m_AsyncThumbTasks.put(position,mAsyncTask);
				}else{
					mMyDownloadRun.m_AsyncTasks.put(position,mAsyncTask);
				}
			}
			
		}
		
		return false;
	}

	/**
	 * Applies the same readiness and m_testFile check as m_showPage, but sends no download request
	 * and parks nothing.
	 */
	public boolean m_isCurPageSrcOk(String p_code, int position) {
		M_ZLog.log("show_page:"+position);
		
		M_DocSrcState m_state = getState( p_code );
		M_DocSrcXML xml = getXml( p_code );
		int [] is_head_ok = m_state.getIsHeadOk();
		int [] is_page_ok = m_state.getIsPageOk();
		
		if( position >= xml.getP_struct().getPs().size() ){
			return false;
		}
		M_PP m_PP = xml.getP_struct().getPs().get( position );
		//检验文件是否下载完毕
		if(( m_PP.getE() - 1) < is_head_ok.length && ( m_PP.getN() - 1 ) < is_page_ok.length ){
			if( is_head_ok[ m_PP.getE() - 1] == 2 && is_page_ok[ m_PP.getN() -1] == 2 ){//检测文件完整性
				if ( M_DocSrcStateUtil.m_testFile(p_code, m_PP.getN(), m_PP.getE(), m_PP.getL(),
						xml.getP_struct().getHs().get( m_PP.getE() - 1).getContent() )) {
					return true;
				}
			}
		}
		
		return false;
	}

	public void removeAsyncTask(String p_code, int position) {
		// As with the other remove methods, an unknown code gets a run record and is queued for
		// download before the removal.
		M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
		if ( mMyDownloadRun == null) {
			m_addToDownloadList( p_code );
			mMyDownloadRun = m_downloadRuns.get( p_code );
		}
	
		if ( mMyDownloadRun.m_AsyncTasks != null) {
			mMyDownloadRun.m_AsyncTasks.remove( Integer.valueOf( position ));
		}
		
	}
	
	public void removeAllAsyncTask(String p_code) {
		M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
		if ( mMyDownloadRun == null) {
			m_addToDownloadList( p_code );
			mMyDownloadRun = m_downloadRuns.get( p_code );
		}
		if ( mMyDownloadRun.m_AsyncTasks != null) {
			mMyDownloadRun.m_AsyncTasks.clear();
		}
		
	}
	/** 下载缩略图的异步任务也通过这里进行删除 */
	public void removeThumbAsyncTask( String p_code ,int position ){
		// Thumbnail tasks are kept in their own map, so removing a normal task at the same
		// position leaves the thumbnail task in place.
		M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
		if ( mMyDownloadRun == null) {
			m_addToDownloadList( p_code );
			mMyDownloadRun = m_downloadRuns.get( p_code );
		}
		
		if ( mMyDownloadRun.m_AsyncThumbTasks != null) {
			mMyDownloadRun.m_AsyncThumbTasks.remove( Integer.valueOf( position ) );
		}
	}

	public void removeAllThumbAsyncTask(String p_code) {
		M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
		if ( mMyDownloadRun == null) {
			m_addToDownloadList( p_code );
			mMyDownloadRun = m_downloadRuns.get( p_code );
		}
		
		if ( mMyDownloadRun.m_AsyncThumbTasks != null) {
			mMyDownloadRun.m_AsyncThumbTasks.clear();
		}
		
	}

	public void shutdownCurDoc(String p_code) {
		// Ignores p_code and stops every download in M_SrcFileOperation.
		m_sfo.stopDownAll();					
	}
	
	public boolean m_retryShowPage( String p_code, int position) {
		M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
		if ( mMyDownloadRun == null) {
			m_addToDownloadList( p_code );
			mMyDownloadRun = m_downloadRuns.get( p_code );
		}
		// Only normal tasks are retried, not thumbnail tasks. Returns true whenever a parked task
		// existed, even if m_showPage parks it again.
		M_AsyncTask<Void,Void,PointF> task = mMyDownloadRun.m_AsyncTasks.remove( Integer.valueOf( position ));
		if ( task != null) {
			m_showPage( p_code, position, task);
			return true;
		}
		return false;
	
	}

	public M_DocSrcState getState( String p_code ){
		// Linear search by code. On a miss, the state is loaded through M_DocSrcStateUtil and
		// cached, so later calls return the same object.
		for(M_DocSrcState stateItem : m_states){
			if( stateItem.getP_code().equals( p_code ))
				return stateItem;
		}
		M_DocSrcState m_DocSrcState = M_DocSrcStateUtil.m_getTheInstance( p_code );
		m_states.add( m_DocSrcState );
		return m_DocSrcState;
	}
	
	public M_DocSrcXML getXml( String p_code ){
		for(M_DocSrcXML xmlItem : m_xmls){
			if( xmlItem !=null && xmlItem.getP_code().equals( p_code ))
				return xmlItem;
		}
		// The loaded structure is added without a null check; the search loops skip null entries.
		M_DocSrcXML docSrcXML = m_sfo.getSrcXml( p_code );
		m_xmls.add( docSrcXML );
		return docSrcXML;
	}
	
	public void removeXml( String p_code ){ 
		M_DocSrcXML dd = null;
		// If several cached entries share the code, only the last match is removed.
		for(M_DocSrcXML xmlitem : m_xmls){
			if(xmlitem != null && xmlitem.getP_code().equals( p_code ))
				dd = xmlitem;
		}
		if( dd != null )
			m_xmls.remove( dd );
	}
	/**
	 * Drops only the in-memory structure and state for the code; the run record and the queue are
	 * left unchanged.
	 */
	public void m_removeDocCache( String p_code ){
		M_DocSrcXML dd = null;
		for(M_DocSrcXML xmlitem : m_xmls){
			if(xmlitem !=null && xmlitem.getP_code().equals( p_code ))
				dd = xmlitem;
		}
		if( dd != null )
			m_xmls.remove( dd );
		M_DocSrcState dds = null;
		for(M_DocSrcState stateItem : m_states){
			if( stateItem.getP_code().equals( p_code ))
				dds = stateItem;
		}
		if(dds!=null)
			m_states.remove( dds );
	}
	public void m_removeAllDocCache(  ){
		m_xmls.clear();
		m_states.clear();
	}
	private int m_safe_count = 0;
	
	public boolean isDownloadOk(M_DocSrcState state) {
		// Once m_safe_count exceeds 5, every state counts as fully downloaded.
		if( m_safe_count > 5)
			return true;
		// True only when every head and every page entry is 2; a null state or empty arrays also
		// count as done.
		if( state != null){
			int[] is_head_ok = state.getIsHeadOk();
			int[] is_page_ok = state.getIsPageOk();
			boolean result = true;
			for(int i=0;i<is_head_ok.length;i++){
				if( is_head_ok[i] == 2 ){
				}else{
					result = false;
				}
			}
			for(int i=0;i<is_page_ok.length;i++){
				if( is_page_ok[i] == 2 ){
				}else{
					result = false;
				}
			}
			return result;
		}
		return true;
	}
	
	/** 文档下载回调缓存引擎 */
	@Override
	public void srcCallback(String p_code,M_SrcFileOperation.State state,int position ) {
		// Dispatches on the result kind; position is a page index into the structure's page list.
		M_ZLog.log("回调MuPDFCore中的callback");
		if(M_SrcFileOperation.State.DOWNDOCINFO == state){
			M_DocSrcState m_DocSrcState = getState( p_code );
			// Loaded fresh from M_SrcFileOperation and added to the cache even if an entry for the
			// code already exists.
			M_DocSrcXML docSrcXML = m_sfo.getSrcXml( p_code );
			m_xmls.add( docSrcXML );
			M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
			if( mMyDownloadRun != null && m_DocSrcState != null){
				//重新初始化文档信息
				mMyDownloadRun.m_state = m_DocSrcState;
				mMyDownloadRun.m_pflag = 1;
				mMyDownloadRun.m_hflag = 1;
				// Setting 2 last lets the run loop leave its wait on the structure. The flags
				// armed just before it make the loop request the first page and head.
				mMyDownloadRun.m_isDocInfoOk = 2;
				
			}
		}else if(M_SrcFileOperation.State.DOWNPAGE == state){				//页文件下载完毕
			M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
			if( mMyDownloadRun !=null){
				if( mMyDownloadRun.m_download_all){
					// Re-arms the page flag so the loop requests the next page. The state is saved
					// and published to M_DocSrcStateUtil.m_state on every completed page.
					mMyDownloadRun.m_pflag = 1;
					M_DocSrcState state2 = getState( p_code );
					M_DocSrcStateUtil.m_saveDocSrcState( state2 );
					M_DocSrcStateUtil.m_state = state2;
					if( isDownloadOk(state2) ){	
						
						mMyDownloadRun.m_pflag = 0;
						mMyDownloadRun.m_hflag = 0;
						mMyDownloadRun.m_isDownloading = false;
						m_states.remove( state2 );
						m_xmls.remove( getXml( p_code ) );
						mMyDownloadRun.m_state = null;
						m_downloadRuns.remove( p_code );
					}
				}else{
					// When the run is not downloading the whole document, both parked tasks for
					// this position, normal and thumbnail, get another display attempt.
					M_AsyncTask<Void, Void, PointF> remove = mMyDownloadRun.m_AsyncTasks.remove(Integer.valueOf(position));
					if( remove != null ){
						m_showPage(p_code, position, remove);
					}
					M_AsyncTask<Void, Void, PointF> removeThumb = mMyDownloadRun.m_AsyncThumbTasks.remove(Integer.valueOf(position));
					if( removeThumb != null )
					m_showPage(p_code, position, removeThumb);
				}
			}
		}else if(M_SrcFileOperation.State.DOWNHEAD == state){			//head文件下载完毕
			M_MyDownloadRun mMyDownloadRun = m_downloadRuns.get( p_code );
			if( mMyDownloadRun !=null){
				
				if( mMyDownloadRun.m_download_all){
					mMyDownloadRun.m_hflag = 1;
					M_DocSrcState state2 = getState( p_code );
					M_DocSrcStateUtil.m_saveDocSrcState( state2 );
					M_DocSrcStateUtil.m_state = state2;
					if( isDownloadOk(state2) ){	
						
						mMyDownloadRun.m_pflag = 0;
						mMyDownloadRun.m_hflag = 0;
						mMyDownloadRun.m_isDownloading = false;
						m_states.remove( state2 );
						m_xmls.remove( getXml( p_code ) );
						mMyDownloadRun.m_state = null;
						m_downloadRuns.remove( p_code );
					}
				}else{
					M_AsyncTask<Void, Void, PointF> remove = mMyDownloadRun.m_AsyncTasks.remove(Integer.valueOf(position));
					if( remove != null )
					m_showPage(p_code, position, remove);
					M_AsyncTask<Void, Void, PointF> removeThumb = mMyDownloadRun.m_AsyncThumbTasks.remove(Integer.valueOf(position));
					if( removeThumb != null )
					m_showPage(p_code, position, removeThumb);
					
					//当head文件准备完毕之后，展示延迟的页，如果页没有准备完要等页准备完毕
					M_DocSrcXML  xml2 = m_sfo.getSrcXml( p_code );
					if(xml2 ==null){
						return;
					}
					// The callback position is used as a page index, and that page's E-1 selects
					// the waiting list for the head that just arrived.
					if(position >= xml2.getP_struct().getPs().size()){
						M_ZLog.log("srcCallback ps size: " + xml2.getP_struct().getPs().size() + "position :" + position);
						return;
					}
					M_PP m_PP = xml2.getP_struct().getPs().get( position );
					List<Integer> list = mMyDownloadRun.m_wait_head.get( m_PP.getE() - 1);
					if( list != null){
							if( list.contains( position )){
								// Removes by value, not by index, because position is boxed as an
								// Integer.
								list.remove( Integer.valueOf(position) );
							}
							Iterator<Integer> iterator = list.iterator();
							while( iterator.hasNext()){
								Integer next = iterator.next();
								M_AsyncTask<Void, Void, PointF> remove2 = mMyDownloadRun.m_AsyncTasks.remove(next);
								if( remove2 != null )
									m_showPage(p_code, next, remove2);
								M_AsyncTask<Void, Void, PointF> removeThumb2 = mMyDownloadRun.m_AsyncThumbTasks.remove(next);
								if( removeThumb2 != null )
									m_showPage(p_code, next, removeThumb2);
								
							}
							// Cleared after replay; pages that still lack their files are parked
							// again by m_showPage, not by this list.
							list.clear();
					}
					
				}
			}
		}else if( M_SrcFileOperation.State.DOWNLOADFALSE == state){
			M_ZLog.log("下载失败");
			M_DocSrcXML docSrcXML = getXml( p_code );
			// A missing structure gets a different toast depending on whether the network is
			// available.
			if(docSrcXML == null ){
				if( M_BaseUtil.isNetworkAvailable() )
					M_Toast.showToast(getApplicationContext(), "您所访问的文档可能已被删除，抱歉", Toast.LENGTH_SHORT);
				else
					M_Toast.showToast(getApplicationContext(), "您当前网络不可用，请联网后再进行此操作", Toast.LENGTH_SHORT);
			}
			// Removing the run record and stopping its loop ends this document; the loop then
			// sends the finish broadcast.
			M_MyDownloadRun mMyDownloadRun = m_downloadRuns.remove( p_code );
			if(mMyDownloadRun !=null)
			mMyDownloadRun.m_isDownloading  = false;
		}else if( M_SrcFileOperation.State.DOWNLOADPAGEFALSE == state ){
			// Loads and caches the structure if absent; the result is not used.
			getXml( p_code );
			M_MyDownloadRun mMyDownloadRun = m_downloadRuns.remove( p_code );
			if(mMyDownloadRun !=null)
			mMyDownloadRun.m_isDownloading  = false;
		}else if( M_SrcFileOperation.State.DOWNLOADHEADFALSE == state ){
			getXml( p_code );
			M_MyDownloadRun mMyDownloadRun = m_downloadRuns.remove( p_code );
			if(mMyDownloadRun !=null)
			mMyDownloadRun.m_isDownloading  = false;
		}
	}
	/**将一个文档加入下载队列 */
	public boolean m_download(String p_code) {
		// Returns true when the code is newly queued, and false when a run already exists for it,
		// whether waiting or downloading.
		if( !m_downloadRuns.containsKey( p_code )){
			m_addToDownloadList( p_code );
			return true;
		}
		return false;
	}
	public boolean m_stopDownload( String p_code) {
		M_MyDownloadRun runItem = m_downloadRuns.get( p_code);
		if(runItem != null){
			// The record is removed first so a queued entry for this code is skipped by the check
			// thread.
			m_downloadRuns.remove(p_code);
			
			runItem.m_pflag = 0;
			runItem.m_hflag = 0;
			runItem.m_isDownloading = false;
			runItem.m_state = null;
			// getState and getXml load the entry if it is not cached, so there is always an object
			// to remove.
			m_states.remove( getState( p_code ));
			m_xmls.remove( getXml( p_code ));
		}
		return true;
	}
	public boolean m_isTheDocDownloading(String p_code) {
		// Compares the code only of the run held by the current download thread; queued codes
		// return false.
		if( this.m_downloadThread == null )
			return false;
		if( this.m_downloadThread.m_run == null)
			return false;
		return this.m_downloadThread.m_run.m_p_code.equals( p_code );
	}
	public boolean m_isTheDocDownloadWaiting(String p_code) {
		// A document that is being downloaded is not counted as waiting; any other code with a run
		// record is.
		if( this.m_downloadThread != null && this.m_downloadThread.m_run != null && this.m_downloadThread.m_run.m_p_code.equals( p_code )){ 
			M_ZLog.log("+正在下载"+p_code);
			return false;
		}
		if( m_downloadRuns.containsKey( p_code) )
			return true;
		return false;
	}
	
	public boolean m_hasDownloading(){
		// Counts every run record, including the one being downloaded until it finishes or is
		// stopped.
		if( m_downloadRuns.size() > 0 )
			return true;
		else return false;
	}
	
	
}
