/*
 * Holds the event ID strings passed to analytics when a user acts in the app, grouped by screen:
 * recommend, discover, book lists, shared document actions, task detail, login and register, news,
 * the page reader, the library, scanning, personal pages, messages and the text reader. The class
 * has only public static final String fields, with no methods or state, so callers read the fields
 * directly. Each value is its field name in lower case, and because field names are unique, the
 * values are unique too. Java copies these compile-time constants into every class that uses them,
 * so a changed value reaches a caller only after that caller is recompiled.
 */
package com.bravizo.lib.variate;

/**
 * 友盟事件统计配置 事件ID
 * 
 *
 */
public class M_UMShareConstant {
	
//	推荐模块
//	文档按钮点击
	public static final String RECOMMEND_DOC = "recommend_doc";
//	文档按钮点击->头部，分类或文档
	public static final String RECOMMEND_DOC_TOP_CLICK = "recommend_doc_top_click";
//	文档按钮点击->头部，点击分区
	public static final String RECOMMEND_DOC_CATEGORY_CLICK = "recommend_doc_category_click";
//	文档按钮点击->头部，搜索按钮
	public static final String RECOMMEND_DOC_SEARCH_CLICK = "recommend_doc_search_click";
//	文档按钮点击->头部，头像
	public static final String RECOMMEND_DOC_FACE_CLICK = "recommend_doc_face_click";
//	文档按钮点击->头部，更多按钮
	public static final String RECOMMEND_DOC_MORE_CLICK = "recommend_doc_more_click";
//	文档按钮点击->左侧，全部，复合，图片，文档等
	public static final String RECOMMEND_DOC_CLICK_ITEM = "recommend_doc_click_item";

//	书单按钮点击
	public static final String RECOMMEND_BOOKLIST = "recommend_booklist";
//	书单按钮点击->头部，“创建书单”按钮
	public static final String RECOMMEND_BOOKLIST_CREATE_ADD_FRO_DOC88_CLICK = "recommend_booklist_create_add_fro_doc88_click";
	/**
	 * The three create-book-list IDs differ only in the segment after fro, so a report keyed on
	 * the exact string can count the create action separately for each of the three.
	 */
	public static final String RECOMMEND_BOOKLIST_CREATE_ADD_FRO_MY_DOC_CLICK = "recommend_booklist_create_add_fro_my_doc_click";
	/**
	 * The group variant of the create action; it has the same shape as the two IDs above.
	 */
	public static final String RECOMMEND_BOOKLIST_CREATE_ADD_FRO_GROUP_CLICK = "recommend_booklist_create_add_fro_group_click";

//	书单按钮点击->左侧，本周热门，最新上架等
	public static final String RECOMMEND_BOOKLIST_CLICK_ITEM = "recommend_booklist_click_item";
    /**
     * This reader ID sits among the recommend IDs, but its value begins with reader_, so anything
     * that groups by prefix files it with the reader events further down.
     */
    public static final String READER_SHOW_RIGHT_MENU_CLICK = "reader_show_right_menu_click";
//	发现模块
//	悬赏任务点击
	public static final String DISCOVER_TASK = "discover_task";
//	悬赏任务点击->头部，搜索
	public static final String DISCOVER_TASK_SEARCH = "discover_task_search";
//	悬赏任务点击->列表，全部等标签
	public static final String DISCOVER_TASK_ITE_CLICK = "discover_task_ite_click";
//	悬赏任务点击->全部，发起悬赏
	public static final String DISCOVER_TASK_ADD_FIND_DOC_CLICK = "discover_task_add_find_doc_click";
	/**
	 * This ID pairs with the find_doc ID above; only the find and other segment differs, and a
	 * caller must pick one of the two per event.
	 */
	public static final String DISCOVER_TASK_ADD_OTHER_DOC_CLICK = "discover_task_add_other_doc_click";

//	发现论坛模块事件

//	论坛点击
	public static final String DISCOVER_CIRCLE = "discover_circle";
//	论坛点击->列表，任意贴子
	public static final String DISCOVER_CIRCLE_GOOD = "discover_circle_good";
	/**
	 * This ID shares the discover_circle_ prefix with the post ID above, yet it is a separate
	 * string, so the two are counted apart.
	 */
	public static final String DISCOVER_CIRCLE_STATE = "discover_circle_state";
//	书单模块
//	书单点击->列表，任意书单
	public static final String BOOKLIST_INFO_USERFACE_CLICK = "booklist_info_userface_click";
	/**
	 * Like its neighbours, this ID extends booklist_info_, the group that the any-book-list
	 * heading above introduces.
	 */
	public static final String BOOKLIST_INFO_COLLECT_CLICK = "booklist_info_collect_click";
	/**
	 * This is the download-all action in the same book-list group.
	 */
	public static final String BOOKLIST_INFO_DOWNLOAD_ALL_CLICK = "booklist_info_download_all_click";
	/**
	 * This is the share action in the same book-list group. SHARE_DOC88_CIRCLE_CLICK below is a
	 * different value for sharing to a circle.
	 */
	public static final String BOOKLIST_INFO_SHARE_CLICK = "booklist_info_share_click";
//	分享到圈子事件
	public static final String SHARE_DOC88_CIRCLE_CLICK = "share_doc88_circle_click";

// 推广
	public static final String BOOKLIST_BANNER_CLICK = "booklist_banner_click";
//	通用模块
//	文档点击
	public static final String DOCS_DOC_CLICK = "docs_doc_click";
//	文档点击->文档最后一页,vip标签
	public static final String DOC_LAST_PAGE_VIP_CLICK = "doc_last_page_vip_click";
//	转发按钮点击
	public static final String TRANSFER_DOC_CLICK = "transfer_doc_click";
//	下载原文按钮点击
	public static final String DOWNLOAD_DOC_SRC_CLICK = "download_doc_src_click";
	/**
	 * The download-source flow extends download_doc_src_ step by step: confirm, charge, success,
	 * and charge success. Each step is its own string, so a step is counted only when a caller
	 * reports it.
	 */
	public static final String DOWNLOAD_DOC_SRC_CONFIRM_CLICK = "download_doc_src_confirm_click";
	/**
	 * The charge step is the branch of the download flow that has its own success ID two lines
	 * down.
	 */
	public static final String DOWNLOAD_DOC_SRC_CHARGE_CLICK = "download_doc_src_charge_click";
	/**
	 * The plain success ID is kept separate from the charge success ID that follows.
	 */
	public static final String DOWNLOAD_DOC_SRC_SUCCESS_CLICK = "download_doc_src_success_click";
	/**
	 * This is the success ID for the charged branch.
	 */
	public static final String DOWNLOAD_DOC_SRC_CHARGE_SUCCESS_CLICK = "download_doc_src_charge_success_click";
//	任务详情模块
	public static final String TASK_DETAIL_CHOOSE_FALSE_CLICK = "task_detail_choose_false_click";
	/**
	 * This ID pairs with the choose_false ID above. The two differ only in the final choice word.
	 */
	public static final String TASK_DETAIL_CHOOSE_OK_CLICK = "task_detail_choose_ok_click";
	/**
	 * The task-detail IDs from here on share the task_detail_ prefix.
	 */
	public static final String TASK_DETAIL_SHARE_CLICK = "task_detail_share_click";
	/**
	 * Follow and cancel follow are two separate values, not one ID with a state.
	 */
	public static final String TASK_DETAIL_FOLLOW_CLICK = "task_detail_follow_click";
	public static final String TASK_DETAIL_CANCEL_FOLLOW_CLICK = "task_detail_cancel_follow_click";
	/**
	 * The join-work ID starts the three upload IDs below, which extend
	 * task_detail_join_work_upload_.
	 */
	public static final String TASK_DETAIL_JOIN_WORK_CLICK = "task_detail_join_work_click";
	public static final String TASK_DETAIL_WORK_LIST_CLICK = "task_detail_work_list_click";
	/**
	 * The pictures, camera and file upload IDs differ only in the source segment.
	 */
	public static final String TASK_DETAIL_JOIN_WORK_UPLOAD_PICTURES_CLICK = "task_detail_join_work_upload_pictures_click";
	public static final String TASK_DETAIL_JOIN_WORK_UPLOAD_CAMERA_CLICK = "task_detail_join_work_upload_camera_click";
	public static final String TASK_DETAIL_JOIN_WORK_UPLOAD_FILE_CLICK = "task_detail_join_work_upload_file_click";
//	登录注册模块
	public static final String LOGIN_NORMAL_BTN_CLICK = "login_normal_btn_click";
	/**
	 * Each login method has its own button ID and its own success ID, so a click and its outcome
	 * are counted apart.
	 */
	public static final String LOGIN_WEIXIN_BTN_CLICK = "login_weixin_btn_click";
	/**
	 * This success ID for the weixin login pairs with its button ID above.
	 */
	public static final String LOGIN_WEIXIN_SUCCESS = "login_weixin_success";
	/**
	 * This success ID for the normal login pairs with LOGIN_NORMAL_BTN_CLICK.
	 */
	public static final String LOGIN_NORMAL_SUCCESS = "login_normal_success";
	/**
	 * Register follows the same pattern of a button ID and a success ID.
	 */
	public static final String REGISTER_BTN_CLICK = "register_btn_click";
	public static final String REGISTER_SUCCESS = "register_success";
//	新闻点击
	public static final String NEWS_FACE_CLICK = "news_face_click";
	/**
	 * The news IDs share the news_ prefix; face, username and comment are separate targets.
	 */
	public static final String NEWS_USERNAME_CLICK = "news_username_click";
	public static final String NEWS_COMMENT_CLICK = "news_comment_click";
//	文档模块
// 模式修改按钮点击
	public static final String READER_V_MODE_CLICK = "reader_v_mode_click";
	/**
	 * This ID pairs with the v mode ID above, and the two differ only in v or h. The TXT_ reader
	 * has no mode pair, only the screen-direction pair.
	 */
	public static final String READER_H_MODE_CLICK = "reader_h_mode_click";
		// 页面翻页方向切换
	public static final String READER_CHANGE_SCREEN_V_CLICK = "reader_change_screen_v_click";
	/**
	 * This is the horizontal half of the page-turn direction pair.
	 * TXT_READER_CHANGE_SCREEN_H_CLICK is a separate value with the txt_ prefix, so the two
	 * readers are counted apart.
	 */
	public static final String READER_CHANGE_SCREEN_H_CLICK = "reader_change_screen_h_click";
//	阅读界面头部菜单
	public static final String READER_SHOW_MENU_CLICK = "reader_show_menu_click";
	/**
	 * The IDs from here to the detail download ID are actions in the reader's top menu, listed
	 * after the menu-open ID above.
	 */
	public static final String READER_SEARCH_CLICK = "reader_search_click";
	public static final String READER_ADD_TO_GROUP_CLICK = "reader_add_to_group_click";
	/**
	 * Adding and deleting a mark are separate values. The TXT_ reader has its own matching pair.
	 */
	public static final String READER_ADD_MARK_CLICK = "reader_add_mark_click";
	public static final String READER_DELETE_MARK_CLICK = "reader_delete_mark_click";
	public static final String READER_MY_MARK_CLICK = "reader_my_mark_click";
	/**
	 * This ID keeps the ite segment exactly as written. Any report that refers to this event must
	 * use the same string.
	 */
	public static final String READER_MARK_ITE_CLICK = "reader_mark_ite_click";
	public static final String READER_COMMENT_CLICK = "reader_comment_click";
	public static final String READER_CACHE_CLICK = "reader_cache_click";
	public static final String READER_SHARE_CLICK = "reader_share_click";
	/**
	 * This ID keeps the collent spelling as written, which is different from the collect used by
	 * BOOKLIST_INFO_COLLECT_CLICK.
	 */
	public static final String READER_COLLENT_CLICK = "reader_collent_click";
	public static final String READER_DETAIL_BUY_CLICK = "reader_detail_buy_click";
	/**
	 * Buy and download from the detail view are separate values, and both differ from the
	 * download_doc_src_ flow above.
	 */
	public static final String READER_DETAIL_DOWNLOAD_CLICK = "reader_detail_download_click";
//阅读界面底部进度拖动
	public static final String READER_PROGRESS_DRAG = "reader_progress_drag";
//	阅读界面搜索结果跳转
	public static final String READER_SEARCH_BACK_CLICK = "reader_search_back_click";
	/**
	 * The forward and back IDs for search-result jumps differ only in the direction word.
	 */
	public static final String READER_SEARCH_FORWARD_CLICK = "reader_search_forward_click";
//	我的文库
	public static final String MY_LIB_SEARCH_CLICK = "my_lib_search_click";
	/**
	 * The import IDs nest by source: import, then doc88 or local, then a search, auto or
	 * select-by-self choice under each.
	 */
	public static final String MY_LIB_IMPORT_DOC_CLICK = "my_lib_import_doc_click";
	public static final String MY_LIB_IMPORT_DOC_FRO_DOC88_CLICK = "my_lib_import_doc_fro_doc88_click";
	/**
	 * The search step nested under the doc88 import.
	 */
	public static final String MY_LIB_IMPORT_DOC_FRO_DOC88_SEARCH_CLICK = "my_lib_import_doc_fro_doc88_search_click";
	public static final String MY_LIB_IMPORT_DOC_FRO_LOCAL_CLICK = "my_lib_import_doc_fro_local_click";
	/**
	 * The auto and select-by-self IDs both extend the local import ID.
	 */
	public static final String MY_LIB_IMPORT_DOC_FRO_LOCAL_AUTO_CLICK = "my_lib_import_doc_fro_local_auto_click";
	public static final String MY_LIB_IMPORT_DOC_FRO_LOCAL_SELECT_BY_SELF_CLICK = "my_lib_import_doc_fro_local_select_by_self_click";
	/**
	 * The library edit ID starts the two actions below, delete and group.
	 */
	public static final String MY_LIB_EDIT_CLICK ="my_lib_edit_click";
	public static final String MY_LIB_EDIT_DELETE_CLICK ="my_lib_edit_delete_click";
	public static final String MY_LIB_EDIT_GROUP_CLICK ="my_lib_edit_group_click";
	public static final String MY_LIB_MOVE_CLICK ="my_lib_move_click";
	public static final String MY_LIB_READ_CLICK ="my_lib_read_click";
	public static final String MY_LIB_SCANNER_CLICK ="my_lib_scanner_click";
	/**
	 * This line has no spaces around the equals sign, unlike most fields, which does not change
	 * the constant.
	 */
	public static final String MY_LIB_LIST_MODE_CLICK="my_lib_list_mode_click";
//	上传页->扫描&&上传
	public static final String SCANNER_USE = "scanner_use";
	/**
	 * The scanner IDs split use and save into two separate values.
	 */
	public static final String SCANNER_SAVE = "scanner_save";
	/**
	 * This value repeats local as written: local_local_cloud_parse_click.
	 */
	public static final String LOCAL_LOCAL_CLOUD_PARSE_CLICK = "local_local_cloud_parse_click";
//	个人模块
	public static final String PERSONAL_SETTING_CLICK = "personal_setting_click";
	/**
	 * The settings IDs all extend personal_setting_. Logout and about each have their own value.
	 */
	public static final String PERSONAL_SETTING_LOGOUT_CLICK = "personal_setting_logout_click";
	public static final String PERSONAL_SETTING_ABOUT_CLICK = "personal_setting_about_click";
	/**
	 * Cover mode open and close are two values, one for each direction of the toggle.
	 */
	public static final String PERSONAL_SETTING_COVER_MODE_OPEN_CLICK = "personal_setting_cover_mode_open_click";
	public static final String PERSONAL_SETTING_COVER_MODE_CLOSE_CLICK = "personal_setting_cover_mode_close_click";
	/**
	 * The push-message setting lists close before open, the reverse of the cover-mode pair above.
	 * The two values are still distinct.
	 */
	public static final String PERSONAL_SETTING_NEW_MESSAGE_PUSH_CLOSE_CLICK = "personal_setting_new_message_push_close_click";
	public static final String PERSONAL_SETTING_NEW_MESSAGE_PUSH_OPEN_CLICK = "personal_setting_new_message_push_open_click";
	public static final String PERSONAL_SETTING_ABOUT_REACTION_CLICK = "personal_setting_about_reaction_click";
	/**
	 * Cache management has three choices: all, 30day and finished. Each has its own ID.
	 */
	public static final String PERSONAL_SETTING_CACHE_MANAGE_ALL_CLICK = "personal_setting_cache_manage_all_click";
	public static final String PERSONAL_SETTING_CACHE_MANAGE_30DAY_CLICK = "personal_setting_cache_manage_30day_click";
	public static final String PERSONAL_SETTING_CACHE_MANAGE_FINISHED_CLICK="personal_setting_cache_manage_finished_click";
	public static final String PERSONAL_SETTING_VERSION_INFO_CLICK = "personal_setting_version_info_click";
	/**
	 * Checking for a new version nests under the version-info ID above.
	 */
	public static final String PERSONAL_SETTING_VERSION_INFO_CHECK_NEW_CLICK = "personal_setting_version_info_check_new_click";
	public static final String PERSONAL_SETTING_SAFE_CLICK = "personal_setting_safe_click";
	public static final String PERSONAL_SETTING_WELCOME_CLICK = "personal_setting_welcome_click";
	/**
	 * Resetting the password nests under the safe ID two lines above.
	 */
	public static final String PERSONAL_SETTING_SAFE_RESET_PASSWORD_CLICK="personal_setting_safe_reset_password_click";

	/**
	 * The IDs from here to the end of the personal group extend personal_ without the setting
	 * segment.
	 */
	public static final String PERSONAL_FACE_CLICK = "personal_face_click";
	public static final String PERSONAL_EDIT_INFO_CAMERA_CLICK = "personal_edit_info_camera_click";
	public static final String PERSONAL_EDIT_INFO_PICTURES_CLICK = "personal_edit_info_pictures_click";
	/**
	 * The check-in ID under score is a separate value from PERSONAL_CHECK_IN_CLICK below.
	 */
	public static final String PERSONAL_SCORE_CHECK_IN_CLICK = "personal_score_check_in_click";
	public static final String PERSONAL_SCORE_CHARGE_CLICK = "personal_score_charge_click";
	public static final String PERSONAL_VIP_CLICK = "personal_vip_click";
	/**
	 * The weixin and ali VIP pay-success IDs differ only in the pay segment.
	 */
	public static final String PERSONAL_VIP_WEIXIN_PAY_SUCCESS_CLICK = "personal_vip_weixin_pay_success_click";
	public static final String PERSONAL_VIP_ALI_PAY_SUCCESS_CLICK = "personal_vip_ali_pay_success_click";
	/**
	 * This ID keeps confir as written, and so do the other confir IDs in this file.
	 */
	public static final String PERSONAL_SCORE_CHARGE_PAY_CONFIR_CLICK = "personal_score_charge_pay_confir_click";
	public static final String PERSONAL_SCORE_CHARGE_CONFIR_CLICK = "personal_score_charge_confir_click";

	/**
	 * This is the final step of the score charge, after the two confir IDs above.
	 */
	public static final String PERSONAL_SCORE_CHARGE_SUCCESS_CLICK = "personal_score_charge_success_click";
	public static final String PERSONAL_CHECK_IN_CLICK = "personal_check_in_click";
	public static final String PERSONAL_INVITE_CLICK = "personal_invite_click";
	public static final String PERSONAL_MESSAGE_CLICK = "personal_message_click";
	public static final String PERSONAL_MY_DOC_CLICK = "personal_my_doc_click";
	/**
	 * Setting a doc private or public uses two separate values.
	 */
	public static final String PERSONAL_MY_DOC_SET_PRIVATE_CLICK = "personal_my_doc_set_private_click";
	public static final String PERSONAL_MY_DOC_SET_PUBLIC_CLICK = "personal_my_doc_set_public_click";
	/**
	 * The collected book-list IDs extend this one with share, cancel and cache.
	 */
	public static final String PERSONAL_MY_BOOKLIST_COLLECTED_CLICK = "personal_my_booklist_collected_click";
	public static final String PERSONAL_MY_BOOKLIST_COLLECTED_SHARE_CLICK = "personal_my_booklist_collected_share_click";
	public static final String PERSONAL_MY_BOOKLIST_COLLECTED_CANCEL_CLICK = "personal_my_booklist_collected_cancel_click";
	public static final String PERSONAL_MY_BOOKLIST_COLLECTED_CACHE_CLICK = "personal_my_booklist_collected_cache_click";
	/**
	 * The created book-list IDs extend this one with share and delete.
	 */
	public static final String PERSONAL_MY_BOOKLIST_CREATED_CLICK = "personal_my_booklist_created_click";
	public static final String PERSONAL_MY_BOOKLIST_CREATED_SHARE_CLICK = "personal_my_booklist_created_share_click";
	public static final String PERSONAL_MY_BOOKLIST_CREATED_DELETE_CLICK = "personal_my_booklist_created_delete_click";
	/**
	 * The create-add IDs follow the same doc88, my_doc and group sources as the recommend create
	 * IDs. The personal_my_ prefix keeps them distinct from those.
	 */
	public static final String PERSONAL_MY_BOOKLIST_CREATE_ADD_FRO_DOC88_CLICK = "personal_my_booklist_create_add_fro_doc88_click";
	public static final String PERSONAL_MY_BOOKLIST_CREATE_ADD_FRO_DOC88_SEARCH_CLICK = "personal_my_booklist_create_add_fro_doc88_search_click";
	public static final String PERSONAL_MY_BOOKLIST_CREATE_ADD_FRO_MY_DOC_CLICK = "personal_my_booklist_create_add_fro_my_doc_click";
	/**
	 * Each source except doc88 has a confir step of its own.
	 */
	public static final String PERSONAL_MY_BOOKLIST_CREATE_ADD_FRO_MY_DOC_CONFIR_CLICK = "personal_my_booklist_create_add_fro_my_doc_confir_click";
	public static final String PERSONAL_MY_BOOKLIST_CREATE_ADD_FRO_GROUP_CLICK = "personal_my_booklist_create_add_fro_group_click";
	public static final String PERSONAL_MY_BOOKLIST_CREATE_ADD_FRO_GROUP_CONFIR_CLICK = "personal_my_booklist_create_add_fro_group_confir_click";
	/**
	 * The success and confir IDs for the whole create-add action close this group.
	 */
	public static final String PERSONAL_MY_BOOKLIST_CREATE_ADD_SUCCESS_CLICK = "personal_my_booklist_create_add_success_click";
	public static final String PERSONAL_MY_BOOKLIST_CREATE_ADD_CONFIR_CLICK = "personal_my_booklist_create_add_confir_click";
	/**
	 * The footprint ID is the parent of the edit, delete and collect IDs below.
	 */
	public static final String PERSONAL_MY_FOOTPRINT_CLICK = "personal_my_footprint_click";
	//编辑动作
	public static final String PERSONAL_MY_FOOTPRINT_EDIT_CLICK = "personal_my_footprint_edit_click";
	//删除动作
	public static final String PERSONAL_MY_FOOTPRINT_DELETE_CLICK = "personal_my_footprint_delete_click";
	//收藏动作
	public static final String PERSONAL_MY_FOOTPRINT_COLLECT_CLICK = "personal_my_footprint_collect_click";

	/**
	 * The friend IDs cover the two list views, search, follow and cancel follow.
	 */
	public static final String PERSONAL_MY_FRIEND_FOLLOW_ME_CLICK = "personal_my_friend_follow_me_click";
	public static final String PERSONAL_MY_FRIEND_MY_FOLLOW_CLICK = "personal_my_friend_my_follow_click";
	public static final String PERSONAL_MY_FRIEND_SEARCH_CLICK = "personal_my_friend_search_click";
	public static final String PERSONAL_MY_FRIEND_FOLLOW_CLICK = "personal_my_friend_follow_click";
	public static final String PERSONAL_MY_FRIEND_CANCEL_FOLLOW_CLICK = "personal_my_friend_cancel_follow_click";

	/**
	 * The share ID below nests under this index ID.
	 */
	public static final String PERSONAL_MY_INDEX_CLICK = "personal_my_index_click";
	public static final String PERSONAL_MY_INDEX_SHARE_CLICK = "personal_my_index_share_click";

	/**
	 * The message ID below nests under this service ID.
	 */
	public static final String PERSONAL_MY_SERVICE_CLICK = "personal_my_service_click";
	public static final String PERSONAL_MY_SERVICE_MESSAGE_CLICK ="personal_my_service_message_click";

	/**
	 * Adding a state has camera, picture and confir steps under its add ID.
	 */
	public static final String PERSONAL_MY_STATE_CLICK = "personal_my_state_click";
	public static final String PERSONAL_MY_STATE_DELETE_CLICK = "personal_my_state_delete_click";
	public static final String PERSONAL_MY_STATE_ADD_CLICK = "personal_my_state_add_click";
	public static final String PERSONAL_MY_STATE_ADD_CAMERA_CLICK = "personal_my_state_add_camera_click";
	public static final String PERSONAL_MY_STATE_ADD_PICTURE_CLICK = "personal_my_state_add_picture_click";
	public static final String PERSONAL_MY_STATE_ADD_CONFIR_CLICK = "personal_my_state_add_confir_click";

	/**
	 * The task IDs split into collected and created. The create_task IDs below have picture,
	 * camera, file, find_doc and other_doc variants.
	 */
	public static final String PERSONAL_MY_TASK_COLLECTED_CLICK = "personal_my_task_collected_click";
	public static final String PERSONAL_MY_TASK_CREATED_CLICK = "personal_my_task_created_click";
	public static final String PERSONAL_MY_TASK_CREATED_SHARE_CLICK = "personal_my_task_created_share_click";
	public static final String PERSONAL_MY_TASK_CREATED_DELETE_CLICK = "personal_my_task_created_delete_click";
	public static final String PERSONAL_MY_TASK_CREATED_EDIT_CLICK = "personal_my_task_created_edit_click";
	public static final String PERSONAL_MY_TASK_CREATED_PAY_CLICK = "personal_my_task_created_pay_click";
	public static final String PERSONAL_MY_TASK_CREATE_TASK_PICTURE_CLICK = "personal_my_task_create_task_picture_click";
	public static final String PERSONAL_MY_TASK_CREATE_TASK_CAMERA_CLICK = "personal_my_task_create_task_camera_click";
	public static final String PERSONAL_MY_TASK_CREATE_TASK_FILE_CLICK = "personal_my_task_create_task_file_click";
	/**
	 * The find_doc and other_doc values match the segments in the DISCOVER_TASK_ADD IDs but carry
	 * the personal_my_task_ prefix.
	 */
	public static final String PERSONAL_MY_TASK_CREATE_TASK_FIND_DOC_CLICK = "personal_my_task_create_task_find_doc_click";
	public static final String PERSONAL_MY_TASK_CREATE_TASK_OTHER_DOC_CLICK = "personal_my_task_create_task_other_doc_click";

	/**
	 * The person_ prefix here is different from the personal_ prefix used above.
	 */
	public static final String PERSON_INDEX_MESSAGE_BTN_CLICK = "person_index_message_btn_click";
	public static final String PERSON_INDEX_FOLLOW_BTN_CLICK = "person_index_follow_btn_click";


	/**
	 * The message screen has its own send, follow and shield IDs.
	 */
	public static final String MESSAGE_SEND_BTN_CLICK = "message_send_btn_click";
	public static final String MESSAGE_FOLLOW_CLICK = "message_follow_click";
	public static final String MESSAGE_SHIELD_CLICK = "message_shield_click";


	/**
	 * The TXT_ reader IDs repeat several reader IDs with a txt_ prefix, so the two readers are
	 * counted apart.
	 */
	public static final String TXT_READER_SHOW_MENU_CLICK = "txt_reader_show_menu_click";
	public static final String TXT_READER_PROGRESS_DRAG = "txt_reader_progress_drag";
	// 调整字体大小
	public static final String TXT_READER_FONT_SIZE = "txt_reader_font_size";
	/**
	 * The plus and subtract IDs are separate from the font-size ID above.
	 */
	public static final String TXT_READER_FONT_SIZE_PLUS = "txt_reader_font_size_plus";
	public static final String TXT_READER_FONT_SIZE_SUBTRACT = "txt_reader_font_size_subtract";
	// 夜间模式
	public static final String TXT_READER_NIGHT_MODE = "txt_reader_night_mode";
	// 页面翻页方向切换
	public static final String TXT_READER_CHANGE_SCREEN_V_CLICK = "txt_reader_change_screen_v_click";
	/**
	 * This pairs with the v value above. It is not the same as READER_CHANGE_SCREEN_H_CLICK.
	 */
	public static final String TXT_READER_CHANGE_SCREEN_H_CLICK = "txt_reader_change_screen_h_click";

	/**
	 * The txt_ mark IDs mirror the reader's add, delete, my-mark and item IDs, including the ite
	 * segment as written.
	 */
	public static final String TXT_READER_ADD_MARK_CLICK = "txt_reader_add_mark_click";
	public static final String TXT_READER_DELETE_MARK_CLICK = "txt_reader_delete_mark_click";
	public static final String TXT_READER_MY_MARK_CLICK = "txt_reader_my_mark_click";
	public static final String TXT_READER_MARK_ITE_CLICK = "txt_reader_mark_ite_click";


}
