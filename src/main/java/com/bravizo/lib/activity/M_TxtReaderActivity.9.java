package com.bravizo.lib.activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.listener.M_OnDocAddToUploadClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfA_NewGroup;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfActivity;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtil;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader screen for text files. It also handles upload of the open file, adding it to a library
 * group and saving the reading position.
 */
public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected,
M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener,M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener{

    public DbUtils m_dbUtils;
    String m_filePath;						//文件查询路径
    M_ReadingLog readingLog;			//阅读记录
    String m_md5;
    public boolean m_isUploading;						//标记当前是否有文件正在上传
    private View m_uploading_image_btn;
    private String mFileName;
    private M_BookPageFactory pagefactory;
    private LinearLayout m_doc_reader_groups_operation_bar;			//添加到书架的交互框
    private EditText m_doc_reader_groups_operation_title_input;
    private boolean m_orientationState_isLandscape;
    
	    //--上传当前文档
	private void m_uploadDocument() {
		if (m_filePath != null && m_filePath.length() > 0) {
            final File file = new File(m_filePath);
            if (file.length() > M_AppContext.MAX_FILE_SIZE) {
                M_Toast.showToast(this, file.getName() + "大于50M，无法上传", Toast.LENGTH_SHORT);
            } else {
            	// The upload starts only from this callback, after the network check. On a mobile
            	// network the user must confirm first.
            	M_BaseUtil.m_checkNetworkAndDo(this, "当前为移动网络，是否上传？", "上传", "再想想", new M_BaseUtil.DoNetworkListener() {
					
					@Override
					public void todo() {					
            try {
                M_DocLib m_docLib = m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                        .where("file_path", "=", Uri.decode(Uri.encode(m_filePath)))
                        .and("username", "=", M_AppContext.getM_user().getUsername()));
                  // The file name must contain a dot. "book.TXT" gives format "txt" and title
                  // "book". With no dot, substring(0, -1) on the next line throws.
                  String m_docfomat = mFileName.substring(mFileName.lastIndexOf(".") + 1, mFileName.length()).toLowerCase();
                
                String title = mFileName.substring(0,mFileName.lastIndexOf("."));
                M_Doc doc = new M_Doc();
                doc.setTitle(title);
				doc.setDocformat(m_docfomat);
				if (m_docLib != null) {
					doc.setImage(m_docLib.getImage());
				}
                //阅读器详情页面上传
                MobclickAgent.onEvent(M_TxtReaderActivity.this,"reader_detail_download_click");

                M_DocUpload m_doc = new M_DocUpload(doc);
                m_doc.setUsername(M_AppContext.getM_user().getUsername());
                m_doc.setM_file_path(m_filePath);
                M_OnDocAddToUploadClickListener onClickListener = new M_OnDocAddToUploadClickListener(m_doc, M_TxtReaderActivity.this);
                // This reuses the add-to-upload listener's logic directly. There is no clicked
                // view, so null is passed. The prepared record is read back from the listener
                // below.
                onClickListener.onClick(null);
                final M_DocUpload m_docUpload = onClickListener.getM_doc();
                //开启服务来上传文件
                M_AppContext.getM_uds(getApplication(), m_uploadDocService -> {
	                            // The uploading indicator and flag change only when the service
	                            // accepts the upload. The toast shows either way.
	                            if (m_uploadDocService.m_upload(m_docUpload)) {
									m_uploading_image_btn.setVisibility(View.VISIBLE);
	                                m_isUploading = true;
	                            }
	                            m_toast("开始上传");
	                    });
            } catch (DbException e) {
                e.printStackTrace();
            }
					}
				});			
            
            }
        }
	}
    
    @Subscribe
    public void m_addToNewGroup(M_SelectGroupDialogToMupdfA_NewGroup m_selectGroupDialogToMupdfA_newGroup) {
    	m_showAdd();
    }
    
    //--添加至文档组
    @Subscribe
    public void m_addToGroup(M_SelectGroupDialogToMupdfActivity m_addToGroup) {
    	//阅读器详情页面添加到库
    	MobclickAgent.onEvent(this, "reader_add_to_group_click");
    	M_ZLog.log(m_filePath);
    	try {
    		M_Lib m_lib = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(m_filePath))).and("username", "=", M_AppContext.getM_user().getUsername()));
    		// No library entry exists for this file and user, so one is created as a top-level
    		// item (type 0, parent "0").
    		if (m_lib == null) {
		    	// The new entry sorts after all existing ones. If the largest sort is 7, it gets
		    	// 8.
		    	double m_sort = M_LibLoadHelper.m_getLargestSort() + 1;
		        m_lib = new M_Lib();
		        m_lib.setM_file_path(Uri.decode(Uri.encode(m_filePath)));
		        m_lib.setM_sort(m_sort);
		        m_lib.setM_name("");
		        m_lib.setM_username(M_AppContext.getM_user().getUsername());
		        m_lib.setM_create_date(new Date());
		        m_lib.setM_type(0);
		        m_lib.setM_parent_id("0");
		        // The online id is "doc88_" plus a random UUID, and the public id copies it.
		        m_lib.setM_online_id("doc88_"+UUID.randomUUID());
		        m_lib.setM_public_id(m_lib.getM_online_id());
		        m_lib.setM_member_id("0");
		        m_dbUtils.save(m_lib);
		        //--同步数据库格式
		        M_DocLib m_docLib = m_dbUtils.findFirst(Selector.from(M_DocLib.class)
		                .where("file_path", "=", Uri.decode(Uri.encode(m_filePath)))
		                .and("username", "=", M_AppContext.getM_user().getUsername()));
		        if (m_docLib == null) {
		            m_docLib = new M_DocLib();
		            m_docLib.setDocformat(mFileName.substring(mFileName.lastIndexOf(".") + 1, mFileName.length()).toLowerCase());
		            m_docLib.setDate(new Date());
		            m_docLib.setM_file_path(Uri.decode(Uri.encode(m_filePath)));
		            m_docLib.setUsername(M_AppContext.getM_user().getUsername());
		            m_docLib.setTitle(mFileName.substring(0, mFileName.lastIndexOf(".")));
		            // A cover image is extracted only for pdf files.
		            if ("pdf".equals(m_docLib.getDocformat().toLowerCase())) {
		                m_docLib.setImage(M_CoverUtil.m_getImageAndPage(m_docLib).getPath());
		            }
		            M_ZLog.log("文件类型为：" + m_docLib.getDocformat());
		            M_ZLog.log("文件名为：" + m_docLib.getTitle());
		            m_dbUtils.save(m_docLib);
		        } else {
		            // An existing record gets a cover only when it has none and it is a pdf.
		            if ((m_docLib.getImage() == null || m_docLib.getImage().length() == 0)
		                    && "pdf".equals(m_docLib.getDocformat().toLowerCase())) {
		                m_docLib.setImage(M_CoverUtil.m_getImageAndPage(m_docLib).getPath());
		                m_dbUtils.update(m_docLib);
		            }
		            M_ZLog.log("文件" + m_filePath + "已存在");
		        }
    		}
    		
            // This re-reads the entry so m_lib is the persisted row, whether it was just saved or
            // already existed.
            m_lib = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(m_filePath))).and("username", "=", M_AppContext.getM_user().getUsername()));
    		// The target group is looked up by its online id. If either entry is missing, nothing
    		// changes and no toast is shown.
    		M_Lib m_lib2 = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("online_id", "=", m_addToGroup.m_group_id).and("username", "=", M_AppContext.getM_user().getUsername()));
    		if (m_lib != null && m_lib2 != null) {
    			m_lib.setM_parent_id(M_LibLoadHelper.m_getParentId(m_lib2));
    			M_AppContext.getDbUtils().update(m_lib);
    			M_ShelfRecordUtil.m_recordMoveInto(m_lib, m_lib2);
    			m_toast("添加成功");
    			EventBus.getDefault().post(new M_ToRefreshLib());
    		}
    		
    	} catch (DbException e) {
    		e.printStackTrace();
    	}
    }
    
    //--显示添加至文档组命名
    public void m_showAdd() {
    	m_doc_reader_groups_operation_bar.setVisibility(View.VISIBLE);
		// The bar is made visible first, then slides up from its own height while fading in over
		// 300 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(300);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(alphaAnimation);
		m_doc_reader_groups_operation_bar.startAnimation(animationSet);
    }
    
   //--隐藏添加至文档组命名框
    public void m_hideAdd() {
    	// This slides down by its own height while fading out over 300 ms.
    	TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(300);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(300);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(alphaAnimation);
		m_doc_reader_groups_operation_bar.startAnimation(animationSet);
		m_doc_reader_groups_operation_bar.setVisibility(View.GONE);
    }
    
    //--结束添加至文档组命名，做出实现命名
    private void m_end_edit() {
    	String m_group_name;
    	Editable name = m_doc_reader_groups_operation_title_input.getText();
    	// A null or blank-only name falls back to the default folder name. Otherwise the name with
    	// blanks removed is used.
    	if (name == null || M_StringUtils.m_replaceBlank(name.toString(), "").length() == 0) {
    		m_group_name = "新建文件夹";
    	} else {
    		m_group_name = M_StringUtils.m_replaceBlank(name.toString(), "");
    		if (M_StringUtils.m_containsEmoji(m_group_name)) {
    			// Returning here leaves the naming bar open so the name can be corrected.
    			M_Toast.showToast(M_TxtReaderActivity.this, "亲~不支持表情输入哦");
    			return;
    		}
	        if (M_StringUtils.m_isIllegalString(m_group_name)) {
	            M_Toast.showToast(M_TxtReaderActivity.this,"亲~文件夹名称含有不正确的字符");
	            return;
	        }
    	}
    	m_hideAdd();
    	
    	M_ZLog.log(m_filePath);
    	
    	// For the default user the group is built only in the local database. Otherwise the folder
    	// is first created through the API.
    	if (M_AppContext.isDefaultUser()) {
    		try {
        		M_Lib m_lib = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(m_filePath))).and("username", "=", M_AppContext.getM_user().getUsername()));
        		if (m_lib == null) {
			    	double m_sort = M_LibLoadHelper.m_getLargestSort() + 1;
			        m_lib = new M_Lib();
			        m_lib.setM_file_path(Uri.decode(Uri.encode(m_filePath)));
			        m_lib.setM_sort(m_sort);
			        m_lib.setM_name("");
			        m_lib.setM_username(M_AppContext.getM_user().getUsername());
			        m_lib.setM_create_date(new Date());
			        m_lib.setM_type(0);
			        m_lib.setM_parent_id("0");
			        m_lib.setM_online_id("doc88_"+UUID.randomUUID());
			        m_lib.setM_public_id(m_lib.getM_online_id());
			        m_lib.setM_member_id("0");
			        m_dbUtils.save(m_lib);
			        //--同步数据库格式
			        M_DocLib m_docLib = m_dbUtils.findFirst(Selector.from(M_DocLib.class)
			                .where("file_path", "=", Uri.decode(Uri.encode(m_filePath)))
			                .and("username", "=", M_AppContext.getM_user().getUsername()));
			        if (m_docLib == null) {
			            m_docLib = new M_DocLib();
			            m_docLib.setDocformat(mFileName.substring(mFileName.lastIndexOf(".") + 1, mFileName.length()).toLowerCase());
			            m_docLib.setDate(new Date());
			            m_docLib.setM_file_path(Uri.decode(Uri.encode(m_filePath)));
			            m_docLib.setUsername(M_AppContext.getM_user().getUsername());
			            m_docLib.setTitle(mFileName.substring(0, mFileName.lastIndexOf(".")));
			            if ("pdf".equals(m_docLib.getDocformat().toLowerCase())) {
			                m_docLib.setImage(M_CoverUtil.m_getImageAndPage(m_docLib).getPath());
			            }
			            M_ZLog.log("文件类型为：" + m_docLib.getDocformat());
			            M_ZLog.log("文件名为：" + m_docLib.getTitle());
			            m_dbUtils.save(m_docLib);
			        } else {
			            if ((m_docLib.getImage() == null || m_docLib.getImage().length() == 0)
			                    && "pdf".equals(m_docLib.getDocformat().toLowerCase())) {
			                m_docLib.setImage(M_CoverUtil.m_getImageAndPage(m_docLib).getPath());
			                m_dbUtils.update(m_docLib);
			            }
			            M_ZLog.log("文件" + m_filePath + "已存在");
			        }
        		}
        		
                m_lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(m_filePath))).and("username", "=", M_AppContext.getM_user().getUsername()));
                List<M_Lib> list = new ArrayList<M_Lib>();
                list.add(m_lib);
                m_groupNew(m_group_name, list);
        		m_toast("添加成功");
        		EventBus.getDefault().post(new M_ToRefreshLib());
        	} catch (DbException e) {
        		e.printStackTrace();
        	}
    		
    	} else {
    		M_Doc88Api.m_folder_addFolder(m_group_name, new M_RequestCallBack<String>() {

				@Override
				public void onSuccess(String response) {
					M_ZLog.log(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only a result of 1 counts as success. Any other result, an unparsable
						// response or a request failure shows the failure toast.
						if (jsonObject.getInt("result") == 1) {
							// The library list is reloaded before the file is added to a group.
							M_MyLibraryFragment.getInstance().m_reload();
							m_addToGroup();
						} else {
							m_toast("添加失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						m_toast("添加失败");
					}
				}

				@Override
				public void onFailure(Exception e, Request request) {
					m_toast("添加失败");
				}
    			
    		});
    	}
    	
    }
    
    //--新建文档组并将文档移入
 	public void m_groupNew(String m_group_name, List<M_Lib> m_docLibPaths) {
 		try {
 			double m_sort = M_LibLoadHelper.m_getLargestSort() + 1;
 			List<M_Lib> m_docLibsAdd = new ArrayList<M_Lib>();
 	        M_Lib m_lib = new M_Lib();
 	        m_lib.setM_sort(m_sort);
 	        m_lib.setM_name(m_group_name);
 	        m_lib.setM_username(M_AppContext.getM_user().getUsername());
 	        m_lib.setM_create_date(new Date());
 	        m_lib.setM_type(1);
 	        m_lib.setM_parent_id("0");
 	        m_lib.setM_online_id("doc88_"+UUID.randomUUID());
 	        m_lib.setM_public_id(m_lib.getM_online_id());
 	        m_lib.setM_member_id("0");
 	        m_lib.setM_docs(new ArrayList<M_Lib>());
 	        for (M_Lib m_docLibPath : m_docLibPaths) {
               M_Lib m_docLib = m_docLibPath;
               // Each child's parent id is derived from the new group before the group itself is
               // saved.
               m_docLib.setM_parent_id(M_LibLoadHelper.m_getParentId(m_lib));
               m_lib.getM_docs().add(m_docLib);
               m_dbUtils.update(m_docLib);
               if (m_docLib != null) {
             	  m_docLibsAdd.add(m_docLib);
               }
           }
	        m_dbUtils.save(m_lib);
	        // The saved row's id is read back by username and the random online id, which
	        // identifies the row just saved.
	        m_lib.setId(m_dbUtils.findFirst(Selector.from(M_Lib.class).where("username", "=", m_lib.getM_username()).and("online_id", "=", m_lib.getM_online_id())).getId());
	        // The caller's list is cleared here, so it must not be reused afterwards.
	        m_docLibPaths.clear();
	        M_ShelfRecordUtil.m_recordAdd(m_lib);
	        M_ShelfRecordUtil.m_recordMoveInto(m_docLibsAdd, m_lib);
 		} catch (DbException e) {
 			e.printStackTrace();
 		}
 		
 	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        M_ZLog.log("lifecycle:onSaveInstanceState");
        // Nothing is saved until both the reading log and the page factory exist.
        if (readingLog != null && pagefactory != null) {
            // The position is read on the calling thread before the task starts, so the background
            // work uses the value as it was at save time.
            final int m_position = pagefactory.getCurPostionBeg();
            // In portrait the page number is stored directly. In landscape the task below sets the
            // page instead.
            if (!m_orientationState_isLandscape){
                readingLog.setPage(pagefactory.getPageNum());
            }

            AsyncTask<Void, Integer, Void> asyncTask = new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // 横屏时记录的是字符位置，需换算成竖屏分页的页码
                        if (m_isLandscapeMode() || m_orientationState_isLandscape) {
                            // This picks the stored page whose range start_position up to
                            // start_position + length contains the position. For example, a page
                            // starting at 1000 with length 500 covers 1000 to 1499, so position
                            // 1200 maps to that page.
                            M_TxtPage m_txtPage = M_AppContext.getDbUtils().findFirst(Selector.from(M_TxtPage.class).where("md5", "=", m_md5).and("start_position", "<=", m_position)
                                    .and("start_position + length", ">", m_position));
                            if (m_txtPage != null) {
                                readingLog.setPage(m_txtPage.getM_page_num());
                            } else {
                                // If no stored page covers the position, the raw character
                                // position itself is written as the page.
                                readingLog.setPage(m_position);
                            }
                        }
                        // Only the date and page columns are written, so other fields of the
                        // reading log in the database stay unchanged.
                        m_dbUtils.update(readingLog, "date", "page");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            // This runs on the thread pool, so it is not queued behind other serial AsyncTasks.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
