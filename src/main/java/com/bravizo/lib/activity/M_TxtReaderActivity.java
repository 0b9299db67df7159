/*
 * Opens a local text file named by the launching intent's data path, records it in the local
 * document table and in a per-user reading log, and pages it with M_BookPageFactory. Pages are
 * shown either as three pre-drawn bitmaps (previous, current, next) that M_FlipperLayout flips
 * between, or as a RecyclerView list for vertical scrolling. m_NotHasPageInfo decides most paths:
 * without stored pages for this md5, font size and paragraph style, jumps go by character position
 * and M_BuildTxtIndexService builds chapters and pages, reporting through broadcasts to
 * M_MyReaderActionReceiver. Speech reads paragraph by paragraph through NonBlockSyntherizer, whose
 * callbacks reach m_handleTTS on mainHandler and drive highlighting and automatic page turns.
 * Underlines, bookmarks, upload and library groups share m_md5, m_filePath and the user name, and
 * onPause and onSaveInstanceState save the reading position.
 */
package com.bravizo.lib.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.recyclerview.widget.RecyclerView;
import com.baidu.tts.client.TtsMode;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.adapter.M_TxtReaderVerticalRVAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.broadcastreceiver.M_PhoneStateReceiver;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.diyview.M_TipView;
import com.bravizo.lib.holder.TxtPageViewHolder;
import com.bravizo.lib.model.M_TipItem;
import com.bravizo.lib.model.M_TxtChooseResult;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.M_TxtTTS;
import com.bravizo.lib.model.M_TxtUnderlineResult;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.model.db.M_TxtUnderline;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.popup.M_UploadDocControlMenuPopupWindow;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.RecyclerViewPositionHelper;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;
import com.bravizo.lib.R;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.service.M_BuildTxtIndexService;
import com.bravizo.lib.service.M_PhoneListenService;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import java.lang.ref.WeakReference;
import org.greenrobot.eventbus.EventBus;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bravizo.lib.model.db.M_DocLocal;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.txtreader.control.InitConfig;
import com.bravizo.lib.txtreader.listener.UiMessageListener;
import com.bravizo.lib.util.CharsetDetectorLocal;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_Md5Util;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import com.bravizo.lib.diyview.M_TxtChooseView;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.bravizo.lib.popup.M_TxtReaderMoreMenuPopupLocalWindow;
import com.bravizo.lib.util.M_ScreenUtils;
import com.umeng.analytics.MobclickAgent;
import android.content.pm.ActivityInfo;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.bravizo.lib.model.db.M_Bookmark;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.umeng.socialize.UMShareAPI;
import android.view.Window;
import android.widget.AdapterView;
import androidx.core.content.FileProvider;
import com.bravizo.lib.dialog.M_SelectGroupDialog;
import android.text.Editable;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.listener.M_OnDocAddToUploadClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfA_NewGroup;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfActivity;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import java.util.UUID;
import okhttp3.Request;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.model.eventbus.M_NetworkChangedEvent;
import android.content.BroadcastReceiver;
import java.util.Iterator;

/**
 * Text reader screen: sets up the reader's fields and defaults, builds the selection tip menu
 * for copying, underlining and sharing text, and schedules the upload progress updates.
 */
public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected, M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener, M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    /**
     * Message and request codes. MyHandler acts on STOP_TIMER and UPDATE_UPLOAD_PROGRESS;
     * UPDATE_UPLOAD_PROGRESS messages carry a whole percent in arg1.
     */
    public static final int OPENMARK = 0;
    public static final int SAVEMARK = 1;
    public static final int STOP_TIMER = 2;
    public static final int TEXTSET = 2;
    public static final int UPDATE_UPLOAD_PROGRESS = 9;

    private EditText mSearchText;
    private TextView mFilenameView;
    private TextView m_pageNumberView;
    private SeekBar mPageSlider;
    /**
     * Chapter slider, shown instead of mPageSlider while pages are not built or in landscape. Its
     * listeners read a value k above 0 as m_txtIndices entry k-1 and read 0 as the preface.
     */
    private SeekBar  m_BuildingPageSlider;
    /**
     * Progress bar for index building; m_buildIndex_start_viewState gives it a max of 100 and the
     * BUILD_TXT_INDEX_ING broadcasts fill it.
     */
    private ProgressBar  m_create_indices_progress;
    private RelativeLayout m_doc_reader_float_buttons;
    private ImageButton mSearchButton;
    private ImageButton mSearchBack;
    private ImageButton mSearchFwd;
    private ViewAnimator mTopBarSwitcher;

    private TextView    m_pagePrevious;
    private TextView    m_pageNext;

    private ImageView doc_reader_change_text_direction_image;

    private LinearLayout m_doc_reader_groups_operation_bar;
    private TextView     m_doc_reader_groups_operation_bar_cancel;
    private TextView     m_doc_reader_groups_operation_bar_ok;
    private EditText     m_doc_reader_groups_operation_title_input;

    /**
     * Static, so it is shared by every instance: each onCreate replaces it with a MyHandler bound
     * weakly to the new activity, and the upload timer thread in timerTask posts progress messages
     * to it.
     */
    private static  Handler m_Handler;

    /**
     * Pager over the open file. It holds the current page's start and end character positions and
     * a saved position, draws pages onto canvases and finds speech paragraphs. updata_txt_reader
     * replaces it and onDestroy nulls it, so code that runs later must not assume it is set.
     */
    private M_BookPageFactory pagefactory;

    /**
     * Set in onCreate and cleared in onDestroy; getInstance returns it, so it is null when no
     * reader is open.
     */
    public static M_TxtReaderActivity m_txtReaderActivity;

    private ImageView m_doc_reader_mark_image;
    private RelativeLayout m_doc_reader_mark;
    private RelativeLayout m_doc_reader_more;

    /**
     * Last path segment of the file, set by initDB on a background thread before any view setup
     * reads it.
     */
    private String mFileName;
    /**
     * Last text handed to the synthesizer. When it is null or empty, the next
     * m_ttsReadParagraphRead speaks both the current and the prefetched paragraph;
     * m_ttsStop(boolean) clears it.
     */
    private String m_lastTTSContent;
    private ServiceConnection m_buildTxtIndexCon;

    long hideTime;

    /**
     * Created on first use in requestTheAudioFocus; the same object is passed to
     * releaseTheAudioFocus, because abandoning focus only affects the listener that requested it.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private AudioManager mAudioManager;

    /**
     * Handler and thread for the auto-scroll started by m_test; each is created once and kept.
     */
    Handler m_autoMoveHandler;
    Thread m_autoMoveThread;

    /**
     * Last task started by m_showVertical. Page-building callbacks poll isCancelled on it to stop
     * early, and onDestroy cancels it.
     */
    private AsyncTask m_changeToVerticalTask;
    /**
     * Page being read aloud in vertical mode; the paragraph-finished case of m_handleTTS advances
     * it.
     */
    private M_TxtPage m_curPageVerticalRead;

    public DbUtils m_dbUtils;

    /**
     * Non-null only while the speech settings popup is open. Its hide listener nulls it, and taps
     * during reading open a new popup only when it is null.
     */
    private M_TxtTTsSettingsPopupWindow m_settingPopupWindow;

    private ImageView m_doc_reader_setting;
    private ImageView m_doc_reader_tts;
    private ImageView m_doc_reader_tts_setting;

    /**
     * The TXT_TTS_SETTINGS preferences, assigned in m_initBaiduTTS. getParams_2, setBDttsParam,
     * m_ttsStop() and the speech setting callbacks all read it, so they need m_initBaiduTTS to
     * have run.
     */
    private SharedPreferences mSharedPreferences;

    private M_FlipperLayout m_FlipperLayout;

    /**
     * Request code for M_MarkTxtActivity; onActivityResult only acts when this code comes back
     * with result 1.
     */
    private final int SELECT_MARK = 3;
    // 用于控制按钮的显示和消亡
    private boolean mButtonsVisible = false;
    private RelativeLayout lowerButtons;
    private View reader_hover;

    public boolean m_isPause;

    private View m_liuhaiTop1;
    private View m_liuhaiTop2;

    /**
     * Orientation recorded at the end of the reader's setup. onSaveInstanceState uses it to tell
     * whether the saved page value is a character position that needs mapping to a page number.
     */
    private boolean m_orientationState_isLandscape;
    /**
     * Set before a button- or speech-driven flip so doWhenPageChange keeps the menus visible;
     * doWhenPageChange clears it.
     */
    private boolean m_page_btn_click;
    private View m_parent;

    M_PhoneStateReceiver m_phone_receiver;

    private boolean m_processVisible;

    M_MyReaderActionReceiver m_reader_receiver;

    /**
     * True once the vertical list has been filled with chapters paged on the fly. While true,
     * vertical jumps treat list entries by character position, and m_showVertical clears it once
     * page info exists.
     */
    private boolean m_scrollwithoutPageInfo;

    boolean m_testSmoithScroll;

    /**
     * Durations from the tts_timer_values resource, indexed by the chosen timer option. They are
     * compared with m_ttsTime, which grows by 1000 each second, so each entry is in milliseconds.
     */
    private int[] m_timerValue;

    /**
     * Background lookup started by m_ttsReadParagraph; a new lookup cancels the one still running.
     */
    private AsyncTask m_ttsFindCurBegainTask;
    /**
     * Re-entry guard for m_ttsReadParagraphRead; a call made while it is true returns without
     * doing anything.
     */
    private boolean m_ttsReadParagraphRead_isReading;
    private Timer m_ttsTimer;
    private TimerTask m_ttsTimerTask;

    /**
     * Adapter and position helper for the vertical list; m_getVerticalRVFirstVisiablePage and
     * m_getVerticalRVLastVisiablePage read pages through them.
     */
    private M_TxtReaderVerticalRVAdapter m_txtReaderVerticalRVAdapter;
    private RecyclerViewPositionHelper m_txtReaderVerticalRVHelper;

    /**
     * Stored M_TxtState row for m_md5. Null means no page info; m_updateIndices resets it to null
     * to force a rebuild.
     */
    private M_TxtState m_txt_state;

    M_UploadDocControlMenuPopupWindow m_uploadDocControlMenuPopupWindow;

    private View m_uploading_image_btn;
    private ImageView m_uploading_image_btn_img;
    private TextView m_uploading_image_btn_progress;

    private M_MyLinearLayoutManager m_verticalLinearLayoutManager;

    /**
     * Receives the synthesizer's callbacks, wired through UiMessageListener and
     * NonBlockSyntherizer, and passes each message to m_handleTTS on the main thread.
     */
    protected Handler mainHandler;

    /**
     * Chapter list for m_md5, loaded lazily. Several places reload it from the database whenever
     * it is empty, and a null result from findAll is replaced by an empty list.
     */
    private List<M_TxtIndex> m_txtIndices=new ArrayList<M_TxtIndex> ();
    /**
     * Current value of the chapter slider. The slider listeners map a value k above 0 to
     * m_txtIndices entry k-1 and 0 to the preface; doWhenPageChange moves it by one step as pages
     * turn.
     */
    private int    m_txtBuildingIndicesIndex=0;

    /**
     * Size and spacing tables, parsed with Integer.parseInt where they are used. fontNum indexes
     * font (9 entries, 0 to 8) and m_paragraphStyleType indexes both gap tables (3 entries, 0 to
     * 2). The parsed font size and the style index are what m_NotHasPageInfo compares with the
     * stored state.
     */
    final String[] font={"40","46","50","56","60","66","70","74","78"};
    final  String[] paragraph_gap={"32","48","72"};
    final  String[] line_gap={"16","24","36"};

    /**
     * Default index 4, the "60" entry. initView replaces it from preferences and clamps an
     * out-of-range value to font.length / 2, which is 9 / 2 = 4.
     */
    private int fontNum= 4;

    /**
     * Timer for the upload progress task. A cancelled Timer rejects new tasks, so onResume cancels
     * it and makes a new one before calling timerTask.
     */
    public Timer m_Timer = new Timer();

    /**
     * Gate for the upload progress task. Set when the upload service accepts the file, cleared on
     * pause, cancel, finish and when the network turns to mobile data.
     */
    public boolean m_isUploading = false;

    /**
     * Cleared in onDestroy; m_init_upload_popup only shows its popup while it is true.
     */
    public boolean m_isRuning = true;

    // 字符串
    List<M_TxtLine> m_preStrs = new ArrayList<M_TxtLine>();
    List<M_TxtLine> m_curStrs = new ArrayList<M_TxtLine>();
    List<M_TxtLine> m_nextStrs = new ArrayList<M_TxtLine>();

    /**
     * Underlines of the three drawn pages, kept in step with the line lists above.
     */
    List<M_TxtUnderlineResult> m_preUnderlines = new ArrayList<M_TxtUnderlineResult>();
    List<M_TxtUnderlineResult> m_curUnderlines = new ArrayList<M_TxtUnderlineResult>();
    List<M_TxtUnderlineResult> m_nextUnderlines = new ArrayList<M_TxtUnderlineResult>();

    /**
     * Three ARGB_8888 bitmaps of m_width by m_height. createView swaps them as pages turn, they
     * are recreated only when null or recycled, and onDestroy recycles them.
     */
    Bitmap m_curBitmap;
    Bitmap m_nextBitmap;
    Bitmap m_preBitmap;

    /**
     * Holders for the three page views; each one pairs a bitmap view with a selection view and is
     * set as its view's tag.
     */
    TxtPageViewHolder m_curView;
    TxtPageViewHolder m_nextView;
    TxtPageViewHolder m_preView;

    /**
     * Key for every stored page, chapter, state and underline row; taken from the intent's md5
     * extra, or computed from the file when that extra is absent.
     */
    String m_md5;
    String m_filePath;

    private int m_width = 400;
    private int m_height = 800;

    /**
     * Reading log row for this user and path. Its page field is read as a page number when page
     * info exists and as a character position otherwise.
     */
    M_ReadingLog readingLog;

    // 用来检测第三方打开
    boolean m_is_third_part = false;
    // 参数
    public String m_p_code="";
    public String m_p_id="";

    private Map<Integer, M_TxtPage> m_pageMap = new HashMap<Integer, M_TxtPage>();

    /**
     * Throttle for m_canClick: a click passes only if more than 300 ms have gone by since the last
     * click that passed.
     */
    private long m_click_gap = 300L;
    private long m_last_click_time = 300L;

    /**
     * Index into paragraph_gap and line_gap, default 0 until initView reads the
     * READER_TXT_PARAGRAPH_MODE preference (default 2).
     */
    private int m_paragraphStyleType = 0;
    private int m_themeStyleType = 1;
    /**
     * Start of the page shown after the last page change, -1 until the first one;
     * m_buildPage_finish_viewState jumps back to it once pages are built.
     */
    private int m_last_position = -1;

    /**
     * m_isBulidingPageFinish means stored pages match the current layout. m_isBulidingIndexFinish
     * means chapters exist, and it gates orientation change, the marks screen and vertical mode.
     * m_isSavingPage is true while the service writes pages.
     */
    private boolean m_isBulidingPageFinish = false;
    private boolean m_isBulidingIndexFinish = false;
    private boolean m_isSavingPage = false;

    /**
     * Start position kept across m_updateIndices, which drops the pager before reopening the file
     * at this position.
     */
    private int m_curPostionBeg = -1;
    /**
     * Measured height of the root view; initUI compares it with the real display height to choose
     * the page height.
     */
    private int m_parentHeight = 0;
    private boolean m_isFirstInitView = true;

    /**
     * Milliseconds of sleep timer elapsed; each tick adds 1000 and m_timeStop resets it.
     */
    private int m_ttsTime = 0;

    // 定时结束时停止计时并停止朗读
    private Handler m_timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The timer thread only sends message 0 here. This handler was built on the activity's
            // thread without a looper argument, so the stop calls, which touch views, run on that
            // thread.
            m_timeStop();
            m_ttsStop();
            return true;
        }
    });

    /**
     * Paragraph being spoken and the prefetched next one; each holds start and end positions, the
     * text and the highlight rectangles.
     */
    private M_TxtTTS m_txtTTS;
    private M_TxtTTS m_txtTTSNext;

    /**
     * Result of bindService; onDestroy unbinds only when it is true.
     */
    private boolean m_isBindBTIS = false;

    /**
     * A build requested before the index service had connected; onServiceConnected consumes it and
     * starts the build.
     */
    private boolean m_toBuildIndexAfterBindService = false;

    protected NonBlockSyntherizer synthesizer;
    // TTS播放相关
    protected TtsMode ttsMixMode = TtsMode.MIX;
    protected TtsMode ttsOnlineMode = TtsMode.ONLINE;

    // 离线发音选择
    protected String offlineVoice = "F";

    /**
     * Set once an automatic turn has fired for the page's last paragraph, so later progress
     * callbacks do not turn again; cleared whenever a new last paragraph starts.
     */
    private boolean m_hadChangePage = false;
    /**
     * Marks a page change as caused by speech, so doWhenPageChange keeps reading instead of
     * restarting; doWhenPageChange clears it at its end.
     */
    private boolean m_isAutoPageTurn = false;
    /**
     * Synthesizer errors since the last tap to start; the third one shuts the engine down.
     */
    private int m_ttsErrorCount = 0;

    /**
     * Character count, blanks removed, of the page's final paragraph part; -1 while not measured.
     * Progress callbacks compare their arg1 with it to decide when to turn the page.
     */
    int m_lastParagraphLength = -1;
    int m_beyondReadedLastParagraphLength = 0;

    /**
     * Cleared by onResume while reading, so the next progress callback moves the page and
     * highlight to where speech actually is.
     */
    private boolean m_hasFixPosition = true;
    /**
     * m_txtTTSReadCount counts finished paragraphs and m_txtTTSGetCount counts fetched ones;
     * m_ttsStop(boolean) resets both, and m_ttsReadParagraphRead uses their gap to decide whether
     * to fetch one more.
     */
    private int m_txtTTSReadCount = 0;
    private int m_txtTTSGetCount = 0;
    private int m_lastVerticalSliderProgress = 0;

    boolean m_is_reading = false;

    /**
     * Set after m_ttsShutdown releases the engine; onTtsClick then goes back through
     * initPermission to build a new one.
     */
    private boolean m_needInitTTS = false;

    /**
     * onSettingClick ignores taps that come within 1000 ms of the last accepted one.
     */
    long m_setting_last_click_time = 0L;

    private int selectedNum = 0;
    /**
     * True while the paragraph being read runs to or past the page end, so progress callbacks
     * watch for the automatic turn.
     */
    private boolean m_page_last_paragraph = false;
    private boolean m_has_measure_lastParagraphCount = false;
    /**
     * Only one m_turnToPosition task runs at a time; calls made while one is running are dropped,
     * not queued.
     */
    private boolean m_turnToPositionFinish = true;
    /**
     * Set in onPause while reading and cleared in onResume; while set, m_ttsReadParagraph takes
     * lines from the stored page and m_getTTSNext does not cross to the next page.
     */
    private boolean m_isOnpauseing = false;

    /**
     * Current selection, set by onChoose or onTxtTouch; the tip menu's copy, underline and share
     * items all read it.
     */
    M_TxtChooseResult m_chooseResult = null;
    /**
     * Underline hit by the last onTxtTouch; removing an underline deletes the row with its id.
     */
    M_TxtUnderlineResult m_selectedUnderline = null;

    Dialog m_group_dialog = null;

    /**
     * Set when m_moveToPosition has to smooth-scroll to a page below the screen; the first scroll
     * listener then aligns that page to the top.
     */
    private boolean m_needMove = false;

    private RecyclerView m_txt_reader_vertical_rv;

    /**
     * Pages for the vertical list. m_showVertical replaces it with all stored pages when page info
     * exists; the adapter is built over the initial empty list.
     */
    private List<M_TxtPage> m_txtPages = new ArrayList<M_TxtPage>();
    /**
     * Chapters used for on-the-fly paging, with synthetic chapters added so the first one starts
     * at position 0.
     */
    private List<M_TxtIndex> m_txtTempIndexes = new ArrayList<M_TxtIndex>();
    /**
     * Chapters already paged into the vertical list, keyed by their index in m_txtTempIndexes.
     * Being sorted, its first and last keys give the list's top and bottom chapters.
     */
    private TreeMap<Integer, M_TxtIndex> m_txtNotPageInfoCacheIndexes = new TreeMap<Integer, M_TxtIndex>();
    /**
     * Pages built on the fly for the cached chapters, numbered in a run from the first cached
     * chapter.
     */
    private List<M_TxtPage> m_txtFakePages = new ArrayList<M_TxtPage>();

    /**
     * Up and down loading flags, cleared while a chapter is being paged into the list so scroll
     * callbacks do not start a second one.
     */
    private boolean m_canLoadDownMoreFakePages = true;
    private boolean m_canLoadUpMoreFakePages = true;

    /**
     * m_curVerticalTTSPageNum is the page being read and m_verticalTTSTempPageNum is the first
     * visible page from the scroll listener; a progress callback restarts reading when they
     * differ.
     */
    private int m_curVerticalTTSPageNum = 0;
    private int m_verticalTTSTempPageNum = 0;

    /**
     * Cleared while m_showVertical's task runs, so m_verticalRead refuses a second switch to
     * vertical mode.
     */
    private boolean m_canDoAgain = true;

    /**
     * Returns the open reader, or null when none is open.
     */
    public static M_TxtReaderActivity getInstance () {

        return m_txtReaderActivity;
    }

    /**
     * Schedules a task on m_Timer every 200 ms from now. While m_isUploading is set, it gets the
     * upload service through a callback, reads this file's progress fraction (0 when absent) and
     * posts it as a percent to m_Handler, which updates the button label on the main thread.
     * m_Timer must be live: onResume recreates it first, and STOP_TIMER nulls it.
     */
    public void timerTask() {

        m_Timer.schedule(new TimerTask() {

            int retryShowPageTime = 0;

            @Override
            public void run() {
                if (m_isUploading == true) {
                    M_AppContext.getM_uds(getApplication(), service -> {
                        if (service != null) {
                            // Sends nothing when the service is missing, the path is empty, or the
                            // service is not uploading this file.
                            if (m_filePath != null && m_filePath.length()>0 && service.m_isTheDocUploading(m_filePath)) {
                                float progress = 0.0f;
                                Map<String, Float> m_upload_progress_map = service.getM_upload_progress_map();
                                if (m_upload_progress_map != null && m_upload_progress_map.size() > 0 && m_upload_progress_map.containsKey(m_filePath)) {
                                    progress = m_upload_progress_map.get(m_filePath);
                                }
                                Message msg = new Message();
                                msg.what = UPDATE_UPLOAD_PROGRESS;
                                // The cast truncates: a fraction of 0.376 becomes 37, not 38.
                                msg.arg1 = (int) (progress * 100);
                                if (m_Handler != null) {
                                    m_Handler.sendMessage(msg);
                                }
                            }
                        }
                    });
                }
            }
        }, 0, 200);
    }

    /**
     * Shows the tip menu for a selection. It is anchored at the horizontal centre and top of the
     * first rectangle, and items 0, 1 and 2 are copy, underline or remove underline, and share.
     * Every item reads m_chooseResult, so the caller must have set it through onChoose or
     * onTxtTouch.
     */
    @Override
    public void showTipView(RectF[] rectFs, boolean m_isUnderLine) {

        // An empty or null selection shows no menu.
        if (rectFs==null || rectFs.length==0) return ;
        float center_x=(rectFs[0].left+rectFs[0].right)/2;
        float top =rectFs[0].top;
        // Box from the first rectangle's left and top to the last one's right and bottom: first
        // (10,100,200,140) and last (0,180,120,220) give (10,100,120,220).
        RectF rectF=new RectF(rectFs[0].left,rectFs[0].top,rectFs[rectFs.length-1].right,rectFs[rectFs.length-1].bottom);
            M_TipView.Builder builder = new M_TipView.Builder(M_TxtReaderActivity.this, m_FlipperLayout,(int)center_x,(int)top);
            builder.setSelectTextArea(rectF);
            builder.addItem(new M_TipItem("复制"))
                    .addItem(new M_TipItem(m_isUnderLine?"删除划线":"划线"))
                    .addItem(new M_TipItem("分享"))
                    .setOnItemClickListener(new M_TipView.OnItemClickListener() {
                        @Override
                        public void onItemClick(String s, int position) {
                            if (position==0) {
                                // Copies the selected text, clears the selection and confirms with
                                // a toast.
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(m_chooseResult.m_content);
                                m_FlipperLayout.clearChooseArea();
                                m_toast("复制成功");
                            }else if (position ==1){
                                // Builds a row from the selection; its length is end minus start,
                                // so a selection from 120 to 150 gives 30.
                                M_TxtUnderline md = new M_TxtUnderline();
                                md.setM_start_position(m_chooseResult.m_start_position);
                                md.setM_end_position(m_chooseResult.m_end_position);
                                md.setM_length(m_chooseResult.m_end_position - m_chooseResult.m_start_position);
                                md.setM_md5(m_md5);

                                md.setM_content(m_chooseResult.m_content);
                                md.setM_username(M_AppContext.getM_user().getUsername());
                                // Removing needs m_selectedUnderline from onTxtTouch; deletion
                                // goes by that row's id, so nothing is deleted when no underline
                                // was touched.
                                if (m_isUnderLine) {
                                    if (m_selectedUnderline!=null) {
                                        md.setId(m_selectedUnderline.m_underline_id);
                                        try {
                                            M_AppContext.getDbUtils().delete(md);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else{
                                    List<M_TxtUnderline> underlineList=null;
                                    try {
                                        // 查找与所选区域重叠的划线，合并为一条
                                        Selector selector=Selector.from(M_TxtUnderline.class).where("md5", "=", m_md5).and("username", "=", M_AppContext.getM_user().getUsername()).and(
                                                WhereBuilder.b(
                                                        WhereBuilder.b( WhereBuilder.b("start_position", ">=", m_chooseResult.m_start_position).
                                                                and("start_position", "<", m_chooseResult.m_end_position)
                                                        ).or(WhereBuilder.b("end_position", ">", m_chooseResult.m_start_position).
                                                                and("end_position", "<=", m_chooseResult.m_end_position))
                                                ).or(WhereBuilder.b("start_position", "<=", m_chooseResult.m_start_position).
                                                        and("end_position", ">=", m_chooseResult.m_end_position)));
                                        // The query matches this file's and user's underlines that
                                        // start inside the selection, end inside it, or cover it.
                                        // For a selection from 100 to 150 it matches 90 to 120,
                                        // 140 to 200 and 80 to 160, but not 150 to 170.
                                        underlineList=M_AppContext.getDbUtils().findAll(selector);
                                        if (underlineList !=null && underlineList.size() > 0) {
                                            // Widens the new row to the union of all matches; the
                                            // three matches above give 80 to 200. The text is then
                                            // read again from the file for the widened range.
                                            for (M_TxtUnderline txtUnderline : underlineList) {
                                                if (txtUnderline.getM_start_position()<md.getM_start_position()) md.setM_start_position(txtUnderline.getM_start_position());
                                                if (txtUnderline.getM_end_position()>md.getM_end_position()) md.setM_end_position(txtUnderline.getM_end_position());
                                            }
                                            md.setM_content(pagefactory.readUnderlineStr(md.getM_start_position(),md.getM_end_position()));
                                        }
                                        // The old rows are deleted and the merged one saved, so
                                        // overlapping underlines become one row.
                                        M_AppContext.getDbUtils().deleteAll(underlineList);
                                        M_AppContext.getDbUtils().save(md);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only the current page's underlines are recomputed and redrawn;
                                // the neighbour pages are refreshed the next time they are drawn.
                                m_curUnderlines=pagefactory.m_getUnderLine(m_curStrs);
                                drawUnderlines(m_curView,m_curUnderlines);
                                m_FlipperLayout.clearChooseArea();
                            } else {
                                // Sharing needs a logged-in user; the default user gets a prompt
                                // to log in instead.
                                if (M_AppContext.isDefaultUser()) {
                                    M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(M_TxtReaderActivity.this);
                                    builder.setMessage("您尚未登录\n登录后，可以分享内容给好友");
                                    builder.create().show();
                                }else {
                                    M_ShareUitls.m_shareText(mFileName,m_chooseResult.m_content,M_AppContext.m_share_app,"txt",M_TxtReaderActivity.this);
                                    m_FlipperLayout.clearChooseArea();
                                }
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    }).create();
    }


    /**
     * Holds the activity weakly, so a pending message does not keep a finished activity reachable;
     * messages that arrive after it has been collected are ignored.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<M_TxtReaderActivity> mActivity;

        public MyHandler(M_TxtReaderActivity activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if(mActivity.get()==null)
                return;
            switch(msg.what)
            {
                // 定时结束
                case STOP_TIMER:
                    // Stops the upload timer; onResume builds a new one.
                    mActivity.get().m_Timer.cancel();
                    mActivity.get().m_Timer = null;
                    break;
                // 上传进度
                case UPDATE_UPLOAD_PROGRESS:
                    int progress = msg.arg1;
                    mActivity.get().m_uploading_image_btn_progress.setText(progress + "%");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds the screen. The views are bound before anything uses them, and the speech handler
     * exists before initPermission, which may create the synthesizer at once. The book itself is
     * opened only after initDB has run on a background thread, because initView and
     * init_txt_reader read mFileName and readingLog that it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        M_ZLog.log("lifecycle:onCreate");
        setContentView(R.layout.txt_reader_page_buttons);
        // On Android P and later the window may extend into the display cutout along its short
        // edges; onAttachedToWindow narrows this again on notched screens.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
        {
            // 刘海屏显示到短边区域
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        m_initView();
        m_txtReaderActivity = this;
        EventBus.getDefault().register(this);
        m_parent = findViewById(R.id.txt_reader_main);
        m_Handler = new MyHandler(this);
        m_is_third_part = getIntent().getBooleanExtra("is_third_part", false);
        // The keep-screen-on preference defaults to true.
        if(M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("KEEP_SCREEN_ON", true))
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Created on the main thread, so synthesizer callbacks posted here reach m_handleTTS on
        // that thread.
        mainHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                m_handleTTS(msg);
            }
        };
        m_timerValue = getResources().getIntArray(R.array.tts_timer_values);
        registerPhoneStateListener();
        // Speech engine setup happens here or, when permissions are missing, in
        // onRequestPermissionsResult.
        initPermission();
        final Intent intent = getIntent();
        // The database work runs off the main thread; onPostExecute then builds the views and
        // attaches the upload button's listener, so the button does nothing before the book is set
        // up.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                initDB(intent);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                m_checkInitView();
                m_uploading_image_btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        m_init_upload_popup();
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        m_binderUploadService();
        m_registerReciver();
    }

    /**
     * Binds every view field by id and sends taps on the listed controls to m_onClick; all click
     * handlers need these fields set.
     */
    private void m_initView()
    {
        mTopBarSwitcher = (ViewAnimator) findViewById(R.id.switcher);
        m_liuhaiTop1 = findViewById(R.id.liuhai_top_1);
        m_liuhaiTop2 = findViewById(R.id.liuhai_top_2);
        mPageSlider = (SeekBar) findViewById(R.id.pageSlider);
        m_BuildingPageSlider = (SeekBar) findViewById(R.id.buildingPageSlider);
        m_create_indices_progress = (ProgressBar) findViewById(R.id.create_indices_progress);
        mFilenameView = (TextView) findViewById(R.id.doc_reader_title);
        lowerButtons = (RelativeLayout) findViewById(R.id.lowerButtons);
        m_doc_reader_float_buttons = (RelativeLayout) findViewById(R.id.doc_reader_float_buttons);
        m_pageNumberView = (TextView) findViewById(R.id.txt_pageNumber);
        m_doc_reader_tts = (ImageView) findViewById(R.id.doc_reader_tts);
        mSearchButton = (ImageButton) findViewById(R.id.doc_reader_search);
        mSearchBack = (ImageButton) findViewById(R.id.searchBack);
        mSearchFwd = (ImageButton) findViewById(R.id.searchForward);
        m_doc_reader_mark = (RelativeLayout) findViewById(R.id.doc_reader_mark);
        m_doc_reader_more = (RelativeLayout) findViewById(R.id.doc_reader_more);
        m_doc_reader_mark_image = (ImageView) findViewById(R.id.doc_reader_mark_image);
        doc_reader_change_text_direction_image = (ImageView) findViewById(R.id.doc_reader_change_text_direction_image);
        m_doc_reader_groups_operation_bar = (LinearLayout) findViewById(R.id.doc_reader_groups_operation_bar);
        m_doc_reader_groups_operation_title_input = (EditText) findViewById(R.id.doc_reader_groups_operation_title_input);
        m_doc_reader_groups_operation_bar_ok = (TextView) findViewById(R.id.doc_reader_groups_operation_bar_ok);
        m_doc_reader_groups_operation_bar_cancel = (TextView) findViewById(R.id.doc_reader_groups_operation_bar_cancel);
        m_pagePrevious = (TextView) findViewById(R.id.pagePrevious);
        m_pageNext = (TextView) findViewById(R.id.pageNext);
        m_doc_reader_setting = (ImageView) findViewById(R.id.doc_reader_setting);
        m_doc_reader_tts_setting = (ImageView) findViewById(R.id.doc_reader_tts_setting);
        m_txt_reader_vertical_rv = (RecyclerView) findViewById(R.id.txt_reader_vertical_rv);
        m_FlipperLayout = (M_FlipperLayout) findViewById(R.id.txt_reader_container);
        m_uploading_image_btn = findViewById(R.id.uploading_image_btn);
        m_uploading_image_btn_img = (ImageView) findViewById(R.id.uploading_image_btn_img);
        m_uploading_image_btn_progress = (TextView) findViewById(R.id.uploading_image_btn_progress);
        reader_hover = findViewById(R.id.reader_hover);
        findViewById(R.id.doc_reader_setting).setOnClickListener(this::m_onClick);
        findViewById(R.id.doc_reader_tts).setOnClickListener(this::m_onClick);
        findViewById(R.id.doc_reader_change_text_direction).setOnClickListener(this::m_onClick);
        findViewById(R.id.doc_reader_transfer).setOnClickListener(this::m_onClick);
        findViewById(R.id.doc_reader_index).setOnClickListener(this::m_onClick);
        findViewById(R.id.doc_reader_change_screen).setOnClickListener(this::m_onClick);
        findViewById(R.id.doc_reader_tts_setting).setOnClickListener(this::m_onClick);
        findViewById(R.id.doc_reader_mark).setOnClickListener(this::m_onClick);
        findViewById(R.id.doc_reader_title).setOnClickListener(this::m_onClick);
    }

    private void m_initTxtMode()
    {
        // In landscape the chapter slider is shown as if chapters were built and pages were not.
        if(m_isLandscapeMode())
        {
            m_hasIndexWithoutPageState();
        }
        // 1 表示竖向滚动翻页
        if(M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getInt("READER_TXT_PAGE_TURNING_MODE", 0)==1)
        {
            m_showVertical();
        }
    }

    /**
     * 目录已生成、分页未完成时的进度条状态
     */
    private void m_hasIndexWithoutPageState()
    {
        // Chapters exist and pages do not: the chapter slider replaces both the page slider and
        // the build progress bar.
        m_isBulidingPageFinish = false;
        m_isBulidingIndexFinish = true;
        m_BuildingPageSlider.setVisibility(View.VISIBLE);
        mPageSlider.setVisibility(View.GONE);
        m_create_indices_progress.setVisibility(View.GONE);
    }

    private void m_bindBuildIndexService()
    {
        // Binds the index service with BIND_AUTO_CREATE and stores it in M_AppContext.m_btis once
        // connected. A build requested before the connection, flagged by
        // m_toBuildIndexAfterBindService, starts on connect with the current font size and
        // paragraph style. A binder of another type throws ClassCastException, which is printed
        // and ignored.
        m_buildTxtIndexCon = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                try
                {
                    M_AppContext.m_btis = ((M_BuildTxtIndexService.M_BuildTxtIndexBinder) binder).getService();
                    if(M_AppContext.m_btis==null)
                    {
                        M_ZLog.log("生成txt目录服务——绑定失败");
                        M_Toast.showToast(M_TxtReaderActivity.this, "目录生成异常，请退出重试");
                    }else
                    {
                        M_ZLog.log("生成txt目录服务——绑定成功");
                        // 绑定前已请求生成目录
                        if(m_toBuildIndexAfterBindService)
                        {
                            m_toBuildIndexAfterBindService = false;
                            M_AppContext.m_btis.m_buildNewIndex(m_filePath, pagefactory, Integer.parseInt(font[fontNum]), m_paragraphStyleType);
                        }
                    }
                }catch(ClassCastException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        };
        // Binding is asynchronous, so m_btis is still unset when this returns; callers that need a
        // build set m_toBuildIndexAfterBindService instead of calling the service.
        m_isBindBTIS = bindService(new Intent(this, M_BuildTxtIndexService.class), m_buildTxtIndexCon, BIND_AUTO_CREATE);
    }

    private void m_registerReciver()
    {
        // One receiver follows call state; the other receives this app's upload and index-building
        // broadcasts, which M_MyReaderActionReceiver turns into view changes.
        m_phone_receiver = new M_PhoneStateReceiver();
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(m_phone_receiver, phoneFilter);
        m_reader_receiver = new M_MyReaderActionReceiver();
        IntentFilter readerFilter = new IntentFilter();
        readerFilter.addAction("com.bravizo.lib.UPLOAD_DOC_FINISH");
        readerFilter.addAction("com.bravizo.lib.UPLOAD_DOC_STOP");
        readerFilter.addAction("com.bravizo.lib.UPLOAD_DOC_CANCEL");
        readerFilter.addAction("com.bravizo.lib.BUILD_TXT_PAGE_FINISH");
        readerFilter.addAction("com.bravizo.lib.BUILD_TXT_INDEX_FINISH");
        readerFilter.addAction("com.bravizo.lib.BUILD_TXT_SAVING_PAGE");
        readerFilter.addAction("com.bravizo.lib.BUILD_TXT_INDEX_START");
        readerFilter.addAction("com.bravizo.lib.BUILD_TXT_INDEX_ING");
        registerReceiver(m_reader_receiver, readerFilter);
    }

    private void registerPhoneStateListener()
    {
        // Asks M_PhoneListenService to register its listener; the intent action names the request.
        Intent intent = new Intent(this, M_PhoneListenService.class);
        intent.setAction("action_register_listener");
        startService(intent);
    }

    /**
     * 监听回调
     * @param msg
     */
    protected void m_handleTTS(Message msg)
    {
        // UI线程
        switch(msg.what)
        {
            // 合成出错
            case -1:
                // Synthesizer error. Errors after reading has stopped are ignored.
                if(!m_is_reading)
                    return;

                m_ttsErrorCount++;
                M_ZLog.log("tts error:"+msg.arg1+" times:"+m_ttsErrorCount);
                // The first two errors restart reading from the end of the prefetched paragraph,
                // or of the current one when nothing is prefetched. The third releases the engine
                // through m_ttsShutdown, so the next tap rebuilds it; an error code of -400 gets a
                // notice that reading needs a network connection once, and any other code a retry
                // notice.
                if(m_ttsErrorCount>=3)
                {
                    // 关闭语音合成
                    m_ttsShutdown();
                    if(msg.arg1==-400)
                    {
                        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
                        builder.setTitle("提示").setMessage("阅读需要进行一次联网").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setPositiveButtonColor(R.color.doc88_blue);
                        builder.create().show();
                    }else
                    {
                        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
                        builder.setTitle("提示").setMessage("语音合成出错了，请稍后重试").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setPositiveButtonColor(R.color.doc88_blue);
                        builder.create().show();
                    }

                }else
                    m_ttsStart(m_txtTTSNext!=null?m_txtTTSNext.m_ttsEndPosition:m_txtTTS.m_ttsEndPosition);

                break;

            // 读完一段
            case 3:
                // One paragraph finished. Nothing happens when reading has already stopped.
                if(!m_is_reading)
                    return;

                m_txtTTSReadCount++;
                if(m_isVerticalMode())
                {
                    // Vertical mode reads whole pages: it moves to the next page when there is
                    // one, scrolls it to the top and speaks its text; at the last page it stops
                    // and says the book is finished.
                    if(m_curPageVerticalRead.getM_page_num()+1<m_txtPages.size())
                    {
                        m_curPageVerticalRead = m_txtPages.get(m_curVerticalTTSPageNum+1);
                        m_moveToPosition(m_curPageVerticalRead.getM_page_num());
                        // Pages whose content is still null are re-fetched once by page number,
                        // and only while reading is active.
                        if(m_curPageVerticalRead.getM_content()==null&&m_is_reading)
                        {
                            m_curPageVerticalRead = m_txtPages.get(m_curPageVerticalRead.getM_page_num());
                        }
                        if(m_curPageVerticalRead.getM_content()!=null)
                            m_ttsReadVertical(m_curPageVerticalRead);
                    }else
                    {
                        m_baiduTTSStop();
                        M_BaseUtil.m_show_message_alert(this,"全篇已经阅读完毕");
                    }
                }else
                {
                    // Page mode goes on to the next paragraph, or ends the book.
                    m_ttsRPACTTP();
                }
                break;
            // 合成回调位置
            case 1:
                // Progress inside the paragraph. In vertical mode only one check is made: if the
                // user scrolled away from the page being read, reading restarts at the first
                // visible page, taken from the on-the-fly list without page info and from the
                // stored list otherwise.
                if(m_isVerticalMode())
                {
                    if(m_curVerticalTTSPageNum!=m_verticalTTSTempPageNum)
                    {
                        m_ttsStop(true);
                        if(m_NotHasPageInfo())
                            m_ttsReadVertical(m_txtFakePages.get(m_verticalTTSTempPageNum));
                        else
                            m_ttsReadVertical(m_txtPages.get(m_verticalTTSTempPageNum));
                        m_is_reading = true;
                    }

                    return;
                }

                int ipos = msg.arg1;
                // The first callback after a resume re-syncs the screen: a paragraph that starts
                // past this page's end moves the page to it, otherwise its highlight is redrawn,
                // computing the rectangles first when none are stored.
                if(!m_hasFixPosition)
                {
                    m_hasFixPosition = true;
                    if(m_txtTTS.m_ttsStartPosition>=pagefactory.getCurPostionEnd())
                    {
                        m_turnToPosition(m_txtTTS.m_ttsStartPosition);
                    }else
                    {
                        if(m_txtTTS.m_ttsAreas!=null)
                        {
                            m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
                        }else
                        {
                            m_txtTTS.m_ttsAreas = pagefactory.m_getTTSArea(m_curStrs, m_txtTTS.m_content);
                            m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
                        }
                    }

                }
                else
                {
                    // 正在读本页最后一段
                    if(m_page_last_paragraph)
                    {
                        // 获取最后一段的长度，
                        if(!m_has_measure_lastParagraphCount&&m_txtTTS.m_ttsStartPosition<pagefactory.getCurPostionEnd())
                        {
                            // Measured once per last paragraph: the text from the paragraph's
                            // start to the page end, with blanks removed. "ab cd" counts as 4.
                            m_has_measure_lastParagraphCount = true;
                            String content = pagefactory.readEndParagraph(m_txtTTS.m_ttsStartPosition,pagefactory.getCurPostionEnd());
                            if(content.length()>0)
                            {
                                m_lastParagraphLength = M_StringUtils.m_replaceBlank(content,"").length();
                            }
                        }
                        // Finds the last line with non-blank text, or -1 when the page is blank.
                        int last_text_line = -1;
                        for(int i=m_curStrs.size()-1;i>=0;i--)
                        {
                            M_TxtLine iline = m_curStrs.get(i);
                            String s_line = M_StringUtils.m_replaceBlank(iline.m_content,"");
                            if(s_line.length()>0)
                            {
                                last_text_line = i;
                                break;
                            }
                        }
                        // 本页没有文字，或读到最后一段末尾时，自动翻页
                        if(last_text_line==-1||(m_lastParagraphLength!=-1&&ipos>=m_lastParagraphLength&&!m_hadChangePage&&!m_isOnpauseing))
                        {
                            // Turns the page when it is blank, or when progress has reached the
                            // measured length, at most once per paragraph and not while paused.
                            // With a length of 40, arg1 39 waits and arg1 40 turns.
                            m_ttsAutoPageturn();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 自动翻页
     */
    private void m_ttsAutoPageturn()
    {
        M_ZLog.log("tts自动翻页");
        // Goes through the same 300 ms throttle as taps; a throttled call changes nothing, so a
        // later progress callback tries again.
        if(m_canClick())
        {
            // An empty rectangle clears the highlight before the flip.
            m_FlipperLayout.drawTTSArea(new RectF[]{new RectF(0,0,0,0)});
            M_ZLog.log("清除1");
            // These flags tell doWhenPageChange to keep the menus shown and keep reading rather
            // than restart.
            m_page_btn_click=true;
            m_hadChangePage = true;
            m_isAutoPageTurn = true;
            m_FlipperLayout.pageTurning(1,0);
            showButtons();
            // Clears the measurement so the new page's last paragraph is measured from scratch.
            m_lastParagraphLength = -1;
            m_page_last_paragraph = false;
        }
    }

    private void m_ttsRPACTTP()
    {
        // A paragraph ending at or past the end of the text ends the book: if the screen has not
        // reached it, it first goes to the end by position or to the last stored page, then stops
        // reading and shows the finished alert.
        if(m_txtTTS.m_ttsEndPosition>=pagefactory.getBufLen())
        {
            int evalue = pagefactory.getCurPostionEnd();
            if(evalue<m_txtTTS.m_ttsEndPosition)
            {
                if(m_NotHasPageInfo())
                    m_turnToPosition(pagefactory.getBufLen());
                else
                    m_turnToPage(m_txt_state.getM_pageCount()-1);
            }
            // 朗读结束了
            m_baiduTTSStop();
            M_BaseUtil.m_show_message_alert(this,"全篇已经阅读完毕");
        }else
        {
            // A blank paragraph ending exactly at the page end means the rest of the page is
            // empty, so the page turns before the next paragraph is read.
            if(M_StringUtils.m_replaceBlank(m_txtTTS.m_content,"").equals("")&&m_txtTTS.m_ttsEndPosition==pagefactory.getCurPostionEnd())
            {
                // 空白页，自动翻页
                m_ttsAutoPageturn();
            }

            m_ttsReadParagraph();
        }
    }

    private void m_initBaiduTTS() {
        // Builds the synthesizer from the stored speech settings, the credentials held by
        // M_AppContext, mixed online and offline mode and offline voice "F"; callbacks go to
        // mainHandler. It also assigns mSharedPreferences, which the speech setting code reads
        // afterwards.
        mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                Activity.MODE_PRIVATE);// 把本地配置文件当成实例对象，操作他内部结构
        UiMessageListener listener = new UiMessageListener(mainHandler);
        Map<String, String> params = getParams_2();
        InitConfig initConfig = new InitConfig(M_AppContext.appId_baidu_tts,
                M_AppContext.appKey_baidu_tts, M_AppContext.secretKey_baidu_tts, ttsMixMode,
                offlineVoice, params, listener);
        synthesizer = new NonBlockSyntherizer(this, initConfig, mainHandler);
        m_needInitTTS = false;
    }

    private void initPermission() {
        // From Android M on, only permissions not yet granted are requested, with code 123, and
        // engine setup waits for the answer; when all are granted, or on older releases, the
        // engine is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = {Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};

            ArrayList<String> toApplyList = new ArrayList<String>();

            for (String perm : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                        perm)) {
                    toApplyList.add(perm);
                    // 进入到这里代表没有权限.
                }
            }
            String tmpList[] = new String[toApplyList.size()];
            if (!toApplyList.isEmpty()) {
                requestPermissions(toApplyList.toArray(tmpList), 123);
            } else {
                m_initBaiduTTS();
            }
        } else {
            m_initBaiduTTS();
        }

    }

    // 处理授权信息
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request 123 checks every requested permission again. One missing permission shows a
        // toast and skips engine setup, leaving synthesizer null, so onTtsClick later asks the
        // user to retry.
        switch (requestCode) {

            case 123:
                for (String perm : permissions) {
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                            perm)) {
                        M_Toast.showToast(this, "请到权限管理中授予权限,否则部分功能将无法使用", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // 授权成功，或者权限已经有了。
                m_initBaiduTTS();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    // 合成的参数
    protected Map<String, String> getParams_2() {
        // Speaker and speed come from the stored settings (defaults "0" and "5"); volume and pitch
        // are fixed at "5". setBDttsParam builds the same map before each start.
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER,
                mSharedPreferences.getString("voicer_preference", "0")); // 设置发音人

        params.put(SpeechSynthesizer.PARAM_VOLUME, "5"); // 设置音量
        params.put(SpeechSynthesizer.PARAM_SPEED,
                mSharedPreferences.getString("speed_preference", "5")); // 设置语速
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        return params;
    }

    private void m_checkInitView() {
        // With a navigation bar, setup waits for layout through post so m_parentHeight is measured
        // before initUI compares it with the display height. Without one, the views are built at
        // once and only the first time.
        if (M_BaseUtil.checkDeviceHasNavigationBar(this)) {
            m_parent.post(new Runnable() {

                @Override
                public void run() {
                    m_parentHeight = m_parent.getHeight();
                    M_ZLog.log("parent" + m_parentHeight);
                    initView();
                    m_setMarkState();
                }
            });
        } else {
            if (m_isFirstInitView) {
                initView();
                m_isFirstInitView = false;
            }
            m_setMarkState();
        }
    }

    /**
     * Runs on a background thread. It decodes the path from the intent, adds the file to the local
     * document table, sets mFileName and the shared m_p_code, and finds or creates this user's
     * reading log. A path of /books/novel.txt gives name "novel.txt", format "txt" and title
     * "novel".
     */
    public void initDB(Intent intent) {
        m_dbUtils = M_AppContext.getDbUtils();
        M_User user = M_AppContext.getM_user();
        String m_pCodeStr = intent.getData().getEncodedPath();
        m_pCodeStr = Uri.decode(m_pCodeStr);

        try {
            addToLocalhost(new File(m_pCodeStr));
            M_ZLog.log("本地文件添加到localhost成功");
        } catch (DbException e1) {
            e1.printStackTrace();
            M_ZLog.log("本地文件添加到localhost失败");
        }
        int character = m_pCodeStr.lastIndexOf('/');
        String mFileName;
        if (character == -1) {
            mFileName = m_pCodeStr;
        } else {
            mFileName = m_pCodeStr.substring(character + 1);
        }
        this.mFileName = new String(mFileName);
        M_DocSrcStateUtil.m_p_code = m_pCodeStr;
        try {
            readingLog = m_dbUtils.findFirst(Selector
                    .from(M_ReadingLog.class)
                    .where("username", "=", user.getUsername())
                    .and("file_path", "=", M_DocSrcStateUtil.m_p_code));
            // A new log starts at page 0 and is read back after saving, so readingLog holds the
            // stored row.
            if (readingLog == null) {
                readingLog = new M_ReadingLog();
                readingLog.setUsername(user.getUsername());
                readingLog.setDate(new Date());

                readingLog.setDocformat(m_pCodeStr.substring(m_pCodeStr.length() - 3,
                        m_pCodeStr.length()));
                readingLog.setM_file_path(m_pCodeStr);
                readingLog.setPage(0);
                readingLog.setTitle(mFileName.substring(0, mFileName.lastIndexOf(".")));
                m_dbUtils.save(readingLog);
                readingLog = m_dbUtils.findFirst(Selector
                        .from(M_ReadingLog.class)
                        .where("username", "=", user.getUsername())
                        .and("file_path", "=", M_DocSrcStateUtil.m_p_code));

            } else {
                // An existing log only has its date column updated.
                readingLog.setDate(new Date());
                m_dbUtils.update(readingLog, "date");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * initUI runs first because it sets m_width and m_height, which init_txt_reader's pager uses.
     * Font index, colour theme (default 0) and paragraph style (default 2) come from preferences
     * before the book opens.
     */
    public void initView() {
        initUI();

        SharedPreferences sharedPreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);// 把本地配置文件当成实例对象，操作他内部结构
        fontNum = sharedPreferences.getInt("READER_TXT_FONT_SIZE", 4);
        if (fontNum >= font.length) {
            fontNum = font.length / 2;
        }
        m_themeStyleType = sharedPreferences.getInt("READER_TXT_COLOR_MODE", 0);
        m_paragraphStyleType = sharedPreferences.getInt("READER_TXT_PARAGRAPH_MODE", 2);

        m_preView = new TxtPageViewHolder();
        m_curView = new TxtPageViewHolder();
        m_nextView = new TxtPageViewHolder();
        m_initVerticalRVAdapter();
        m_initVerticalRV();
        init_txt_reader();
    }

    /**
     * Adds a local document row when none exists for this path and user. The path is stored in its
     * Uri.decode(Uri.encode(..)) form, as every other path lookup here uses. The format is the
     * last three characters lowercased and the title drops the last four, so "Notes.TXT" gives
     * "txt" and "Notes".
     */
    private void addToLocalhost(File file) throws DbException {
        if (m_dbUtils == null)
            m_dbUtils = M_AppContext.getDbUtils();
        M_DocLocal doc = m_dbUtils.findFirst(Selector
                .from(M_DocLocal.class)
                .where("file_path", "=",
                        Uri.decode(Uri.encode(file.getPath()))).and("username", "=", M_AppContext.getM_user().getUsername()));
        if (doc == null) {
            doc = new M_DocLocal();
            String filename = file.getName();
            doc.setDocformat(file.getName().substring(filename.length() - 3, filename.length()).toLowerCase());
            doc.setDate(new Date());
            doc.setFile_path(Uri.decode(Uri.encode(file.getPath())));
            doc.setUsername(M_AppContext.getM_user().getUsername());
            doc.setTitle(file.getName().substring(0,
                    filename.length() - 4));
            M_ZLog.log("文件类型为：" + doc.getDocformat());
            M_ZLog.log("文件名为：" + doc.getTitle());
            m_dbUtils.save(doc);
        } else {
            M_ZLog.log("文件" + file.toString() + "已存在");
        }
    }

    /**
     * Opens the book. It sets up the pager, theme, md5 and charset; a background task then loads
     * the stored state, chapters and the logged page, and the main thread positions the pager,
     * opens the file and applies the layout. It then starts or follows index building when page
     * info is missing, and finally draws the three pages and applies the slider and vertical mode.
     */
    public void init_txt_reader() {
        pagefactory = new M_BookPageFactory(m_width, m_height);
        pagefactory.m_dead(false);

        m_initThemeStyleChange(m_themeStyleType);

        Intent intent = getIntent();
        final String path = Uri.decode(intent.getData().getEncodedPath());
        m_md5 = intent.getStringExtra("md5");
        m_filePath = path;

        File file = new File(path);
        // A missing file shows a toast and closes the reader.
        if (file.exists()// 判断SD卡上文件是否存在
                ) {
            String mStrCharsetName = "";
            try {
                if (m_md5 == null) {
                    m_md5 = M_Md5Util.getFileMD5String(file);
                }
                mStrCharsetName = CharsetDetectorLocal
                        .detectChineseCharset(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Charset detection falls back to GBK when the file cannot be read.
                mStrCharsetName = "GBK";
            } catch (IOException e) {
                e.printStackTrace();
                mStrCharsetName = "GBK";
            }

            if (path != null) {
                pagefactory.setMd5(m_md5);
                if (M_AppContext.m_btis != null)
                    M_AppContext.m_btis.setCurMd5(m_md5);
                pagefactory.setM_strCharsetName(mStrCharsetName);

                new AsyncTask<Void, Integer, M_TxtPage>() {

                    @Override
                    protected M_TxtPage doInBackground(Void... params) {
                        try {
                            // Null when the book has never been paged, which makes
                            // m_NotHasPageInfo true.
                            m_txt_state = M_AppContext
                                    .getDbUtils()
                                    .findFirst(
                                            Selector.from(M_TxtState.class).where("md5", "=", m_md5)
                                    );
                            if (m_txtIndices == null || m_txtIndices.size() == 0) {
                                try {
                                    m_txtIndices = M_AppContext
                                            .getDbUtils()
                                            .findAll(
                                                    Selector.from(M_TxtIndex.class).where("md5",
                                                            "=", m_md5));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // findAll answers null while no book has been indexed yet (no table)
                                if (m_txtIndices == null)
                                    m_txtIndices = new ArrayList<M_TxtIndex>();
                            }
                            // Without page info the logged value is a position, and the chapter
                            // slider starts at the last chapter whose start is at or before it.
                            // Chapter starts 0, 500 and 1200 with a logged 800 give index 1.
                            // readingLog is already set because initDB finished before this task
                            // was created.
                            if (m_NotHasPageInfo()) {
                                if (m_txtIndices.size() > 0
                                        && readingLog.getPage() > 0) {
                                    for (int i = 0; i < m_txtIndices.size(); i++) {
                                        if (readingLog.getPage() >= m_txtIndices.get(i)
                                                .getM_start_position())
                                            m_txtBuildingIndicesIndex = i;
                                    }
                                } else
                                    m_txtBuildingIndicesIndex = 0;
                                pagefactory.m_setBuildingMode(true);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // With page info the logged value is a page number, and this finds that
                        // stored page.
                        M_TxtPage m_txt_page = m_getBeginPosition(readingLog
                                .getPage());
                        return m_txt_page;
                    }

                    @Override
                    protected void onPostExecute(M_TxtPage m_txt_page) {
                        super.onPostExecute(m_txt_page);
                        if (m_NotHasPageInfo()) {

                            // Without page info the log holds a position. With page info, portrait
                            // goes by page number and landscape by that page's start position; no
                            // stored page means page 0.
                            pagefactory.m_turnToPosition(readingLog.getPage());
                        } else {
                            if (m_txt_page != null) {
                                if (!m_isLandscapeMode())
                                    pagefactory.m_turnToPage(m_txt_page
                                            .getM_page_num());
                                else
                                    pagefactory.m_turnToPosition(m_txt_page
                                            .getM_start_position());
                            } else {
                                pagefactory.m_turnToPage(0);
                            }
                        }
                        pagefactory.setFileName(mFileName);
                        pagefactory.openbook(path);
                        pagefactory.setFontSize(Integer
                                .parseInt(font[fontNum]));
                        pagefactory
                                .setM_mParagraphGap(Integer
                                        .parseInt(paragraph_gap[m_paragraphStyleType]));
                        pagefactory.setM_mSpaceSize(Integer
                                .parseInt(line_gap[m_paragraphStyleType]));
                        M_ZLog.log("总长度：" + readingLog.getPagecount());
                        M_ZLog.log("当前长度：" + readingLog.getPage());
                        if (m_NotHasPageInfo()) {
                            if (M_AppContext.m_btis != null) {
                                M_BuildTxtIndexService.M_BuildTxtIndexTask buildTxtIndexTask = M_AppContext.m_btis
                                        .getM_buildTxtIndexTaskMap().get(m_md5);
                                // A build is started when the service has no task for this md5, or
                                // its task used another font size or paragraph style; otherwise
                                // the view mirrors the task's last reported action.
                                if (buildTxtIndexTask == null
                                        || (buildTxtIndexTask.m_fontSize != Integer
                                        .parseInt(font[fontNum]))
                                        || (buildTxtIndexTask.m_paragraphStyleType != m_paragraphStyleType)) {
                                    M_ZLog.log("当前txt没有生成过目录");
                                    M_AppContext.m_btis.m_buildNewIndex(
                                            m_filePath, pagefactory,
                                            Integer.parseInt(font[fontNum]),
                                            m_paragraphStyleType);
                                } else {
                                    switch (buildTxtIndexTask.getM_doWhat()) {
                                        case "com.bravizo.lib.BUILD_TXT_INDEX_START":
                                        case "com.bravizo.lib.BUILD_TXT_INDEX_ING":
                                            mPageSlider.setVisibility(View.GONE);
                                            m_create_indices_progress
                                                    .setVisibility(View.VISIBLE);
                                            m_isBulidingPageFinish = false;
                                            break;
                                        case "com.bravizo.lib.BUILD_TXT_SAVING_PAGE":
                                            m_isSavingPage = true;
                                            pagefactory.m_setSavingPageMode(true);
                                            break;
                                        case "com.bravizo.lib.BUILD_TXT_PAGE_FINISH":
                                            m_isSavingPage = false;
                                            pagefactory
                                                    .m_setSavingPageMode(false);
                                            mPageSlider.setVisibility(View.VISIBLE);
                                            m_create_indices_progress
                                                    .setVisibility(View.GONE);
                                            m_isBulidingPageFinish = true;
                                            m_isBulidingIndexFinish = true;
                                            break;
                                        case "com.bravizo.lib.BUILD_TXT_INDEX_FINISH":
                                            m_hasIndexWithoutPageState();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                M_ZLog.log("当前txt没有生成过目录");
                                // Binding is asynchronous, so the build is only flagged here and
                                // onServiceConnected starts it.
                                m_bindBuildIndexService();
                                m_toBuildIndexAfterBindService = true;
                            }
                        } else {
                            // Page info is complete: the page slider covers the stored page count
                            // and both build flags are set.
                            mPageSlider.setVisibility(View.VISIBLE);
                            m_create_indices_progress.setVisibility(View.GONE);
                            pagefactory.setM_page_count(m_txt_state.getM_pageCount());
                            m_isBulidingPageFinish = true;
                            m_isBulidingIndexFinish = true;
                        }
                        // The three pages are drawn before the vertical list or sliders are set
                        // up, since those read the pager's current position.
                        initCurPreNextPage();
                        m_initTxtMode();
                        m_setPageSliderProgress();
                        if (m_isLandscapeMode()) {
                            // Landscape picks the last chapter whose start is at or before the
                            // page start; starts 0, 500 and 1200 with a page start of 600 give
                            // index 1.
                            for (int i = m_txtIndices.size() - 1; i >= 0; i--) {
                                if (pagefactory.getCurPostionBeg() >= m_txtIndices
                                        .get(i).getM_start_position()) {
                                    m_txtBuildingIndicesIndex = i;
                                    break;
                                }
                            }
                            m_BuildingPageSlider
                                    .setProgress(m_txtBuildingIndicesIndex);
                        }
                        m_orientationState_isLandscape = m_isLandscapeMode();
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                M_Toast.showToast(M_TxtReaderActivity.this,
                        "电子书不存在！可能已经删除", Toast.LENGTH_SHORT);
                finish();
            }
        } else {
            M_Toast.showToast(this, "电子书不存在！可能已经删除",
                    Toast.LENGTH_SHORT);
            finish();
        }
    }

    private void setFontSize(int fontnum) {
        // Lays the text out again from the current page start and stores the index; index 5
        // selects size 66.
        this.fontNum = fontnum;
        pagefactory.setFontSize(Integer.parseInt(font[fontnum]));
        pagefactory.getBufLen();
        readingLog.getPage();
        m_turnToPositionWithPosition(pagefactory.getCurPostionBeg());

        SharedPreferences feedLocationPref = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor feedLocationEdit = feedLocationPref.edit();
        feedLocationEdit.putInt("READER_TXT_FONT_SIZE", fontnum);
        feedLocationEdit.commit();
    }

    private void setParagraphStyle(int modeIndex){
        // Indexes outside the gap tables are ignored. Index 1 sets paragraph gap 48 and line gap
        // 24, and the page is found again through the asynchronous, database-backed
        // m_turnToPosition.
        if(modeIndex >= 0 && modeIndex < paragraph_gap.length){
            m_paragraphStyleType = modeIndex;

            pagefactory.setM_mParagraphGap(Integer.parseInt(paragraph_gap[modeIndex]));
            pagefactory.setM_mSpaceSize(Integer.parseInt(line_gap[modeIndex]));

            m_turnToPosition(pagefactory.getCurPostionBeg());

            SharedPreferences feedLocationPref = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor feedLocationEdit = feedLocationPref.edit();
            feedLocationEdit.putInt("READER_TXT_PARAGRAPH_MODE", m_paragraphStyleType);
            feedLocationEdit.commit();
        }
    }

    /**
     * Draws the three pages for the first time, inflating a fresh view for each. savePosition
     * marks a point that back() returns to, so the previous page can be drawn and the pager
     * restored; nextPage from there draws the current page, whose position is saved, and one more
     * nextPage draws the following page before back() returns. The views go to the flipper in
     * next, current, previous order.
     */
    private void initCurPreNextPage(){
        try{
            pagefactory.savePosition();

            m_preView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
            m_preView.m_content = (ImageView)m_preView.m_contentView.findViewById(R.id.txt_reader_page_content);
            m_preView.m_choose = (M_TxtChooseView)m_preView.m_contentView.findViewById(R.id.txt_reader_page_choose);
            m_preView.m_contentView.setTag(m_preView);
            pagefactory.prePage();
            // Existing bitmaps are reused; new ones are made only when missing or recycled.
            if(m_preBitmap==null || m_preBitmap.isRecycled()){
                m_preBitmap= Bitmap.createBitmap(m_width,m_height, Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(m_preBitmap);
            pagefactory.onDraw(c);
            m_preView.m_content.setImageBitmap(m_preBitmap);
            setStrs(m_preStrs, pagefactory.getLines());
            setUnderlines(m_preUnderlines, pagefactory.getUnderlines());
            drawUnderlines(m_preView, m_preUnderlines);
            pagefactory.back();


            m_curView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
            m_curView.m_content = (ImageView)m_curView.m_contentView.findViewById(R.id.txt_reader_page_content);
            m_curView.m_choose = (M_TxtChooseView)m_curView.m_contentView.findViewById(R.id.txt_reader_page_choose);
            m_curView.m_contentView.setTag(m_curView);
            pagefactory.nextPage();
            if(m_curBitmap==null || m_curBitmap.isRecycled()){
                m_curBitmap= Bitmap.createBitmap(m_width,m_height, Bitmap.Config.ARGB_8888);
            }
            Canvas c1 = new Canvas(m_curBitmap);
            pagefactory.onDraw(c1);
            m_curView.m_content.setImageBitmap(m_curBitmap);
            setStrs(m_curStrs, pagefactory.getLines());
            setUnderlines(m_curUnderlines, pagefactory.getUnderlines());
            drawUnderlines(m_curView, m_curUnderlines);
            pagefactory.savePosition();

            m_nextView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
            m_nextView.m_content = (ImageView)m_nextView.m_contentView.findViewById(R.id.txt_reader_page_content);
            m_nextView.m_choose = (M_TxtChooseView)m_nextView.m_contentView.findViewById(R.id.txt_reader_page_choose);
            m_nextView.m_contentView.setTag(m_nextView);
            pagefactory.nextPage();
            if(m_nextBitmap==null || m_nextBitmap.isRecycled()){
                m_nextBitmap= Bitmap.createBitmap(m_width,m_height, Bitmap.Config.ARGB_8888);
            }
            Canvas c2 = new Canvas(m_nextBitmap);
            pagefactory.onDraw(c2);
            m_nextView.m_content.setImageBitmap(m_nextBitmap);
            setStrs(m_nextStrs, pagefactory.getLines());
            setUnderlines(m_nextUnderlines, pagefactory.getUnderlines());
            drawUnderlines(m_nextView, m_nextUnderlines);
            pagefactory.back();

            m_FlipperLayout.removeAllViews();
            m_FlipperLayout.getHeight();
            m_FlipperLayout.initFlipperViews(Integer.parseInt(font[fontNum]), this, this, m_nextView.m_contentView, m_curView.m_contentView, m_preView.m_contentView);

        }
        catch(IOException e){
            e.printStackTrace();
        }
    }

    private void refreshCurPreNextPage(){
        // Does nothing before initView has created the holders. Otherwise it draws the three pages
        // into the existing views with the same save and back steps as initCurPreNextPage, and
        // invalidates the flipper.
        if(null != m_preView) {
            try {
                pagefactory.savePosition();
                pagefactory.prePage();
                if (m_preBitmap == null || m_preBitmap.isRecycled()) {
                    m_preBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
                }
                Canvas c = new Canvas(m_preBitmap);
                pagefactory.onDraw(c);
                m_preView.m_content.setImageBitmap(m_preBitmap);
                setStrs(m_preStrs, pagefactory.getLines());
                setUnderlines(m_preUnderlines, pagefactory.getUnderlines());
                drawUnderlines(m_preView, m_preUnderlines);
                pagefactory.back();

                pagefactory.nextPage();
                if (m_curBitmap == null || m_curBitmap.isRecycled()) {
                    m_curBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
                }
                Canvas c1 = new Canvas(m_curBitmap);
                pagefactory.onDraw(c1);
                m_curView.m_content.setImageBitmap(m_curBitmap);
                setStrs(m_curStrs, pagefactory.getLines());
                setUnderlines(m_curUnderlines, pagefactory.getUnderlines());
                drawUnderlines(m_curView, m_curUnderlines);
                pagefactory.savePosition();

                pagefactory.nextPage();
                if (m_nextBitmap == null || m_nextBitmap.isRecycled()) {
                    m_nextBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
                }
                Canvas c2 = new Canvas(m_nextBitmap);
                pagefactory.onDraw(c2);
                m_nextView.m_content.setImageBitmap(m_nextBitmap);
                setStrs(m_nextStrs, pagefactory.getLines());
                setUnderlines(m_nextUnderlines, pagefactory.getUnderlines());
                drawUnderlines(m_nextView, m_nextUnderlines);
                pagefactory.back();

                m_FlipperLayout.invalidate();
                M_ZLog.log("当前页码：竖跳横后" + pagefactory.getPageNum());
                M_ZLog.log("当前页位置：" + pagefactory.getCurPostionBeg());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reopens the book after a layout change, starting from character position num. The new pager
     * starts in building mode. Without page info it shows build progress and starts a build, or
     * only flags one when the service is not yet bound, since binding completes later; the theme
     * is then applied again, which redraws the page.
     */
    public void updata_txt_reader(int num) {
        pagefactory = new M_BookPageFactory(m_width, m_height);
        pagefactory.m_dead(false);
        pagefactory.m_setBuildingMode(true);
        Intent intent = getIntent();
        String file = intent.getData().getEncodedPath();
        file = Uri.decode(file);
        m_md5 = intent.getStringExtra("md5");
        m_filePath = file;
        File f = new File(file);
        String codeType = "GBK";
        if(f.exists()){
            try {
                if(m_md5==null){
                    m_md5 = M_Md5Util.getFileMD5String(f);
                }
                codeType = CharsetDetectorLocal.detectChineseCharset(new FileInputStream(f));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null) {
                pagefactory.setMd5(m_md5);
                pagefactory.setM_strCharsetName(codeType);
                pagefactory.setFileName(mFileName);
                pagefactory.openbook(file);
                pagefactory.setFontSize(Integer.parseInt(font[fontNum]));
                pagefactory.setM_mParagraphGap(Integer.parseInt(paragraph_gap[m_paragraphStyleType]));
                pagefactory.setM_mSpaceSize(Integer.parseInt(line_gap[m_paragraphStyleType]));
                if(m_NotHasPageInfo()) {
                    mPageSlider.setVisibility(View.GONE);
                    m_create_indices_progress.setVisibility(View.VISIBLE);
                    m_isBulidingPageFinish = false;

                    if(M_AppContext.m_btis == null){
                        m_bindBuildIndexService();
                    }
                    if(M_AppContext.m_btis != null){
                        M_AppContext.m_btis.m_buildNewIndex(m_filePath, pagefactory, Integer.parseInt(font[fontNum]), m_paragraphStyleType);
                    }
                    else{
                        m_toBuildIndexAfterBindService = true;
                    }
                }
                m_turnToPositionWithPosition(num);
                m_onThemeStyleChange(m_themeStyleType);
            } else {
                M_Toast.showToast(this, "电子书不存在！可能已经删除", Toast.LENGTH_SHORT);
                this.finish();
            }
        } else {
            M_Toast.showToast(this, "电子书不存在！可能已经删除", Toast.LENGTH_SHORT);
            this.finish();
        }
    }

    /**
     * Copies the elements of from into to in order; either list being null leaves to unchanged.
     */
    public void setStrs(List<M_TxtLine> to, List<M_TxtLine> from){
        if(to != null && from != null) {
            to.clear();
            for(int i = 0; i < from.size(); i++){
                to.add(from.get(i));
            }
        }
    }

    /**
     * Copies the elements of from into to in order; either list being null leaves to unchanged.
     */
    public void setUnderlines(List<M_TxtUnderlineResult> to, List<M_TxtUnderlineResult> from){
        if(to != null && from != null) {
            to.clear();
            for(int i = 0; i < from.size(); i++){
                to.add(from.get(i));
            }
        }
    }

    /**
     * Flattens every underline's rectangles into one array and draws them on the given page view.
     */
    public void drawUnderlines(TxtPageViewHolder view, List<M_TxtUnderlineResult> underlines){
        List<RectF> recls = new ArrayList<RectF>();
        for(M_TxtUnderlineResult underline : underlines) {
            for(RectF recl : underline.m_underlineAreas){
                recls.add(recl);
            }
        }
        RectF[] rects = recls.toArray(new RectF[recls.size()]);
        m_FlipperLayout.drawUnderlineArea(rects, view.m_contentView);
    }

    @Override
    public RectF[] onTxtTouch(float x, float y){
        M_TxtUnderlineResult selectedUnderline = null;
        for(M_TxtUnderlineResult underline : m_curUnderlines){
            for(RectF recl : underline.m_underlineAreas) {
                if(x >= recl.left && x <=recl.right && y >= recl.top && y <= recl.bottom){
                    selectedUnderline = underline;
                    break;
                }
            }
        }
        if(null != selectedUnderline){
            m_chooseResult = new M_TxtChooseResult();
            m_chooseResult.m_start_position = selectedUnderline.m_start_position;
            m_chooseResult.m_end_position = selectedUnderline.m_end_position;
            m_chooseResult.m_content = selectedUnderline.m_content;
            m_chooseResult.m_chooseAreas = selectedUnderline.m_underlineAreas;
            m_selectedUnderline = selectedUnderline;
            return m_chooseResult.m_chooseAreas;
        }
        return null;
    }

    public void m_setPageSliderProgress(){
        // Without page info or in landscape, the page slider measures characters: its max is the
        // text length and its progress is the current page end. The chapter slider, when visible,
        // gets the chapter count as max and the current chapter index.
        if(m_NotHasPageInfo() || m_isLandscapeMode()) {
            mPageSlider.setMax(pagefactory.getBufLen());
            mPageSlider.setProgress(pagefactory.getCurPostionEnd());
            if(m_BuildingPageSlider.getVisibility() == View.VISIBLE){
                if(m_txtIndices == null || m_txtIndices.size() == 0){
                    try {
                        m_txtIndices = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                m_BuildingPageSlider.setMax(m_txtIndices.size());
                m_BuildingPageSlider.setProgress(m_txtBuildingIndicesIndex);
            }
        }
        else {
            // In the vertical list with page info the slider counts pages; with 300 pages its max
            // is 299 and the label reads progress+1 of 300.
            if(m_isVerticalMode()){
                mPageSlider.setMax(m_txtPages.size() - 1);
                M_TxtPage txtPageFirst = m_getVerticalRVFirstVisiablePage();
                if(txtPageFirst == null || txtPageFirst.getM_page_num() == 0){
                    mPageSlider.setProgress(0);
                    return;
                }
                M_TxtPage txtPageLast = m_getVerticalRVLastVisiablePage();
                // When the last page is visible the slider goes to the end.
                if(txtPageLast.getM_page_num() == m_txtPages.size() - 1){
                    mPageSlider.setProgress(m_txtPages.size() - 1);
                }
                else{
                    // scrolling forward shows the last visible page, backward the first
                    if(txtPageFirst.getM_page_num() > m_lastVerticalSliderProgress){
                        mPageSlider.setProgress(txtPageLast.getM_page_num());
                    }
                    else{
                        mPageSlider.setProgress(txtPageFirst.getM_page_num());
                    }
                }
                // Stored so the next call can tell whether the list scrolled forward or back.
                m_lastVerticalSliderProgress = mPageSlider.getProgress();
            }
            else{
                // In page mode with page info the slider is the page number out of the stored page
                // count.
                mPageSlider.setMax(m_txt_state.getM_pageCount() - 1);
                mPageSlider.setProgress(pagefactory.getPageNum());
            }
        }
    }

    private boolean m_isLandscapeMode(){
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }




    private void initUI() {
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point(), realSize = new Point();
            {
                display.getSize(outSize);
                m_width = outSize.x;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealSize(realSize);
                    if (m_parentHeight == realSize.y) {
                        m_height = realSize.y;
                    } else {
                        m_height = outSize.y;
                    }
                } else {
                    m_height = outSize.y;
                }
            }

            if(M_ScreenUtils.hasNotchScreen(this)){
                // On notched screens the two top spacer views are shown.
                if(m_liuhaiTop1!=null) m_liuhaiTop1.setVisibility(View.VISIBLE);
                if(m_liuhaiTop2!=null) m_liuhaiTop2.setVisibility(View.VISIBLE);
            }

        }

        {
            //在初始化时,infobar全部隐藏
            mTopBarSwitcher.setVisibility(View.INVISIBLE);
            // The menus start hidden; showButtons animates them in.
            m_doc_reader_float_buttons.setVisibility(View.INVISIBLE);
            lowerButtons.setVisibility(View.INVISIBLE);

            mFilenameView.setText(mFileName);

            // The page slider's label shows progress+1 out of max+1. On release it jumps by
            // character position without page info, by list position in vertical mode, and by page
            // number otherwise.
            mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int pageNum = seekBar.getProgress();
                    m_pageNumberView.setText(String.format("%d / %d", pageNum + 1, seekBar.getMax() + 1));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    MobclickAgent.onEvent(M_TxtReaderActivity.this, "txt_reader_progress_drag");
                    int pageNum = seekBar.getProgress();
                    if (m_NotHasPageInfo()) {
                        m_turnToPosition(pageNum);
                    } else {
                        if (m_isVerticalMode()) {
                            m_txt_reader_vertical_rv.scrollToPosition(pageNum);
                        } else {
                            m_turnToPage(pageNum);
                        }
                    }
                }
            });

            // Dragging the chapter slider shows the title of chapter k-1 for a value k above 0,
            // and the preface label for 0 or when there are no chapters. On release a portrait
            // book with page info goes by page number; otherwise it jumps to the chapter start,
            // asynchronously in portrait and directly in landscape.
            m_BuildingPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int pageNum = seekBar.getProgress();
                    if(m_NotHasPageInfo()||m_isLandscapeMode()){
                        if (m_txtIndices == null || m_txtIndices.size() == 0) {
                            try {
                                m_txtIndices = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        if(m_txtIndices!=null&&m_txtIndices.size()>0&&pageNum>0){
                            String txtIndexContent=m_txtIndices.get(pageNum-1).getM_content();
                            if(txtIndexContent!=null){
                                m_pageNumberView.setText(txtIndexContent.trim());
                            }
                        }else{
                            m_pageNumberView.setText("前言");
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    m_pageNumberView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    m_pageNumberView.setVisibility(View.INVISIBLE);
                    MobclickAgent.onEvent(M_TxtReaderActivity.this, "txt_reader_progress_drag");
                    int pageNum = seekBar.getProgress();
                    if(!m_NotHasPageInfo()&&!m_isLandscapeMode()){
                        m_turnToPage(pageNum);
                    }else{
                        if (m_txtIndices == null || m_txtIndices.size() == 0) {
                            try {
                                m_txtIndices = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        if(pageNum!=0&&m_txtIndices!=null&&m_txtIndices.size()!=0){
                            m_txtBuildingIndicesIndex=pageNum;
                            if (!m_isLandscapeMode()) {
                                m_turnToPosition(m_txtIndices.get(pageNum-1).getM_start_position());
                            } else {
                                m_turnToPositionWithPosition(m_txtIndices.get(pageNum-1).getM_start_position());
                            }
                        }else{
                            m_txtBuildingIndicesIndex=0;
                            m_turnToPosition(0);
                        }
                    }

                }
            });

            // The previous and next labels use the same throttled turns as taps on the page sides.
            m_pagePrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_clickLeft2PrePage();
                }
            });

            m_pageNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_clickRight2NextPage();
                }
            });


            m_doc_reader_more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows the more menu with the dim overlay; hiding the menu removes the
                    // overlay.
                    M_TxtReaderMoreMenuPopupLocalWindow m_more_menu = new M_TxtReaderMoreMenuPopupLocalWindow(M_TxtReaderActivity.this);
                    m_more_menu.setM_onHideClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            m_removeHideView();
                        }
                    });
                    m_showHideView();
                    m_more_menu.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

            // Enter hides the keyboard and ends the group name edit; returning true consumes the
            // key, while other actions fall through.
            m_doc_reader_groups_operation_title_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            //隐藏软键盘
                            imm.hideSoftInputFromWindow(m_doc_reader_groups_operation_title_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        //点击enter键
                        m_end_edit();
                        return true;
                    }
                    return false;
                }
            });
            m_doc_reader_groups_operation_bar_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_end_edit();
                }
            });

            m_doc_reader_groups_operation_bar_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_hideAdd();
                }
            });
        }


    }

    /**
     * 点击左侧，翻到上一页
     */
    private void m_clickLeft2PrePage() {
        // Throttled by m_canClick. In the vertical list it scrolls to the page before the first
        // visible one, or shows a toast on page 0. In page mode the flipper returns a message when
        // it cannot turn, which is shown with the menus; m_page_btn_click keeps the menus visible
        // through the page change.
        if (m_canClick()) {
            if(m_isVerticalMode()){
                M_TxtPage m_currentPage = m_getVerticalRVFirstVisiablePage();
                if (m_currentPage.getM_page_num() == 0) {
                    String text = "亲~已经是第一页了";
                    M_Toast.showToast(getApplicationContext(), text);
                } else {
                    m_txt_reader_vertical_rv.smoothScrollToPosition(m_currentPage.getM_page_num() -1);
                }
            }else{
                String error_tip = m_FlipperLayout.pageTurning(0);
                if (error_tip != null) {
                    M_Toast.showToast(getApplicationContext(), error_tip);
                    showButtons();
                }
                m_page_btn_click=true;
            }
        }
    }

    /**
     * 点击右侧,下一页
     */
    private void m_clickRight2NextPage() {
        // Throttled like the previous-page tap. In the vertical list it scrolls to the page after
        // the last visible one, or shows a toast on the last page; in page mode it asks the
        // flipper for a forward turn.
        if (m_canClick()) {
            if(m_isVerticalMode()){
                M_TxtPage m_currentPage = m_getVerticalRVLastVisiablePage();
                 if (m_currentPage.getM_page_num() == m_txtPages.size() - 1) {
                    String text = "亲~已经是最后一页了";
                    M_Toast.showToast(getApplicationContext(), text);
                } else {
                     m_txt_reader_vertical_rv.smoothScrollToPosition(m_currentPage.getM_page_num() +1);
                }
            }else{
                String error_tip = m_FlipperLayout.pageTurning(1);
                if (error_tip != null) {
                    M_Toast.showToast(getApplicationContext(), error_tip);
                    showButtons();
                }
                m_page_btn_click=true;
            }

        }
    }

    /**
     * With a last accepted click at 1000 ms, a click at 1250 fails (250 is not over 300) and one
     * at 1301 passes and becomes the new reference.
     */
    public boolean m_canClick() {
        if (System.currentTimeMillis() - m_last_click_time > m_click_gap) {
            m_last_click_time = System.currentTimeMillis();
            return true;
        }
        return false;
    }




    /** tts 点击 */
    public void onTtsClick(View v) {
        // Toggles reading. Starting resets the error count and needs an engine that reports it has
        // finished; a missing or shut-down engine gets a prompt and, with a network, is rebuilt
        // through initPermission.
        if (m_is_reading) {
            m_ttsStop();
        } else {
            m_ttsErrorCount = 0;
            if (synthesizer == null || synthesizer.m_isFinished()) {
                if (m_needInitTTS || synthesizer == null) {
                    M_Toast.showToast(this, "请联网后重试");
                    if(M_BaseUtil.isNetworkAvailable()) {
                        initPermission();
                    }
                } else {
                    m_ttsCheckToStart();
                }
            } else {
                M_Toast.showToast(this, "语音引擎正在合成，请稍后");
            }
        }
    }
    /** 点击后，检测状态开始阅读 */
    private void m_ttsCheckToStart() {
        // Reading only starts with permanent audio focus; otherwise the user is asked to close
        // other audio.
        if (requestTheAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            m_ttsStart();
        } else {
            M_Toast.showToast(getApplicationContext(), "请关闭其他音频后重试");
        }
    }
    /** 停止tts阅读 */
    private void m_ttsStop(boolean m_restart) {
        // Stops the engine and drops the prefetched paragraph and both counters. The pager's
        // speech cursor goes back to the start of the current paragraph when there is one, so a
        // restart re-reads it. m_restart true suppresses the "stopped" toast; the highlight is
        // cleared and focus released.
        m_checkBaiduTTS(synthesizer.stop());
        m_txtTTSNext = null;
        m_txtTTSReadCount = 0;
        m_txtTTSGetCount = 0;
        if(m_txtTTS!=null){
            pagefactory.m_initTts(m_txtTTS.m_ttsStartPosition);
        }else{
            pagefactory.m_initTts();
        }
        m_lastTTSContent=null;
        m_is_reading = false;
        m_doc_reader_tts.setImageResource(R.mipmap.icon_txt_reader_read);
        releaseTheAudioFocus(mAudioFocusChangeListener);
        if (!m_restart) {
            m_toast("停止阅读");
        }
        //停止tts阅读，清空tts区域
        m_FlipperLayout.drawTTSArea(new RectF[]{new RectF(0, 0, 0, 0)});
        M_ZLog.log("清除3");
        m_curVerticalTTSPageNum =0;



    }
    private void m_ttsShutdown() {
        // Releases the engine entirely; m_needInitTTS makes the next tap build a new one.
        m_ttsStop();
        synthesizer.release();
        m_needInitTTS = true;
    }
    private void m_ttsStop() {
        // A full stop also cancels the sleep timer and stores timer option 0, so the settings
        // popup shows no timer.
        m_ttsStop(false);
        m_timeStop();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("timer_preference", 0);
        editor.commit();

        m_FlipperLayout.drawTTSArea(new RectF[]{new RectF(0, 0, 0, 0)});
        M_ZLog.log("清除4");
    }
    private void m_ttsStart() {
    // -1 starts at the pager's default speech position.
    m_ttsStart(-1);    }


    private void m_ttsStart(int ttsPosition) {
        // Any running speech is stopped silently first, and the stored speaker and speed are
        // applied before speaking. Vertical mode reads the first visible page; page mode sets the
        // speech cursor and reads by paragraph. The menus are hidden.
        m_ttsStop(true);
        m_is_reading = true;

        setBDttsParam();
        // 送语音合成器，合成并播放。

        if (m_isVerticalMode()) {
            m_curPageVerticalRead = m_getVerticalRVFirstVisiablePage();
            m_ttsReadVertical(m_curPageVerticalRead);
        } else {
            if(ttsPosition!=-1){
                pagefactory.m_initTts(ttsPosition);
            }else {
                pagefactory.m_initTts();
            }
            pagefactory.setM_contentBeyond(false);
            m_ttsReadParagraph();
        }
        m_doc_reader_tts.setImageResource(R.mipmap.icon_txt_reader_reading);
        hideButtons();
    }

    /**
     * 阅读设置
     *
     */
    public void onSettingClick(View v) {
        // Taps within one second of the last accepted one are ignored. The popup gets the
        // brightness, font index and count, paragraph style, theme and whether pages are built.
        long m_click_time = System.currentTimeMillis();
        if (m_click_time - m_setting_last_click_time > 1000) {
            m_setting_last_click_time = m_click_time;
            M_TxtSettingsPopupWindow mTxtSettingsPopupWindow = new M_TxtSettingsPopupWindow(M_TxtReaderActivity.this);
            mTxtSettingsPopupWindow.setM_onHideClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_removeHideView();
                }
            });
            mTxtSettingsPopupWindow.setM_listener(M_TxtReaderActivity.this);
            mTxtSettingsPopupWindow.m_initSetting(getWindowBrightness(), fontNum, font.length, m_paragraphStyleType, m_themeStyleType, m_isBulidingPageFinish);

            mTxtSettingsPopupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }


    }

    /**
     * tts语音设置
     */
    public void onTTsSettingClick(View v) {
        // Shows the speech settings with the stored speed, speaker and timer option; hiding it
        // clears m_settingPopupWindow so the next tap during reading can open it again.
        m_settingPopupWindow = new M_TxtTTsSettingsPopupWindow(M_TxtReaderActivity.this);
        m_settingPopupWindow.setM_onHideClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                m_removeHideView();
                m_settingPopupWindow = null;
            }
        });
        m_settingPopupWindow.setM_listener(M_TxtReaderActivity.this);

        m_settingPopupWindow.m_initSetting(mSharedPreferences.getString("speed_preference", "5"), mSharedPreferences.getString("voicer_preference", "0"), mSharedPreferences.getInt("timer_preference", 0));

        m_settingPopupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    /**
     * tts 按段落合成
     */
    private void m_ttsReadParagraph() {
        // While reading continues through onPause with page info, the lines come from the stored
        // page holding the paragraph start rather than from m_curStrs; an earlier lookup still
        // running is cancelled first. Without that page, m_curStrs is used.
        m_has_measure_lastParagraphCount=false;
        if (!m_NotHasPageInfo() && m_isOnpauseing) {
            if (m_ttsFindCurBegainTask != null) {
                m_ttsFindCurBegainTask.cancel(true);
                m_ttsFindCurBegainTask = null;
            }
            m_ttsFindCurBegainTask = new AsyncTask<Void, Void, M_TxtPage>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    m_FlipperLayout.drawTTSArea(new RectF[]{new RectF(0, 0, 0, 0)});
                    M_ZLog.log("清除9");
                }

                @Override
                protected M_TxtPage doInBackground(Void... params) {
                    M_TxtPage m_txtPage = null;
                    try {
                        // Finds the page whose range holds the position: a page starting at 2000
                        // with length 800 covers 2000 to 2799.
                        m_txtPage = M_AppContext.getDbUtils().findFirst(Selector.from(M_TxtPage.class).where("md5", "=", m_md5).and("start_position", "<=", m_txtTTS.m_ttsStartPosition).and("start_position + length", ">", m_txtTTS.m_ttsStartPosition));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    return m_txtPage;
                }

                @Override
                protected void onPostExecute(M_TxtPage m_txtPage) {
                    super.onPostExecute(m_txtPage);
                    if (m_txtPage != null) {
                        List<M_TxtLine> strs = pagefactory.m_getStrs(m_txtPage.getM_start_position());
                        M_ZLog.log("画区域：当前页内容——"+strs.get(0).m_content);
                        m_ttsReadParagraphRead(strs);
                    } else {
                        m_ttsReadParagraphRead(m_curStrs);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            m_ttsReadParagraphRead(m_curStrs);
        }
    }

    /**
     * 语音合成一段文章阅读
     */
    private void m_ttsReadParagraphRead(List<M_TxtLine> curStrs) {
        // The current paragraph is the prefetched one when its text is not blank, otherwise a
        // fresh fetch; a new paragraph is then prefetched. Blank text skips ahead unless the book
        // is over. The first speak after a stop sends both paragraphs, and later calls send the
        // next one, plus one more when fetches lead finished paragraphs by at most one (3 fetched,
        // 2 read: 3 <= 3).
        if (m_ttsReadParagraphRead_isReading) {
            return;
        }
        m_ttsReadParagraphRead_isReading = true;
        // 有预取的下一段则复用，否则重新获取
        if (m_txtTTSNext != null
                && !M_StringUtils.m_replaceBlank(m_txtTTSNext.m_content, "").equals(
                "")) {
            m_transNextTTS2Cur(curStrs);
        } else {
            m_txtTTS = m_getTxtTTS(curStrs);
        }

        m_txtTTSNext = m_getTTSNext(curStrs);

        String m_current = m_txtTTS.m_content;
        // 翻页判断
        if (pagefactory.m_ttsNeedToNextPage(m_txtTTS.m_ttsEndPosition, curStrs)) {
            m_hadChangePage = false;
            m_page_last_paragraph = true;
        } else {
            m_page_last_paragraph = false;
        }

        if (M_StringUtils.m_replaceBlank(m_current, "").equals("")) {
            // The guard is released before m_ttsRPACTTP because that path calls back into this
            // method, which would otherwise return at once.
            m_ttsReadParagraphRead_isReading = false;
            if (m_txtTTS.m_ttsEndPosition < pagefactory.getBufLen()) {
                m_ttsRPACTTP();
            }

        } else {// 当前面板段落
            // The highlight is drawn only for a paragraph that starts on this page; which
            // paragraph's rectangles are drawn follows the same fetched-versus-read comparison as
            // below.
            if (m_txtTTS.m_ttsAreas != null
                    && m_txtTTS.m_ttsStartPosition < pagefactory
                    .getCurPostionEnd()) {
                if (m_txtTTSGetCount <= m_txtTTSReadCount + 1) {
                    m_FlipperLayout.drawTTSArea(m_txtTTSNext.m_ttsAreas);
                } else {
                    m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
                }
            }

            if (m_lastTTSContent == null || m_lastTTSContent.length() <= 0) {
                int first = synthesizer.speak(m_current);
                m_checkBaiduTTS(first);

                m_lastTTSContent = m_current;
                // 首内容合并
                if (!M_StringUtils.m_replaceBlank(m_txtTTSNext.m_content, "")
                        .equals("")) {
                    int last = synthesizer.speak(m_txtTTSNext.m_content);
                    m_checkBaiduTTS(last);
                    m_lastTTSContent = m_txtTTSNext.m_content;
                }
            } else {
                if (!M_StringUtils.m_replaceBlank(m_txtTTSNext.m_content, "")
                        .equals("")) {
                    int last = synthesizer.speak(m_txtTTSNext.m_content);
                    m_checkBaiduTTS(last);
                    if (m_txtTTSGetCount <= m_txtTTSReadCount + 1) {
                        // 重用m_txtTTSNext
                        m_transNextTTS2Cur(curStrs);
                        m_txtTTSNext = m_getTTSNext(curStrs);

                        last = synthesizer.speak(m_txtTTSNext.m_content);
                        m_checkBaiduTTS(last);
                    }
                    m_lastTTSContent = m_txtTTSNext.m_content;
                }
            }
        }
        m_ttsReadParagraphRead_isReading = false;
    }

    private void m_transNextTTS2Cur(List<M_TxtLine> curStrs) {
        // Copies the prefetched paragraph into m_txtTTS field by field, keeping the object. Its
        // rectangles are reused unless there are none, in which case they are computed against the
        // given lines.
        if (m_txtTTSNext.m_ttsAreas.length > 0) {
            m_txtTTS.m_ttsAreas = m_txtTTSNext.m_ttsAreas;
        } else {
            m_txtTTS.m_ttsAreas = pagefactory.m_getTTSArea(curStrs,
                    m_txtTTSNext.m_content);
        }
        m_txtTTS.m_content = m_txtTTSNext.m_content;
        m_txtTTS.m_paragraphEndPosition = m_txtTTSNext.m_paragraphEndPosition;
        m_txtTTS.m_ttsEndPosition = m_txtTTSNext.m_ttsEndPosition;
        m_txtTTS.m_ttsStartPosition = m_txtTTSNext.m_ttsStartPosition;
    }

    /**
     * Every call increments m_txtTTSGetCount, and the two checks in m_ttsReadParagraphRead depend
     * on that count.
     */
    private M_TxtTTS m_getTxtTTS(List<M_TxtLine> curStrs) {
        // Increments the fetch count before reading the pager's next paragraph.
        m_txtTTSGetCount++;
        return pagefactory.m_ttsNextParagraph(curStrs);
    }

    private M_TxtTTS m_getTTSNext(List<M_TxtLine> curStrs) {
        // Works on a copy of the lines. When not paused and the current paragraph ends at or past
        // the last line's end (the page end when there are no lines), it takes the lines of the
        // following page so the prefetch can cross a page: a last line ending at 3000 and a
        // paragraph ending at 3000 switch to the lines from 3000 on.
        List<M_TxtLine> temp2 = new ArrayList<M_TxtLine>();
        temp2.addAll(curStrs);
        if (!m_isOnpauseing) {
            if (m_txtTTS.m_ttsEndPosition >= (curStrs.size() > 0 ? curStrs
                    .get(curStrs.size() - 1).m_end_position : pagefactory
                    .getCurPostionEnd())) {
                temp2.clear();
                temp2 = pagefactory.m_getStrs(pagefactory.getCurPostionEnd(),
                        true);
            }
        }

        return m_getTxtTTS(temp2);
    }

    private void m_ttsReadVertical(M_TxtPage m_TxtPage) {
        // Speaks the page's whole text and records its number as both the reading page and the
        // visible page, so the progress check does not restart reading.
        int result = synthesizer.speak(m_TxtPage.getM_content());
        m_checkBaiduTTS(result);
        m_verticalTTSTempPageNum = m_curVerticalTTSPageNum = m_TxtPage
                .getM_page_num();
        M_ZLog.log("竖版阅读--当前阅读的页码：" + m_curVerticalTTSPageNum);
    }

    private void m_checkBaiduTTS(int code) {
        // Any non-zero result code counts as a failure and fully stops reading.
        if (code != 0) {
            m_toast("语音合成失败");
            M_ZLog.log("语音合成失败:" + code);
            m_ttsStop();
        }
    }

    /**
     * 生成目录完成后的视图状态
     *
     * @param size 分页进度条最大值
     */
    private void m_buildIndex_finish_viewState(
            int size) {
        // Shows the chapter slider with the chapter count as its max; the page slider stays hidden
        // until pages are built.
        m_isBulidingIndexFinish = true;
        m_create_indices_progress.setVisibility(View.GONE);
        mPageSlider.setVisibility(View.GONE);
        m_BuildingPageSlider.setVisibility(View.VISIBLE);
        m_BuildingPageSlider.setMax(size);
    }

    /**
     * 完成生成分页
     */
    private void m_buildPage_finish_viewState(int mode) {
        // Page building also implies the index is finished. Saving and building mode are both
        // switched off before the jump below, whose background lookup needs the stored pages.
        m_isBulidingPageFinish = true;
        m_isBulidingIndexFinish = true;
        m_isSavingPage = false;// 保存页码结束
        pagefactory.m_setSavingPageMode(false);
        pagefactory.m_setBuildingMode(false);
        mPageSlider.setVisibility(View.VISIBLE);
        m_create_indices_progress.setVisibility(View.GONE);
        m_BuildingPageSlider.setVisibility(View.GONE);
        // The vertical list is rebuilt from the first visible page's start, after reading the
        // stored state if it is still null. Page mode returns to the last page-change position, or
        // the current start, now mapped onto a stored page.
        if (m_isVerticalMode()) {
            M_ZLog.log("竖版：起始位置" + m_getVerticalRVFirstVisiablePage().getM_start_position());

            if (m_txt_state == null) {
                try {
                    m_txt_state = M_AppContext
                            .getDbUtils()
                            .findFirst(
                                    Selector.from(M_TxtState.class).where("md5",
                                            "=", m_md5));
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
            m_showVertical(m_getVerticalRVFirstVisiablePage().getM_start_position());
        } else {
            if (m_last_position != -1) {
                m_turnToPosition(m_last_position);
            } else {
                m_turnToPosition(pagefactory.getCurPostionBeg());
            }
        }
        // Pages are built at this point, so the page label is filled.
        updatePageNumView();
    }

    /**
     * 生成目录进度更新
     */
    private void m_buildIndex_ing_viewState(int progress) {
        // Marks the chapters as not ready and sets the bar's drawable and progress.
        m_isBulidingIndexFinish = false;
        m_create_indices_progress.setProgressDrawable(ContextCompat.getDrawable(getBaseContext(),
                R.drawable.progressbar_reader));
        m_create_indices_progress.setProgress(progress);
    }

    /**
     * 开始生成目录时的视图状态
     */
    private void m_buildIndex_start_viewState() {
        // Hides both sliders and the label and shows the progress bar with a max of 100.
        m_isBulidingIndexFinish = false;
        m_pageNumberView.setVisibility(View.INVISIBLE);
        mPageSlider.setVisibility(View.GONE);
        m_BuildingPageSlider.setVisibility(View.GONE);
        m_create_indices_progress.setVisibility(View.VISIBLE);
        m_create_indices_progress.setProgressDrawable(ContextCompat.getDrawable(getBaseContext(),
                R.drawable.progressbar_reader));
        int max = 100;
        m_create_indices_progress.setMax(max);
    }

    private void setBDttsParam() {
        // 合成参数设置
        Map<String, String> configParam = new HashMap<String, String>();

        // 发音人
        configParam.put(SpeechSynthesizer.PARAM_SPEAKER,
                mSharedPreferences.getString("voicer_preference", "0"));
        // 音量
        configParam.put(SpeechSynthesizer.PARAM_VOLUME, "5");
        // 发音速度
        configParam.put(SpeechSynthesizer.PARAM_SPEED,
                mSharedPreferences.getString("speed_preference", "5"));
        // 音调
        configParam.put(SpeechSynthesizer.PARAM_PITCH, "5");
        configParam.put(SpeechSynthesizer.PARAM_MIX_MODE,
                SpeechSynthesizer.MIX_MODE_DEFAULT);
        synthesizer.setParams(configParam);
    }

    public void onChangeScreenClick(View view) {
        // Switching orientation needs the chapter index; before it is built a toast asks the user
        // to wait.
        if (this.m_isBulidingIndexFinish == true) {
            if (m_isLandscapeMode()) {
                MobclickAgent.onEvent(this, "txt_reader_change_screen_v_click");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                MobclickAgent.onEvent(this, "txt_reader_change_screen_h_click");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            M_Toast.showToast(this.getApplicationContext(), "正在生成目录，请稍候",
                    Toast.LENGTH_SHORT);
        }
    }

    public void onShowMarksClick(View view) {
        // The marks screen needs the chapter index; it gets the file's code, md5, current position
        // and the logged page count.
        MobclickAgent.onEvent(this, "txt_reader_my_mark_click");
        if (this.m_isBulidingIndexFinish == true) {
            Intent intent = new Intent();// 初始化Intent
            intent.setClass(this, M_MarkTxtActivity.class);
            intent.putExtra("p_code", M_DocSrcStateUtil.m_p_code);
            intent.putExtra("isTxt", true);
            intent.putExtra("md5", m_md5);
            // In vertical mode the position is the start of the first visible page; otherwise it
            // is the start of the current page. The result comes back with request code SELECT_MARK.
            intent.putExtra("pagePosition", m_isVerticalMode() ? m_getVerticalRVFirstVisiablePage().getM_start_position() : pagefactory.getCurPostionBeg());
            intent.putExtra("total", readingLog.getPagecount());// 总页数
            startActivityForResult(intent, SELECT_MARK);
        } else {
            M_Toast.showToast(this.getApplicationContext(), "正在生成目录，请稍候",
                    Toast.LENGTH_SHORT);

        }
    }

    private void showButtons() {
        // The setting button is hidden in the vertical list and in landscape. The three bars slide
        // in over 400 ms from their own heights, becoming visible when their animations start; the
        // page label appears when the bottom bar lands, and only once pages are built.
        if (mButtonsVisible) {
            return;
        }
        mButtonsVisible = true;
        m_setMarkState();
        if(m_isVerticalMode() || m_isLandscapeMode()){
            m_doc_reader_setting.setVisibility(View.GONE);
        }else{
            m_doc_reader_setting.setVisibility(View.VISIBLE);
        }


        Animation topInAnimation = new TranslateAnimation(0, 0,
                -mTopBarSwitcher.getHeight(), 0);
        topInAnimation.setDuration(400);
        topInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTopBarSwitcher.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        Animation bottomInAnimation = new TranslateAnimation(0, 0,
                lowerButtons.getHeight(), 0);
        bottomInAnimation.setDuration(400);
        bottomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lowerButtons.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (m_isBulidingPageFinish
                        ) {
                    m_pageNumberView.setVisibility(View.VISIBLE);
                    updatePageNumView();
                }

            }
        });

        Animation float_button_in = new TranslateAnimation(0, 0,
                m_doc_reader_float_buttons.getHeight(), 0);
        float_button_in.setDuration(400);
        float_button_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_doc_reader_float_buttons.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        m_doc_reader_float_buttons.startAnimation(float_button_in);

        lowerButtons.startAnimation(bottomInAnimation);
        mTopBarSwitcher.startAnimation(topInAnimation);
    }

    private void hideButtons() {
        // The bars slide out over 200 ms and become invisible when their animations end; the page
        // label hides as soon as they start.
        if (!mButtonsVisible) {
            return;
        }
        mButtonsVisible = false;
        hideKeyboard();
        M_ZLog.log("执行隐藏动画");
        Animation topOutAnimation = new TranslateAnimation(0, 0, 0,
                -mTopBarSwitcher.getHeight());
        topOutAnimation.setDuration(200);
        topOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTopBarSwitcher.setVisibility(View.INVISIBLE);
            }
        });
        mTopBarSwitcher.startAnimation(topOutAnimation);

        Animation bottomOutAnimation = new TranslateAnimation(0, 0, 0,
                lowerButtons.getHeight());
        bottomOutAnimation.setDuration(200);
        bottomOutAnimation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        m_pageNumberView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        lowerButtons.setVisibility(View.INVISIBLE);
                    }
                });
        lowerButtons.startAnimation(bottomOutAnimation);

        Animation float_button_out = new TranslateAnimation(0, 0, 0,   m_doc_reader_float_buttons.getHeight());
        float_button_out.setDuration(200);
        float_button_out
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        m_pageNumberView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        m_doc_reader_float_buttons.setVisibility(View.INVISIBLE);
                    }
                });
        m_doc_reader_float_buttons.startAnimation(float_button_out);
    }

    @Override
    public void m_turnToPosition(final int position) {
        if (m_turnToPositionFinish) {
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    m_turnToPositionFinish = false;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    M_TxtPage m_TxtPage;
                    try {
                        m_TxtPage = M_AppContext.getDbUtils().findFirst(
                                Selector.from(M_TxtPage.class)
                                        .where("md5", "=", m_md5)
                                        .and("start_position", "<=", position)
                                        .and("start_position + length", ">",
                                                position));
                        if (m_TxtPage != null) {
                            pagefactory.m_turnToPage(m_TxtPage.getM_page_num());
                        } else {
                            pagefactory.m_turnToPosition(position);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    refreshCurPreNextPage();
                    M_ZLog.log("回调，并跳转页面");
                    m_setPageSliderProgress();
                    // The last paragraph is measured again on the new page.
                    m_has_measure_lastParagraphCount = false;
                    if (m_is_reading) {
                        // A paragraph that began before this page gets only its on-page part
                        // highlighted.
                        if (m_txtTTS.m_ttsStartPosition < pagefactory.getCurPostionBeg()) {
                            m_drawTTSArea_pageBegin();
                        } else if (m_txtTTS.m_ttsAreas != null && m_txtTTS.m_ttsAreas.length > 0) {
                            M_ZLog.log("画区域：亮屏turnToPosition");
                            m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
                        } else {
                            m_txtTTS.m_ttsAreas = pagefactory.m_getTTSArea(m_curStrs, m_txtTTS.m_content);
                            m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
                        }
                    }

                    m_turnToPositionFinish = true;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Moves by position on the caller's thread without a database lookup, then redraws the three
     * pages.
     */
    public void m_turnToPositionWithPosition(int position) {
        pagefactory.m_turnToPosition(position);
        refreshCurPreNextPage();
    }

    public M_TxtPage m_getBeginPosition(int pagenum) {
        // Returns the stored page with this number for m_md5, or null when there is none or the
        // query fails.
        M_TxtPage m_TxtPage = null;
        try {
            m_TxtPage = M_AppContext.getDbUtils().findFirst(
                    Selector.from(M_TxtPage.class).where("md5", "=", m_md5)
                            .and("page_num", "=", pagenum));
        } catch (DbException e) {
            e.printStackTrace();
            M_ZLog.log("回调，并跳转页面");
        }
        return m_TxtPage;
    }

    public void m_turnToPage(final int m_page) {
        // Turns on a background thread and then redraws and updates the label; calls are not
        // guarded, so two quick calls both run.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                pagefactory.m_turnToPage(m_page);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                refreshCurPreNextPage();
                updatePageNumView();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void hideProcess(long d) {
        hideTime = System.currentTimeMillis();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - hideTime;
            }
        };
        handler.postDelayed(runnable, d);
    }

    /**
     * A page counts as marked when a bookmark for this file and user lies in its range, start
     * included and end excluded: a mark at 2000 marks the page 2000 to 2800, one at 2800 does not.
     * Vertical mode uses the first visible page's range.
     */
    public boolean isMarked() {
        boolean m_isMarked;
        int start_position, end_position;
        if (m_isVerticalMode()) {
            M_TxtPage m_txtPage = m_getVerticalRVFirstVisiablePage();
            start_position = m_txtPage.getM_start_position();
            end_position = m_txtPage.getM_start_position() + m_txtPage.getM_length();
        } else {
            start_position = pagefactory.getCurPostionBeg();
            end_position = pagefactory.getCurPostionEnd();
        }
        M_Bookmark m_bookmark = null;
        try {
            m_bookmark = m_dbUtils.findFirst(Selector.from(M_Bookmark.class)
                    .where("p_code", "=", M_DocSrcStateUtil.m_p_code)
                    .and("username", "=", M_AppContext.getM_user().getUsername())
                    .and("position", ">=", start_position)
                    .and("position", "<", end_position));
        } catch (DbException e) {
            e.printStackTrace();
        }
        m_isMarked = m_bookmark != null;
        return m_isMarked;
    }

    public void OnAddBookmarkButtonClick(View view) {
        // Needs page info. Toggles a bookmark in the current page's range: an existing one is
        // deleted, otherwise a new one at the page start stores a snippet, the whole page text in
        // vertical mode or the first three lines in page mode.
        if (m_NotHasPageInfo()) {
            M_Toast.showToast(getApplicationContext(), "正在处理页信息，请稍候", Toast.LENGTH_SHORT);
            return;
        }
        String bookMarkContent = new String("");
        int start_position, end_position;
        int bookMarkPage;
        if (m_isVerticalMode()) {
            M_TxtPage m_txtPage = m_getVerticalRVFirstVisiablePage();
            start_position = m_txtPage.getM_start_position();
            end_position = m_txtPage.getM_start_position() + m_txtPage.getM_length();
            bookMarkPage = m_txtPage.getM_page_num();
            bookMarkContent += m_txtPage.getM_content();
        } else {
            start_position = pagefactory.getCurPostionBeg();
            end_position = pagefactory.getCurPostionEnd();
            bookMarkPage = pagefactory.getPageNum();
            for (int i = 0; i < m_curStrs.size() && i < 3; i++) {
                bookMarkContent += m_curStrs.get(i).m_content;
            }
        }
        try {
            M_Bookmark m_bookmark = m_dbUtils.findFirst(Selector.from(M_Bookmark.class)
                    .where("p_code", "=", M_DocSrcStateUtil.m_p_code)
                    .and("username", "=", M_AppContext.getM_user().getUsername())
                    .and("position", ">=", start_position)
                    .and("position", "<", end_position));
            if (m_bookmark != null) {
                MobclickAgent.onEvent(this, "txt_reader_delete_mark_click");
                m_dbUtils.delete(m_bookmark);
                M_Toast.showToast(this, "删除标签", Toast.LENGTH_SHORT);
                M_ZLog.log(getClass(), "删除标签，页数为：" + m_bookmark.getPage());
                m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_add_mark);
            } else {
                MobclickAgent.onEvent(this, "txt_reader_add_mark_click");
                m_bookmark = new M_Bookmark();
                m_bookmark.setDate(new Date());
                m_bookmark.setP_code(M_DocSrcStateUtil.m_p_code);
                m_bookmark.setM_position(start_position);
                m_bookmark.setUsername(M_AppContext.getM_user().getUsername());
                m_bookmark.setM_content(bookMarkContent);
                m_bookmark.setPage(bookMarkPage);
                List<M_Bookmark> m_bookmarks = new ArrayList<M_Bookmark>();
                m_bookmarks.add(m_bookmark);
                Toast.makeText(this, "添加标签", Toast.LENGTH_SHORT).show();
                M_ZLog.log(getClass(), "添加标签，页数为：" + m_bookmark.getPage());
                m_dbUtils.saveAll(m_bookmarks);
                m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_delete_mark);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        M_ZLog.log("lifecycle:onResume");
        // Before the book is set up there is nothing to refresh. The index service is told again
        // which book is open.
        if (pagefactory != null) {
            m_setMarkState();
            if (M_AppContext.m_btis != null) {
                M_AppContext.m_btis.setCurMd5(pagefactory.getM_md5());
            }
        }
        M_BaseUtil.m_hideNavigationBar(this);
        // Reading continued through the pause, so the next progress callback re-syncs the page and
        // highlight.
        if (m_is_reading) {
            m_hasFixPosition = false;
            m_isOnpauseing = false;
        }
        // A cancelled Timer cannot take new tasks, so a fresh one is made before scheduling the
        // upload progress task.
        if (m_Timer != null) {
            m_Timer.cancel();
        }
        m_Timer = new Timer();
        timerTask();
    }

    /**
     * 适应刘海屏
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On a notched screen on Android P or later, the window ends up never using the cutout,
        // which narrows the short-edge setting made in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    if (!notchScreenInfo.hasNotch) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams wl = getWindow().getAttributes();
                        wl.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                        wl.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        getWindow().setAttributes(wl);
                    }
                }
            });
        }
    }

    /**
     * 画TTs区域
     */

    private void m_drawTTSArea_pageBegin() {
        // Highlights the part of the current paragraph that starts this page. The local m_txtTTS
        // holds that part and shadows the field; its rectangles are drawn except when the field's
        // paragraph starts at or past the part's end, which draws the field's own rectangles.
        M_ZLog.log("画区域：drawTTSArea_pageBegin");
        M_TxtTTS m_txtTTS = pagefactory.m_ttsPageBegin(m_curStrs);
        if (this.m_txtTTS.m_ttsStartPosition <= pagefactory.getCurPostionBeg()) {
            m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
        } else if (this.m_txtTTS.m_ttsStartPosition >= m_txtTTS.m_ttsEndPosition) {
            m_FlipperLayout.drawTTSArea(this.m_txtTTS.m_ttsAreas);
        } else {
            m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
        }
        m_has_measure_lastParagraphCount = false;
    }

    /**
     * Supplies the view for the page about to come in: id 1 means going back, any other id
     * forward. The bitmaps and holders rotate one place, the pager redraws the slot that became
     * free with the page beyond the new neighbour, and the line and underline lists shift to
     * match. On IOException it returns the stale view, or a freshly inflated empty one.
     */
    @Override
    public View createView(int id) {
        try {
            if (id == 1) {
                // Going back from previous A, current B, next C: A becomes current, B becomes
                // next, and C's bitmap and holder become the previous slot, drawn with the page
                // before A.
                Bitmap preBitmap = this.m_nextBitmap;
                this.m_nextBitmap = this.m_curBitmap;
                this.m_curBitmap = this.m_preBitmap;
                this.m_preBitmap = preBitmap;

                TxtPageViewHolder m_nextView = this.m_nextView;
                this.m_nextView = this.m_curView;
                this.m_curView = this.m_preView;
                this.m_preView = m_nextView;

                // 根据上一页的起始位置刷新缓冲区，但是不画
                pagefactory.prePage();
                m_setMarkState();
                pagefactory.savePosition();
                pagefactory.prePage();
                // Clearing the view makes the next step inflate a new one, so the holder taken
                // over from the next slot gets its own view.
                this.m_preView.m_contentView = null;
                // 画前一页
                if (this.m_preBitmap == null || this.m_preBitmap.isRecycled()) {
                    this.m_preBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
                }
                Canvas c = new Canvas(this.m_preBitmap);
                pagefactory.onDraw(c);
                if (this.m_preView.m_contentView == null) {
                    this.m_preView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
                    this.m_preView.m_content = (ImageView) this.m_preView.m_contentView.findViewById(R.id.txt_reader_page_content);
                    this.m_preView.m_choose = (M_TxtChooseView) this.m_preView.m_contentView.findViewById(R.id.txt_reader_page_choose);
                    this.m_preView.m_contentView.setTag(this.m_preView);
                }
                this.m_preView.m_content.setImageBitmap(this.m_preBitmap);
                // Each list is read before it is overwritten: next takes current, current takes
                // previous, previous takes the new page.
                setStrs(this.m_nextStrs, this.m_curStrs);
                setStrs(this.m_curStrs, this.m_preStrs);
                setStrs(this.m_preStrs, pagefactory.getLines());

                setUnderlines(this.m_nextUnderlines, this.m_curUnderlines);
                setUnderlines(this.m_curUnderlines, this.m_preUnderlines);
                setUnderlines(this.m_preUnderlines, pagefactory.getUnderlines());
                drawUnderlines(this.m_preView, this.m_preUnderlines);

                pagefactory.back();
                if (pagefactory.isfirstPage()) {
                    M_Toast.showToast(this, "已经是第一页了", Toast.LENGTH_SHORT);
                }

                return this.m_preView.m_contentView;
            } else {
                // Going forward mirrors going back: the current page becomes the previous one, the
                // next becomes current, and the freed slot is drawn with the page after it.
                Bitmap nextBitmap = this.m_preBitmap;
                this.m_preBitmap = this.m_curBitmap;
                this.m_curBitmap = this.m_nextBitmap;
                this.m_nextBitmap = nextBitmap;

                TxtPageViewHolder m_curView = this.m_preView;
                this.m_preView = this.m_curView;
                this.m_curView = this.m_nextView;
                this.m_nextView = m_curView;

                // 根据下一页的起始位置刷新缓冲区，但是不画
                pagefactory.nextPage();
                m_setMarkState();
                pagefactory.savePosition();

                // 尝试翻到下下页
                pagefactory.nextPage();
                this.m_nextView.m_contentView = null;
                // 画下一页
                if (this.m_nextBitmap == null || this.m_nextBitmap.isRecycled()) {
                    this.m_nextBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
                }
                Canvas c = new Canvas(this.m_nextBitmap);
                pagefactory.onDraw(c);
                if (this.m_nextView.m_contentView == null) {
                    this.m_nextView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
                    this.m_nextView.m_content = (ImageView) this.m_nextView.m_contentView.findViewById(R.id.txt_reader_page_content);
                    this.m_nextView.m_choose = (M_TxtChooseView) this.m_nextView.m_contentView.findViewById(R.id.txt_reader_page_choose);
                    this.m_nextView.m_contentView.setTag(this.m_nextView);
                }

                this.m_nextView.m_content.setImageBitmap(this.m_nextBitmap);
                // setline数据
                setStrs(this.m_preStrs, this.m_curStrs);
                setStrs(this.m_curStrs, this.m_nextStrs);
                setStrs(this.m_nextStrs, pagefactory.getLines());

                setUnderlines(this.m_preUnderlines, this.m_curUnderlines);
                setUnderlines(this.m_curUnderlines, this.m_nextUnderlines);
                setUnderlines(this.m_nextUnderlines, pagefactory.getUnderlines());
                drawUnderlines(this.m_nextView, this.m_nextUnderlines);
                pagefactory.back();
                if (pagefactory.islastPage()) {
                    M_Toast.showToast(this, "已经是最后一页了", Toast.LENGTH_SHORT);
                }

                // While reading, a paragraph starting past the new page end moves the page to it;
                // otherwise the on-page part of the paragraph is highlighted.
                if (m_is_reading) {
                    // 朗读位置已超出当前页
                    if (m_txtTTS.m_ttsStartPosition >= pagefactory.getCurPostionEnd()) {
                        m_FlipperLayout.drawTTSArea(new RectF[]{new RectF(0, 0, 0, 0)});
                        M_ZLog.log("清除2");
                        m_turnToPosition(this.m_txtTTS.m_ttsStartPosition);
                    } else {
                        pagefactory.setM_contentBeyond(false);
                        m_drawTTSArea_pageBegin();
                    }
                }

                return this.m_nextView.m_contentView;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (id == 1) {
            if (this.m_preView.m_contentView == null) {
                this.m_preView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
            }
            return this.m_preView.m_contentView;
        } else {
            if (this.m_nextView.m_contentView == null) {
                this.m_nextView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
            }
            return this.m_nextView.m_contentView;
        }
    }

    /**
     * Shows the add icon when there is no page info or no mark on the page, and the delete icon
     * otherwise.
     */
    public void m_setMarkState() {
        // 设置是否有标签
        if (m_NotHasPageInfo() || !isMarked()) {
            m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_add_mark);
        } else {
            m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_delete_mark);
        }
    }

    /**
     * The flipper's page checks answer from the pager's first and last page state.
     */
    @Override
    public boolean whetherHasPreviousPage() {
        return !pagefactory.isfirstPage();
    }

    @Override
    public boolean whetherHasNextPage() {
        return !pagefactory.islastPage();
    }

    @Override
    public boolean currentIsFirstPage() {
        return pagefactory.isfirstPage();
    }

    @Override
    public boolean currentIsLastPage() {
        return pagefactory.islastPage();
    }


    @Override
    protected void onPause() {
        super.onPause();
        M_ZLog.log("lifecycle:onPause");
        // Saves the reading position. With a stored state it uses the current page's range (the
        // first visible page in vertical mode) and logs the stored page containing it, falling
        // back to the current page number; the write runs on a new thread. Without a state, the
        // index service saves it when bound.
        if (M_TxtReaderActivity.this.isFinishing()) {
            M_ZLog.log("lifecycle:isFinishing");
        }
        try {
            if (m_dbUtils != null && pagefactory != null) {
                if (m_txt_state != null) {
                    int start_position, end_position, position;
                    int pageCount;
                    if (m_isVerticalMode()) {
                        M_TxtPage m_txtPage = m_getVerticalRVFirstVisiablePage();
                        start_position = m_txtPage.getM_start_position();
                        end_position = m_txtPage.getM_start_position() + m_txtPage.getM_length();
                        position = m_txtPage.getM_page_num();
                        pageCount = m_txtPages.size();
                    } else {
                        start_position = pagefactory.getCurPostionBeg();
                        end_position = pagefactory.getCurPostionEnd();
                        position = pagefactory.getPageNum();
                        pageCount = m_txt_state.getM_pageCount();
                    }
                    // A stored page starting at 2000 with length 800 matches a current range of
                    // 2000 to 2790.
                    M_TxtPage m_page = M_AppContext.getDbUtils().findFirst(Selector.from(M_TxtPage.class)
                            .where("md5", "=", M_TxtReaderActivity.this.m_md5)
                            .and("start_position", "<=", start_position)
                            .and("start_position + length", ">", end_position)
                    );
                    if (m_page != null) {
                        readingLog.setPage(m_page.getM_page_num());
                    } else {
                        readingLog.setPage(position);
                    }
                    readingLog.setPagecount(pageCount);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                m_dbUtils.saveOrUpdate(readingLog);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }else if(M_AppContext.m_btis != null){
                    M_AppContext.m_btis.m_saveReadingLog(m_md5, pagefactory, readingLog);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reading carries on in the background; m_isOnpauseing changes how paragraphs are fetched
        // until onResume.
        if (m_is_reading) {
            m_isOnpauseing = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        M_ZLog.log("lifecycle:onStop");
    }

    private void m_timerStart(final int time) {
        // Option 0 means no timer. Otherwise a task on a new timer adds 1000 to m_ttsTime every
        // second, and once it reaches m_timerValue[time], say 600000 after 600 ticks,
        // m_timerHandler stops the timer and reading on the main thread.
        m_timeStop();
        if (time == 0) {
            return;
        }
        if (m_ttsTimer == null) {
            m_ttsTimer = new Timer();
        }
        if (m_ttsTimerTask == null) {
            m_ttsTimerTask = new TimerTask() {

                @Override
                public void run() {
                    m_ttsTime += 1000;
                    if (m_ttsTime >= m_timerValue[time]) {
                        m_timerHandler.sendEmptyMessage(0);
                    }
                }
            };
        }
        m_ttsTimer.schedule(m_ttsTimerTask, 0, 1000);
    }

    private void m_timeStop() {
        // Cancels the timer and its task and resets the elapsed time; calling it when nothing runs
        // is harmless.
        if (m_ttsTimer != null) {
            m_ttsTimer.cancel();
            m_ttsTimer = null;
        }

        if (m_ttsTimerTask != null) {
            m_ttsTimerTask.cancel();
            m_ttsTimerTask = null;
        }
        m_ttsTime = 0;
    }

    @Override
    protected void onDestroy() {

        // Releases everything the reader took: the service's current book, the binding, the
        // timers, the speech engine and the pager. The page bitmaps are recycled and EventBus and
        // both receivers unregistered; the vertical task is cancelled before super.onDestroy.
        M_BaseUtil.m_showRatingDialog(getApplicationContext());

        M_ZLog.log("lifecycle:onDestroy");
        UMShareAPI.get(this).release();
        if (M_AppContext.m_btis != null) {
            M_AppContext.m_btis.setCurMd5("");
        }
        if (m_isBindBTIS) {
            if (m_buildTxtIndexCon != null) {
                m_isBindBTIS = false;
                unbindService(m_buildTxtIndexCon);
            }
        }
        m_isRuning = false;
        if (m_ttsTimer != null) {
            m_ttsTimer.cancel();
        }
        if (m_ttsTimerTask != null) {
            m_ttsTimerTask.cancel();
        }
        if (m_Timer != null) {
            m_Timer.cancel();
        }
        if (synthesizer != null) {
            synthesizer.release();
            M_ZLog.log("release");
        }
        if (pagefactory != null) {
            pagefactory.m_dead(true);
            pagefactory = null;
        }
        if (this.m_preBitmap != null && !this.m_preBitmap.isRecycled()) {
            this.m_preBitmap.recycle();
        }
        if (this.m_curBitmap != null && !this.m_curBitmap.isRecycled()) {
            this.m_curBitmap.recycle();
        }
        if (this.m_nextBitmap != null && !this.m_nextBitmap.isRecycled()) {
            this.m_nextBitmap.recycle();
        }
        System.gc();
        EventBus.getDefault().unregister(this);
        m_txtReaderActivity = null;
        if (m_phone_receiver != null) {
            unregisterReceiver(m_phone_receiver);
        }
        if (m_reader_receiver != null) {
            unregisterReceiver(m_reader_receiver);
        }
        if (m_changeToVerticalTask != null) {
            m_changeToVerticalTask.cancel(true);
            m_changeToVerticalTask = null;
        }
        super.onDestroy();
    }


    @Override
    public void onMiddleButtonClick() {
        // While reading, a tap opens the speech settings once; otherwise it toggles the menus. The
        // navigation bar is hidden in both cases.
        if (m_is_reading) {
            if (m_settingPopupWindow == null)
                onTTsSettingClick(null);
        } else if (!mButtonsVisible) {
            MobclickAgent.onEvent(M_TxtReaderActivity.this, "txt_reader_show_menu_click");
            showButtons();
            M_ZLog.log("显示按键");
        } else {
            hideButtons();
            M_ZLog.log("隐藏按键");
        }
        M_BaseUtil.m_hideNavigationBar(M_TxtReaderActivity.this);
    }

    @Override
    public void onPageLeftClick() {
        // While reading, side taps open the speech settings instead of turning pages.
        if (m_is_reading) {
            if (m_settingPopupWindow == null)
                onTTsSettingClick(null);
            return;
        }
        m_clickLeft2PrePage();
    }

    @Override
    public void onPageRightClick() {
        // While reading, side taps open the speech settings instead of turning pages.
        if (m_is_reading) {
            if (m_settingPopupWindow == null)
                onTTsSettingClick(null);
            return;
        }
        m_clickRight2NextPage();
    }

    @Override
    public void doWhenPageChange() {
        // Runs after the flipper completes a turn. The menus close unless the turn came from a
        // button or from speech, and any selection is cleared.
        if (mButtonsVisible && !m_page_btn_click) hideButtons();
        if (m_FlipperLayout != null)
            m_FlipperLayout.clearChooseArea();
        m_page_btn_click = false;
        if (m_txtIndices != null) {
            if (m_txtIndices.size() > 0) {
                // Moves the chapter slider by at most one step each way: starts 0, 500 and 1200
                // with value 1 and a page start of 520 give 2, and 520 is not before 500, so it
                // stays 2.
                if (m_txtBuildingIndicesIndex < m_txtIndices.size() &&
                        pagefactory.getCurPostionBeg() >= m_txtIndices.get(m_txtBuildingIndicesIndex).getM_start_position()) {
                    m_txtBuildingIndicesIndex += 1;
                }
                if (m_txtBuildingIndicesIndex > 0 && pagefactory.getCurPostionBeg() < m_txtIndices.get(m_txtBuildingIndicesIndex - 1).getM_start_position()) {
                    m_txtBuildingIndicesIndex -= 1;
                }
            } else {
                m_txtBuildingIndicesIndex = 0;
            }
        }
        m_setPageSliderProgress();
        m_last_position = pagefactory.getCurPostionBeg();
        // A turn made by speech keeps reading and re-checks whether the paragraph still runs past
        // the new page; a turn made by the user restarts reading from the top of the new page.
        if (m_is_reading) {
            if (m_isAutoPageTurn) {
                if (pagefactory.m_ttsNeedToNextPage(m_txtTTS.m_ttsEndPosition, m_curStrs)) {
                    m_hadChangePage = false;
                    m_page_last_paragraph = true;
                } else {
                    m_page_last_paragraph = false;
                }
                if (m_txtTTS.m_ttsStartPosition < pagefactory.getCurPostionBeg()) {
                    m_txtTTS.m_ttsAreas = pagefactory.m_getTTSArea(m_curStrs, m_txtTTS.m_content);
                    m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
                }
            } else {
                m_ttsStop(true);
                pagefactory.m_initTts();
                pagefactory.setM_contentBeyond(false);
                m_ttsReadParagraph();
                m_is_reading = true;
            }
        }
        M_ZLog.log("翻页后的起始位置：" + m_last_position);
        updatePageNumView();
        m_isAutoPageTurn = false;
    }

    public void onBackBtnClick(View v) {
        // Same as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While reading, leaving needs confirmation, which stops the speech first. A reader opened
        // from another app returns to M_MainActivity, reusing an existing one through the
        // clear-top and single-top flags.
        if (m_is_reading) {
            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
            builder.setTitle("提示").setMessage("退出将停止语音播放，是否退出？").
                    setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            releaseTheAudioFocus(mAudioFocusChangeListener);
                            m_is_reading = false;
                            int result = synthesizer.stop();
                            m_checkBaiduTTS(result);
                            dialog.dismiss();
                            if (m_is_third_part) {
                                Intent intent = new Intent();
                                intent.setClass(M_TxtReaderActivity.this, M_MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            finish();
                        }
                    }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (m_is_third_part) {
            Intent intent = new Intent();
            intent.setClass(M_TxtReaderActivity.this, M_MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        M_ZLog.log("lifecycle:onActivityResult");
        M_ZLog.log(this.getClass(), "处理activity返回值" + "requestCode:" + requestCode + "resultCode:" + resultCode);

        // Request SELECT_MARK with result 1 carries either a chapter "index" (no page info yet) or a "page"
        // and/or "position". -1 means the extra is absent.
        if (requestCode == SELECT_MARK && resultCode == 1) {
            // Without page info the result carries a chapter index. The vertical list is rebuilt
            // from that chapter's start; page mode sends index 0, or a missing chapter list, to
            // the start of the text and goes to other chapters directly by position.
            if (m_NotHasPageInfo()) {
                int index = data.getIntExtra("index", -1);
                if (index != -1) {
                    if (m_txtIndices == null || m_txtIndices.size() == 0) {
                        try {
                            m_txtIndices = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (m_isVerticalMode()) {
                        m_showVertical(m_txtIndices.get(index).getM_start_position());
                    } else {
                        if (index != 0) {
                            if (m_txtIndices == null || m_txtIndices.size() == 0) {
                                m_txtBuildingIndicesIndex = 0;
                                m_turnToPosition(0);
                            } else {
                                m_txtBuildingIndicesIndex = index;
                                m_turnToPositionWithPosition(m_txtIndices.get(index).getM_start_position());
                            }
                        } else {
                            m_txtBuildingIndicesIndex = 0;
                            m_turnToPosition(0);
                        }
                    }
                }
            } else {
                // With page info a page number and a position may both come back, and each present
                // value is applied.
                int textPage = data.getIntExtra("page", -1);
                if (textPage != -1) {
                    m_turnToPage(textPage);
                }
                int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    if (m_isVerticalMode()) {
                        // A list built on the fly is rebuilt from the position; otherwise the
                        // stored page starting exactly there is looked up and scrolled to.
                        if (m_scrollwithoutPageInfo) {
                            m_showVertical(position);
                        } else {
                            try {
                                M_TxtPage m_txtPage = m_dbUtils.findFirst(Selector.from(M_TxtPage.class).where("md5", "=", m_md5).and("start_position", "=", position));
                                if (m_txtPage != null) {
                                    m_txt_reader_vertical_rv.scrollToPosition(m_txtPage.getM_page_num());
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!m_isLandscapeMode()) {
                            m_turnToPosition(position);
                        } else {
                            m_turnToPositionWithPosition(position);
                        }
                    }
                }
            }
            // The label follows the new position.
            updatePageNumView();
        }
    }

    @Override
    public RectF[] onChoose(int x1, int y1, int x2, int y2) {
        M_ZLog.log("onChoose startX=" + x1 + " startY=" + y1 + " endX=" + x2 + " endY=" + y2);
        // Passes the upper point first: a drag from (200,300) up to (50,100) is passed as
        // (50,100,200,300). No result gives an empty array.
        if (y1 <= y2) {
            m_chooseResult = pagefactory.m_getChooseResult(x1, y1, x2, y2, m_curStrs);
        } else {
            m_chooseResult = pagefactory.m_getChooseResult(x2, y2, x1, y1, m_curStrs);
        }
        if (m_chooseResult != null) {
            M_ZLog.log(m_chooseResult.m_content);
            return m_chooseResult.m_chooseAreas;
        }
        return new RectF[0];
    }

    @Override
    public void m_onLightChange(int light) {
        // Window brightness from the settings popup, on a 0 to 255 scale.
        setWindowBrightness(light);
    }

    /**
     * 调节SCreen亮度
     *
     * @param value [1-255]
     */
    private void setWindowBrightness(int value) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Values at or below 0 become 1, so the window never goes fully dark; 128 gives 128 / 255,
        // about 0.50.
        if (value <= 0) {
            value = 1;
        }
        lp.screenBrightness = value / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * 获取当前window界面亮度
     *
     * @return int [0-255]
     */
    private int getWindowBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A negative window value means the window follows the system setting; getScreenBrightness
        // reads the same negative value, so the result falls back to 100. A value of 0.4 gives
        // 102.
        if (lp.screenBrightness < 0) {
            int screen = getScreenBrightness();
            if (screen <= 0) {
                screen = 100;
            }
            return screen;
        }
        return (int) (lp.screenBrightness * 255);
    }

    /**
     * 获取当前窗口亮度 [0-255]
     */
    public int getScreenBrightness() {
        // Reads the same window attribute as getWindowBrightness, so it is negative when the
        // window follows the system setting.
        return (int) (getWindow().getAttributes().screenBrightness * 255);
    }

    @Override
    public void m_increaseFontSize() {
        // Steps stop at the ends of the font table.
        if (fontNum < font.length - 1) {
            fontNum++;
            setFontSize(fontNum);
        }
    }

    @Override
    public void m_decreaseFontSize() {
        if (fontNum > 0) {
            fontNum--;
            setFontSize(fontNum);
        }
    }

    @Override
    public void m_setFontSize(int fontSizeLevel) {
        // Levels outside the font table are ignored.
        if (fontSizeLevel < font.length && fontSizeLevel >= 0) {
            fontNum = fontSizeLevel;
            setFontSize(fontNum);
        }
    }

    @Override
    public void m_onParagraphStyleChange(int paragraphStyleType) {
        setParagraphStyle(paragraphStyleType);
    }


    @Override
    public void m_onThemeStyleChange(int m_themeStyleType) {
        // Themes 0 to 4 set the background and text colours; other values leave them as they are.
        // Before pages are built the page is laid out again at once from its start; afterwards it
        // is re-found by page number. The choice is stored.
        this.m_themeStyleType = m_themeStyleType;
        switch (m_themeStyleType) {
            case 0:
                pagefactory.changeBackGroundColor(0xffffffff);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 1:
                pagefactory.changeBackGroundColor(0xfff7eacf);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 2:
                pagefactory.changeBackGroundColor(0xfffde7e6);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 3:
                pagefactory.changeBackGroundColor(0xffdcf5d3);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 4:
                pagefactory.changeBackGroundColor(0xff222222);
                pagefactory.setFontColor(0xff999999);
                break;
        }
        if (!m_isBulidingPageFinish) {
            m_turnToPositionWithPosition(pagefactory.getCurPostionBeg());
        } else {
            m_turnToPage(pagefactory.getPageNum());
        }
        // 将设置保存至sharePreference中
        SharedPreferences.Editor edit = M_AppContext.getAppctx().getSharedPreferences(
                "READER_SETTINGS", Context.MODE_PRIVATE).edit();
        edit.putInt("READER_TXT_COLOR_MODE", this.m_themeStyleType);
        edit.commit();
    }

    /**
     * Same colours as m_onThemeStyleChange without redrawing, for use before the book is opened;
     * the choice is stored.
     */
    public void m_initThemeStyleChange(int m_themeStyleType) {
        this.m_themeStyleType = m_themeStyleType;
        switch (m_themeStyleType) {
            case 0:
                pagefactory.changeBackGroundColor(0xffffffff);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 1:
                pagefactory.changeBackGroundColor(0xfff7eacf);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 2:
                pagefactory.changeBackGroundColor(0xfffde7e6);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 3:
                pagefactory.changeBackGroundColor(0xffdcf5d3);
                pagefactory.setFontColor(0xff2e2204);
                break;
            case 4:
                pagefactory.changeBackGroundColor(0xff222222);
                pagefactory.setFontColor(0xff999999);
                break;
        }
        // 将设置保存至sharePreference中
        SharedPreferences.Editor edit = M_AppContext.getAppctx().getSharedPreferences(
                "READER_SETTINGS", Context.MODE_PRIVATE).edit();
        edit.putInt("READER_TXT_COLOR_MODE", this.m_themeStyleType);

        edit.commit();
    }

    @Override
    public void m_updateIndices() {
        // Drops the current pager so its work stops, keeps its start position, and nulls the
        // stored state so m_NotHasPageInfo becomes true; updata_txt_reader then reopens the book
        // and starts a new build.
        pagefactory.m_dead(true);
        m_curPostionBeg = pagefactory.getCurPostionBeg();
        pagefactory.getM_pageMap().clear();
        mPageSlider.setVisibility(View.GONE);
        m_create_indices_progress.setVisibility(View.VISIBLE);
        pagefactory = null;
        m_isBulidingPageFinish = false;
        m_txt_state = null;
        updata_txt_reader(m_curPostionBeg);
    }

    @Override
    public void m_onVoicerChange(String voicer) {
        // The new speaker is stored, but reading only restarts with a network; otherwise a toast
        // explains that switching needs Wi-Fi.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("voicer_preference", "" + voicer);
        editor.apply();
        if (M_BaseUtil.isNetworkAvailable()) {
            m_ttsCheckToStart();
        } else {
            M_Toast.showToast(M_TxtReaderActivity.this, "WIFI情况下才可以切换发音人");
        }
    }

    @Override
    public void m_onSpeedChange(int speed) {
        // Stores the speed and restarts reading so the new speed applies.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("speed_preference", "" + speed);
        editor.apply();
        m_ttsCheckToStart();
    }

    @Override
    public void m_onTimerChange(int timer) {
        // Stores the option and restarts the sleep timer from zero.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("timer_preference", timer);
        editor.apply();
        m_timerStart(timer);
    }

    @Override
    public void m_onTTSStop() {
        m_ttsStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape returns to portrait instead of leaving; the headset button toggles
        // reading. Both are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!m_isLandscapeMode())
                onBackPressed();
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onTtsClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void m_onTransferClick(View v) {
        m_transfer();
    }

    public void m_transfer() {
        // Sends the original file to any app through a FileProvider URI under this package's
        // fileprovider authority, with any MIME type.
        MobclickAgent.onEvent(this, "transfer_doc_click");
        M_ZLog.log("源文件：" + m_filePath);
        File f = new File(m_filePath);
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", f);
        Intent share = new Intent(Intent.ACTION_SEND);
        // 邮件应用、蓝牙、qq等
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(share, "发送源文件"));
    }

    public void m_addToGroup() {
        // Shows the group picker; its item listener only dismisses the dialog.
        M_SelectGroupDialog.Builder builder = new M_SelectGroupDialog.Builder(this);
        builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (m_group_dialog != null) {
                    m_group_dialog.dismiss();
                }
            }
        });
        builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        m_group_dialog = builder.create();
        m_group_dialog.show();
    }

    public void m_upload_to_doc88() {
        // A non-empty upload id from the finish broadcast means the file is already uploaded;
        // otherwise uploading needs a network.
        if (m_p_id != null && m_p_id.length() != 0) {
            m_toast("已上传");
        } else {
            if (M_BaseUtil.isNetworkAvailable())
                m_uploadDocument();
            else
                m_toast(getString(R.string.network_error));
        }
    }

    /**
     * <p>初始化文档上传菜单</p>
     */
    public void m_init_upload_popup() {
        // Continue uploads again, pause and cancel go to the upload service for this path; hiding
        // the menu brings the upload button back while an upload runs. The menu is only shown
        // while the activity is running.
        m_uploadDocControlMenuPopupWindow = new M_UploadDocControlMenuPopupWindow(this);
        m_uploadDocControlMenuPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_removeHideView();
                if (m_isUploading)
                    m_uploading_image_btn.setVisibility(View.VISIBLE);
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onContinueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_uploadDocument();
                m_isPause = false;
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onPauseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_AppContext.getM_uds(getApplication(), m_uds -> m_uds.m_pauseUpload(m_filePath));
                m_uploading_image_btn.setVisibility(View.VISIBLE);
                m_isUploading = false;
                m_isPause = true;
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_AppContext.getM_uds(getApplication(), m_uds -> m_uds.m_stopUpload(m_filePath));
                m_uploading_image_btn.setVisibility(View.GONE);
                m_isUploading = false;
                m_isPause = false;
            }
        });
        if (m_isRuning) {
            m_showHideView();
            m_uploadDocControlMenuPopupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
    
	    //--上传当前文档
	private void m_uploadDocument() {
		// Files over M_AppContext.MAX_FILE_SIZE are refused. After the mobile-network check, it
		// builds a document with title, format and any cover from the library row, lets
		// M_OnDocAddToUploadClickListener prepare the upload record, and hands that record to the
		// upload service; the button shows only when the service accepts it.
		if (m_filePath != null && m_filePath.length() > 0) {
            final File file = new File(m_filePath);
            if (file.length() > M_AppContext.MAX_FILE_SIZE) {
                M_Toast.showToast(this, file.getName() + "大于50M，无法上传", Toast.LENGTH_SHORT);
            } else {
            	M_BaseUtil.m_checkNetworkAndDo(this, "当前为移动网络，是否上传？", "上传", "再想想", new M_BaseUtil.DoNetworkListener() {
					
					@Override
					public void todo() {					
            try {
                M_DocLib m_docLib = m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                        .where("file_path", "=", Uri.decode(Uri.encode(m_filePath)))
                        .and("username", "=", M_AppContext.getM_user().getUsername()));
                  // "book.TXT" gives format "txt" and title "book". A name without a dot is the
                  // title itself.
                  String m_docfomat = mFileName.substring(mFileName.lastIndexOf(".") + 1, mFileName.length()).toLowerCase();
                
                String title = mFileName.lastIndexOf(".") >= 0 ? mFileName.substring(0,mFileName.lastIndexOf(".")) : mFileName;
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
                onClickListener.onClick(null);
                // The listener's prepared record, not the one built above, is what goes to the
                // service.
                final M_DocUpload m_docUpload = onClickListener.getM_doc();
                //开启服务来上传文件
                M_AppContext.getM_uds(getApplication(), m_uploadDocService -> {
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
    	// The group picker's new-group event opens the naming bar.
    	m_showAdd();
    }
    
    //--添加至文档组
    @Subscribe
    public void m_addToGroup(M_SelectGroupDialogToMupdfActivity m_addToGroup) {
    	//阅读器详情页面添加到库
    	MobclickAgent.onEvent(this, "reader_add_to_group_click");
    	M_ZLog.log(m_filePath);
    	// Makes sure the file has a library row: a new one sorts after the largest existing sort,
    	// sits at the root with parent "0", and gets a generated online id. A matching document
    	// row is added or, for PDFs with no cover, given one.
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
		        m_lib.setM_type(M_Lib.TYPE_DOC);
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
    		
            // Both rows are read again; the file takes the chosen group's parent id, the move is
            // recorded, and the library views are told to refresh.
            m_lib = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(m_filePath))).and("username", "=", M_AppContext.getM_user().getUsername()));
    		M_Lib m_lib2 = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("online_id", "=", m_addToGroup.m_group_id).and("username", "=", M_AppContext.getM_user().getUsername()));
    		if (m_lib != null && m_lib2 != null) {
    			m_lib.setM_parent_id(M_LibLoadHelper.m_getParentId(m_lib2));
    			M_AppContext.getDbUtils().update(m_lib);
    			M_ShelfRecordUtilOld.m_recordMoveInto(m_lib, m_lib2);
    			m_toast("添加成功");
    			EventBus.getDefault().post(new M_ToRefreshLib());
    		}
    		
    	} catch (DbException e) {
    		e.printStackTrace();
    	}
    }
    
    //--显示添加至文档组命名
    public void m_showAdd() {
    	// Slides the bar up from one own height below while fading in, over 300 ms.
    	m_doc_reader_groups_operation_bar.setVisibility(View.VISIBLE);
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
    	// The bar slides down and fades out over 300 ms; it is set to GONE right after the
    	// animation starts.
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
    	// Blank input uses the default folder name; otherwise blanks are removed, and emoji or
    	// illegal characters stop the edit with a toast before the bar hides.
    	if (name == null || M_StringUtils.m_replaceBlank(name.toString(), "").length() == 0) {
    		m_group_name = "新建文件夹";
    	} else {
    		m_group_name = M_StringUtils.m_replaceBlank(name.toString(), "");
    		if (M_StringUtils.m_containsEmoji(m_group_name)) {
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
    	
    	// The default user gets a local folder containing this file. A logged-in user's folder is
    	// created on the server: result 1 reloads the library and opens the group picker, anything
    	// else shows a failure toast.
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
			        m_lib.setM_type(M_Lib.TYPE_DOC);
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
						if (jsonObject.getInt("result") == 1) {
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
 			// Creates a folder row at the root, moves every given library row under it, saves the
 			// folder, reads its id back through its online id, and records the add and the moves.
 			// The caller's list is cleared afterwards.
 			double m_sort = M_LibLoadHelper.m_getLargestSort() + 1;
 			List<M_Lib> m_docLibsAdd = new ArrayList<M_Lib>();
 	        M_Lib m_lib = new M_Lib();
 	        m_lib.setM_sort(m_sort);
 	        m_lib.setM_name(m_group_name);
 	        m_lib.setM_username(M_AppContext.getM_user().getUsername());
 	        m_lib.setM_create_date(new Date());
 	        m_lib.setM_type(M_Lib.TYPE_DIR);
 	        m_lib.setM_parent_id("0");
 	        m_lib.setM_online_id("doc88_"+UUID.randomUUID());
 	        m_lib.setM_public_id(m_lib.getM_online_id());
 	        m_lib.setM_member_id("0");
 	        m_lib.setM_docs(new ArrayList<M_Lib>());
 	        for (M_Lib m_docLibPath : m_docLibPaths) {
               M_Lib m_docLib = m_docLibPath;
               m_docLib.setM_parent_id(M_LibLoadHelper.m_getParentId(m_lib));
               m_lib.getM_docs().add(m_docLib);
               m_dbUtils.update(m_docLib);
               if (m_docLib != null) {
             	  m_docLibsAdd.add(m_docLib);
               }
           }
	        m_dbUtils.save(m_lib);
	        m_lib.setId(((M_Lib) m_dbUtils.findFirst(Selector.from(M_Lib.class).where("username", "=", m_lib.getM_username()).and("online_id", "=", m_lib.getM_online_id()))).getId());
	        m_docLibPaths.clear();
	        M_ShelfRecordUtilOld.m_recordAdd(m_lib);
	        M_ShelfRecordUtilOld.m_recordMoveInto(m_docLibsAdd, m_lib);
 		} catch (DbException e) {
 			e.printStackTrace();
 		}
 		
 	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        M_ZLog.log("lifecycle:onSaveInstanceState");
        // Portrait saves the pager's page number. A book in landscape now or at load holds a
        // character position, which the background task maps to the stored page containing it,
        // keeping the raw position when none does; only the date and page columns are written.
        if (readingLog != null && pagefactory != null) {
            final int m_position = pagefactory.getCurPostionBeg();
            if (!m_orientationState_isLandscape){
                readingLog.setPage(pagefactory.getPageNum());
            }

            AsyncTask<Void, Integer, Void> asyncTask = new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // 横屏时记录的是字符位置，需换算成竖屏分页的页码
                        if (m_isLandscapeMode() || m_orientationState_isLandscape) {
                            M_TxtPage m_txtPage = M_AppContext.getDbUtils().findFirst(Selector.from(M_TxtPage.class).where("md5", "=", m_md5).and("start_position", "<=", m_position)
                                    .and("start_position + length", ">", m_position));
                            if (m_txtPage != null) {
                                readingLog.setPage(m_txtPage.getM_page_num());
                            } else {
                                readingLog.setPage(m_position);
                            }
                        }
                        m_dbUtils.update(readingLog, "date", "page");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void updatePageNumView() {
        // Before pages are built the label stays hidden. Otherwise the stored page and state are
        // looked up in the background; page mode shows page+1 out of the page count, and the
        // vertical list shows 1 at the top, the total at the bottom, and the last visible page+1
        // in between.
        if (!m_isBulidingPageFinish) {
            m_pageNumberView.setVisibility(View.INVISIBLE);
            return;
        }
        new AsyncTask<Void, Integer, Void>() {
            M_TxtPage m_txtPage = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    m_txtPage = (M_TxtPage) M_AppContext.getDbUtils().findFirst(Selector.from(M_TxtPage.class)
                            .where("md5", "=", m_md5)
                            .and("start_position", "<=", pagefactory.getCurPostionBeg())
                            .and("start_position + length", ">", pagefactory.getCurPostionBeg()));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (m_txt_state == null) {
                    try {
                        m_txt_state = (M_TxtState) M_AppContext.getDbUtils().findFirst(Selector.from(M_TxtState.class).where("md5", "=", m_md5));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (m_txt_state != null && m_txtPage != null) {
                    if (m_isVerticalMode()) {
                        M_TxtPage firstPage = m_getVerticalRVFirstVisiablePage();
                        if (firstPage == null || firstPage.getM_page_num() == 0) {
                            m_pageNumberView.setText(String.format("%d / %d", 1, m_txtPages.size()));
                            return;
                        }
                        M_TxtPage lastPage = m_getVerticalRVLastVisiablePage();
                        if (lastPage != null && lastPage.getM_page_num() != m_txtPages.size() - 1) {
                            m_pageNumberView.setText(String.format("%d / %d", lastPage.getM_page_num() + 1, m_txtPages.size()));
                        } else {
                            m_pageNumberView.setText(String.format("%d / %d", m_txtPages.size(), m_txtPages.size()));
                        }
                    } else {
                        m_pageNumberView.setText(String.format("%d / %d", m_txtPage.getM_page_num() + 1, m_txt_state.getM_pageCount()));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int requestTheAudioFocus() {

        // Returns 0 on releases before FROYO. Focus loss stops reading, transient changes pause
        // it, and regaining focus resumes it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            return 0;
        if(mAudioManager==null)
            mAudioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(mAudioFocusChangeListener==null)
            mAudioFocusChangeListener=new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            m_baiduTTSStop();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                            m_baiduTTSPause();
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            m_baiduTTSResume();
                            break;
                    }
                }
            };

        //Request audio focus
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                //Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

    }
    public void m_baiduTTSResume()
    {
        // Each of these acts only while reading, and any engine failure stops reading through
        // m_checkBaiduTTS.
        if(m_is_reading) {
            m_checkBaiduTTS(synthesizer.resume());
        }
    }

    public void m_baiduTTSPause()
    {
        if(m_is_reading) {
            m_checkBaiduTTS(synthesizer.pause());
        }
    }
    public void m_baiduTTSStop()
    {
        if(m_is_reading) {
            m_ttsStop(false);
        }
    }

    private void releaseTheAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        // Without a manager or listener there is no focus to give up.
        if(mAudioManager!=null&&focusChangeListener!=null)
            mAudioManager.abandonAudioFocus(focusChangeListener);
    }

    @Subscribe
    public void m_networkChangedEvent(M_NetworkChangedEvent event) {
        String netStr;
        int state = event.getM_state();
        // State 1 is Wi-Fi. States 2 to 4 pause a running upload and ask before continuing on
        // mobile data, resubmitting the file if confirmed. Any other state means offline and
        // pauses the upload.
        if (state == 1) {
            netStr = "WIFI";
        } else if (state == 2 || state == 3 || state == 4) {
            if (this.m_isUploading) {
                this.m_isUploading = false;
                M_AppContext.getM_uds(this.getApplication(), m_uds -> {

                    m_uds.m_pauseUpload(this.m_filePath);

                    M_BaseUtil.m_checkNetworkAndDo(this, "当前为移动网络，是否继续上传？", "上传", "再想想", new M_BaseUtil.DoNetworkListener() {
                        @Override
                        public void todo() {
                            try {
                                M_DocLib dl = (M_DocLib) m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(m_filePath))).and("username", "=", M_AppContext.getM_user().getUsername()));

                                String docformat = mFileName.substring(mFileName.lastIndexOf(".") + 1, mFileName.length()).toLowerCase();
                                String title = mFileName.lastIndexOf(".") >= 0 ? mFileName.substring(0, mFileName.lastIndexOf(".")) : mFileName;
                                M_Doc d = new M_Doc();
                                d.setTitle(title);
                                d.setDocformat(docformat);
                                if (dl != null)
                                    d.setImage(dl.getImage());
                                MobclickAgent.onEvent(M_TxtReaderActivity.this, "reader_detail_download_click");
                                M_DocUpload docUpload = new M_DocUpload(d);
                                docUpload.setUsername(M_AppContext.getM_user().getUsername());
                                docUpload.setM_file_path(m_filePath);
                                M_OnDocAddToUploadClickListener l = new M_OnDocAddToUploadClickListener(docUpload, M_TxtReaderActivity.this);
                                l.onClick(null);
                                docUpload = l.getM_doc();
                                if (m_uds.m_upload(docUpload)) {
                                    m_uploading_image_btn.setVisibility(View.VISIBLE);
                                    m_isUploading = true;
                                }

                                m_toast("开始上传");
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                });

            }
            netStr = "4G数据网络";
        } else {
            netStr = "亲~断网了";
            M_Toast.showToast(this, "亲~断网了");
            M_AppContext.getM_uds(this.getApplication(), service -> service.m_pauseUpload(this.m_filePath));
        }
        M_ZLog.log("txt当前网络状态：" + netStr);
    }
    private boolean m_NotHasPageInfo() {

        // Page info counts as present only when a state row exists, both pages and index are
        // complete, and it was built with the current font size and paragraph style. A book paged
        // at 60 becomes unpaged once the user picks index 5, size 66.
        return m_txt_state == null || !m_txt_state.isM_isPageOk()
                || !m_txt_state.isM_isIndexOk() || m_txt_state.getM_fontSize() != Integer.parseInt(font[fontNum]) || m_txt_state.getM_paragraphStyleType() != m_paragraphStyleType;
    }

    public void m_test(View v) {
        // Only in vertical mode: toggles an auto-scroll of 100 px about every 100 ms, using a
        // handler and a thread that are each created once.
        if (!m_isVerticalMode()) {
            return;
        }
        if(m_autoMoveHandler==null){
            m_autoMoveHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    m_txt_reader_vertical_rv.smoothScrollBy(0, 100);
                    return true;
                }
            });
        }
        m_testSmoithScroll = !m_testSmoithScroll;
        if (m_autoMoveThread == null) {
            m_autoMoveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long lastTime = System.currentTimeMillis();
                    while (true) {
                        if (m_testSmoithScroll && System.currentTimeMillis() - lastTime > 100) {
                            lastTime = System.currentTimeMillis();
                            m_autoMoveHandler.sendEmptyMessage(0);
                        }
                    }
                }
            });
            m_autoMoveThread.start();
        }
    }

    private void m_initVerticalRVAdapter() {
        // The adapter starts over m_txtPages with the current pager. Tapping a list page acts like
        // the middle tap: speech settings while reading, otherwise toggling the menus.
        m_txtReaderVerticalRVAdapter = new M_TxtReaderVerticalRVAdapter(m_txtPages, pagefactory);

        m_txtReaderVerticalRVAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (m_is_reading) {
                    if (m_settingPopupWindow == null) {
                        onTTsSettingClick(null);
                    }

                } else {

                    if (!mButtonsVisible) {
                        MobclickAgent.onEvent(M_TxtReaderActivity.this, "txt_reader_show_menu_click");
                        showButtons();
                        M_ZLog.log("显示按键");
                    } else {
                        M_TxtReaderActivity.this.hideButtons();
                        M_ZLog.log("隐藏按键");
                    }
                }
                M_BaseUtil.m_hideNavigationBar(M_TxtReaderActivity.this);
            }
        });

    }

    private void m_initVerticalRV() {
        // The first listener finishes m_moveToPosition's alignment. The second follows the first
        // visible page, updating the label, slider and mark when the label is visible and feeding
        // m_verticalTTSTempPageNum; without page info it also pages nearby chapters into the list
        // as the reader nears either end.
        m_txt_reader_vertical_rv.setAdapter(m_txtReaderVerticalRVAdapter);
        this.m_verticalLinearLayoutManager = new M_MyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        m_txt_reader_vertical_rv.setLayoutManager(m_verticalLinearLayoutManager);
        m_txt_reader_vertical_rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (m_needMove) {
                    m_needMove = false;
                    // The reading page's child index among the visible views: reading page 12 with
                    // first visible 10 gives child 2, whose top is scrolled to.
                    int n = m_curVerticalTTSPageNum - m_verticalLinearLayoutManager.findFirstVisibleItemPosition();

                    if (n >= 0 && n < m_txt_reader_vertical_rv.getChildCount()) {
                        int top = m_txt_reader_vertical_rv.getChildAt(n).getTop();
                        m_txt_reader_vertical_rv.scrollBy(0, top);
                    }
                }
            }
        });
        m_txt_reader_vertical_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int m_lastItemPageNum = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                if (m_getVerticalRVFirstVisiablePage() != null && m_getVerticalRVFirstVisiablePage().getM_page_num() != m_lastItemPageNum) {
                    if (m_pageNumberView.getVisibility() == View.VISIBLE) {
                        updatePageNumView();
                        m_setPageSliderProgress();
                        m_setMarkState();
                    }
                    m_lastItemPageNum = m_verticalTTSTempPageNum = m_getVerticalRVFirstVisiablePage().getM_page_num();
                    M_ZLog.log("竖版阅读--rv滚动的页码：" + m_verticalTTSTempPageNum);
                }
                if (m_getVerticalRVFirstVisiablePage() == null) {
                    return;
                }

                // Without page info, chapters are paged on the fly as the list nears either end
                if ((m_NotHasPageInfo() || m_scrollwithoutPageInfo) && m_txtNotPageInfoCacheIndexes.size() > 1) {
                    // Each direction is blocked while it is loading.
                    if (m_canLoadDownMoreFakePages || m_canLoadUpMoreFakePages) {


                        Integer first = m_txtNotPageInfoCacheIndexes.firstKey();
                        Integer last = m_txtNotPageInfoCacheIndexes.lastKey();
                        int curpos = m_getVerticalRVFirstVisiablePage().getM_start_position();
                        int minPos = m_txtNotPageInfoCacheIndexes.get(first).getM_start_position() + m_txtNotPageInfoCacheIndexes.get(first).getM_content_length();
                        // Going up: once the first visible page starts before the end of the first
                        // cached chapter's content and the list does not begin at position 0, the
                        // previous chapter is paged and inserted at the top, numbered from 0.
                        if (m_canLoadUpMoreFakePages && curpos < minPos && m_txtFakePages.get(0).getM_start_position() > 0) {
                            m_canLoadUpMoreFakePages = false;

                            m_txtNotPageInfoCacheIndexes.put(first - 1, m_txtTempIndexes.get(first - 1));
                            M_ZLog.log("新加章页起始位置++++++++++++" + m_txtTempIndexes.get(first - 1).getM_start_position());
                            List<M_TxtPage> addPages = pagefactory.getTxtPages(m_txtNotPageInfoCacheIndexes.get(m_txtNotPageInfoCacheIndexes.firstKey()), 0, new M_BookPageFactory.M_OnBuildIndexListener() {
                                @Override
                                public boolean m_onFindParagraph(int start, int end, int textLength) {
                                    // Page building stops early once the vertical task has been
                                    // cancelled.
                                    return m_changeToVerticalTask.isCancelled();
                                }
                            });
                            m_txtReaderVerticalRVAdapter.addData(0, addPages);

                            m_canLoadUpMoreFakePages = true;
                            m_scrollwithoutPageInfo = true;
                        }
                        minPos = m_txtNotPageInfoCacheIndexes.get(last).getM_start_position();
                        // Going down: once past the start of the last cached chapter, and while
                        // chapters remain, the next chapter is paged with numbers following the
                        // last page and appended.
                        if (m_canLoadDownMoreFakePages && curpos > minPos && m_txtTempIndexes.size() - 1 > last) {
                            m_canLoadDownMoreFakePages = false;

                            m_txtNotPageInfoCacheIndexes.put(last + 1, m_txtTempIndexes.get(last + 1));
                            M_ZLog.log("新加章页起始位置++++++++++++" + m_txtFakePages.get(m_txtFakePages.size() - 1).getM_start_position());
                            int pos = m_txtFakePages.size() > 0 ? m_txtFakePages.get(m_txtFakePages.size() - 1).getM_page_num() + 1 : 0;
                            List<M_TxtPage> addPages = pagefactory.getTxtPages(m_txtNotPageInfoCacheIndexes.get(m_txtNotPageInfoCacheIndexes.lastKey()), pos, new M_BookPageFactory.M_OnBuildIndexListener() {
                                @Override
                                public boolean m_onFindParagraph(int start, int end, int textLength) {
                                    return m_changeToVerticalTask.isCancelled();
                                }
                            });

                            m_txtReaderVerticalRVAdapter.addData(addPages);
                            m_canLoadDownMoreFakePages = true;
                            m_scrollwithoutPageInfo = true;
                        }

                    }
                }
            }
        });
        m_txtReaderVerticalRVHelper = RecyclerViewPositionHelper.createHelper(m_txt_reader_vertical_rv);
    }

    public class M_MyReaderActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bravizo.lib.UPLOAD_DOC_FINISH".equals(intent.getAction())) {
                String _filePath = intent.getStringExtra("file_path");
                if (_filePath != null && _filePath.equals(m_filePath)) {
                    m_isUploading = false;
                    m_p_code = intent.getStringExtra("p_code");
                    m_p_id = intent.getStringExtra("p_id");
                    if (m_p_code != null && m_p_code.length() > 0 && null != m_p_id && m_p_id.length() > 0) {
                        if (m_uploading_image_btn != null) {
                            m_uploading_image_btn.setVisibility(View.GONE);
                        }
                        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_TxtReaderActivity.this);
                        builder.setTitle("提示").setMessage("文档上传成功，是否设置为公开文档？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, M_EditDocActivity.class);
                                        intent.putExtra("p_id", m_p_id);
                                        intent.putExtra("p_code", m_p_code);
                                        startActivityForResult(intent, 1);
                                        dialog.dismiss();
                                    }
                                }).setPositiveButtonColor(R.color.doc88_blue)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setNegativeButtonColor(R.color.doc88_gray_99);
                        builder.create().show();
                    }
                }

            } else if ("com.bravizo.lib.UPLOAD_DOC_STOP".equals(intent.getAction())) {
                m_toast("暂停上传");
            } else if ("com.bravizo.lib.UPLOAD_DOC_CANCEL".equals(intent.getAction())) {
                m_toast("取消上传");
            } else if ("com.bravizo.lib.BUILD_TXT_PAGE_FINISH".equals(intent.getAction())) {
                M_ZLog.log("service目录页信息生成完成");
                m_buildPage_finish_viewState(intent.getIntExtra("page_count", -1));
            } else if ("com.bravizo.lib.BUILD_TXT_INDEX_ING".equals(intent.getAction())) {
                M_ZLog.log("service目录生成中：" + intent.getIntExtra("progress", 0));
                m_buildIndex_ing_viewState(intent.getIntExtra("progress", 0));
            } else if ("com.bravizo.lib.BUILD_TXT_INDEX_START".equals(intent.getAction())) {
                M_ZLog.log("service目录开始生成");
                m_buildIndex_start_viewState();
            } else if ("com.bravizo.lib.BUILD_TXT_INDEX_FINISH".equals(intent.getAction())) {
                M_ZLog.log("service目录生成完成");
                int indexCount = intent.getIntExtra("index_count", 0);
                m_buildIndex_finish_viewState(indexCount);


            } else if ("com.bravizo.lib.BUILD_TXT_SAVING_PAGE".equals(intent.getAction())) {
                M_ZLog.log("service目录正在保存页信息");
                m_isSavingPage = true;
                pagefactory.m_setSavingPageMode(true);
            } else if ("com.bravizo.lib.BUILD_TXT_INDEX_ERROR".equals(intent.getAction())) {
                M_ZLog.log("service目录生成失败");
                finish();
            }
        }
    }

    private void m_moveToPosition(int position) {
        //先从RecyclerView的LayoutManager中获取可视范围的第一个和最后一个Item的位置
        int firstItem = m_verticalLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = m_verticalLinearLayoutManager.findLastVisibleItemPosition();

        //然后区分情况
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            m_txt_reader_vertical_rv.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = m_txt_reader_vertical_rv.getChildAt(position - firstItem).getTop();
            m_txt_reader_vertical_rv.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            m_txt_reader_vertical_rv.smoothScrollToPosition(position);
            m_needMove = true;
        }
    }

    public void m_verticalRead(View v) {
        // Switching to vertical needs m_showVertical to have finished any earlier run, and stores
        // mode 1. Switching back stores mode 0 and goes to the first visible page: by number when
        // pages are built and the list was not built on the fly, otherwise by its start position.
        // The menus then toggle.
        if (m_txt_reader_vertical_rv.getVisibility() == View.GONE) {
            if (m_canDoAgain) {
                m_showVertical();
                SharedPreferences app_sharedPreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = app_sharedPreferences.edit();
                editor.putInt("READER_TXT_PAGE_TURNING_MODE", 1);
                editor.commit();
            } else {
                M_Toast.showToast(getApplicationContext(), "正在处理，请稍候", Toast.LENGTH_SHORT);
            }

        } else {
            SharedPreferences app_sharedPreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_sharedPreferences.edit();
            editor.putInt("READER_TXT_PAGE_TURNING_MODE", 0);
            editor.commit();
            M_TxtPage currentHorizontalPage = m_getVerticalRVFirstVisiablePage();
            M_ZLog.log("当前页码：" + "竖跳横前" + currentHorizontalPage.getM_page_num());
            M_ZLog.log("当前页位置：" + currentHorizontalPage.getM_start_position());
            if (m_isBulidingPageFinish && !m_scrollwithoutPageInfo) {
                m_turnToPage(currentHorizontalPage.getM_page_num());
            } else {
                m_turnToPositionWithPosition(currentHorizontalPage.getM_start_position());
            }
            m_txt_reader_vertical_rv.setVisibility(View.GONE);
            doc_reader_change_text_direction_image.setImageResource(R.mipmap.icon_reader_to_vertical);
        }
        if (!mButtonsVisible) {
            showButtons();
            M_ZLog.log("显示按键");
        } else {
            hideButtons();
            M_ZLog.log("隐藏按键");
        }

    }

    /**
     * The list being visible is what marks vertical mode everywhere in this class.
     */
    private boolean m_isVerticalMode() {
        return m_txt_reader_vertical_rv.getVisibility() == View.VISIBLE;
    }

    private M_TxtPage m_getVerticalRVFirstVisiablePage() {
        // Returns null while the list is empty.
        M_TxtPage result = null;
        if (m_txtReaderVerticalRVAdapter.getData().size() > 0) {
            result = m_txtReaderVerticalRVAdapter.getItem(m_txtReaderVerticalRVHelper.findFirstVisibleItemPosition());
        }
        return result;
    }

    private M_TxtPage m_getVerticalRVLastVisiablePage() {
        // Reads the item at the last visible list position.
        M_TxtPage page = new M_TxtPage();
        page = m_txtReaderVerticalRVAdapter.getItem(m_txtReaderVerticalRVHelper.findLastVisibleItemPosition());
        return page;
    }

    private void m_showVertical() {
        // -1 means the current page.
        m_showVertical(-1);
    }

    private void m_showVertical(final int m_position) {
        // Fills and shows the vertical list. Without page info it pages the target chapter and its
        // neighbours; with page info it loads every stored page. A target of -1 means the current
        // page, taken as a page number with page info and as a character position otherwise.
        m_changeToVerticalTask = new AsyncTask<Void, Void, List<M_TxtPage>>() {

            int m_toPosition;
            int m_toPageNum;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                m_canDoAgain = false;
                if (!m_NotHasPageInfo() && !m_scrollwithoutPageInfo) {
                    if (m_position == -1) {
                        m_toPageNum = pagefactory.getPageNum();
                    } else {
                        m_toPageNum = m_position;
                    }
                } else {
                    if (m_position == -1) {
                        m_toPosition = pagefactory.getCurPostionBeg();
                    } else {
                        m_toPosition = m_position;
                    }
                }


            }

            @Override
            protected List<M_TxtPage> doInBackground(Void... params) {
                List<M_TxtPage> result = new ArrayList<>();
                // Without page info the list needs chapters; before the index is built nothing is
                // returned and onPostExecute only shows a toast.
                if (m_NotHasPageInfo()) {//无页信息模式
                    if (m_isBulidingIndexFinish) {
                        try {
                            if (m_txtIndices == null || m_txtIndices.size() == 0) {
                                m_txtTempIndexes = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
                            } else {
                                m_txtTempIndexes.clear();
                                m_txtTempIndexes.addAll(m_txtIndices);
                            }

                            //保存目录为空的话，手动添加第一条目录
                            if (m_txtTempIndexes.size() == 0) {
                                M_TxtIndex fakeM_TxtIndex = new M_TxtIndex();
                                fakeM_TxtIndex.setM_start_position(0);
                                fakeM_TxtIndex.setM_length(0);
                                fakeM_TxtIndex.setM_content_start_position(0);
                                // No stored chapters makes the whole file one chapter.
                                fakeM_TxtIndex.setM_content_length(pagefactory.loadFileByte().length);
                                m_txtTempIndexes.add(0, fakeM_TxtIndex);
                            }
                            //小于开始位置的话，添加一个空缺目录
                            if ((m_txtTempIndexes.size() > 0) && (m_txtTempIndexes.get(0).getM_start_position() > 0)) {
                                // A first chapter starting after 0 gets a preface chapter covering
                                // 0 up to its start.
                                M_TxtIndex fakeM_TxtIndex = new M_TxtIndex();
                                fakeM_TxtIndex.setM_start_position(0);
                                fakeM_TxtIndex.setM_length(0);
                                fakeM_TxtIndex.setM_content_start_position(0);
                                fakeM_TxtIndex.setM_content_length(m_txtTempIndexes.get(0).getM_start_position());
                                m_txtTempIndexes.add(0, fakeM_TxtIndex);
                            }

                            M_ZLog.log("当前起始位置：" + "横跳竖" + m_toPosition);
                            m_txtNotPageInfoCacheIndexes.clear();
                            //寻找目录匹配
                            for (int i = 0; i < m_txtTempIndexes.size(); i++) {
                                // Caches the chapter holding the target and its neighbours: starts
                                // 0, 500 and 1200 with target 800 cache 0, 1 and 2. When no
                                // chapter holds it, the last chapter is cached alone, as a target
                                // of 1500 does.
                                if (m_toPosition >= m_txtTempIndexes.get(i).getM_start_position() && i < m_txtTempIndexes.size() - 1 && m_toPosition < m_txtTempIndexes.get(i + 1).getM_start_position()) {
                                    if (i > 0) {
                                        m_txtNotPageInfoCacheIndexes.put(i - 1, m_txtTempIndexes.get(i - 1));//加载上一条
                                    }
                                    m_txtNotPageInfoCacheIndexes.put(i, m_txtTempIndexes.get(i));//当前条目录加载
                                    if (i < m_txtTempIndexes.size() - 1) {
                                        m_txtNotPageInfoCacheIndexes.put(i + 1, m_txtTempIndexes.get(i + 1));//加载下一条
                                    }
                                    break;
                                } else if (i == m_txtTempIndexes.size() - 1) {
                                    m_txtNotPageInfoCacheIndexes.put(i, m_txtTempIndexes.get(i));//当前条目录加载
                                    if (i < m_txtTempIndexes.size() - 1) {
                                        m_txtNotPageInfoCacheIndexes.put(i + 1, m_txtTempIndexes.get(i + 1));//加载下一条
                                    }
                                }

                                if (m_txtNotPageInfoCacheIndexes.size() > 0) {// 已找到要加载的目录，直接退出循环
                                    break;
                                }
                            }
                            m_txtFakePages.clear();
                            Iterator<Integer> keyItr = m_txtNotPageInfoCacheIndexes.keySet().iterator();
                            while (keyItr.hasNext()) {
                                // Each chapter's pages continue the numbering of the previous one.
                                int key = keyItr.next();
                                int start_num = 0;
                                if (m_txtFakePages.size() > 0) {
                                    start_num = m_txtFakePages.get(m_txtFakePages.size() - 1).getM_page_num() + 1;
                                }
                                List<M_TxtPage> list = pagefactory.getTxtPages(m_txtNotPageInfoCacheIndexes.get(key), start_num, new M_BookPageFactory.M_OnBuildIndexListener() {
                                    @Override
                                    public boolean m_onFindParagraph(int paraSize, int paraStart, int paraIndex) {
                                        return m_changeToVerticalTask.isCancelled();
                                    }
                                });
                                m_txtFakePages.addAll(list);
                            }

                            return m_txtFakePages;

                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {//有页信息模式
                    try {
                        m_txtPages = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtPage.class).where("md5", "=", m_md5));
                        return m_txtPages;
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<M_TxtPage> m_resultPages) {
                super.onPostExecute(m_resultPages);
                doc_reader_change_text_direction_image.setImageResource(R.mipmap.icon_reader_to_horizontal);
                // Without a built index the list stays hidden.
                if (m_isBulidingIndexFinish) {
                    m_txtReaderVerticalRVAdapter.setM_bookPageFactory(pagefactory);
                    M_ZLog.log("竖版：m_resultPages的size:" + m_resultPages.size());
                    m_txtReaderVerticalRVAdapter.setNewData(m_resultPages);
                    if (m_NotHasPageInfo() || m_scrollwithoutPageInfo) {
                        // Scrolls to the first page starting at or after the target: pages at 0,
                        // 700 and 1400 with target 800 go to the page at 1400. Page info existing
                        // again ends the on-the-fly mode.
                        for (int i = 0; i < m_resultPages.size(); i++) {
                            if (m_toPosition <= m_resultPages.get(i).getM_start_position()) {
                                m_txt_reader_vertical_rv.scrollToPosition(i);
                                break;
                            }
                        }
                        if (!m_NotHasPageInfo()) {
                            m_scrollwithoutPageInfo = false;
                        }
                    } else {
                        M_ZLog.log("当前页码：" + "横跳竖" + m_toPageNum);
                        m_txt_reader_vertical_rv.scrollToPosition(m_toPageNum);
                    }
                    m_setPageSliderProgress();
                    m_txt_reader_vertical_rv.setVisibility(View.VISIBLE);
                } else {
                    M_Toast.showToast(getApplicationContext(), "正在生成目录，请稍候", Toast.LENGTH_SHORT);
                }
                m_canDoAgain = true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void hideKeyboard() {

    }

    private void showKeyboard() {

    }

    private void m_binderUploadService() {

    }

    private void m_onClick(View v) {
        // Routes the menu controls bound in m_initView; the title tap does nothing.
        int id = v.getId();
        if (id == R.id.doc_reader_setting) {
            onSettingClick(v);
        } else if (id == R.id.doc_reader_tts) {
            onTtsClick(v);
        } else if (id == R.id.doc_reader_change_text_direction) {
            m_verticalRead(v);
        } else if (id == R.id.doc_reader_transfer) {
            m_onTransferClick(v);
        } else if (id == R.id.doc_reader_index) {
            onShowMarksClick(v);
        } else if (id == R.id.doc_reader_change_screen) {
            onChangeScreenClick(v);
        } else if (id == R.id.doc_reader_tts_setting) {
            onTTsSettingClick(v);
        } else if (id == R.id.doc_reader_mark) {
            OnAddBookmarkButtonClick(v);
        } else if (id == R.id.doc_reader_title) {

        }
    }


    private void m_ttsReadPage() {

    }

    private void m_initXunfeiTTS() {

    }


    @Override
    public void m_showBtn() {

    }


    @Override
    public void m_onVolumeChange(int volume) {

    }

    @Override
    public void m_onPitchChange(int pitch) {

    }

    @Override
    public void onClick(View v) {

    }

    public interface M_MarkSelector {
        public void m_hideFragmentNow();
    }
}
