/*
 * Runs the bookshelf screen, which shows the user's shelf entries (documents and folders) as a
 * cover grid or as a list, under a header with a recently-read row and a downloaded row. Shelf
 * data goes through m_reload and m_loadData: signed-in users page through a server listing, and
 * each page is merged with local database entries in the same sort window and put into
 * m_grid_libs; default users, failed requests and offline use fall back to m_onlyLoadLocalData.
 * m_lib_loading lets one load run at a time, and m_reload_pending replays a reload that was asked
 * for during a load. Both adapters show m_grid_libs, except during keyword search, when the views
 * show m_show_libs, a filtered list. A one-second Timer started in onResume sends cache checks and
 * upload/download state messages to the static m_Handler, which runs them on the main thread;
 * onStop stops it. Selection, grouping, deletion and the import menus act on m_selected_libs or
 * m_list_selected_libs, chosen by which view is visible.
 */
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
import android.content.Intent;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import androidx.fragment.app.FragmentActivity;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.bravizo.lib.activity.M_AddLibFromDoc88Activity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_MyLibGroupInfoActivity;
import com.bravizo.lib.activity.M_PersonalFootprintActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BitMapUtils;
import com.bravizo.lib.util.M_DensityUtil;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.lang.ref.SoftReference;
import okhttp3.Request;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.util.manager.M_MyGridLayoutManager;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.lidroid.xutils.db.sqlite.Selector;
import java.util.UUID;
import android.content.DialogInterface;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.model.db.M_LibImage;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_Md5Util;
import java.io.File;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.Map;
import android.app.Activity;
import com.bravizo.lib.activity.M_SearchDocBookActivity;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.parser.M_LibParser;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import java.util.Date;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.PackageManager;
import android.os.Build;
import com.bravizo.lib.activity.M_DownloadUploadManagerActivity;
import com.bravizo.lib.dialog.M_ToBuyVipConfirmDialog;
import com.bravizo.lib.scanner.M_CaptureActivity;
import android.app.Dialog;
import android.net.Uri;
import com.bravizo.lib.activity.M_MyLibGroupsActivity;
import com.bravizo.lib.dialog.M_ConfirmCheckDialog;
import com.bravizo.lib.util.M_JsonUtil;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.bravizo.lib.activity.M_AddLibFromLocalActivity;
import com.bravizo.pdfscan.activity.M_DOC88PaperToPDFActivity;
import android.text.Selection;
import android.view.WindowManager;
import com.bravizo.lib.model.eventbus.M_FinishRefreshLib;
import com.bravizo.lib.model.eventbus.M_ToMyLibraryFragment_GroupNameChanged;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.util.M_Doc88Operations;
import org.greenrobot.eventbus.Subscribe;
import com.bravizo.lib.model.eventbus.M_PersonalSettingAToSuggestDocsF_CoverModeChanged;
import java.lang.ref.WeakReference;

/**
 * Acts as the M_DocGridOperation handler for every M_MyLibraryDocGridViewAdapter it builds,
 * because it passes itself to each one. This is how m_startDownload, m_stopDownload, m_startParse
 * and m_stopUpload receive requests, which they forward to the background services from
 * M_AppContext.
 */
public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {

    private final static int ANIMATION_DURATION = 500;//动画时间

    //自定义handler
    public static final int STOP_TIMER = 2;
    /**
     * Message codes for m_Handler. Each timer tick sends UPDATE_PROGRESS or STOP_TIMER, sends
     * RELOAD_DOC when the cache-change flag is set, and always sends UPDATE_DOWNLOAD_STATE.
     * m_to_download_details sends UPDATE_DOWNLOAD_STATE_HIDE_POINT.
     */
    public static final int RELOAD_DOC = 3;
    public static final int UPDATE_DOWNLOAD_STATE = 4;
    public static final int UPDATE_DOWNLOAD_STATE_HIDE_POINT = 5;
    public static final int UPDATE_PROGRESS = 1;
    /**
     * Used only with m_handle_placeholder_handler, where keyword search reports whether it found
     * anything.
     */
    private static final int UPDATE_VIEW_AFTER_SEARCH = 998;

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment. The keyword filter runs on a pool thread and sends its placeholder update through
     * this handler so the views change on that looper.
     */
    private Handler m_handle_placeholder_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // arg1 0 means the search found entries, so the placeholder and the empty-shelf
            // background are hidden. arg1 1 means nothing matched, so the no-data placeholder is
            // shown.
            if (message.what == UPDATE_VIEW_AFTER_SEARCH) {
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
            // Returns true for every message, so no message reaches a default handler.
            return true;
        }
    });

    /**
     * Static, and replaced with a new MyHandler in each onCreate. timerTask and
     * m_to_download_details send to it, so it must exist before onResume schedules the timer.
     */
    public static Handler m_Handler;

    /**
     * The static current instance. getInstance, getNewInstance and onCreate all set it, and the
     * header tab listeners and the drag-end check read it, so they see whichever fragment was
     * created last.
     */
    public static M_MyLibraryFragment m_fragment;

    public M_MyLibraryDocGridViewAdapter m_adapter;

    /**
     * True while ticks should keep posting work. onStop sets it false, and the next tick then
     * sends STOP_TIMER instead.
     */
    public boolean m_isTimerRunning = true;

    /**
     * Reset by m_reload and set the first time m_loadLocalDataAndSearch finds an empty shelf while
     * the network is available.
     */
    public boolean m_hasLoaded = false;

    /**
     * onResume replaces it with a new Timer, because a cancelled Timer cannot schedule again. The
     * STOP_TIMER handler cancels it and sets it to null.
     */
    public Timer m_Timer = new Timer();

    /**
     * Both names start out as the same list object, which both adapters receive.
     * m_loadLocalDataByKeywords points m_show_libs at a new filtered list, and
     * m_loadLocalDataAndSearch points both names at the list the load helper returns.
     */
    List<M_Lib> m_grid_libs, m_show_libs = m_grid_libs = new ArrayList<>();
    /**
     * The selection in list mode. It also feeds the list adapter's checked state.
     */
    List<M_Lib> m_list_selected_libs = new ArrayList<>();
    /**
     * The selection in grid mode, shared with the grid adapter.
     */
    List<M_Lib> m_selected_libs = new  ArrayList<>();

    /**
     * Up to 18 reading logs, newest first. Index i matches index i of m_latest_doc_list, because
     * m_addDocView builds one entry per log in order.
     */
    List<M_ReadingLog> m_latest = new ArrayList<>();
    /**
     * The grid position and entry of the last document opened from the shelf.
     * m_loadReadingLogFromLocal copies fresh progress into that entry and then clears both.
     */
    int m_lastReadPosition = -1;
    M_Lib m_lastReadLib = null;
    /**
     * The entries shown in the recently-read header row, rebuilt from m_latest on each refresh.
     */
    List<M_Lib> m_latest_doc_list = new ArrayList<>();
    /**
     * The entries shown in the downloaded header row, filled by m_loadDownloadData.
     */
    List<M_Lib> m_download_doc_list = new ArrayList<>();
    List<M_Lib> m_latest_doc_list_cache = new ArrayList<>();

    /**
     * True when the list view is shown instead of the grid. Stored under READER_MY_LIB_LIST_MODE
     * in READER_SETTINGS and read back in onCreateView.
     */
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

    /**
     * Guards m_loadReadingLogFromLocal so that two reading-log queries never overlap.
     */
    boolean m_isGetting = false;
    boolean m_isRefresh = false;
    boolean m_bookshelf_is_empty = false;
    int m_isLocalGetting = 0;
    int m_isLocalCollectGetting = 0;
    int m_isCacheGetting = 0;
    /**
     * State of the default-user import check: 0 idle, 1 running, 2 finished. Only state 0 lets
     * m_addDefaultUserDoc start.
     */
    int m_isDefaultUserGetting = 0;
    /**
     * Running totals of vertical scroll for the list and the grid. A total beyond two view heights
     * swaps the import button for the back-to-top button.
     */
    private int m_list_totalDy = 0;
    private int m_grid_totalDy = 0;
    long m_current = System.currentTimeMillis();
    /**
     * True while the download service reports running downloads. The status dot is then shown once
     * per busy period instead of on every tick.
     */
    boolean m_is_doc_downloading = false;
    /**
     * Paging cursor for the server shelf. m_curpage counts pages fetched; m_endSort and m_endType
     * hold the sort and type of the last shown entry and are sent with the next request. m_reload
     * resets the page to 1 and the sort to 0.
     */
    private int m_curpage = 1;
    private double m_endSort = 0.0;
    private int m_endType = 0;
    /**
     * Page size: six rows of the configured column count. For example, 3 columns give 18 entries
     * per request. Read once, when the fragment is constructed.
     */
    private int m_number = M_AppContext.m_document_grid_column * 6;
    /**
     * Set while a shelf load is running; cleared on every completion path of m_loadData and
     * m_onlyLoadLocalData.
     */
    private boolean m_lib_loading = false;
    /** a reload asked for while a load ran: the shelf changed meanwhile, so it runs when that load ends */
    private boolean m_reload_pending = false;
    /**
     * Time of the last accepted cancel-edit press; -1 until the first press.
     */
    long m_odl_click_time = -1L;
    /**
     * Default-user documents that the current shelf lacks; m_addDefaultUserDoc collects them and
     * the import dialog consumes them.
     */
    List<M_Lib> m_default_user_libs = new ArrayList<>();
    /**
     * Web reading history fetched once per install by m_getWapHistory.
     */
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
    /**
     * The load-more callback, registered on both adapters and again by m_reload and
     * m_hide_search_bar. The list and grid setup each assign an identical lambda, so the last one
     * assigned wins.
     */
    private BaseQuickAdapter.RequestLoadMoreListener m_loadMoreListener;
    /**
     * The watcher and scroll listeners are kept in fields so a second setup on the reused view can
     * remove the old ones before adding new ones.
     */
    private TextWatcher m_search_watcher;
    private RecyclerView.OnScrollListener m_grid_scroll_listener;
    private RecyclerView.OnScrollListener m_list_scroll_listener;

    /**
     * Adapter callback that forwards a stop request for the document id to the background download
     * service. It returns early when m_isNotAvailable reports the fragment cannot act, because
     * getActivity() is dereferenced next.
     */
    @Override
    public void m_stopDownload(String docid) {
        if(m_isNotAvailable()) {
            return;
        }
        M_AppContext.getM_bgds(getActivity().getApplication(), service -> {
            service.m_stopDownload(docid);
        });
    }


    /**
     * Adapter callback that hands an upload record to the upload service to parse, under the same
     * availability guard.
     */
    @Override
    public void m_startParse(M_DocUpload doc) {
        if(m_isNotAvailable()) {
            return;
        }
        M_AppContext.getM_uds(getActivity().getApplication(), service -> {
            service.m_parse(doc);
        });
    }

    /**
     * Adapter callback that stops an upload. The upload service identifies the upload by the
     * record's file path.
     */
    @Override
    public void m_stopUpload(M_DocUpload doc) {
        if(m_isNotAvailable()) {
            return;
        }
        M_AppContext.getM_uds(getActivity().getApplication(), service -> {
            service.m_stopUpload(doc.getM_file_path());
        });
    }

    /**
     * Adapter callback that shows a short toast and then asks the download service to cache the
     * document.
     */
    @Override
    public void m_startDownload(String docid) {
        if(m_isNotAvailable()) {
            return;
        }
        M_Toast.showToast(getActivity(), "正在缓存", Toast.LENGTH_SHORT);

        M_AppContext.getM_bgds(getActivity().getApplication(), service -> {
            service.m_download(docid);
        });
    }

    /**
     * Returns the shared instance and creates one only when none exists yet. Because onCreate also
     * sets m_fragment, this can return a fragment created elsewhere.
     */
    public static M_MyLibraryFragment getInstance() {
        if(m_fragment == null) {
            m_fragment = new M_MyLibraryFragment();
        }
        return m_fragment;
    }

    /**
     * Always creates a new fragment and makes it the shared instance.
     */
    public static M_MyLibraryFragment getNewInstance() {
        m_fragment = new M_MyLibraryFragment();
        return m_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment that the system actually creates becomes the static instance, so code that
        // reads m_fragment acts on the live one.
        m_fragment = this;
        // The handler is created here, before onResume starts the timer that posts to it.
        m_Handler = new MyHandler(this);
        // Subscribes to EventBus for group renames, refresh requests, refresh completion and
        // cover-mode changes; onDestroy unsubscribes.
        EventBus.getDefault().register(this);
        m_current_user = M_AppContext.getM_user();
        ((M_BaseActivity) getActivity()).m_showWaiting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M_ZLog.log("\u521d\u59cb\u5316doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        M_ZLog.log("初始化doc88fragment tokenId = " + M_AppContext.getM_user().getTokenid());
        // The layout is inflated once and kept in m_fragment_view. When the view is created again,
        // the bindings and adapter setup below run again against the same view tree, which is why
        // m_initView and the recycler setup remove their earlier listeners first.
        if (m_fragment_view == null) {
            m_fragment_view = (ViewGroup)inflater.inflate(R.layout.fragment_my_library, null);
            // The inflated layout is passed to super.onCreateView as its container, and the
            // returned view replaces m_fragment_view, so every later binding searches the view the
            // base class returns.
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

        // Each clickable control is wired to a method reference on this fragment; the view IDs
        // come from R.layout.fragment_my_library.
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
        // The title tap handler is attached only in development builds.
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

        // Restores the grid/list choice that m_on_list_mode_click saves.
        m_is_list_mode = getActivity().getSharedPreferences("READER_SETTINGS",
                M_BaseActivity.MODE_PRIVATE).getBoolean("READER_MY_LIB_LIST_MODE", false);

		// Takes the shared database from M_AppContext only when none is held yet.
		if(m_dbUtils == null){
			m_dbUtils = M_AppContext.getDbUtils();
		}

        // Order matters: the adapters must exist before m_initView attaches them to their
        // recyclers, and the recent-row adapters must exist before m_initRecentRV sets them on the
        // header rows.
        m_initGridAdapter();
        m_initListAdapter();
        m_initRecentRVAdapter();
        m_initView();
        m_initRecentRV();
        M_ZLog.time_log(m_current, "before bind service");
        m_current = System.currentTimeMillis();
        m_binderService();
        return m_fragment_view;
    }


    /**
     * The list adapter is built on m_grid_libs and m_list_selected_libs. In selection mode a tap
     * toggles the entry. Outside it, a tap opens the entry through the grid adapter's reader
     * launcher.
     */
    private void m_initListAdapter() {
        m_listAdapter = new M_MyLibraryDocListViewAdapter(getActivity(), m_grid_libs, m_list_selected_libs);
        m_listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (m_listAdapter.isM_selected_mode()) {
                    m_selectListLib(position);
                } else {
                    MobclickAgent.onEvent(getActivity(), "my_lib_read_click");
                    // With the search bar showing, the list displays m_show_libs, so the tapped
                    // position is looked up there; otherwise it is looked up in m_grid_libs. Only
                    // documents open; folders do nothing on a plain tap in the list.
                    List<M_Lib> m_current_libs = m_my_library_search_input_area.getVisibility()!=View.GONE? m_show_libs:m_grid_libs;
                    if (m_current_libs.get(position).getM_type() == M_Lib.TYPE_DOC) {
                        m_adapter.m_startReader(m_current_libs.get(position).getM_doc());
                    }
                }
            }
        });
        // A long press outside selection mode enters edit mode and selects the pressed entry at
        // once. In selection mode it returns false, so the press is not consumed.
        m_listAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (!m_listAdapter.isM_selected_mode()) {
                    m_to_edit(null);
                    m_selectListLib(position);
                    return true;
                }
                return false;
            }
        });
        // Load-more fetches the next page only with network. Offline it just shows a toast.
        m_loadMoreListener  = () -> {
            if (M_BaseUtil.isNetworkAvailable()) {
                m_loadData();
            } else {
                M_Toast.showToast(getContext(), "当前网络状态不良，请检查网络环境", Toast.LENGTH_SHORT);
            }
        };
        m_listAdapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_list);
    }


    /**
     * The grid adapter shows m_show_libs, and an ItemTouchHelper built on the library's drag
     * callback gives it long-press dragging. Drag listeners persist reordering, and taps open
     * documents or folders.
     */
    private void m_initGridAdapter() {
        m_adapter = new M_MyLibraryDocGridViewAdapter(getActivity(), m_show_libs, m_selected_libs, this);
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(m_adapter);

        m_itemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        m_itemTouchHelper.attachToRecyclerView(m_my_library_grid);

        m_adapter.enableDragItem(m_itemTouchHelper);

        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                M_ZLog.log("my library doc Click");
                if (m_adapter.isM_selected_mode()) {
                    long t = System.currentTimeMillis();
                    m_selectLib(position);
                    M_ZLog.log("select time:"+(System.currentTimeMillis()-t));
                } else {
                    MobclickAgent.onEvent(getActivity(), "my_lib_read_click");
                    // The entry type decides the tap. Documents open the reader, and the position
                    // and entry are remembered so the next reading-log refresh can update that
                    // entry. Folders open the group screen. Type 2 is passed to the hosting
                    // M_MainActivity.
                    if (m_show_libs.get(position).getM_type() == M_Lib.TYPE_DOC) {
                        m_lastReadPosition = position;
                        m_lastReadLib = m_show_libs.get(position);
                        m_adapter.m_startReader(m_show_libs.get(position).getM_doc(), view);
                    } else if (m_show_libs.get(position).getM_type() == M_Lib.TYPE_DIR) {

                        // The group screen uses a small screenshot of this window as its
                        // background. Any bitmap still held in the static soft reference is
                        // recycled and cleared first, so only one copy stays alive.
                        if (M_MyLibGroupInfoActivity.m_bg_bitmap!=null
                                &&M_MyLibGroupInfoActivity.m_bg_bitmap.get()!=null){
                            M_MyLibGroupInfoActivity.m_bg_bitmap.get().recycle();
                            M_MyLibGroupInfoActivity.m_bg_bitmap.clear();
                        }
                        M_MyLibGroupInfoActivity.m_bg_bitmap = new SoftReference<>(M_BitMapUtils.shotWindowToSmallBitmap(getActivity()));

                        Intent intent = new Intent(getActivity(), M_MyLibGroupInfoActivity.class);
                        intent.putExtra("parent_id", m_show_libs.get(position).getM_online_id());
                        intent.putExtra("public_id", m_show_libs.get(position).getM_public_id());
                        intent.putExtra("name", m_show_libs.get(position).getM_name());
                        // Started through the activity with request code 720, so the result goes
                        // to the host activity's result handler, not to this fragment.
                        getActivity().startActivityForResult(intent, 720);
                        getActivity().overridePendingTransition(R.anim.fade_move_in, R.anim.stay);
                    } else if (m_show_libs.get(position).getM_type() == 2) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof M_MainActivity){
                            ((M_MainActivity)activity).m_onDoc88LibraryClick(null);
                        }
                    }
                }
            }
        });
        m_adapter.setOnItemDragListener(new OnItemDragListener() {
            int m_oldIndex;

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, final int pos) {
                m_printSort("dragStart");
                // Remembers where the drag began; onItemDragEnd compares it with the drop position
                // to tell a reorder from a long press that did not move.
                m_oldIndex = pos;
                // Disables the main bottom bar during the drag. In this listener it is enabled
                // again only in the no-move branch of onItemDragEnd.
                m_main_bottom_bar.setEnabled(false);
                RelativeLayout rl = viewHolder.itemView.findViewById(R.id.doc_lib_ite_pic);

                //动画
                AnimationSet animationSet = new AnimationSet(true);
                // Scales the cover from 90% to 105% around its centre while fading it to half
                // opacity over 500 ms. fillAfter keeps that lifted look until onItemDragEnd clears
                // the animation.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.05f, 0.9f, 1.05f,
                        rl.getWidth()/2, rl.getHeight()/2);
                scaleAnimation.setDuration(500);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                alphaAnimation.setDuration(500);

                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setFillEnabled(true);//是否使用fillBefore
                animationSet.setFillAfter(true);//是否使用fillAfter，默认为false

                rl.clearAnimation();
                rl.startAnimation(animationSet);

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

                // Each move step records an analytics event and logs every entry's online id and
                // sort.
                MobclickAgent.onEvent(getActivity(), "my_lib_move_click");

                for(M_Lib lib : m_grid_libs){
                    M_ZLog.log("online_id="+lib.getM_online_id()+"\tsort="+lib.getM_sort());
                }
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                //移动了位置才提交到服务器
                if (m_oldIndex != pos){
                    // From here m_grid_libs is read in its post-drag order, with pos as the new
                    // index. The neighbour sent to the server is the entry just after the moved
                    // one when it moved up (pos+1, direction "0"), or just before it when it moved
                    // down (pos-1, direction "1"). Example: a drag from 5 to 2 sends the entry now
                    // at 3 with "0".
                    final int newIndex = pos;
                    M_Lib changedFolder = m_grid_libs.get(pos);
                    M_Lib downNextFolder = m_grid_libs.get(pos + (pos<m_oldIndex ? 1 : -1));
                    M_Doc88Api.m_folder_rank(changedFolder.getM_online_id(), downNextFolder.getM_online_id(), (pos<m_oldIndex ? 0:1)+"", new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                //修改排序
                                double firstSort = m_grid_libs.get(newIndex).getM_sort();
                                for (int i = newIndex; newIndex<m_oldIndex ? (i < m_oldIndex) : (i > m_oldIndex); i = i + (newIndex<m_oldIndex ? 1 : -1)) {
                                    m_grid_libs.get(i).setM_sort(m_grid_libs.get(i + (newIndex<m_oldIndex ? 1 : -1)).getM_sort());

                                    //修改数据库
                                    if (m_grid_libs.get(i).getM_type() == M_Lib.TYPE_DOC || m_grid_libs.get(i).getM_type() == M_Lib.TYPE_DIR) {
                                        m_dbUtils.update(m_grid_libs.get(i));
                                    }
                                }
                                // The entry now at the old index gets the moved entry's original
                                // sort, which completes the shift. This row is always written.
                                M_Lib oldSlotLib = m_grid_libs.get(m_oldIndex);
                                oldSlotLib.setM_sort(firstSort);
                                m_dbUtils.update(oldSlotLib);

                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e, Request request) {

                        }
                    });
                }

                // No movement means the drag started from a long press. When the fragment is the
                // visible page, the press opens selection mode with that entry selected.
                if (m_oldIndex == pos){
                    M_ZLog.log("MY_LIBRARY"+m_fragment.isVisible());
                    if (m_fragment.getUserVisibleHint() && m_fragment.isVisible()){
                        m_to_edit(null);
                        m_selectLib(pos);
                        m_main_bottom_bar.setEnabled(true);
                    }

                }

                // Clears the lifted-cover animation whether or not the entry moved.
                RelativeLayout rl = viewHolder.itemView.findViewById(R.id.doc_lib_ite_pic);
                rl.clearAnimation();
            }
        });
        m_loadMoreListener = () -> {
            if (M_BaseUtil.isNetworkAvailable()) {
                m_loadData();
            } else {
                M_Toast.showToast(getContext(), "当前网络状态不良，请检查网络环境", Toast.LENGTH_SHORT);
            }
        };
        m_adapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_grid);
    }

    /**
     * Debug dump of the shelf order, one entry per line as sort:name. Entries whose online id has
     * the local prefix used by m_addDocView are marked as local and shown by file path instead of
     * name.
     */
    private void m_printSort(String str){
        if(m_grid_libs!=null && m_grid_libs.size()>0) {
            StringBuilder sb = new StringBuilder();
            for(M_Lib l: m_grid_libs) {
                if(sb.length()>0){
                    sb.append("\n");
                }
                if(l.getM_online_id().startsWith("doc88_")){
                    sb.append("local:");
                }
                sb.append(l.getM_sort());
                sb.append(":");
                if(l.getM_online_id().startsWith("doc88_")){
                    sb.append(l.getM_file_path());
                } else {
                    sb.append(l.getM_name());
                }
            }
            M_ZLog.log("lib sort:"+str+"\n"+sb.toString());
        }

    }

    /**
     * Builds the two header-row adapters. Each gets its own throwaway selection list, so header
     * taps never touch the shelf selection.
     */
    private void m_initRecentRVAdapter(){
        m_recentDocAdapter = new M_MyLibraryDocGridViewAdapter(getActivity(), m_latest_doc_list, new ArrayList<M_Lib>(), this);
        m_downloadDocAdapter = new M_MyLibraryDocGridViewAdapter(getActivity(), m_download_doc_list, new ArrayList<M_Lib>(), this);
        m_recentDocAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In delete mode, which m_to_edit turns on, tapping a recent document asks to
                // remove its reading log instead of opening it.
                if (m_recentDocAdapter.isM_delete_mode()){
                    m_deleteRecentLib(position);
                } else {
                    if (m_latest_doc_list.get(position).getM_type() == M_Lib.TYPE_DOC) {
                        m_recentDocAdapter.m_startReader(m_latest_doc_list.get(position).getM_doc(), view);
                    }
                }
            }
        });

        m_downloadDocAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps are ignored while this adapter is in delete mode; otherwise a downloaded
                // document opens in the reader.
                if (m_downloadDocAdapter.isM_delete_mode()){
                    //删除模式下不处理点击
                } else {
                    if (m_download_doc_list.get(position).getM_type() == M_Lib.TYPE_DOC) {
                        m_downloadDocAdapter.m_startReader(m_download_doc_list.get(position).getM_doc(), view);
                    }
                }
            }
        });

        // A long press on either header row opens selection mode for the main view; the pressed
        // item itself is not selected.
        m_recentDocAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                m_to_edit(null);
                return true;
            }
        });

        m_downloadDocAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                m_to_edit(null);
                return true;
            }
        });
    }

    /**
     * Builds the "see more" footer for the recently-read row: a text label one em wide, so its
     * characters stack into a narrow column, then an arrow icon, centred with 30 px side padding.
     */
    private LinearLayout m_getGoToPersonReadingLogLayout(){
        LinearLayout linearLayout = new LinearLayout(getContext());

        TextView textView = new TextView(getContext());
        ImageView imageView = new ImageView(getContext());

        LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The dimension resource is in pixels and is converted to dip before setTextSize, whose
        // single-argument form takes scaled-pixel units.
        int textSize = M_DensityUtil.px2dip(getContext(),getResources().getDimension(R.dimen.txt_mid_size));

        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.doc88_gray_66));
        textView.setEms(1);
        textView.setText("查看更多");
        textView.setTextSize(textSize);
        textView.setLayoutParams(text_param);

        img_param.gravity = Gravity.CENTER;
        imageView.setImageResource(R.mipmap.icon_goto_arrow_right_black);
        imageView.setLayoutParams(text_param);
        imageView.setLayoutParams(img_param);

        //组合父布局
        linearLayout.addView(textView);
        linearLayout.addView(imageView);

        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(30,0,30,0);
        linearLayout.setLayoutParams(text_param);
        // Default users go to the login screen; signed-in users go to their reading footprint.
        // isAdded stops a tap that arrives after the fragment has detached.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdded()) {
                    if (M_AppContext.isDefaultUser()){
                        Intent i = new Intent(getActivity(), M_LoginMainActivity.class);
                        getActivity().startActivity(i);
                    } else {
                        getActivity().startActivity(new Intent(getContext(), M_PersonalFootprintActivity.class));
                    }
                }
            }
        });
        return linearLayout;

    }

    /**
     * The same footer layout, used for the downloaded row.
     */
    private LinearLayout m_getGoToPersonDownloadDocLayout(){
        LinearLayout linearLayout = new LinearLayout(getContext());

        TextView textView = new TextView(getContext());
        ImageView imageView = new ImageView(getContext());

        LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        int textSize = M_DensityUtil.px2dip(getContext(),getResources().getDimension(R.dimen.txt_mid_size));

        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.doc88_gray_66));
        textView.setEms(1);
        textView.setText("查看更多");
        textView.setTextSize(textSize);
        textView.setLayoutParams(text_param);

        img_param.gravity = Gravity.CENTER;
        imageView.setImageResource(R.mipmap.icon_goto_arrow_right_black);
        imageView.setLayoutParams(text_param);
        imageView.setLayoutParams(img_param);

        //组合父布局
        linearLayout.addView(textView);
        linearLayout.addView(imageView);

        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(30,0,30,0);
        linearLayout.setLayoutParams(text_param);
        // Default users go to login. Signed-in users open the online import screen in download
        // mode, with request code 717 via the activity, and the floating import menu closes.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdded()) {
                    if (M_AppContext.isDefaultUser()){
                        Intent i = new Intent(getActivity(), M_LoginMainActivity.class);
                        getActivity().startActivity(i);
                    } else {
                        Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
                        intent.putExtra("mode", "download");
                        getActivity().startActivityForResult(intent, 717);
                        m_onImportCloseClick(null);
                    }
                }
            }
        });
        return linearLayout;

    }

    private void m_initRecentRV() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the grid's parent only to get layout parameters (attachToRoot is false).
        // m_setRecentlyDocView later attaches it as the grid adapter's header.
        m_recentlyHeader = inflater.inflate(R.layout.view_recently_reading_log, (ViewGroup) m_my_library_grid.getParent(), false);
        m_recent_grid = m_recentlyHeader.findViewById(R.id.recently_reading_log_grid);
        m_download_grid = m_recentlyHeader.findViewById(R.id.recently_download_grid);
        // Nested scrolling is off for the two horizontal rows, so they do not pass scroll to the
        // outer grid.
        m_recent_grid.setNestedScrollingEnabled(false);
        m_download_grid.setNestedScrollingEnabled(false);
        m_recent_grid.setHasFixedSize(true);
        m_download_grid.setHasFixedSize(true);
        m_recent_grid.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        m_download_grid.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        m_recent_grid.setAdapter(m_recentDocAdapter);
        m_download_grid.setAdapter(m_downloadDocAdapter);
    }

    private void m_initView() {
        // m_initView can run again on a reused view, so the previous watcher is removed first;
        // otherwise every keystroke would run the filter once per watcher.
        if (m_search_watcher != null) {
            m_my_library_search_input.removeTextChangedListener(m_search_watcher);
        }
        m_my_library_search_input.addTextChangedListener(m_search_watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当没有搜素内容的时候显示正常文档
                if (s.toString().length() == 0) {
                    // Both branches reset m_show_libs to the full shelf. Clearing the text,
                    // including the setText("") calls in the cancel paths, therefore shows
                    // everything again and hides the no-result icon and the clear button.
                    if (m_my_library_grid.getVisibility() == View.VISIBLE) {
                        m_show_libs = m_grid_libs;
                    } else {
                        m_show_libs = m_grid_libs;
                    }
                    m_setDocs();
                    m_setListDocs();
                    // 隐藏无内容图标
                    m_layout_icon_my_library_none.setVisibility(View.GONE);

                    m_input_clean.setVisibility(View.GONE);
                } else {// 搜素内容的时候数据库查找，有数据显示列表
                    // Non-empty text is filtered on a pool thread after every keystroke, and each
                    // run builds a fresh result list.
                    m_loadLocalDataByKeywords(s.toString());
                    m_input_clean.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        m_my_library_search_input
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The search key or Enter hides the keyboard, then runs the same
                        // empty/non-empty logic as the watcher and consumes the action.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(m_my_library_search_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            String m_keywords = m_my_library_search_input.getText().toString();
                            if (m_keywords.length() == 0) {
                                m_show_libs = m_grid_libs;
                                m_setDocs();
                                m_setListDocs();
                            } else {
                                m_loadLocalDataByKeywords(m_keywords);
                            }

                            return true;
                        }
                        return false;
                    }
                });
        m_my_lib_pull_to_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // wait pull refresh
                m_my_lib_pull_to_refresh.postDelayed(new Runnable() {
                    public void run() {
                        // The refresh starts one second after the pull, and only if the view is
                        // still refreshing then, so a pull cancelled within that second starts
                        // nothing.
                        if (m_my_lib_pull_to_refresh.getRefreshing()) {
                            m_pull_to_refresh();
                        }
                    }
                }, 1000L);
            }

            @Override
            public void onCancel() {
                m_my_lib_pull_to_refresh.setRefreshing(false);
            }
        });
        // Touching the background hides the keyboard. Returning false lets the touch carry on to
        // other handlers.
        m_my_lib_background.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideSoftInputView();
                        break;
                }
                return false;
            }
        });
        m_back_to_top.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Scrolls whichever view is visible to its first item and resets that view's
                // scroll total, so the back-to-top logic starts again from zero.
                if (m_my_library_grid.getVisibility() == View.VISIBLE) {
                    m_my_library_grid.scrollToPosition(0);
                    m_grid_totalDy = 0;
                } else {
                    m_my_library_list.scrollToPosition(0);
                    m_list_totalDy = 0;
                }
            }
        });
        m_initGridRecyclerView();
        m_initListRecyclerView();

        SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences(
                "READER_SETTINGS", Context.MODE_PRIVATE);
        // The login tip is shown to default users at most once every 15 days; 1296000000 ms is 15
        // × 24 × 3600 × 1000. The time is stored when the tip is shown, so the next showing comes
        // 15 days after that.
        long _time = settings.getLong(
                "SUGGEST_LOGIN", 0);
        // 游客登录提示，每15天显示一次
        if (M_AppContext.isDefaultUser() == true && (System.currentTimeMillis() - _time) > 1296000000L) {
            settings.edit()
                    .putLong("SUGGEST_LOGIN",
                            System.currentTimeMillis()).apply();
            // 显示tip
            m_my_library_login_tip_bar.setVisibility(View.VISIBLE);
        } else {
            m_my_library_login_tip_bar.setVisibility(View.GONE);
        }

    }

    public void m_pull_to_refresh() {
        // m_reload runs first, even offline; for signed-in users without network, m_loadData
        // itself falls back to local data.
        m_reload();
        if (!M_BaseUtil.isNetworkAvailable()) {
            m_my_lib_pull_to_refresh.setRefreshing(false);
            if (isAdded()) {
                m_toast(getString(R.string.network_error));
            }
            // The no-network placeholder appears only when the shelf is empty and the grid has no
            // recent-reads header, so cached content stays visible offline.
            if ((m_grid_libs == null || m_grid_libs.size() == 0) && m_adapter.getHeaderLayout() == null) {
                m_show_no_network();
            }
        }

    }

    private void m_initListRecyclerView() {
        final M_MyGridLayoutManager m_manager = new M_MyGridLayoutManager(getContext(), 1);
        // With a span count of 1, view type 0 and every other type alike take the whole row.
        m_manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = m_listAdapter.getItemViewType(position);
                if (type == 0) {
                    return 1;
                } else {
                    return m_manager.getSpanCount();
                }
            }
        });
        m_my_library_list.setLayoutManager(m_manager);
        m_my_library_list.setHasFixedSize(true);
        m_my_library_list.setAdapter(m_listAdapter);
        if (m_list_scroll_listener != null) {
            m_my_library_list.removeOnScrollListener(m_list_scroll_listener);
        }
        m_my_library_list.addOnScrollListener(m_list_scroll_listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while the list cannot scroll further up, that is
                // while it sits at its top, so the pull gesture does not compete with list
                // scrolling.
                m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                m_list_scroll_do(recyclerView, dy);
            }

        });
    }

    /**
     * Tracks the list offset as a running sum of dy. Beyond two view heights, the back-to-top
     * button replaces the import button. Example: with an 800 px view, 1700 px of downward scroll
     * exceeds 1600 and shows back-to-top; scrolling back below 1600 restores the import button.
     */
    public void m_list_scroll_do(RecyclerView recyclerView, int dy) {
        m_list_totalDy += dy;
        M_ZLog.log("list_Height" + m_list_totalDy);
        if (m_list_totalDy > recyclerView.getHeight() * 2) {
            m_back_to_top.setVisibility(View.VISIBLE);
            m_my_library_import_feb.setVisibility(View.GONE);
        } else {
            m_back_to_top.setVisibility(View.GONE);
            m_my_library_import_feb.setVisibility(View.VISIBLE);
        }
    }


    public void m_initGridRecyclerView() {

        if (m_my_library_grid != null) {
            // The column count comes from M_AppContext.m_document_grid_column.
            // onConfigurationChanged calls this method again, so a new count takes effect through
            // a new layout manager.
            m_my_library_grid.setLayoutManager(new M_MyGridLayoutManager(getContext(), M_AppContext.m_document_grid_column));
            m_my_library_grid.setHasFixedSize(true);
            m_my_library_grid.setAdapter(m_adapter);
            if (m_grid_scroll_listener != null) {
                m_my_library_grid.removeOnScrollListener(m_grid_scroll_listener);
            }
            m_my_library_grid.addOnScrollListener(m_grid_scroll_listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Same rule as the list: pull-to-refresh is enabled only while the grid is at
                    // its top.
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    m_grid_scroll_do(recyclerView, dy);
                }
            });
        }
    }

    /**
     * A zero delta while the first child's top is at 0 is taken as the top of the grid, and the
     * total resets. Other deltas are added to the total. The two-heights threshold matches
     * m_list_scroll_do.
     */
    public void m_grid_scroll_do(RecyclerView recyclerView, int dy) {
        View view = m_my_library_grid.getChildAt(0);
        if (dy == 0) {
            if (view != null && view.getTop() == 0) {
                m_grid_totalDy = 0;
            }
        } else if (dy != m_grid_totalDy) {
            m_grid_totalDy += dy;
        }
        if (m_grid_totalDy > recyclerView.getHeight() * 2) {
            m_back_to_top.setVisibility(View.VISIBLE);
            m_my_library_import_feb.setVisibility(View.GONE);
        } else {
            m_back_to_top.setVisibility(View.GONE);
            m_my_library_import_feb.setVisibility(View.VISIBLE);
        }
    }


    private void m_loadReadingLogFromLocal() {
        // m_isGetting keeps calls from onResume and the footprint import from running two queries
        // at once; onPostExecute clears it.
        if (m_isGetting) {
            return;
        }
        m_isGetting = true;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Runs on the pool thread and fetches at most 18 of the current user's logs,
                    // ordered by date with the descending flag set, so the newest come first.
                    m_latest = m_dbUtils
                            .findAll(Selector
                                    .from(M_ReadingLog.class)
                                    .where("username", "=", M_AppContext.getM_user().getUsername())
                                    .orderBy("date", true).limit(18));

                } catch (DbException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result becomes an empty list so m_addDocView can iterate it.
                if (m_latest == null) {
                    m_latest = new ArrayList<>();
                }
                if (m_latest_doc_list != null) {
                    m_latest_doc_list.clear();
                }
                m_addDocView();
                // If a grid document was opened since the last refresh, its entry takes the doc of
                // the newest log (index 0), so its cover shows the progress just read. The
                // remembered position and entry are then cleared.
                if (m_lastReadLib != null && m_latest_doc_list.size() > 0) {
                    m_lastReadLib.setM_doc(m_latest_doc_list.get(0).getM_doc());
                    m_adapter.notifyDataSetChanged();
                    m_lastReadPosition = -1;
                    m_lastReadLib = null;
                }
                m_isGetting = false;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void m_addDocView() {
        if (m_latest_doc_list == null) {
            m_latest_doc_list = new ArrayList<>();
        }
        // Builds one M_Lib per log in the same order, so index i of m_latest_doc_list matches
        // index i of m_latest; m_deleteRecentLib relies on this. The cap of 18 matches the query
        // limit.
        for (int i = 0; i < m_latest.size() && i < 18; i++) {
            M_ReadingLog tmp = m_latest.get(i);
            M_DocLib doc = new M_DocLib();
            doc.setImage(tmp.getImage());
            doc.setTitle(tmp.getTitle());
            doc.setPagecount(tmp.getPagecount());
            doc.setPage(tmp.getPage());
            doc.setDocformat(tmp.getDocformat());
            doc.setP_code(tmp.getP_code());
            doc.setP_id(tmp.getP_id());
            doc.setM_file_path(tmp.getM_file_path());
            // p_code 不是有效编码时视为本地文件路径
            if (tmp.getP_code() != null && tmp.getP_code().length() > 0 && !M_BaseUtil.m_isP_code(tmp.getP_code())) {
                doc.setP_code("");
                // When the log has no file path of its own, the value moves from p_code to the
                // file path, both in the built doc and in the stored log, which is saved. The
                // correction is written once, and later reads see a clean log.
                if (tmp.getM_file_path() == null || tmp.getM_file_path().length() == 0) {
                    doc.setM_file_path(tmp.getP_code());
                    tmp.setM_file_path(tmp.getP_code());
                    tmp.setP_code("");
                    try {
                        M_AppContext.getDbUtils().saveOrUpdate(tmp);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            M_Lib lib = new M_Lib();
            lib.setM_file_path(doc.getM_file_path());
            lib.setM_p_id(doc.getP_id());
            lib.setM_name(doc.getTitle());
            lib.setM_username(M_AppContext.getM_user().getUsername());
            lib.setM_create_date(tmp.getDate());
            lib.setM_type(M_Lib.TYPE_DOC);
            lib.setM_parent_id("0");
            // Each rebuild gives the entry a new random id with the local prefix. These entries
            // are not saved, so their ids change on every refresh.
            lib.setM_online_id("doc88_" + UUID.randomUUID());
            lib.setM_public_id(lib.getM_online_id());
            lib.setM_member_id("0");
            lib.setM_doc(doc);
            m_latest_doc_list.add(lib);
        }
        m_setRecentlyDocView();
    }

    private void m_setRecentlyDocView() {
        if (m_latest_doc_list != null && m_latest_doc_list.size() > 0) {
            // 设置数据
            m_remove_placeholder_view();
            m_recentDocAdapter.m_setLibs(m_latest_doc_list);
            m_recentDocAdapter.setNewData(m_latest_doc_list);

            //最近阅读更多文件列表
            if (m_latest_doc_list.size() > M_AppContext.m_document_grid_column && !M_AppContext.isDefaultUser()) {
                // The "see more" footer is added only when there are more recent documents than
                // grid columns and the user is signed in; with 3 columns, 4 documents get a footer
                // and 3 do not. Existing footers are removed first, so repeated calls never stack
                // two.
                if (isAdded()) {
                    LinearLayout m_morePageLayout = m_getGoToPersonReadingLogLayout();
                    m_recentDocAdapter.removeAllFooterView();
                    m_recentDocAdapter.addFooterView(m_morePageLayout, -1, LinearLayout.HORIZONTAL);
                }

            } else {
                m_recentDocAdapter.removeAllFooterView();
            }
            // The downloaded row gets m_download_doc_list as last filled by m_loadDownloadData,
            // with the same footer rule.
            m_downloadDocAdapter.m_setLibs(m_download_doc_list);
            m_downloadDocAdapter.setNewData(m_download_doc_list);

            if (m_download_doc_list.size() > M_AppContext.m_document_grid_column && !M_AppContext.isDefaultUser()) {
                if (isAdded()) {
                    LinearLayout m_morePageDownDocLayout = m_getGoToPersonDownloadDocLayout();
                    m_downloadDocAdapter.removeAllFooterView();
                    m_downloadDocAdapter.addFooterView(m_morePageDownDocLayout, -1, LinearLayout.HORIZONTAL);
                }
            } else {
                m_downloadDocAdapter.removeAllFooterView();
            }

            // Every refresh resets the header to the recent tab: recent row visible, downloaded
            // row hidden, and tab backgrounds to match.
            m_recent_grid.setVisibility(View.VISIBLE);
            m_download_grid.setVisibility(View.GONE);
            if (m_fragment.isAdded()) {
                m_recentlyHeader.findViewById(R.id.reading_log_recently_txt)
                        .setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.drawable.bg_recently_text_select));
                m_recentlyHeader.findViewById(R.id.reading_log_download_txt).setBackground
                        (ContextCompat.getDrawable(m_fragment.getActivity(), R.color.doc88_default_bg_without_a));
            }
            // The header and its tab listeners are installed only once; later calls find the
            // header already there and only refresh the data. Setting the grid's adapter again
            // makes the grid rebind with the header at adapter position 0.
            if (m_adapter.getHeaderLayoutCount() <= 0) {
                m_adapter.setHeaderView(m_recentlyHeader, 0);
                TextView m_read_recently_txt = m_recentlyHeader.findViewById(R.id.reading_log_recently_txt);
                m_read_recently_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_fragment.isAdded()) {
                            ((TextView) v).setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.drawable.bg_recently_text_select));
                            m_recentlyHeader.findViewById(R.id.reading_log_download_txt)
                                    .setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.color.doc88_default_bg_without_a));
                            m_recent_grid.setVisibility(View.VISIBLE);
                            m_download_grid.setVisibility(View.GONE);
                        }
                    }
                });
                TextView m_download_recently_txt = m_recentlyHeader.findViewById(R.id.reading_log_download_txt);
                m_download_recently_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_fragment.isAdded()) {
                            ((TextView) v).setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.drawable.bg_recently_text_select));
                            m_recentlyHeader.findViewById(R.id.reading_log_recently_txt)
                                    .setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.color.doc88_default_bg_without_a));
                            m_recent_grid.setVisibility(View.GONE);
                            m_download_grid.setVisibility(View.VISIBLE);
                        }
                    }
                });
                m_my_library_grid.setAdapter(m_adapter);
            }

        } else {
            // With no recent documents the whole header is removed, downloaded tab included.
            m_adapter.removeAllHeaderView();
        }
    }

    /**
     * Brings cover, progress and file identity up to date for each entry, and recurses into folder
     * contents. The callers run it on pool threads, because it reads files, computes MD5 hashes
     * and writes the database.
     */
    private void m_checkCover(List<M_Lib> mLibs) {
        if (mLibs != null) {
            for (int i = 0; i < mLibs.size(); i++) {
                M_Lib localLib = mLibs.get(i);
                if (localLib == null) {
                    continue;
                }
                if (localLib.getM_type() == M_Lib.TYPE_DOC && localLib.getM_doc() != null) {
                    // 封面检测--PDF
                    if ("pdf".equals(localLib.getM_doc().getDocformat().toLowerCase())
                            && localLib.getM_doc().getM_file_path() != null
                            && localLib.getM_doc().getM_file_path().length() > 0)
                    {
                        // For PDFs with a local file, a cover is generated when none is recorded,
                        // or when the recorded image file no longer exists, and its path is saved
                        // with the doc. A missing cover result on the first path is skipped.
                        if (localLib.getM_doc().getImage() == null || localLib.getM_doc().getImage().length() == 0) {
                            // 未生成封面
                            try {
                                File f = M_CoverUtil.m_getImageAndPage(localLib.getM_doc());
                                if (f != null) {
                                    localLib.getM_doc().setImage(f.getPath());
                                    M_AppContext.getDbUtils().update(localLib.getM_doc());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if(!new File(localLib.getM_doc().getImage()).exists()) {
                            // 封面文件不存在
                            try {
                                File f = M_CoverUtil.m_getImageAndPage(localLib.getM_doc());
                                localLib.getM_doc().setImage(f.getPath());
                                M_AppContext.getDbUtils().update(localLib.getM_doc());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Local-only documents (file path set, no p_code) get their MD5, size and
                    // modification time recomputed when any is missing or differs from the file on
                    // disk, so an unchanged file is not hashed again.
                    if (localLib.getM_file_path() != null
                            && localLib.getM_file_path().length() > 0
                            && (localLib.getM_doc().getP_code() == null || localLib.getM_doc().getP_code().length() <= 0)
                    ) {
                        // 读取doc的图片，缓存的页数信息
                        M_DocLib docForCheck = localLib.getM_doc();
                        File tempf = new File(docForCheck.getM_file_path());
                        if (tempf.exists() && tempf.isFile()) {
                            // 本地文件信息不全或已变化
                            if (docForCheck.getM_md5() == null || docForCheck.getM_md5().length() == 0
                                    || tempf.length() != docForCheck.getM_file_size()
                                    || tempf.lastModified() != docForCheck.getM_last_modified()) {
                                try {
                                    // 查询md5, 文件大小，最后修改时间
                                    docForCheck.setM_md5(M_Md5Util.getFileMD5String(tempf));
                                    docForCheck.setM_file_size(tempf.length());
                                    docForCheck.setM_last_modified(tempf.lastModified());
                                    m_dbUtils.saveOrUpdate(docForCheck);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 读取阅读记录的页数数据
                        try {

                            // Page progress comes from the user's reading log, matched by file
                            // path. When that log lacks a cover or MD5, it takes the cover and
                            // file identity from the doc.
                            M_ReadingLog tempRl = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
                                    .where("username", "=", M_AppContext.getM_user()
                                            .getUsername()).and("file_path", "=", docForCheck.getM_file_path()));

                            if (tempRl != null) {
                                localLib.getM_doc().setPage(tempRl.getPage());
                                localLib.getM_doc().setPagecount(tempRl.getPagecount());
                                m_dbUtils.saveOrUpdate(localLib.getM_doc());

                                // 阅读记录封面空，文件信息缺少则补充
                                if (tempRl.getImage() == null || tempRl.getImage().length() == 0
                                        || tempRl.getM_md5() == null || tempRl.getM_md5().length() == 0
                                ) {
                                    tempRl.setImage(localLib.getM_doc().getImage());
                                    tempRl.setM_md5(localLib.getM_doc().getM_md5());
                                    tempRl.setM_file_size(localLib.getM_doc().getM_file_size());
                                    tempRl.setM_last_modified(localLib.getM_doc().getM_last_modified());
                                    m_dbUtils.update(tempRl);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 从日志里面读取信息
                        M_DocLib dlib = localLib.getM_doc();
                        try {

                            // Online documents find their reading log by p_code. Only page
                            // progress and a missing cover are exchanged.
                            M_ReadingLog tempRl = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
                                    .where("username", "=", M_AppContext.getM_user()
                                            .getUsername()).and("p_code", "=", dlib.getP_code()));

                            if (tempRl != null) {
                                localLib.getM_doc().setPage(tempRl.getPage());
                                localLib.getM_doc().setPagecount(tempRl.getPagecount());
                                m_dbUtils.saveOrUpdate(localLib.getM_doc());
                                // 阅读记录封面为空
                                if (tempRl.getImage() == null || tempRl.getImage().length() == 0) {
                                    tempRl.setImage(localLib.getM_doc().getImage());
                                    m_dbUtils.update(tempRl);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (localLib.getM_type() == M_Lib.TYPE_DIR) {
                    // 文集
                    if (localLib.getM_docs() ==  null || localLib.getM_docs().size() == 0) {
                        // 文集的子文档
                        List<M_Lib> libs = M_LibLoadHelper.m_listBySort(localLib, Double.MAX_VALUE, -1.0);

                        ArrayList<M_LibImage> imgs = new ArrayList<>();
                        // 组合出  图片 集合
                        for (int j = 0; j < libs.size(); j++) {
                            M_LibImage libi = new M_LibImage();
                            M_Lib ltemp = libs.get(j);
                            if (ltemp.getM_online_id() != null && ltemp.getM_online_id().startsWith("doc88_") && ltemp.getM_doc() != null) {
                                libi.setM_name(ltemp.getM_name()); // 名称
                                libi.setM_image("file://" + ltemp.getM_doc().getImage());
                                libi.setM_docformat( ltemp.getM_doc().getDocformat());
                                imgs.add(libi);
                            }
                        }

                        // 文集的图片加入
                        if (localLib.getM_images() != null && localLib.getM_images().size() > 0) {
                            imgs.addAll(localLib.getM_images());
                        }

                        // 文集封面加入
                        localLib.setM_docs(libs);
                        localLib.setM_images(imgs);
                    }
                    // Recurses so that children get the same cover and progress checks; the depth
                    // follows folder nesting.
                    m_checkCover(localLib.getM_docs());
                }
            }
        }
    }

    private void m_checkCacheDoc(List<M_Lib> libs) {
        if (libs != null) {
            for (int i = 0; i < libs.size(); i++) {
                final M_Lib temp = libs.get(i);
                if (temp == null) {
                    continue;
                }
                // Exceptions are caught per entry, so one bad entry does not stop the walk. The
                // timer runs this every second over m_grid_libs.
                try {
                    if (temp.getM_type() == M_Lib.TYPE_DOC && temp.getM_doc() != null) {
                        if (temp.getM_doc().getM_file_path() != null && temp.getM_doc().getM_file_path().length() != 0) {
                            // 本地文档
                            m_handleLocalLibState(temp);
                        } else {
                            // 在线文档, 检测本地缓存情况是否完成
                            m_handleOnlineLibState(temp);
                        }
                    }
                } catch (ConcurrentModificationException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void m_handleLocalLibState(M_Lib temp) {
        if (m_isNotAvailable()) return;
        M_AppContext.getM_uds(getActivity().getApplication(), uds -> {
            // 本地文档，检测 p_code 情况，没有则检测是否正在上传
            if (uds != null) {
                // The upload service keys uploads by file path. When the entry's path is present,
                // the finished upload's id and code are copied onto the entry and its doc.
                Map<String, String> maps = uds.getM_upload_lib_id_map();
                if (maps.size() > 0 && maps.containsKey(temp.getM_file_path())) {
                    temp.setM_p_id(maps.get(temp.getM_file_path()));
                    temp.getM_doc().setP_code(uds.getM_upload_doc_code_map().get(temp.getM_file_path()));
                    temp.getM_doc().setP_id(maps.get(temp.getM_file_path()));
                }
            }
            // Still without a p_code, the state is 5 while the upload service reports the file
            // uploading, and 4 otherwise.
            if (temp.getM_doc().getP_code() == null || temp.getM_doc().getP_code().length() == 0) {
                if (uds.m_isTheDocUploading(temp.getM_file_path())) {
                    temp.setM_download_state(5); // 正在上传
                } else {
                    temp.setM_download_state(4); // 需要上传
                }
            } else {
                // With a p_code, formats that need network analysis are checked like online
                // documents; any other format is complete at state 2.
                if (M_BaseUtil.m_need_analysis_of_network(temp.getM_doc().getDocformat())) {
                    // 检测缓存情况
                    m_handleOnlineLibState(temp);
                } else {
                    // 本地文档不需要缓存，完成
                    temp.setM_download_state(2);
                }
            }
        });
    }

    private void m_handleOnlineLibState(M_Lib temp) {
        if (m_isNotAvailable()) return;
        M_AppContext.getM_bgds(getActivity().getApplication(), service -> {
            // The state follows the first match: 2 when the source is already downloaded, 1 while
            // downloading, 3 while queued, and 9 otherwise.
            if (M_DocSrcStateUtil.m_isDownloadOk(temp.getM_doc().getP_code())) {
                temp.setM_download_state(2); // 已下载
            } else if (service.m_isTheDocDownloading(temp.getM_doc().getP_code())) {
                temp.setM_download_state(1); // 下载中
            } else if (service.m_isTheDocDownloadWaiting(temp.getM_doc().getP_code())) {
                temp.setM_download_state(3); // 等待下载
            } else {
                temp.setM_download_state(9);
            }
        });
    }

    /**
     * 选择文档
     */
    public void m_selectLib(int position) {
        // The position indexes m_grid_libs, the list the grid shows outside search. Only documents
        // and folders join the selection.
        if (m_grid_libs.get(position).getM_type() != M_Lib.TYPE_DOC && m_grid_libs.get(position).getM_type() != M_Lib.TYPE_DIR) {
            if (m_grid_libs.get(position).getM_type() == M_Lib.TYPE_DIR) {
                if (M_MyLibGroupInfoActivity.m_bg_bitmap != null && M_MyLibGroupInfoActivity.m_bg_bitmap.get() != null) {
                    M_MyLibGroupInfoActivity.m_bg_bitmap.get().recycle();
                    M_MyLibGroupInfoActivity.m_bg_bitmap.clear();
                }
                M_MyLibGroupInfoActivity.m_bg_bitmap = new SoftReference<>(M_BitMapUtils.shotWindowToSmallBitmap(getActivity()));
                Intent intent = new Intent(getActivity(), M_MyLibGroupInfoActivity.class);
                intent.putExtra("parent_id", m_grid_libs.get(position).getM_online_id());
                intent.putExtra("public_id", m_grid_libs.get(position).getM_public_id());
                intent.putExtra("name", m_grid_libs.get(position).getM_name());
                intent.putExtra("is_select_mode", true);
                getActivity().startActivityForResult(intent, 720);
                getActivity().overridePendingTransition(R.anim.fade_move_in, R.anim.stay);
            }
        } else {
            // Toggles membership, so a second tap on the same entry removes it.
            if (m_selected_libs.contains(m_grid_libs.get(position))) {
                m_selected_libs.remove(m_grid_libs.get(position));
            } else {
                m_selected_libs.add(m_grid_libs.get(position));
            }

            if (!m_groupable(m_selected_libs)) {
                m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_99));
            }

            // The adapter position adds the header count, because the recent-reads header occupies
            // position 0 when present.
            m_adapter.notifyItemChanged(position + m_adapter.getHeaderLayoutCount(), 0);
        }

        // Bar style: an empty selection disables both buttons; a selection containing a folder
        // allows delete only; documents alone allow both group and delete.
        if (m_selected_libs.size() == 0) {
            m_bottom_bar_style_nothting_select();
        } else {
            if (m_groupable(m_selected_libs)) {
                m_bottom_bar_style_has_select();
            } else {
                m_bottom_bar_style_cannot_move();
            }
        }

        m_my_library_selected_text.setText("已选择" + m_selected_libs.size() + "项");

        // The select-all label switches to cancel only when every shelf entry is selected.
        if (m_selected_libs.size() == m_grid_libs.size()) {
            m_my_library_select_all.setText("取消全选");
        } else {
            m_my_library_select_all.setText("全选");
        }
    }


    private void m_deleteRecentLib(final int position) {
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(getContext());
        builder.setTitle("提示")
                .setMessage("确定删除所选中的文档吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A full-screen overlay with an empty click listener swallows taps until
                        // the deletion finishes; onPostExecute hides it again.
                        m_hide_view_forbidden.setVisibility(View.VISIBLE);
                        // 拦截点击
                        m_hide_view_forbidden.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        m_showWaiting();
                        (new AsyncTask<Void,Integer,String>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The entry leaves the visible row at once, on the main thread,
                                // before the log at the same index is deleted in the background.
                                final M_Lib deleteLib = m_latest_doc_list.get(position);
                                m_latest_doc_list.remove(position);
                                m_recentDocAdapter.notifyDataSetChanged();
                            }

                            @Override
                            protected String doInBackground(Void... voids) {
                                try {
                                    // position is used against m_latest, the log list, which works
                                    // because it is index-aligned with m_latest_doc_list.
                                    M_ReadingLog rLog = m_latest.get(position);
                                    m_dbUtils.delete(rLog);
                                    m_latest.remove(rLog);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String aVoid) {
                                super.onPostExecute(aVoid);
                                // The row is rebuilt from the shortened m_latest, which gives
                                // every entry a fresh local id.
                                if (m_latest_doc_list != null) {
                                    m_latest_doc_list.clear();
                                }
                                m_addDocView();
                                m_hideWaiting();
                                m_hide_view_forbidden.setVisibility(View.GONE);
                            }
                        }).execute();
                        dialog.dismiss();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Style for a selection of documents only: both buttons enabled, white on blue.
     */
    private void m_bottom_bar_style_has_select() {
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_my_library_operation_bar_group.setEnabled(true);
        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_my_library_operation_bar_delete.setEnabled(true);
        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_light_blue));
    }

    /**
     * Style for an empty selection: both buttons grey and disabled.
     */
    private void m_bottom_bar_style_nothting_select() {
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_66));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_dd));
        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_66));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_dd));
        m_my_library_operation_bar_delete.setEnabled(false);
        m_my_library_operation_bar_group.setEnabled(false);
        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_aa));
    }

    /**
     * Style for a selection that includes a folder: grouping disabled, deletion enabled.
     */
    private void m_bottom_bar_style_cannot_move() {
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_66));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_dd));
        m_my_library_operation_bar_group.setEnabled(false);
        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_my_library_operation_bar_delete.setEnabled(true);
        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    public void m_selectListLib(int position) {
        // During search the list shows m_show_libs, so the position is looked up there; only
        // documents and folders can be selected.
        List<M_Lib> m_current_libs = m_my_library_search_input_area.getVisibility()!=View.GONE? m_show_libs:m_grid_libs;
        if (m_current_libs.get(position).getM_type() == M_Lib.TYPE_DOC || m_current_libs.get(position).getM_type() == M_Lib.TYPE_DIR) {
            if (m_list_selected_libs.contains(m_current_libs.get(position))) {
                m_list_selected_libs.remove(m_current_libs.get(position));
            } else {
                m_list_selected_libs.add(m_current_libs.get(position));
            }
            // The list has no header, so the position is passed to the adapter unchanged.
            m_listAdapter.notifyItemChanged(position, 0);

            if (m_list_selected_libs.size() == 0) {
                m_bottom_bar_style_nothting_select();
            } else {
                if (m_groupable(m_list_selected_libs)) {
                    m_bottom_bar_style_has_select();
                } else {
                    m_bottom_bar_style_cannot_move();
                }
            }
        }

        m_my_library_selected_text.setText("已选择" + m_list_selected_libs.size() + "项");
        // The label compares the selection with the size of the whole shelf.
        if (m_list_selected_libs.size() == m_grid_libs.size()) {
            m_my_library_select_all.setText("取消全选");
        } else {
            m_my_library_select_all.setText("全选");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With the search bar open and no selection in progress, the shelf is reloaded from the
        // database and the current keywords are applied again.
        if (m_my_library_search_input_area.getVisibility() == View.VISIBLE) {
            if (m_dbUtils == null) {
                m_dbUtils = M_AppContext.getDbUtils();
            }
            if (m_adapter == null || !m_adapter.isM_selected_mode()) {
                if (m_listAdapter == null || !m_listAdapter.isM_selected_mode()) {
                    m_loadLocalDataAndSearch();
                }
            }
        } else {
            if (m_dbUtils == null) {
                m_dbUtils = M_AppContext.getDbUtils();
            }
            M_AppContext.getM_user();
            if (m_adapter == null || !m_adapter.isM_selected_mode()) {
                if (m_listAdapter == null || !m_listAdapter.isM_selected_mode()) {
                    SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
                    if (!M_AppContext.isDefaultUser()) {
                        settings.getBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
                    }
                }
            }
        }

        // 重新读取本地文档
        if ((m_adapter == null || !m_adapter.isM_selected_mode())
                && (m_listAdapter == null || !m_listAdapter.isM_selected_mode())) {
            // Outside selection mode the shelf reloads on every resume, so changes made on other
            // screens appear. During selection the loaded list is kept, so the selection keeps
            // pointing at live entries.
            m_reload();
        }
        // Reading logs reload on every resume, so progress from the reader shows in the header.
        m_loadReadingLogFromLocal(); // 加载阅读记录

        // A cancelled Timer cannot schedule again, so a fresh one is created and the running flag
        // set before timerTask schedules the ticks.
        if (m_Timer != null) {
            m_Timer.cancel();
        }
        m_Timer = new Timer();
        m_isTimerRunning = true;
        timerTask();
    }

    private void m_loadDownloadData() {
        // Fetches the user's downloaded documents for the header row. Entries are built in memory
        // only, without online id or sort, and appear the next time m_setRecentlyDocView runs.
        M_Doc88Api.m_getDownloadDoc(1, 1, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    M_ZLog.log("downloadDoc" + responseInfo);
                    List<M_Doc> temp_docs = M_DocJsonParser.m_getMyDocList(responseInfo);
                    // The list is cleared in place because m_downloadDocAdapter was given this
                    // same list object.
                    m_download_doc_list.clear();
                    if (temp_docs.size() > 0) {
                        if (m_download_doc_list == null) m_download_doc_list = new ArrayList<>();
                        for (M_Doc doc : temp_docs) {
                            M_Lib m_lib = new M_Lib();
                            m_lib.setM_p_id(doc.getP_id());
                            m_lib.setM_name(doc.getTitle());
                            m_lib.setM_username(M_AppContext.getM_user().getUsername());
                            m_lib.setM_create_date(new Date());
                            m_lib.setM_type(M_Lib.TYPE_DOC);
                            M_DocLib docLib = new M_DocLib();
                            docLib.setImage(doc.getImage());
                            docLib.setTitle(doc.getTitle());
                            docLib.setPagecount(doc.getPagecount());
                            docLib.setPage(doc.getPage());
                            docLib.setDocformat(doc.getDocformat());
                            docLib.setP_code(doc.getP_code());
                            docLib.setP_id(doc.getP_id());
                            m_lib.setM_doc(docLib);

                            m_download_doc_list.add(m_lib);
                        }
                    }

                    // The downloaded tab is hidden when the server returns no downloads.
                    if (m_download_doc_list.size() == 0) {
                        m_recentlyHeader.findViewById(R.id.reading_log_download_txt).setVisibility(View.GONE);
                    } else {
                        m_recentlyHeader.findViewById(R.id.reading_log_download_txt).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Exception error, Request msg) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so it is not still showing when the screen comes back.
        m_my_lib_pull_to_refresh.setRefreshing(false);
    }

    public void timerTask() {
        M_ZLog.log("启动local cache fragment计时器");
        // Runs on the Timer thread, first at once and then every 1000 ms. m_checkCacheDoc and all
        // UI work go through m_Handler to the main thread, so m_Handler must be set before this is
        // scheduled.
        m_Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // After onStop the flag is false, and the tick then asks the handler to cancel and
                // drop the timer.
                if (m_isTimerRunning) {
                    m_Handler.post(() -> m_checkCacheDoc(m_grid_libs));
                    m_Handler.sendEmptyMessage(UPDATE_PROGRESS);
                } else {
                    m_Handler.sendEmptyMessage(STOP_TIMER);
                }
                // The cache-change flag is cleared only when RELOAD_DOC is handled on the main
                // thread; overlapping reloads collapse through m_reload_pending.
                if (M_AppContext.m_cache_data_change) {
                    M_ZLog.log("更新cache列表");
                    m_Handler.sendEmptyMessage(RELOAD_DOC);
                }
                // UPDATE_DOWNLOAD_STATE is sent on every tick, whatever the other flags are.
                m_Handler.sendEmptyMessage(UPDATE_DOWNLOAD_STATE);
            }
        }, 0L, 1000L);
    }

    private void m_setDocs() {

        if (m_adapter != null) {
            // During search the grid adapter gets the filtered m_show_libs and paging ends,
            // because the filtered list is complete. Outside search the adapter keeps the shelf
            // list it already holds.
            if (m_my_library_search_input_area.getVisibility() != View.GONE) {
                m_adapter.setNewData(m_show_libs);
                m_adapter.m_setLibs(m_show_libs);
                m_adapter.loadMoreEnd();
            }

        }

        // Visibility follows m_is_list_mode. Pull-to-refresh is enabled only if the shown view is
        // at its top.
        if (!m_is_list_mode) {
            m_my_library_grid.setVisibility(View.VISIBLE);
            m_my_library_list.setVisibility(View.GONE);
            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
        } else {
            m_my_library_list.setVisibility(View.VISIBLE);
            m_my_library_grid.setVisibility(View.GONE);
            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
        }

        // The no-data placeholder needs both the shelf and the recently-read row to be empty;
        // content in either one removes it.
        if ((m_grid_libs == null || m_grid_libs.size() == 0) && (m_latest_doc_list == null || m_latest_doc_list.size() == 0)) {
            m_show_no_data();
        } else {
            m_my_lib_background_hide.setVisibility(View.GONE);
            m_remove_placeholder_view();
        }
    }

    private void m_show_no_data() {
        m_my_lib_background_hide.setVisibility(View.VISIBLE);
        m_remove_placeholder_view();
        // The placeholder button switches the main activity to its home tab and opens document
        // search, passing the trimmed search keywords when there are any. Outside M_MainActivity
        // the tap does nothing.
        m_show_placeholder_no_data_btn("去道客文库添加文档", new M_BaseActivity.M_NoData_btnClick() {
            @Override
            public void m_click_do() {
                final Activity activity = getActivity();
                if (activity instanceof M_MainActivity) {
                    Intent intent = new Intent(activity, M_SearchDocBookActivity.class);
                    if (m_my_library_search_input.getText().toString().trim().length() > 0) {
                        intent.putExtra("my_library_search_keywords", m_my_library_search_input.getText().toString().trim());
                    }
                    ((M_MainActivity) activity).m_onHomeClick(null);
                    intent.putExtra("search_type", "doc");
                    activity.startActivity(intent);
                }
            }
        });
    }

    private void m_show_no_network() {
        // Replaces any placeholder with the disconnected view; tapping it only removes the
        // placeholder.
        m_remove_placeholder_view();
        m_show_placeholder_disconnet_internet_view(new M_BaseFragment.M_DisconnectInternetLayoutClick() {
            @Override
            public void m_click_do() {
                M_MyLibraryFragment.this.m_remove_placeholder_view();
            }
        });
    }


    private void m_setListDocs() {

        if (m_listAdapter != null) {
            // The list gets m_show_libs during search and m_grid_libs otherwise, so leaving search
            // always shows the full shelf again.
            if (m_my_library_search_input_area.getVisibility() != View.GONE) {
                m_listAdapter.setNewData(m_show_libs);
                m_listAdapter.m_setLibs(m_show_libs);
            } else {
                m_listAdapter.setNewData(m_grid_libs);
                m_listAdapter.m_setLibs(m_grid_libs);
            }
        }
        if (m_is_list_mode) {
            m_my_library_list.setVisibility(View.VISIBLE);
            m_my_library_grid.setVisibility(View.GONE);
            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
        } else {
            m_my_library_list.setVisibility(View.GONE);
            m_my_library_grid.setVisibility(View.VISIBLE);
            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
        }

    }

    /**
     * 下拉刷新，默认全部刷新
     */
    public void m_reload() {
        // m_loadData ignores calls while m_lib_loading is set, so a reload that arrives during a
        // load is parked here instead of being lost.
        if (m_lib_loading) {
            m_reload_pending = true;
            return;
        }
        // Resets paging to the first page, so m_loadData's page-1 path rebuilds the shelf from
        // scratch.
        m_hasLoaded = false;
        m_curpage = 1;
        m_endSort = 0;
        // Load-more is attached and enabled again on both adapters, because a last page or a
        // search may have switched it off.
        m_adapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_grid);
        m_adapter.setEnableLoadMore(true);
        m_adapter.loadMoreComplete();
        m_listAdapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_list);
        m_listAdapter.setEnableLoadMore(true);
        m_listAdapter.loadMoreComplete();
        m_loadData();
    }

    public void m_loadData() {
        // Serves both first loads and load-more. m_lib_loading lets one load run at a time and is
        // cleared on every completion path before the views update.
        if (!m_lib_loading) {
            m_lib_loading = true;
            // Default users have no server shelf, so only the local database is shown.
            if (M_AppContext.isDefaultUser()) {
                m_onlyLoadLocalData();
            } else {
                if (M_BaseUtil.isNetworkAvailable()) {
                    // Asks for the page after the last shown entry, using its formatted sort, the
                    // page size m_number and its type as the cursor; on page 1, m_endSort is 0.
                    M_Doc88Api.m_folder_docListNew(M_BaseUtil.m_formatNum(m_endSort), m_number + "", "1", m_endType + "", new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(final String m_response) {
                            // The spinner stops as soon as any response arrives, before parsing
                            // starts.
                            m_my_lib_pull_to_refresh.setRefreshing(false);
                            new AsyncTask<Void, Void, String>() {

                                List<M_Lib> cur_libs = new ArrayList<>();
                                boolean m_is_last_page;
                                boolean m_parse_failed;
                                int m_cur_page;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // The page number is captured on the main thread before the
                                    // work starts, so later changes to m_curpage do not affect how
                                    // this response is merged.
                                    m_cur_page = m_curpage;
                                }

                                @Override
                                protected String doInBackground(Void... Voids) {
                                    try {
                                        // An empty page marks the end of the server shelf.
                                        cur_libs = M_LibParser.m_getRootLibs(new JSONArray(m_response));
                                        if (cur_libs.size() == 0) {
                                            m_is_last_page = true;
                                        }
                                        if (cur_libs.size() > 0) {
                                            // Merge window for this page: from the previous last
                                            // sort (Double.MAX_VALUE on page 1) down to this
                                            // page's last sort. Cached server entries and empty
                                            // folders in the window are deleted locally, the local
                                            // entries left there are read, the page is saved, and
                                            // both sets are merged by sort. Example: a first page
                                            // ending at sort 83 interleaves every local entry
                                            // whose sort lies between 83 and the maximum.
                                            double m_start_sort = Double.MAX_VALUE;
                                            if (m_cur_page != 1 && m_grid_libs != null && m_grid_libs.size() > 0) {
                                                m_start_sort = m_grid_libs.get(m_grid_libs.size() - 1).getM_sort();
                                            }
                                            double end = cur_libs.get(cur_libs.size() - 1).getM_sort();
                                            M_LibLoadHelper.m_deleteAllNotLocalDoc("0", m_start_sort, end);
                                            M_LibLoadHelper.m_deleteAllEmptyFolder("0", m_start_sort, end);
                                            List<M_Lib> from_local = M_LibLoadHelper.m_listBySort("0", m_start_sort, end);
                                            M_LibLoadHelper.m_saveLibs(cur_libs);
                                            cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, from_local);
                                        }
                                        if (m_is_last_page) {
                                            // On the last page the window reaches down to -1.0, so
                                            // every remaining local entry below the previous page
                                            // is added.
                                            double m_start_sort = Double.MAX_VALUE;
                                            if (m_cur_page != 1 && m_grid_libs != null && m_grid_libs.size() > 0) {
                                                m_start_sort = m_grid_libs.get(m_grid_libs.size() - 1).getM_sort();
                                            }
                                            M_LibLoadHelper.m_deleteAllNotLocalDoc("0", m_start_sort, -1.0);
                                            M_LibLoadHelper.m_deleteAllEmptyFolder("0", m_start_sort, -1.0);
                                            List<M_Lib> temps = M_LibLoadHelper.m_listBySort("0", m_start_sort, -1.0);
                                            // On later pages, local entries with the same name and
                                            // sort as an entry already shown are dropped, so
                                            // nothing merged earlier is listed twice.
                                            if (m_cur_page != 1 && m_grid_libs != null && m_grid_libs.size() > 0) {
                                                //获取重复的条目
                                                List<M_Lib> del = new ArrayList<>();
                                                for (M_Lib m : temps) {
                                                    for (M_Lib tt : m_grid_libs) {
                                                        if (tt.getM_name().equals(m.getM_name()) && tt.getM_sort() == m.getM_sort()) {
                                                            del.add(m);
                                                            break;
                                                        }
                                                    }
                                                }
                                                //去除
                                                if (del.size() > 0) temps.removeAll(del);
                                            }
                                            cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, temps);
                                        }
                                        // Covers and file checks run here, still off the main
                                        // thread.
                                        m_checkCover(cur_libs);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A parse failure is remembered; onPostExecute then falls
                                        // back to local data if this was page 1.
                                        m_parse_failed = true;
                                    }

                                    return "do";
                                }

                                @Override
                                protected void onPostExecute(String r) {
                                    super.onPostExecute(r);
                                    // A failed first page shows local data only; the loading flag
                                    // is cleared before m_onlyLoadLocalData runs.
                                    if (m_parse_failed && m_cur_page == 1) {
                                        m_lib_loading = false;
                                        m_onlyLoadLocalData();
                                        return;
                                    }
                                    //检查下载文件
                                    m_checkCacheDoc(cur_libs);

                                    // Page 1 replaces the contents in place (clear plus addAll)
                                    // instead of assigning a new list, because the adapters and
                                    // m_show_libs hold this same list object. Later pages append.
                                    if (m_cur_page == 1) {
                                        m_grid_libs.clear();
                                        m_grid_libs.addAll(cur_libs);
                                    } else {
                                        m_grid_libs.addAll(m_grid_libs.size(), cur_libs);
                                    }
                                    // The cursor moves to the new last entry; with an empty shelf
                                    // the previous cursor stays.
                                    m_curpage++;
                                    if (m_grid_libs.size() > 0) {
                                        m_endSort = m_grid_libs.get(m_grid_libs.size() - 1).getM_sort();
                                        m_endType = m_grid_libs.get(m_grid_libs.size() - 1).getM_type();
                                    }
                                    m_lib_loading = false;
                                    m_setListDocs();
                                    m_setDocs();

                                    if (m_adapter != null) m_adapter.notifyDataSetChanged();
                                    if (m_listAdapter != null) m_listAdapter.notifyDataSetChanged();

                                    // The last page disables load-more on both adapters until
                                    // m_reload enables it again.
                                    if (m_is_last_page) {
                                        m_adapter.loadMoreEnd();
                                        m_adapter.setEnableLoadMore(false);
                                        m_listAdapter.loadMoreEnd();
                                        m_listAdapter.setEnableLoadMore(false);
                                        M_ZLog.log("书架最后一页");
                                    } else {
                                        m_adapter.loadMoreComplete();
                                        m_adapter.setEnableLoadMore(true);
                                        m_listAdapter.loadMoreComplete();
                                        m_listAdapter.setEnableLoadMore(true);
                                    }
                                    m_printSort("load");
                                    // One-time follow-ups, each keyed in READER_SETTINGS: web
                                    // reading history is imported once per install, the server
                                    // footprint once per user, and the offer to import
                                    // default-user documents once per user. Each flag is committed
                                    // before its work starts.
                                    SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Activity.MODE_PRIVATE);
                                    if (sp.getBoolean("READER_FIRST_IN_LIB", true)) {
                                        SharedPreferences.Editor e = sp.edit();
                                        e.putBoolean("READER_FIRST_IN_LIB", false);
                                        e.commit();
                                        m_getWapHistory();
                                    }
                                    if (!M_AppContext.isDefaultUser()) {
                                        if (sp.getBoolean("USER_FIRST_IN_LIB" + M_AppContext.getM_user().getUsername(), true)) {
                                            SharedPreferences.Editor e = sp.edit();
                                            e.putBoolean("USER_FIRST_IN_LIB" + M_AppContext.getM_user().getUsername(), false);
                                            e.commit();
                                            m_getFootprint(1);
                                        }
                                        if (!sp.getBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false)) {
                                            SharedPreferences.Editor e = sp.edit();
                                            e.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), true);
                                            e.commit();
                                            m_addDefaultUserDoc();
                                        }
                                    }
                                    // A reload asked for during this load runs now; m_lib_loading
                                    // is already false, so it is accepted.
                                    if (m_reload_pending) {
                                        m_reload_pending = false;
                                        m_reload();
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        @Override
                        public void onFailure(Exception error, Request msg) {
                            // A failed request clears the flag, sets pull-to-refresh for the shown
                            // view, shows a network toast and shows local data instead.
                            m_lib_loading = false;
                            if (m_is_list_mode) {
                                m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                            } else {
                                m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                            }
                            if (isAdded()) {
                                M_Toast.showToast(getContext(), getString(R.string.network_error));
                            }
                            m_onlyLoadLocalData();
                        }
                    });

                    //loadDownloadDoc
                    m_loadDownloadData();


                } else {
                    // Offline, signed-in users get the same handling as a failed request.
                    m_lib_loading = false;
                    if (m_is_list_mode) {
                        m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                    } else {
                        m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    }
                    if (isAdded()) {
                        M_Toast.showToast(getContext(), getString(R.string.network_error));
                    }
                    m_onlyLoadLocalData();
                }

            }
        }
        // The waiting indicator is hidden on every call, including when a load was already running
        // and this call did nothing.
        M_BaseActivity m_main = (M_BaseActivity) getActivity();
        if (m_main != null) m_main.m_hideWaiting();
    }


    private void m_uploadLibrary() {
        // Logs the shelf as JSON, then hands shelf syncing to M_ShelfRecordUtilOld.m_updateShelf.
        M_ZLog.log(m_getLibraryJson(m_grid_libs).toString());
        M_ShelfRecordUtilOld.m_updateShelf();
    }

    private JSONArray m_getLibraryJson(List<M_Lib> m_libs) {
        // Serializes entries to JSON with id, sort and type; folders nest their documents under
        // "docs", and documents carry "p_id". Example: a folder holding two documents gives one
        // object whose "docs" array has two objects. A null list gives an empty array.
        JSONArray array = new JSONArray();
        if (m_libs != null) {
            for (M_Lib m_lib : m_libs) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", m_lib.getM_online_id());
                    json.put("sort", m_lib.getM_sort());
                    json.put("type", m_lib.getM_type());
                    // serialize its documents recursively
                    if (m_lib.getM_type() == M_Lib.TYPE_DIR) {
                        json.put("docs", m_getLibraryJson(m_lib.getM_docs()));
                    } else {
                        json.put("p_id", m_lib.getM_p_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(json);
            }
        }
        return array;
    }

    /**
     * 仅加载本地数据
     */
    private void m_onlyLoadLocalData() {
        // Empties the shelf and both adapters at once, then loads every root entry from the
        // database (sort window Double.MAX_VALUE to -1.0) on a pool thread.
        m_my_lib_pull_to_refresh.setRefreshing(false);
        this.m_grid_libs.clear();
        m_listAdapter.loadMoreEnd();
        m_listAdapter.notifyDataSetChanged();
        m_adapter.loadMoreEnd();
        m_adapter.notifyDataSetChanged();
        new AsyncTask<Void, Void, String>() {
            List<M_Lib> cur_libs = new ArrayList<>();
            boolean m_is_last_page = true;

            @Override
            protected String doInBackground(Void... voids) {
                List<M_Lib> lib_docs = M_LibLoadHelper.m_listBySort("0", Double.MAX_VALUE, -1.0);
                // Merging with the empty cur_libs yields the loaded entries in sort order.
                cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, lib_docs);
                M_MyLibraryFragment.this.m_checkCover(cur_libs);
                return "do";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Cache state is checked on the main thread, then the entries are appended to the
                // emptied shelf list.
                m_checkCacheDoc(cur_libs);
                m_grid_libs.addAll(m_grid_libs.size(), cur_libs);
                m_setListDocs();
                m_setDocs();
                if (M_MyLibraryFragment.this.m_adapter != null)
                    M_MyLibraryFragment.this.m_adapter.notifyDataSetChanged();
                if (M_MyLibraryFragment.this.m_listAdapter != null)
                    M_MyLibraryFragment.this.m_listAdapter.notifyDataSetChanged();
                // Local data is always a single page, so load-more is switched off.
                if (m_is_last_page) {
                    m_listAdapter.loadMoreEnd();
                    m_listAdapter.setEnableLoadMore(false);
                    m_adapter.loadMoreEnd();
                    m_adapter.setEnableLoadMore(false);
                    M_ZLog.log("书架最后一页");
                }
                // The loading flag is cleared only after the views update, and then any pending
                // reload runs.
                M_MyLibraryFragment.this.m_lib_loading = false;
                if (m_reload_pending) {
                    m_reload_pending = false;
                    m_reload();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void m_getFootprint(final int page) {
        // Imports the server reading footprint into local reading logs.
        M_Doc88Api.m_getFootprint(page, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String r) {
                try {
                    JSONObject resJO = new JSONObject(r);
                    JSONArray rJA = resJO.getJSONArray("doc");
                    List<M_Doc> docs = M_DocJsonParser.m_getFootprintDoc(rJA);
                    for (M_Doc d : docs) {
                        try {
                            m_addFootprintToDB(d);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // Fetches two pages in all: page 1 chains to page 2, and page 2 reloads the
                    // recent-reads header from the updated logs.
                    if (page == 1) {
                        m_getFootprint(2);
                    } else {
                        m_loadReadingLogFromLocal();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The waiting indicator is hidden after each page, also when parsing fails.
                m_hideWaiting();
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }

    private void m_addFootprintToDB(M_Doc d) throws DbException {
        // Adds or updates one reading log per server document, keyed by user and p_code. New logs
        // start at page 0. For existing logs, date, code, id and image are set in memory, and
        // update(dl, "date") writes the date column.
        M_ReadingLog dl = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_code", "=", d.getP_code()));
        if (dl == null) {
            dl = new M_ReadingLog();
            dl.setUsername(M_AppContext.getM_user().getUsername());
            dl.setDate(d.getDate());
            dl.setDocformat(d.getDocformat());
            dl.setImage(d.getImage());
            dl.setP_code(d.getP_code());
            dl.setP_id(d.getP_id());
            dl.setPage(0);
            dl.setPagecount(d.getPagecount());
            dl.setTitle(d.getTitle());
            m_dbUtils.save(dl);
            dl = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_code", "=", d.getP_code()));
        } else {
            dl.setDate(d.getDate());
            dl.setP_code(d.getP_code());
            dl.setP_id(d.getP_id());
            dl.setImage(d.getImage());
            m_dbUtils.update(dl, "date");
        }
    }

    /**
     * 从本地数据库加载图书馆数据，用来显示
     */
    public void m_loadLocalDataAndSearch() {
        // Reloads the root shelf from the database on a pool thread, pointing both m_grid_libs and
        // m_show_libs at the list M_LibLoadHelper.m_loadLib returns, then applies any keywords
        // again.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                M_MyLibraryFragment.this.m_libLoadHelper = new M_LibLoadHelper();
                m_grid_libs = m_libLoadHelper.m_loadLib("0", m_grid_libs);
                for (M_Lib l : m_grid_libs) {
                    // Entries without a document of their own get their children as sub-items.
                    if (l.getM_doc() == null) {
                        l.setSubItems(l.getM_docs());
                    }
                }
                m_show_libs = m_grid_libs;
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                m_my_lib_pull_to_refresh.setRefreshing(false);
                // With an empty shelf: offline shows the disconnected placeholder, online shows
                // the no-data placeholder.
                if (m_grid_libs == null || m_grid_libs.size() == 0) {
                    if (!M_BaseUtil.isNetworkAvailable()) {
                        m_show_no_network();
                    } else {
                        m_remove_placeholder_view();
                        if (!m_hasLoaded) {
                            m_hasLoaded = true;
                            M_AppContext.isDefaultUser();
                        }

                        if (m_grid_libs.size() == 0)
                            m_show_no_data();
                    }
                    if (m_grid_libs == null)
                        m_grid_libs = new ArrayList<M_Lib>();
                } else {
                    m_remove_placeholder_view();
                }
                m_setListDocs();
                // Same one-time web-history and default-user checks as m_loadData, with the same
                // flags.
                SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Activity.MODE_PRIVATE);
                boolean READER_FIRST_IN_LIB = sp.getBoolean("READER_FIRST_IN_LIB", true);
                if (READER_FIRST_IN_LIB) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("READER_FIRST_IN_LIB", false);
                    editor.commit();
                    m_getWapHistory();
                }
                if (!M_AppContext.isDefaultUser()) {
                    boolean b = sp.getBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
                    if (!b) {
                        SharedPreferences.Editor editor2 = sp.edit();
                        editor2.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), true);
                        editor2.commit();
                        m_addDefaultUserDoc();
                    }
                }
                // Cache state and covers are checked in a second background task, then both
                // adapters redraw with the results.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        m_checkCacheDoc(m_grid_libs);
                        m_checkCover(m_grid_libs);
                        return "do";
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if (m_adapter != null)
                            m_adapter.notifyDataSetChanged();
                        if (m_listAdapter != null)
                            m_listAdapter.notifyDataSetChanged();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                if (getActivity() != null)
                    ((M_BaseActivity) getActivity()).m_hideWaiting();
                // Keywords still in the box are applied to the reloaded shelf, so the search view
                // keeps its filter.
                if (m_my_library_search_input != null && m_my_library_search_input.getText().toString() != null && m_my_library_search_input.getText().toString().length() > 0) {
                    m_loadLocalDataByKeywords(m_my_library_search_input.getText().toString());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Filters the shelf into a new m_show_libs list by case-insensitive substring match on
     * document titles, on titles of children under document entries that have no doc of their own,
     * and on folder names. Example: "java" matches a document titled "Learning Java" and a folder
     * named "Java notes", but not the documents inside that folder.
     */
    public void m_loadLocalDataByKeywords(final String m_keywords) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                M_MyLibraryFragment.this.m_show_libs = new ArrayList<M_Lib>();
                for (M_Lib l : m_grid_libs) {
                    if (l.getM_type() == M_Lib.TYPE_DOC) {
                        if (l.getM_doc() != null) {
                            if (l.getM_doc().getTitle().toLowerCase().contains(m_keywords.toLowerCase())) {
                                m_show_libs.add(l);
                            }
                        } else if (l.getM_docs() != null) {
                            for (M_Lib l2 : l.getM_docs()) {
                                if (l2.getM_doc().getTitle().toLowerCase().contains(m_keywords.toLowerCase())) {
                                    m_show_libs.add(l2);
                                }
                            }
                        }
                    } else if (l.getM_type() == M_Lib.TYPE_DIR) {
                        if (l.getM_name().toLowerCase().contains(m_keywords.toLowerCase()))
                            m_show_libs.add(l);
                    }
                }
                // The placeholder state goes through the handler as UPDATE_VIEW_AFTER_SEARCH, with arg1 1 for
                // no results and 0 otherwise, because doInBackground is off the UI thread.
                if(m_show_libs.size()==0)
                {
                    m_handle_placeholder_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = m_handle_placeholder_handler.obtainMessage(UPDATE_VIEW_AFTER_SEARCH);
                            msg.arg1 = 1;
                            m_handle_placeholder_handler.sendMessage(msg);
                        }
                    });
                }
                else
                {
                    m_handle_placeholder_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = m_handle_placeholder_handler.obtainMessage(UPDATE_VIEW_AFTER_SEARCH);
                            msg.arg1 = 0;
                            m_handle_placeholder_handler.sendMessage(msg);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Pushes the filtered list to both views once filtering completes.
                m_setDocs();
                m_setListDocs();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs the parent id, then loads that parent's entries through the given helper, passing
     * m_grid_libs along.
     */
    private List<M_Lib> m_loadLib(String parent_id, M_LibLoadHelper m_libLoadHelper) throws DbException {
        M_ZLog.log("m_parent_id=" + parent_id);
        return m_libLoadHelper.m_loadLib(parent_id, m_grid_libs);
    }

    public void m_to_scanner(View v) {
        // Returns early when the fragment cannot act, on a repeated click, or when
        // m_isNeedRequestPermission reports true. Otherwise it hides the menu and opens the
        // capture screen through the activity with request code 713.
        if (m_isNotAvailable()) return;
        if (M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission())
            return;
        m_hide_menu();
        MobclickAgent.onEvent(getActivity(), "my_lib_scanner_click");
        Intent i = new Intent();
        i.setClass(getActivity(), M_CaptureActivity.class);
        getActivity().startActivityForResult(i, 713);
    }

    /**
     * From Android M on, a missing camera permission first shows an explanation dialog whose
     * confirm button calls toCapture. Otherwise, and on older versions, toCapture runs at once.
     */
    public void m_to_scanner2(View v)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                M_ToBuyVipConfirmDialog.Builder builder = new M_ToBuyVipConfirmDialog.Builder(getActivity());
                builder.setTitle("申请权限");
                builder.setMessage("此功能需要相机权限，用于扫描二维码");
                builder.setPositiveButton("前往申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toCapture();
                    }
                });
                builder.create().show();
            }
            else
            {
                toCapture();
            }
        }
        else
        {
            toCapture();
        }
    }
    /**
     * Same guards and launch as m_to_scanner, run after the permission explanation.
     */
    public void toCapture()
    {
        if (m_isNotAvailable()) return;
        if (M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission())
            return;
        m_hide_menu();
        MobclickAgent.onEvent(getActivity(), "my_lib_scanner_click");
        Intent i = new Intent();
        i.setClass(getActivity(), M_CaptureActivity.class);
        getActivity().startActivityForResult(i, 713);
    }

    public void m_to_search(View v) {
        MobclickAgent.onEvent(getActivity(), "my_lib_search_click");
        // Only the grid leaves selection and delete modes and turns dragging off here; in list
        // mode the list adapter's mode is left as it is.
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            m_adapter.setM_selected_mode(false);
            m_recentDocAdapter.setM_delete_mode(false);
            m_adapter.disableDragItem();
            m_adapter.notifyDataSetChanged();
        }
        m_show_search_bar();
        // setOnScrollListener fills RecyclerView's single legacy listener slot, which m_to_edit,
        // m_edit_cancel and m_onCancelSearchClick also overwrite. The listener added in the
        // recycler setup stays registered next to it. This one disables pull-to-refresh on each
        // scroll and keeps tracking the back-to-top offset.
        m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                m_my_lib_pull_to_refresh.setEnabled(false);
                m_grid_scroll_do(recyclerView, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        m_my_library_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                m_my_lib_pull_to_refresh.setEnabled(false); m_list_scroll_do(recyclerView, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }


    /**
     * 跳转到下载详细记录
     *
     * @param v 点击的视图
     */
    public void m_to_download_details(View v) {
        if (m_isNotAvailable()) return;
        if (M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission())
            return;
        // Hides the menu, then has the handler update the download dot before the manager screen
        // opens.
        m_hide_menu();
        // UPDATE_DOWNLOAD_STATE_HIDE_POINT goes through the static m_Handler before the manager screen opens.
        m_Handler.sendEmptyMessage(UPDATE_DOWNLOAD_STATE_HIDE_POINT);
        Intent i = new Intent(getActivity(), M_DownloadUploadManagerActivity.class);
        // Started through the fragment with request code 734, so the result comes back to this
        // fragment rather than only to the activity.
        startActivityForResult(i, 734);
    }

    /**
     * Enters selection mode on whichever view is visible and slides the operation bars in. Grid
     * mode also shows the group button, puts the recent-reads row into delete mode and turns
     * dragging off; m_edit_cancel undoes all three.
     */
    public void m_to_edit(View v) {
        MobclickAgent.onEvent(getActivity(), "my_lib_edit_click");
        // 根据当前显示的列表开启选择模式
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            if (m_adapter != null) {
                m_my_library_operation_bar_group.setVisibility(View.VISIBLE);
                m_my_library_operation_bar_div.setVisibility(View.VISIBLE);
                m_adapter.setM_selected_mode(true);
                m_recentDocAdapter.setM_delete_mode(true);
                m_adapter.notifyDataSetChanged();
                m_recentDocAdapter.notifyDataSetChanged();
                m_adapter.disableDragItem();
                m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        m_my_lib_pull_to_refresh.setEnabled(false);
                        m_grid_scroll_do(recyclerView, dy);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
            }
        } else {
            if (m_listAdapter != null) {
                m_listAdapter.setM_selected_mode(true);
                m_listAdapter.notifyDataSetChanged();
                m_my_library_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        m_my_lib_pull_to_refresh.setEnabled(false);
                        m_list_scroll_do(recyclerView, dy);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
            }
        }
        m_show_operation_bar();
    }

    /**
     * 取消选中
     */
    public void m_edit_cancel(View v){
        // ignore repeated clicks within one second
        long now = System.currentTimeMillis();
        // Example: a first press records its time; a press 400 ms later returns early; a press
        // 1200 ms later goes on. -1 means there was no earlier press.
        if(now-m_odl_click_time>1000||m_odl_click_time==-1){
            m_odl_click_time = now;
        }else{
            return;
        }
        // Grid: leaves selection and delete modes, turns dragging back on, shows the full shelf,
        // and clears the grid selection.
        if(m_my_library_grid.getVisibility()==View.VISIBLE){
            if(m_adapter!=null){
                m_adapter.setM_selected_mode(false);
                m_recentDocAdapter.setM_delete_mode(false);
                m_recentDocAdapter.notifyDataSetChanged();
                m_adapter.enableDragItem(m_itemTouchHelper);
                m_adapter.notifyDataSetChanged();
                m_show_libs = m_grid_libs;
                m_setDocs();
                m_setListDocs();
            }
            m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    m_grid_scroll_do(recyclerView,dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
            m_selected_libs.clear();
            m_my_library_selected_text.setText("已选择"+m_selected_libs.size()+"项");
        }else{
            // List: leaves selection mode, shows the full shelf, and clears the list selection.
            if(m_listAdapter != null){
                m_listAdapter.setM_selected_mode(false);
                m_show_libs = m_grid_libs;
                m_setDocs();
                m_setListDocs();
            }
            m_my_library_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                    m_list_scroll_do(recyclerView,dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
            m_list_selected_libs.clear();
            m_my_library_selected_text.setText("已选择"+ m_list_selected_libs.size()+"项");
        }
        // Both paths end the same way: label reset, buttons disabled, and the operation bars
        // animated away.
        m_my_library_select_all.setText("全选");
        m_bottom_bar_style_nothting_select();
        m_hide_operation_bar();
    }
    public void m_edit_cancel(){
        // Instant exit used while the operation bar is showing: the bars switch by visibility with
        // no animation, and adapter modes and selections are left alone.
        if(m_my_library_botto_operation_bar.getVisibility()==View.VISIBLE){
            m_bottom_bar_style_nothting_select();
            m_my_library_botto_operation_bar.setVisibility(View.GONE);
            m_my_library_operation_bar.setVisibility(View.GONE);
            m_main_bottom_bar.setVisibility(View.VISIBLE);
            m_my_library_default_bar.setVisibility(View.VISIBLE);
        }

    }

    public void m_select_all(View v){
        if(m_my_library_grid.getVisibility()==View.VISIBLE){
            if(m_adapter!=null){
                // Pressing when every entry is selected clears the selection. Otherwise the
                // selection is rebuilt from the whole shelf.
                if(m_selected_libs.size() == m_grid_libs.size()){
                    m_selected_libs.clear();
                    m_my_library_selected_text.setText("已选择"+m_selected_libs.size()+"项");
                    m_my_library_select_all.setText("全选");
                    m_bottom_bar_style_nothting_select();
                }else{
                    m_selected_libs.clear();
                    for(M_Lib lib : m_grid_libs){
                        // Entries of type 2 are never selected. Example: with 5 entries and none
                        // of type 2, a first press selects all 5 and the label reads cancel; the
                        // next press clears them.
                        if(lib.getM_type()!=2){
                            m_selected_libs.add(lib);
                        }
                    }
                    m_my_library_selected_text.setText("已选择"+m_selected_libs.size()+"项");
                    if(m_selected_libs.size() == m_grid_libs.size()){
                        m_my_library_select_all.setText("取消全选");
                    }else{
                        m_my_library_select_all.setText("全选");
                    }
                    if(m_selected_libs.size()>0){
                        if(m_groupable(m_selected_libs)){
                            m_bottom_bar_style_has_select();
                        }else{
                            m_bottom_bar_style_cannot_move();
                        }
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
        }else{
            if(m_listAdapter!=null){
                if(m_list_selected_libs.size() == m_grid_libs.size()){
                    m_list_selected_libs.clear();
                    m_my_library_selected_text.setText("已选择"+m_list_selected_libs.size()+"项");
                    m_my_library_select_all.setText("全选");
                    m_bottom_bar_style_nothting_select();
                }else{
                    m_list_selected_libs.clear();
                    for(M_Lib lib : m_grid_libs){
                        if(lib.getM_type()!=2){
                            m_list_selected_libs.add(lib);
                        }
                    }
                    m_my_library_selected_text.setText("已选择"+m_list_selected_libs.size()+"项");
                    if(m_list_selected_libs.size() == m_grid_libs.size()){
                        m_my_library_select_all.setText("取消全选");
                    }else{
                        m_my_library_select_all.setText("全选");
                    }
                    if(m_list_selected_libs.size()>0){
                        if(m_groupable(m_list_selected_libs)){
                            m_bottom_bar_style_has_select();
                        }else{
                            m_bottom_bar_style_cannot_move();
                        }
                    }
                }
                m_listAdapter.notifyDataSetChanged();
            }
        }
    }

    public void m_delete(View v){
        // Confirms deletion of the selection; the checkbox decides whether documents inside
        // selected folders are deleted or kept.
        M_ConfirmCheckDialog.Builder builder = new M_ConfirmCheckDialog.Builder(getContext());
        builder.setTitle("提示")
                .setMessage("确定删除所选中的文件夹和文档吗？")
                .setCheckMessageText("同时删除文件夹中的文档")
                .setOnConfirmClickListener("删除", new M_ConfirmCheckDialog.M_OnConfirmClickListener() {
                    @Override
                    public void onClick(final Dialog dialog, final boolean checked) {
                        // checked is the dialog's "also delete documents in folders" box. The
                        // selection used is the one of the visible view.
                        m_showWaiting();
                        List<M_Lib> libs;
                        if(m_my_library_grid.getVisibility()==View.VISIBLE){
                            libs = m_selected_libs;
                        }else{
                            libs = m_list_selected_libs;
                        }
                        if(!M_AppContext.isDefaultUser()){
                            // Signed-in users: entries that exist only locally are removed from
                            // the database first.
                            final List<M_Lib> m_todelete_local_libs = M_LibParser.m_getLocalDocLibs(libs);
                            if(m_todelete_local_libs.size()>0){
                                m_deleteDetail(m_todelete_local_libs);
                            }
                            // For each online entry, its children are listed. With the box checked
                            // they are deleted locally; without it they move to the root (parent
                            // "0") in the database.
                            for(M_Lib rootLib : M_LibParser.m_getOnlineDocLibs(libs).toArray(new M_Lib[0])){
                                final List<M_Lib> alsoToDeleteLibs = M_LibLoadHelper.m_listBySort(rootLib,Double.MAX_VALUE,-1.0);
                                if(checked){
                                    m_deleteDetail(alsoToDeleteLibs);
                                }else{
                                    // keep the documents, move them back to the root
                                    for(M_Lib lib : alsoToDeleteLibs){
                                        lib.setM_parent_id("0");
                                        try {
                                            m_dbUtils.update(lib);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // The server delete gets the online ids and the checkbox as "1" or
                            // "0". On success the selection is cleared, edit mode ends and the
                            // shelf reloads. On failure the shelf reloads only if local entries
                            // were already deleted.
                            M_Doc88Api.m_folder_delete(M_LibParser.m_getOnlineDocLibIds(libs), checked ? "1" : "0", new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    M_ZLog.log(s);
                                    m_hideWaiting();
                                    m_selected_libs.clear();
                                    m_list_selected_libs.clear();
                                    m_edit_cancel(null);
                                    m_reload();
                                }

                                @Override
                                public void onFailure(Exception e, Request request) {
                                    m_hideWaiting();
                                    m_selected_libs.clear();
                                    m_list_selected_libs.clear();
                                    m_edit_cancel(null);
                                    if(m_todelete_local_libs.size()>0) m_reload();
                                }
                            });
                        }else{
                            // Default users have no server side, so the selection is deleted
                            // locally and the shelf reloads.
                            List<M_Lib> toDeleteLibs = new ArrayList<>();
                            toDeleteLibs.addAll(libs);
                            if(toDeleteLibs.size()>0){
                                m_deleteDetail(toDeleteLibs);
                                m_edit_cancel(null);
                                m_reload();
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Deletes entries locally with the upload service at hand. For each entry it removes the
     * M_DocLib row matched by p_id and user, the entry itself, its upload-map entry and its upload
     * record. A DbException stops only the current entry.
     */
    private void m_deleteDetail(final List<M_Lib> libs){
        if(m_isNotAvailable()) return;
        M_AppContext.getM_uds(getActivity().getApplication(), uds -> {
            for(M_Lib lib : libs){
                try {
                    if(lib.getM_doc()!=null){
                        M_DocLib dl = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("p_id", "=", Uri.decode(Uri.encode(lib.getM_doc().getP_id()))).and("username","=",M_AppContext.getM_user().getUsername()));
                        if(dl!=null){
                            M_AppContext.getDbUtils().delete(dl);
                        }
                    }
                    M_AppContext.getDbUtils().delete(lib);
                    Map<String,String> m_upload_lib_id_map = uds.getM_upload_lib_id_map();
                    if(m_upload_lib_id_map.size()>0){
                        if(m_upload_lib_id_map.containsKey(lib.getM_file_path())){
                            m_upload_lib_id_map.remove(lib.getM_file_path());
                        }
                    }
                    M_DocUpload dus = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocUpload.class).where("file_path","=",lib.getM_file_path()).and("username","=", M_AppContext.getM_user().getUsername()));
                    if(dus!=null){
                        M_AppContext.getDbUtils().delete(dus);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Grouping needs a signed-in user. The groups screen receives the selection size and, in list
     * mode, is_shelf_visable when any selected entry has a parent id. Request code 719 goes to the
     * host activity.
     */
    public void m_on_group_click(View view){
        MobclickAgent.onEvent(getActivity(),"my_lib_edit_group_click");
        if(M_AppContext.isDefaultUser()){
            M_BaseUtil.m_show_login_alert(getActivity(),"您尚未登录\n登录后，可以添加分组");
            return;
        }
        Intent intent = new Intent(getActivity(), M_MyLibGroupsActivity.class);
        if (m_is_list_mode) {
            intent.putExtra("select_size",m_list_selected_libs.size());
            for (M_Lib lib:m_list_selected_libs) {
                if(lib.getM_parent_id()!=null&&!lib.getM_parent_id().equals("")){
                    intent.putExtra("is_shelf_visable",true);
                    break;
                }
            }
        }else{
            intent.putExtra("select_size",m_selected_libs.size());
        }
        getActivity().startActivityForResult(intent,719);
        getActivity().overridePendingTransition(R.anim.fade_move_in,R.anim.stay);
    }

    /**
     * Puts the visible view's selection into a new folder named name.
     */
    public void m_groupNew(String name){
        m_groupNew(name,!m_is_list_mode?m_selected_libs:m_list_selected_libs);
    }

    /**
     * Creates a folder on the server, then moves the entries into it. Local entries are
     * re-parented in the database, and online entries are moved by a second request. Nothing
     * happens when the selection is empty or contains a folder.
     */
    public void m_groupNew(String name,List<M_Lib> libs){
        if(!m_groupable(libs)) return;
        try {
            final String pids = M_LibParser.m_getOnlineDocLibIds(libs);
            final List<M_Lib> local_libs = M_LibParser.m_getLocalDocLibs(libs);
            m_showWaiting();
            M_Doc88Api.m_folder_addFolder(name, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    M_ZLog.log("addFolder:" + s);
                    try {
                        JSONObject obj = new JSONObject(s);
                        String id = M_JsonUtil.m_getString(obj,"id");
                        String public_folder_id = M_JsonUtil.m_getString(obj,"public_id");
                        // local documents take the public folder id on HD builds
                        String local_parent_id = id;
                        if (M_AppContext.m_is_hd && public_folder_id != null && public_folder_id.length() > 0) {
                            local_parent_id = public_folder_id;
                        }
                        M_ZLog.log("move group id:" + id);
                        // An empty or missing folder id stops here, before any entry moves.
                        if ("".equals(id) || id == null) {
                            M_Toast.showToast(getActivity(),"文件夹名称含有不正确的字符");
                            m_hideWaiting();
                            return;
                        }
                        if (local_libs.size() > 0) {
                            for (M_Lib lib : local_libs) {
                                if (lib.getM_file_path() == null || lib.getM_file_path().length() <= 0)
                                    continue;
                                lib.setM_parent_id(local_parent_id);
                                try {
                                    m_dbUtils.update(lib);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Online entries move on the server into the new folder by its id; the
                        // local ones were re-parented just above. Result 1 reloads the shelf, and
                        // any other result shows the server's message.
                        M_Doc88Api.m_folder_moveDoc(pids, id, new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject o = new JSONObject(s);
                                    int res = M_JsonUtil.m_getInt(o,"result");
                                    if(res == 1){
                                        m_reload();
                                    }else{
                                        if(isAdded()){
                                            JSONObject object = new JSONObject(s);
                                            m_toast(M_JsonUtil.m_getString(object,"msg"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                m_hideWaiting();
                            }

                            @Override
                            public void onFailure(Exception e, Request request) {
                                // When the move request fails, only the local moves happened, so a
                                // reload is needed only if there were local entries.
                                if (local_libs.size() > 0) m_reload();
                                m_hideWaiting();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_hideWaiting();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the visible view's selection into an existing folder at the root level.
     */
    public void m_group(String folderId,String public_folder_id){
        m_group("0",folderId,public_folder_id,!m_is_list_mode?m_selected_libs:m_list_selected_libs);
    }

    /**
     * Overload without a public folder id.
     */
    public void m_group(String parentId,String folderId,List<M_Lib> libs){
        m_group(parentId,folderId,null,libs);
    }

    /**
     * Moves entries into an existing folder: local entries are re-parented in the database, then
     * online entries are moved on the server. Nothing happens when the selection is empty or
     * contains a folder.
     */
    public void m_group(String parentId,String folderId,String public_folder_id,List<M_Lib> libs){
        if(!m_groupable(libs)) return;
        final String pids = M_LibParser.m_getOnlineDocLibIds(libs);
        final List<M_Lib> local_libs = M_LibParser.m_getLocalDocLibs(libs);
        m_showWaiting();
        String id = folderId;
        if(local_libs.size()>0){
            // Local entries take the public folder id on HD builds when one is given, and folderId
            // otherwise. Online entries are always moved by folderId on the server.
            if(M_AppContext.m_is_hd&&public_folder_id!=null&&public_folder_id.length()>0){
                id = public_folder_id;
            }
            for (M_Lib lib:local_libs) {
                if(lib.getM_file_path()==null||lib.getM_file_path().length()<=0) continue;
                lib.setM_parent_id(id);
                try {
                    m_dbUtils.update(lib);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        M_Doc88Api.m_folder_moveDoc(pids, folderId, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    M_ZLog.log("moveDoc:" + s);
                    JSONObject o = new JSONObject(s);
                    int res = M_JsonUtil.m_getInt(o,"result");
                    if(res == 1){
                        m_reload();
                    }else{
                        if(isAdded()){
                            JSONObject object = new JSONObject(s);
                            m_toast(M_JsonUtil.m_getString(object,"msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                m_hideWaiting();
            }

            @Override
            public void onFailure(Exception e, Request request) {
                if(local_libs.size()>0) m_reload();
                m_hideWaiting();
            }
        });
    }

    /**
     * True only for a non-empty list without folders. Examples: [doc, doc] gives true, [doc,
     * folder] gives false, [] gives false.
     */
    public boolean m_groupable(List<M_Lib> libs){
        boolean groupable = true;
        for (M_Lib lib: libs){
            if(lib.getM_type()== M_Lib.TYPE_DIR) {
                groupable = false;
                break;
            }
        }
        return libs.size()==0?false:groupable;
    }

    public  void  m_show_menu(View sender){
        // Fades in the dimming overlay and then the menu, each over 500 ms.
        m_hide_view.setVisibility(View.VISIBLE);
        //显示背景view
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(500);
        m_hide_view.startAnimation(alphaAnimation);

        m_my_library_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0,1);
        alphaAnimation2.setDuration(500);
        m_my_library_menu.startAnimation(alphaAnimation2);


        // The menu offers the other mode: with the grid visible it shows the list-mode icon and
        // label, otherwise the cover-mode ones.
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            m_my_library_list_mode_icon.setImageResource(R.mipmap.icon_my_library_list_mode);
            m_my_library_list_mode_text.setText("列表模式");
        } else
        {
            m_my_library_list_mode_icon.setImageResource(R.mipmap.icon_my_library_doc_mode);
            m_my_library_list_mode_text.setText("封面模式");

        }

        // Tapping the overlay closes whichever menu is open.
        m_hide_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_my_library_menu.getVisibility() == View.VISIBLE)
                {
                    m_hide_menu();
                }

                if( m_my_library_import_menu.getVisibility() == View.VISIBLE)
                {
                    m_hide_import_menu();
                }
            }
        });
    }


    public void m_hide_menu(){

        // Fades the overlay and the menu out over 500 ms; each is set GONE when its fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(500);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_hide_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_hide_view.startAnimation(alphaAnimation);


        // The menu is made visible first so its fade-out can be drawn; onAnimationEnd then hides
        // it.
        m_my_library_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation2.setDuration(500);
        m_my_library_menu.startAnimation(alphaAnimation2);

    }


    public void m_on_import_click(View sender)
    {
        // Fades the main menu out and shows the import menu. The overlay stays up because the
        // import menu uses it as well.
        MobclickAgent.onEvent(getActivity(),"my_lib_import_doc_click");
        //隐藏menu
        m_my_library_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation2.setDuration(500);
        m_my_library_menu.startAnimation(alphaAnimation2);

        m_show_import_menu();
    }

    public void  m_on_list_mode_click(View sender){
        MobclickAgent.onEvent(getActivity(),"my_lib_list_mode_click");
        SharedPreferences sp = getActivity().getSharedPreferences("READER_SETTINGS", getActivity().MODE_PRIVATE);

        m_my_library_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation2.setDuration(500);
        m_my_library_menu.startAnimation(alphaAnimation2);

        // The switch goes by which view is visible. The new mode is saved with commit, so the next
        // onCreateView restores it.
        if(m_my_library_list.getVisibility() == View.VISIBLE){
            m_my_library_list.setVisibility(View.GONE);
            m_my_library_grid.setVisibility(View.VISIBLE);
            m_is_list_mode = false;

            sp.edit().putBoolean("READER_MY_LIB_LIST_MODE", m_is_list_mode).commit();

            // Restores the button state for the newly shown view from its own scroll total; << 1
            // doubles the height, the same threshold as the scroll handlers. Example: a 900 px
            // grid shows back-to-top once its total passes 1800.
            if(m_grid_totalDy > (m_my_library_grid.getHeight() << 1) ){
                m_back_to_top.setVisibility(View.VISIBLE);
                m_my_library_import_feb.setVisibility(View.GONE);
            }else
            {
                m_back_to_top.setVisibility(View.GONE);
                m_my_library_import_feb.setVisibility(View.VISIBLE);
            }

        } else{
            m_my_library_list.setVisibility(View.VISIBLE);
            m_my_library_grid.setVisibility(View.GONE);
            m_is_list_mode = true;

            sp.edit().putBoolean("READER_MY_LIB_LIST_MODE", m_is_list_mode).commit();
            if(m_list_totalDy > (m_my_library_list.getHeight() << 1)){
                m_back_to_top.setVisibility(View.VISIBLE);
                m_my_library_import_feb.setVisibility(View.GONE);
            }else
            {
                m_back_to_top.setVisibility(View.GONE);
                m_my_library_import_feb.setVisibility(View.VISIBLE);
            }
        }


        // 隐藏背景
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_hide_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_hide_view.startAnimation(alphaAnimation);

    }


    public void m_on_import_cancel_click(View sender)
    {
       // Closes the import menu.
       m_hide_import_menu();
    }

    public void m_on_import_from_local_click(View sender)
    {
        // Opens the local import screen with request code 717 via the activity, after the
        // availability, repeated-click and permission guards.
        if(m_isNotAvailable()) return;
        if(M_AppContext.isClicking()) return;
        //需要请求读写权限时不继续
        if (m_isNeedRequestPermission()) {
           return;
        }

        MobclickAgent.onEvent(getActivity(),"my_lib_import_doc_fro_local_click");
        Intent intent = new Intent(getActivity(), M_AddLibFromLocalActivity.class);
        getActivity().startActivityForResult(intent,717);
        m_hide_import_menu();

    }

    public void m_on_import_from_doc88_click(View sender)
    {
        // Default users are sent to login with request code 777; signed-in users open the online
        // import screen with 717. Both results go to the host activity.
        if(m_isNotAvailable()) return;
        MobclickAgent.onEvent(getActivity(),"my_lib_import_doc_fro_doc88_click");
        if(M_AppContext.isDefaultUser()){
            Intent intent = new Intent(getActivity(), M_LoginMainActivity.class);
            getActivity().startActivityForResult(intent, 777);
            m_hide_import_menu();

        }

        else{


            Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
            getActivity().startActivityForResult(intent,717);
            m_hide_import_menu();

        }
    }

    public void m_on_pic_to_pdf_click(View sender)
    {
        // Returns early on the availability, repeated-click and permission guards, then closes the
        // import menu before requesting the membership status.
        if(m_isNotAvailable()) return;
        //防止 重复点击
        if(M_AppContext.isClicking()) return;
        if (m_isNeedRequestPermission()) {
            return;
        }

        MobclickAgent.onEvent(getActivity(),"scanner_use");

        m_hide_import_menu();

        final SharedPreferences m_sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", getActivity().MODE_PRIVATE);

        final Intent m_intent = new Intent(getActivity(), M_DOC88PaperToPDFActivity.class);
        // The VIP flag passed on is read from READER_SETTINGS after the status request succeeds;
        // if the fragment has detached by then, nothing opens. A failed request shows a toast.
        M_Doc88Api.getVipStatus(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                m_intent.putExtra("is_doc88_vip",m_sp.getBoolean("VIP_STATE",false));
                m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (getActivity() != null) getActivity().startActivity(m_intent);

            }
            @Override
            public void onFailure(Exception e, Request request) {
                M_Toast.showToast(getActivity(),"获取会员状态失败");
            }
        });

    }

    private void m_show_operation_bar(){

        // Four 500 ms slides, each measured in the view's own height. The main bottom bar slides
        // down and the default top bar slides up, and both are set GONE at the end. The operation
        // bottom bar comes in from one height below, and the top operation bar from one height
        // above.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_main_bottom_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_main_bottom_bar.startAnimation(translateAnimation);

        TranslateAnimation translateAnimationDefaultBar = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1);
        translateAnimationDefaultBar.setDuration(500);
        translateAnimationDefaultBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_default_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_default_bar.startAnimation(translateAnimationDefaultBar);



        TranslateAnimation translateAnimationOper = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationOper.setDuration(500);
        translateAnimationOper.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        m_my_library_botto_operation_bar.setVisibility(View.VISIBLE);
        m_my_library_botto_operation_bar.startAnimation(translateAnimationOper);


        TranslateAnimation translateAnimationEditOper = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationEditOper.setDuration(500);
        translateAnimationEditOper.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_operation_bar.setVisibility(View.VISIBLE);
        m_my_library_operation_bar.startAnimation(translateAnimationEditOper);

    }

    private void m_hide_operation_bar(){

        // Reverse of m_show_operation_bar: the operation bars slide out and are set GONE at the
        // end, while the main bottom bar and the default top bar are made visible as their
        // slide-in starts.
        TranslateAnimation translateAnimationOperShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1);
        translateAnimationOperShow.setDuration(500);
        translateAnimationOperShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_botto_operation_bar.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_botto_operation_bar.startAnimation(translateAnimationOperShow);



        TranslateAnimation translateAnimationDeleteOper = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1);
        translateAnimationDeleteOper.setDuration(500);
        translateAnimationDeleteOper.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

                m_my_library_operation_bar.setVisibility(View.GONE);



            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_operation_bar.startAnimation(translateAnimationDeleteOper);


        TranslateAnimation translateAnimationDefaultBarShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationDefaultBarShow.setDuration(500);
        translateAnimationDefaultBarShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_main_bottom_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_main_bottom_bar.startAnimation(translateAnimationDefaultBarShow);


        TranslateAnimation translateAnimationDefaultBarDefault = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationDefaultBarDefault.setDuration(500);
        translateAnimationDefaultBarDefault.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                m_my_library_default_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_default_bar.startAnimation(translateAnimationDefaultBarDefault);

    }


    private void m_show_import_menu(){

        // Tapping the overlay closes whichever menu is open.
        m_hide_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_my_library_menu.getVisibility() == View.VISIBLE)
                {
                    m_hide_menu();
                }

                if( m_my_library_import_menu.getVisibility() == View.VISIBLE)
                {
                    m_hide_import_menu();
                }
            }
        });
        m_my_library_import_menu.setVisibility(View.VISIBLE);

        // The import menu slides up from one height below while fading in, over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
        translateAnimation.setDuration(500);


        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        m_my_library_import_menu.startAnimation(animationSet);

    }


    private void m_hide_import_menu(){

        // Fades the overlay out. The import menu slides one height down while fading, and both are
        // set GONE when their animations end.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(500);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_hide_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_hide_view.startAnimation(alphaAnimation);


        m_my_library_import_menu.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1);
        translateAnimation.setDuration(500);


        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
        alphaAnimation2.setDuration(500);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_import_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation2);

        m_my_library_import_menu.startAnimation(animationSet);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //隐藏背景view
        if(m_hide_view != null && m_hide_view.getVisibility() == View.VISIBLE){
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(500);

            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_hide_view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_hide_view.startAnimation(alphaAnimation);
        }

        // The first open state found is closed, checked in this order: main menu, import menu,
        // grid selection, list selection, search bar. Returning true tells the caller the key was
        // handled; false means none of these states was active.
        if(m_my_library_menu != null && m_my_library_menu.getVisibility() == View.VISIBLE)
        {
            m_hide_menu();
            return true;
        }
        else if(m_my_library_import_menu != null && m_my_library_import_menu.getVisibility() == View.VISIBLE)
        {
            m_hide_import_menu();
            return true;
        }
        else if (m_adapter != null && m_adapter.isM_selected_mode() == true) {
            m_edit_cancel(null);
            return true;
        } else if (m_listAdapter != null && m_listAdapter.isM_selected_mode() == true) {
            m_edit_cancel(null);
            return true;
        }
        // 判断搜索状态
        else if (m_my_library_search_input_area != null && m_my_library_search_input_area.getVisibility() == View.VISIBLE) {
            m_onCancelSearchClick(null);
            return true;
        }
        return false;
    }

    public void m_onCancelSearchClick(View v) {
        // Clearing the text fires the watcher, which shows the full shelf again before the bar
        // animates away.
        m_my_library_search_input.setText("");
        hideSoftInputView();
        m_layout_icon_my_library_none.setVisibility(View.GONE);
        m_hide_search_bar();
        // Leaves selection modes in the visible view; the grid also gets dragging back and its
        // shelf list restored.
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            if (m_adapter != null) {
                m_adapter.setM_selected_mode(false);
                m_recentDocAdapter.setM_delete_mode(false);
                m_recentDocAdapter.notifyDataSetChanged();
                m_show_libs = m_grid_libs;
                m_adapter.enableDragItem(m_itemTouchHelper);
            }
            // An empty shelf shows the no-data placeholder once the search closes.
            if (m_grid_libs.size() == 0)
                m_show_no_data();
            m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    m_grid_scroll_do(recyclerView, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } else {
            if (m_listAdapter != null) {
                m_listAdapter.setM_selected_mode(false);
            }
            if (m_grid_libs.size() == 0)
                m_show_no_data();
            m_my_library_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                    m_list_scroll_do(recyclerView, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    public void m_onCancelSearchClick() {
        // Same reset as m_onCancelSearchClick(View), but the search bar is hidden at once with no
        // animation; m_to_doc_search uses it before opening another screen.
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            if (m_adapter != null) {
                m_adapter.setM_selected_mode(false);
                m_recentDocAdapter.setM_delete_mode(false);
                m_recentDocAdapter.notifyDataSetChanged();
                m_show_libs = m_grid_libs;
                m_adapter.enableDragItem(m_itemTouchHelper);
            }
            if (m_grid_libs.size() == 0)
                m_show_no_data();
            m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    m_grid_scroll_do(recyclerView, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } else {
            if (m_listAdapter != null) {
                m_listAdapter.setM_selected_mode(false);
            }
            if (m_grid_libs.size() == 0)
                m_show_no_data();
            m_my_library_list.setOnScrollListener(
                    new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                            m_list_scroll_do(recyclerView, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }
                    }
            );
        }
        m_my_library_search_input.setText("");
        hideSoftInputView();
        m_layout_icon_my_library_none.setVisibility(View.GONE);
        m_my_library_default_bar.setVisibility(View.VISIBLE);
        m_my_library_search_input_area.setVisibility(View.GONE);
    }

    public void hideSoftInputView() {
        InputMethodManager manager
                = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Does nothing when the window's soft-input state is "hidden"; otherwise it hides the
        // keyboard of the focused view. With no focused view nothing happens.
        if (getActivity().getWindow()
                .getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInputView() {
        InputMethodManager manager
                = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // toggleSoftInput flips the keyboard's current state rather than forcing it open; the call
        // needs a focused view.
        if (getActivity().getWindow()
                .getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            if (getActivity().getCurrentFocus() != null)
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 顶部搜索栏显示
     */
    private void m_show_search_bar() {
        // The input area is made INVISIBLE, so it keeps its layout without being drawn. After a 50
        // ms post, the slide-in from one height above starts and makes it visible.
        m_my_library_default_bar.setVisibility(View.GONE);
        final TranslateAnimation m_ta_top_show = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        m_ta_top_show.setDuration(500);
        m_my_library_search_input_area.setVisibility(View.INVISIBLE);
        m_ta_top_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_my_library_search_input_area.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_search_input_area.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_my_library_search_input_area.startAnimation(m_ta_top_show);
            }
        }, 50);
        // Focus plus select-all means typing replaces any earlier keywords; the keyboard is then
        // requested.
        m_my_library_search_input.setFocusable(true);
        m_my_library_search_input.setFocusableInTouchMode(true);
        m_my_library_search_input.requestFocus();
        Selection.selectAll(m_my_library_search_input.getText());
        showSoftInputView();//设置焦点后，弹出键盘
    }

    /**
     * 顶部搜索栏隐藏
     */
    private void m_hide_search_bar() {
        // The slide-in is played on the default bar, from one height above. At its start the text
        // is cleared, so the watcher shows the full shelf again. At its end the search area hides
        // and load-more is attached again, because searching ended paging.
        final TranslateAnimation m_ta_top_show = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0f);
        m_ta_top_show.setDuration(500);
        m_ta_top_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_my_library_search_input.setText("");
                m_my_library_default_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_search_input_area.setVisibility(View.GONE);
                m_adapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_grid);
                m_adapter.setEnableLoadMore(true);
                m_adapter.loadMoreComplete();
                m_listAdapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_list);
                m_listAdapter.setEnableLoadMore(true);
                m_listAdapter.loadMoreComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_default_bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_my_library_default_bar.startAnimation(m_ta_top_show);
            }
        }, 50);
    }


    @Override
    public void onStop() {
        // 停止定时任务
        if (m_Timer != null) {
            // Marks the timer stopped and cancels it. m_Timer keeps the cancelled instance until
            // onResume replaces it.
            this.m_isTimerRunning = false;
            m_Timer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 默认用户登录后
     * 从docLib中寻找所有doc 与现在库中所有doc比较
     * 1.若存在，不处理
     * 2.若不存在，放入待处理列表
     * 如果待处理列表size大于0，询问是否添加
     */
    private void m_addDefaultUserDoc() {
        // On a pool thread, collects the documents stored under the default-user account that the
        // current shelf lacks (matched by p_id or file path). If there are any, it offers to
        // import them.
        AsyncTask<Void, Void, String> m_addDefaultUserDocTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                M_LibLoadHelper m_helper = new M_LibLoadHelper(M_AppContext.getDefaultUser().getUsername());
                m_default_user_libs.clear();
                for (M_Lib input : m_helper.m_loadAllDocLib(m_default_user_libs)) {
                    if (!m_isContains(m_grid_libs, input)) {
                        m_default_user_libs.add(input);
                    }
                }
                publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // m_isDefaultUserGetting goes back to 0 only when the dialog is shown. When
                // nothing is found it stays at 2, and later calls on this fragment do nothing.
                m_isDefaultUserGetting = 2;
                if (m_default_user_libs.size() > 0) {
                    M_ConfirmDialog.Builder m_builder = new M_ConfirmDialog.Builder(getActivity());
                    m_builder.setTitle("提示")
                            .setMessage("是否把本地数据同步到当前账号中？")
                            .setPositiveButton("导入", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 推送进文库
                                    MobclickAgent.onEvent(getActivity(), "local_local_cloud_parse_click");
                                    m_addDefaultUserToLib();
                                    dialog.dismiss();
                                }
                            }).setPositiveButtonColor(R.color.doc88_blue)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButtonColor(R.color.doc88_gray_99);
                    m_builder.create().show();
                    m_isDefaultUserGetting = 0;
                }
            }
        };
        // Starts only from the idle state.
        if (m_isDefaultUserGetting == 0) {
            m_isDefaultUserGetting = 1;
            m_addDefaultUserDocTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Example: an entry with p_id "42" matches a shelf entry with p_id "42", and a local file
     * matches a shelf entry with the same path. A null p_id or path on the shelf side never
     * matches.
     */
    private boolean m_isContains(List<M_Lib> m_grid_libs, M_Lib m_lib) {
        for (M_Lib m_grid_lib : m_grid_libs) {
            if (m_grid_lib.getM_p_id() != null && m_grid_lib.getM_p_id().equals(m_lib.getM_p_id()))
                return true;
            if (m_grid_lib.getM_file_path() != null && m_grid_lib.getM_file_path().equals(m_lib.getM_file_path()))
                return true;
        }
        return false;
    }

    private void m_addDefaultUserToLib() {
        for (M_Lib m_lib : m_default_user_libs) {
            if (!m_isContains(m_grid_libs, m_lib)) {
                try {
                    // Each imported entry moves to the root with a sort one above the largest
                    // stored sort, under the current user's name and member id; its doc is saved
                    // with the same owner.
                    m_lib.setM_sort(M_LibLoadHelper.m_getLargestSort()+1);
                    m_lib.setM_username(M_AppContext.getM_user().getUsername());
                    m_lib.setM_parent_id("0");
                    m_lib.setM_member_id(M_AppContext.getM_user().getM_member_id());
                    m_dbUtils.saveOrUpdate(m_lib);
                    if (m_lib.getM_doc() != null) {
                        m_lib.getM_doc().setUsername(M_AppContext.getM_user().getUsername());
                        m_lib.getM_doc().setMemberId(M_AppContext.getM_user().getM_member_id());
                        m_dbUtils.saveOrUpdate(m_lib.getM_doc());
                    }
                    // Signed-in users also collect the document online and record the addition;
                    // the collect callbacks ignore the outcome.
                    if (!M_AppContext.isDefaultUser()) {
                        M_Doc88Operations.m_collectDoc(getContext(), new M_Doc(m_lib.getM_doc()),
                                new M_Doc88Operations.M_Doc88OperationsCallback() {
                                    @Override
                                    public void m_onSuccess() {

                                    }

                                    @Override
                                    public void m_onFailure() {

                                    }
                                });
                        M_ShelfRecordUtilOld.m_recordAdd(m_lib);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        M_ConfirmDialog.Builder m_builder = new M_ConfirmDialog.Builder(getActivity());
        m_builder.setTitle("提示")
                .setMessage("最近阅读文档已同步到“我的文库”")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButtonColor(R.color.doc88_blue);
        m_builder.create().show();
        // The confirmation is always shown; the shelf reloads only if there was something to
        // import.
        if (m_default_user_libs.size() > 0) {
            m_reload();
        }
    }

    private void m_getWapHistory() {
        // Fetches the web reading history and adds every document to the shelf.
        M_Doc88Api.m_getWapReadHistory(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                try {
                    m_wapHistoryDoc = M_DocJsonParser.m_getWapHistoryList(obj);
                    m_addWapHistoryToLib();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }


    private void m_addWapHistoryToLib() {
        for (final M_Doc m_doc : m_wapHistoryDoc) {
            try {
                // For each history document, the current user's shelf entry is looked up by p_id;
                // a new root entry with a fresh local id and the next sort is created only when
                // none exists.
                M_Lib m_lib = m_dbUtils.findFirst(Selector.from(M_Lib.class)
                        .where("p_id", "=", Uri.decode(Uri.encode(m_doc.getP_id())))
                        .and("username", "=", M_AppContext.getM_user().getUsername()));
                if (m_lib == null) {
                    double sort = M_LibLoadHelper.m_getLargestSort();
                    m_lib = new M_Lib();
                    m_lib.setM_p_id(m_doc.getP_id());
                    m_lib.setM_sort(sort + 1);
                    m_lib.setM_name(m_doc.getTitle());
                    m_lib.setM_username(M_AppContext.getM_user().getUsername());
                    m_lib.setM_create_date(new Date());
                    m_lib.setM_type(M_Lib.TYPE_DOC);
                    m_lib.setM_parent_id("0");
                    m_lib.setM_online_id("doc88_" + UUID.randomUUID());
                    m_lib.setM_public_id(m_lib.getM_online_id());
                    m_lib.setM_member_id("0");
                    m_dbUtils.save(m_lib);
                    M_DocLib m_docLib =
                            m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                                    .where("p_id", "=", Uri.decode(Uri.encode(m_doc.getP_id())))
                                    .and("username", "=", M_AppContext.getM_user().getUsername()));
                    // A doc record is created and saved only when none exists yet for this p_id
                    // and user.
                    if (m_docLib == null) {
                        m_docLib = new M_DocLib();
                        m_docLib.setDocformat(m_doc.getDocformat());
                        m_docLib.setDate(new Date());
                        m_docLib.setP_id(m_doc.getP_id());
                        m_docLib.setP_code(m_doc.getP_code());
                        m_docLib.setImage(m_doc.getImage());
                        m_docLib.setUsername(M_AppContext.getM_user().getUsername());
                        m_docLib.setTitle(m_doc.getTitle());
                        m_lib.setM_doc(m_docLib);
                        M_ZLog.log("文件类型为：" + m_docLib.getDocformat());
                        M_ZLog.log("文件名为：" + m_docLib.getTitle());
                        m_dbUtils.save(m_docLib);

                    }
                    // The source M_Doc row is deleted from the database once its entry exists.
                    m_dbUtils.delete(m_doc);
                    if (!M_AppContext.isDefaultUser()) {
                        // The saved row is read again by user and online id to get its database id
                        // before the addition is recorded.
                        M_Lib m_lib_record = m_dbUtils.findFirst(Selector.from(M_Lib.class)
                                .where("username", "=", m_lib.getM_username())
                                .and("online_id", "=", m_lib.getM_online_id()));
                        if (m_lib_record != null) {
                            m_lib.setId(m_lib_record.getId());
                            M_ShelfRecordUtilOld.m_recordAdd(m_lib);
                        }
                    }
                }
                // m_reload runs after each document while the history list is non-empty;
                // overlapping calls collapse through m_reload_pending.
                if (m_wapHistoryDoc.size() > 0)
                    m_reload();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * EventBus handlers; with the default thread mode they run on the thread that posts the event.
     * For a group rename, the event's position indexes m_show_libs, the list the grid shows.
     */
    @Subscribe
    public void m_change_group_name(M_ToMyLibraryFragment_GroupNameChanged event) {
        m_show_libs.get(event.getM_position()).setM_name(event.getM_lib().getM_name());
        m_setDocs();
        m_setListDocs();//同时刷新两个View
    }

    @Subscribe
    public void m_refreshLib(M_ToRefreshLib event) {
        // A refresh request from elsewhere runs the normal reload, with the same deferral while a
        // load is running.
        m_reload();
    }

    @Subscribe
    public void m_finishRefreshLib(M_FinishRefreshLib event) {
        // Stops the pull spinner and hides the host's waiting indicator.
        m_my_lib_pull_to_refresh.setRefreshing(false);
        ((M_BaseActivity) getActivity()).m_hideWaiting();
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void m_to_doc_search(View view)
    {
        // Needs network. It opens document search with the current keywords, then resets the
        // search state without animation.
        if(M_BaseUtil.isNetworkAvailable())
        {
            Intent doc_search_intent = new Intent(getActivity(), M_SearchDocBookActivity.class);
            doc_search_intent.putExtra("search_type","doc");
            doc_search_intent.putExtra("search_content",m_my_library_search_input.getText().toString());
            getActivity().startActivity(doc_search_intent);
            m_onCancelSearchClick();
        }
        else
        {
            if(isAdded())
                m_toast(getString(R.string.network_error));//未连接到网络
        }
    }

    /**
     * 无搜索结果时跳转到络网库搜索
     * */
    private void m_no_result_to_doc_search(View view)
    {
        m_to_doc_search(view);
    }

    private void m_clickToRefresh(View view)
    {
        // Online, it reloads, hides the tapped disconnected layout and shows the waiting
        // indicator; offline, it only shows a toast.
        if(M_BaseUtil.isNetworkAvailable())
        {
            m_reload();
            view.setVisibility(View.GONE);
            ((M_BaseActivity)getActivity()).m_showWaiting();
        }
        else
        {
            if(isAdded())
                m_toast(getString(R.string.network_error));//未连接到网络
        }
    }

    @Subscribe
    public void m_coverModeChanged(M_PersonalSettingAToSuggestDocsF_CoverModeChanged event)
    {
        // The grid, list and recent-row adapters read the cover mode again and redraw.
        m_adapter.initCoverMode();
        m_adapter.notifyDataSetChanged();

        m_listAdapter.initCoverMode();
        m_listAdapter.notifyDataSetChanged();

        m_recentDocAdapter.initCoverMode();
        m_recentDocAdapter.notifyDataSetChanged();
    }

    public void m_enable_this()
    {
        // Enables the edit, scan and more buttons; each is null-checked, so calls before the view
        // is bound do nothing.
        if(m_my_library_edit!=null)
            m_my_library_edit.setEnabled(true);
        if(m_my_library_scan_f!=null)
            m_my_library_scan_f.setEnabled(true);
        if(m_my_library_more!=null)
            m_my_library_more.setEnabled(true);
    }

    public void m_disable_this()
    {
        // Disables the same three buttons, with the same null checks.
        if(m_my_library_edit!=null)
            m_my_library_edit.setEnabled(false);
        if(m_my_library_scan_f!=null)
            m_my_library_scan_f.setEnabled(false);
        if(m_my_library_more!=null)
            m_my_library_more.setEnabled(false);
    }

    private void m_click_title(View view)
    {
        // Debug handler, attached only in development builds; it just logs the tap.
        M_ZLog.log("SingleClick");
    }

    /**
     * 清除搜索内容
     * */
    public void m_onCleanClick(View view)
    {
        // Clearing the text fires the watcher, which shows the full shelf again and hides this
        // button.
        m_input_clean.setVisibility(View.GONE);
        m_my_library_search_input.setText("");
    }
    /**
     * 点击开启我的库Feb
     * */
    public void m_onImportFebClick(View view)
    {
        // m_isAnimation blocks a second open or close until the 180 ms overlay fade ends.
        if(!m_isAnimation)
        {

            m_isAnimation = true;
            m_mylib_import_close.setVisibility(View.VISIBLE);
            m_mylib_import_mydoc_btn.setVisibility(View.VISIBLE);
            m_mylib_import_download_doc.setVisibility(View.VISIBLE);
            m_mylib_import_local_doc.setVisibility(View.VISIBLE);

            m_hide_view.setVisibility(View.VISIBLE);
            m_hide_view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_onImportCloseClick(v);
                }
            });


            m_my_library_import_feb.setVisibility(View.GONE);


            // Staggered pop-out: the three buttons start 1, 2 and 3 of their own heights below
            // their final places and take 280, 200 and 120 ms, so the farthest one moves fastest.
            showFebAnim(1f, 280, m_mylib_import_mydoc_btn);
            showFebAnim(2f, 200, m_mylib_import_download_doc);
            showFebAnim(3f, 120, m_mylib_import_local_doc);

            AlphaAnimation ani = new AlphaAnimation(0, 1);
            ani.setDuration(180);
            ani.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    m_isAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            m_hide_view.startAnimation(ani);
        }
    }

    /**
     * Pops a button out: it scales up from zero around its right edge and vertical centre while
     * sliding up from y of its own heights below, both over duration ms.
     */
    public void showFebAnim(float y, int duration, final View m_v)
    {
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, y,
                Animation.RELATIVE_TO_SELF, 0);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet as = new AnimationSet(true);

        as.addAnimation(scaleAnimation);
        as.addAnimation(transAnim);

        as.setDuration(duration);

        m_v.startAnimation(as);
    }

    /**
     * Slides a button down by y of its own heights over 180 ms and sets it GONE when done.
     */
    public void hideFebAnim(float y, final View m_v)
    {
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y);

        transAnim.setDuration(180);

        transAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                m_v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        m_v.startAnimation(transAnim);
    }
    /**
     * 关闭我的库Feb
     * */
    private void m_onImportCloseClick(View view)
    {
        // Same lock as opening: the buttons slide away, and the overlay fades over 200 ms before
        // the close button and overlay are hidden and the lock is released.
        if(!m_isAnimation)
        {
            m_isAnimation = true;
            hideFebAnim(1f, m_mylib_import_mydoc_btn);
            hideFebAnim(2f, m_mylib_import_download_doc);
            hideFebAnim(3f, m_mylib_import_local_doc);

            AlphaAnimation ani = new AlphaAnimation(1, 0);
            ani.setDuration(200);
            ani.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    m_mylib_import_close.setVisibility(View.GONE);
                    m_hide_view.setVisibility(View.GONE);
                    m_isAnimation = false;
                }
                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            m_hide_view.startAnimation(ani);

            // The import button comes back at once, while the overlay and close button go only
            // after the fade.
            m_my_library_import_feb.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 我的文档 导入
     * */
    private void m_onImportMydocClick(View view)
    {
        // Default users get a login prompt. Signed-in users open the online import screen in
        // my_doc mode with request code 717 via the activity, and the floating menu closes.
        if(M_AppContext.isDefaultUser())
        {
            M_BaseUtil.m_show_login_alert(getActivity(), "您尚未登录\n登录后，可以添加文档到我的文库");
        }
        else
        {
            Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
            intent.putExtra("mode", "my_doc");
            getActivity().startActivityForResult(intent, 717);
            m_onImportCloseClick(null);
        }
    }
    /**
     * 下载文档 导入
     * */
    private void m_onImportDownloadClick(View view)
    {
        // Same as the my-documents import, but in download mode.
        if(M_AppContext.isDefaultUser())
        {
            M_BaseUtil.m_show_login_alert(getActivity(), "您尚未登录\n登录后，可以添加文档到我的文库");
        }
        else
        {
            Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
            intent.putExtra("mode", "download");
            getActivity().startActivityForResult(intent, 717);
            m_onImportCloseClick(null);
        }
    }

    /**
     * 我的收藏 导入
     * */
    private void m_onImportClollectClick(View view)
    {
        // Same as the my-documents import, but in collect mode.
        if(M_AppContext.isDefaultUser())
        {
            M_BaseUtil.m_show_login_alert(getActivity(), "您尚未登录\n登录后，可以添加文档到我的文库");
        }
        else
        {
            Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
            intent.putExtra("mode", "collect");
            getActivity().startActivityForResult(intent, 717);
            m_onImportCloseClick(null);
        }
    }
    /**
     * 本地文档 导入
     * */
    private void m_onImportLoacalClick(View view)
    {
        // Does nothing if the availability, repeated-click or permission guard stops it; otherwise
        // it opens local import with request code 717 and closes the floating menu.
        if(m_isNotAvailable() || M_AppContext.isClicking() || m_isNeedRequestPermission())
        {

        }
        else
        {
            Intent intent = new Intent(getActivity(),M_AddLibFromLocalActivity.class);
            getActivity().startActivityForResult(intent, 717);
            m_onImportCloseClick(null);
        }
    }

    /**关闭登录提示条*/
    public void m_onLoginTipCloseClick(View view)
    {
        if(m_my_library_login_tip_bar!=null)
            m_my_library_login_tip_bar.setVisibility(View.GONE);
    }

    /**激活登录提示条*/
    private void m_onLoginTipBtnClick(View view)
    {
        // Hides the tip and, for default users, opens login.
        m_my_library_login_tip_bar.setVisibility(View.GONE);
        if(M_AppContext.isDefaultUser())
        {
            Intent intent = new Intent(getActivity(), M_LoginMainActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Rebuilds the grid layout manager so a changed column count applies, then redraws the grid
     * and both header rows.
     */
    public void onConfigurationChanged()
    {
        m_initGridRecyclerView();

        if(m_adapter!=null)
            m_adapter.notifyDataSetChanged();

        if(m_recentDocAdapter!=null)
            m_recentDocAdapter.notifyDataSetChanged();

        if(m_downloadDocAdapter!=null)
            m_downloadDocAdapter.notifyDataSetChanged();
    }

    private void m_binderService()
    {

    }

    @Override
    public boolean m_isTheDocUploading(String m_doc_id)
    {
        return false;
    }

    @Override
    public boolean m_isTheDocUploadWaiting(String m_doc_id)
    {
        return false;
    }

    @Override
    public boolean m_isTheDocDownloadWaiting(String m_doc_id)
    {
        return false;
    }

    @Override
    public boolean m_isTheDocDownloading(String m_doc_id)
    {
        return false;
    }

    @Override
    public void onScrollDo(int dx, int dy)
    {

    }

    /**
     * Runs the timer's work on the looper it was created on, in onCreate. It holds the fragment
     * only through a WeakReference and drops every message once m_isNotAvailable reports the
     * fragment unusable.
     */
    private class MyHandler extends Handler {
        private final WeakReference<M_MyLibraryFragment> m_Fragment;

        public MyHandler(M_MyLibraryFragment activity) {
            m_Fragment = new WeakReference<M_MyLibraryFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (m_isNotAvailable())
                return;


            switch (msg.what) {
                /** 停止计时器 */
                case STOP_TIMER:
                    // Cancels and drops the timer; onResume creates a new one.
                    if (m_Fragment.get().m_Timer != null) {
                        m_Fragment.get().m_Timer.cancel();
                        m_Fragment.get().m_Timer = null;
                    }

                    break;
                case RELOAD_DOC: {
                    // The change flag is cleared before the reload, so later ticks stop asking for
                    // reloads.
                    M_AppContext.m_cache_data_change = false;
                    m_Fragment.get().m_reload();
                    break;
                }
                // 更新上传进度
                case UPDATE_PROGRESS: {
                    // Upload progress goes to the grid adapter only in grid mode.
                    if (m_Fragment.get() != null && !m_Fragment.get().m_is_list_mode && m_Fragment.get().m_adapter != null)
                    {
                        M_AppContext.getM_uds(getActivity().getApplication(), m_doc_service -> m_Fragment.get().m_adapter.updateProgress(m_doc_service));
                    }
                    break;
                }
                // 更新下载状态
                case UPDATE_DOWNLOAD_STATE:
                    M_AppContext.getM_dds(getActivity().getApplication(), m_doc_service ->
                    {
                        if(m_doc_service!=null)
                        {
                            // The download dot is shown once per busy period: m_is_doc_downloading
                            // becomes true when downloads start and false when they end. This case
                            // never hides the dot.
                            if(m_doc_service.getM_downloadRuns().size()>0)
                            {
                                if(!m_is_doc_downloading)
                                {
                                    m_is_doc_downloading = true;

                                    m_download_service_state_point.setVisibility(View.VISIBLE);

                                    m_download_service_state_point_in_menu.setVisibility(View.VISIBLE);
                                }
                            }
                            else if(m_is_doc_downloading)
                            {
                                m_is_doc_downloading = false;
                            }
                        }
                    });
                    M_AppContext.getM_uds(getActivity().getApplication(), m_doc_service ->
                    {
                        // Running uploads also show the dot.
                        if(m_doc_service!=null && m_doc_service.getM_uploadRuns().size()>0)
                        {
                            m_download_service_state_point.setVisibility(View.VISIBLE);

                            m_download_service_state_point_in_menu.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                case UPDATE_DOWNLOAD_STATE_HIDE_POINT:
                    // Before the manager screen opens, the dot is hidden when no downloads run;
                    // running downloads keep it visible and mark the busy period.
                    M_AppContext.getM_dds(getActivity().getApplication(), m_doc_service ->
                    {
                        if(m_doc_service!=null)
                        {
                            if(m_doc_service.getM_downloadRuns().size()>0)
                            {
                                if(!m_is_doc_downloading)
                                {
                                    m_is_doc_downloading = true;
                                    m_download_service_state_point.setVisibility(View.VISIBLE);

                                    m_download_service_state_point_in_menu.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                m_download_service_state_point.setVisibility(View.GONE);

                                m_download_service_state_point_in_menu.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            // Passes the message on to Handler.handleMessage after the switch.
            super.handleMessage(msg);
        }
    }
}
