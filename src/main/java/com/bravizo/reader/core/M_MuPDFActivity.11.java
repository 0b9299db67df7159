package com.bravizo.reader.core;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import androidx.core.app.ActivityCompat;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_LibConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.listener.M_OnDocAddToLibClickListener;
import com.bravizo.lib.model.db.M_Bookmark;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.popup.M_TipViewPopup;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_PostilUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reader activity that handles text-selection popups, annotation accept and cancel actions,
 * search, bookmarks, caching and xdf download. It also acts as the file picker support, the
 * source-file callback and the TTS settings listener.
 */
public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport,M_SrcFileOperation.SrcCallback,
		M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
	private ViewAnimator m_topBarSwitcher;
	private TopBarMode   mTopBarMode;
	private AcceptMode   mAcceptMode;
	private EditText     m_searchText;
	private M_SearchTask mSearchTask;
	private M_MuPDFReaderView mDocView;
	public String m_local_path;

	private M_DocSrcXML newXml;

	private List<PostilDbDetail> postilDbDetailList;
	public DbUtils m_dbUtils;
	private M_DocSrcXML m_xml;
	private String m_format;
	public boolean m_is_xdf;
	public M_SrcFileOperation m_sfoperation;
	public String m_p_code;
	public boolean isShowPostil;  // 是否展开批注，用于显示的批注的坐标
	private ImageView m_doc_reader_mark_image;
	private M_TipViewPopup tipViewPopup;
	private String m_fileName;
	private String colorbg;
	private static Handler m_Handler;

	/**
	 * The ordinal of each mode is passed to m_topBarSwitcher.setDisplayedChild, so this order must
	 * match the order of the switcher's child views.
	 */
	enum TopBarMode {Main, Search, Annot, Delete, More,Accept};

	/*文字选择后弹出的popwindow*/
	public void m_showTipView(List<RectF> rect,float x, float y,boolean m_isSelectPostil,boolean allowPostil){
		// m_pageView stays null when the displayed view is not an M_MuPDFPageView. pageView is
		// cast separately and checked for null before copying.
		final M_MuPDFPageView m_pageView;
		if (mDocView.getDisplayedView() instanceof M_MuPDFPageView) {
			m_pageView = (M_MuPDFPageView) mDocView.getDisplayedView();
		} else {
			m_pageView = null;
		}
		final M_MuPDFView pageView = (M_MuPDFView) mDocView.getDisplayedView();
		// The popup takes the current colorbg. selectColor replaces it, and the new color is used
		// by the next postil.
		tipViewPopup = new M_TipViewPopup(this,isShowPostil,colorbg,m_isSelectPostil,allowPostil);
		tipViewPopup.setBackground(0);
		tipViewPopup.setPopupGravity(Gravity.CENTER);
		tipViewPopup.showPopupWindow((int)x,(int)y);
		tipViewPopup.setOnDialogListener(new M_TipViewPopup.DialogStutas() {
			@Override
			public void dismiss() {
				mDocView.setMode(M_MuPDFReaderView.Mode.Viewing);//默认为浏览模式
				m_pageView.deselectText();
			}

			@Override
			public void copy() {
				// Copy skips the membership check only when a local path exists and the file is
				// not xdf. A null or empty path, or an xdf file, needs a login first, then
				// VIP_STATE, or SHOW_VIP_ENTRANCE being false.
				if (m_local_path == null || m_local_path.length() <= 0||m_is_xdf) {// 需要VIP
					if (M_AppContext.isDefaultUser()) {
						M_ToLoginConfirmDialog.Builder buider = new M_ToLoginConfirmDialog.Builder(M_MuPDFActivity.this);
						buider.setMessage("您尚未登录\n该操作需要会员权限");
						buider.isForVip(true);
						M_ToLoginConfirmDialog alert = buider.create();
						alert.show();
					} else {
						SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
						// Both settings default to false. A non-VIP user can still copy when the
						// VIP entrance is turned off.
						boolean flag = settings.getBoolean("VIP_STATE", false);
						if (flag) {
							if (pageView != null) {
								pageView.copySelection();
							}
							m_toast("复制成功");
						} else {
							boolean showVipEntrance = settings.getBoolean("SHOW_VIP_ENTRANCE", false);
							if (showVipEntrance){
								m_confirmBuyVipWindow();
							}else{
								//复制
								if (pageView != null) {
									pageView.copySelection();
								}
								m_toast("复制成功");
							}
						}
					}
				} else {// 复制 可以不用VIP
					//复制
					if (pageView != null) {
						pageView.copySelection();
					}
					m_toast("复制成功");
				}
				// Every copy branch ends here, so accept mode is cancelled and the popup closes
				// even when the purchase window was shown instead.
				OnCancelAcceptButtonClick(null);
				tipViewPopup.dismiss();
			}

			@Override
			public void share() {// 需要VIP
				//分享
				if (M_AppContext.isDefaultUser()) {
					M_ToLoginConfirmDialog.Builder buider = new M_ToLoginConfirmDialog.Builder(M_MuPDFActivity.this);
					buider.setMessage("您尚未登录\n该操作需要会员权限");
					buider.isForVip(true);
					M_ToLoginConfirmDialog alert = buider.create();
					alert.show();
				} else {
					SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
					boolean flag = settings.getBoolean("VIP_STATE", false);
					if (flag) {
						pageView.shareSelection(m_fileName, M_AppContext.m_share_app,m_format,M_MuPDFActivity.this);
					} else {
						boolean showVipEntrance = settings.getBoolean("SHOW_VIP_ENTRANCE", false);
						if (showVipEntrance) {
							m_confirmBuyVipWindow();
						} else {
							pageView.shareSelection(m_fileName, M_AppContext.m_share_app,m_format,M_MuPDFActivity.this);
						}
					}
				}
				tipViewPopup.dismiss();
			}

			@Override
			public void postil(String connect) {
				//批注
				if (M_AppContext.isDefaultUser()) {
					M_ToLoginConfirmDialog.Builder buider = new M_ToLoginConfirmDialog.Builder(M_MuPDFActivity.this);
					buider.setMessage("您尚未登录\n该操作登录后同步批注");
					buider.isForVip(true);
					M_ToLoginConfirmDialog alert = buider.create();
					alert.show();
				} else {
					upToPostil(m_isSelectPostil, connect,colorbg);
				}
			}

			@Override
			public void selectColor(String color) {
				colorbg = color;
			}

			@Override
			public void delete() {//删除 批注
				M_LibConfirmDialog.Builder buider=new M_LibConfirmDialog.Builder(M_MuPDFActivity.this);
				buider.setIsHD(M_AppContext.m_is_hd);
				buider.setTitle("提示").
						setMessage("您确定要删除选中批注么？")
						.setPositiveButton("再考虑一下", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).setPositiveButtonColor(R.color.daoke_color)
						.setNegativeButton("确认删除", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (mDocView != null)
								{
									M_MuPDFPageView m_pageview = (M_MuPDFPageView) mDocView.getDisplayedView();
									// The selected postil box is removed from the page before the
									// delete request finishes. If the request fails, the box is
									// put back only when the page number parsed from
									// result.getPage() is still the displayed page.
									m_pageview.m_removePostilSelected();
									M_PostilUtil.m_delPostil(M_MuPDFActivity.this, m_pageview.getM_postilSelected(), new M_PostilUtil.M_PostilUtilCallBack<PostilDbDetail>()
									{
										@Override
										public void onHandleSuccess(PostilDbDetail result)
										{

										}

										@Override
										public void onHandleFailure(PostilDbDetail result)
										{
											if (mDocView != null)
											{
												M_MuPDFPageView m_pageview = (M_MuPDFPageView) mDocView.getDisplayedView();
												if (m_pageview != null && m_pageview.getPage() == Integer.parseInt(result.getPage()))
												{
													m_pageview.addPostilBoxes(result);
													M_Toast.showToast(M_MuPDFActivity.this, "删除失败，请稍后重试");
												}
											}
										}
									});
									// The local list is matched by db_id. The loop breaks right
									// after the remove, so the list is never iterated again after
									// it changes.
									for (PostilDbDetail tempPostilDbDetail : postilDbDetailList) {
										if (tempPostilDbDetail.getDb_id().equals(m_pageview.getM_postilSelected().getDb_id())) {
											postilDbDetailList.remove(m_pageview.getM_postilSelected());
											break;
										}
									}
									OnCancelAcceptButtonClick(null);
								}
								dialog.dismiss();
								tipViewPopup.dismiss();
							}
						}).setNegativeButtonColor(R.color.doc88_gray_99);
				M_LibConfirmDialog alert = buider.create();
				alert.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{

					}
				});
				alert.show();
			}
		});
	}

	public void OnAcceptButtonClick(View v) {
		M_MuPDFView pageView = (M_MuPDFView) mDocView.getDisplayedView();
		boolean success = false;
		// CopyText returns the top bar to More, and every other mode returns it to Annot. The
		// default case saves any drawing without reporting the result.
		switch (mAcceptMode)
		{
			case CopyText:
				if (pageView != null)
					success = pageView.copySelection();
				mTopBarMode = TopBarMode.More;
				showInfo(success?getString(R.string.copied_to_clipboard):getString(R.string.no_text_selected));
				break;

			case Highlight:
				if (pageView != null)
					success = pageView.markupSelection(Annotation.Type.HIGHLIGHT);
				mTopBarMode = TopBarMode.Annot;
				if (!success)
					showInfo(getString(R.string.no_text_selected));
				break;

			case Underline:
				if (pageView != null)
					success = pageView.markupSelection(Annotation.Type.UNDERLINE);
				mTopBarMode = TopBarMode.Annot;
				if (!success)
					showInfo(getString(R.string.no_text_selected));
				break;

			case StrikeOut:
				if (pageView != null)
					success = pageView.markupSelection(Annotation.Type.STRIKEOUT);
				mTopBarMode = TopBarMode.Annot;
				if (!success)
					showInfo(getString(R.string.no_text_selected));
				break;

			case Ink:
				if (pageView != null)
					success = pageView.saveDraw();
				mTopBarMode = TopBarMode.Annot;
				if (!success)
					showInfo(getString(R.string.nothing_to_save));
				break;

			default:
				if (pageView != null)
					pageView.saveDraw();
				mTopBarMode = TopBarMode.Annot;
				break;
		}
		m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
		// Every accept action, successful or not, leaves the reader in Viewing mode.
		mDocView.setMode(M_MuPDFReaderView.Mode.Viewing);
	}

	public void OnCancelSearchButtonClick(View v) {
		searchModeOff();
	}

	public void OnDeleteButtonClick(View v) {
		M_MuPDFView pageView = (M_MuPDFView) mDocView.getDisplayedView();
		if (pageView != null)
			pageView.deleteSelectedAnnotation();
		mTopBarMode = TopBarMode.Annot;
		m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
	}

	public void OnCancelDeleteButtonClick(View v) {
		M_MuPDFView pageView = (M_MuPDFView) mDocView.getDisplayedView();
		if (pageView != null)
			pageView.deselectAnnotation();
		mTopBarMode = TopBarMode.Annot;
		m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
	}
	
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(m_searchText, 0);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(m_searchText.getWindowToken(), 0);
		// Hiding the keyboard also hides the navigation bar again.
		M_BaseUtil.m_hideNavigationBar(this);
	}

	private void search(int direction) {
		// A search that is still running makes repeated requests do nothing.
		if(mSearchTask.m_isRunning)return;
		hideKeyboard();
		int displayPage = mDocView.getDisplayedViewIndex();
		M_SearchTaskResult r = M_SearchTaskResult.get();
		// -1 tells the search task there is no previous match, so it starts from displayPage.
		int searchPage = r != null ? r.pageNumber : -1;
		mSearchTask.go(m_searchText.getText().toString(), direction, displayPage, searchPage);
	}

	public void setMarkButton(){
		// The lookup runs on m_Handler and reports through it: message 5 when no bookmark exists
		// for this page, 4 when one does. A database exception leaves the bookmark null and
		// therefore sends 5.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				M_Bookmark m_bookmark=null;
				try{
					m_bookmark=m_dbUtils.findFirst(Selector.from(M_Bookmark.class).where("p_code","=",M_DocSrcStateUtil.m_p_code).and("username","=",M_AppContext.getM_user().getUsername())
							.and("page","=",mDocView.getDisplayedViewIndex()));
				}catch (Exception e){
					e.printStackTrace();
				}
				if(m_bookmark==null){
					m_Handler.sendEmptyMessage(5);
				}else{
					m_Handler.sendEmptyMessage(4);
				}
			}
		});
	}

	/*添加书签*/
	public void m_onAddBookmarkButtonClick(View v){
		try{
			// A bookmark is keyed by p_code, username and the displayed view index. This button
			// toggles it, deleting an existing one or saving a new one.
			M_Bookmark m_bookmark=m_dbUtils.findFirst(Selector.from(M_Bookmark.class).where("p_code","=",M_DocSrcStateUtil.m_p_code).and("username","=",M_AppContext.getM_user().getUsername())
					.and("page","=",mDocView.getDisplayedViewIndex()));
			if(m_bookmark!=null){//书签存在，则删除
				MobclickAgent.onEvent(this,"reader_delete_mark_click");
				m_dbUtils.delete(m_bookmark);
				m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_add_mark);
				M_Toast.showToast(this, "删除书签成功！",0);
				M_ZLog.log(getClass(),"删除标签，页数为："+m_bookmark.getPage());
			}else{//书签不存在，插入该页的书签信息
				MobclickAgent.onEvent(this,"reader_add_mark_click");
				M_Bookmark m_bookmark_new=new M_Bookmark();
				m_bookmark_new.setDate(new Date());
				m_bookmark_new.setP_code(M_DocSrcStateUtil.m_p_code);
				m_bookmark_new.setPage(mDocView.getDisplayedViewIndex());
				m_bookmark_new.setUsername(M_AppContext.getM_user().getUsername());
				m_dbUtils.save(m_bookmark_new);
				m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_delete_mark);
				M_Toast.showToast(this,"添加书签成功！",0);
				M_ZLog.log(getClass(),"添加标签，页数为："+m_bookmark_new.getPage());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only libs whose p_id is non-null and non-empty. A null input gives an empty list,
	 * never null.
	 */
	public List<M_Lib> m_getOnLineLibs(List<M_Lib> libs){
		List<M_Lib> new_library = new ArrayList<>();
		if(libs != null) {
			for(M_Lib msg : libs){
				if(msg.getM_p_id() != null && msg.getM_p_id().length() > 0){
					new_library.add(msg);
				}
			}
		}
		return new_library;
	}

	/*缓存*/
	public void onCacheButtonClick(){
		MobclickAgent.onEvent(this,"reader_cache_click");
		// A default user with 10 or more online libs gets the login dialog and caching stops. For
		// example, 9 libs still pass. A database error skips this limit.
		if(M_AppContext.isDefaultUser()){
			try {
				List<M_Lib> list = (List<M_Lib>) M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class).where("username","=",M_AppContext.getM_user().getUsername()));
				list = m_getOnLineLibs(list);
				if(list.size()>=10){
					M_ToLoginConfirmDialog.Builder buider=new M_ToLoginConfirmDialog.Builder(this);
					buider.setMessage("收藏文档数量已封顶\n登录后，可以继续缓存文档");
					M_ToLoginConfirmDialog alert=buider.create();
					alert.show();
					return;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		M_BaseUtil.m_checkNetworkAndDo(M_MuPDFActivity.this, "当前为移动网络，是否缓存？","缓存", "再想想", new M_BaseUtil.DoNetworkListener() {
			@Override
			public void todo() {
				// m_xml is loaded once, preferring newXml and otherwise reading it through
				// m_sfoperation by m_p_code. If it is still null, nothing is cached.
				if(m_xml==null){
					m_xml=(newXml==null)?m_sfoperation.getSrcXml(m_p_code):newXml;
				}
				if(m_xml!=null){
					final M_Doc m_doc=new M_Doc();
					m_doc.setTitle(m_xml.getP_name());
					m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
					m_doc.setP_code(m_xml.getP_code());
					m_doc.setP_id(m_xml.getP_id());
					m_doc.setImage(m_xml.getP_pic());

					final M_OnDocAddToLibClickListener m_listener=new M_OnDocAddToLibClickListener(m_doc, M_MuPDFActivity.this);
					m_listener.onClick(null);
					// Result code 2 is set before the cache check, so the caller receives it
					// whether or not the file was already downloaded.
					setResult(2);
					/*这里判断当前是否已经缓存过*/
					if(M_DocSrcStateUtil.m_isDownloadOk(m_p_code)){// 如果已经下载完毕 toast
						M_Toast.showToast(M_MuPDFActivity.this,getResources().getString(R.string.doc_cache_ok),0);
					}else{
						final Activity activity = M_MuPDFActivity.this;
						// m_download returning true shows the "added" toast. False shows the
						// "already added" toast.
						M_AppContext.getM_bgds(getApplication(), bgds -> {
							if(bgds.m_download(m_p_code)){
								M_Toast.showToast(activity,getResources().getString(R.string.doc_cache_add),0);
							}else{
								M_Toast.showToast(activity,getResources().getString(R.string.doc_cache_added),0);
							}
						});
					}
				}
			}
		});
	}

	/*下载完整版xdf文件*/
	public void onDownloadXdfClick(){
		// From API 23 to 29 the storage permission is requested at runtime with request code 1,
		// and the download waits for the result. From API 30 on, m_isNeedRequestPermission
		// decides. Below 23 the download starts at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 30){
			//检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				//用户已经拒绝过一次，再次弹出权限申请对话框
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				} else {
					//申请权限，字符串数组内是一个或多个要申请的权限，1是申请权限结果的返回参数，在onRequestPermissionsResult可以得知申请结果
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				}
			}else {  //已经拥有该权限，可以做下载的动作
				downLoadXdfNewClick();
			}
		}else if(Build.VERSION.SDK_INT >= 30){
			if(!m_isNeedRequestPermission("申请权限\n下载文件需开启管理文件权限才能下载，请开启", () -> {})){
				downLoadXdfNewClick();
			}
		}else{
			downLoadXdfNewClick();
		}
	}
}
