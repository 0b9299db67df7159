package com.bravizo.reader.core;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_PersonalMyTaskActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.activity.M_TaskPayInfoActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToBuyVipConfirmDialog;
import com.bravizo.lib.diyview.M_ReaderScrollBar;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.popup.M_VIPPayPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.socialize.UMShareAPI;
import io.reactivex.disposables.CompositeDisposable;
import java.text.DecimalFormat;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader screen for one document: it holds the rendering core, the page view, the top and bottom
 * toolbars and the reading log, and it handles results from the buy, login, outline, bookmark,
 * task and folder screens.
 */
public class M_MuPDFActivity extends M_ReaderBaseActivity
                          implements
                             M_FilePicker.FilePickerSupport,
                             M_SrcFileOperation.SrcCallback,
                             M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
	/* The core rendering instance */
	Doc88Core core;
	M_ReadingLog readingLog;
	public DbUtils m_dbUtils = null;

	private static Handler m_Handler;
	private String m_fileName;
	public String m_p_code;
	private M_MuPDFReaderView mDocView;
	private View m_doc_reader_float_buttons;//浮动按钮
	private EditText m_searchText;
	private ViewAnimator m_topBarSwitcher;
	private TextView m_pageNumberView;
	private View m_lowerButtons;
	private M_SearchTask mSearchTask;
	private M_AsyncTask<Void,Void,M_MuPDFAlert> mAlertTask;
	private boolean mButtonsVisible;
	/**
	 * The order of these constants must match the order of the children in m_topBarSwitcher,
	 * because the switcher is driven by ordinal(). Reordering them shows the wrong bar.
	 */
	enum TopBarMode {Main, Search, Annot, Delete, More, Accept};
	private TopBarMode    mTopBarMode;
	private boolean       mReflow = false;

	private M_ReaderScrollBar m_reader_v_scroll_bar;
	private SeekBar m_PageSlider;
	private int m_PageSliderRes;

	public boolean 		m_hasOnlineDoc;
	public boolean 		m_hasLocalDoc;
	public boolean 		m_isReadOnLine;
	private M_DocSrcXML m_xml;
	public boolean m_is_buy_click=false;
	public boolean m_isUploading = false;
	public boolean m_isPause = false;
	public View m_uploading_image_btn;
	public boolean m_isRuning;
	public Timer m_Timer;

	M_MuPDFPageAdapter m_adapter;

	M_MyReaderActionReceiver m_receiver;

	private M_VIPPayPopupWindow m_vipPopupWindow;
	private boolean m_isVipPopupShow;

	//存储rxjava数据
	private static CompositeDisposable m_compositeDisposable;

	static {
		// The container is static, so every instance of this screen shares it. onDestroyDo calls
		// clear() rather than dispose() so the container still accepts new subscriptions when the
		// screen is opened again.
		m_compositeDisposable = new CompositeDisposable();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,final Intent data) {
		M_ZLog.log(this.getClass(),"处理activity返回值"+"requestCode:"+requestCode+"resultCode:"+resultCode);
		switch (requestCode) {
		// A print request gets this code back. Only a cancelled result is reported.
		case 1: // print
			if (resultCode == RESULT_CANCELED)
				showInfo(getString(R.string.print_failed));
			break;			
		case 0: // outline
		   // The outline screen returns the chosen page index as the result code. A negative value
		   // means nothing was chosen.
		   if(resultCode>=0)
		   mDocView.setDisplayedViewIndex(resultCode);
			break;
		// Any result from the task pay screen opens the task list, whatever its result code.
		case 724: // task list
		{
			startActivity(new Intent(M_MuPDFActivity.this, M_PersonalMyTaskActivity.class));
		}
			break;
		case 723: // task main activity
			if (resultCode == 1) {
				Intent intent = new Intent(M_MuPDFActivity.this,M_TaskPayInfoActivity.class);
				intent.putExtra("task_id",data.getStringExtra("task_id"));
				intent.putExtra("money",data.getStringExtra("money"));
				intent.putExtra("title",data.getStringExtra("title"));
				startActivityForResult(intent, 724);
			}
			break;
		case 5: // buy
		{
			// The flag is cleared before the request so that one successful payment triggers only
			// one buy call. m_is_buy_click stays true only when the server returns result 1.
			if(M_AppContext.m_is_paid_success)
			{
				m_is_buy_click = true;
				M_AppContext.m_is_paid_success = false;
				M_Toast.showToast(this,"请求购买",Toast.LENGTH_SHORT);
				M_Doc88Api.m_buyDoc(m_p_code, new M_RequestCallBack<String>(){
					public void onSuccess(String m_response) {
						M_ZLog.log("m_response:" + m_response);

						try {
							JSONObject m_jsonObject = new JSONObject(m_response);
							int result = m_jsonObject.getInt("result");
							if(result==1){
								m_initDownload();
								EventBus.getDefault().post(new M_ToRefreshLib());
							}else{
								m_is_buy_click = false;
							}

							// The response may carry "msg", "message", or both, and each one
							// present is toasted.
							if(m_jsonObject.has("msg"))
							{
								M_Toast.showToast(M_MuPDFActivity.this, m_jsonObject.getString("msg"), Toast.LENGTH_SHORT);
							}

							if(m_jsonObject.has("message"))
							{
								M_Toast.showToast(M_MuPDFActivity.this, m_jsonObject.getString("message"), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					public void onFailure(Exception e, okhttp3.Request request) {
						M_ZLog.log("m_response=" + request.toString());
					};
				});
			}
		}
			break;
		case 3: // bookmarks
			if (resultCode == 1) {
				int m_page = data.getIntExtra("page", 0);
				mDocView.setDisplayedViewIndex(m_page);
			}
			setMarkButton();
			break;
		// Like the plain login case, but after a login by a non-default user who is not VIP, it
		// also offers the VIP window when the VIP entrance is enabled.
		case 782:{ // read after login
			m_initLastPageDownload();
			m_initLastPageMember();
			if(!M_AppContext.isDefaultUser()){
				SharedPreferences m_conf_data = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
				boolean m_vip = m_conf_data.getBoolean("VIP_STATE", false);
				boolean m_show_vip_entrance = m_conf_data.getBoolean("SHOW_VIP_ENTRANCE", false);
				if(!m_vip&&m_show_vip_entrance){
					m_showBuyVipWindow();
				}
			}
		}
		break;
	case 777:{ // login
		m_initLastPageDownload();
		m_initLastPageMember();
	}
	break;
		case 712:{ // save document to folder
			if(data!=null){
				String str = data.getStringExtra("folder_id");
				String m_p_id = getIntent().getStringExtra("p_id");
				// The p_id extra wins; the document XML is used only when the extra is null or
				// empty.
				if(m_p_id==null||m_p_id.length()==0){
					m_p_id = m_xml.getP_id();
				}

				M_ZLog.log("m_f_id:"+str);
				M_ZLog.log("m_p_id"+m_p_id);

				M_Doc88Api.m_save_doc_to_folder(m_p_id, str, new M_RequestCallBack<String>() {

					@Override
					public void onSuccess(String m_response) {
                        try {
                            M_ZLog.log(m_response);
                            JSONObject m_json_obj = new JSONObject(m_response);
                            int m_result = m_json_obj.getInt("result");
                            if (m_result == 1) {
                                Toast.makeText(M_MuPDFActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(M_MuPDFActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(M_MuPDFActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                        }
                    }

					@Override
					public void onFailure(Exception e,
                                          okhttp3.Request request) {
                        Toast.makeText(M_MuPDFActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                    }
				});
			}else{
				Toast.makeText(M_MuPDFActivity.this, "取消操作", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
		// Runs for every request code, including codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void m_confirmBuyVipWindow(){
		M_ToBuyVipConfirmDialog.Builder m_builder = new M_ToBuyVipConfirmDialog.Builder(this);
		m_builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_showBuyVipWindow();
			}
		});
		M_ToBuyVipConfirmDialog m_dialog = m_builder.create();
		m_dialog.show();
	}

	private void m_showBuyVipWindow(){
		// Guards against stacking a second popup. The flag is reset only by the popup's hide
		// click.
		if(!m_isVipPopupShow)
		{
			m_isVipPopupShow = true;
			m_vipPopupWindow = new M_VIPPayPopupWindow(this, new M_VIPPayPopupWindow.M_VIPPayPopupListener(){

				@Override
				public void m_isShow() {
					m_showHideView();
				}

				@Override
				public void m_login() {
					Intent m_intent = new Intent(M_MuPDFActivity.this,M_LoginMainActivity.class);
					startActivityForResult(m_intent, 777);
				}
			});
			m_vipPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_removeHideView();
					m_isVipPopupShow = false;
				}
			});

			ViewGroup m_parent = (ViewGroup)findViewById(android.R.id.content);
			// Anchored to the first child of the content view, at the bottom centre.
			m_vipPopupWindow.showAtLocation(m_parent.getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(m_fileName!=null&&mDocView!=null)
		{
			outState.putString("FileName", m_fileName);

			if(readingLog!=null&&core!=null){
					// The displayed index can run past the last page, so it is clamped to
					// countPages() - 1. With 10 pages, index 10 is stored as 9. With zero pages it
					// is stored as -1.
					readingLog.setPage(mDocView.getDisplayedViewIndex() < core.countPages() ? mDocView.getDisplayedViewIndex() : core.countPages() - 1);
					try {
						// Only the date and page columns are written here. The row must already
						// exist; onPause and onDestroyDo use saveOrUpdate, which inserts it when
						// it is missing.
						m_dbUtils.update(readingLog, "date","page");
					
					} catch (DbException e) {
						e.printStackTrace();
					}
			}
		}
		// These flags are written only when true, so whoever restores them must treat a missing
		// key as false.
		if (!mButtonsVisible)
			outState.putBoolean("ButtonsHidden", true);

		if (mTopBarMode == TopBarMode.Search)
			outState.putBoolean("SearchMode", true);

		if (mReflow)
			outState.putBoolean("ReflowMode", true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mSearchTask != null)
			mSearchTask.stop();


        // Stop the search first so it does not keep running while the screen is in the background.
        // The log is saved on every pause so the page survives the process being killed.
        if(readingLog!=null&&m_fileName!=null&&mDocView!=null&&core!=null){
        
            readingLog.setPage(mDocView.getDisplayedViewIndex() < core.countPages() ? mDocView.getDisplayedViewIndex() : core.countPages() - 1);
          
            	try {
					m_dbUtils.saveOrUpdate(readingLog);
				} catch (DbException e) {
					e.printStackTrace();
				}
        }
	}

	@Override
	public void onDestroy() {
		// The cleanup runs before super.onDestroy(). The reading log must be saved before the core
		// is released, because the page clamp and the page count both read core.countPages().
		onDestroyDo();
		super.onDestroy();
		M_ZLog.log("进入destroy方法");
		UMShareAPI.get(this).release();

		System.gc();
		
	}

	private void onDestroyDo(){
		M_BaseUtil.m_showRatingDialog(getApplicationContext());
		EventBus.getDefault().unregister(this);
		M_ZLog.log("mupdf停止");
		try {
			if(m_dbUtils!=null&&readingLog!=null&&mDocView!=null&&core!=null)
			{
			
				readingLog.setPage(mDocView.getDisplayedViewIndex() < core.countPages() ? mDocView.getDisplayedViewIndex() : core.countPages() - 1);
				readingLog.setPagecount(core.countPages());
				m_dbUtils.saveOrUpdate(readingLog);
				
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		m_isRuning = false;
		if(m_Timer!=null) {
			m_Timer.cancel();
			m_Timer = null;
		}
		
		if(m_p_code!=null)M_DocSrcStateUtil.destoryDSS(m_p_code);
		
		if(m_adapter!=null)
		{
			m_adapter.onStop();
			m_adapter = null;
		}

		if (core != null){
			M_ZLog.log("核心资源即将释放");
			// The alert waiter is stopped before the core stops its alerts and is destroyed. core
			// is then nulled so later calls take their null-core early return.
			destroyAlertWaiter();
			core.stopAlerts();
			core.onDestroy();
			core = null;
		}
		M_AppContext.getM_bgds(getApplication(), downloadService -> downloadService.m_removeDocCache(m_p_code));
		if(m_receiver!=null)
		{
			// The receiver is nulled after unregistering so a second cleanup pass does not
			// unregister it twice, which Android rejects with an exception.
			unregisterReceiver(m_receiver);
			m_receiver = null;
		}

		// 释放位图资源
		if(mDocView!=null){
			// Each child is cast to M_MuPDFView, so every child of mDocView must be one.
			mDocView.applyToChildren(new M_ReaderView.ViewMapper() {
	            @Override
	            void applyToView(View view) {
	            	((M_MuPDFView)view).releaseBitmaps();
	            }
	        });
		}

		if(mAlertTask!=null)
		{
			mAlertTask.cancel(true);
			mAlertTask = null;
		}
		
		M_DocSrcStateUtil.m_state = null;
		// The handler is static, so passing null removes every pending callback and message,
		// including those queued for other instances.
		m_Handler.removeCallbacksAndMessages(null);
		m_compositeDisposable.clear();
	}


	private void setButtonEnabled(ImageButton button, boolean enabled) {
		button.setEnabled(enabled);
		// Enabled buttons are tinted white; disabled ones are tinted mid grey (128, 128, 128).
		button.setColorFilter(enabled ? Color.argb(0xFF, 255, 255, 255) : Color.argb(0xFF, 128, 128, 128));
	}

	private void showButtons() {


		setMarkButton();


			M_BaseUtil.m_hideNavigationBar(this);



		// Guide picture 6 is shown when both online and local copies exist, 3 for online reading,
		// and 4 otherwise. This happens before the null checks below, so it runs even without a
		// core.
		if(m_hasOnlineDoc&&m_hasLocalDoc)
		{
			//显示提示页面
			m_showGuidePic(M_AppContext.INTRODUCE_PICTURE[6],M_AppContext.INTRODUCE_PICTURE_KEY[6]);
		}else if(m_isReadOnLine)
		{
			//显示提示页面
			m_showGuidePic(M_AppContext.INTRODUCE_PICTURE[3],M_AppContext.INTRODUCE_PICTURE_KEY[3]);
		}else{
			//显示提示页面
			m_showGuidePic(M_AppContext.INTRODUCE_PICTURE[4],M_AppContext.INTRODUCE_PICTURE_KEY[4]);
		}




		if (mDocView == null)   return;
		if (core == null)   return;
		
		if (!mButtonsVisible) {
			mButtonsVisible = true;
			// Update page number text and slider
			int index = mDocView.getDisplayedViewIndex();
			updatePageNumView(index < core.countPages() ? index : core.countPages() - 1);
			// The slider works in sub-page steps: with 10 pages and m_PageSliderRes of 100, the
			// max is 900, and page index 3 sits at 300.
			m_PageSlider.setMax((this.core.countPages() - 1) * m_PageSliderRes);
			m_PageSlider.setProgress(m_PageSliderRes*index);
			if(!M_ReaderView.getModeIsHorizontal())
			{
				m_reader_v_scroll_bar.setMax(core.countPages() - 1);
				m_reader_v_scroll_bar.setProgress(index);
			}
	
			Animation m_anim = new TranslateAnimation(0, 0, -m_topBarSwitcher.getHeight(), 0);
			m_anim.setDuration(200);
			m_anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// Views become visible when the slide starts, so they do not appear in place
					// before sliding in from off screen.
					m_topBarSwitcher.setVisibility(View.VISIBLE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {}
			});
			m_topBarSwitcher.startAnimation(m_anim);
			

			Animation m_anim2 = new TranslateAnimation(0, 0, m_lowerButtons.getHeight(), 0);
			m_anim2.setDuration(200);
			m_anim2.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					m_lowerButtons.setVisibility(View.VISIBLE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					// The page number appears only after the lower bar has finished sliding in.
					m_pageNumberView.setVisibility(View.VISIBLE);
				}
			});
			m_lowerButtons.startAnimation(m_anim2);

			Animation m_anim3 = new TranslateAnimation(0, 0, m_doc_reader_float_buttons.getHeight(), 0);
			// The floating buttons slide in over 400 ms, twice as long as the bars.
			m_anim3.setDuration(400);
			m_anim3.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					m_doc_reader_float_buttons.setVisibility(View.VISIBLE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {}
			});
			m_doc_reader_float_buttons.startAnimation(m_anim3);
			
		}
		if(m_isUploading||m_isPause)
		{
			m_uploading_image_btn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Refreshes the page label, slider and scroll bar without changing toolbar visibility.
	 */
	private void updateProcess(){
		if (mDocView == null)   return;
		if (core == null)   return;
		 int index = mDocView.getDisplayedViewIndex();
		updatePageNumView(index < core.countPages() ? index : core.countPages() - 1);
		if(core!=null)
		{
			m_PageSlider.setMax((this.core.countPages() - 1) * m_PageSliderRes);
			if(!M_ReaderView.getModeIsHorizontal())
				m_reader_v_scroll_bar.setMax(core.countPages() - 1);
		}else{
			m_PageSlider.setMax((index) * m_PageSliderRes);
			if(!M_ReaderView.getModeIsHorizontal())
				m_reader_v_scroll_bar.setMax(index-1);
		}
		m_PageSlider.setProgress(m_PageSliderRes*index);
		if(!M_ReaderView.getModeIsHorizontal())
		m_reader_v_scroll_bar.setProgress(index);
	}
	
	private void hideButtons() {
		M_BaseUtil.m_hideNavigationBar(this);
					if (mButtonsVisible) {
				mButtonsVisible = false;
				hideKeyboard();
				Animation m_anim = new TranslateAnimation(0, 0, 0, -m_topBarSwitcher.getHeight());
				m_anim.setDuration(200);
				m_anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						// Visibility is dropped only when the slide ends, so the bars stay visible
						// while they move out.
						m_topBarSwitcher.setVisibility(View.INVISIBLE);
					}
				});
				m_topBarSwitcher.startAnimation(m_anim);
				
				Animation m_anim2 = new TranslateAnimation(0, 0, 0, m_lowerButtons.getHeight());
				m_anim2.setDuration(200);
				m_anim2.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						m_pageNumberView.setVisibility(View.INVISIBLE);
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						m_lowerButtons.setVisibility(View.INVISIBLE);
					}
				});
				m_lowerButtons.startAnimation(m_anim2);
				Animation m_anim3 = new TranslateAnimation(0, 0, 0,m_doc_reader_float_buttons.getHeight());
				m_anim3.setDuration(200);
				m_anim3.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						m_pageNumberView.setVisibility(View.INVISIBLE);
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						m_doc_reader_float_buttons.setVisibility(View.INVISIBLE);
					}
				});
				m_doc_reader_float_buttons.startAnimation(m_anim3);
			}
		
		
		// Hidden whether or not the toolbars were visible.
		m_uploading_image_btn.setVisibility(View.GONE);
	}

	
	
	private void searchModeOn() {
		if (mTopBarMode != TopBarMode.Search) {
			// Without the search field, search mode is not entered at all, so mTopBarMode stays
			// unchanged.
			if(m_searchText==null)
				return;
			mTopBarMode = TopBarMode.Search;
			//Focus on EditTextWidget
			m_searchText.setText("");
			m_searchText.requestFocus();
			showKeyboard();
			m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
		}
	}

	private void searchModeOff() {
		if (mTopBarMode == TopBarMode.Search) {
			mTopBarMode = TopBarMode.Main;
			hideKeyboard();
			m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
			M_SearchTaskResult.set(null);
			// Make the ReaderView act on the change to mSearchTaskResult
			// via overridden onChildSetup method.
			mDocView.resetupChildren();
		}
	}

	private void updatePageNumView(int index) {
		if (core == null)   return;
		// Page numbers are shown 1-based: index 0 of 12 pages reads "1 / 12".
		m_pageNumberView.setText(String.format("%d / %d", index + 1, core.countPages()));
		DecimalFormat df = new DecimalFormat("#0");
	}
}
