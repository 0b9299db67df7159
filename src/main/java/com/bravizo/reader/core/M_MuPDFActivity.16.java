package com.bravizo.reader.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.adapter.M_PostilAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_Doc88TextProgressBar;
import com.bravizo.lib.model.PaintSettingsBean;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.docSrc.M_PP;
import com.bravizo.lib.model.initFile.M_DocSrcState;
import com.bravizo.lib.popup.M_TipViewPopup;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_CreateGUID;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_PostilUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport,M_SrcFileOperation.SrcCallback,M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener
{

	/*============= 参数定义开始 ==============*/

	//存储所操作的资源编号
	public String m_p_code;

	private AcceptMode mAcceptMode;

	enum AcceptMode	{Highlight, Underline, StrikeOut,Ink,CopyText,SQUARE, CIRCLE, INDICATE_LINE, LINE}

	Doc88Core core;                                        //解读文档的核心类
	private M_MuPDFReaderView mDocView;			//主要显示文档的控件
	M_MuPDFPageAdapter m_adapter;

	/**
	 * The order of these constants must match the order of the children of m_topBarSwitcher,
	 * because ordinal() is passed to setDisplayedChild as the child index.
	 */
	enum TopBarMode {Main, Search, Annot, Delete, More, Accept}   //顶部导航栏模式

	private TopBarMode mTopBarMode;

	private ViewAnimator m_topBarSwitcher;                       //右上角的导航栏

	AlertDialog.Builder mAlertBuilder;

	// 标志，是否启动了进程,是否下载完毕
	public boolean m_isRuning;

	public M_SrcFileOperation m_sfoperation;
	private M_DocSrcXML m_xml;

	public Timer m_Timer;


	//更新进度条
	public TextView m_uploading_image_btn_progress;


	//底部彈出菜單
	List<PaintSettingsBean> postilList = new ArrayList<PaintSettingsBean>();

	private M_PostilAdapter m_adapter1;

	//标记图片
	private ImageView m_doc_reader_mark_image;


	/*============= 参数定义结束 ==============*/


	private void selestChildType(String childType) {
		// An unrecognised childType leaves the mode, stroke type and top bar as they were.
		switch (childType){
			case "shapePencil":
				mTopBarMode=TopBarMode.Accept;
				mAcceptMode = AcceptMode.Ink;
				mDocView.setPaintStrockType("PAINT");
				break;
			case "square":
				mTopBarMode=TopBarMode.Accept;
				mAcceptMode = AcceptMode.SQUARE;
				mDocView.setPaintStrockType("SQUARE");
				m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
				break;
			case "circle":
				mTopBarMode=TopBarMode.Accept;
				mAcceptMode = AcceptMode.CIRCLE;
				mDocView.setPaintStrockType("CIRCLE");
				m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
				break;
			case "indicate_line":
				mTopBarMode=TopBarMode.Accept;
				mAcceptMode = AcceptMode.INDICATE_LINE;
				mDocView.setPaintStrockType("INDICATE_LINE");
				m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
				break;
			case "line":
				mTopBarMode= TopBarMode.Accept;
				mAcceptMode = AcceptMode.LINE;
				mDocView.setPaintStrockType("LINE");
				m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
				break;

		}
	}

	//退出标注状态，取消所有选中
	private void outPostil() {
		// Annotation and text selection are cleared only when a page is displayed, but the menu
		// items below are always unselected and the adapter refreshed.
		M_MuPDFView pageView = (M_MuPDFView) mDocView.getDisplayedView();

		if (pageView != null) {
			mDocView.setPaintStrockBean(null);
			pageView.deselectAnnotation();
			pageView.deselectText();
			pageView.cancelDraw();
			m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
			mDocView.setMode(M_MuPDFReaderView.Mode.Viewing);
		}
		for(int i=0;i<postilList.size();i++){
			postilList.get(i).setSelect(false);
			postilList.get(i).setChildIsSelect(false);
		}
		m_adapter1.notifyDataSetChanged();

	}

	//底部弹出菜单
	private M_TipViewPopup tipViewPopup;



	private LinearLayout postilVa;

	private View accepRl;

	boolean isPageTopPoint;

	private void postilShow(boolean b) {
		isPageTopPoint=b;
		// 设置标注可见性
		accepRl.setVisibility(b ? View.VISIBLE : View.GONE);
		postilVa.setVisibility(b ? View.VISIBLE : View.GONE);

	}


	private void m_binderService() {
	}

	/**
	 * 处理添加或修改标注
	 * @param isA 是否为修改（否则在有选中区域时添加）
	 * @param chooseType 标注类型
	 * @param color 标注颜色
	 */
		private void upToPostil(boolean isA,String chooseType,String color){

			// The stored page number is 1-based: an index past the end is clamped to the last page
			// first, so with 10 pages index 12 becomes 9 and is saved as "10".
			int pageNum = mDocView.getDisplayedViewIndex();
			M_ZLog.log("onItemClick:");
			//防止页码超出实际页数
			if (pageNum >= core.countPages())
				pageNum = core.countPages() - 1;
			pageNum++;
			//获取当前时间
			String now_time = System.currentTimeMillis() + "";
			//选中的区域
			List<RectF> areas;
			//标注大小
			ArrayList<RectF> m_rect;
			ArrayList<RectF> areass;
			int sw = 3;
			//标注opacity
			String opacity = "100";
			//标注type
			String type = "highlight";

			PostilDbDetail postilDetail = null;
			// Unknown types keep type "highlight" and sw 3, with opacity 60 instead of the
			// highlight's 70.
			if (chooseType.equals("高亮")) {
				mAcceptMode= AcceptMode.Highlight;
				sw = 0;
				type = "highlight";
				opacity = "70";
			} else if (chooseType.equals("下划线")) {
				mAcceptMode= AcceptMode.Underline;
				sw = 4;
				type = "underline";
			} else if (chooseType.equals("波浪线")) {
				mAcceptMode= AcceptMode.Ink;
				sw = 4;
				type = "squiggly";
			} else if (chooseType.equals("删除线")) {
				mAcceptMode= AcceptMode.StrikeOut;
				sw = 4;
				type = "strikeout";
			} else {
				opacity = "60";
			}

			if (mDocView.getDisplayedView() instanceof M_MuPDFPageView) {
				//获得选中的区域
				areas = ((M_MuPDFPageView) mDocView.getDisplayedView()).m_getSelectAreas();

				//不为空添加标注
				if (areas.size() > 0) {
					postilDetail = new PostilDbDetail();
					postilDetail.setM_token(M_AppContext.getM_user().getTokenid());
					postilDetail.setP_code(m_getFileId());
					postilDetail.setM_color(color);
					postilDetail.setDb_id(M_CreateGUID.GenerateGUID());
					postilDetail.setM_UpdataTime(now_time);
					postilDetail.setM_createTime(now_time);
					postilDetail.setM_opacity(opacity);
					postilDetail.setSw(sw);
					postilDetail.setPage(pageNum + "");
					postilDetail.setM_type(type);
					areass = new ArrayList<RectF>();
					areass.addAll(areas);
					m_rect = areass;
					// The bounding rect comes from the selected areas before any strikeout
					// conversion replaces areass.
					postilDetail.setM_rect(m_postilRect(m_rect));
					if("strikeout".equals(type)){
						areass=PencilListToSt(areas);
					}
					postilDetail.setM_areas(areass);

					((M_MuPDFPageView) mDocView.getDisplayedView()).addPostilBoxes(postilDetail);
				}
			}

			//添加新标注，否则修改选中的标注
			if (!isA&&postilDetail!=null) {

				// A new annotation is saved only when not modifying and something was selected;
				// otherwise the currently selected annotation, if any, is updated.
				M_PostilUtil.m_addPostil(M_MuPDFActivity.this,postilDetail);
				tipViewPopup.dismiss();
			} else {
				if (mDocView != null) {

					M_MuPDFPageView pageView = (M_MuPDFPageView) mDocView.getDisplayedView();
					PostilDbDetail postilSelected = pageView.getM_postilSelected();

					if (postilSelected != null) {
						PostilDbDetail postilD = new PostilDbDetail();
						postilD.setDb_id(postilSelected.getDb_id());
						postilD.setM_type(type);
						postilD.setM_color(color);
						postilD.setM_opacity(opacity);
						postilD.setM_UpdataTime(System.currentTimeMillis() + "");
						postilD.setM_createTime(postilSelected.getM_createTime());
						postilD.setM_token(M_AppContext.getM_user().getTokenid());
						postilD.setP_code(m_p_code);
						postilD.setSw(sw);
						postilD.setPage(postilSelected.getPage());
						postilD.setM_rect(postilSelected.getM_rect());

						ArrayList<RectF> m_newlines = postilSelected.getM_areas();

						for(int i = 0 ;i < m_newlines.size(); i++){
							//高亮
							if(postilSelected.getM_type().equals("highlight")){
								//下划线
								if(postilD.getM_type().equals("underline")){
									// Highlight to underline collapses each box onto its bottom
									// edge: top 100, bottom 120 becomes a zero-height line at 120.
									m_newlines.get(i).top = m_newlines.get(i).bottom;
								}
								//波浪线
								else if(postilD.getM_type().equals("squiggly")){
									m_newlines.get(i).top = m_newlines.get(i).bottom;
								}
								//删除线
								else if(postilD.getM_type().equals("strikeout")){
									//就是取中间这条线
									float middle = m_newlines.get(i).top + (m_newlines.get(i).bottom - m_newlines.get(i).top)/2;
									// For a box from 100 to 120 the strikeout line lies at 110.
									m_newlines.get(i).bottom = middle;
									m_newlines.get(i).top = middle;
								}
							}else
								//下划线
							if(postilSelected.getM_type().equals("underline")){
								//高亮
								if(postilD.getM_type().equals("highlight")){
									// A line is widened upward by 16 into a box: a line at 120
									// becomes 104 to 120.
									m_newlines.get(i).top = m_newlines.get(i).bottom - 16;
								}
								//波浪线
								else if(postilD.getM_type().equals("squiggly")){
								}
								//删除线
								else if(postilD.getM_type().equals("strikeout")){
									// The line is moved up by 7, so an underline at 120 becomes a
									// strikeout at 113.
									m_newlines.get(i).bottom = m_newlines.get(i).bottom - 7;
									m_newlines.get(i).top = m_newlines.get(i).bottom;
								}

							} else
							//波浪线
							if(postilSelected.getM_type().equals("squiggly")){
								//高亮
								if(postilD.getM_type().equals("highlight")){
									if( m_newlines.get(i).bottom - m_newlines.get(i).top > 1 ) {//如果<1，可能是笔画尺寸很小，而且画得直。
										m_newlines.get(i).top = m_newlines.get(i).bottom - 16;
									}
								}
								//下划线
								else if(postilD.getM_type().equals("underline")){
								}
								//删除线
								else if(postilD.getM_type().equals("strikeout")){
									m_newlines.get(i).bottom = m_newlines.get(i).bottom - 7;
									m_newlines.get(i).top = m_newlines.get(i).bottom;
								}
							} else
							//删除线
							if(postilSelected.getM_type().equals("strikeout")){
								//高亮
								if(postilD.getM_type().equals("highlight")){
									// The strikeout line is widened by 7 each way: a line at 110
									// becomes a box from 103 to 117.
									m_newlines.get(i).top = m_newlines.get(i).top - 7;
									m_newlines.get(i).bottom = m_newlines.get(i).bottom + 7;
								}
								//下划线
								else if(postilD.getM_type().equals("underline")){
									// The strikeout line is moved down by 7 to serve as the
									// underline: 110 becomes 117.
									m_newlines.get(i).bottom = m_newlines.get(i).top + 7;
									m_newlines.get(i).top = m_newlines.get(i).top + 7;
								}
								//波浪线
								else if(postilD.getM_type().equals("squiggly")){
									m_newlines.get(i).bottom = m_newlines.get(i).top + 7;
									m_newlines.get(i).top = m_newlines.get(i).top + 7;
								}
							}

						}

						postilD.setM_areas(m_newlines);
						// 删除修改前的标注
						pageView.m_removePostilSelected();
						// 绘制修改后的标注，可能是修改了标注颜色等
						pageView.addPostilBoxes(postilD);
						// The page view is already redrawn before the update is sent, so on
						// failure the annotations are reloaded to replace the local change.
						M_PostilUtil.m_updatePostilDetail(M_MuPDFActivity.this,postilSelected,postilD, new M_PostilUtil.M_PostilUtilCallBack<PostilDbDetail>() {
							@Override
							public void onHandleSuccess(PostilDbDetail result) {
								tipViewPopup.dismiss();
							}

							@Override
							public void onHandleFailure(PostilDbDetail result) {
								m_getPostil();
								M_Toast.showToast(M_MuPDFActivity.this,"更新失败，请稍后重试");

							}
						});
					}
				}
			}
		}

	private void showInfo(String msg)
	{

	}

	@Override
	public void performPickFor(M_FilePicker picker)
	{
	}
	public void createAlertWaiter()
	{
	}





	private static class MyHandler extends Handler
	{
		/**
		 * Held weakly so pending messages do not keep a finished activity alive; every case below
		 * assumes get() stayed non-null after the check at the top.
		 */
		private final WeakReference<M_MuPDFActivity> mActivity;

		public MyHandler(M_MuPDFActivity activity)
		{
			mActivity = new WeakReference<M_MuPDFActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if(mActivity.get() == null){
				return;
			}
			switch (msg.what)
			{
			case 1:
				if(mActivity.get().m_xml ==null || mActivity.get().mDocView == null)
					break;
				int page_index = mActivity.get().mDocView.getDisplayedViewIndex();
				if(mActivity.get().mDocView.getDisplayedView() instanceof M_PageView) {
					M_PageView current_pv = (M_PageView) mActivity.get().mDocView.getDisplayedView();
					if (current_pv != null) {
						M_Doc88TextProgressBar current_busy = current_pv.getmBusyIndicator();
						if (current_busy != null) {
							// The page index must be within both the page structure list and the
							// page count before the lookups below.
							if(page_index >= mActivity.get().m_xml.getP_struct().getPs().size()|| page_index >= mActivity.get().m_xml.getP_pagecount())
								break;
							M_PP current_pp = mActivity.get().m_xml.getP_struct().getPs().get(page_index);
							// The page's head number is 1-based, while the head list and the
							// downloaded-size array are 0-based.
							int head_index = current_pp.getE() - 1;

							int head_size = mActivity.get().m_xml.getP_struct().getHs().get(head_index).getContent();
							M_DocSrcState current_src_state = M_DocSrcStateUtil.m_getTheInstance(mActivity.get().m_p_code);
							if(current_src_state != null) {
								//本页+本头文件总大小
								int size_total = head_size + current_pp.getL();
								//本页+本头文件已下载大小
								int size_current = current_src_state.getM_head_file_size()[head_index] + current_src_state.getM_page_file_size()[page_index];

								// Large totals are scaled down together: 2,500,000 total and
								// 1,200,000 downloaded give max 250 and progress 120.
								if(size_total > 1000000) {
									size_total = size_total/10000;
									size_current = size_current/10000;
								}

								if (size_current < 0) {
									size_current = 0;
								}
								// A non-positive total shows an empty bar out of 100; a downloaded
								// size above the total shows a full bar.
								if(size_total <= 0){
									current_busy.setMax(100);
									current_busy.setProgress(0);
									break;
								}if (size_current > size_total) {
									current_busy.setMax(100);
									current_busy.setProgress(100);
								} else {
									current_busy.setMax(size_total);
									current_busy.setProgress(size_current);
								}
							}
						}
					}
				}
				break;
			case 2:
				// The timer is also set to null after it is cancelled.
				mActivity.get().m_Timer.cancel();
				mActivity.get().m_Timer = null;
				break;
			case 3:
				M_ZLog.log("再次尝试下载");
				// The document source XML is fetched again only while m_isRuning is set.
				if (mActivity.get().m_isRuning)
				{
					mActivity.get().m_sfoperation.downloadDocSrcXML(mActivity.get().m_p_code);
				}
				break;

			// 更新标记
			case 4:
				if(mActivity.get()!=null)
					mActivity.get().m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_delete_mark);
				break;
			case 5:
				if(mActivity.get()!=null&&mActivity.get().m_doc_reader_mark_image!=null)
					mActivity.get().m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_add_mark);
				break;
			case 6:
				mActivity.get().createUI(msg.getData());
				break;
				// 当前页尚未显示时，重新请求显示该页
			case 7:
				if (mActivity.get().m_adapter == null||mActivity.get().mDocView == null)
					break;
				if (mActivity.get().mDocView.getDisplayedView() instanceof M_MuPDFPageView)
				{
					M_MuPDFPageView pv = (M_MuPDFPageView) mActivity.get().mDocView.getDisplayedView();
					if(pv != null && !pv.isShow){
						// This returns without reaching super.handleMessage.
						if(M_AppContext.instance == null)
							return ;
						M_AppContext.getM_bgds(M_AppContext.instance, m_bgds -> {
							// The activity reference is checked again inside the callback before
							// the retry request uses it.
							if(mActivity != null && mActivity.get()!=null){
								m_bgds.m_retryShowPage(mActivity.get().m_p_code, mActivity.get().mDocView.getDisplayedViewIndex());
							}
						});
					}
				}
				break;
				// 显示消息
			case 8:
				Bundle b1 = msg.getData();
				String messageStr = b1.getString("message");
				if (messageStr != null)
				{
					M_Toast.showToast(mActivity.get(), messageStr, Toast.LENGTH_SHORT);
				}
				break;
			case 9:
				int progress = msg.arg1;
				mActivity.get().m_uploading_image_btn_progress.setText(progress+"%");
				break;
			case 10:
				Resources res = mActivity.get().getResources();
				AlertDialog alert = mActivity.get().mAlertBuilder.create();
				alert.setTitle(String.format(res.getString(R.string.cannot_open_document_Reason), msg.getData().getString("cannot_open_reason")));
				alert.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.get().getString(R.string.dismiss), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Dismissing the cannot-open dialog also closes the reader.
								mActivity.get().finish();
							}
						});
				alert.show();
				break;
			case 11:
				mActivity.get().requestPassword(msg.getData());
			case 12:
				mActivity.get().onDownloadXdfClick();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	public void OnLikeButtonClick(View v){
	}

	// Volume and pitch voice control
	@Override
	public void m_onVolumeChange(int doubleClick) {
	}

	@Override
	public void m_onPitchChange(int doubleClick){
	}

}
