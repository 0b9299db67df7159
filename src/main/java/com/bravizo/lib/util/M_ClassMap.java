/*
 * Maps short string keys to activity classes, so other code can choose a screen by name instead of
 * naming the class directly. The table is filled once, in a static initializer that runs when the
 * class is first initialized. After that it is read only through the single lookup method, which
 * returns null for any key that is absent. Several keys share one class. One key is inserted
 * twice, and the later insertion is the one kept. The values are raw Class objects, which is why
 * unchecked warnings are suppressed for the whole class.
 */
package com.bravizo.lib.util;

import com.bravizo.lib.activity.M_AddBookListActivity;
import com.bravizo.lib.activity.M_AddBookListFromDoc88Activity;
import com.bravizo.lib.activity.M_AddBookListFromGroupActivity;
import com.bravizo.lib.activity.M_AddBookListFromMyDocActivity;
import com.bravizo.lib.activity.M_AddBookListFromMyDocActivityBackup;
import com.bravizo.lib.activity.M_AddLibFromDoc88Activity;
import com.bravizo.lib.activity.M_AddLibFromFolderActivity;
import com.bravizo.lib.activity.M_AddLibFromLocalActivity;
import com.bravizo.lib.activity.M_AddLibFromLocalScanActivity;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_BookListBatchDownloadActivity;
import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.activity.M_CategoryActivity;
import com.bravizo.lib.activity.M_CategoryBooksActivity;
import com.bravizo.lib.activity.M_CategoryResultActivity;
import com.bravizo.lib.activity.M_Category_3_Activity;
import com.bravizo.lib.activity.M_CommentActivity;
import com.bravizo.lib.activity.M_CropIconActivityBackup;
import com.bravizo.lib.activity.M_DocFromThirdPartActivity;
import com.bravizo.lib.activity.M_DownloadUploadManagerActivity;
import com.bravizo.lib.activity.M_EditBookListActivity;
import com.bravizo.lib.activity.M_EditDocActivity;
import com.bravizo.lib.activity.M_FileBrowerActivity;
import com.bravizo.lib.activity.M_FileBrowerActivity2;
import com.bravizo.lib.activity.M_FileBrowerScanActivity;
import com.bravizo.lib.activity.M_FindPasswordActivity;
import com.bravizo.lib.activity.M_FindPasswordSuccessActivity;
import com.bravizo.lib.activity.M_FriendSearchActivity;
import com.bravizo.lib.activity.M_FromUrlActivity;
import com.bravizo.lib.activity.M_HelloActivity;
import com.bravizo.lib.activity.M_ImageBrowerActivity;
import com.bravizo.lib.activity.M_InformActivity;
import com.bravizo.lib.activity.M_LoginActivity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_MarkActivity;
import com.bravizo.lib.activity.M_MarkTxtActivity;
import com.bravizo.lib.activity.M_MyLibGroupInfoActivity;
import com.bravizo.lib.activity.M_MyLibGroupsActivity;
import com.bravizo.lib.activity.M_NewsDocPublishActivity;
import com.bravizo.lib.activity.M_NewsPublishActivity;
import com.bravizo.lib.activity.M_NoDocActivity;
import com.bravizo.lib.activity.M_PayResultInfoActivity;
import com.bravizo.lib.activity.M_PersonalAboutActivity;
import com.bravizo.lib.activity.M_PersonalCacheActivity;
import com.bravizo.lib.activity.M_PersonalEditDescriptionActivity;
import com.bravizo.lib.activity.M_PersonalEditNicknameActivity;
import com.bravizo.lib.activity.M_PersonalFootprintActivity;
import com.bravizo.lib.activity.M_PersonalFriendsActivity;
import com.bravizo.lib.activity.M_PersonalIndexActivity;
import com.bravizo.lib.activity.M_PersonalInfoActivity;
import com.bravizo.lib.activity.M_PersonalMessageActivity;
import com.bravizo.lib.activity.M_PersonalMessageDetailActivity;
import com.bravizo.lib.activity.M_PersonalMyDocActivity;
import com.bravizo.lib.activity.M_PersonalMyDocToShareActivity;
import com.bravizo.lib.activity.M_PersonalMyDocToShareActivityBackup;
import com.bravizo.lib.activity.M_PersonalMyTaskActivity;
import com.bravizo.lib.activity.M_PersonalSafeActivity;
import com.bravizo.lib.activity.M_PersonalSafeBindingPhoneActivity;
import com.bravizo.lib.activity.M_PersonalSafeResetPassword;
import com.bravizo.lib.activity.M_PersonalSafechangePhoneActivity;
import com.bravizo.lib.activity.M_PersonalScoreActivity;
import com.bravizo.lib.activity.M_PersonalSettingActivity;
import com.bravizo.lib.activity.M_PersonalSettingNewMessageNotifyDetailActivity;
import com.bravizo.lib.activity.M_PersonalSettingVersionActivity;
import com.bravizo.lib.activity.M_PersonalStateActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.activity.M_RegisterActivity;
import com.bravizo.lib.activity.M_RegisterBasicInfoActivity;
import com.bravizo.lib.activity.M_SearchBaseActivity;
import com.bravizo.lib.activity.M_SearchDocBookActivity;
import com.bravizo.lib.activity.M_SearchMyDocActivity;
import com.bravizo.lib.activity.M_SearchTaskActivity;
import com.bravizo.lib.activity.M_TaskDetailActivity;
import com.bravizo.lib.activity.M_TaskDetailWorksActivity;
import com.bravizo.lib.activity.M_TaskEditActivity;
import com.bravizo.lib.activity.M_TaskPayChargeActivity;
import com.bravizo.lib.activity.M_TaskPayInfoActivity;
import com.bravizo.lib.activity.M_TaskPublishActivity;
import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.activity.M_WebViewActivity;
import com.bravizo.lib.activity.M_WelcomeGuideActivity;
import com.bravizo.lib.activity.M_WorkPublishActivity;
import com.bravizo.lib.personalmybooklist.M_PersonalMyBooklistActivity_VP;
import com.bravizo.lib.scanner.M_CaptureActivity;
import com.bravizo.reader.core.M_MuPDFActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class M_ClassMap {
	/**
	 * Holds raw Class values. The map is private and read only by the lookup method, so its
	 * entries cannot change after the static block finishes.
	 */
	private static Map<String, Class> m_map;
	static{
		// A plain HashMap without synchronization. Class initialization finishes filling it before
		// any thread can call the lookup method, and nothing writes to it afterwards.
		m_map = new HashMap<String, Class>();
		// Most keys are the lowercase, underscore-separated class name without the prefix and the
		// Activity suffix. For example, M_AddBookListActivity becomes "add_book_list". Some keys
		// below do not follow this pattern.
		m_map.put("add_book_list",                          M_AddBookListActivity.class);
		m_map.put("add_book_list_from_doc",                 M_AddBookListFromDoc88Activity.class);
		m_map.put("add_book_list_from_group",               M_AddBookListFromGroupActivity.class);
		m_map.put("add_book_list_from_my_doc",              M_AddBookListFromMyDocActivity.class);
		m_map.put("add_book_list_from_my_doc_backup",       M_AddBookListFromMyDocActivityBackup.class);
		m_map.put("add_lib_from_doc",                       M_AddLibFromDoc88Activity.class);
		m_map.put("add_lib_from_folder",                    M_AddLibFromFolderActivity.class);
		m_map.put("add_lib_from_local",                     M_AddLibFromLocalActivity.class);
		m_map.put("add_lib_from_local_scan",                M_AddLibFromLocalScanActivity.class);
		// Base activities are entered like any other, so a lookup of "base", "reader_base" or
		// "search_base" returns their classes.
		m_map.put("base",                                   M_BaseActivity.class);
		m_map.put("book_list_batch_download",               M_BookListBatchDownloadActivity.class);
		m_map.put("book_list_detail",                       M_BookListDetailActivity.class);
		m_map.put("category",                               M_CategoryActivity.class);
		m_map.put("category_3",                             M_Category_3_Activity.class);
		m_map.put("category_books",                         M_CategoryBooksActivity.class);
		m_map.put("category_result",                        M_CategoryResultActivity.class);
		m_map.put("comment",                                M_CommentActivity.class);
		// Both "crop_icon" and "crop_icon_backup" resolve to the same backup class, so either name
		// opens the same screen.
		m_map.put("crop_icon",                              M_CropIconActivityBackup.class);
		m_map.put("crop_icon_backup",                       M_CropIconActivityBackup.class);
		// "doc_from_third_part", "doc_need_parser" and, further down, "txt_from_third_party" all
		// resolve to this one class.
		m_map.put("doc_from_third_part",                    M_DocFromThirdPartActivity.class);
		m_map.put("doc_need_parser",                        M_DocFromThirdPartActivity.class);
		m_map.put("download_upload_manager",                M_DownloadUploadManagerActivity.class);
		m_map.put("edit_book_list",                         M_EditBookListActivity.class);
		m_map.put("edit_doc",                               M_EditDocActivity.class);
		// HashMap.put replaces the value of an existing key. After the next line runs,
		// "file_brower" resolves to M_FileBrowerActivity2, and M_FileBrowerActivity cannot be
		// reached through any key in this table.
		m_map.put("file_brower",                            M_FileBrowerActivity.class);
		m_map.put("file_brower",                            M_FileBrowerActivity2.class);
		// "file_brower_scan" is a separate key, so the replacement above leaves it unchanged.
		m_map.put("file_brower_scan",                       M_FileBrowerScanActivity.class);
		m_map.put("find_password",                          M_FindPasswordActivity.class);
		m_map.put("find_password_success",                  M_FindPasswordSuccessActivity.class);
		m_map.put("friend_search",			                M_FriendSearchActivity.class);
		m_map.put("from_url",                               M_FromUrlActivity.class);
		m_map.put("hello",                                  M_HelloActivity.class);
		m_map.put("image_brower",                           M_ImageBrowerActivity.class);
		m_map.put("inform",                                 M_InformActivity.class);
		m_map.put("login",                                  M_LoginActivity.class);
		m_map.put("login_main",                             M_LoginMainActivity.class);
		m_map.put("main",                                   M_MainActivity.class);
		m_map.put("mark",                                   M_MarkActivity.class);
		m_map.put("mark_txt",                               M_MarkTxtActivity.class);
		m_map.put("my_lib_group_info",                      M_MyLibGroupInfoActivity.class);
		m_map.put("my_lib_groups",                          M_MyLibGroupsActivity.class);
		m_map.put("news_doc_publish",                       M_NewsDocPublishActivity.class);
		m_map.put("news_publish",                           M_NewsPublishActivity.class);
		m_map.put("no_doc",                                 M_NoDocActivity.class);
		m_map.put("pay_result_info",                        M_PayResultInfoActivity.class);
		m_map.put("personal_about",                         M_PersonalAboutActivity.class);
		m_map.put("personal_cache",                         M_PersonalCacheActivity.class);
		m_map.put("personal_edit_description",              M_PersonalEditDescriptionActivity.class);
		m_map.put("personal_edit_nickname",                 M_PersonalEditNicknameActivity.class);
		m_map.put("personal_footprint",                     M_PersonalFootprintActivity.class);
		m_map.put("personal_friends",                       M_PersonalFriendsActivity.class);
		m_map.put("personal_index",                         M_PersonalIndexActivity.class);
		// Keys are matched exactly, so the differing whitespace inside this call has no effect on
		// the stored entry.
		m_map.put("personal_info",                         M_PersonalInfoActivity.class);
		m_map.put("personal_message",                       M_PersonalMessageActivity.class);
		m_map.put("personal_message_detail",                M_PersonalMessageDetailActivity.class);
		m_map.put("personal_my_doc",  					    M_PersonalMyDocActivity.class);
		m_map.put("personal_my_doc_to_share",               M_PersonalMyDocToShareActivity.class);
		m_map.put("personal_my_doc_to_share_backup",        M_PersonalMyDocToShareActivityBackup.class);
		m_map.put("personal_my_task",                       M_PersonalMyTaskActivity.class);
		m_map.put("personal_safe",                          M_PersonalSafeActivity.class);
		m_map.put("personal_safe_binding_phone",            M_PersonalSafeBindingPhoneActivity.class);
		// This class name has no Activity suffix. Its key is still formed from the rest of the
		// name.
		m_map.put("personal_safe_reset_password",           M_PersonalSafeResetPassword.class);
		// The key keeps "safechange" as one word because the class name has a lowercase "change"
		// after "Safe".
		m_map.put("personal_safechange_phone",              M_PersonalSafechangePhoneActivity.class);
		m_map.put("personal_score",                         M_PersonalScoreActivity.class);
		m_map.put("personal_setting",                       M_PersonalSettingActivity.class);
		// The longest key. The extra alignment whitespace does not affect it.
		m_map.put("personal_setting_new_message_notify_detail",                       M_PersonalSettingNewMessageNotifyDetailActivity.class);
		m_map.put("personal_setting_version",               M_PersonalSettingVersionActivity.class);
		m_map.put("personal_state",                         M_PersonalStateActivity.class);
		m_map.put("reader_base",                            M_ReaderBaseActivity.class);
		m_map.put("register",                                M_RegisterActivity.class);
		m_map.put("register_basic_info",                    M_RegisterBasicInfoActivity.class);
		m_map.put("search_base",                            M_SearchBaseActivity.class);
		m_map.put("search_doc_book",                        M_SearchDocBookActivity.class);
		m_map.put("search_my_doc",                          M_SearchMyDocActivity.class);
		m_map.put("search_task",                            M_SearchTaskActivity.class);
		m_map.put("task_detail",                            M_TaskDetailActivity.class);
		m_map.put("task_detail_works",                      M_TaskDetailWorksActivity.class);
		m_map.put("task_edit",                              M_TaskEditActivity.class);
		m_map.put("task_pay_charge",                        M_TaskPayChargeActivity.class);
		m_map.put("task_pay_info",                          M_TaskPayInfoActivity.class);
		m_map.put("task_publish",                           M_TaskPublishActivity.class);
		// The third name for M_DocFromThirdPartActivity. Note that this key ends in "party", not
		// "part".
		m_map.put("txt_from_third_party",                   M_DocFromThirdPartActivity.class);
		m_map.put("txt_reader",                             M_TxtReaderActivity.class);
		m_map.put("web_view",                               M_WebViewActivity.class);
		m_map.put("welcome_guide",                          M_WelcomeGuideActivity.class);
		m_map.put("work_publish",                           M_WorkPublishActivity.class);
		
		// The class comes from a separate package. Its key drops the "_VP" suffix along with the
		// prefix.
		m_map.put("personal_my_booklist",					M_PersonalMyBooklistActivity_VP.class);
		
		// An activity from the scanner package, reached by the key "capture".
		m_map.put("capture",								M_CaptureActivity.class);
		// The reader activity from the core package. Its key does not follow the class-name
		// pattern, so it must be spelled exactly as written here.
		m_map.put("doc88_pdf_reader",        		        M_MuPDFActivity.class);
	}
	
	/**
	 * 根据名称获取对应的Activity类
	 * @param name    名称
	 * @return    class
	 */
	public static Class m_getClass(String name){
		// Returns null for any name not in the table, including a misspelled key or null, and
		// callers must handle that result. Matching is exact and case-sensitive, so "Main" does
		// not find the entry stored under "main".
		return m_map.get(name);
	}
}
