package com.bravizo.lib.fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.yalantis.phoenix.PullToRefreshView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * This fragment shows the user's library as a grid or a list. It also handles the grid adapter's
 * download and upload requests by forwarding them to the background services.
 */
public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {

    private final static int ANIMATION_DURATION = 500;//动画时间

    //自定义handler
    public static final int STOP_TIMER = 2;
    public static final int RELOAD_DOC = 3;
    public static final int UPDATE_DOWNLOAD_STATE = 4;
    public static final int UPDATE_DOWNLOAD_STATE_HIDE_POINT = 5;
    public static final int UPDATE_PROGRESS = 1;
    /**
     * Only m_handle_placeholder_handler handles this private code. Its value is kept apart from
     * the public codes above.
     */
    private static final int UPDATE_VIEW_AFTER_SEARCH = 998;

    /**
     * This Handler binds to the Looper of the thread that constructs the fragment, so the fragment
     * has to be created on the main thread for these view changes to be allowed.
     */
    private Handler m_handle_placeholder_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == UPDATE_VIEW_AFTER_SEARCH) {
                // An arg1 of 0 means results were found, and the placeholder and background are
                // cleared. An arg1 of 1 shows the empty state. Any other arg1 is ignored.
                switch (message.arg1) {
                    case 0:
                        m_remove_placeholder_view();
                        m_my_lib_background_hide.setVisibility(View.GONE);
                        break;

                    case 1:
                        m_show_no_data();
                        break;
                }
            }
            // Every message is reported as handled, including ones with an unknown what or arg1.
            return true;
        }
    });

    /**
     * This is static and shared by every instance. Each onCreate replaces it, so it always posts
     * to the most recently created fragment.
     */
    public static Handler m_Handler;

    /**
     * onCreate overwrites this as well, so a fragment that the system recreates becomes the
     * instance returned by getInstance.
     */
    public static M_MyLibraryFragment m_fragment;

    public M_MyLibraryDocGridViewAdapter m_adapter;

    public boolean m_isTimerRunning = true;

    public boolean m_hasLoaded = false;

    public Timer m_Timer = new Timer();

    /**
     * Both fields start out as the same list instance, so a change made through one shows through
     * the other until either field is given a new list.
     */
    List<M_Lib> m_grid_libs, m_show_libs = m_grid_libs = new ArrayList<>();
    List<M_Lib> m_list_selected_libs = new ArrayList<>();
    List<M_Lib> m_selected_libs = new  ArrayList<>();

    List<M_ReadingLog> m_latest = new ArrayList<>();
    /**
     * -1 means no last-read position. It is paired with a null m_lastReadLib.
     */
    int m_lastReadPosition = -1;
    M_Lib m_lastReadLib = null;
    List<M_Lib> m_latest_doc_list = new ArrayList<>();
    List<M_Lib> m_download_doc_list = new ArrayList<>();
    List<M_Lib> m_latest_doc_list_cache = new ArrayList<>();

    boolean m_is_list_mode = false;

    private View m_my_lib_background;
    private ImageView m_back_to_top;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;
    private ItemTouchHelper m_itemTouchHelper;
    private LinearLayout m_status_bar_layout;
    private LinearLayout m_main_bottom_bar;
    private M_User m_current_user;
    DbUtils m_dbUtils;
    M_LibLoadHelper m_libLoadHelper;

    boolean m_isGetting = false;
    boolean m_isRefresh = false;
    boolean m_bookshelf_is_empty = false;
    int m_isLocalGetting = 0;
    int m_isLocalCollectGetting = 0;
    int m_isCacheGetting = 0;
    int m_isDefaultUserGetting = 0;
    private int m_list_totalDy = 0;
    private int m_grid_totalDy = 0;
    /**
     * This is a start timestamp for the timing log in onCreateView. That method resets it after
     * logging, so the next measurement starts from there.
     */
    long m_current = System.currentTimeMillis();
    boolean m_is_doc_downloading = false;
    private int m_curpage = 1;
    private double m_endSort = 0.0;
    private int m_endType = 0;
    /**
     * This is computed once at construction. With a grid column count of 3 it is 18, and later
     * changes to the column count do not update it.
     */
    private int m_number = M_AppContext.m_document_grid_column * 6;
    private boolean m_lib_loading = false;
    /**
     * -1 means no click has been recorded yet.
     */
    long m_odl_click_time = -1L;
    List<M_Lib> m_default_user_libs = new ArrayList<>();
    List<M_Doc> m_wapHistoryDoc = new ArrayList<>();

    private View m_my_library_import_menu;

    private RecyclerView m_my_library_grid;

    private ImageButton m_my_library_edit;
    private ImageView m_my_library_scan_f;
    public RelativeLayout m_layout_icon_my_library_none;
    private TextView m_my_library_operation_bar_group;
    private TextView m_my_library_operation_bar_delete;
    private View m_my_library_operation_bar_div;
    private View m_my_library_more;
    private View m_hide_view;
    private View m_hide_view_forbidden;
    private TextView m_my_library_list_mode_text;
    private ImageView m_my_library_list_mode_icon;
    private ImageView m_my_library_import_feb;
    private View m_mylib_import_mydoc_btn;
    private View m_mylib_import_download_doc;
    private View m_mylib_import_local_doc;
    private View m_mylib_import_close;
    private View m_download_service_state_point;
    private View m_download_service_state_point_in_menu;
    TextView m_my_library_select_all;
    View m_my_lib_background_hide;
    private PullToRefreshView m_my_lib_pull_to_refresh;
    View m_my_library_login_tip_bar;
    View m_my_library_login_tip_close;
    View m_my_library_login_tip_btn;
    private LinearLayout m_my_library_menu;
    View m_input_clean;
    private LinearLayout m_my_library_botto_operation_bar;
    private EditText m_my_library_search_input;
    private LinearLayout m_my_library_operation_bar;
    private TextView m_my_library_selected_text;
    private RelativeLayout m_my_library_default_bar;
    public boolean m_isAnimation = false;
    private RecyclerView m_my_library_list;
    private RecyclerView m_recent_grid;
    private RecyclerView m_download_grid;
    private View m_recentlyHeader;
    public RelativeLayout m_my_library_search_input_area;
    private int m_my_library_to_search_margin_top;
    private M_MyLibraryDocGridViewAdapter m_recentDocAdapter;
    private M_MyLibraryDocGridViewAdapter m_downloadDocAdapter;
    M_MyLibraryDocListViewAdapter m_listAdapter;
    private View m_fragment_view;
    private BaseQuickAdapter.RequestLoadMoreListener m_loadMoreListener;

    @Override
    public void m_stopDownload(String docid) {
        // This is checked first because getActivity() is dereferenced below, and it returns null
        // once the fragment is detached.
        if(m_isNotAvailable()) {
            return;
        }
        // The service arrives through a callback, so the stop request runs only after the service
        // is obtained, not when this method returns.
        M_AppContext.getM_bgds(getActivity().getApplication(), service -> {
            service.m_stopDownload(docid);
        });
    }


    @Override
    public void m_startParse(M_DocUpload doc) {
        if(m_isNotAvailable()) {
            return;
        }
        // Parsing is delegated to the upload service and keyed by the whole upload record.
        M_AppContext.getM_uds(getActivity().getApplication(), service -> {
            service.m_parse(doc);
        });
    }

    @Override
    public void m_stopUpload(M_DocUpload doc) {
        if(m_isNotAvailable()) {
            return;
        }
        M_AppContext.getM_uds(getActivity().getApplication(), service -> {
            // Uploads are stopped by file path, not by the document object.
            service.m_stopUpload(doc.getM_file_path());
        });
    }

    @Override
    public void m_startDownload(String docid) {
        if(m_isNotAvailable()) {
            return;
        }
        // The toast is shown before the service is even requested, so it appears whether or not
        // the download starts.
        M_Toast.showToast(getActivity(), "正在缓存", Toast.LENGTH_SHORT);

        M_AppContext.getM_bgds(getActivity().getApplication(), service -> {
            service.m_download(docid);
        });
    }

    /**
     * This creates an instance lazily and only when none exists, so it can return an instance
     * whose view was never created.
     */
    public static M_MyLibraryFragment getInstance() {
        if(m_fragment == null) {
            m_fragment = new M_MyLibraryFragment();
        }
        return m_fragment;
    }

    /**
     * This always replaces the shared instance, and later getInstance calls return the new one.
     */
    public static M_MyLibraryFragment getNewInstance() {
        m_fragment = new M_MyLibraryFragment();
        return m_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting this here keeps the static reference pointing at the live instance, even when
        // the system created it instead of getInstance.
        m_fragment = this;
        m_Handler = new MyHandler(this);
        // onCreate runs once per instance, so this registers the subscriber only once. EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        // The user is captured once at creation, so this field does not follow later login
        // changes.
        m_current_user = M_AppContext.getM_user();
        ((M_BaseActivity) getActivity()).m_showWaiting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M_ZLog.log("\u521d\u59cb\u5316doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        M_ZLog.log("初始化doc88fragment tokenId = " + M_AppContext.getM_user().getTokenid());
        // The inflated view is cached across calls. Only the first call inflates it, but every
        // call re-binds the fields and listeners below.
        if (m_fragment_view == null) {
            // Inflating with a null parent means the root's layout params are not applied here.
            // The result is then handed to the base class, whose return value replaces the cached
            // view.
            m_fragment_view = (ViewGroup)inflater.inflate(R.layout.fragment_my_library, null);
            m_fragment_view = (ViewGroup) super.onCreateView(inflater, (ViewGroup) m_fragment_view, savedInstanceState);
        }
        m_status_bar_layout = m_bindView(getActivity(), m_fragment_view, R.id.status_bar_layout);
        m_my_library_grid = m_bindView(getActivity(), m_fragment_view, R.id.my_library_grid);
        m_my_library_list = m_bindView(getActivity(), m_fragment_view, R.id.my_library_list);
        m_my_library_default_bar = m_bindView(getActivity(), m_fragment_view, R.id.my_library_default_bar);
        m_my_library_edit = m_bindView(getActivity(), m_fragment_view, R.id.my_library_edit);
        m_my_library_scan_f = m_bindView(getActivity(), m_fragment_view, R.id.my_library_scan_f);
        m_my_library_more = m_bindView(getActivity(), m_fragment_view, R.id.my_library_more);
        m_my_library_operation_bar = m_bindView(getActivity(), m_fragment_view, R.id.my_library_operation_bar);
        m_my_library_botto_operation_bar = m_bindView(getActivity(), m_fragment_view, R.id.my_library_botto_operation_bar);
        m_my_library_search_input_area = m_bindView(getActivity(), m_fragment_view, R.id.my_library_search_input_area);
        m_my_library_search_input = m_bindView(getActivity(), m_fragment_view, R.id.my_library_search_input);
        m_main_bottom_bar = m_bindView(getActivity(), m_fragment_view, R.id.main_botto_bar);
        m_my_library_menu = m_bindView(getActivity(), m_fragment_view, R.id.my_library_menu);
        m_hide_view = m_bindView(getActivity(), m_fragment_view, R.id.hide_view);
        m_hide_view_forbidden = m_bindView(getActivity(), m_fragment_view, R.id.hide_view_forbidden);
        m_my_library_import_menu = m_bindView(getActivity(), m_fragment_view, R.id.my_library_import_menu);
        m_my_library_operation_bar_group = m_bindView(getActivity(), m_fragment_view, R.id.my_library_operation_bar_group);
        m_my_library_operation_bar_delete = m_bindView(getActivity(), m_fragment_view, R.id.my_library_operation_bar_delete);
        m_my_library_operation_bar_div = m_bindView(getActivity(), m_fragment_view, R.id.my_library_operation_bar_div);
        m_my_library_selected_text = m_bindView(getActivity(), m_fragment_view, R.id.my_library_selected_text);
        m_my_library_list_mode_text = m_bindView(getActivity(), m_fragment_view, R.id.my_library_list_mode_text);
        m_my_library_list_mode_icon = m_bindView(getActivity(), m_fragment_view, R.id.my_library_list_mode_icon);
        m_layout_icon_my_library_none = m_bindView(getActivity(), m_fragment_view, R.id.layout_icon_my_library_none);
        m_my_lib_pull_to_refresh = (PullToRefreshView) m_bindView(getActivity(), m_fragment_view, R.id.my_lib_pull_to_refresh);
        m_my_lib_background = m_bindView(getActivity(), m_fragment_view, R.id.my_lib_background);
        m_back_to_top = m_bindView(getActivity(), m_fragment_view, R.id.my_library_back_to_top);
        m_my_library_import_feb = m_bindView(getActivity(), m_fragment_view, R.id.my_library_import_feb);
        m_mylib_import_mydoc_btn = m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_mydoc_btn);
        m_mylib_import_download_doc = m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_download_doc);
        m_mylib_import_local_doc = m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_local_doc);
        m_mylib_import_close = m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_close);
        m_download_service_state_point = m_bindView(getActivity(), m_fragment_view, R.id.download_service_state_point);
        m_download_service_state_point_in_menu = m_bindView(getActivity(), m_fragment_view, R.id.download_service_state_point_in_menu);
        m_my_library_select_all = m_bindView(getActivity(), m_fragment_view, R.id.my_library_select_all);
        m_my_lib_background_hide = m_bindView(getActivity(), m_fragment_view, R.id.my_lib_background_hide);
        m_my_library_login_tip_bar = m_bindView(getActivity(), m_fragment_view, R.id.my_library_login_tip_bar);
        m_my_library_login_tip_close = m_bindView(getActivity(), m_fragment_view, R.id.my_library_login_tip_close);
        m_my_library_login_tip_btn = m_bindView(getActivity(), m_fragment_view, R.id.my_library_login_tip_btn);
        m_input_clean = m_bindView(getActivity(), m_fragment_view, R.id.input_clean);

        m_bindView(getActivity(), m_fragment_view, R.id.my_library_scan_f).setOnClickListener(this::m_to_scanner);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_scan).setOnClickListener(this::m_to_scanner2);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_search_btn).setOnClickListener(this::m_to_search);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_download_btn).setOnClickListener(this::m_to_download_details);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_edit).setOnClickListener(this::m_to_edit);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_select_all).setOnClickListener(this::m_select_all);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_operation_bar_delete).setOnClickListener(this::m_delete);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_cancel).setOnClickListener(this::m_edit_cancel);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_more).setOnClickListener(this::m_show_menu);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_import).setOnClickListener(this::m_on_import_click);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_operation_bar_group).setOnClickListener(this::m_on_group_click);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_list_mode).setOnClickListener(this::m_on_list_mode_click);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_import_cancel).setOnClickListener(this::m_on_import_cancel_click);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_import_fro_local).setOnClickListener(this::m_on_import_from_local_click);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_import_fro_doc88).setOnClickListener(this::m_on_import_from_doc88_click);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_pic_to_pdf).setOnClickListener(this::m_on_pic_to_pdf_click);
        // The title is clickable only in dev builds.
        if (M_ZLog.isDev) {
            m_bindView(getActivity(), m_fragment_view, R.id.my_lib_title_txt).setOnClickListener(this::m_click_title);
        }
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_search_cancel).setOnClickListener(this::m_onCancelSearchClick);
        m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_close).setOnClickListener(this::m_onImportCloseClick);
        m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_mydoc_btn).setOnClickListener(this::m_onImportMydocClick);
        m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_download_doc).setOnClickListener(this::m_onImportDownloadClick);
        m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_collect_doc).setOnClickListener(this::m_onImportClollectClick);
        m_bindView(getActivity(), m_fragment_view, R.id.mylib_import_local_doc).setOnClickListener(this::m_onImportLoacalClick);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_login_tip_close).setOnClickListener(this::m_onLoginTipCloseClick);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_login_tip_btn).setOnClickListener(this::m_onLoginTipBtnClick);
        m_bindView(getActivity(), m_fragment_view, R.id.layout_icon_my_library_no_search_result_btn).setOnClickListener(this::m_no_result_to_doc_search);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_disconnect_internet_layout).setOnClickListener(this::m_clickToRefresh);
        m_bindView(getActivity(), m_fragment_view, R.id.input_clean).setOnClickListener(this::m_onCleanClick);
        m_bindView(getActivity(), m_fragment_view, R.id.my_library_import_feb).setOnClickListener(this::m_onImportFebClick);
        m_bindView(getActivity(), m_fragment_view, R.id.layout_icon_my_library_none_btn).setOnClickListener(this::m_to_doc_search);

        // The display mode is restored from the READER_SETTINGS preferences. A missing key means
        // grid mode.
        m_is_list_mode = getActivity().getSharedPreferences("READER_SETTINGS",
                M_BaseActivity.MODE_PRIVATE).getBoolean("READER_MY_LIB_LIST_MODE", false);

		// The DbUtils instance is fetched once and kept when the view is recreated.
		if(m_dbUtils == null){
			m_dbUtils = M_AppContext.getDbUtils();
		}

        m_initGridAdapter();
        m_initListAdapter();
        m_initRecentRVAdapter();
        m_initView();
        m_initRecentRV();
        // This logs the time since m_current, then resets the timestamp so the service binding
        // below is measured from this point.
        M_ZLog.time_log(m_current, "before bind service");
        m_current = System.currentTimeMillis();
        m_binderService();
        return m_fragment_view;
    }
}
