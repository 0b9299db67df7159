/*
 * Walks the directory returned by M_AppContext.getSDDir() on a background thread, collecting files
 * with PDF, Word, PowerPoint, Excel and text extensions while live counts are shown. When the walk
 * ends or is stopped, the scanning panel fades out and the results are sorted and shown in a list
 * where items can be selected. The import button starts a second background task that records each
 * selected file in the database for the current user, makes a cover for PDFs, drives a progress
 * bar and then finishes the screen with result code 2. The flag m_is_scanning is shared between
 * the UI thread and the walk, and clearing it is how a running scan is stopped.
 */
package com.bravizo.lib.activity;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_FileBrowerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_LinearProgressBar;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class M_AddLibFromLocalScanActivity extends M_BaseActivity implements View.OnClickListener{
	/**
	 * Length in milliseconds of the fade that hides the bottom scanning panel.
	 */
	private final static int ANIMATION_DURATION=300;
	/**
	 * Scan results in the order they were found until m_setFileView sorts this list in place; the
	 * adapter is given this same list.
	 */
	List<File> m_docFiles=new ArrayList<File>();
	/**
	 * Files chosen for import, toggled by item clicks and filled by select-all; the import task
	 * reads it by index.
	 */
	List<File> m_selected_files=new ArrayList<File>();
	private View m_add_lib_from_local_auto_scan_anim_bg,m_add_lib_from_local_auto_scan_anim;
	private View m_add_lib_from_local_auto_scan_bottom;
	private ListView m_add_lib_from_local_scan_list;
	private TextView m_add_lib_from_local_auto_scan_has_find,m_add_lib_from_local_auto_scan_find_result,m_add_lib_from_local_auto_scan_stop,m_add_lib_from_local_scan_import_btn;
	private DbUtils m_dbUtils;
	private M_FileBrowerAdapter m_adapter;
	AsyncTask<String, String, String> m_scanAsy;
	/**
	 * Incremented by the background walk and read by onProgressUpdate; m_file_count counts every
	 * regular file visited, not only documents.
	 */
	private int m_txt_count=0,m_pdf_count=0,m_doc_count=0,m_ppt_count=0,m_xls_count=0,m_file_count=0;
	private M_LinearProgressBar m_loading_progress;
	private AsyncTask<Void, Integer, String> m_local_doc_importing;
	/**
	 * Set before the walk starts and checked on every recursive call, so setting it to false makes
	 * the walk return without visiting anything more.
	 */
	private boolean m_is_scanning=false;
	/**
	 * The root is at depth 0, so a file nine directory levels below the root is still visited, but
	 * one ten levels down is not.
	 */
	private static final int MAX_DEEP=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lib_fro_local_scan_result);
		m_add_lib_from_local_auto_scan_bottom = findViewById(R.id.add_lib_from_local_auto_scan_bottom);
		m_add_lib_from_local_scan_list=(ListView)findViewById(R.id.add_lib_fro_local_scan_list);
		m_add_lib_from_local_auto_scan_has_find=(TextView)findViewById(R.id.add_lib_fro_local_auto_scan_has_find);
		m_add_lib_from_local_auto_scan_find_result=(TextView)findViewById(R.id.add_lib_from_local_auto_scan_find_result);
		m_add_lib_from_local_auto_scan_stop=(TextView)findViewById(R.id.add_lib_from_local_auto_scan_stop);
		m_loading_progress=(M_LinearProgressBar)findViewById(R.id.loading_progress);
		m_add_lib_from_local_scan_import_btn=(TextView)findViewById(R.id.add_lib_from_local_scan_import_btn);
		m_add_lib_from_local_auto_scan_anim_bg=findViewById(R.id.add_lib_fro_local_auto_scan_anim_bg);
		m_add_lib_from_local_auto_scan_anim=findViewById(R.id.add_lib_fro_local_auto_scan_anim);
		findViewById(R.id.add_lib_from_local_auto_scan_stop).setOnClickListener(this);
		findViewById(R.id.hide_view).setOnClickListener(this);
		findViewById(R.id.add_lib_from_local_scan_import_btn).setOnClickListener(this);
		findViewById(R.id.add_lib_from_local_scan_select_all).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		m_dbUtils=M_AppContext.getDbUtils();
		
		// The first scan starts 500 ms after onCreate, posted through the bottom panel's message
		// queue.
		m_add_lib_from_local_auto_scan_bottom.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				m_startScan();
			}
		}, 500);
	}
	/**
	 * 开始扫描
	 */
	public void m_startScan(){
		
		m_startScanAnim();
		m_is_scanning=true;
		// publishProgress is called with no values; onProgressUpdate reads the shared counters
		// directly instead.
		m_scanAsy=new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				File root=M_AppContext.getSDDir();
				m_scanFile(root,0);
				return null;
			}
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				m_add_lib_from_local_auto_scan_has_find.setText("已扫描"+m_file_count+"个文件...");
				m_add_lib_from_local_auto_scan_find_result.setText("找到:TXT("+m_txt_count+") PDF("+m_pdf_count+") DOC("+m_doc_count+") PPT("+m_ppt_count+") XLS("+m_xls_count+")");
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Runs once the recursion returns, whether the tree was fully walked or the flag
				// was cleared; it is not called after cancel(true), since AsyncTask then calls
				// onCancelled instead.
				m_stopScan();
			}
			/**
			 * 递归扫描
			 * @param file
			 * @param deep
			 */
			public void m_scanFile(File file,int deep){
				// A name starting with "." is skipped whether it is a file or a directory, so a
				// hidden directory's whole subtree is left out; listFiles can return null, which
				// the next check handles.
				if(deep<MAX_DEEP && file!=null  && m_is_scanning && !file.getName().startsWith(".")){
					if(file.isDirectory()){
						File[] files=file.listFiles();
						if(files!=null){
							for(File subFile:files){
								m_scanFile(subFile,deep+1);
							}
						}
					}else if(file.isFile()){
						// Counted before the type check, so the "scanned" total includes
						// non-documents, but the text only updates when the next document is found
						// and progress is published.
						m_file_count++;
						// Names are lowercased first, so "Report.PDF" counts as PDF; ".doc" does
						// not match "a.docx", which falls through to the ".docx" case.
						if(file.getName().toLowerCase().endsWith(".pdf")){
							m_pdf_count++;
						}else if(file.getName().toLowerCase().endsWith(".doc")){
							m_doc_count++;
						}else if(file.getName().toLowerCase().endsWith(".docx")){
							m_doc_count++;
						}else if(file.getName().toLowerCase().endsWith(".xls")){
							m_xls_count++;
						}else if(file.getName().toLowerCase().endsWith(".xlsx")){
							m_xls_count++;
						}else if(file.getName().toLowerCase().endsWith(".ppt")){
							m_ppt_count++;
						}else if(file.getName().toLowerCase().endsWith(".pptx")){
							m_ppt_count++;
						}else if(file.getName().toLowerCase().endsWith(".txt")){
							m_txt_count++;
						}else{
							// Any other extension returns here, so only the eight listed types
							// reach m_docFiles.
							return;
						}
						m_docFiles.add(file);
						this.publishProgress();
					}
				}
			}
		};
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// waiting behind them on the serial executor.
		m_scanAsy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Reached from onPostExecute or directly from m_requestStopScan; it hides the panel, clears
	 * the flag, stops the animations and then shows the sorted results.
	 */
	public void m_stopScan(){
		m_hideScan();
		m_is_scanning=false;
		m_stopScanAnim();
		m_setFileView();
	}
	private void m_setFileView() {
		// Lower format weight sorts first; within one format the larger file comes first. Example:
		// a.txt (weight 7) against b.pdf (weight 0) returns 1, so the PDF comes first, and of two
		// PDFs of 5 MB and 1 MB the 5 MB one is listed first.
		Collections.sort(m_docFiles,new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				if(m_getFormatWeight(lhs)>m_getFormatWeight(rhs)){
					return 1;
				}else if(m_getFormatWeight(lhs)==m_getFormatWeight(rhs)){
					if(lhs.length()>rhs.length()){
						return -1;
					}else if(lhs.length()==rhs.length()){
						return 0;
					}else{
						return 1;
					}
				}else{
					return -1;
				}
			}
		});
		// The adapter is built once and wraps the same lists, so a later call re-sorts in place
		// and reuses it.
		if(m_adapter==null){
			 m_adapter=new M_FileBrowerAdapter(this,m_docFiles, m_selected_files); 
		}
		m_add_lib_from_local_scan_list.setAdapter(m_adapter);
		m_add_lib_from_local_scan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				// The same File is added to or removed from the selection, so each click toggles
				// that row.
				if(m_selected_files.contains(m_docFiles.get(pos))){
					//如果已经选中，则取消选中
					m_selected_files.remove(m_docFiles.get(pos));
				}else{
					m_selected_files.add(m_docFiles.get(pos));
				}
				m_adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 获得文件格式权重
	 * @param file
	 * @return
	 */
	private int m_getFormatWeight(File file){
		// Checked in the same order as the scan, so ".doc" never matches a ".docx" name; the scan
		// keeps only these eight extensions, so weight 8 does not occur for scanned files.
		if(file.getName().toLowerCase().endsWith(".pdf")){
			return 0;
		}else if(file.getName().toLowerCase().endsWith(".doc")){
			return 1;
		}else if(file.getName().toLowerCase().endsWith(".docx")){
			return 2;
		}else if(file.getName().toLowerCase().endsWith(".ppt")){
			return 3;
		}else if(file.getName().toLowerCase().endsWith(".pptx")){
			return 4;
		}else if(file.getName().toLowerCase().endsWith(".xls")){
			return 5;
		}else if(file.getName().toLowerCase().endsWith(".xlsx")){
			return 6;
		}else if(file.getName().toLowerCase().endsWith(".txt")){
			return 7;
		}else{
			return 8;
		}
	}
	private void m_onCancelClick(View view){
		m_requestStopScan();
	}
	private void m_onHideClick(View view){
		m_requestStopScan();
	}
	/**
	 * While the walk is running, only the flag is cleared and the walk's own onPostExecute
	 * finishes the stop; otherwise m_stopScan runs at once, hiding the panel and re-sorting the
	 * list.
	 */
	private void m_requestStopScan(){
		if(m_scanAsy!=null && m_scanAsy.getStatus()!=AsyncTask.Status.FINISHED){
			// The walk unwinds and its onPostExecute calls m_stopScan on the UI thread.
			m_is_scanning=false;
		}else{
			m_stopScan();
		}
	}
	private void m_onImportClick(View view){
		// Importing needs at least one selected file; otherwise a toast is shown and nothing
		// starts.
		if(m_selected_files.size()==0){
			m_toast("请选择至少一篇文档");
			return;
		}
		m_local_doc_importing=new AsyncTask<Void, Integer, String>() {
			//导入个数
			int m_count=0;
			//已存在
			int m_old_count=0;
			// The selection size is read once, when the task object is built on the UI thread, and
			// the loop indexes m_selected_files with it.
			int m_select_size=m_selected_files.size();
			int m_current_import_count=0;
			boolean m_hasDbError=false;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Selection is turned off and the import button hidden while the import runs.
				m_adapter.setM_can_select(false);
				m_loading_progress.setVisibility(View.VISIBLE);
				m_add_lib_from_local_scan_import_btn.setVisibility(View.GONE);
			}
			@Override
			protected String doInBackground(Void... params) {
				for(int i=0;i<m_select_size;i++){
					// Checked before each file, so m_goBack's cancel(true) stops the loop at the
					// next file.
					if(!m_local_doc_importing.isCancelled()){
					File file=m_selected_files.get(i);
					M_ZLog.log(file.toString());
					try {
						// Every query and save uses the same path form from
						// Uri.decode(Uri.encode(...)), so lookups match stored rows; a file that
						// already has an M_Lib row is skipped without being counted, though
						// progress is still published for it.
						M_Lib m_lib_temp=m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(file.getPath()))).and("username","=",M_AppContext.getM_user().getUsername()));
						if(m_lib_temp==null){
						// Places the new entry after all existing ones; for example, a largest
						// sort of 4.0 gives 5.0.
						double num=M_LibLoadHelper.m_getLargestSort()+1;
						M_Lib m_lib=new M_Lib();
						m_lib.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
						m_lib.setM_sort(num);
						m_lib.setM_name("");
						m_lib.setM_username(M_AppContext.getM_user().getUsername());
						m_lib.setM_create_date(new Date());
						m_lib.setM_type(M_Lib.TYPE_DOC);
						m_lib.setM_parent_id("0");
						// A new random UUID after "doc88_" makes each library entry's online id
						// unique, and the public id reuses it.
						m_lib.setM_online_id("doc88_"+UUID.randomUUID());
						m_lib.setM_public_id(m_lib.getM_online_id());
						m_lib.setM_member_id("0");
						m_dbUtils.save(m_lib);
						// The document row is looked up separately, so one may already exist even
						// when the library row did not.
						M_DocLib m_doc_temp=m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(file.getPath()))).and("username","=",M_AppContext.getM_user().getUsername()));
						if(m_doc_temp==null){
							//导入文件
							M_DocLib m_doc=new M_DocLib();
							String file_name=file.getName();
							// Format is the text after the last dot, lowercased, and the title is
							// the text before it: "Notes.Final.PDF" gives format "pdf" and title
							// "Notes.Final". Scanned names always end in a listed extension, so a
							// dot is present.
							m_doc.setDocformat(file.getName().substring(file_name.lastIndexOf(".")+1, file_name.length()).toLowerCase());
							m_doc.setDate(new Date());
							m_doc.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
							m_doc.setUsername(M_AppContext.getM_user().getUsername());
							m_doc.setTitle(file.getName().substring(0, file_name.lastIndexOf(".")));
							if("pdf".equals(m_doc.getDocformat().toLowerCase())){
								//生成封面
								File image = M_CoverUtil.m_getImageAndPage(m_doc);
								m_doc.setImage(image.getPath());
							}
							M_ZLog.log("文件类型为："+m_doc.getDocformat());
							M_ZLog.log("文件名为："+m_doc.getTitle());
							m_dbUtils.save(m_doc);
							m_count++;
						}else{
							//如果封面不存在
							if((m_doc_temp.getImage()==null || m_doc_temp.getImage().length()==0) && "pdf".equals(m_doc_temp.getDocformat().toLowerCase())){
								File image=M_CoverUtil.m_getImageAndPage(m_doc_temp);
								m_doc_temp.setImage(image.getPath());
								m_dbUtils.update(m_doc_temp);
							}
							m_old_count++;
							M_ZLog.log("文件"+file.toString()+"已存在");
						}
						}
						M_ZLog.log(i+"个文件");
						// Sends the zero-based index of the file just handled.
						publishProgress(i);
					} catch (DbException e) {
						e.printStackTrace();
						m_hasDbError=true;
					}
				}else{
					break;
				}
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				M_ZLog.log("一共"+m_select_size+"个文件");
				M_ZLog.log("进行到第"+(1+values[0])+"个文件");
				m_current_import_count=values[0]+1;
				// Integer percent of files handled: with 3 selected, index 0 gives 1*100/3 = 33
				// and index 2 gives 100.
				int current=(values[0]+1)*100/m_select_size;
				M_ZLog.log("进度："+current);
				m_loading_progress.setMax(100);
				m_loading_progress.setProgress(current);
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				M_ZLog.log("导入成功"+m_count+"个文件");
				M_ZLog.log(m_old_count+"个文件已存在");
				m_adapter.setM_can_select(true);
				m_loading_progress.setVisibility(View.GONE);
				// After any database error the screen stays open with selection and the import
				// button restored, so the user can retry.
				if(m_hasDbError){
					m_toast("导入失败");
					m_add_lib_from_local_scan_import_btn.setVisibility(View.VISIBLE);
					return;
				}
				// Result code 2 is reported to the caller before the screen closes.
				setResult(2);
				M_AddLibFromLocalScanActivity.this.finish();
			}
			@Override
			protected void onCancelled() {
				// Only logs the position reached; the progress bar and selection are left as they
				// were.
				super.onCancelled();
				M_ZLog.log("进行到第"+m_current_import_count+"个文件取消");
			}
		};
		m_local_doc_importing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void m_showScan(){
		m_add_lib_from_local_auto_scan_bottom.setVisibility(View.VISIBLE);
	}
	/**
	 * Fades the bottom panel out over ANIMATION_DURATION and sets it to GONE when the fade ends.
	 */
	public void m_hideScan(){
		m_add_lib_from_local_auto_scan_bottom.setVisibility(View.VISIBLE);
		// 位移动画
		Animation tranAnimtion = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
			    Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
			tranAnimtion.setDuration(ANIMATION_DURATION);
		Animation aniAnimation =new AlphaAnimation(1.0f, 0.0f);
		aniAnimation.setDuration(ANIMATION_DURATION);
		aniAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				m_add_lib_from_local_auto_scan_bottom.setVisibility(View.GONE);
			}
		});
		// The set is built with true, so its animations share one interpolator.
		AnimationSet animationset = new AnimationSet(true);  
		animationset.addAnimation(aniAnimation);
		m_add_lib_from_local_auto_scan_bottom.startAnimation(animationset);
	}
	private void m_selectAllClick(View view){
		// Cleared first so files that were already selected are not added twice.
		m_selected_files.clear();
		for(File file:m_docFiles){
			m_selected_files.add(file);
		}
		m_adapter.notifyDataSetChanged();
	}
	private void m_goBack(View v){
		// A running import is cancelled before the screen finishes; the scan is stopped in
		// onDestroy.
		if(m_local_doc_importing!=null){
			m_local_doc_importing.cancel(true);
		}
		M_AddLibFromLocalScanActivity.this.finish();
	}
	@Override
	protected void onDestroy() {
		// Leaving the screen by any way (the back button or the system back) ends the scan.
		m_is_scanning=false;
		// The flag is cleared first, so the walk stops at its next check as well as being
		// cancelled.
		if(m_scanAsy!=null){
			m_scanAsy.cancel(true);
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		m_stopScanAnim();
	}
	/**
	 * 开始扫描动画
	 */
	public void m_startScanAnim(){
		 // Spins the background a full turn about its centre every 1.5 s with linear speed,
		 // repeating without end (count -1), while fading it in over the first 1.5 s; the set is
		 // built with false so each keeps its own interpolator.
		 RotateAnimation animation =new RotateAnimation(0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		 animation.setDuration(1500);//设置动画持续时间
		 animation.setRepeatCount(-1);//设置重复次数
		 animation.setRepeatMode(Animation.INFINITE);  
		 animation.setInterpolator(new LinearInterpolator());
		 AlphaAnimation alphaAnimation=new AlphaAnimation(0, 1);
		 alphaAnimation.setDuration(1500);
		 AnimationSet animationSet=new AnimationSet(false);
		 animationSet.addAnimation(animation);
		 animationSet.addAnimation(alphaAnimation);
		 m_add_lib_from_local_auto_scan_anim_bg.setVisibility(View.VISIBLE);
		 m_add_lib_from_local_auto_scan_anim_bg.startAnimation(animationSet);
		 // The view's background must be an AnimationDrawable or this cast throws
		 // ClassCastException.
		 AnimationDrawable anim=(AnimationDrawable)m_add_lib_from_local_auto_scan_anim.getBackground();
	     anim.start();
	}
	/**
	 * 结束扫描动画
	 */
	private void m_stopScanAnim(){
		 AnimationDrawable anim=(AnimationDrawable)m_add_lib_from_local_auto_scan_anim.getBackground();
	     anim.stop();
		m_add_lib_from_local_auto_scan_anim_bg.clearAnimation();
	}
	@Override
	public void onClick(View v) {
		// Clicks are routed by view id to the handler for each button.
		if(v.getId()==R.id.add_lib_from_local_auto_scan_stop){
			m_onCancelClick(v);
		}else if(v.getId()==R.id.hide_view){
			m_onHideClick(v);
		}else if(v.getId()==R.id.add_lib_from_local_scan_import_btn){
			m_onImportClick(v);
		}else if(v.getId()==R.id.add_lib_from_local_scan_select_all){
			m_selectAllClick(v);
		}else if(v.getId()==R.id.back){
			m_goBack(v);
		}
	}
}
