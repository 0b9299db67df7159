package com.bravizo.reader.core;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnDocAddToLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfActivity;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.popup.M_ChargeBoard2PopupWindow;
import com.bravizo.lib.popup.M_ReaderMoreMenuPopupOnlineWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.UUID;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader screen for online and local documents. It handles adding the open document to a shelf
 * group, buying it, switching scroll mode and wiring the download item of the more menu.
 */
public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener
{
	public DbUtils m_dbUtils;
	private M_MuPDFReaderView mDocView;
	private String m_FilePath;
	private String m_fileName;
	private String m_format;
	public String m_file_id;
	public String m_work_id;
	public String m_local_path;
	private M_DocSrcXML m_xml ;
	private JSONObject m_doc_info;
	public boolean m_is_buy_click=false;
	public String m_p_code;
	private int m_p_download=0;
	public boolean m_isReadOnLine;
	private ImageView m_scrollModeImage;
	public boolean m_is_xdf;
	M_ReaderMoreMenuPopupOnlineWindow m_popup_more;
	View m_popup_layout;
	public int m_doc_score;
	public int m_doc_vip_score;

	/**
	 * Handles the group chosen in the select-group dialog. Online documents that are not xdf go by
	 * their server id. Local files and xdf documents go by path, and their shelf rows are created
	 * first when missing.
	 */
	@Subscribe
	public void m_addToGroup(M_SelectGroupDialogToMupdfActivity group)
	{
		MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_add_to_group_click");
		if (m_isReadOnLine&&(!m_is_xdf)) {
			M_Doc doc;
			if (m_xml != null) {
				doc = new M_Doc();
				doc.setTitle(m_xml.getP_name());
				doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
				doc.setP_code(m_xml.getP_code());
				doc.setP_id(m_xml.getP_id());
				doc.setImage(m_xml.getP_pic());
				try {
					// Adds the document to the shelf before the move. Any exception here is
					// dropped, so the move below still runs.
					M_OnDocAddToLibClickListener docAddToLibClickListener = new M_OnDocAddToLibClickListener(doc, M_MuPDFActivity.this, false);
					docAddToLibClickListener.onClick(null);
				} catch (Exception e) {
				}
				// The default user keeps the shelf only in the local database, so the move is done
				// on local rows. Other users ask the server instead.
				if (M_AppContext.isDefaultUser()) {
					try {
						final M_Lib lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=", doc.getP_id())
								.and("username", "=", M_AppContext.getM_user().getUsername()));
						final M_Lib parent = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("online_id", "=", group.m_group_id)
								.and("username", "=", M_AppContext.getM_user().getUsername()));
						if (lib != null && parent != null) {
							lib.setM_parent_id(M_LibLoadHelper.m_getParentId(parent));
							M_AppContext.getDbUtils().update(lib);
							//记录移动
							M_ShelfRecordUtil.m_recordMoveInto(lib, parent);
						}
						m_toast("添加成功");
						EventBus.getDefault().post(new M_ToRefreshLib());
					} catch (DbException e) {
						e.printStackTrace();
						m_toast("添加失败，请重试");
					}
				} else {
					M_Doc88Api.m_folder_addDoc(m_xml.getP_id(), group.m_group_id, new M_RequestCallBack<String>() {
						@Override
						public void onSuccess(String s) {
							try {
								JSONObject json = new JSONObject(s);
								if (json.getInt("result") == 1) {
									m_toast("添加成功");
									EventBus.getDefault().post(new M_ToRefreshLib());
								} else {
									m_toast(M_JsonUtil.m_getString(json, "message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								m_toast("添加失败，请重试");
							}
						}

						@Override
						public void onFailure(Exception e, Request request) {
							m_toast(getResources().getString(R.string.network_error));
						}
					});
				}
			} else {
				m_toast("文档信息缺失");
			}
		}else {
			M_ZLog.log(m_FilePath);

			// xdf documents are looked up by their local copy path, not by the opened file path.
			String path = m_FilePath;
			if(m_is_xdf){
				path = m_local_path;
			}
			M_ZLog.log(path);

			try {
			M_Lib ziduan = null;
				// The path goes through the same Uri.encode/Uri.decode round trip here and at
				// every save and lookup below. Changing it in one place only would stop rows from
				// matching.
				ziduan = (M_Lib) m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(path)))
						.and("username", "=", M_AppContext.getM_user().getUsername()));

			if (ziduan == null) {

				// One above the current largest sort value places the new entry after every
				// existing one, e.g. 12.0 gives 13.0.
				double largestSort = M_LibLoadHelper.m_getLargestSort();
				largestSort++;
				M_Lib lib = new M_Lib();
					lib.setM_file_path(Uri.decode(Uri.encode(path)));
				lib.setM_sort(largestSort);
				lib.setM_name("");
				lib.setM_username(M_AppContext.getM_user().getUsername());
				lib.setM_create_date(new Date());
				lib.setM_type(0);
				lib.setM_parent_id("0");
				// A random UUID keeps the online id unique for entries that exist only locally.
				// The public id reuses it.
				lib.setM_online_id("doc88_" + UUID.randomUUID());
				lib.setM_public_id(lib.getM_online_id());
				lib.setM_member_id("0");
				m_dbUtils.save(lib);
				M_DocLib userDoc = null;
					userDoc = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(path)))
							.and("username", "=", M_AppContext.getM_user().getUsername()));

				// A library row may already exist for this path even when the shelf row did not.
				if (userDoc == null) {
					userDoc = new M_DocLib();
					userDoc.setDocformat(m_getDocFormat(m_format));
					userDoc.setDate(new Date());
						userDoc.setM_file_path(Uri.decode(Uri.encode(path)));
					userDoc.setUsername(M_AppContext.getM_user().getUsername());
					userDoc.setTitle(m_fileName);
					//进行封面的提取
					String documentFormat = userDoc.getDocformat().toLowerCase();//进行转小写
					// Cover images are only extracted for PDF. Other formats keep no image.
					if ("pdf".equals(documentFormat)) {
						userDoc.setImage(M_CoverUtil.m_getImageAndPage(userDoc).getPath());
					}
					M_ZLog.log("文件类型为：" + userDoc.getDocformat());
					M_ZLog.log("文件名为：" + userDoc.getTitle());
						m_dbUtils.save(userDoc);
				} else {
					// Fills in a missing PDF cover on an existing row, only when the image is null
					// or empty.
					if((userDoc.getImage()==null||userDoc.getImage().length()==0) &&"pdf".equals(userDoc.getDocformat().toLowerCase())){
						userDoc.setImage(M_CoverUtil.m_getImageAndPage(userDoc).getPath());
							m_dbUtils.update(userDoc);
					}
					M_ZLog.log("文件" + path + "已存在");
				}
			}
			// Queried again so the same code handles both a row found earlier and one just saved.
			M_Lib lib = (M_Lib) m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(path)))
					.and("username", "=", M_AppContext.getM_user().getUsername()));
			final M_Lib parent = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("online_id", "=", group.m_group_id)
					.and("username", "=", M_AppContext.getM_user().getUsername()));

			if (lib != null && parent != null) {
				lib.setM_parent_id(M_LibLoadHelper.m_getParentId(parent));
				M_AppContext.getDbUtils().update(lib);
				//记录移动
				M_ShelfRecordUtil.m_recordMoveInto(lib, parent);
				m_toast("添加成功");
				EventBus.getDefault().post(new M_ToRefreshLib());
			}
		} catch (
		DbException e1) {
			// Database errors are only logged here; no toast is shown.
			e1.printStackTrace();
		}
	}
	}

	public void m_onChangeScrollModeClick() {
	// The stored value records the new mode: 1 for vertical scrolling, 0 for horizontal paging.
	// The icon shows the mode a further tap would switch to.
	if (M_ReaderView.getModeIsHorizontal()) {
		MobclickAgent.onEvent(this, "reader_v_mode_click");
		m_toast("已设置为垂直滚动");
		mDocView.setModeToHorizontal(false);
		SharedPreferences.Editor editor = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).edit();
		editor.putInt("READER_READ_MODE", 1);
		editor.commit();

		m_scrollModeImage.setImageResource(R.mipmap.icon_reader_to_horizontal);

	} else {
		MobclickAgent.onEvent(this, "reader_h_mode_click");
		m_toast("已设置为水平翻页");
		mDocView.setModeToHorizontal(true);
		SharedPreferences.Editor editor = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).edit();
		editor.putInt("READER_READ_MODE", 0);
		editor.commit();
		m_scrollModeImage.setImageResource(R.mipmap.icon_reader_to_vertical);
	}
}

	private void m_onBuyClick(View view) {

		MobclickAgent.onEvent(this, "download_doc_src_confirm_click");
		// The balance is in whole units and document scores are in hundredths, so the balance is
		// scaled by 100. For example, 3.5 becomes 350 against a score of 500.
		if (m_my_money * 100 >= m_doc_score) {

			m_payDoc();
		} else {
			//寻求充值以后进行购买
			m_is_buy_click = false;
			m_popup_layout = m_popup_layout;
			m_showHideView();
			M_ChargeBoard2PopupWindow m_popup = new M_ChargeBoard2PopupWindow(this);
			m_popup.setM_onHideClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					m_removeHideView();
				}
			});

			// Fallback price in whole units, kept if the document info below throws a
			// JSONException. The division is on floats, so a shortfall of 150 gives ceil(1.5) = 2.
			m_popup.m_setPrice((int) Math.ceil((m_doc_score - m_my_money * 100) / 100));


			try {
				//处理VIP
				int doc_score = m_doc_score;
				SharedPreferences prefs = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
				if (M_JsonUtil.m_getInt(m_doc_info, "if_vip_doc") == 1 && prefs.getBoolean("VIP_STATE", false)) {
					doc_score = (int) (Float.parseFloat(M_JsonUtil.m_getString(m_doc_info, "vip_price")) * 100);
					m_doc_vip_score = doc_score;
				}
				// With recharge_up the shortfall is rounded up to whole units and shown in
				// hundredths, so 150 becomes 200. Otherwise the exact shortfall, 150, is shown.
				if (M_JsonUtil.m_getInt(m_doc_info, "recharge_up") == 1) {
					m_popup.m_setPrice(((int) Math.ceil((doc_score - m_my_money * 100) / 100) * 100));

				} else {
					m_popup.m_setPrice(((int) (doc_score - m_my_money * 100)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			m_popup.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Buys the current document. On success m_is_buy_click is set, so the download info request
	 * that follows starts the download at once.
	 */
	private void m_payDoc() {
		M_Toast.showToast(M_MuPDFActivity.this, "请求购买", Toast.LENGTH_SHORT);
		M_Doc88Api.m_buyDoc(m_p_code, new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String m_response) {
				M_ZLog.log("m_response:" + m_response);

				JSONObject m_json;
				try {
					m_json = new JSONObject(m_response);
					if (m_json.getInt("result") == 1) {
						m_is_buy_click = true;
						M_Doc doc = new M_Doc();
						doc.setTitle(m_xml.getP_name());
						doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
						doc.setP_code(m_xml.getP_code());
						doc.setP_id(m_xml.getP_id());
						doc.setImage(m_xml.getP_pic());
						M_OnDocAddToLibClickListener listener = new M_OnDocAddToLibClickListener(doc, M_MuPDFActivity.this);
						listener.onClick(null);
						//阅读器充值稿件购买成功;
						MobclickAgent.onEvent(getBaseContext(), "download_doc_src_charge_success_click");

						// When m_p_download is 3 the document is reloaded instead of requesting
						// download info again.
						if (m_p_download == 3) {
							m_reloadDoc();
						} else {
							m_initDownload(m_popup_layout, m_popup_more);
						}
						EventBus.getDefault().post(new M_ToRefreshLib());

					} else {
						//购买失败
						m_is_buy_click = false;
					}
					// Both keys are checked, so a response carrying msg and message shows two
					// toasts.
					if (m_json.has("msg")) {
						M_Toast.showToast(M_MuPDFActivity.this, m_json.getString("msg"), Toast.LENGTH_SHORT);
					}
					if (m_json.has("message")) {
						M_Toast.showToast(M_MuPDFActivity.this, m_json.getString("message"), Toast.LENGTH_SHORT);
					}

				} catch (
						JSONException e) {

					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Exception e, Request request) {
				M_ZLog.log("m_response=" + request.toString());
			}
		});
	}

	public void m_getMoney() {
		M_Doc88Api.m_getMoney(new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				DecimalFormat df = new DecimalFormat("###0.00");
				// Only replies of 1 to 14 characters are parsed. Anything else leaves the previous
				// balance in place.
				if (s.length() < 15 && s.length() > 0) {
					m_my_money = Float.parseFloat(s);
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
			}
		});
	}

	public float m_my_money;

	/**
	 * Does nothing until both the more menu layout and its popup have been set.
	 */
	public void m_initDownload(){
		if(m_popup_layout!=null&&m_popup_more!=null) {
			m_initDownload(m_popup_layout, m_popup_more);
		}
	}
	/**
	 * 更多菜单的下载
	 */
	public void m_initDownload(final View m_last_page, final PopupWindow m_popup) {
		// Binds the download item of the more menu. Offline it shows a network error, for the
		// default user a login prompt, otherwise the server answer decides.
		if (M_BaseUtil.isNetworkAvailable()) {
			if (M_AppContext.isDefaultUser()) {
				m_last_page.findViewById(R.id.popup_reader_more_menu_download).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						M_BaseUtil.m_show_login_alert(M_MuPDFActivity.this, "您尚未登录\n登录后，可以下载文档到本地");
						m_popup.dismiss();
					}
				});
			} else {
				M_Doc88Api.m_getDownload(m_p_code, m_file_id, m_work_id, new M_RequestCallBack<String>() {
					@Override
					public void onSuccess(String m_response) {
						M_ZLog.log(m_p_code + "m_response=" + m_response);
						JSONObject m_json;
						try {
							m_json = new JSONObject(m_response);
							//判断是否上一步点击了购买

							if (m_json.getInt("result") == 1) {
								// The flag is cleared before downloading, so one purchase leads to
								// one automatic download only.
								if (m_is_buy_click) {
									//点击过购买以后直接下载
									m_is_buy_click = false;
									m_downloadDocument(m_json);
								}

							}
							if (m_last_page != null) {
								// Result 1 downloads with the returned info, 2 means the order is
								// under review, and anything else goes to the second download
								// path.
								if (m_json.getInt("result") == 1) {
									((TextView) m_last_page.findViewById(R.id.popup_reader_more_menu_download_text)).setText("下载");
									m_last_page.findViewById(R.id.popup_reader_more_menu_download).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											//阅读器下载-稿件下载;
											MobclickAgent.onEvent(getBaseContext(), "download_doc_src_click");
											// On API 23 to 29, writing storage needs the runtime
											// permission. A click without it only requests it with
											// code 1 and starts no download here. API 30 and up
											// uses the file management check, and below 23 the
											// permission is granted at install.
											if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
												if (M_MuPDFActivity.this.checkSelfPermission(
														Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
													if (ActivityCompat.shouldShowRequestPermissionRationale(M_MuPDFActivity.this,
															Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
														M_MuPDFActivity.this.requestPermissions(new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
													} else {
														M_MuPDFActivity.this.requestPermissions(new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
													}
												} else {
													more_menu_downloadNew(m_popup, m_json);
												}
											} else if(Build.VERSION.SDK_INT >= 30){
												// The download starts only when no further
												// permission request is needed. The passed callback
												// does nothing.
												if(!m_isNeedRequestPermission("申请权限\n下载文件需开启管理文件权限才能下载，请开启", ()->{}))
												{
													more_menu_downloadNew(m_popup, m_json);
												}
											}  else {
												more_menu_downloadNew(m_popup, m_json);
											}
									}
									});
								} else if (m_json.getInt("result") == 2) {
									//订单审核中不能下载
									((TextView) m_last_page.findViewById(R.id.popup_reader_more_menu_download_text)).setText("下载");

								m_last_page.findViewById(R.id.popup_reader_more_menu_download).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (M_BaseUtil.isNetworkAvailable()) {
											M_Toast.showToast(M_MuPDFActivity.this, "订单审核中，请稍候再试", Toast.LENGTH_SHORT);
										} else {
											m_toast(getString(R.string.network_error));
										}
									}
								});

								} else {
									m_last_page.findViewById(R.id.popup_reader_more_menu_download).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											MobclickAgent.onEvent(getBaseContext(), "download_doc_src_click");
											// Same permission rules by API level as for result 1.
											if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
												if (M_MuPDFActivity.this.checkSelfPermission(
														Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
													if (ActivityCompat.shouldShowRequestPermissionRationale(M_MuPDFActivity.this,
															Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
														M_MuPDFActivity.this.requestPermissions(new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
													} else {
														M_MuPDFActivity.this.requestPermissions(new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
													}
												} else {
													more_menu_downloadNew2(m_popup);
												}
											} else if(Build.VERSION.SDK_INT >= 30){
												if(!m_isNeedRequestPermission("申请权限\n下载文件需开启管理文件权限才能下载，请开启", ()->{}))
												{
													more_menu_downloadNew2(m_popup);
												}
											}  else {
												more_menu_downloadNew2(m_popup);
											}
										}
									});
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Exception e, Request request) {
						m_toast(getString(R.string.network_error));
					}
				});

			}
		} else {
			m_last_page.findViewById(R.id.popup_reader_more_menu_download).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					m_toast(getString(R.string.network_error));
					m_popup.dismiss();
				}
			});

		}
	}
}
