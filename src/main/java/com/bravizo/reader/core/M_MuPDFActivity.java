package com.bravizo.reader.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.recyclerview.widget.RecyclerView;
import com.baidu.tts.client.TtsMode;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.adapter.M_PostilAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_MagnifierView;
import com.bravizo.lib.diyview.M_ReaderScrollBar;
import com.bravizo.lib.model.PaintSettingsBean;
import com.bravizo.lib.model.db.M_DocLocal;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.popup.M_ReaderMoreMenuPopupOnlineWindow;
import com.bravizo.lib.popup.M_TipViewPopup;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.popup.M_UploadDocControlMenuPopupWindow;
import com.bravizo.lib.popup.M_VIPPayPopupWindow;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_Md5Util;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import io.reactivex.disposables.CompositeDisposable;
import java.io.File;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.xdflib.XdfCore;
import com.lidroid.xutils.db.sqlite.Selector;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import java.io.InputStream;
import java.util.HashMap;
import okhttp3.Request;
import org.greenrobot.eventbus.EventBus;
import android.content.DialogInterface;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_User;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import com.bravizo.lib.activity.M_MarkActivity;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.popup.M_ReaderSharePopupWindow;
import com.bravizo.lib.util.M_CreateGUID;
import com.bravizo.lib.util.M_PostilUtil;
import com.bravizo.lib.util.M_StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import android.text.TextUtils;
import androidx.core.content.FileProvider;
import com.bravizo.lib.activity.M_CommentActivity;
import com.bravizo.lib.activity.M_VIPActivity;
import com.bravizo.lib.listener.M_OnDocDeleteFromLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_Doc88Operations;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.widget.AdapterView;
import android.widget.Toast;
import com.bravizo.lib.activity.M_NewsDocPublishActivity;
import com.bravizo.lib.dialog.M_SelectBooklistDialog;
import com.bravizo.lib.listener.M_OnDocAddToUploadClickListener;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.eventbus.M_SelectBooklistDialogToMupdfActivity;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfA_NewGroup;
import com.bravizo.lib.popup.M_ReaderMoreMenuPopupLocalWindow;
import com.bravizo.lib.popup.M_ReaderMoreMenuPopupTaskWindow;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.PopupWindow;
import androidx.core.app.ActivityCompat;
import com.bravizo.lib.listener.M_OnDocAddToLibClickListener;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfActivity;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.popup.M_ChargeBoard2PopupWindow;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import java.text.DecimalFormat;
import java.util.UUID;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_TaskPublishActivity;
import com.bravizo.lib.dialog.M_DocDownloadDialog;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.listener.M_OnDocAddToDownloadClickListener;
import com.bravizo.lib.model.db.M_DocDownload;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.bravizo.lib.activity.M_PersonalMyTaskActivity;
import com.bravizo.lib.activity.M_TaskPayInfoActivity;
import com.bravizo.lib.dialog.M_ToBuyVipConfirmDialog;
import com.umeng.socialize.UMShareAPI;
import android.graphics.drawable.GradientDrawable;
import android.view.inputmethod.InputMethodManager;
import com.bravizo.lib.util.M_EyeSafeModeUtil;
import com.bravizo.lib.util.M_ScreenUtils;
import java.lang.reflect.Field;
import android.app.Activity;
import com.bravizo.lib.dialog.M_LibConfirmDialog;
import com.bravizo.lib.model.db.M_Bookmark;
import android.content.res.Resources;
import android.os.Environment;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import android.app.ActivityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import com.bravizo.lib.dialog.M_SelectGroupDialog;
import com.bravizo.lib.model.docSrc.M_PP;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import android.graphics.Point;
import android.os.AsyncTask;
import android.print.PrintManager;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bravizo.lib.activity.M_InformActivity;
import com.bravizo.lib.model.eventbus.M_NetworkChangedEvent;
import com.bravizo.lib.model.initFile.M_DocSrcState;
import com.bravizo.lib.util.M_PrintDocumentAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.adapter.M_PostilPaintColorAdapter;
import com.bravizo.lib.adapter.M_PostilPaintTypeAdapter;
import com.bravizo.lib.handler.M_DocMessXMLHandler;
import com.bravizo.lib.model.db.PostilDB;
import com.bravizo.lib.txtreader.control.InitConfig;
import com.bravizo.lib.txtreader.listener.UiMessageListener;
import com.bravizo.lib.util.M_Base64;
import com.bravizo.lib.util.ok.M_RequestParams;
import com.google.gson.Gson;
import java.io.StringReader;
import java.util.Collections;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import com.bravizo.lib.diyview.M_Doc88TextProgressBar;
import java.lang.ref.WeakReference;
import android.content.BroadcastReceiver;
import com.bravizo.lib.activity.M_EditDocActivity;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    public String m_book_id;
    public String m_file_id = "";
    public String m_work_id = "";
    /*时间相关*/
    public Timer m_Timer = new Timer();
    private ImageView m_likeButtonImage;
    public ImageView m_uploading_image_btn_img;
    M_UploadDocControlMenuPopupWindow m_uploadDocControlMenuPopupWindow;
    public boolean m_can_upload;
    public boolean m_cound_share = true;
    public boolean m_downloading = false;
    public boolean m_hasLocalDoc;
    public boolean m_hasOnlineDoc;
    public boolean m_is_buy_click = false;
    public boolean m_is_my_selected;
    public boolean m_is_my_work;
    public boolean m_is_task_work;
    public boolean m_is_xdf;
    public boolean m_isCoverGetting = false;
    public boolean m_isInfoGetting = false;
    public boolean m_isNeedsPassword;
    public boolean m_isOpenByOthers = false;
    public boolean m_isPageCountExist = true;
    public boolean m_isPause;
    public boolean m_isPrinting = false;
    public boolean m_isReadOnLine;
    public boolean m_isRuning = true;
    public boolean m_isStateGetting = false;
    public boolean m_isTimerRunning = true;
    public boolean m_isUploading;
    public int m_doc_score = -1;
    public int m_doc_vip_score = -1;
    public M_DocLocal m_oldFile = null;
    public float m_my_money = -1.0F;
    public int m_upload_mode = 0;
    M_ReaderMoreMenuPopupOnlineWindow m_popup_more;
    View m_popup_layout;
    public M_SrcFileOperation m_sfoperation;
    public View m_reader_eye_hover;
    public M_FileService m_fileService;
    public DbUtils m_dbUtils;
    public String m_password;
    public String m_p_code = "";
    public String m_p_id = "";
    M_ReadingLog readingLog;
    public String m_local_path = "";
    public boolean isMobiToEpub = false;
    public String outUriPath = "";
    public boolean isShowPostil = false;
    private boolean m_isVipPopupShow;
    /*批注相关*/
    private RecyclerView paintTypeRv;
    private RecyclerView paintColorRv;
    private SeekBar paintswSb;
    private RecyclerView postilRv;
    private View postilSetLl;
    private View statusLl;
    private View swLl;
    private TextView swNumber;
    private View shapeLl;
    private SeekBar paintOSb;
    private TextView oNumber;
    private LinearLayout postilVa;
    private View cancelAcceptButton;
    private View acceptButton;
    private View accepRl;
    private View doc_reader_point;
    private boolean pointSelect;
    private AcceptMode mAcceptMode;
    M_MuPDFPageAdapter m_adapter;
    private TextView m_DocTitle;
    private ImageView m_doc_reader_mark_image;
    /*窗口弹起标识*/
    Dialog m_booklist_dialog = null;
    Dialog m_group_dialog = null;
    public List<M_Lib> m_groups = new ArrayList<>();
    boolean m_is_reading = false;
    boolean m_is_third_part = false;
    public boolean m_isFirstIn = true;
    View m_reader_hover;
    private TextView m_doc_reader_cache_text;
    private ImageView m_doc_reader_cache_image;
    private View m_doc_reader_float_buttons;
    private ImageView m_doc_reader_eye_hover_mode;
    private M_VIPPayPopupWindow m_vipPopupWindow;
    private M_TipViewPopup tipViewPopup;
    boolean isPointPostil = false;
    boolean isPageTopPoint = false;
    private List<PostilDbDetail> postilDbDetailList = new ArrayList<>();
    private Bundle onCreateBundle;
    private M_PostilAdapter m_postilAdapter;

    private int m_p_download = 0;
    private int requestCount = 0;

    private String m_md5 = "";
    private RelativeLayout m_likeButton;
    M_MyReaderActionReceiver m_receiver;
    private String colorbg = "#FF3029";

    public static final String AFTER_READ_SEARCH_ONLINE = "com.bravizo.lib.AFTER_READ_SEARCH_ONLINE";
    public static final String CACHE_DOC_FINISH = "com.bravizo.lib.CACHE_DOC_FINISH";
    public static final String DOWNLOAD_DOC_FINISH = "com.bravizo.lib.DOWNLOAD_DOC_FINISH";
    public static final String DOWNLOAD_DOC_PROGRESS = "com.bravizo.lib.DOWNLOAD_DOC_PROGRESS";
    public static final String OPEN_DOWNLOAD_DOC_DIR = "com.bravizo.lib.OPEN_DOWNLOAD_DOC_DIR";
    public static final String OPEN_DOWNLOAD_DOC_TO_SHARE = "com.bravizo.lib.OPEN_DOWNLOAD_DOC_TO_SHARE";
    public static final String READ_SEARCH_ONLINE = "com.bravizo.lib.READ_SEARCH_ONLINE";
    public static final String START_DOWNLOAD_DOC = "com.bravizo.lib.START_DOWNLOAD_DOC";
    public static final String UPDATE_ACTION = "com.bravizo.lib.UPDATE_ACTION";
    public static final int STOP_TIMER = 2;
    public static final int CREATE_UI = 6;
    public static final int RETRY_SHOW_PAGE = 7;
    public static final int WAIT_5_SECONDE = 8;
    public static final int UPDATE_UPLOAD_PROGRESS = 9;
    public static final int SHOW_CANT_OPEN_DOCUMENT = 10;
    public static final int REQUEST_PASSWORD = 11;
    public static final int RETRY_DOWNLOAD_XDF = 12;
    public static final String UPDATE_PAGE_HQ = "com.bravizo.lib.UPDATE_PAGE_HQ";

    private static final int TTS_CONTENT_LIMIT = 511;

    protected NonBlockSyntherizer synthesizer;
    private M_TxtTTsSettingsPopupWindow m_settingPopupWindow;
    private boolean m_ttsReadParagraphRead_isReading;
    private Timer m_ttsTimer;
    private TimerTask m_ttsTimerTask;
    private int[] m_timerValue;
    private int m_ttsTime = 0;

    // Stops the reading timer and the speech output when the timer fires
    private Handler m_timerHandler = new Handler(message -> {
        m_timeStop();
        m_ttsStop();
        return true;
    });

    /**
     * Every message on this handler is passed to the TTS handling.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            m_handleTTS(message);
        }
    };

    protected TtsMode ttsMixMode = TtsMode.MIX;
    protected TtsMode ttsOnlineMode = TtsMode.ONLINE;
    protected String offlineVoice = "M";
    private boolean m_hadChangePage = false;
    private boolean m_isAutoPageTurn = false;
    private int m_ttsErrorCount = 0;
    int m_lastParagraphLength = -1;
    private boolean m_hasFixPosition = true;
    private int m_read_cur_page = 0;
    private boolean m_needInitTTS = false;

    private TextView annotType;
    private boolean mButtonsVisible;

    /**
     * Static and shared by every instance. The timer task posts to it from its own thread, so it
     * must be assigned before timerTask() runs.
     */
    private static Handler m_Handler;
    public static final int UPDATE_PROGRESS = 1;
    public static final int SET_MARKED = 4;
    public static final int SET_UNMARKED = 5;
    public static final int RETRY_DOWNLOAD = 3;

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private M_MagnifierView m_mv;
    private M_DocSrcXML newXml = null;
    List<PaintSettingsBean> postilList = new ArrayList<>();
    PaintSettingsBean paintBean = null;
    private final int OUTLINE_REQUEST = 0;
    private final int PRINT_REQUEST = 1;
    private final int FILEPICK_REQUEST = 2;
    private final int SELECT_MARK = 3;
    private final int CHARGE_BEFORE_BUY = 5;
    private M_DocSrcXML m_xml;
    private M_ReaderScrollBar m_reader_v_scroll_bar;
    private LinearLayout m_reader_view_layout;
    private ViewGroup m_reader_view_layout_parent;
    private String m_fileName;
    private String m_format;
    Doc88Core core;
    private String m_DownloadFilePath;
    private RelativeLayout m_layout = null;
    private File m_cover_file = null;
    private JSONObject m_doc_info = null;
    private JSONObject m_doc_state = null;
    private boolean m_has_info;

    private boolean m_is_private_doc = false;
    private String m_private_password;
    private String m_private_url;

    private boolean m_is_menu_opened = false;
    private long m_readerMore_current_time = -1;

    private String m_FilePath;
    private EditText m_PasswordView;
    private static CompositeDisposable m_compositeDisposable = new CompositeDisposable();
    private View m_searchButton;
    private EditText m_searchText;
    private View
            m_searchTextClear;

    private LinearLayout m_doc_reader_groups_operation_bar;

    private EditText m_doc_reader_groups_operation_title_input;
    private TextView m_doc_reader_groups_operation_bar_ok;
    private TextView m_doc_reader_groups_operation_bar_cancel;
    private ImageView m_scrollModeImage;
    private View m_scrollMode;
    private View m_doc_reader_mark;
    public View m_uploading_image_btn;
    public TextView m_uploading_image_btn_progress;

    private View m_doc_reader_cache;
    private View m_doc_reader_share;
    private View m_doc_reader_transfer;
    private View m_docReaderMore;
    private View m_docReaderChangeScreen;
    private View m_showIndex;
    private ViewAnimator m_topBarSwitcher;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    AlertDialog.Builder mAlertBuilder;
    AlertDialog mAlertDialog;
    private M_AsyncTask<Void, Void, M_MuPDFAlert> mAlertTask;

    private TextView m_pageNumberView;
    private ImageButton m_searchBack;
    private ImageButton m_searchFwd;
    private View m_lowerButtons;
    private View m_ButtonsView;
    private TopBarMode mTopBarMode = TopBarMode.Main;
    private M_MuPDFReaderView mDocView;
    private View m_pageNext;
    private View m_pagePrevious;
    private SeekBar m_PageSlider;
    private int m_PageSliderRes;
    private M_SearchTask mSearchTask;
    boolean mAlertsActive = false;
    public static boolean m_need_search;
    private boolean mReflow = false;

    enum TopBarMode { Main, Search, Annot, Delete, More, Accept };
    enum AcceptMode {Highlight, Underline, StrikeOut, Ink,CopyText,SQUARE,CIRCLE,INDICATE_LINE,LINE };

    public void timerTask() {
        // Schedules a tick every 200 ms with no initial delay. A cancelled Timer cannot schedule
        // again, so m_Timer must be replaced with a new Timer before this is called after
        // m_reloadDoc.
        m_Timer.schedule(new TimerTask() {
            // The counter belongs to this one task instance. It counts ticks and restarts from
            // zero when a new task is scheduled.
            private int retryShowPageTime = 0;

            @Override
            public void run() {
                // While the flag is off, every tick posts STOP_TIMER and does nothing else. The
                // task does not cancel itself here.
                if (m_isTimerRunning) {
                    m_Handler.sendEmptyMessage(UPDATE_PROGRESS);
                    retryShowPageTime++;
                    // 10 ticks at 200 ms each is about 2 seconds between RETRY_SHOW_PAGE messages.
                    if (retryShowPageTime >= 10) {
                        retryShowPageTime = 0;
                        m_Handler.sendEmptyMessage(RETRY_SHOW_PAGE);
                    }
                    // Fills in the stored page count once the core reports a non-zero count.
                    // Setting the flag first keeps the database update to a single write.
                    if (!m_isPageCountExist) {
                        if ((null != m_oldFile) && (0 != m_getPageCount())) {
                            m_isPageCountExist = true;
                            m_oldFile.setPagecount(m_getPageCount());
                            try {
                                m_dbUtils.update(m_oldFile);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (m_isUploading) {
                        // Progress is only read when the upload service reports this exact file
                        // path as uploading.
                        M_AppContext.getM_uds(getApplication(), service -> {
                            if (service != null) {
                                if (service.m_isTheDocUploading(m_FilePath)) {
                                    Map<String, Float> m_upload_progress_map = service.getM_upload_progress_map();
                                    float pro;
                                    // A missing map, an empty map or no entry for this path all
                                    // count as 0 progress.
                                    if ((null != m_upload_progress_map)
                                            && (m_upload_progress_map.size() > 0)
                                            && (m_upload_progress_map.containsKey(m_FilePath))) {
                                        pro = m_upload_progress_map.get(m_FilePath);
                                    } else {
                                        pro = 0;
                                    }
                                    Message message = new Message();
                                    message.what = UPDATE_UPLOAD_PROGRESS;
                                    // The stored value is a fraction that is turned into a whole
                                    // percent by truncation, e.g. 0.427 becomes 42.
                                    message.arg1 = (int) (pro * 100);
                                    m_Handler.sendMessage(message);
                                }
                            }
                        });
                    }
                } else {
                    m_Handler.sendEmptyMessage(STOP_TIMER);
                    return;
                }
            }
        }, 0, 200);
    }



    public static int m_displayPage = -1;

    /**
     * Clears the flag before cancelling the dialog and the task. The fields are set to null so
     * that repeated calls are harmless.
     */
    public void destroyAlertWaiter() {
        mAlertsActive = false;
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }

        if (mAlertTask != null) {
            mAlertTask.cancel(true);
            mAlertTask = null;
        }
    }

    /**
     * The file name must contain a '.', because the substring calls below rely on it. Splitting
     * happens at the last dot, e.g. "/sdcard/a.b.PDF" gives the name "a.b" and the format "pdf".
     */
    private Doc88Core openFile(String path) {
        m_FilePath = path;
        int lastSlashPos = path.lastIndexOf('/');
        String name;
        if (lastSlashPos == -1) {
            name = path;
        } else {
            name = path.substring(lastSlashPos + 1);
        }
        m_fileName = name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name;
        // The extension is lowercased so that "YBS" and "ybs" are treated the same.
        m_format = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        // Anything other than a cached "ybs" source is treated as a local document
        if (!"ybs".equals(m_format)) {
            // The local path is written back into the intent, so later getIntent() reads see it.
            getIntent().putExtra("local_path", m_FilePath);
            m_local_path = m_FilePath;
            // If hashing fails, m_md5 keeps its previous value, which starts out as "".
            try {
                m_md5 = M_Md5Util.getFileMD5String(new File(m_local_path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_hasLocalDoc = true;
        }
        // When reading online, the title comes from the source XML, so m_xml must already be set.
        if (m_isReadOnLine) {
            m_fileName = m_xml.getP_name();
        }
        M_ZLog.log("Trying to open " + path);
        try {
            // For a converted mobi, the core opens outUriPath, not the path that was passed in.
            core = new Doc88Core(isMobiToEpub ? outUriPath : path);
            M_ZLog.log("p_code为" + m_p_code);
            // Clears outline data cached for a previously opened document.
            M_OutlineActivityData.set(null);
        } catch (Exception e) {
            M_ZLog.log(e.toString());
            // Any open failure returns null and leaves core unchanged, so callers must check for
            // null.
            return null;
        }
        return core;
    }

    /**
     * Same contract as openFile: returns null on failure, and on success also stores the result in
     * core.
     */
    private Doc88Core openBuffer(byte[] buffer, String magic) {
        M_ZLog.log("Trying to open byte buffer");
        try {
            core = new Doc88Core(this, buffer, magic);
            M_OutlineActivityData.set(null);
        } catch (Exception e) {
            M_ZLog.log(e.toString());
            return null;
        }
        return core;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateBundle = savedInstanceState;
        m_timerValue = getResources().getIntArray(R.array.tts_timer_values);
        init();
    }

    /**
     * Stops background work first so the timer does not touch the core while it is being released.
     */
    public void m_reloadDoc() {
        m_isRuning = false;
        if (null != m_Timer) {
            m_Timer.cancel();
        }
        // m_p_code starts as "", so this check only skips the call when the field has been set to
        // null.
        if (null != m_p_code) {
            M_DocSrcStateUtil.destoryDSS(m_p_code);
        }
        // All teardown and the new download run inside the service callback, after the service is
        // available.
        M_AppContext.getM_bgds(getApplication(), service -> {
            service.removeXml(m_p_code);
            if (m_adapter != null) {
                m_adapter.onStop();
                m_adapter = null;
            }
            if (core != null) {
                M_ZLog.log("核心资源即将释放");
                destroyAlertWaiter();
                core.onDestroy();
            }
            try {
                if (m_dbUtils != null) {
                    if (readingLog != null) {
                        if (mDocView != null) {
                            if (core != null) {
                                // Caps the stored page at the last page, e.g. with 12 pages a
                                // displayed index of 12 is saved as 11.
                                readingLog.setPage(mDocView.getDisplayedViewIndex() < core.countPages() ? mDocView.getDisplayedViewIndex() : core.countPages() - 1);
                                readingLog.setPagecount(core.countPages());
                                m_dbUtils.saveOrUpdate(readingLog);
                            }
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Each child view releases its bitmaps before the core reference is dropped.
            if (mDocView != null) {
                mDocView.applyToChildren(new M_ReaderView.ViewMapper() {
                    @Override
                    void applyToView(View view) {
                        ((M_MuPDFView) view).releaseBitmaps();
                    }
                });
            }
            core = null;
            System.gc();
            // Without a book id only the code is sent. Otherwise the book id and password are sent
            // too.
            if (null == m_book_id){
                m_sfoperation.downloadDocSrcXML(m_p_code);
            }else {
                m_sfoperation.downloadDocSrcXML(m_p_code, m_book_id, m_password);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before init() so that init and openFile read the new intent, not the
        // one the activity started with.
        setIntent(intent);
        M_ZLog.log("PDF onNewIntent");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (m_receiver != null) {
            unregisterReceiver(m_receiver);
            m_receiver = null;
        }
        if (m_Timer != null) {
            m_Timer.cancel();
        }
        m_Timer = new Timer();
        // onCreateBundle still holds the bundle from the original onCreate.
        init();
    }



    public void init() {

        // 全面屏刘海
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //让应用主动使用刘海区（默认不使用）
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        m_is_my_work = getIntent().getBooleanExtra("is_my_work", false);
        m_is_my_selected = getIntent().getBooleanExtra("is_my_selected", false);
        m_is_task_work = getIntent().getBooleanExtra("is_task_work", false);
        m_local_path = getIntent().getStringExtra("local_path");

        outUriPath = getIntent().getStringExtra("outUriPath");
        isMobiToEpub = getIntent().getBooleanExtra("isMobiToEpub", false);

        String mime = getIntent().getStringExtra("format");
        isShowPostil = !("epub".equals(mime) || "xdf".equals(mime));

        boolean keepOn = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE).getBoolean("KEEP_SCREEN_ON", true);
        if (keepOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        M_Doc88Api.getVipStatus(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String responseInfo) {

            }

            @Override
            public void onFailure(Exception error, Request request) {

            }
        });

        if (M_AppContext.m_search_json_map != null)
            M_AppContext.m_search_json_map.clear();
        M_AppContext.m_search_json_map = new HashMap<>();

        EventBus.getDefault().register(this);

        setContentView(R.layout.reader_loading);
        final View m_back_bar = findViewById(R.id.doc_reader_back_bar);
        findViewById(R.id.loading_progress_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_back_bar.getVisibility() == View.VISIBLE) {
                    m_back_bar.setVisibility(View.GONE);
                } else {
                    m_back_bar.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.doc_reader_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDestroyDo();
                finish();
            }
        });
        m_Handler = new MyHandler(this);
        m_receiver = new M_MyReaderActionReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.bravizo.lib.UPDATE_ACTION");
        mFilter.addAction("com.bravizo.lib.UPDATE_PAGE_HQ");
        mFilter.addAction("com.bravizo.lib.READ_SEARCH_ONLINE");
        mFilter.addAction("com.bravizo.lib.AFTER_READ_SEARCH_ONLINE");
        mFilter.addAction("com.bravizo.lib.DOWNLOAD_DOC_FINISH");
        mFilter.addAction("com.bravizo.lib.CACHE_DOC_FINISH");
        mFilter.addAction("com.bravizo.lib.UPLOAD_DOC_FINISH");
        mFilter.addAction("com.bravizo.lib.UPLOAD_DOC_STOP");
        mFilter.addAction("com.bravizo.lib.UPLOAD_DOC_CANCEL");
        registerReceiver(m_receiver, mFilter);

        m_binderService();
        Intent oldIntent = getIntent();
        String path = Uri.decode(Uri.encode(oldIntent.getData().toString()));
        if (path != null && path.contains("?timestamp=")) {
            oldIntent.setData(Uri.parse(path.substring(0, path.lastIndexOf("?"))));
        }
        m_p_code = getIntent().getStringExtra("p_code");
        m_p_id = getIntent().getStringExtra("p_id");
        m_cound_share = getIntent().getBooleanExtra("cound_share", true);
        m_file_id = getIntent().getStringExtra("file_id");
        m_work_id = getIntent().getStringExtra("work_id");
        m_book_id = getIntent().getStringExtra("book_id");
        m_password = getIntent().getStringExtra("password");
        File local_file = null;
        if (m_local_path != null) {
            local_file = new File(m_local_path);
        }
        if (local_file != null && local_file.exists()) {
            m_DownloadFilePath = m_local_path;
        } else {
            m_local_path = "";
        }
        M_AppContext.m_p_code = m_p_code;
        m_sfoperation = new M_SrcFileOperation(this);
        if (m_file_id != null && m_file_id.length() > 0) {
            m_sfoperation.m_setFileId(m_file_id);
        }
        m_fileService = M_AppContext.getM_fileService();
        timerTask();
        m_isReadOnLine = false;
        final Uri originalUri = oldIntent.getData();
        if (Uri.decode(originalUri.getEncodedPath()).trim().toLowerCase().endsWith(".ybs")) {
            m_isReadOnLine = m_p_code != null && m_p_code.length() > 0;
        }
        if (Uri.decode(originalUri.getEncodedPath()).trim().toLowerCase().endsWith(".xdf")) {
            String xdfUri = Uri.decode(Uri.encode(originalUri.toString()));
            m_is_xdf = true;
            M_ZLog.log("xdf:" + xdfUri);
            try {
                if (!XdfCore.loadXdfArchive(xdfUri,
                        M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache")) {
                    m_toast("xdf解析错误");
                    onDestroyDo();
                    finish();
                    return;
                }
                String xdfInfo = XdfCore.loadXdfInfo(xdfUri);
                m_p_code = M_JsonUtil.m_getString(new JSONObject(xdfInfo), "p_code");
                M_ZLog.log("xdf解析成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_isReadOnLine = true;
            String m_path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache"
                    + File.separator + m_p_code + File.separator;
            String srcDocPath = m_path + "srcDoc.xml";
            String docSrcPath = m_path + "docSrc.xml";
            File srcFile = new File(srcDocPath);
            File docFile = new File(docSrcPath);
            if (docFile.exists() && !srcFile.exists()) {
                docFile.renameTo(srcFile);
            }
            oldIntent.setData(Uri.parse(m_path + "doc.ybs"));
        }

        m_hasOnlineDoc = M_BaseUtil.m_isP_code(m_p_code);
        m_hasLocalDoc = m_local_path != null && m_local_path.length() > 0;
        if (!m_isReadOnLine)
            M_DocSrcStateUtil.m_p_code = m_local_path;
        else
            M_DocSrcStateUtil.m_p_code = m_p_code;

        try {
            m_dbUtils = M_AppContext.getDbUtils();
            M_Lib lib = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("p_id", "=", m_p_id)
                    .and("username", "=", M_AppContext.getM_user().getUsername()).orderBy("sort_d", true));
            if (lib != null && lib.getM_upload_state() == 3)
                m_can_upload = true;
        } catch (DbException e) {
            e.printStackTrace();
        }

        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initActivity();
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        M_BaseUtil.m_hideNavigationBar(this);
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        M_BaseUtil.m_hideNavigationBar(M_MuPDFActivity.this);
                    }
                });
            }
        });
        m_isRuning = true;
        if (m_adapter != null)
            m_adapter.onResume(m_p_code);
        if (m_Timer != null)
            m_Timer.cancel();
        m_Timer = new Timer();
        timerTask();

        if (M_AppContext.m_order_id != null && M_AppContext.m_order_id.length() > 0) {
            m_checkOrder();
        }

        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获得刘海属性
            NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    if (!notchScreenInfo.hasNotch) {

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.layoutInDisplayCutoutMode =
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                            lp.layoutInDisplayCutoutMode =
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                            getWindow().setAttributes(lp);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void m_onPaySuccessDo() {
        super.m_onPaySuccessDo();
        m_payDoc();
        M_AppContext.m_order_id = null;
        M_AppContext.m_is_paid_success = false;
        if (m_popup_more != null)
            m_popup_more.dismiss();
    }

    @Override
    public void m_onPayFalseDo() {
        super.m_onPayFalseDo();
        m_toast("服务器繁忙，请稍候确认支付结果");
        M_AppContext.m_order_id = null;
        M_AppContext.m_is_paid_success = false;
    }

    public void initActivity() {
        if (m_isFirstIn) {
            m_isFirstIn = false;

            m_is_third_part = getIntent().getBooleanExtra("is_third_part", false);

            if (m_p_code == null || m_p_code.equals("")) {
                M_ZLog.log("通过文件管理器直接打开");
                m_isOpenByOthers = true;
                initInCreate(onCreateBundle);
            } else {
                if (!m_isReadOnLine) {
                    initInCreate(onCreateBundle);
                } else {
                    // 先下载docSrcXML文件的代码
                    getFileNewInfo(new M_RequestCallBack<String>() {

                        @Override
                        public void onSuccess(String responseInfo) {
                            M_ZLog.log("在MuPDFActivity中调用，m_sfoperation.downloadDocSrcXML下载描述文件");
                            if (m_book_id == null)
                                m_sfoperation.downloadDocSrcXML(m_p_code);
                            else
                                m_sfoperation.downloadDocSrcXML(m_p_code, m_book_id, m_password);
                        }

                        @Override
                        public void onFailure(Exception error, Request request) {

                        }
                    });
                }
            }
        }
    }

    public void initInCreate(Bundle bundle) {
        Intent intent = getIntent();
        mAlertBuilder = new AlertDialog.Builder(this);
        if (core == null) {
            core = (Doc88Core) getLastNonConfigurationInstance();
            M_ZLog.log(getClass(), "core获取上一次切换窗口时的状态");
            if (bundle != null && bundle.containsKey("FileName")) {
                m_fileName = bundle.getString("FileName");
            }
        }
        if (core == null) {
            byte[] buffer = null;
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri.toString().startsWith("content://")) {
                    // 先把内容保存到本地文件，再按文件路径打开
                    String reason = null;
                    // true while the buffer has been allocated but not yet saved to a local file
                    boolean keepBuffer = false;
                    try {
                        InputStream is = getContentResolver().openInputStream(uri);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        for (int len; (len = is.read(chunk)) != -1; ) {
                            bos.write(chunk, 0, len);
                        }
                        buffer = bos.toByteArray();
                        keepBuffer = true;
                        is.close();

                        String filename = Uri.decode(uri.getEncodedPath());
                        int lastIndex = filename.lastIndexOf("/");
                        String nameStr = filename.substring(lastIndex + 1, filename.length());
                        if (nameStr != null && nameStr.startsWith(".")) {
                            nameStr = nameStr.substring(1, nameStr.length());
                        }
                        File f = M_FileService.createDownloadFile(nameStr);
                        m_FilePath = M_FileService.makeFileDir(f.getPath());
                        m_fileService.saveToWhere(m_FilePath, buffer);
                        keepBuffer = false;
                        uri = Uri.parse(m_FilePath);
                        intent.setData(uri);
                        buffer = null;
                    } catch (OutOfMemoryError e) {
                        System.out.println("Out of memory during buffer reading");
                        reason = e.toString();
                    } catch (Exception e) {
                        if (!keepBuffer) {
                            buffer = null;
                        }
                        System.out.println("Exception reading from stream: " + e);

                        // Handle view requests from the Transformer Prime's file manager
                        try {
                            Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                            if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                                String dataPath = cursor.getString(0);
                                if (dataPath == null) {
                                    reason = "Couldn't parse data in intent";
                                } else {
                                    uri = Uri.parse(dataPath);
                                }
                            }
                            cursor.close();
                        } catch (Exception e2) {
                            System.out.println("Exception in Transformer Prime file manager code: " + e2);
                            reason = e2.toString();
                        }
                    }
                    if (reason != null) {
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putString("cannot_open_reason", reason);
                        Message message = new Message();
                        message.what = SHOW_CANT_OPEN_DOCUMENT;
                        message.setData(bundle);
                        m_Handler.sendMessage(message);
                        return;
                    }
                }

                if (buffer != null) {
                    core = openBuffer(buffer, intent.getType());
                } else {
                    M_ZLog.log(getClass(), "uri为实际路径，直接打开文件");
                    M_ZLog.log("即将打开文件路径为" + Uri.decode(uri.getEncodedPath()));
                    if (m_isOpenByOthers) {
                        try {
                            addToLocalhost(new File(Uri.decode(uri.getEncodedPath())));
                            M_ZLog.log("本地文件添加到localhost成功");
                        } catch (DbException e) {
                            e.printStackTrace();
                            M_ZLog.log("本地文件添加到localhost失败");
                        }
                    }
                    core = openFile(Uri.decode(Uri.encode(uri.toString())));
                }
                M_SearchTaskResult.set(null);
            }

            if (core != null && core.needsPassword()) {
                m_isNeedsPassword = true;
                SharedPreferences pm = getSharedPreferences("READER_PASSWORD_RECODE", MODE_PRIVATE);
                String pswd = pm.getString(getIntent().getStringExtra("md5"), "");
                if (!core.authenticatePassword(pswd)) {
                    Message message = new Message();
                    message.what = REQUEST_PASSWORD;
                    message.setData(bundle);
                    m_Handler.sendMessage(message);
                } else {
                    try {
                        if (!m_is_task_work)
                            initReadingLog();
                        if (m_hasOnlineDoc && !m_is_task_work)
                            m_uploadFoot();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = CREATE_UI;
                    message.setData(bundle);
                    m_Handler.sendMessage(message);
                    m_initDocInfo();
                }
                return;
            }
            if (core != null && core.countPages() == 0) {
                core = null;
            }
        }

        if (core == null) {
            if (m_p_code == null || m_p_code.equals("")
                    || m_p_code.substring(m_p_code.length() - 4, m_p_code.length() - 3).equals(".")) {
                M_Toast.showToast(this, "文档信息异常，加载失败", Toast.LENGTH_SHORT);
                return;
            }
            Message message = Message.obtain();
            Bundle msgBundle = new Bundle();
            msgBundle.putString("message", "文档尝试转码中，请稍候");
            message.setData(msgBundle);
            message.what = WAIT_5_SECONDE;
            m_Handler.sendMessage(message);
            if (m_p_code != null)
                m_sfoperation.clearTheDoc(m_p_code);

            if (requestCount > 4) {
                M_Toast.showToast(M_MuPDFActivity.this, "暂时无法查看，请稍候再试", Toast.LENGTH_SHORT);
                onDestroyDo();
                finish();
                return;
            }
            requestCount++;
            m_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    M_ZLog.log("等待5秒");
                    m_Handler.sendEmptyMessage(RETRY_DOWNLOAD);
                }
            }, 5000);
        } else {
            try {
                if (!m_is_task_work)
                    initReadingLog();
                if (m_hasOnlineDoc && !m_is_task_work)
                    m_uploadFoot();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = CREATE_UI;
            message.setData(bundle);
            m_Handler.sendMessage(message);
            m_initDocInfo();
        }
    }

	/**
	 * 添加文档到本地库
	 * @param file
	 * @throws DbException
	 */
	private void addToLocalhost(File file) throws DbException {
		if(m_dbUtils == null)
			m_dbUtils = M_AppContext.getDbUtils();
		// The path goes through the same encode/decode round trip as when it is stored, so the
		// lookup matches saved rows.
		M_DocLocal m_DocLocal = m_dbUtils
				.findFirst(Selector
						.from(M_DocLocal.class)
						.where("file_path", "=",
								Uri.decode(Uri.encode(file.getPath())))
						.and("username", "=", M_AppContext.getM_user().getUsername()));
		if (m_DocLocal == null) {
			m_DocLocal = new M_DocLocal();
			String filename = file.getName();
			// Assumes a three-letter extension: "report.pdf" gives format "pdf" and title
			// "report". Names shorter than four characters make substring throw.
			m_DocLocal.setDocformat(file.getName()
					.substring(filename.length() - 3, filename.length())
					.toLowerCase());
			

			m_DocLocal.setDate(new Date());
			m_DocLocal.setFile_path(Uri.decode(Uri.encode(file.getPath())));
			m_DocLocal.setUsername(M_AppContext.getM_user().getUsername());
			m_DocLocal.setTitle(file.getName().substring(0,
					filename.length() - 4));
			M_ZLog.log("文件类型为：" + m_DocLocal.getDocformat());
			M_ZLog.log("文件名为：" + m_DocLocal.getTitle());
			m_dbUtils.save(m_DocLocal);
		} else {
			M_ZLog.log("文件" + file.toString() + "已存在");
		}
	}


	/**
	 * 上传文档阅读足迹
	 */
	private void m_uploadFoot() {
		// A p_id in the intent wins; otherwise the one from the parsed XML is used; if neither
		// exists, it is resolved from m_p_code.
		String p_id = getIntent().getStringExtra("p_id");
		if (m_xml != null) {
			if (p_id == null || p_id.length() == 0) {
				p_id = m_xml.getP_id();
			}
		}
		if (p_id != null && p_id.length() > 0) {
			// Upload failures are ignored; the footprint is not retried.
			if (p_id != null && p_id.length() > 0) {
				M_Doc88Api.m_updateFootprint(p_id, new M_RequestCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								M_ZLog.log("提交结果：" + result
										+ "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
							}

							@Override
							public void onFailure(Exception error, Request m_call) {
								
							}
				});
			}
		} else {
			//根据p_code查询文档id
			M_Doc88Api.m_pcodeToPid(m_p_code,
					new M_RequestCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							try {
								// Only the first element of the result array is used; an empty
								// array sends nothing.
								JSONArray array = new JSONArray(result);
								if (array.length() > 0) {
									JSONObject object = array.getJSONObject(0);
									String pid = M_JsonUtil.m_getString(object, "p_id");
									// Caches the resolved id in the intent so later calls skip the
									// p_code lookup.
									getIntent().putExtra("p_id", pid);
									if (pid != null && pid.length() > 0) {
										M_Doc88Api.m_updateFootprint(pid,
												new M_RequestCallBack<String>() {
													@Override
													public void onSuccess(String result) {
														M_ZLog.log("提交结果：" + result
																+ "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
													}
													@Override
													public void onFailure(Exception error, Request m_call) {
														
													}
										});
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Exception error, Request m_call) {
							
						}
					});
		}
	}

	//初始化阅读记录
	public void initReadingLog() throws DbException {
		final Intent intent = getIntent();
		M_User m_user = M_AppContext.getM_user();
		// Read before the task-work check, so the intent must carry data even when the method
		// returns early.
		String file_path = Uri.decode(intent.getData().getEncodedPath());
		if (m_is_task_work)
			return;
		if (m_isReadOnLine == true) {
			// Online logs are keyed by user and p_code; m_xml must already be parsed here.
			readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class).where("username", "=", m_user.getUsername())
											 .and("p_code", "=", m_p_code));
			M_DocLib m_DocLib = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("p_code", "=", m_p_code)
									.and("username", "=", M_AppContext.getM_user().getUsername()));
			if (m_DocLib != null) {
				if (m_DocLib.getImage() == null
						|| m_DocLib.getImage().length() == 0) {
					m_DocLib.setImage(m_xml.getP_pic());
					m_dbUtils.update(m_DocLib);
				}
			}

			if (readingLog == null) {
				readingLog = new M_ReadingLog();
				readingLog.setUsername(m_user.getUsername());
				readingLog.setDate(new Date());
				readingLog.setDocformat(m_getDocFormat(m_xml
						.getP_doc_format()));

				readingLog.setImage(m_xml.getP_pic());
				readingLog.setP_code(m_p_code);
				readingLog.setP_id(m_xml.getP_id());
				readingLog.setM_file_path(m_local_path);
				readingLog.setPage(0);
				readingLog.setPagecount(m_xml.getP_pagecount());
				readingLog.setTitle(m_xml.getP_name());
				m_dbUtils.save(readingLog);
				// Re-read after saving so readingLog is the stored row rather than the unsaved
				// object.
				readingLog = m_dbUtils
						.findFirst(Selector
								.from(M_ReadingLog.class)
								.where("username", "=", m_user.getUsername())
								.and("p_code", "=", m_p_code));
			} else {
				readingLog.setDate(new Date());
				readingLog.setM_file_path(m_local_path);
				readingLog.setP_code(m_p_code);
				readingLog.setP_id(m_xml.getP_id());
				readingLog.setImage(m_xml.getP_pic());
				readingLog.setDocformat(m_getDocFormat(m_xml
						.getP_doc_format()));
				readingLog.setTitle(m_xml.getP_name());
				readingLog.setPagecount(m_xml.getP_pagecount());
				// Only the date column is written; the other values set above stay on the
				// in-memory object.
				m_dbUtils.update(readingLog, "date");
			}

		} else {//离线阅读
			// Example: "/sdcard/a/book.PDF" gives m_fileName "book" and m_format "pdf". The name
			// must contain a '.', or substring throws.
			int x = file_path.lastIndexOf('/');
			String fileName;
			if (x == -1) {
				fileName = file_path;
			} else {
				fileName = file_path.substring(x + 1);
			}
			m_fileName = fileName.substring(0, fileName.lastIndexOf("."));// 文件名
			m_format = fileName.substring(fileName.lastIndexOf(".") + 1,
					fileName.length()).toLowerCase();// 获取文件后缀名
			M_DocLib m_DocLib = m_dbUtils.findFirst(Selector
									.from(M_DocLib.class)
									.where("file_path", "=", Uri.decode(Uri.encode(m_FilePath)))
									.and("username", "=", M_AppContext.getM_user().getUsername()));
			// p_code and p_id come from the library entry only when none was supplied.
			if (m_p_code == null || m_p_code.length() == 0) {
				if (m_DocLib != null) {
					m_p_code = m_DocLib.getP_code();
					m_p_id = m_DocLib.getP_id();
				}
			}
			// Finds an older row whose p_code holds the file path, moves the path into file_path
			// and sets the real p_code, so the lookup by file_path below finds it.
			readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
											.where("username", "=",	m_user.getUsername()).and("p_code", "=", file_path));
			if (readingLog != null) {
				readingLog.setP_code("");
				readingLog.setM_file_path(file_path);
				readingLog.setP_code(m_p_code);
				m_dbUtils.saveOrUpdate(readingLog);
			}

			readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
							.where("username", "=", m_user.getUsername())
							.and("file_path", "=", file_path));
			if (readingLog == null) {
				readingLog = new M_ReadingLog();
				readingLog.setUsername(m_user.getUsername());
				readingLog.setDate(new Date());
				readingLog.setDocformat(m_getDocFormat(m_format));
				readingLog.setP_code(m_p_code);
				readingLog.setP_id(m_p_id);
				readingLog.setM_file_path(file_path);
				readingLog.setPage(0);
				// The page count comes from the open document, so core must already be loaded.
				readingLog.setPagecount(core.countPages());
				readingLog.setTitle(m_fileName);

				if (m_DocLib != null) {
					readingLog.setImage(m_DocLib.getImage());
					
				}
				m_dbUtils.saveOrUpdate(readingLog);
				readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
								.where("username", "=", m_user.getUsername())
								.and("file_path", "=", file_path));
			} else {
				readingLog.setDate(new Date());
				readingLog.setPagecount(core.countPages());
				if(m_DocLib != null)
				{
					readingLog.setImage(m_DocLib.getImage());
				}
				readingLog.setP_code(m_p_code);
				readingLog.setP_id(m_p_id);
				readingLog.setM_file_path(file_path);
				readingLog.setTitle(m_fileName);
				m_dbUtils.saveOrUpdate(readingLog);
			}
		}
	}


	public void requestPassword(final Bundle savedInstanceState) {
		final M_PasswordInputDialog.Builder m_builder = new M_PasswordInputDialog.Builder(this);
		m_builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface m_dialog, int arg1) {
						// Cleared before dismiss so the dismiss listener does not close the
						// reader; any other dismissal, such as back, leaves it true and ends the
						// activity.
						m_builder.m_toFinish = false;
						if (core.authenticatePassword(m_builder.m_input
														.getText().toString())) {

							SharedPreferences sp = getSharedPreferences(
									"READER_PASSWORD_RECODE", MODE_PRIVATE);
							// The password is remembered under the intent's "md5" extra only when
							// the user ticked the option.
							if (m_builder.m_isCheck) {
								sp.edit()
										.putString(
												getIntent().getStringExtra(
														"md5"),
												m_builder.m_input.getText()
														.toString()).apply();
							}
							// Errors while logging are swallowed so the handler message below is
							// still sent.
							try {
								// 保存阅读记录
								if (!m_is_task_work) {
									initReadingLog();
								}
								if (m_hasOnlineDoc && !m_is_task_work) {
									m_uploadFoot();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// What 6 signals a correct password and what 11 a wrong one; both
							// carry savedInstanceState. m_Handler must be set before this dialog
							// is shown.
							Message m_msg = new Message();
							m_msg.what = CREATE_UI;
							m_msg.setData(savedInstanceState);
							m_Handler.sendMessage(m_msg);
							m_initDocInfo();
							m_dialog.dismiss();
						} else {
							m_dialog.dismiss();
							Message m_msg = new Message();
							m_msg.what = REQUEST_PASSWORD;
							m_msg.setData(savedInstanceState);
							m_Handler.sendMessage(m_msg);
						}
					}
				});
		m_builder.setNegativeButton("再想想",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_builder.m_toFinish = false;
						dialog.dismiss();
						onDestroyDo();
						finish();
					}
				});
		m_builder.setM_onDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface m_dialog) {
				if (m_builder.m_toFinish) {
					onDestroyDo();
					finish();
				}
			}
		});
		m_builder.create().show();
	}

    /**
     * 阅读页面的渲染方法
     **/
    public void createUI(Bundle savedInstanceState) {
        M_ZLog.log(getClass(), "createUI");
        if (core == null)
            return;

        mDocView = new M_MuPDFReaderView(this) {
            /**执行DocMotion更新进度*/
            @Override
            protected void onMoveToChild(int i) {
                if (core == null){
                    return;
                }
                M_ZLog.e("调用smartMove后更新进度");
                setMarkButton();
                // Main, Annot and Accept refresh the full progress display. Search only refreshes
                // the page number, and the other modes refresh neither.
                if (mTopBarMode == TopBarMode.Main || mTopBarMode == TopBarMode.Annot || mTopBarMode == TopBarMode.Accept) {
                    updateProcess();
                } else if (mTopBarMode == TopBarMode.Search) {
                    // The child index can be past the last page, so it is clamped to countPages()
                    // - 1 before display.
                    updatePageNumView(i < core.countPages() ? i : core.countPages() - 1);
                }
                m_getPostil();

                super.onMoveToChild(i);
            }

            @Override
            protected void onTapMainDocArea(final float x, final float y) {
                if (isShowPostil && mDocView.getDisplayedView() instanceof M_MuPDFPageView) {

                    M_MuPDFPageView mupdfPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                    //图片放大或缩小的比例
                    float scale = mupdfPageView.mSourceScale * mupdfPageView.getWidth() / mupdfPageView.mSize.x;

                    float xx = (x - mupdfPageView.getLeft()) / scale;
                    float yy = (y - mupdfPageView.getTop()) / scale;
                    int index = mDocView.getDisplayedViewIndex();
                    M_ZLog.log("onTapMainDocArea:");
                    // The displayed index is clamped to the last real page before it becomes a
                    // page number.
                    if (index >= core.countPages()) {
                        index = core.countPages() - 1;
                    }

                    // Postil lookup uses 1-based page numbers as strings: index 0 becomes "1".
                    String page = "" + (index + 1);
                    M_PostilUtil.m_isClickPostil(xx, yy, m_getFileId(), page, new M_PostilUtil.M_PostilUtilCallBack<PostilDbDetail>() {
                        @Override
                        public void onHandleSuccess(PostilDbDetail mPostilDbDetail) {
                            if (mPostilDbDetail != null) {
                                M_MuPDFPageView muPdfPageView2 = (M_MuPDFPageView) mDocView.getDisplayedView();
                                if (muPdfPageView2 != null) {

                                    ArrayList<RectF> postilRectArr = mPostilDbDetail.getM_areas();

                                    if (postilRectArr != null && postilRectArr.size() > 0) {
                                        muPdfPageView2.setM_postilSelected(mPostilDbDetail);
                                        // The five drawn shape types pass true as the last
                                        // argument of m_showTipView; text-based postils pass
                                        // false.
                                        if (mPostilDbDetail.getM_type().equals("shapePencil") || mPostilDbDetail.getM_type().equals("line") || mPostilDbDetail.getM_type().equals("indicate_line") || mPostilDbDetail.getM_type().equals("square") || mPostilDbDetail.getM_type().equals("circle")) {

                                            m_showTipView(postilRectArr, x, y, true, true);

                                        } else {
                                            m_showTipView(postilRectArr, x, y, true, false);
                                        }
                                    }
                                }
                            }else{
                                // A tap that hits no postil falls back to normal tap handling.
                                m_tapMainArea();
                            }
                        }

                        @Override
                        public void onHandleFailure(PostilDbDetail mPostilDbDetail) {

                        }
                    });
                } else {
                    m_tapMainArea();
                }
            }

            private void m_tapMainArea() {
                if (isPointPostil) {
                    // While placing postils, a tap toggles the postil bar instead of the reader
                    // buttons.
                    postilShow(!isPageTopPoint);
                } else {
                    if (!mButtonsVisible) {
                        //如果正在阅读
                        if (m_is_reading) {
                            // While text is being read aloud, a tap opens the TTS settings instead
                            // of showing the buttons.
                            onTTsSettingClick(null);
                        } else {
                            showButtons();
                        }
                    } else {
                        hideButtons();
                    }
                }
            }

            @Override
            protected void onLongPressTapMainDocArea(MotionEvent ev) {
                // Long-press text selection is ignored while pointSelect is set.
                if (pointSelect) {
                    return;
                }
                if (mTopBarMode == TopBarMode.Main) {
                    hideButtons();
                }

                core.textLines(0);
                M_MuPDFActivity.this.OnCopyTextButtonClick(null);
                // Opens the magnifier at the press point. It follows the finger in onSelecting and
                // closes in onSelectingUp.
                m_mv.startViewToRoot(ev.getX(), ev.getY());

                updateProcess();
            }

            @Override
            public void onFirstPageLeft() {
                // Swiping past the first or last page brings the buttons back.
                if (!mButtonsVisible) {
                    showButtons();
                }
            }

            @Override
            public void onLastPageRight() {
                if (!mButtonsVisible) {
                    showButtons();
                }
            }

            @Override
            protected void onDocMotion() {
                // Any document movement hides the buttons, but only in Main mode; other bars stay
                // visible.
                if (mTopBarMode == TopBarMode.Main) {
                    hideButtons();
                }
                updateProcess();
            }

            @Override
            protected void onHit(Hit item) {
                switch (mTopBarMode) {
                    // Only a hit on an annotation switches Annot into Delete mode; any other hit
                    // leaves the mode unchanged.
                    case Annot:     //只有点击到了选中注释模式 才是删除注释模式
                        if (item == Hit.Annotation) {
                            MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_show_menu_click");
                            showButtons();
                            mTopBarMode = TopBarMode.Delete;
                            m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());

                        }
                        break;

                    case Delete:    //退出了删除注释模式  又变回了选中注释模式
                        // Delete drops back to Annot and then falls through into default, so the
                        // annotation is also deselected.
                        mTopBarMode = TopBarMode.Annot;
                        m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
                    default:
                        M_MuPDFView muPdfPageView = (M_MuPDFView) mDocView.getDisplayedView();
                        //清楚所有的选中项
                        if (muPdfPageView != null) {
                            muPdfPageView.deselectAnnotation();
                        }
                        break;
                }
            }

            @Override
            public void onSelectingUp(float x, float y) {
                super.onSelectingUp(x, y);

                //判断手松开的时候文字是否选中
                M_MuPDFPageView muPdfPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                if (muPdfPageView != null) {
                    List<RectF> arr = muPdfPageView.m_getSelectAreas();
                    if (arr != null && arr.size() > 0) {
                        // Null is passed when the release ends with no text selected.
                        m_showTipView(arr, x, y);
                    } else {
                        m_showTipView(null, x, y);
                    }

                }
                m_mv.closeViewToRoot();
            }

            @Override
            public void onSelecting(float x, float y) {
                M_ZLog.log("onselecting");
                m_mv.setXY(x, y);
            }

            // 画笔的坐标
            public void touch_up(float x, float y) {
                super.touch_up(x, y);
                // Without paint settings nothing is recorded, and the deselect and cancel step at
                // the end is skipped too.
                if (paintBean == null) {
                    return;
                }
                // "shapePencil" builds postils from freehand strokes, one per stroke array. Every
                // other type builds a single postil from the current text selection.
                if (paintBean.getType().equals("shapePencil")) {
                    int index = mDocView.getDisplayedViewIndex();
                    // All strokes from one gesture share this timestamp as both create and update
                    // time.
                    String updateTime = System.currentTimeMillis() + "";
                    if (index >= core.countPages()) {
                        index = core.countPages() - 1;
                    }
                    // Converts the clamped 0-based index into the 1-based page number stored on
                    // the postil.
                    index++;

                    if (mDocView.getPointDraw() != null) {
                        for (PointF[] pointFs : mDocView.getPointDraw()) {
                            PostilDbDetail mPostilDb = new PostilDbDetail();
                            mPostilDb.setM_token(M_AppContext.getM_user().getTokenid());
                            mPostilDb.setP_code(m_getFileId());
                            mPostilDb.setM_color(paintBean.getColor());
                            mPostilDb.setDb_id(M_CreateGUID.GenerateGUID());
                            mPostilDb.setM_UpdataTime(updateTime);
                            mPostilDb.setM_createTime(updateTime);
                            mPostilDb.setPage(index + "");
                            StringBuffer buffer = new StringBuffer();
                            // An unrecognised child type still yields a record with only the
                            // common fields set, and that record is still added and uploaded.
                            switch (paintBean.getChildType()) {
                                case "square":
                                    ArrayList<RectF> rectfs = new ArrayList<RectF>();
                                    // Square, line and indicate_line keep only the first and last
                                    // points of the stroke. A stroke from (10,20) to (50,80) is
                                    // stored as "10.0,20.0|50.0,80.0". Each stroke array must hold
                                    // at least one point.
                                    rectfs.add(new RectF(pointFs[0].x, pointFs[0].y, pointFs[pointFs.length - 1].x, pointFs[pointFs.length - 1].y));
                                    buffer = buffer.append(pointFs[0].x + "," + pointFs[0].y + "|" + pointFs[pointFs.length - 1].x + "," + pointFs[pointFs.length - 1].y);
                                    mPostilDb.setM_type("square");
                                    mPostilDb.setM_areas(rectfs);
                                    mPostilDb.setM_rect(buffer.toString());
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());
                                    break;
                                case "line":
                                    ArrayList<RectF> rectlines = new ArrayList<RectF>();
                                    rectlines.add(new RectF(pointFs[0].x, pointFs[0].y, pointFs[pointFs.length - 1].x, pointFs[pointFs.length - 1].y));
                                    buffer = buffer.append(pointFs[0].x + "," + pointFs[0].y + "|" + pointFs[pointFs.length - 1].x + "," + pointFs[pointFs.length - 1].y);
                                    mPostilDb.setM_type("line");
                                    mPostilDb.setM_areas(rectlines);
                                    mPostilDb.setM_rect(buffer.toString());
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());
                                    break;
                                case "circle":
                                    ArrayList<RectF> rectlistcircle = new ArrayList<RectF>();
                                    for (PointF mPoint : pointFs) {
                                        // Each point becomes a zero-size RectF so m_postilRect can
                                        // work over all stroke points.
                                        rectlistcircle.add(new RectF(mPoint.x, mPoint.y, mPoint.x, mPoint.y));
                                    }
                                    ArrayList<RectF> rectCircle = new ArrayList<RectF>();
                                    mPostilDb.setM_type("circle");
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());
                                    // m_postilRect must return at least four comma-separated
                                    // floats (left, top, right, bottom). Fewer parts or a
                                    // non-number throws here.
                                    String[] to = m_postilRect(rectlistcircle).split(",");
                                    float left = Float.valueOf(to[0]);
                                    float top = Float.valueOf(to[1]);
                                    float right = Float.valueOf(to[2]);
                                    float bottom = Float.valueOf(to[3]);
                                    rectCircle.add(new RectF(left, top, right, bottom));
                                    mPostilDb.setM_areas(rectCircle);
                                    mPostilDb.setM_rect(to[0] + "," + to[1] + "," + to[2] + "," + to[3]);

                                    break;
                                case "shapePencil":
                                    ArrayList<RectF> rectlistpencil = new ArrayList<RectF>();

                                    for (PointF mPoint : pointFs) {
                                        rectlistpencil.add(new RectF(mPoint.x, mPoint.y, mPoint.x, mPoint.y));
                                    }
                                    mPostilDb.setM_type("shapePencil");
                                    mPostilDb.setM_areas(rectlistpencil);
                                    // A freehand pencil keeps every point in its areas, while its
                                    // rect string comes from m_postilRect over those points.
                                    mPostilDb.setM_rect(m_postilRect(rectlistpencil));
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());

                                    break;
                                case "indicate_line":
                                    ArrayList<RectF> rectindicateline = new ArrayList<RectF>();

                                    rectindicateline.add(new RectF(pointFs[0].x, pointFs[0].y, pointFs[pointFs.length - 1].x, pointFs[pointFs.length - 1].y));
                                    buffer = buffer.append(pointFs[0].x + "," + pointFs[0].y + "|" + pointFs[pointFs.length - 1].x + "," + pointFs[pointFs.length - 1].y);
                                    mPostilDb.setM_type("indicate_line");
                                    mPostilDb.setM_areas(rectindicateline);
                                    mPostilDb.setM_rect(buffer.toString());
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());

                                    break;
                            }

                            // Each new postil is kept in postilDbDetailList so the Accept and
                            // Reject buttons can act on this session's postils. It is drawn on the
                            // page and uploaded right away.
                            postilDbDetailList.add(mPostilDb);
                            M_MuPDFPageView mPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                            mPageView.addPostilBoxes(mPostilDb);
                            //直接上传
                            M_PostilUtil.m_addPostil(M_MuPDFActivity.this, mPostilDb);

                        }
                    }
                } else {
                    int index = mDocView.getDisplayedViewIndex();
                    if (index >= core.countPages()) {
                        index = core.countPages() - 1;
                    }
                    index++;
                    String type = paintBean.getType();
                    String updateTime = System.currentTimeMillis() + "";

                    if (mDocView.getDisplayedView() instanceof M_MuPDFPageView) {
                        M_MuPDFPageView mPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                        List<RectF> arr = mPageView.m_getSelectAreas();
                        // A text postil is created only when something is selected.
                        if (arr.size() > 0) {
                            PostilDbDetail mPostilDb = new PostilDbDetail();
                            mPostilDb.setM_token(M_AppContext.getM_user().getTokenid());
                            mPostilDb.setP_code(m_getFileId());
                            mPostilDb.setM_color(paintBean.getColor());
                            mPostilDb.setDb_id(M_CreateGUID.GenerateGUID());
                            mPostilDb.setM_UpdataTime(updateTime);
                            mPostilDb.setM_createTime(updateTime);
                            mPostilDb.setM_opacity(paintBean.getO() + "");
                            // Highlights are stored with stroke width 0. Other text marks keep the
                            // paint's width.
                            mPostilDb.setSw(paintBean.getType().equals("highlight") ? 0 : paintBean.getSw());
                            mPostilDb.setPage(index + "");
                            mPostilDb.setM_type(type);

                            ArrayList<RectF> rectt = new ArrayList<RectF>();
                            // The selection is copied into a new list before it is stored on the
                            // postil.
                            rectt.addAll(arr);

                            mPostilDb.setM_rect(m_postilRect(rectt));
                            // Strikeouts store areas converted by PencilListToSt; the rect string
                            // is still built from the original selection.
                            mPostilDb.setM_areas("strikeout".equals(type) ? PencilListToSt(arr) : rectt);
                            postilDbDetailList.add(mPostilDb);

                            ((M_MuPDFPageView) mDocView.getDisplayedView()).addPostilBoxes(mPostilDb);
                            M_PostilUtil.m_addPostil(M_MuPDFActivity.this, mPostilDb);

                        }
                    }
                }

                // After any recorded draw, selection, text selection and the in-progress drawing
                // are all cleared.
                M_MuPDFView muPdfPageView = (M_MuPDFView) mDocView.getDisplayedView();
                if (muPdfPageView != null) {
                    muPdfPageView.deselectAnnotation();
                    muPdfPageView.deselectText();
                    muPdfPageView.cancelDraw();
                }
            }
        };

        //获取用户设置的阅读偏好  翻页效果和适应宽度
        SharedPreferences sf = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        // READER_READ_MODE 0 means horizontal paging; any other stored value means vertical.
        int readMode = sf.getInt("READER_READ_MODE", 0);
        if (readMode == 0) {
            mDocView.setModeToHorizontal(true);
        } else {
            mDocView.setModeToHorizontal(false);
        }
        m_scaleToFitWidth();
        String md5 = "";
        if (m_isReadOnLine) {
            // Doc type 1 marks online reading and 0 marks a local file.
            core.setDocType(1);
        } else {
            core.setDocType(0);
        }

        // The MD5 is used only for files without a valid p_code, and it is computed only when none
        // is known yet. On IOException, m_md5 keeps its previous value and that value is passed
        // on.
        if (!M_BaseUtil.m_isP_code(m_p_code)) {

            if (!M_StringUtils.m_isNotEmptyString(m_md5)) {
                try {
                    m_md5 = M_Md5Util.getFileMD5String(new File(m_local_path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            md5 = m_md5;
        }
        // Stays 0 when newXml is null.
        long annotate_time = 0;
        if (newXml != null) {
            annotate_time = newXml.getAnnotate_time();
        }
        m_adapter = new M_MuPDFPageAdapter(this, this, core, m_p_code, md5, isShowPostil, annotate_time);
        M_AppContext.getM_bgds(getApplication(), bgds -> {
                m_adapter.setBgds(bgds);
                if (m_hasOnlineDoc && m_xml != null) {
                    // Only an online document whose trimmed p_state is "4" gets the extra last
                    // page in the adapter.
                    if (m_xml.getP_state().trim().equals("4")) {
                        m_adapter.setM_has_last_page(true);
                    }
                }
                mDocView.setAdapter(m_adapter);
                //设置文档阅读页背景色
                mDocView.setBackgroundResource(R.color.doc88_gray_99);
                makeButtonsView();
                //设置seekbar进度条
                int tempp = Math.max(core.countPages() - 1, 1);
                int sliderScale = 10;
                // Slider steps per page, rounded up from 10 / (pages - 1) and doubled. For 5
                // pages: tempp = 4, (10 + 3) / 4 = 3, res = 6. For 100 pages: res = 2. Math.max
                // keeps tempp at least 1, so one-page or empty documents do not divide by zero.
                m_PageSliderRes = ((sliderScale + tempp - 1) / tempp) * 2;
                //initContraollors
                if (mDocView.findViewById(R.id.doc_reader_tts_setting) != null) {
                    mDocView.findViewById(R.id.doc_reader_tts_setting).setOnClickListener(M_MuPDFActivity.this::onTTsSettingClick);
                }
                m_DocTitle.setText(m_fileName);
                m_PageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Adding half a step rounds to the nearest page. With res 6, progress 9
                        // gives (9 + 3) / 6 = page 2.
                        mDocView.setDisplayedViewIndex((seekBar
                                .getProgress() + m_PageSliderRes / 2)
                                / m_PageSliderRes);
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_progress_drag");
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Uses the same rounding as onStopTrackingTouch, so the page shown while
                        // dragging is the page that opens on release.
                        updatePageNumView((progress + m_PageSliderRes / 2)
                                / m_PageSliderRes);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                });

                m_searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_search_click");
                        searchModeOn();
                    }
                });
                m_doc_reader_mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        M_MuPDFActivity.this.m_onAddBookmarkButtonClick(view);

                    }
                });

                m_showIndex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_my_mark_click");
                        Intent intent = new Intent(M_MuPDFActivity.this, M_MarkActivity.class);
                        // The p_code sent to the bookmark screen comes from
                        // M_DocSrcStateUtil.m_p_code, not from this activity's field.
                        intent.putExtra("p_code", M_DocSrcStateUtil.m_p_code);
                        M_ZLog.log("即将读取标签：" + m_p_code);

                        startActivityForResult(intent, SELECT_MARK);
                    }
                });
                //下方三样图标设置
                if (m_hasOnlineDoc && m_hasLocalDoc) {
                    m_scrollMode.setVisibility(View.VISIBLE);
                    m_doc_reader_transfer.setVisibility(View.GONE);
                    m_doc_reader_share.setVisibility(View.VISIBLE);
                    m_likeButton.setVisibility(View.GONE);

                } else if (m_isReadOnLine) {
                    m_doc_reader_transfer.setVisibility(View.GONE);
                    m_doc_reader_share.setVisibility(View.VISIBLE);
                    m_scrollMode.setVisibility(View.GONE);
                } else {
                    m_doc_reader_transfer.setVisibility(View.VISIBLE);
                    m_doc_reader_share.setVisibility(View.GONE);
                    m_likeButton.setVisibility(View.GONE);
                    m_scrollMode.setVisibility(View.VISIBLE);
                }
                //任务阅读
                if (m_is_task_work) {
                    m_doc_reader_share.setVisibility(View.GONE);
                    m_likeButton.setVisibility(View.GONE);
                    m_scrollMode.setVisibility(View.VISIBLE);
                }

                //阅读页  论注按钮
                doc_reader_point.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A default user gets a login prompt instead of entering postil mode.
                        if (M_AppContext.isDefaultUser()) {
                            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(M_MuPDFActivity.this);
                            builder.setMessage("您尚未登录\n该操作登录后同步批注");
                            builder.isForVip(true);
                            builder.create().show();
                        } else {
                            hideButtons();
                            isPointPostil = true;
                            postilShow(true);
                        }
                    }
                });

                //接受
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At least one new postil is required. Accepting clears the list, so a
                        // later Reject no longer deletes these postils.
                        if (postilDbDetailList.size() == 0) {
                            M_Toast.showToast(M_MuPDFActivity.this, "请添加批注");
                        } else {
                            isPointPostil = false;
                            postilShow(false);
                            postilDbDetailList.clear();
                            outPostil();
                        }
                    }
                });

                //拒绝
                cancelAcceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPointPostil = false;
                        postilShow(false);
                        M_MuPDFPageView muPdfPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                        ((M_MuPDFPageView) mDocView.getDisplayedView()).getM_postilDetails();

                        // Walks backwards because entries are removed inside the loop, and that
                        // keeps the indices still to visit valid.
                        for (int i = postilDbDetailList.size() - 1; i >= 0; i--) {
                            muPdfPageView.setM_postilSelected(postilDbDetailList.get(i));
                            muPdfPageView.m_removePostilSelected();
                            // The delete runs asynchronously while the entry is removed from the
                            // list at once. On failure, the box is redrawn on whatever page is
                            // displayed then, and it is not put back into the list.
                            M_PostilUtil.m_delPostil(M_MuPDFActivity.this, postilDbDetailList.get(i), new M_PostilUtil.M_PostilUtilCallBack<PostilDbDetail>() {
                                @Override
                                public void onHandleSuccess(PostilDbDetail mPostilDbDetail) {


                                }

                                @Override
                                public void onHandleFailure(PostilDbDetail mPostilDbDetail) {
                                    if (mDocView != null) {
                                        M_MuPDFPageView muPdfPageView = (M_MuPDFPageView) mDocView.getDisplayedView();

                                        if (muPdfPageView != null) {
                                            muPdfPageView.addPostilBoxes(mPostilDbDetail);
                                            M_Toast.showToast(M_MuPDFActivity.this, "删除失败，请稍后重试");
                                        }

                                    }
                                }
                            });
                            postilDbDetailList.remove(postilDbDetailList.get(i));
                        }

                        outPostil();
                    }
                });

                m_docReaderChangeScreen.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_changeScreen();
                    }
                });
                m_docReaderMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long m_readerMore_time = System.currentTimeMillis();
                        // Ignores a second tap within 1000 ms. The value -1 means no earlier tap,
                        // so the first tap always passes.
                        if ((m_readerMore_time - m_readerMore_current_time > 1000) || m_readerMore_current_time == -1) {

                            //•规定间隔内不能连续点击两次
                            m_readerMore_current_time = m_readerMore_time;

                            MobclickAgent.onEvent(M_MuPDFActivity.this, ("reader_share_click"));
                            M_ZLog.log("启动更多菜单面板");
                            //判断是书架文档还是收藏文档
                            if (m_isReadOnLine) {
                                //在线文档
                                if (!m_isInfoGetting && !m_isStateGetting && m_doc_info != null && m_doc_info.length() > 0) {
                                    m_has_info = true;
                                } else {
                                    m_has_info = false;
                                }
                            }
                            //任务阅读判断，只有中标单位可以操作
                            if (m_is_task_work && (m_is_my_selected == false)) {
                                m_toast("未中标的文档不能进行此操作");

                            } else {
                                m_initMenu();
                            }
                        }

                    }
                });

                m_doc_reader_transfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //中转到  收藏阅读
                        M_MuPDFActivity.this.m_transfer();
                    }
                });
                m_doc_reader_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isClicking guards against repeated taps, and the permission check ends
                        // the click before any share setup.
                        if (!M_AppContext.isClicking()) {
                            //规定间隔内不能连续点击两次
                            if (m_isNeedRequestPermission("请勿关闭文件管理权限")) {
                                return;
                            }
                            m_is_menu_opened = true;

                            UMImage thumb;

                            String share_title;

                            String share_content;
                            String share_url;
                            // The private link and password are used only when both are non-empty;
                            // otherwise the public p_code page is shared.
                            if ((m_private_password != null) && (m_private_password.length() > 0) && (m_private_url != null) && (m_private_url.length() > 0)) {
                                share_title = "《" + m_fileName + "》";
                                share_content = "  小生有幸阅读了《" + m_fileName + "》。冥冥中领悟到了点什么，快来读读吧！" + m_private_url;
                                share_url = m_private_url;
                            } else {
                                share_title = "《" + m_fileName + "》";
                                share_content = "小生有幸阅读了《" + m_fileName + "》。冥冥中领悟到了点什么，快来读读吧！" + M_AppContext.getWebRoot() + "p-" + m_p_code + ".html";

                                share_url = M_AppContext.getWebRoot() + "p-" + m_p_code + ".html";
                            }


                            if (m_cover_file == null) {

                                // Without a cover file, the launcher icon is shared as the
                                // thumbnail.
                                thumb = new UMImage(M_MuPDFActivity.this, R.mipmap.ic_launcher);
                            } else {
                                thumb = new UMImage(M_MuPDFActivity.this, m_cover_file);
                            }
                            M_ReaderSharePopupWindow popupWindow = new M_ReaderSharePopupWindow(M_MuPDFActivity.this, m_is_private_doc);
                            popupWindow.setM_onHideClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    m_removeHideView();
                                }
                            });
                            if ((m_private_password != null) && (m_private_password.length() > 0) && (m_private_url != null) && (m_private_url.length() > 0)) {

                                // Without source XML, the page count comes from core. The private
                                // branch then reports "pdf" while the public branch reports
                                // m_format.
                                if (m_xml == null) {
                                    popupWindow.m_init(share_url, share_content, thumb, share_title, m_private_password, "doc", core.countPages(), "pdf");
                                } else {
                                    popupWindow.m_init(share_url, share_content, thumb, share_title, m_private_password, "doc", m_xml.getP_pagecount(), m_xml.getP_doc_format());

                                }
                            } else {

                                if (m_xml != null) {

                                    popupWindow.m_init(share_url, share_content, thumb, share_title, "doc", m_xml.getP_pagecount(), m_xml.getP_doc_format());
                                } else {
                                    popupWindow.m_init(share_url, share_content, thumb, share_title, "doc", core.countPages(), m_format);

                                }
                            }


                            // The popup is shown only while m_isRuning is set.
                            if (m_isRuning) {
                                m_showHideView();
                                popupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                            }
                        }

                    }
                });

                m_scrollMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_onChangeScrollModeClick();
                    }
                });
                m_initCollectState();
                setButtonEnabled(m_searchBack, false);
                setButtonEnabled(m_searchFwd, false);

                m_searchText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        boolean haveText = s.toString().length() > 0;
                        setButtonEnabled(m_searchBack, haveText);
                        setButtonEnabled(m_searchFwd, haveText);
                        if (haveText) {
                            m_searchTextClear.setVisibility(View.VISIBLE);
                        } else {
                            m_searchTextClear.setVisibility(View.GONE);
                        }
                        //第一次搜索不是null关键是和上次的搜索不一样
                        if (M_SearchTaskResult.get() != null) {
                            if (!m_searchText.getText().toString().equals(M_SearchTaskResult.get().txt)) {
                                M_SearchTaskResult.set(null);
                                mDocView.resetupChildren();
                            }
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });

                m_searchTextClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_searchText.setText("");
                    }
                });

                m_searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Both the IME Done action and a hardware Enter start a forward search.
                        // Returning false lets the default key handling continue.
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                            search(1);
                        return false;
                    }
                });

                m_searchText.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                && (keyCode == KeyEvent.KEYCODE_ENTER))
                            search(1);
                        return false;
                    }
                });

                m_searchBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_search_back_click");
                        search(-1);
                    }
                });

                m_searchFwd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_search_forward_click");
                        search(1);
                    }
                });

                if (mDocView != null && readingLog != null) {
                    // Reopens at the last page stored in the reading log, which is possible only
                    // after the adapter is set.
                    mDocView.setDisplayedViewIndex(readingLog.getPage());
                }
                if (savedInstanceState != null
                        && savedInstanceState.getBoolean("SearchMode", false)) {
                    searchModeOn();
                }

                // Stick the document view and the buttons overlay into a parent
                // view
                m_layout = new RelativeLayout(M_MuPDFActivity.this);
                // Consumes taps on the hover layer so they do not reach the views underneath.
                m_reader_hover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拦截点击，不做处理
                    }
                });
                setMarkButton();
                m_pagePrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDocView.smartMoveBackwards();
                    }
                });
                m_pageNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDocView.smartMoveForwards();
                    }
                });
                // The document view and the button overlay must be attached before setContentView
                // shows m_layout.
                m_reader_view_layout.addView(mDocView);
                m_layout.addView(m_ButtonsView);


                setContentView(m_layout);
                m_mv = new M_MagnifierView.Builder(M_MuPDFActivity.this, m_reader_view_layout_parent, m_reader_view_layout).magnifierLen(320).distanceRightDown2Finger(200).scale(2).build();
                mSearchTask = new M_SearchTask(M_MuPDFActivity.this, m_layout, core) {
                    @Override
                    protected void onTextFound(M_SearchTaskResult result) {
                        // The result is stored before resetupChildren so the rebuilt pages can
                        // draw its highlights.
                        M_SearchTaskResult.set(result);
                        // Ask the ReaderView to move to the resulting page
                        mDocView.setDisplayedViewIndex(result.pageNumber);
                        mDocView.resetupChildren();
                    }
                };
                m_uploading_image_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //上传
                        m_init_upload_popup();

                    }
                });
        });
    }

    public void m_initLastPage(M_ReaderLastPage m_ReaderLastPage) {
        String url;
        String title;
        String content;
        m_is_menu_opened = true;
        // The private share link and password are used only when both are non-empty. They are
        // filled only after a private-share request succeeds, so until then even a private
        // document shares the public page link.
        boolean hasPrivateLink = this.m_private_password != null && this.m_private_password.length() > 0 && this.m_private_url != null && this.m_private_url.length() > 0;
        if (hasPrivateLink) {
            title = "《" + this.m_fileName + "》";
            content = "  小生有幸阅读了《" + this.m_fileName + "》。冥冥中领悟到了点什么，快来读读吧！" + this.m_private_url;
            url = this.m_private_url;
        } else {
            title = "《" + this.m_fileName + "》";
            content = "小生有幸阅读了《" + this.m_fileName + "》。冥冥中领悟到了点什么，快来读读吧！" + M_AppContext.getWebRoot() + "p-" + this.m_p_code + ".html";
            url = M_AppContext.getWebRoot() + "p-" + this.m_p_code + ".html";
        }
        // Until the cover download sets m_cover_file, the share card falls back to the launcher
        // icon.
        UMImage image = this.m_cover_file == null ? new UMImage(this, R.mipmap.ic_launcher) : new UMImage(this, this.m_cover_file);
        // Task mode takes precedence over sharing: the last page gets no share data at all, even
        // for a private document.
        if (this.m_is_task_work) {
            m_ReaderLastPage.m_init();
        } else if (hasPrivateLink) {
            m_ReaderLastPage.m_init(url, content, image, title, this.m_private_password);
        } else {
            m_ReaderLastPage.m_init(url, content, image, title);
        }
    }

    public void m_transfer() {
        // Nothing happens while a click is already being handled or while file permission still
        // has to be requested.
        if (!M_AppContext.isClicking() && !m_isNeedRequestPermission("请勿关闭文件管理权限")) {
            if (m_hasLocalDoc) {
                // Fallback order for the file to send: the opened file unless it ends in ".ybs",
                // then the downloaded copy, then the local path. If none is usable, the user is
                // asked to reopen from the library.
                if (m_FilePath != null && !m_FilePath.endsWith(".ybs")) {
                    MobclickAgent.onEvent(this, "transfer_doc_click");
                    File file = new File(m_FilePath);
                    // The authority must equal the FileProvider authority declared in the manifest
                    // (package name + ".fileprovider"). getUriForFile throws
                    // IllegalArgumentException for a file outside the provider's configured paths.
                    Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("*/*");
                    intent.putExtra("android.intent.extra.STREAM", uriForFile);
                    startActivity(Intent.createChooser(intent, "发送源文件"));
                } else if (!TextUtils.isEmpty(this.m_DownloadFilePath)) {
                    MobclickAgent.onEvent(this, "transfer_doc_click");
                    File file2 = new File(this.m_DownloadFilePath);
                    Uri uriForFile2 = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file2);
                    Intent intent2 = new Intent("android.intent.action.SEND");
                    intent2.setType("*/*");
                    intent2.putExtra("android.intent.extra.STREAM", uriForFile2);
                    startActivity(Intent.createChooser(intent2, "发送源文件"));
                } else if (!TextUtils.isEmpty(this.m_local_path)) {
                    MobclickAgent.onEvent(this, "transfer_doc_click");
                    File file3 = new File(this.m_local_path);
                    Uri uriForFile3 = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file3);
                    Intent intent3 = new Intent("android.intent.action.SEND");
                    intent3.setType("*/*");
                    intent3.putExtra("android.intent.extra.STREAM", uriForFile3);
                    startActivity(Intent.createChooser(intent3, "发送源文件"));
                } else {
                    m_toast("未找到文档文件，请从我的文库打开该文档");
                }
            } else {
                if (m_doc_info != null) {
                    try {
                        M_JsonUtil.m_getString(m_doc_info, "nick_name");
                        M_JsonUtil.m_getString(m_doc_info, "face");
                        m_p_download = M_JsonUtil.m_getInt(m_doc_info, "p_download");
                        // The two scores are read only when p_download is 2. Otherwise they keep
                        // whatever value they had before.
                        if (m_p_download == 2) {
                            m_doc_score = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
                            // The price string is scaled to whole points and truncated by the int
                            // cast, e.g. "1.5" gives 150.
                            m_doc_vip_score = (int) (Float.parseFloat(M_JsonUtil.m_getString(m_doc_info, "vip_price")) * 100.0f);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // For the default user, p_download is forced to 99 whatever the server info said.
                if (M_AppContext.isDefaultUser()) {
                    m_p_download = 99;
                }
                m_onTransferClick();
            }
        }
    }

    private void m_initDocInfo() {
        // A missing or empty p_id is taken from the source XML before any request uses it.
        if (m_p_id == null || m_p_id.length() <= 0) {
            if (m_xml != null) {
                m_p_id = m_xml.getP_id();
            }
        }
        // Each m_is*Getting flag keeps one request of its kind in flight; a repeat call while it
        // is set skips that request. The cover flag is cleared on success and failure, and at once
        // when reading offline.
        if (!m_isCoverGetting) {
            m_isCoverGetting = true;
            if (m_isReadOnLine) {
                if (m_xml != null) {
                    // The cover is cached as pic.png in savePath/doc88/cache/<p_code>/.
                    M_AppContext.getOkHttpUtils().download(m_xml.getP_pic(), M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + m_p_code + File.separator, "pic.png", new M_RequestCallBack<File>() {

                        public void onSuccess(File response) {
                            m_cover_file = response;
                            m_isCoverGetting = false;
                        }

                        public void onFailure(Exception e, Request request) {
                            m_isCoverGetting = false;
                        }
                    });
                }
            } else {
                m_isCoverGetting = false;
            }
        }
        // The default user fetches only document info. Other users fetch state and info only when
        // an online copy exists. m_getMoney runs in every case.
        if (M_AppContext.isDefaultUser()) {
            if (!m_isInfoGetting) {
                m_isInfoGetting = true;
                M_Doc88Api.m_getDocInfo(m_p_id, m_p_code, new M_RequestCallBack<String>() {

                    public void onSuccess(String response) {
                        try {
                            m_doc_info = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        m_isInfoGetting = false;
                        // The last page may have been built before this response arrived, so its
                        // download and member sections are refreshed here.
                        m_initLastPageDownload();
                        m_initLastPageMember();
                    }

                    public void onFailure(Exception e, Request request) {
                        m_isInfoGetting = false;
                    }
                });
            }
        } else if (m_hasOnlineDoc) {
            if (!m_isStateGetting) {
                m_isStateGetting = true;
                M_Doc88Api.m_getDocState(m_p_id, m_p_code, new M_RequestCallBack<String>() {

                    public void onSuccess(final String response) {
                        try {
                            M_ZLog.log("m_getDocState" + response);
                            m_doc_state = new JSONObject(response);
                            String result = m_doc_state.optString("result");
                            String msg = m_doc_state.optString("msg");
                            M_ZLog.log("m_getDocState:result:" + result + "msg:" + msg);
                            // A result of "1" marks the document private and triggers a second
                            // request for its share URL and password. m_isStateGetting stays true
                            // until that second request answers or fails.
                            if (result.equals("1")) {
                                m_is_private_doc = true;
                                M_Doc88Api.m_private_share(m_p_id, new M_RequestCallBack<String>() {

                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject resultJson = new JSONObject(response);
                                            int result = M_JsonUtil.m_getInt(resultJson, "result");
                                            // On a non-1 result the server message is shown and
                                            // the private URL and password stay unset.
                                            if (result == 1) {
                                                m_private_url = M_JsonUtil.m_getString(resultJson, "url");
                                                m_private_password = M_JsonUtil.m_getString(resultJson, "pwd");
                                                M_ZLog.log("m_getDocState:" + "m_private_url:" + m_private_url);
                                                // A last page built before this reply is filled again with the private link.
                                                if (m_adapter != null && m_adapter.getM_readerLastPage() != null) {
                                                    m_initLastPage(m_adapter.getM_readerLastPage());
                                                }
                                            } else {
                                                m_toast(M_JsonUtil.m_getString(resultJson, "msg"), 0);
                                            }
                                            m_isStateGetting = false;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    public void onFailure(Exception e, Request request) {
                                        e.printStackTrace();
                                        m_isStateGetting = false;
                                    }
                                });
                            } else {
                                m_is_private_doc = false;
                                m_isStateGetting = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(Exception e, Request request) {
                        m_isStateGetting = false;
                    }
                });
            }
            if (!m_isInfoGetting) {
                m_isInfoGetting = true;
                M_Doc88Api.m_getDocInfo(m_p_id, m_p_code, new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            m_doc_info = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        m_isInfoGetting = false;
                        m_initLastPageDownload();
                        m_initLastPageMember();
                        // Only this branch refreshes the like button, because the non-default
                        // user's collection state comes from the "is_collect" field of this
                        // response.
                        m_initCollectState();
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        m_isInfoGetting = false;
                    }
                });
            }
        }
        m_getMoney();
    }


    /**
     * The default user's collection state comes from the local library table, matched by p_id and
     * username. Other users rely on server info, and nothing changes while m_doc_info is still
     * null.
     */
    private void m_initCollectState() {
        if (M_AppContext.isDefaultUser()) {
            try {
                if (m_xml != null) {
                    M_Lib m_Lib = (M_Lib) M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=", m_xml.getP_id()).and("username", "=", M_AppContext.getM_user().getUsername()));
                    if (m_Lib != null) {
                        m_addLikeButtonCollectedListener();
                    } else {
                        m_addLikeButtonCollectListener();
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (m_doc_info != null) {
                    if (M_JsonUtil.m_getInt(m_doc_info, "is_collect") == 1) {
                        m_addLikeButtonCollectedListener();
                    } else {
                        m_addLikeButtonCollectListener();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-op until both the document info and the adapter's last page exist, so it is called again
     * once info arrives.
     */
    public void m_initLastPageMember() {
        String member_id;
        if (m_doc_info != null && m_adapter != null) {
            M_ReaderLastPage lastPage = m_adapter.getM_readerLastPage();
            if (lastPage != null) {
                try {
                    member_id = M_JsonUtil.m_getString(m_doc_info, "member_id");
                    lastPage.m_initMemberInfo(member_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only online documents show download options on the last page.
     */
    public void m_initLastPageDownload() {
        if (m_hasOnlineDoc && m_adapter != null) {
            M_ReaderLastPage lastPage = m_adapter.getM_readerLastPage();
            if (lastPage != null) {
                // Mode 0 is MODE_PRIVATE. With SHOW_VIP_ENTRANCE off, the VIP entry is hidden (8
                // is View.GONE) instead of wired to the VIP screen.
                SharedPreferences prefs = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
                boolean show_vip = prefs.getBoolean("SHOW_VIP_ENTRANCE", false);
                if (show_vip) {
                    lastPage.findViewById(R.id.reader_last_page_join_vip_txt).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MobclickAgent.onEvent(getApplicationContext(), "personal_vip_click");
                            startActivity(new Intent(M_MuPDFActivity.this, M_VIPActivity.class));
                        }
                    });
                } else {
                    lastPage.findViewById(R.id.reader_last_page_join_vip_txt).setVisibility(8);
                }
                if (m_doc_info != null) {
                    try {
                        // Same scaling as in m_transfer, but from a double, e.g. 2.5 gives 250
                        // points.
                        m_doc_vip_score = (int) (M_JsonUtil.m_getDouble(m_doc_info, "vip_price") * 100.0d);
                        // VIP members see the price in points; others see the VIP privilege label.
                        if (prefs.getBoolean("VIP_STATE", false)) {
                            ((TextView) lastPage.findViewById(R.id.reader_last_page_join_vip_txt)).setText(m_doc_vip_score + "积分");
                        } else {
                            ((TextView) lastPage.findViewById(R.id.reader_last_page_join_vip_txt)).setText("VIP特权");
                        }
                        m_p_download = M_JsonUtil.m_getInt(m_doc_info, "p_download");
                        m_doc_score = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                lastPage.setM_is_task(m_is_task_work);
                // Tells the last page whether server info was loaded, since p_download and the
                // score may still be defaults.
                boolean z = m_doc_info != null;
                // Download mode 3 also needs the remaining page count from the XML.
                if (m_xml != null && m_p_download == 3) {
                    lastPage.m_initDownloadInfo(m_p_download, m_doc_score, z, m_xml.getP_remain_page_count());
                } else {
                    lastPage.m_initDownloadInfo(m_p_download, m_doc_score, z);
                }
                m_initDownload(lastPage);
            }
        }
    }


    public void m_onCommentClick() {
        // Comments need network. The screen opens with an empty JSON array and loads comments
        // itself.
        if (M_BaseUtil.isNetworkAvailable()) {
            MobclickAgent.onEvent(this, "reader_comment_click");
            Intent intent = new Intent(this, M_CommentActivity.class);
            intent.putExtra("comments", "[]");
            intent.putExtra("product_id", m_p_id);
            intent.putExtra("type", "2");
            intent.putExtra("p_code", m_p_code);
            startActivity(intent);
            return;
        }
        m_toast(getResources().getString(R.string.network_error), 0);
    }

    /**
     * Shows the collected icon and makes the next click cancel the collection. Without both views
     * this does nothing.
     */
    private void m_addLikeButtonCollectedListener() {
        if (m_likeButtonImage != null && m_likeButton != null) {
            m_likeButtonImage.setImageResource(R.mipmap.icon_reader_collected);
            m_likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The document is rebuilt from the XML on every click, so m_xml must be set by
                    // the time the button is pressed.
                    M_Doc doc = new M_Doc();
                    doc.setTitle(m_xml.getP_name());
                    doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                    doc.setP_code(m_xml.getP_code());
                    doc.setP_id(m_xml.getP_id());
                    doc.setImage(m_xml.getP_pic());
                    M_Doc88Operations.m_cancelCollection_blankBg(M_MuPDFActivity.this,doc,m_likeButtonImage,m_likeButton,null);
                }
            });
        }
    }

    /**
     * The default user's collection is removed locally at once. Other users remove it on the
     * server first, and the local copy and button change only if that call succeeds.
     */
    private void m_cancelCollection() {
        if (M_BaseUtil.isNetworkAvailable()) {
            if (M_AppContext.isDefaultUser()) {
                M_Doc m_doc = new M_Doc();
                m_doc.setTitle(m_xml.getP_name());
                m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                m_doc.setP_code(m_xml.getP_code());
                m_doc.setP_id(m_xml.getP_id());
                m_doc.setImage(m_xml.getP_pic());
                // The delete listener is invoked directly with no view, only for its deletion
                // effect.
                new M_OnDocDeleteFromLibClickListener(m_doc, this).onClick(null);
                m_addLikeButtonCollectListener();
                m_toast("取消收藏");
            } else {
                M_Doc88Api.m_delete_doc_from_folder(m_xml.getP_id(), new M_RequestCallBack<String>() {

                    public void onSuccess(String response) {
                        M_Doc m_doc = new M_Doc();
                        m_doc.setTitle(m_xml.getP_name());
                        m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                        m_doc.setP_code(m_xml.getP_code());
                        m_doc.setP_id(m_xml.getP_id());
                        m_doc.setImage(m_xml.getP_pic());
                        new M_OnDocDeleteFromLibClickListener(m_doc, M_MuPDFActivity.this).onClick(null);
                        m_addLikeButtonCollectListener();
                        m_toast("取消收藏");
                    }

                    public void onFailure(Exception e, Request request) {
                        m_toast("取消收藏失败", 0);
                    }
                });
            }
        } else {
            m_toast(getResources().getString(R.string.network_error), 0);
        }
    }

    /**
     * Shows the uncollected icon and makes the next click collect the document.
     */
    private void m_addLikeButtonCollectListener() {
        if (m_likeButtonImage != null && m_likeButton != null) {
            m_likeButtonImage.setImageResource(R.mipmap.icon_reader_collect);
            m_likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    M_Doc doc = new M_Doc();
                    doc.setTitle(m_xml.getP_name());
                    doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                    doc.setP_code(m_xml.getP_code());
                    doc.setP_id(m_xml.getP_id());
                    doc.setImage(m_xml.getP_pic());
                    M_Doc88Operations.m_collectDoc_blankBg(M_MuPDFActivity.this,doc,m_likeButtonImage,m_likeButton,null);
                }
            });
        }
    }

    public void m_upload_to_doc88() {

        // A non-empty m_p_id means the document already has a server copy; it is re-uploaded only
        // when m_can_upload is set.
        if (m_p_id != null && m_p_id.length() != 0 && !m_can_upload) {
            m_toast("已上传");
            return;
        }
        // No network gives only a toast, so nothing is queued offline.
        if (M_BaseUtil.isNetworkAvailable()) {
            m_uploadDocument();
        } else {
            m_toast(this.getString(R.string.network_error));
        }
    }


    public void m_init_upload_popup() {
        m_uploadDocControlMenuPopupWindow = new M_UploadDocControlMenuPopupWindow(this);
        m_uploadDocControlMenuPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_removeHideView();
                // While an upload runs, the floating upload button is shown again once the control
                // menu hides, so the menu can be reopened.
                if (m_isUploading) {
                    m_uploading_image_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onContinueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue restarts through the same upload path, with its size and network
                // checks, then clears the pause flag.
                m_uploadDocument();
                m_isPause = false;
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onPauseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause and stop calls are keyed by m_local_path, so that path must not change
                // while an upload runs.
                M_AppContext.getM_uds(getApplication(), service -> {
                    service.m_pauseUpload(m_local_path);
                });
                // After pausing, the button stays visible, unlike cancel, which hides it.
                m_uploading_image_btn.setVisibility(View.VISIBLE);
                m_isUploading = false;
                m_isPause = true;
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_AppContext.getM_uds(getApplication(), service -> {
                    service.m_stopUpload(m_local_path);
                });
                m_uploading_image_btn.setVisibility(View.GONE);
                m_isUploading = false;
                m_isPause = false;
            }
        });

        // The popup and its overlay are shown only while m_isRuning; the overlay from
        // m_showHideView is removed by the hide listener.
        if (m_isRuning) {
            m_showHideView();
            m_uploadDocControlMenuPopupWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                    0, 0);

        }
    }


    private void m_uploadDocument() {
        // A null or empty m_local_path does nothing and gives no message.
        if (m_local_path != null && m_local_path.length() > 0) {
            File file = new File(m_local_path);
            // The limit is checked against the size on disk before any network prompt.
            if (file.length() > M_AppContext.MAX_FILE_SIZE) {
                M_Toast.showToast(this, file.getName() + "大于50M，无法上传", Toast.LENGTH_SHORT);
            } else {
                M_BaseUtil.m_checkNetworkAndDo(this, "当前为移动网络，是否上传？", "上传", "再想想", new M_BaseUtil.DoNetworkListener() {
                    @Override
                    public void todo() {
                        try {
                            // The library record is matched on both file path and current
                            // username, so a record owned by another user is never used here.
                            M_DocLib docLib = m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                                    .where("file_path", "=", Uri.decode(Uri.encode(m_FilePath))).and("username", "=",
                                            M_AppContext.getM_user().getUsername()));
                            M_Doc doc = new M_Doc();
                            doc.setTitle(m_fileName);
                            String doc_format_str = m_format;
                            // For "ybs" files, the real format comes from the parsed XML when
                            // there is one; otherwise "ybs" itself is passed on.
                            if (m_format.equalsIgnoreCase("ybs")) {
                                if (m_xml != null) {
                                    doc_format_str = m_xml.getP_doc_format();
                                }
                            }
                            doc.setDocformat(m_getDocFormat(doc_format_str));
                            // The cover image is reused only when a matching library record
                            // exists.
                            if (docLib != null) {
                                doc.setImage(docLib.getImage());
                            }
                            MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_detail_download_click");
                            final M_DocUpload docUpload = new M_DocUpload(doc);
                            docUpload.setUsername(M_AppContext.getM_user().getUsername());
                            docUpload.setM_file_path(m_local_path);
                            M_AppContext.getM_uds(getApplication(), service -> {
                                M_OnDocAddToUploadClickListener listener = new M_OnDocAddToUploadClickListener(docUpload, M_MuPDFActivity.this);
                                // The listener's click is called directly, with no view, so it
                                // prepares the document that getM_doc returns below.
                                listener.onClick(null);
                                // The button and m_isUploading change only when the service
                                // accepts the upload, but "开始上传" is shown either way.
                                if (service.m_upload(listener.getM_doc())) {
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

    public void m_initMenu() {
        String nick_name = "";
        String face = "";
        // Without doc info, the name and face stay empty and the score fields keep their current
        // values.
        if (m_doc_info != null) {
            try {
                nick_name = M_JsonUtil.m_getString(m_doc_info, "nick_name");
                face = M_JsonUtil.m_getString(m_doc_info, "face");
                m_p_download = M_JsonUtil.m_getInt(m_doc_info, "p_download");
                // The scores are read only when p_download is 2. The VIP price is scaled by 100
                // and the cast drops any fraction, so "12.5" becomes 1250.
                if (m_p_download == 2) {
                    m_doc_score = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
                    String vipPirce = M_JsonUtil.m_getString(m_doc_info, "vip_price");
                    m_doc_vip_score = (int) (Float.parseFloat(vipPirce) * 100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs after parsing, so a default user always gets 99 whatever the server sent.
        if (M_AppContext.isDefaultUser()) {
            m_p_download = 99;
        }
        // Task work takes precedence over online documents, and online over local ones.
        if (m_is_task_work) {//作业
            final M_ReaderMoreMenuPopupTaskWindow taskWindow = new M_ReaderMoreMenuPopupTaskWindow(this, m_is_my_selected);
            taskWindow.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_removeHideView();
                }
            });
            SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
            boolean m_is_vip_html = sp.getBoolean("VIP_STATE", false);
            // In task mode, print is offered only with VIP_STATE. The online branch also allows it
            // when a local copy exists.
            if (m_is_vip_html) {
                taskWindow.m_initPrint(m_p_code);
            } else {
                taskWindow.m_hidePrint();
            }
            if (m_isRuning) {
                m_showHideView();
                taskWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                        0);
                // Download actions are set up only for a window that was actually shown, and in
                // task mode only when m_is_my_selected.
                if (m_is_my_selected) {
                    m_initDownload(taskWindow.getContentView(), taskWindow);
                }
            }
        } else if (m_hasOnlineDoc == true) {//在线文档
            final M_ReaderMoreMenuPopupOnlineWindow onlineWindow = new M_ReaderMoreMenuPopupOnlineWindow(this, m_is_private_doc);
            m_popup_more = onlineWindow;
            m_popup_layout = onlineWindow.getContentView();
            onlineWindow.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_removeHideView();
                }
            });
            onlineWindow.setM_canUpload(m_can_upload);
            onlineWindow.m_initBuy(nick_name, face, m_p_download, m_doc_score, m_has_info);
            onlineWindow.m_initCache(m_p_code);
            SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
            boolean m_is_vip_html = sp.getBoolean("VIP_STATE", false);
            if (m_is_vip_html || m_hasLocalDoc) {
                onlineWindow.m_initPrint(m_p_code);
            } else {
                onlineWindow.m_hidePrint();
            }
            if (m_isRuning) {
                m_showHideView();
                onlineWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                        0);
                m_initDownload(onlineWindow.getContentView(), onlineWindow);
            }

        } else {//本地文档
            final M_ReaderMoreMenuPopupLocalWindow localWindow = new M_ReaderMoreMenuPopupLocalWindow(this);
            localWindow.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    m_removeHideView();
                }
            });
            localWindow.m_setFormat(m_format);
            if (m_isRuning) {
                m_showHideView();
                localWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                        0);
            }

        }
    }

    /**
     * 切换横竖屏
     */
    public void m_changeScreen() {
        // Any orientation other than portrait switches back to portrait. Portrait goes to sensor
        // landscape, which allows either landscape direction.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            MobclickAgent.onEvent(this, "reader_change_screen_h_click");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MobclickAgent.onEvent(this, "reader_change_screen_v_click");
        }
    }

    /**
     * 添加到文辑
     */
    public void m_addToBooklistClick() {
        // Network is checked before login, so an offline default user sees the network error
        // rather than the login prompt.
        if (M_BaseUtil.isNetworkAvailable()) {
            if (M_AppContext.isDefaultUser()) {
                M_BaseUtil.m_show_login_alert(this, "您尚未登录\n登录后，可以添加文档到文辑");
            } else {
                M_SelectBooklistDialog.Builder builder = new M_SelectBooklistDialog.Builder(this);

                builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The dialog is kept in a field so this listener, set before create(), can
                        // dismiss it. Adding happens through the event handled by m_addToBooklist.
                        if (m_booklist_dialog != null) {
                            m_booklist_dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                m_booklist_dialog = builder.create();
                m_booklist_dialog.show();
            }
        } else {
            m_toast(this.getString(R.string.network_error));
        }
    }

    /**
     * 分享到doc88道客圈
     */
    public void m_shareToDoc88Circle() {
        if (M_AppContext.isDefaultUser()) {
            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(this);
            builder.setMessage("您尚未登录\n登录后，可以继续分享文档到道客圈");
            builder.create().show();
        } else {
            MobclickAgent.onEvent(this, "share_doc88_circle_click");
            // With no parsed XML, sharing silently does nothing.
            if (m_xml != null) {
                Intent intent = new Intent(this, M_NewsDocPublishActivity.class);
                intent.putExtra("title", m_xml.getP_name());
                intent.putExtra("image", m_xml.getP_pic());
                intent.putExtra("p_id", m_xml.getP_id());
                this.startActivity(intent);
            }
        }
    }


    /**
     * ASYNC delivery runs this on a background thread, not the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void m_addToBooklist(final M_SelectBooklistDialogToMupdfActivity event) {
        if (m_xml != null) {
            M_Doc88Api.m_addDocInBook(m_xml.getP_id(), event.m_book_id, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo);
                        // A "result" of 1 means success; any other value shows the server's "msg".
                        if (json.getInt("result") == 1) {
                            m_toast("添加成功", 0);
                        } else {
                            m_toast(json.getString("msg"), 0);
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON is only logged, with no toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_toast("添加失败", 0);
                }
            });
        } else {
            m_toast("该文档无法添加到文辑");
        }
    }

    /**
     * Default delivery runs this on the posting thread; the group list is replaced before
     * m_showAdd uses it.
     */
    @Subscribe
    public void m_addToNewGroup(M_SelectGroupDialogToMupdfA_NewGroup event) {
        m_groups = event.m_groups;
        m_showAdd();

    }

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
							M_ShelfRecordUtilOld.m_recordMoveInto(lib, parent);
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
			M_Lib existingLib = null;
				// The path goes through the same Uri.encode/Uri.decode round trip here and at
				// every save and lookup below. Changing it in one place only would stop rows from
				// matching.
				existingLib = (M_Lib) m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(path)))
						.and("username", "=", M_AppContext.getM_user().getUsername()));

			if (existingLib == null) {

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
				lib.setM_type(M_Lib.TYPE_DOC);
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
				M_ShelfRecordUtilOld.m_recordMoveInto(lib, parent);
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
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
												if (M_MuPDFActivity.this.checkSelfPermission(
														Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
													if (ActivityCompat.shouldShowRequestPermissionRationale(M_MuPDFActivity.this,
															Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
														M_MuPDFActivity.this.requestPermissions(new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
													} else {
														M_MuPDFActivity.this.requestPermissions(new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
													}
												} else {
													more_menu_downloadNew(m_popup, m_json);
												}
											} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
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
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
												if (M_MuPDFActivity.this.checkSelfPermission(
														Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
													if (ActivityCompat.shouldShowRequestPermissionRationale(M_MuPDFActivity.this,
															Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
														M_MuPDFActivity.this.requestPermissions(new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
													} else {
														M_MuPDFActivity.this.requestPermissions(new String[]{
																Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
													}
												} else {
													more_menu_downloadNew2(m_popup);
												}
											} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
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

    private void more_menu_downloadNew(PopupWindow popup,JSONObject m_response){
        if(M_BaseUtil.isNetworkAvailable()){
            if(this.m_local_path != null && this.m_local_path.length() > 0){
                m_toast("已下载");
            }else if(this.m_downloading){
                M_Toast.showToast(M_MuPDFActivity.this,"下载中",Toast.LENGTH_SHORT);
            }else{
                m_downloadDocument(m_response);
                popup.dismiss();
            }
        }else{
            m_toast(getString(R.string.network_error));
        }
    }

    private void more_menu_downloadNew2(PopupWindow popup){
        if(M_BaseUtil.isNetworkAvailable()){
            // All four values must have arrived before the dialog can show correct prices. A null
            // m_doc_info or any -1 sentinel means the loads are still pending, so the user is
            // asked to wait.
            if(this.m_doc_info == null || this.m_doc_score == -1 || this.m_doc_vip_score == -1 || this.m_my_money == -1){
                m_toast("请稍后，正在努力加载相关信息");
            }else{
                    MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_detail_buy_click");
                    M_DocDownloadDialog.Builder builder = new M_DocDownloadDialog.Builder(M_MuPDFActivity.this);
                    String nick_name = "";
                    try {
                        nick_name = M_JsonUtil.m_getString(this.m_doc_info,"nick_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String doc_format,title,page_count;
                    // Without parsed XML, the dialog still opens, but with empty title, format and
                    // page-count strings.
                    if(this.m_xml != null) {
                        doc_format = this.m_xml.getP_doc_format();
                        title = this.m_xml.getP_name();
                        page_count = "" + this.m_xml.getP_pagecount();
                    }else{
                        doc_format = "";
                        title = "";
                        page_count = "";
                    }
                    // 判断是否VIP文档
                    try {
                        // Only a readable if_vip_doc equal to 1 passes the VIP price. A missing or
                        // unreadable flag falls through to the catch below and is treated as
                        // non-VIP (-1).
                        if(M_JsonUtil.m_getInt(this.m_doc_info,"if_vip_doc") == 1) {
                            builder.m_init(m_doc_score + "", m_doc_vip_score, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                        }else{
                            builder.m_init(m_doc_score + "", -1, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                        }
                    } catch (JSONException e) {
                        builder.m_init(m_doc_score + "", -1, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                        e.printStackTrace();
                    }
                    // Task-work documents are always shown as non-downloadable. Otherwise
                    // p_download == 0 decides. If that field cannot be read, the builder's own
                    // default stands.
                    if(this.m_is_task_work){
                        builder.setM_cantDownload(this.m_is_task_work);
                    }else {
                        try {
                            builder.setM_cantDownload(M_JsonUtil.m_getInt(this.m_doc_info, "p_download") == 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    final String finalM_title = title;
                    builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",Context.MODE_PRIVATE);
                            // Goes to task publishing, with request code 723, when the score
                            // exceeds the balance in hundredths and the READER_CAN_RECHARGE
                            // setting is absent or false, or when this is task work. Example:
                            // score 500, balance 4.2 (420), no recharge setting, so the
                            // task-publish screen opens. With the setting true, the purchase path
                            // runs instead.
                            if ((M_MuPDFActivity.this.m_doc_score > (int) (M_MuPDFActivity.this.m_my_money * 100) && (!sp.getBoolean("READER_CAN_RECHARGE",false))) || M_MuPDFActivity.this.m_is_task_work) {
                                Intent it = new Intent(M_MuPDFActivity.this, M_TaskPublishActivity.class);
                                it.putExtra("type", "find");
                                it.putExtra("title", finalM_title);
                                it.putExtra("score", m_doc_score);
                                M_MuPDFActivity.this.startActivityForResult(it, 723);
                            } else {
                                // The purchase from this dialog is tied to the more-menu popup
                                // view, not the last-page view.
                                m_onBuyClick(m_popup_layout);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Any orientation other than portrait, including undefined, lays the dialog
                    // out horizontally.
                    if(M_MuPDFActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        builder.setM_isHorizontalMode(false);
                    }else{
                        builder.setM_isHorizontalMode(true);
                    }
                    builder.create().show();
                    // The popup closes only after the dialog is shown. Both early-exit branches
                    // above leave it open.
                    popup.dismiss();
            }
        }else{
            m_toast(getString(R.string.network_error));
        }
    }

    /**
     * Binds the last-page download button according to the server's download state. If the network
     * is down on entry, the button only ever reports the network error until this method runs
     * again.
     */
    public void m_initDownload(final View m_last_page){
        if(M_BaseUtil.isNetworkAvailable()){
            // The default (not logged-in) user gets no server query. The button opens login with
            // request code 777 instead.
            if (M_AppContext.isDefaultUser()) {
                m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(M_MuPDFActivity.this,M_LoginMainActivity.class);
                        M_MuPDFActivity.this.startActivityForResult(intent,777);
                    }
                });
            } else {
                M_Doc88Api.m_getDownload(m_p_code, m_file_id,m_work_id, new M_RequestCallBack<String>() {
                    @Override
                    public void onFailure(Exception e, Request repeat) {
                    }

                    @Override
                    public void onSuccess(String m_response) {
                        M_ZLog.log(m_p_code + "m_response=" + m_response);
                        try {
                            final JSONObject m_json = new JSONObject(m_response);
                            if(m_last_page != null) {
                                // Result 1 means the file can be fetched with the "data" URL from
                                // this response. Result 2 means an order is under review. Any
                                // other value leads to the purchase dialog.
                                if (m_json.getInt("result") == 1) {
                                    // download click
                                    if(m_is_buy_click){
                                        // Cleared before downloading, so a later refresh of this
                                        // state does not start the download a second time.
                                        m_is_buy_click = false;
                                        m_downloadDocument(m_json);
                                    }
                                    // The listener captures this response's m_json. A later click
                                    // reuses the URL from this response and does not query the
                                    // server again.
                                    m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(getBaseContext(), "download_doc_src_click");
                                            if (M_BaseUtil.isNetworkAvailable()) {
                                                // A non-empty m_local_path counts as already
                                                // downloaded, and this check comes before the
                                                // in-progress check.
                                                if (m_local_path != null && m_local_path.length() > 0) {
                                                    m_toast("已下载");
                                                } else if (m_downloading) {
                                                    M_Toast.showToast(M_MuPDFActivity.this, "下载中", Toast.LENGTH_SHORT);
                                                } else {
                                                    m_downloadDocument(m_json);
                                                }
                                            } else {
                                                m_toast(getString(R.string.network_error));
                                            }
                                        }
                                    });
                                } else if ((m_json.getInt("result") == 2)) {
                                    ((TextView)m_popup_layout.findViewById(R.id.popup_reader_more_menu_download_text)).setText("下载");
                                    // While review is pending, the button only reports that state.
                                    // No dialog or download is offered.
                                    m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (M_BaseUtil.isNetworkAvailable())
                                                M_Toast.showToast(M_MuPDFActivity.this, "订单审核中，请稍候再试", Toast.LENGTH_SHORT);
                                            else
                                                m_toast(getString(R.string.network_error));
                                        }
                                    });
                                } else {
                                    m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(getBaseContext(), "download_doc_src_click");
                                            if (M_BaseUtil.isNetworkAvailable()) {
                                                MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_detail_buy_click");
                                                M_DocDownloadDialog.Builder builder = new M_DocDownloadDialog.Builder(M_MuPDFActivity.this);
                                                String nick_name = "";
                                                try {
                                                    nick_name = M_JsonUtil.m_getString(M_MuPDFActivity.this.m_doc_info,"nick_name");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                String doc_format,title,page_count;
                                                if(M_MuPDFActivity.this.m_xml != null) {
                                                    doc_format = M_MuPDFActivity.this.m_xml.getP_doc_format();
                                                    title = M_MuPDFActivity.this.m_xml.getP_name();
                                                    page_count = "" + M_MuPDFActivity.this.m_xml.getP_pagecount();
                                                }else{
                                                    doc_format = "";
                                                    title = "";
                                                    page_count = "";
                                                }
                                                // Unlike more_menu_downloadNew2, this passes
                                                // m_doc_vip_score whatever the VIP flag is. It opens
                                                // without waiting for the -1 sentinels to be
                                                // replaced.
                                                builder.m_init(m_doc_score + "", m_doc_vip_score, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                                                if(M_MuPDFActivity.this.m_is_task_work){
                                                    builder.setM_cantDownload(M_MuPDFActivity.this.m_is_task_work);
                                                }else {
                                                    try {
                                                        builder.setM_cantDownload(M_JsonUtil.m_getInt(M_MuPDFActivity.this.m_doc_info, "p_download") == 0);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                final String finalM_title = title;
                                                builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",Context.MODE_PRIVATE);
                                                        if ((M_MuPDFActivity.this.m_doc_score > (int) (M_MuPDFActivity.this.m_my_money * 100) && (!sp.getBoolean("READER_CAN_RECHARGE",false))) || M_MuPDFActivity.this.m_is_task_work) {
                                                            Intent it = new Intent(M_MuPDFActivity.this, M_TaskPublishActivity.class);
                                                            it.putExtra("type", "find");
                                                            it.putExtra("title", finalM_title);
                                                            it.putExtra("score", m_doc_score);
                                                            M_MuPDFActivity.this.startActivityForResult(it, 723);
                                                        } else {
                                                            // The purchase started from the last page is tied to
                                                            // m_last_page, not the popup layout.
                                                            m_onBuyClick(m_last_page);
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                if(M_MuPDFActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                    builder.setM_isHorizontalMode(false);
                                                }else{
                                                    builder.setM_isHorizontalMode(true);
                                                }
                                                builder.create().show();
                                            } else {
                                                m_toast(getString(R.string.network_error));
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else{
            m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_toast(getString(R.string.network_error));
                }
            });
        }
    }
    /**
     * Same server query and three-way result as m_initDownload, but it acts on the response
     * immediately instead of binding a button. A not-logged-in user goes to login (777).
     */
    public void m_onTransferClick(){
        if(M_BaseUtil.isNetworkAvailable()){
            if (M_AppContext.isDefaultUser()) {
                Intent intent = new Intent(M_MuPDFActivity.this,M_LoginMainActivity.class);
                M_MuPDFActivity.this.startActivityForResult(intent,777);
            } else {
                M_Doc88Api.m_getDownload(m_p_code, m_file_id,m_work_id, new M_RequestCallBack<String>() {
                    @Override
                    public void onFailure(Exception e, Request repeat) {
                    }

                    @Override
                    public void onSuccess(String m_response) {
                        M_ZLog.log(m_p_code + "m_response=" + m_response);
                        try {
                            final JSONObject m_json = new JSONObject(m_response);
                            if (m_json.getInt("result") == 1) {
                                // Network state is checked again because it may have changed while
                                // the request was in flight.
                                if (M_BaseUtil.isNetworkAvailable()) {
                                    if (m_local_path != null && m_local_path.length() > 0) {
                                        m_toast("已下载");
                                    } else if (m_downloading) {
                                        M_Toast.showToast(M_MuPDFActivity.this, "下载中", Toast.LENGTH_SHORT);
                                    } else {
                                        m_downloadDocument(m_json);
                                    }
                                } else {
                                    m_toast(getString(R.string.network_error));
                                }
                            } else if ((m_json.getInt("result") == 2)) {
                                if (M_BaseUtil.isNetworkAvailable()) {
                                    M_Toast.showToast(M_MuPDFActivity.this, "订单审核中，请稍候再试", Toast.LENGTH_SHORT);
                                } else {
                                    m_toast(getString(R.string.network_error));
                                }
                            } else {
                                if (M_BaseUtil.isNetworkAvailable()) {
                                    MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_detail_buy_click");
                                    M_DocDownloadDialog.Builder builder = new M_DocDownloadDialog.Builder(M_MuPDFActivity.this);
                                    String nick_name = "";
                                    try {
                                        nick_name = M_JsonUtil.m_getString(M_MuPDFActivity.this.m_doc_info,"nick_name");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String doc_format,title,page_count;
                                    if(M_MuPDFActivity.this.m_xml != null) {
                                        doc_format = M_MuPDFActivity.this.m_xml.getP_doc_format();
                                        title = M_MuPDFActivity.this.m_xml.getP_name();
                                        page_count = "" + M_MuPDFActivity.this.m_xml.getP_pagecount();
                                    }else{
                                        doc_format = "";
                                        title = "";
                                        page_count = "";
                                    }
                                    builder.m_init(m_doc_score + "", m_doc_vip_score, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                                    if(M_MuPDFActivity.this.m_is_task_work){
                                        builder.setM_cantDownload(M_MuPDFActivity.this.m_is_task_work);
                                    }else {
                                        try {
                                            builder.setM_cantDownload(M_JsonUtil.m_getInt(M_MuPDFActivity.this.m_doc_info, "p_download") == 0);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    final String finalM_title = title;
                                    builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",Context.MODE_PRIVATE);
                                            if ((M_MuPDFActivity.this.m_doc_score > (int) (M_MuPDFActivity.this.m_my_money * 100) && (!sp.getBoolean("READER_CAN_RECHARGE",false))) || M_MuPDFActivity.this.m_is_task_work) {
                                                Intent it = new Intent(M_MuPDFActivity.this, M_TaskPublishActivity.class);
                                                it.putExtra("type", "find");
                                                it.putExtra("title", finalM_title);
                                                it.putExtra("score", m_doc_score);
                                                M_MuPDFActivity.this.startActivityForResult(it, 723);
                                            } else {
                                                m_onBuyClick(m_popup_layout);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    if(M_MuPDFActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        builder.setM_isHorizontalMode(false);
                                    }else{
                                        builder.setM_isHorizontalMode(true);
                                    }
                                    builder.create().show();
                                } else {
                                    m_toast(getString(R.string.network_error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else{
            m_toast(getString(R.string.network_error));
        }
    }

    /**
     * Runs only after the mobile-network confirmation has passed. m_xml must be non-null by then,
     * because its getters are called without a check.
     */
    private void m_downloadDocument(final JSONObject m_json){
        M_BaseUtil.m_checkNetworkAndDo(this,"当前为移动网络，是否下载？","下载","再想想",new M_BaseUtil.DoNetworkListener() {

            @Override
            public void todo() {
                final M_Doc m_doc = new M_Doc();
                m_doc.setTitle(m_xml.getP_name());
                m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                m_doc.setP_code(m_xml.getP_code());
                m_doc.setP_id(m_xml.getP_id());
                m_doc.setImage(m_xml.getP_pic());
                (new M_OnDocAddToLibClickListener(m_doc,M_MuPDFActivity.this)).onClick(null);
                MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_detail_download_click");
                // Set before queuing, so a quick second tap sees the download as in progress.
                m_downloading = true;
                M_Toast.showToast(M_MuPDFActivity.this, "开始下载", Toast.LENGTH_SHORT);
                // The library fragment is messaged only when its handler exists.
                if(M_MyLibraryFragment.getInstance().m_Handler != null)
                    M_MyLibraryFragment.getInstance().m_Handler.sendEmptyMessage(M_MyLibraryFragment.UPDATE_DOWNLOAD_STATE);
                M_DocDownload m_download = new M_DocDownload(m_doc);
                try {
                    // The download URL is the "data" string of the result-1 response. If reading
                    // it throws, the username is not set either, because both calls share this try
                    // block.
                    m_download.setM_download_url(M_JsonUtil.m_getString(m_json,"data"));
                    m_download.setUsername(M_AppContext.getM_user().getUsername());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                M_OnDocAddToDownloadClickListener listener = new M_OnDocAddToDownloadClickListener(m_download,M_MuPDFActivity.this);
                listener.onClick(null);
                final M_DocDownload finalM_doc = listener.getM_doc();
                // The URL is set on the record the listener returns, because that record is the
                // one added to the download list below.
                finalM_doc.setM_download_url(m_download.getM_download_url());
                M_AppContext.getM_dds(M_MuPDFActivity.this.getApplication(), m_ds -> m_ds.m_addToDownloadList(finalM_doc));
            }
        });
    }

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
		case PRINT_REQUEST: // print
			if (resultCode == RESULT_CANCELED)
				showInfo(getString(R.string.print_failed));
			break;			
		case OUTLINE_REQUEST: // outline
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
		case SELECT_MARK: // bookmarks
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
		m_timeStop();
		if (synthesizer != null && !m_needInitTTS) {
			synthesizer.release();
			m_needInitTTS = true;
		}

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
	private void makeButtonsView() {
		// Portrait and landscape use different layouts. Every id looked up below, except the two
		// liuhai views, must exist in both layouts or the later calls on the result fail.
		if(getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT) {
			m_ButtonsView = getLayoutInflater().inflate(R.layout.reader_page_buttons, null);
		} else {
			m_ButtonsView = getLayoutInflater().inflate(R.layout.reader_page_buttons2, null);
		}

		m_DocTitle = (TextView)m_ButtonsView.findViewById(R.id.doc_reader_title);
		m_lowerButtons = m_ButtonsView.findViewById(R.id.lowerButtons);
		m_PageSlider = (SeekBar)m_ButtonsView.findViewById(R.id.pageSlider);
		if(M_ScreenUtils.hasNotchScreen(this)) {
			// These views are checked for null, so a layout may leave them out.
			if (m_ButtonsView.findViewById(R.id.liuhai_top_1) != null) {
				m_ButtonsView.findViewById(R.id.liuhai_top_1).setVisibility(View.VISIBLE);
			}
			if (m_ButtonsView.findViewById(R.id.liuhai_top_2) != null) {
				m_ButtonsView.findViewById(R.id.liuhai_top_2).setVisibility(View.VISIBLE);
			}
		}
		m_reader_view_layout = (LinearLayout)m_ButtonsView.findViewById(R.id.reader_view_layout);
		m_reader_view_layout_parent = (ViewGroup)m_ButtonsView.findViewById(R.id.reader_view_layout_parent);
		m_docReaderMore = m_ButtonsView.findViewById(R.id.doc_reader_more);
		doc_reader_point = m_ButtonsView.findViewById(R.id.doc_reader_point);
		// isShowPostil must be set before this method runs; changing it later does not update the
		// point.
		if(isShowPostil){
			doc_reader_point.setVisibility(View.VISIBLE);
		}else{
			doc_reader_point.setVisibility(View.GONE);
		}
		accepRl = m_ButtonsView.findViewById(R.id.accepRl);

		acceptButton= m_ButtonsView.findViewById(R.id.acceptButton);
		cancelAcceptButton= m_ButtonsView.findViewById(R.id.cancelAcceptButton);
		m_docReaderChangeScreen = m_ButtonsView.findViewById(R.id.doc_reader_change_screen);
		m_likeButton = (RelativeLayout)m_ButtonsView.findViewById(R.id.doc_reader_collect);
		m_likeButtonImage = (ImageView)m_ButtonsView.findViewById(R.id.doc_reader_collect_image);
		m_showIndex = m_ButtonsView.findViewById(R.id.doc_reader_index);
		m_scrollMode = m_ButtonsView.findViewById(R.id.doc_reader_change_text_direction);
		postilVa = (LinearLayout) m_ButtonsView.findViewById(R.id.postilVa);
		annotType = (TextView)m_ButtonsView.findViewById(R.id.annotType);
		m_scrollModeImage = (ImageView)m_scrollMode.findViewById(R.id.doc_reader_change_text_direction_image);
		m_pageNumberView = (TextView)m_ButtonsView.findViewById(R.id.pageNumber);
		m_topBarSwitcher = (ViewAnimator)m_ButtonsView.findViewById(R.id.switcher);
		m_doc_reader_float_buttons = m_ButtonsView.findViewById(R.id.doc_reader_float_buttons);

		m_doc_reader_eye_hover_mode = (ImageView)m_ButtonsView.findViewById(R.id.doc_reader_eye_hover_mode);
		m_searchBack = (ImageButton)m_ButtonsView.findViewById(R.id.searchBack);
		m_searchFwd = (ImageButton)m_ButtonsView.findViewById(R.id.searchForward);
		m_searchText = (EditText)m_ButtonsView.findViewById(R.id.searchText);
		m_searchTextClear = m_ButtonsView.findViewById(R.id.searchTextClear);
		m_searchButton = m_ButtonsView.findViewById(R.id.doc_reader_search);
		m_doc_reader_transfer = m_ButtonsView.findViewById(R.id.doc_reader_transfer);
		m_doc_reader_share = m_ButtonsView.findViewById(R.id.doc_reader_share);
		m_reader_hover = m_ButtonsView.findViewById(R.id.reader_hover);
		m_doc_reader_mark = m_ButtonsView.findViewById(R.id.doc_reader_mark);
		m_doc_reader_mark_image = (ImageView)m_ButtonsView.findViewById(R.id.doc_reader_mark_image);
		m_pagePrevious = m_ButtonsView.findViewById(R.id.pagePrevious);
		m_pageNext = m_ButtonsView.findViewById(R.id.pageNext);;
		initPaintDialog(m_ButtonsView);
		m_doc_reader_groups_operation_bar = (LinearLayout)m_ButtonsView.findViewById(R.id.doc_reader_groups_operation_bar);
		m_doc_reader_groups_operation_title_input = (EditText)m_ButtonsView.findViewById(R.id.doc_reader_groups_operation_title_input);
		m_doc_reader_groups_operation_bar_ok = (TextView)m_ButtonsView.findViewById(R.id.doc_reader_groups_operation_bar_ok);
		m_doc_reader_groups_operation_bar_cancel = (TextView)m_ButtonsView.findViewById(R.id.doc_reader_groups_operation_bar_cancel);
		m_doc_reader_groups_operation_title_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft keyboard actions may arrive with a null event, so only an actual Enter key
				// ends the edit. Any other action returns false and keeps the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before m_end_edit() so it does not stay open over the
					// reader.
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(m_doc_reader_groups_operation_title_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					m_end_edit();
					return true;
				}
				return false;
			}
		});
		m_doc_reader_groups_operation_bar_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_end_edit();
			}
		});
		m_doc_reader_groups_operation_bar_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_hideAdd();
			}
		});
		m_reader_v_scroll_bar = (M_ReaderScrollBar)m_ButtonsView.findViewById(R.id.reader_v_scroll_bar);
		// INVISIBLE keeps the bars' layout space while they start hidden.
		m_topBarSwitcher.setVisibility(View.INVISIBLE);
		m_pageNumberView.setVisibility(View.INVISIBLE);
		m_lowerButtons.setVisibility(View.INVISIBLE);
		// Every touch on the lower bar is consumed so taps in its gaps do not reach the document
		// view underneath.
		m_lowerButtons.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		m_uploading_image_btn = m_ButtonsView.findViewById(R.id.uploading_image_btn);
		m_uploading_image_btn_img = (ImageView) m_ButtonsView.findViewById(R.id.uploading_image_btn_img);
		m_uploading_image_btn_progress = (TextView)m_ButtonsView.findViewById(R.id.uploading_image_btn_progress);
		m_doc_reader_eye_hover_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored flag; commit() writes synchronously, so the next read sees
				// the new value.
				SharedPreferences mSharedPreferences =  M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", M_ReaderBaseActivity.MODE_PRIVATE);
				if (mSharedPreferences.getBoolean("EYE_HOVER_MODE", false)){
					mSharedPreferences.edit().putBoolean("EYE_HOVER_MODE", false).commit();
					// The overlay is looked up again on each toggle and kept in the public field.
					m_reader_eye_hover = m_ButtonsView.findViewById(R.id.reader_eye_hover);
					m_reader_eye_hover.setBackgroundColor(getResources().getColor(R.color.transparent));
					m_reader_eye_hover.setVisibility(View.VISIBLE);
					((GradientDrawable)getResources().getDrawable(R.drawable.bg_reader_botto_menu_hover)).setColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50));
					m_doc_reader_eye_hover_mode.setImageResource(R.mipmap.icon_reader_eye_hover_open);
				}else{
					// Enabling colors the overlay and the menu background from the stored
					// strength, defaulting to 50.
					mSharedPreferences.edit().putBoolean("EYE_HOVER_MODE", true).commit();
					m_reader_eye_hover = m_ButtonsView.findViewById(R.id.reader_eye_hover);
					// getDrawable() is not followed by mutate(), so setColor changes the shared
					// state of that drawable resource and affects other views that use it.
					m_reader_eye_hover.setBackgroundColor(M_EyeSafeModeUtil.getColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50)));
					m_reader_eye_hover.setVisibility(View.VISIBLE);
					((GradientDrawable)getResources().getDrawable(R.drawable.bg_reader_botto_menu_hover)).setColor(M_EyeSafeModeUtil.getColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50)));
					m_doc_reader_eye_hover_mode.setImageResource(R.mipmap.icon_reader_eye_hover_close);
				}

			}
		});
		// Applies the saved mode each time the view is built, matching the enabling branch of the
		// click handler above.
		final SharedPreferences mSharedPreferences =  M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", M_ReaderBaseActivity.MODE_PRIVATE);
		if (mSharedPreferences.getBoolean("EYE_HOVER_MODE", false)){
			m_reader_eye_hover = m_ButtonsView.findViewById(R.id.reader_eye_hover);
			m_reader_eye_hover.setBackgroundColor(M_EyeSafeModeUtil.getColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50)));
			m_reader_eye_hover.setVisibility(View.VISIBLE);
			((GradientDrawable)getResources().getDrawable(R.drawable.bg_reader_botto_menu_hover)).setColor(M_EyeSafeModeUtil.getColor(mSharedPreferences.getInt("EYE_HOVER_MODE_VALUE", 50)));
			m_doc_reader_eye_hover_mode.setImageResource(R.mipmap.icon_reader_eye_hover_close);
		}else{
			m_doc_reader_eye_hover_mode.setImageResource(R.mipmap.icon_reader_eye_hover_open);
		}
	}

	public void OnCopyTextButtonClick(View v) {
		// Recorded so that OnCancelAcceptButtonClick knows to go back to the More bar.
		mAcceptMode = AcceptMode.CopyText;
		mDocView.setMode(M_MuPDFReaderView.Mode.Selecting);
		// Clear the gesture detector's pending long-press state via reflection
		Class clazz = mDocView.mGestureDetector.getClass();
		try {
			Field field = clazz.getDeclaredField("mInLongPress");
			field.setAccessible(true);
			field.set(mDocView.mGestureDetector, false);
			// Accessibility is switched back off once the value is written.
			field.setAccessible(false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}



	public void OnCancelMoreButtonClick(View v) {
		mTopBarMode = TopBarMode.Main;
		// Returning to Main relies on Main being ordinal 0, the first switcher child.
		m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
	}

	public void OnCancelAcceptButtonClick(View v) {
		M_MuPDFView pageView = (M_MuPDFView)mDocView.getDisplayedView();
		// No page may be displayed yet, so the deselect and draw cancel are skipped in that case.
		if (pageView != null) {
			pageView.deselectText();
			pageView.cancelDraw();
		}
		mDocView.setMode(M_MuPDFReaderView.Mode.Viewing);
		// When no accept action was started, the view still goes back to Viewing but the top bar
		// is left as it is.
		if(mAcceptMode!=null){
			// Copy text is started from the More bar, so cancelling it returns there; every
			// annotation mode returns to the Annot bar instead.
			switch (mAcceptMode){
				case CopyText:
					mTopBarMode = TopBarMode.More;
					break;
				default:
					mTopBarMode = TopBarMode.Annot;
					break;
			}
			m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
		}
	}
	/**
	 * Shorthand that passes false for both trailing flags.
	 */
	public void m_showTipView(List<RectF> list, float width, float height){
		m_showTipView(list,width,height,false,false);
	}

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
					m_Handler.sendEmptyMessage(SET_UNMARKED);
				}else{
					m_Handler.sendEmptyMessage(SET_MARKED);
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
				M_Toast.showToast(this, "删除书签成功！",Toast.LENGTH_SHORT);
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
				M_Toast.showToast(this,"添加书签成功！",Toast.LENGTH_SHORT);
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
			for(M_Lib lib : libs){
				if(lib.getM_p_id() != null && lib.getM_p_id().length() > 0){
					new_library.add(lib);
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
				List<M_Lib> list = M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class).where("username","=",M_AppContext.getM_user().getUsername()));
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
						M_Toast.showToast(M_MuPDFActivity.this,getResources().getString(R.string.doc_cache_ok),Toast.LENGTH_SHORT);
					}else{
						final Activity activity = M_MuPDFActivity.this;
						// m_download returning true shows the "added" toast. False shows the
						// "already added" toast.
						M_AppContext.getM_bgds(getApplication(), bgds -> {
							if(bgds.m_download(m_p_code)){
								M_Toast.showToast(activity,getResources().getString(R.string.doc_cache_add),Toast.LENGTH_SHORT);
							}else{
								M_Toast.showToast(activity,getResources().getString(R.string.doc_cache_added),Toast.LENGTH_SHORT);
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
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
			//检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				//用户已经拒绝过一次，再次弹出权限申请对话框
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
				} else {
					//申请权限，字符串数组内是一个或多个要申请的权限，1是申请权限结果的返回参数，在onRequestPermissionsResult可以得知申请结果
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
				}
			}else {  //已经拥有该权限，可以做下载的动作
				downLoadXdfNewClick();
			}
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			if(!m_isNeedRequestPermission("申请权限\n下载文件需开启管理文件权限才能下载，请开启", () -> {})){
				downLoadXdfNewClick();
			}
		}else{
			downLoadXdfNewClick();
		}
	}

    /**************访问下载XDF*****************/
    private void downLoadXdfNewClick() {
        SharedPreferences	settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
        // Guest users are asked to log in first. Logged-in users without VIP_STATE are offered VIP
        // instead of the download.
        if(M_AppContext.isDefaultUser()){
            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(this);
            builder.setMessage("您尚未登录\n该操作登录后下载xdf文件");
            builder.create().show();
        }else{
            if(settings.getBoolean("VIP_STATE", false)){
                onDownloadXdfClick(false);
            }
            else{
                m_confirmBuyVipWindow();
            }
        }
    }

    public void onDownloadXdfClick(final boolean isCheck) {
        M_Doc88Api.m_enterprise_xdf_download(m_p_code, false,new M_RequestCallBack<String>(){

            // A failed request does nothing, so the user gets no feedback and no retry is
            // scheduled.
            @Override
            public void onFailure(Exception e, Request request) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // result 0 means a link was issued: the document is queued for download and
                    // handed to the download service. Codes other than 0 and 7 only show the
                    // server's message.
                    if(M_JsonUtil.m_getInt(json, "result")==0){
                        String doclink = M_JsonUtil.m_getString(json, "doclink");
                        M_Doc doc=new M_Doc();
                        doc.setTitle(m_xml.getP_name());
                        doc.setDocformat("xdf");
                        doc.setP_code(m_xml.getP_code());
                        doc.setP_id(m_xml.getP_id());
                        doc.setImage(m_xml.getP_pic());
                        M_DocDownload docDown=new M_DocDownload(doc);
                        docDown.setM_download_url(doclink);
                        docDown.setUsername(M_AppContext.getM_user().getUsername());
                        M_OnDocAddToDownloadClickListener _list=new M_OnDocAddToDownloadClickListener(docDown,M_MuPDFActivity.this);
                        _list.onClick(null);
                        // The listener may return a different record from the one passed in, so
                        // the download URL is copied onto the returned one.
                        M_DocDownload addedDoc=_list.getM_doc();
                        addedDoc.setM_download_url(docDown.getM_download_url());
                        M_AppContext.getM_dds(M_MuPDFActivity.this.getApplication(), service -> {
                            service.m_addToDownloadList(addedDoc);
                            m_toast("已加入下载队列\n请到\"文件传输\"中查看");
                        });
                    }else if(!(M_JsonUtil.m_getInt(json, "result")==7)){
                        m_toast(M_JsonUtil.m_getString(json, "message"));
                    }
                    else if(M_JsonUtil.m_getInt(json, "result")==7 && m_isRuning){
                        if(!isCheck)
                            m_toast(M_JsonUtil.m_getString(json, "message"));
                        m_Handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                M_ZLog.log("等待5秒");
                                m_Handler.sendEmptyMessage(RETRY_DOWNLOAD_XDF);
                            }
                        }, 5000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    };

    @Override
    public boolean onSearchRequested() {
        // A search request while the search bar is already showing hides the bars; otherwise it
        // opens search mode.
        if (mButtonsVisible && mTopBarMode == TopBarMode.Search) {
            hideButtons();
        } else {
            showButtons();
            searchModeOn();
        }
        return super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        // Alerts are started only once a core exists; before the document loads, onStart does
        // nothing extra.
        if (core != null) {
            core.startAlerts();
            createAlertWaiter();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void m_doBack(){
        M_ZLog.log("在返回的时候在这里要进行一些操作");
        if(m_sfoperation!=null){
            M_ZLog.log("停止下载");
            // Pending source downloads are stopped before the activity leaves.
            m_sfoperation.stopDownAll();
        }
        // Result code 703 goes back to whoever started this activity.
        setResult(703, new Intent());

        M_DocSrcStateUtil.m_saveDocSrcState();
        M_ZLog.log("处理core");
        if (core != null && core.hasChanges()) {
            M_ZLog.log("执行到这里，core不为空");
            core.setRunning(false);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_POSITIVE)
                        core.save();
                    onDestroyDo();
                    finish();
                }

            };
            M_ZLog.log("这里进行的操作难以理解了");
            M_ZLog.log("给出了一个对话框");
            new AlertDialog.Builder(this)
                    .setMessage("文档已修改，是否保存？")
                    .setPositiveButton("保存", listener)
                    .setNegativeButton("不保存", listener)
                    .show();
            return;
        }
        else{
            M_ZLog.log("难道到这个地方了？");
        }

        // A document opened from another app is added to the library before returning to the main
        // screen. An online non-xdf document is added through the library listener; anything else
        // is treated as a local file.
        if(m_is_third_part || this.m_isOpenByOthers){
            if(m_xml!=null && !this.m_is_xdf){
                M_Doc doc=new M_Doc();
                doc.setTitle(m_xml.getP_name());
                doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                doc.setP_code(m_xml.getP_code());
                doc.setP_id(m_xml.getP_id());
                doc.setImage(m_xml.getP_pic());
                M_OnDocAddToLibClickListener l=new M_OnDocAddToLibClickListener(doc,M_MuPDFActivity.this);
                l.onClick(null);
            }
            else{
                try {
                    // The library row is looked up by m_local_path, but a new row stores
                    // m_FilePath. The document row is saved only when the library row is new, so a
                    // repeat open adds nothing.
                    M_Lib lib=m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path","=",m_local_path).and("username","=", M_AppContext.getM_user().getUsername()));
                    if(lib==null){
                        // The new entry sorts after every existing one; for example, a largest
                        // sort of 4.0 gives 5.0.
                        double sort=M_LibLoadHelper.m_getLargestSort();
                        sort++;
                        lib=new M_Lib();
                        lib.setM_file_path(Uri.decode(Uri.encode(m_FilePath)));
                        lib.setM_sort(sort);
                        lib.setM_name("");
                        lib.setM_username(M_AppContext.getM_user().getUsername());
                        lib.setM_create_date(new Date());
                        lib.setM_type(M_Lib.TYPE_DOC);
                        lib.setM_parent_id("0");
                        // The online id carries a random UUID, and the same value is reused as the
                        // public id.
                        lib.setM_online_id("doc88_" + UUID.randomUUID());
                        lib.setM_public_id(lib.getM_online_id());
                        lib.setM_member_id("0");
                        m_dbUtils.save(lib);

                        M_DocLib doc=m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path","=",Uri.decode(Uri.encode(m_FilePath))).and("username","=", M_AppContext.getM_user().getUsername()));
                        if(doc==null){
                            doc=new M_DocLib();
                            doc.setDocformat(m_getDocFormat(m_format));
                            doc.setDate(new Date());
                            doc.setM_file_path(m_FilePath);
                            doc.setUsername(M_AppContext.getM_user().getUsername());
                            doc.setTitle(m_fileName);
                            M_ZLog.log("文件类型为："+doc.getDocformat());
                            M_ZLog.log("文件名为："+doc.getTitle());
                            m_dbUtils.save(doc);
                        }
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            Intent intent=new Intent();
            intent.setClass(this, M_MainActivity.class);
            // NEW_TASK with CLEAR_TOP brings the main activity to the front and clears activities
            // above it, so back does not return to this reader.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            onDestroyDo();
            startActivity(intent);

        }
    }
    @Override
    public void onBackPressed() {

        // While an upload is running the user must confirm before leaving. Cancelling stays on the
        // page and the upload keeps going.
        if(m_isUploading){
            M_ConfirmDialog.Builder builder=new M_ConfirmDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("文件上传中，退出页面后可以去[文档管理-上传管理]中查看上传进度")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_doBack();
                            dialog.dismiss();
                            if (core == null || !core.hasChanges()) {
                                finish();
                            }
                        }
                    }).setPositiveButtonColor(R.color.doc88_gray_99)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButtonColor(R.color.doc88_blue);
            builder.create().show();
        }
        else
            m_doBack();
    }

    private boolean m_canFinishAfterBack() {
        return !m_isUploading && (core == null || !core.hasChanges());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key only toggles the toolbars and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mButtonsVisible) {
                hideButtons();
            } else {
                showButtons();
            }

            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape, back first switches to portrait. Only a back press in portrait leaves
            // the reader.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                onBackPressed();
                if (m_canFinishAfterBack()) {
                    finish();
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The title always reads as deleted. Dismissing releases resources and closes the activity.
     */
    public void showErrorMessage(String s) {
        Resources res = getResources();
        AlertDialog alert = mAlertBuilder.create();
        alert.setTitle(String.format(
                res.getString(R.string.cannot_open_document_Reason), "文档已被删除"));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDestroyDo();
                        M_MuPDFActivity.this.finish();
                    }
                });
        alert.show();
    }


    @Deprecated
    public void turnToNotFoundDoc() {
        if (m_adapter != null) {
            m_adapter = null;
        }

        // Teardown order: release the core, free page bitmaps, cancel the alert task, then persist
        // the reading log.
        if (core != null) {
            M_ZLog.log("核心资源即将释放");
            core.onDestroy();
        }
        M_ZLog.log("进入destroy方法");
        if (mDocView != null) {
            mDocView.applyToChildren(new M_ReaderView.ViewMapper() {
                @Override
                void applyToView(View view) {
                    ((M_MuPDFView) view).releaseBitmaps();
                }
            });
        }
        if (mAlertTask != null) {
            mAlertTask.cancel(true);
            mAlertTask = null;
        }
        core = null;

        try {
            // The reading log is saved only when both the database and the log exist; database
            // errors are logged and ignored.
            if (m_dbUtils != null && readingLog != null) {
                m_dbUtils.saveOrUpdate(readingLog);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        M_DocSrcStateUtil.m_state = null;
        m_sfoperation.downloadDocSrcXML("4731260077745");
    }

    @Override
    public void srcCallback(final String p_code, M_SrcFileOperation.State state, int i) {
        M_ZLog.log("回调p_code=" + p_code);
        switch (state) {
            case DOWNDOCINFO: {
                M_DocSrcXML xml = newXml;
                if (xml == null) {
                    xml = m_sfoperation.getSrcXml(p_code);
                }
                m_xml = xml;
                if (xml != null) {
                    // 在后台初始化缓存目录，结果回到主线程处理
                    Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                            M_ZLog.costCount(M_ZLog.getLineInfo() + ":initFile start");
                            M_DocSrcStateUtil.m_init(p_code);
                            if (m_sfoperation != null) {
                                m_xml = newXml == null ? m_sfoperation.getSrcXml(p_code) : newXml;
                            }
                            M_ZLog.costCount(M_ZLog.getLineInfo() + ":initFile running");
                            if (m_xml != null) {
                                String xmlTime = m_xml.getP_expire_time();
                                // An empty or "0" expire time means the document never expires.
                                // Otherwise it is compared as epoch seconds, so the current time
                                // is divided by 1000 first.
                                if (xmlTime != null && xmlTime.length() > 0 && (!xmlTime.equals("0"))) {
                                    long cur = System.currentTimeMillis() / 1000;
                                    M_ZLog.log("xmlTime:" + xmlTime + " cur:" + cur);
                                    // A non-numeric expire time throws here, and that error goes
                                    // to the subscriber rather than to one of the three codes.
                                    if (cur > Long.parseLong(xmlTime)) {
                                        File cacheZip = new File(M_AppContext.getSavePath() + File.separator + "doc88"
                                                + File.separator + "cache" + File.separator + p_code);
                                        if (cacheZip.exists() && cacheZip.length() > 0) {
                                            M_FileService.delete(cacheZip);
                                        }
                                        M_DocSrcStateUtil.clearCache();
                                        emitter.onNext(-2);//转码过期
                                        return ;
                                    }
                                }

                                String zipFilePath=M_AppContext.getSavePath() + File.separator + "doc88"
                                        + File.separator + "cache" + File.separator + p_code + File.separator;
                                // This makes one directory per page group, numbered from the count
                                // down to 1. For a count of 3 that is cache/<p_code>/3/, 2/ and
                                // 1/. A count of zero or less makes none.
                                int n = m_xml.getP_swfcount();
                                while (n > 0) {
                                    M_FileService.makeFileDir(zipFilePath + n + File.separator);
                                    n--;
                                }
                                emitter.onNext(1);//初始化文件成功
                            }
                            else{//文件初始化失败
                                emitter.onNext(-1);
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer code) throws Exception {
                                    if(code==1){
                                        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
                                        // The view is built only after the directories exist,
                                        // which is why initInCreate waits for code 1.
                                        initInCreate(onCreateBundle);
                                        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
                                    }
                                    else if(code==-1){//文件初始化失败
                                        M_Toast.showToast(getApplicationContext(), "您访问的文档无法访问", Toast.LENGTH_LONG);
                                        M_ZLog.log("initFile fail");
                                        onDestroyDo();
                                        finish();
                                    }
                                    else if(code==-2){//缓存过期
                                        // An expired cache has already been deleted in the
                                        // background, so the document is fetched again instead of
                                        // opened.
                                        m_reloadDoc();
                                    }
                                    M_ZLog.costCount(M_ZLog.getLineInfo() + ":initFile end");
                                }
                            });
                    // The container is static, so these subscriptions are shared by every instance
                    // of this activity.
                    m_compositeDisposable.add(disposable);
                    break;
                }
                // Reached only when no description XML could be found for p_code. The user is
                // told, and the raw cached files are saved for diagnosis.
                M_ZLog.log("描述文件xml为空");
                M_Toast.showToast(this, "暂时无法显示，检查网络后再试", Toast.LENGTH_SHORT);
                // 把描述文件内容写入错误日志
                try {
                    M_FileService fileService = M_AppContext.getM_fileService();
                    String srcXml = fileService.readFromWhere(M_AppContext.getSavePath() + File.separator
                            + "doc88/cache" + File.separator + p_code + File.separator + "src.xml");
                    String srcDocXml = fileService.readFromWhere(M_AppContext.getSavePath() + File.separator
                            + "doc88/cache" + File.separator + p_code + File.separator + "srcDoc.xml");
                    StringBuffer buffer = new StringBuffer().append(m_getDeviceInfoString())
                            .append("p_code:" + m_p_code + "\n").append("Src:\n").append(srcXml).append("After:\n")
                            .append(srcDocXml);
                    long timestamp = System.currentTimeMillis();
                    // The file name joins a second-precision timestamp with the millisecond clock,
                    // so two logs written in the same second still get different names.
                    String logName = "error-log-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "-"
                            + timestamp + ".log";
                    // The log is written only when external storage is mounted. Any failure while
                    // reading or writing is swallowed, so logging never interrupts the callback.
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        String logDir = M_AppContext.getSavePath().getPath() + "/log/";
                        File dir = new File(logDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(logDir + logName);
                        fos.write(buffer.toString().getBytes());
                        fos.close();
                    }
                } catch (Exception e) {
                }
                break;
            }
            case Toast:
                // i == 0 means a general network error; any other value reports that Wi-Fi is not
                // connected.
                if (i == 0) {
                    M_Toast.showToast(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                }
                M_Toast.showToast(this, getResources().getString(R.string.network_wifi_unconnected), Toast.LENGTH_SHORT);
                break;
            case RemoveCache:
                // This clears the cache for the activity's own m_p_code, not for the p_code passed
                // in.
                M_AppContext.getM_bgds(getApplication(), service -> service.m_removeDocCache(m_p_code));
                break;
            default:
                break;
        }
    }

    /**
     * This is the same setup as the DOWNDOCINFO path, but it runs on the calling thread and does
     * no expiry check.
     */
    private void initFile(String p_code){
        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile start");
        M_DocSrcStateUtil.m_init(p_code);
        m_xml=m_sfoperation.getSrcXml(p_code);
        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
        if(m_xml!=null){
            M_ZLog.log("initFile p_state:" + m_xml.getP_state());

            String zipFilePath=M_AppContext.getSavePath() + File.separator + "doc88"
                    + File.separator + "cache" + File.separator + p_code + File.separator;
            int n = m_xml.getP_swfcount();
            while (n > 0) {
                M_FileService.makeFileDir(zipFilePath + n + File.separator);
                n--;
            }
            M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
            initInCreate(onCreateBundle);
            M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
        }
        else{
            // With no description XML the document cannot be shown, so the activity releases its
            // resources and closes.
            M_Toast.showToast(this, "您访问的文档无法访问", Toast.LENGTH_LONG);
            onDestroyDo();
            finish();
        }
        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile end");
    }

    /**
     * The back button follows the same path as the back key and then finishes the activity unless a
     * confirmation dialog is waiting.
     */
    public void onBackBtnClick(View v) {
        onBackPressed();
        if (m_canFinishAfterBack()) {
            finish();
        }
    }

	/**
	 * Returns 0 when no reader view exists, which cannot be told apart from being on the first
	 * page.
	 */
	public int getCurPage() {
		if (mDocView != null){
			return mDocView.getDisplayedViewIndex();
		}
		return 0;
	}

	/**
	 * Builds newline-separated "key:value" lines and logs each value too. memoryUnused is availMem
	 * divided by 1024, so it is in KB. memoryTotal is the kB figure from /proc/meminfo, and
	 * systemTime is in seconds.
	 */
	public String m_getDeviceInfoString() {
		StringBuffer info = new StringBuffer();
		M_ZLog.log("设备id：" + M_AppContext.DEVICEID);
		info.append("deviceId:" + M_AppContext.DEVICEID).append("\n");
		M_ZLog.log("当前app版本名：" + M_AppContext.VERSIONNAME);
		info.append("versionName:" + M_AppContext.VERSIONNAME).append("\n");
		M_ZLog.log("当前app版本号：" + M_AppContext.VERSIONCODE);
		info.append("versionCode:" + M_AppContext.VERSIONCODE).append("\n");
		M_ZLog.log("Android系统版本号：" + android.os.Build.VERSION.RELEASE);
		info.append("androidVersion:" + android.os.Build.VERSION.RELEASE)
				.append("\n");
		M_ZLog.log("手机型号：" + android.os.Build.MODEL);
		info.append("model:" + android.os.Build.MODEL).append("\n");
		M_ZLog.log("cpu：" + getCpuName());
		info.append("cpu:" + getCpuName());
		info.append("\n");
		M_ZLog.log("主板信息：" + android.os.Build.BOARD);
		info.append("board:" + android.os.Build.BOARD);
		info.append("\n");
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(outInfo);
		long memoryUnused = outInfo.availMem / 1024;
		M_ZLog.log("可用内存：" + memoryUnused);
		info.append("memoryUnused:" + memoryUnused);
		info.append("\n");
		M_ZLog.log("总内存：" + getTotalMemory());
		info.append("memoryTotal:" + getTotalMemory());
		info.append("\n");
		M_ZLog.log("系统时间：" + System.currentTimeMillis() / 1000);
		info.append("systemTime:" + System.currentTimeMillis() / 1000);
		info.append("\n");
		return info.toString();
	}

	/** [获取cpu信息] */
	public static String getCpuName() {
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text = br.readLine();
			// Splits at the first colon and its following whitespace. For example, "Processor\t:
			// ARMv7" gives "ARMv7".
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when the file cannot be opened or read.
		return "";
	}

	/** [获取总内存] */
	public long getTotalMemory() {
		String path = "/proc/meminfo";
		String firstLine = null;
		int totalRam = 0;
		BufferedReader br = null;
		try {
			FileReader fileReader = new FileReader(path);
			br = new BufferedReader(fileReader, 8);
			String line;
			if ((line = br.readLine()) != null) {
				firstLine = line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (firstLine != null) {
			// Takes the text between the colon and the first 'k' of the first line. For example,
			// "MemTotal:  3809036 kB" gives 3809036, in kB. It stays 0 if nothing was read.
			totalRam = Integer.parseInt(firstLine.substring(
					firstLine.indexOf(':') + 1, firstLine.indexOf('k'))
					.trim());
		}
		return totalRam;
	}

	/** 获取文档总页数 */
	public int m_getPageCount() {
		if (core == null)
			return 0;
		return core.countPages();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only the first grant result is checked; the screen is set up only when it was granted.
		case REQUEST_CODE_ASK_PERMISSIONS:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initActivity();
			} else {
				M_Toast.showToast(this, "请到权限管理中授予权限", Toast.LENGTH_SHORT);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	private static ViewGroup getRootView(Activity context) {
		// The first child of the content container, which is the layout given to setContentView.
		return (ViewGroup) ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}

	public PointF m_getPageSize(int index) {
		PointF point = null;
		try {
			// Page sizes from the document's page list win. Next comes the core, and 600x800 is
			// used when neither applies or any step throws.
			if (m_xml != null && m_xml.getP_struct().getPs().size() > index) {
				M_PP pp = m_xml.getP_struct().getPs().get(index);
				point = new PointF(pp.getW(), pp.getH());
			} else if (core != null) {
				point = core.getPageSize(index);
			} else {
				point = new PointF(600, 800);
			}
		} catch (Exception e) {
			point = new PointF(600, 800);
		}
		return point;
	}

	/**
	 * Same lookup as m_getPageSize, but it returns null instead of a default size.
	 */
	public PointF m_getDoc88PageSize(int index) {
		PointF point = null;
		try {
			if (m_xml != null && m_xml.getP_struct().getPs().size() > index) {
				M_PP pp = m_xml.getP_struct().getPs().get(index);
				point = new PointF(pp.getW(), pp.getH());
			} else if (core != null) {
				point = core.getPageSize(index);
			}
		} catch (Exception e) {

		}
		return point;
	}

	public void m_addToGroup() {
		M_SelectGroupDialog.Builder builder = new M_SelectGroupDialog.Builder(
				this);
		builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
		// Kept in a field so the item listener can dismiss this dialog.
		m_group_dialog = builder.create();

		m_group_dialog.show();
	}

	public void m_showAdd() {

		// Made visible before animating, so the slide-in is drawn.
		m_doc_reader_groups_operation_bar.setVisibility(View.VISIBLE);

		// Slides up from one bar height below its place while fading in, over 300 ms.
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		trans.setDuration(300);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(300);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(trans);
		as.addAnimation(alphaAnimation);
		m_doc_reader_groups_operation_bar.startAnimation(as);
	}

	public void m_hideAdd() {
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		trans.setDuration(300);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(trans);
		as.addAnimation(alphaAnimation);
		m_doc_reader_groups_operation_bar.startAnimation(as);

		m_doc_reader_groups_operation_bar.setVisibility(View.GONE);
	}

	private void m_end_edit() {
		Editable textable = m_doc_reader_groups_operation_title_input
				.getText();

		String textString;

		// Blank or null input falls back to the default name and skips the emoji and character
		// checks. All blanks are stripped from typed names.
		if (textable == null || M_StringUtils.m_replaceBlank(textable.toString(), "").length() == 0) {
			textString = "新建文件夹";
		} else {
			textString = M_StringUtils.m_replaceBlank(textable.toString(), "");
			if (M_StringUtils.m_containsEmoji(textString)){
				M_Toast.showToast(this, "亲~不支持表情输入哦");
				// Returns before the bar is hidden, so the user can correct the name.
				return;
			}
			if (M_StringUtils.m_isIllegalString(textString)){
				M_Toast.showToast(this, "亲~文件夹名称含有不正确的字符");
				return;
			}
		}

		// 检查是否存在这个名字

		boolean isOK = false;
		int i = 0;
		// Rescans all groups from the start whenever a candidate name is taken, and stops after a
		// pass with no match. For example, if "新建文件夹" and "新建文件夹1" exist, i ends at 2 and the name
		// becomes "新建文件夹2". An empty list keeps the name unchanged.
		while (!isOK) {
			int j = 0;
			for (j = 0; j < m_groups.size(); j++) {

				if (i == 0) {
					if ((textString).equals(m_groups.get(j).getM_name())) {
						i++;
						break;
					}
				} else {
					if ((textString + i).equals(m_groups.get(j).getM_name())) {
						i++;
						break;
					}
				}
			}
			if (j == m_groups.size()) {
				isOK = true;
			}

		}
		if (i != 0)
			textString = textString + i;

		// 隐藏
		m_hideAdd();

		if (m_isReadOnLine) {// 在线文档

			if (m_xml == null) {
				m_toast("文档信息缺失");
				return;
			}
			final M_Doc m_doc = new M_Doc();
			m_doc.setTitle(m_xml.getP_name());
			m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
			m_doc.setP_code(m_xml.getP_code());
			m_doc.setP_id(m_xml.getP_id());
			m_doc.setImage(m_xml.getP_pic());
			// Logged-out users get the folder locally. The document is added to the library first,
			// then its entry is looked up by p_id and username and placed in the new folder. Any
			// exception only shows the failure toast.
			if (M_AppContext.isDefaultUser()) {// 用户处于未登录状态
				try {
					M_OnDocAddToLibClickListener m_ODATCLL = new M_OnDocAddToLibClickListener(
							m_doc, M_MuPDFActivity.this, false);
					m_ODATCLL.onClick(null);

					M_Lib lib = (M_Lib) M_AppContext.getDbUtils().findFirst(
							Selector
									.from(M_Lib.class)
									.where("p_id", "=", m_doc.getP_id())
									.and("username", "=",
											M_AppContext.getM_user()
													.getUsername()));
					List<M_Lib> list = new ArrayList<M_Lib>();
					list.add(lib);
					m_groupNew(textString, list);
					m_toast("添加成功");
					EventBus.getDefault().post(new M_ToRefreshLib());

				} catch (Exception e) {
					m_toast("添加失败");
				}
			} else {
				// Logged-in users need two calls in order: create the folder, then add the
				// document using the folder id from the reply. Only result == 1 counts as success
				// at each step.
				M_Doc88Api.m_folder_addFolder(textString,
						new M_RequestCallBack<String>() {
							@Override
							public void onSuccess(String arg0) {
								M_ZLog.log(arg0);
								try {
									JSONObject result = new JSONObject(arg0);
									if (result.getInt("result") == 1) {

										M_Doc88Api.m_folder_addDoc(
												m_doc.getP_id(),
												M_JsonUtil.m_getString(result,
														"id"),
												new M_RequestCallBack<String>() {

													@Override
													public void onSuccess(
															String arg0) {
														try {
															JSONObject result = new JSONObject(
																	arg0);
															if (result
																	.getInt("result") == 1) {
																m_toast("添加成功");
																EventBus.getDefault()
																		.post(new M_ToRefreshLib());
															} else {
																m_toast("添加失败");
															}
														} catch (JSONException e) {
															m_toast("添加失败");

														}
													}

													@Override
													public void onFailure(
															Exception arg0,
															Request arg1) {
														m_toast("添加失败");
													}

												});

									} else {
										m_toast("添加失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									m_toast("添加失败");

								}
							}

							@Override
							public void onFailure(Exception arg0, Request arg1) {
								m_toast("添加失败");
							}

						});
			}

		} else {

			M_ZLog.log(m_FilePath);
			if (M_AppContext.isDefaultUser()) {// 用户处于未登录状态

				try {

					// Every lookup and save uses Uri.decode(Uri.encode(m_FilePath)), so stored
					// paths and query keys match; keep the same form everywhere.
					M_Lib lib = (M_Lib) m_dbUtils.findFirst(Selector
							.from(M_Lib.class)
							.where("file_path", "=",
									Uri.decode(Uri.encode(m_FilePath)))
							.and("username", "=",
									M_AppContext.getM_user().getUsername()));
					if (lib == null) {
						// A new entry sorts one past the largest existing sort value.
						double sort = M_LibLoadHelper.m_getLargestSort() + 1;
						lib = new M_Lib();
						lib.setM_file_path(Uri.decode(Uri.encode(m_FilePath)));
						lib.setM_sort(sort);
						lib.setM_name("");
						lib.setM_username(M_AppContext.getM_user().getUsername());
						lib.setM_create_date(new Date());
						lib.setM_type(M_Lib.TYPE_DOC);
						lib.setM_parent_id("0");
						// Local entries get a "doc88_" plus random UUID id, reused as the public
						// id.
						lib.setM_online_id("doc88_" + UUID.randomUUID());
						lib.setM_public_id(lib.getM_online_id());
						lib.setM_member_id("0");

						m_dbUtils.save(lib);
						M_DocLib doc88Lib = (M_DocLib) m_dbUtils.findFirst(Selector
								.from(M_DocLib.class)
								.where("file_path", "=",
										Uri.decode(Uri.encode(m_FilePath)))
								.and("username", "=",
										M_AppContext.getM_user().getUsername()));
						// 如果数据库里面还没有存在
						if (doc88Lib == null) {
							doc88Lib = new M_DocLib();
							doc88Lib.setDocformat(m_getDocFormat(m_format));
							doc88Lib.setDate(new Date());
							doc88Lib.setM_file_path(Uri.decode(Uri
									.encode(m_FilePath)));
							doc88Lib.setUsername(M_AppContext.getM_user()
									.getUsername());
							doc88Lib.setTitle(m_fileName);
							// A cover image is made only for pdf files.
							if ("pdf".equals(doc88Lib.getDocformat()
									.toLowerCase())) {
								doc88Lib.setImage(M_CoverUtil
										.m_getImageAndPage(doc88Lib).getPath());
							}
							M_ZLog.log("文件类型为：" + doc88Lib.getDocformat());
							M_ZLog.log("文件名为：" + doc88Lib.getTitle());
							m_dbUtils.save(doc88Lib);
						} else {
							// For an existing entry, the cover is filled in only when it is
							// missing and the file is pdf.
							if (doc88Lib.getImage() == null
									|| doc88Lib.getImage().length() == 0) {
								if ("pdf".equals(doc88Lib.getDocformat()
										.toLowerCase())) {
									doc88Lib.setImage(M_CoverUtil
											.m_getImageAndPage(doc88Lib)
											.getPath());
									m_dbUtils.update(doc88Lib);
								}

							}
							M_ZLog.log("文件" + m_FilePath + "已存在");
						}

					}
					try {
						// Queried again because lib is still null when an entry already existed
						// before this call.
						lib = (M_Lib) M_AppContext.getDbUtils().findFirst(
								Selector
										.from(M_Lib.class)
										.where("file_path", "=",
												Uri.decode(Uri
														.encode(m_FilePath)))
										.and("username", "=",
												M_AppContext.getM_user()
														.getUsername()));
						List<M_Lib> list = new ArrayList<M_Lib>();
						list.add(lib);
						m_groupNew(textString, list);
						m_toast("添加成功");
						EventBus.getDefault().post(new M_ToRefreshLib());
					} catch (DbException e) {
						e.printStackTrace();
					}

				} catch (DbException e) {

					e.printStackTrace();
				}
			} else {
				M_Doc88Api.m_folder_addFolder(textString,
						new M_RequestCallBack<String>() {

							@Override
							public void onSuccess(String arg0) {
								M_ZLog.log(arg0);

								try {
									JSONObject result = new JSONObject(arg0);

									// On success, the library list is reloaded before the group
									// dialog opens.
									if (result.getInt("result") == 1) {
										M_MyLibraryFragment.getInstance()
												.m_reload();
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
							public void onFailure(Exception arg0, Request arg1) {
								m_toast("添加失败");
							}

						});
			}
		}
	}

	public void m_groupNew(final String name,
			List<M_Lib> selectedLibs) {
		try {
			// One above the current largest sort value, so the new group never ties an existing
			// one.
			double ds = M_LibLoadHelper.m_getLargestSort() + 1;
			List<M_Lib> movedLibs = new ArrayList<>();
			final M_Lib new_lib = new M_Lib();
			new_lib.setM_sort(ds);
			new_lib.setM_name(name);
			new_lib.setM_username(M_AppContext.getM_user().getUsername());
			new_lib.setM_create_date(new Date());
			new_lib.setM_type(M_Lib.TYPE_DIR);
			new_lib.setM_parent_id("0");
			// The random suffix makes this id unique. It is also used as the public id and to find
			// the row again after saving.
			new_lib.setM_online_id("doc88_" + UUID.randomUUID());
			new_lib.setM_public_id(new_lib.getM_online_id());
			new_lib.setM_member_id("0");
			new_lib.setM_docs(new ArrayList<M_Lib>());
			for (M_Lib selected : selectedLibs) {
				selected.setM_parent_id(M_LibLoadHelper.m_getParentId(new_lib));
				new_lib.getM_docs().add(selected);//给新的分组添加选中项
				m_dbUtils.update(selected);//改动该选中项父类id
                if(selected!=null){
                    movedLibs.add(selected);
                }
			}
			m_dbUtils.save(new_lib);//新分组存入数据库
            // Re-reads the saved row by username and online_id, which the random UUID makes
            // unique, and copies its database id onto the in-memory group.
            new_lib.setId(((M_Lib) m_dbUtils.findFirst(Selector.from(M_Lib.class)
                    .where("username", "=", new_lib.getM_username())
                    .and("online_id", "=", new_lib.getM_online_id()))).getId());


			// Clears the caller's list, so the caller sees it empty after the call.
			selectedLibs.clear();
            M_ShelfRecordUtilOld.m_recordAdd(new_lib);
            M_ShelfRecordUtilOld.m_recordMoveInto(movedLibs,new_lib);

		} catch (DbException e) {
			e.printStackTrace();
		}

	}
    /**
     * 调整阅读大小选项
     */
	private void m_scaleToFitWidth() {
        Point currScreenSize = M_ScreenUtils.getScreenSize(this);
        int screenW = currScreenSize.x;
        int screenH = currScreenSize.y;

        PointF currPageSize = null;
        if (m_isReadOnLine) {
            currPageSize = m_getPageSize(mDocView.getDisplayedViewIndex());
        } else {
            currPageSize = core.getPageSize(mDocView.getDisplayedViewIndex());
        }

        final float scale;
        if (currPageSize != null) {
            float horScreenPageRatio = currPageSize.x*1.f / currPageSize.y;
            // Pages at least 4:3 wide, e.g. 800x600 with ratio 1.333, keep their current scale.
            if (horScreenPageRatio >= 4/3f) {
                return;
            } else {
                float theScale = Math.min(screenW /currPageSize.x,screenH/currPageSize.y);
                // theScale fits the whole page on screen, and scale is the extra zoom that makes
                // the page fill the screen width. E.g. a 1080x1920 screen and a 600x1200 page give
                // theScale = min(1.8, 1.6) = 1.6, a fitted width of 960, and a scale of 1080 / 960
                // = 1.125.
                scale = screenW / (theScale * currPageSize.x);
            }
        } else {
            // Without a page size the view is reset to scale 1.
            scale = 1;
        }
        mDocView.toScalePri(scale);
        // Prodding the stepper after one second happens only while the activity is still running.
        mDocView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_isRuning) {
                    mDocView.mStepper.prod();
                }
            }
        }, 1000);
	}
    /**
     * 打印，安卓4.4以下的系统不管
     */
	public void m_printTheDocument() {
		doPrint();
	}
	private void doPrint() {
		new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document Print";
				// PrintManager exists from KitKat on, so on older systems this task does nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					String suffix = ".pdf";
					if (getIntent() != null && getIntent().getStringExtra("format") != null && getIntent().getStringExtra("format").equalsIgnoreCase("xdf")) {
						suffix = ".xdf";
					}
                    // An online, non-xdf document prints only the current page through the shared
                    // core. Everything else prints the whole file at m_FilePath through a new
                    // core.
                    if (m_isReadOnLine && m_xml != null && !suffix.equalsIgnoreCase(".xdf")) {
                        M_DocSrcState doc88State = M_DocSrcStateUtil.m_getTheInstance(m_p_code);
                        int realIndex = getCurPage();
                        // The page list grows as the online document loads, so the current page
                        // may not be in it yet.
                        if (realIndex >= m_xml.getP_struct().getPs().size()) {
                            m_toast("当前页尚未加载完毕");
                            return null;
                        }
                        M_PP onlineLoadPageInfo = m_xml.getP_struct().getPs().get(realIndex);

                        int headIndex = onlineLoadPageInfo.getE() - 1;
                        // Only a page whose own state and whose head entry are both 2 is printed.
                        // getE() is 1-based, hence the minus one.
                        if (doc88State.getIsPageOk()[realIndex] == 2
                                && doc88State.getIsHeadOk()[headIndex] == 2) {
                            printManager.print(jobName, new M_PrintDocumentAdapter(M_MuPDFActivity.this, core, m_fileName,
                                    realIndex), null);
                        } else {
                            m_toast("当前页尚未加载完毕");
                        }
                    } else {
                        try {
							printManager.print(jobName, new M_PrintDocumentAdapter(M_MuPDFActivity.this, new Doc88Core(m_FilePath), m_fileName,
									m_FilePath), null);
                        } catch (Exception e) {
							// Any failure to open or print the file is reported as a missing
							// source file.
							M_Toast.showToast(M_MuPDFActivity.this, "源文件不存在");
                            e.printStackTrace();
                        }
                    }
				}
				return null;
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    /**
     * 提示信息点击事件
     */
    public void m_toInformClick() {
        Intent intent = new Intent(this, M_InformActivity.class);
        intent.putExtra("p_code",m_p_code);
        intent.putExtra("filename",m_fileName);
        M_ZLog.log("即将读取标签："+m_p_code);
        startActivity(intent);
    }
    /**
     * 网络状态监听
     * @param netChangedEvent
     */
    @Subscribe
    public void m_networkChangedEvent(final M_NetworkChangedEvent netChangedEvent) {
        String msg;
        // 1 is WiFi, 2 to 4 are mobile data, and any other state is treated as disconnected.
        switch (netChangedEvent.getM_state()) {
            case 1:
                msg = "WIFI";
                break;
            case 2:
            case 3:
            case 4:
                // On mobile data an upload in progress is paused and the user is asked whether to
                // continue. The flag is cleared first so repeated events do not prompt again, and
                // it is set again only if the upload is accepted.
                if (m_isUploading) {
                    m_isUploading = false;
                    M_AppContext.getM_uds(getApplication(), uds -> {
                            uds.m_pauseUpload(m_local_path);
                            M_BaseUtil.m_checkNetworkAndDo(M_MuPDFActivity.this, "当前为移动网络，是否上传？", "上传", "再想想", new M_BaseUtil.DoNetworkListener() {
                                @Override
                                public void todo() {
                                    try {
                                        M_DocLib downloadDocLib = M_MuPDFActivity.this.m_dbUtils.findFirst( Selector.from(M_DocLib.class)
                                                .where("file_path", "=", Uri.decode(Uri.encode(m_FilePath)))
                                                .and("username", "=", M_AppContext.getM_user().getUsername()));
                                        M_Doc docLibInfo = new M_Doc();
                                        docLibInfo.setTitle(m_fileName);
                                        docLibInfo.setDocformat(m_getDocFormat(m_format));

                                        if (downloadDocLib != null) {
                                            docLibInfo.setImage(downloadDocLib.getImage());
                                        }
                                        //添加数据统计
                                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_detail_download_click");
                                        M_DocUpload d_info = new M_DocUpload(docLibInfo);
                                        d_info.setUsername(M_AppContext.getM_user().getUsername());
                                        d_info.setM_file_path(m_local_path);
                                        M_OnDocAddToUploadClickListener dListener = new M_OnDocAddToUploadClickListener(d_info, M_MuPDFActivity.this);
                                        // onClick runs the listener's add-to-upload work, and
                                        // getM_doc then returns the record it prepared.
                                        dListener.onClick(null);
                                        M_DocUpload m_doc = dListener.getM_doc();
                                        boolean isSuccess = uds.m_upload(m_doc);
                                        if (isSuccess) {
                                            m_uploading_image_btn.setVisibility(View.VISIBLE);
                                            m_isUploading = true;
                                        }
                                        m_toast("开始上传");
                                        M_MyLibraryFragment.getInstance();
                                        if (M_MyLibraryFragment.m_Handler != null) {
                                            M_MyLibraryFragment.getInstance();
                                            // Message 4 is sent to the library fragment only if
                                            // its handler exists.
                                            M_MyLibraryFragment.m_Handler.sendEmptyMessage(M_MyLibraryFragment.UPDATE_DOWNLOAD_STATE);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    });
                }
                msg = "4G数据网络";
                break;
            default:
                msg = "亲~断网了";
                M_Toast.showToast(this, "亲~断网了");
                //断网的时候暂停上传
                M_AppContext.getM_uds(getApplication(), uds -> uds.m_pauseUpload(m_local_path));
                break;
        }
        M_ZLog.log("当前网络状态："+msg);

    }
    /**
     * 获取文档上传时格式
     * @param format
     * @return
     */
    private String m_getDocFormat(String format) {
        //判断上传的文件格式
        if (m_is_xdf) {
            return "xdf";
        }
        return format;
    }

    /**
     * 语音播放监听
     * @param msg 异步消息
     */
    protected void m_handleTTS(Message msg) {
        switch (msg.what) {
            // Each synthesis error while reading restarts reading of the current page. From the
            // third error on, reading shuts down and a dialog is shown. arg1 -400 gets the message
            // that reading needs one network connection.
            case -1:
                if (m_is_reading) {
                    m_ttsErrorCount++;
                    if (m_ttsErrorCount >= 3) {
                        m_ttsShutdown();
                        if (msg.arg1 == -400) {
                            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_MuPDFActivity.this);
                            builder.setTitle("提示").setMessage("阅读需要进行一次联网").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButtonColor(R.color.doc88_blue);

                            builder.create().show();
                        } else {
                            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_MuPDFActivity.this);
                            builder.setTitle("提示").setMessage("语音合成出错了，请稍后重试").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButtonColor(R.color.doc88_blue);

                            builder.create().show();
                        }

                    } else {
                        m_ttsStart();
                    }
                }
                break;
            // A page has finished, so the next page is read while countPages() is at least the
            // next page number. Otherwise reading stops and an end-of-document alert is shown.
            case 3:
                //阅读下一页
                if(m_is_reading){
                    if((core.countPages() > (m_read_cur_page + 1))){
                        int next_page = m_read_cur_page+1;
                        m_readPage(next_page);
                    }else {
                        m_baiduTTSStop();
						M_BaseUtil.m_show_message_alert(M_MuPDFActivity.this, "全篇已经阅读完毕");
                    }
                }
                break;
        }
    }
    /**
     * 语音合成设置点击事件，设置菜单显示及隐藏
     * @param v
     */
    public void onTTsSettingClick(View v) {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        m_settingPopupWindow = new M_TxtTTsSettingsPopupWindow(this);
        m_settingPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_removeHideView();
                m_settingPopupWindow = null;
            }
        });
        m_settingPopupWindow.setM_listener(this);
        // These defaults must match the ones in setBDttsParam, which reads the same keys.
        m_settingPopupWindow.m_initSetting(mSharedPreferences.getString("speed_preference", "5"), mSharedPreferences.getString("voicer_preference", "0"), mSharedPreferences.getInt("timer_preference",0));
        m_settingPopupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 设置合成参数
     */
    private void setBDttsParam() {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);

        Map<String,String> map = new HashMap<String, String>();
        // 发音人
        map.put(SpeechSynthesizer.PARAM_SPEAKER,mSharedPreferences.getString("voicer_preference", "0"));
        // 音量
        map.put(SpeechSynthesizer.PARAM_VOLUME,"5");
        // 朗读速度
        map.put(SpeechSynthesizer.PARAM_SPEED,mSharedPreferences.getString("speed_preference", "5"));
        //音调
        map.put(SpeechSynthesizer.PARAM_PITCH,"5");
        // 音频编码方式
        map.put(SpeechSynthesizer.PARAM_MIX_MODE,SpeechSynthesizer.MIX_MODE_DEFAULT);

        //将合成设置点加载到语音合成对象中
        synthesizer.setParams(map);

    }

    @Override
    public void m_onVoicerChange(String str) {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // A null str is stored as the text "null".
        editor.putString("voicer_preference", ""+str);
        editor.apply();
        // 有网络时才切换发音人
        if (M_BaseUtil.isNetworkAvailable()) {
            m_ttsCheckToStart();
        } else {
            M_Toast.showToast(this, "WIFI情况下才可以切换发音人");
        }

    }

    @Override
    public void m_onSpeedChange(int value) {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("speed_preference", ""+value);
        editor.apply();
        // Restarting applies the new speed at once, since m_ttsStart reloads the parameters.
        m_ttsCheckToStart();
    }

    @Override
    public void m_onTimerChange(int m_time) {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("timer_preference", m_time);
        editor.apply();
        m_timerStart(m_time);
    }

    @Override
    public void m_onTTSStop() {
        m_ttsStop();
    }

    private void m_ttsCheckToStart() {
        // 获取焦点，判断当前是否有其他应用播放音频
        int result = requestTheAudioFocus();
        // 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED. Anything else, including the 0 returned
        // before FROYO, refuses to start.
        if ((result == 1 )){
            // 请求音频焦点成功
            m_ttsStart();
        } else {
            M_Toast.showToast(getApplicationContext(), "请关闭其他音频后重试");
        }
    }
    private void m_ttsStop() {
        SharedPreferences mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                MODE_PRIVATE);
        // Passing false shows the "stopped" toast. The sleep timer is cancelled, and its stored
        // setting is reset with a synchronous commit.
        m_ttsStop(false);
        m_timeStop();
        // 停止语音合成后将定时停止设置跟着归0
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("timer_preference", 0);
        editor.commit();
        M_ZLog.log("清零4");
    }

    private void m_ttsStart() {
        if (synthesizer == null || m_needInitTTS) {
            m_initBaiduTTS();
        }
        // Passing true suppresses the "stopped" toast, because reading continues at once with the
        // parameters set again below.
        m_ttsStop(true);
        m_is_reading = true;
        setBDttsParam();
        m_readPage(getCurPage());
        hideButtons();
    }
    private void m_readPage(int page) {
        m_read_cur_page = page;
        // A call that arrives while a page is still being assembled is dropped.
        if (!m_ttsReadParagraphRead_isReading) {
            m_ttsReadParagraphRead_isReading = true;
            M_TextWord[][] text = core.textLines(m_read_cur_page);
            StringBuffer full_p = new StringBuffer();
            // Words are joined with no separator, and the whole page is sent as one speak call.
            for (M_TextWord[] p : text) {
                StringBuffer p_item = new StringBuffer();
                for (M_TextWord line : p) {
                    p_item.append(line.w);
                }
                full_p.append(p_item);
            }
            m_checkBaiduTTS(synthesizer.speak(full_p.toString()));
            m_ttsReadParagraphRead_isReading = false;
        }
    }
    //分割字符串
    public List<String> getStrList(String inputString, int length) {
        List<String> list = new ArrayList<String>();
        if (inputString.length() > length) { //如果字符串的长度大于每组的个数
            String head = inputString.substring(0, length);
            String rest = inputString.substring(length, inputString.length());
            list.add(head);
            list.addAll(getStrList(rest, length));
        } else {
            list.add(inputString);
        }
        return list;
    }

    private void m_ttsStop(boolean isContinue) {
        if (synthesizer != null) {
            m_checkBaiduTTS(synthesizer.stop());
        }
        m_is_reading = false;
        releaseTheAudioFocus(mAudioFocusChangeListener);
        if (!isContinue) {
            m_toast("停止阅读");
        }
        M_ZLog.log("清零3");
    }

    private void m_timerStart(final int m_time) {
        // A cancelled Timer or TimerTask cannot be scheduled again, so the old ones are always
        // cancelled and dropped first. A value of 0 leaves no timer running.
        m_timeStop();
        if (m_time ==0) {
            return ;
        }
        if (m_ttsTimer == null) {
            m_ttsTimer = new Timer();
        }
        if (m_ttsTimerTask == null) {
            m_ttsTimerTask = new TimerTask() {
                @Override
                public void run() {
                    m_ttsTime += 1000;
                    // m_time indexes m_timerValue, which holds limits in milliseconds, so it must
                    // be a valid index. The task runs on the Timer thread and reaches the UI only
                    // through m_timerHandler.
                    if (m_ttsTime >= m_timerValue[m_time]) {
                        m_timerHandler.sendEmptyMessage(0);
                    }
                }
            };
        }
        // With a zero delay the first tick adds 1000 at once, so a 60000 ms limit is reached after
        // about 59 seconds. Message 0 is then sent on every later tick until the timer is stopped.
        m_ttsTimer.schedule(m_ttsTimerTask, 0, 1000);
    }
    private void m_timeStop() {
        if (m_ttsTimer !=null) {
            m_ttsTimer.cancel();
            m_ttsTimer = null;
        }
        if (m_ttsTimerTask != null) {
            m_ttsTimerTask.cancel();
            m_ttsTimerTask = null;
        }
        m_ttsTime = 0;
    }

    /**
     * audio 音频焦点的获取,解决多个音频并发处理问题
     * Signals whether the request was successful,
     * @link AudioManager#AUDIOFOCUS_REQUEST_FAILED or #AUDIOFOCUS_REQUEST_GRANTED
     */
    private int requestTheAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return 0;
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }

        // The listener is created once and reused, so the release in m_ttsStop is given the same
        // instance that made the request.
        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Gaining focus resumes, a permanent loss stops, and the transient cases only
                    // pause.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            m_baiduTTSResume();
                            break;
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
                    }
                }
            };
        }
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_SYSTEM,
                AudioManager.AUDIOFOCUS_GAIN);
    }
    /**
     * Resume, pause and stop act only while reading is active.
     */
    public void m_baiduTTSResume() {
        if (m_is_reading) {
            m_checkBaiduTTS(synthesizer.resume());
        }
    }
    public void m_baiduTTSPause() {
        if (m_is_reading) {
            m_checkBaiduTTS(synthesizer.pause());
        }
    }
    public void m_baiduTTSStop() {
        if (m_is_reading) {
            m_checkBaiduTTS(synthesizer.stop());
            m_is_reading = false;
        }
    }
    private void m_checkBaiduTTS(int result) {
        // Any nonzero result from the synthesizer counts as a failure and stops reading.
        if (result != 0) {
            m_toast("语音合成失败");
            M_ZLog.log("语音合成失败:"+result);
            m_ttsStop();
        }
    }

    private void initPaintDialog(View dialog) {
        paintTypeRv = dialog.findViewById(R.id.paintTypeRv);
        paintColorRv = dialog.findViewById(R.id.paintColorRv);
        postilRv = dialog.findViewById(R.id.postilRv);
        paintswSb = dialog.findViewById(R.id.paintswSb);
        paintOSb = dialog.findViewById(R.id.paintOSb);
        swNumber = dialog.findViewById(R.id.swNumber);
        oNumber = dialog.findViewById(R.id.oNumber);
        statusLl = dialog.findViewById(R.id.statusLl);
        swLl = dialog.findViewById(R.id.swLl);
        postilSetLl = dialog.findViewById(R.id.postilSetLl);
        initPostilList(postilRv);
    }

    /**
     * Builds the five tool presets: highlight, pencil, strikeout, underline and squiggly. Opacity
     * is a percent, so highlight starts at 70 while the rest are opaque. The grid has 5 columns,
     * so all tools sit in one row.
     */
    private void initPostilList(RecyclerView postilRv) {
        //高亮
        PaintSettingsBean paintSettingsBean0 = new PaintSettingsBean();
        paintSettingsBean0.setType("highlight");
        paintSettingsBean0.setColor("#FF3029");
        paintSettingsBean0.setO(70);

        //笔画
        PaintSettingsBean paintSettingsBean1 = new PaintSettingsBean();
        paintSettingsBean1.setType("shapePencil");
        paintSettingsBean1.setColor("#FF3029");
        paintSettingsBean1.setChildType("shapePencil");
        paintSettingsBean1.setO(100);
        paintSettingsBean1.setSw(4);

        //删除线
        PaintSettingsBean paintSettingsBean2 = new PaintSettingsBean();
        paintSettingsBean2.setType("strikeout");
        paintSettingsBean2.setColor("#FF3029");
        paintSettingsBean2.setO(100);
        paintSettingsBean2.setSw(4);

        //下划线
        PaintSettingsBean paintSettingsBean3 = new PaintSettingsBean();
        paintSettingsBean3.setType("underline");
        paintSettingsBean3.setColor("#FF3029");
        paintSettingsBean3.setO(100);
        paintSettingsBean3.setSw(4);

        //波浪下划线
        PaintSettingsBean paintSettingsBean4 = new PaintSettingsBean();
        paintSettingsBean4.setType("squiggly");
        paintSettingsBean4.setColor("#FF3029");
        paintSettingsBean4.setO(100);
        paintSettingsBean4.setSw(4);

        postilList.add(paintSettingsBean0);
        postilList.add(paintSettingsBean1);
        postilList.add(paintSettingsBean2);
        postilList.add(paintSettingsBean3);
        postilList.add(paintSettingsBean4);
        m_postilAdapter = new M_PostilAdapter(postilList);

        m_postilAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the selected tool clears every selection and paintBean. Tapping any
                // other tool makes it the only one selected.
                if (postilList.get(position).isSelect()) {
                    for (int i = 0; i < postilList.size(); i++) {
                        postilList.get(i).setSelect(false);
                    }
                    paintBean = null;
                } else {
                    for (int i = 0; i < postilList.size(); i++) {
                        postilList.get(i).setSelect(false);
                    }
                    postilList.get(position).setSelect(true);
                    paintBean = postilList.get(position);
                }
                // This runs after the toggle because startDownPostil reads isSelect() to decide
                // between starting and cancelling drawing.
                startDownPostil(postilList.get(position));

                postilStatus(position, postilList.get(position));

                m_postilAdapter.notifyDataSetChanged();
            }
        });
        m_postilAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the roundLl child toggles the settings panel. Its open state is kept per
                // tool in childIsSelect, and only one tool can have it at a time.
                if (view.getId() == R.id.roundLl) {
                    if (postilList.get(position).isChildIsSelect()) {
                        for (int i = 0; i < postilList.size(); i++) {
                            postilList.get(i).setChildIsSelect(false);
                        }
                        postilStatus(position, postilList.get(position));
                    } else {
                        for (int i = 0; i < postilList.size(); i++) {
                            postilList.get(i).setChildIsSelect(false);
                        }
                        postilList.get(position).setChildIsSelect(true);
                    }
                    postilStatus(position, postilList.get(position));
                }
            }
        });
        postilRv.setLayoutManager(new GridLayoutManager(M_MuPDFActivity.this, 5, LinearLayoutManager.VERTICAL, false));
        postilRv.setAdapter(m_postilAdapter);
    }

    /**
     * When the bean is selected, this enters Drawing mode with its settings. Otherwise it clears
     * the stroke bean, drops any selection or unfinished drawing on the shown page, and returns to
     * Viewing.
     */
    private void startDownPostil(PaintSettingsBean paintSettingsBean) {//当前选择的批注
        isPointPostil = true;
        pointSelect = paintSettingsBean.isSelect();

        if (paintSettingsBean.isSelect()) {
            //设置绘画
            if ("shapePencil".equals(paintSettingsBean.getType())) {
                M_MuPDFReaderView.pointType = "shapePencil";
                selestChildType(paintSettingsBean.getChildType());
            } else {
                M_MuPDFReaderView.pointType = "";
                mTopBarMode = TopBarMode.Main;
                mDocView.setPaintStrockType(paintSettingsBean.getType());
            }

            mDocView.setPaintStrockBean(paintSettingsBean);
            mDocView.setMode(M_MuPDFReaderView.Mode.Drawing);
        } else {//当前要取消
            isPointPostil = false;
            //防止背景变灰
            M_MuPDFView pageView = (M_MuPDFView) mDocView.getDisplayedView();
            mDocView.setPaintStrockBean(null);
            if (pageView != null) {
                pageView.deselectAnnotation();
                pageView.deselectText();
                pageView.cancelDraw();
            }
            // Restores the bar that matches mTopBarMode, which the selected branch resets to Main
            // for non-pencil tools.
            m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
            mDocView.setMode(M_MuPDFReaderView.Mode.Viewing);
        }
    }

    /**
     * The settings panel shows only when the tool is both selected and expanded. For an unselected
     * tool, the inner views keep whatever they showed last.
     */
    private void postilStatus(int position, PaintSettingsBean paintSettingsBean) {
        statusLl.setVisibility(paintSettingsBean.isChildIsSelect() && paintSettingsBean.isSelect() ? View.VISIBLE : View.GONE);
        if (!paintSettingsBean.isSelect()) {
            return;
        }
        // Highlight has no stroke width, so its width row is hidden. Only the pencil gets the
        // shape picker.
        swLl.setVisibility(paintSettingsBean.getType().equals("highlight") ? View.GONE : View.VISIBLE);
        postilSetLl.setVisibility(paintSettingsBean.getType().equals("shapePencil") ? View.VISIBLE : View.GONE);
        initTypeList(paintTypeRv, paintSettingsBean.getChildType(), position);
        initColorList(paintColorRv, paintSettingsBean.getColor(), position);
        seekBarListener(paintswSb, paintOSb, paintSettingsBean, position);
    }

    /**
     * Builds a fresh shape list for the tool at itPosition, marking the entry equal to type. A
     * null type leaves nothing marked.
     */
    private void initTypeList(RecyclerView paintTypeRv, String type, int itPosition) {
        List<PaintSettingsBean> list = new ArrayList<PaintSettingsBean>();
        //笔画
        PaintSettingsBean paintSettingsBean1 = new PaintSettingsBean();
        paintSettingsBean1.setType("shapePencil");
        paintSettingsBean1.setSelect(("shapePencil").equals(type));

        //指示线
        PaintSettingsBean paintSettingsBean2 = new PaintSettingsBean();
        paintSettingsBean2.setType("indicate_line");
        paintSettingsBean2.setSelect(("indicate_line").equals(type));

        //线
        PaintSettingsBean paintSettingsBean3 = new PaintSettingsBean();
        paintSettingsBean3.setType("line");
        paintSettingsBean3.setSelect(("line").equals(type));

        //正方形
        PaintSettingsBean paintSettingsBean4 = new PaintSettingsBean();
        paintSettingsBean4.setType("square");
        paintSettingsBean4.setSelect(("square").equals(type));

        //圈出
        PaintSettingsBean paintSettingsBean5 = new PaintSettingsBean();
        paintSettingsBean5.setType("circle");
        paintSettingsBean5.setSelect(("circle").equals(type));

        list.add(paintSettingsBean1);
        list.add(paintSettingsBean2);
        list.add(paintSettingsBean3);
        list.add(paintSettingsBean4);
        list.add(paintSettingsBean5);

        M_PostilPaintTypeAdapter m_adapter = new M_PostilPaintTypeAdapter(list);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                list.get(position).setSelect(true);
                // Writes the shape back into the tool entry. Drawing is then restarted so the new
                // shape is applied right away.
                postilList.get(itPosition).setChildType(list.get(position).getType());
                startDownPostil(postilList.get(itPosition));
                m_adapter.notifyDataSetChanged();
            }
        });
        paintTypeRv.setLayoutManager(new GridLayoutManager(M_MuPDFActivity.this, 5, LinearLayoutManager.VERTICAL, false));
        paintTypeRv.setAdapter(m_adapter);
    }

    /**
     * Builds the colour swatches and marks the one equal to color. A colour outside these five
     * leaves none marked.
     */
    private void initColorList(RecyclerView paintColorRv, String color, int itPosition) {
        List<PaintSettingsBean> list = new ArrayList<PaintSettingsBean>();
        //黄
        PaintSettingsBean paintSettingsBean1 = new PaintSettingsBean();
        paintSettingsBean1.setColor("#FFFF02");
        paintSettingsBean1.setSelect(("#FFFF02").equals(color));

        //绿
        PaintSettingsBean paintSettingsBean2 = new PaintSettingsBean();
        paintSettingsBean2.setColor("#4ED785");
        paintSettingsBean2.setSelect(("#4ED785").equals(color));

        //紫
        PaintSettingsBean paintSettingsBean3 = new PaintSettingsBean();
        paintSettingsBean3.setColor("#CD96FF");
        paintSettingsBean3.setSelect(("#CD96FF").equals(color));

        //橙
        PaintSettingsBean paintSettingsBean4 = new PaintSettingsBean();
        paintSettingsBean4.setColor("#FF8000");
        paintSettingsBean4.setSelect(("#FF8000").equals(color));

        //红
        PaintSettingsBean paintSettingsBean5 = new PaintSettingsBean();
        paintSettingsBean5.setColor("#FF3029");
        paintSettingsBean5.setSelect(("#FF3029").equals(color));

        list.add(paintSettingsBean1);
        list.add(paintSettingsBean2);
        list.add(paintSettingsBean3);
        list.add(paintSettingsBean4);
        list.add(paintSettingsBean5);

        M_PostilPaintColorAdapter m_adapter = new M_PostilPaintColorAdapter(list);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                list.get(position).setSelect(true);
                postilList.get(itPosition).setColor(list.get(position).getColor());
                m_adapter.notifyDataSetChanged();
                // The main tool list is refreshed too, so its icon picks up the new colour.
                m_postilAdapter.notifyDataSetChanged();
            }
        });
        paintColorRv.setLayoutManager(new GridLayoutManager(M_MuPDFActivity.this, 5, LinearLayoutManager.VERTICAL, false));
        paintColorRv.setAdapter(m_adapter);
    }

    /**
     * Both bars write their progress straight into postilList at itPosition. Stroke width is a
     * plain number, and opacity is a percent.
     */
    private void seekBarListener(SeekBar paintswSb, SeekBar paintOSb, PaintSettingsBean paintSettingsBean, int itPosition) {
        paintswSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swNumber.setText(progress + "");
                postilList.get(itPosition).setSw(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        paintOSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                oNumber.setText(progress + "%");
                postilList.get(itPosition).setO(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Listeners are attached before setProgress so the bars track this tool. The labels are
        // still set by hand because setProgress does not call the listener when the value is
        // unchanged.
        swNumber.setText(paintSettingsBean.getSw() + "");
        paintOSb.setProgress(paintSettingsBean.getO());
        paintswSb.setProgress(paintSettingsBean.getSw());
        oNumber.setText(paintSettingsBean.getO() + "%");

    }

    //获取当前页的批注并显示
    private void m_getPostil() {
        M_ZLog.log("getPostil:getPostil() called p_code:" + m_p_code);
        if (!isShowPostil) {
            return;
        }
        int displayedIndex = mDocView.getDisplayedViewIndex();
        int pageNo;
        if (displayedIndex < core.countPages()) {
            pageNo = displayedIndex;
        } else {
            pageNo = core.countPages() - 1;
        }
        // Pages are sent 1-based: index 0 is requested as page "1".
        pageNo += 1;
        if (displayedIndex >= core.countPages()) {
            return;
        }
        String fileId = m_getFileId();
        String page = "" + pageNo;
        M_DocSrcXML docXml = newXml;
        // Until newXml has been loaded, the annotation time is sent as 0.
        M_PostilUtil.m_getPostil(this, fileId, page, docXml == null ? 0L : docXml.getAnnotate_time().longValue(),
                new M_PostilUtil.M_PostilUtilCallBack<PostilDB>() {
            @Override
            public void onHandleSuccess(PostilDB o) {
                if (null != mDocView && null != core) {
                    // The page is read again here because the user may have moved on while the
                    // request was pending. Boxes are applied only when the reply's page equals the
                    // page now shown.
                    int curPage = mDocView.getDisplayedViewIndex();
                    M_ZLog.log("onHandleSuccess:");

                    if (curPage >= core.countPages()) {
                        curPage = core.countPages() - 1;
                    }
                    curPage += 1;
                    if (M_PostilUtil.m_isHasPostilDetails(o) && Integer.parseInt(o.getM_page()) == curPage) {
                        M_MuPDFPageView m_muPDFPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                        if (null != m_muPDFPageView) {
                            m_muPDFPageView.setPostilBoxes(o.getM_postilDetails());
                        }
                    }
                }
            }

            @Override
            public void onHandleFailure(PostilDB o) {
            }

        });
    }

    /**
     * The info request is only made when a cached srcDoc.xml exists for m_p_code. A network
     * failure and a missing cache both still report success, so the caller carries on with newXml
     * as it was.
     */
    private void getFileNewInfo(M_RequestCallBack<String> m_requestCallBack) {

        File srcXmlFile = new File(M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator +
                m_p_code + File.separator + "srcDoc.xml");
        if (srcXmlFile.exists()) {
            M_RequestParams m_requestParams = new M_RequestParams();
            m_requestParams.m_addBodyParameter("act", "info");
            m_requestParams.m_addBodyParameter("p_code", m_p_code);
            M_AppContext.getOkHttpUtils().m_getAsyn(M_AppContext.getWebRoot() + "doc.php", m_requestParams, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        // The reply is Base64 text, decoded with the platform default charset.
                        // When it decodes to empty text, the callback is still called and newXml is
                        // left as it was.
                        String txt = new String(M_Base64.decode(s));
                        M_ZLog.e("文档信息:" + txt);
                        if (!TextUtils.isEmpty(txt)) {
                            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
                            // 不解析外部实体
                            xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                            M_DocMessXMLHandler docMessXMLHandler = new M_DocMessXMLHandler();
                            xmlReader.setContentHandler(docMessXMLHandler);
                            xmlReader.parse(new InputSource(new StringReader(txt)));
                            newXml = docMessXMLHandler.m_getFeed();
                            M_ZLog.e("文档信息:" + new Gson().toJson(newXml));
                        }
                    } catch (Exception e) {
                        // Parse errors are logged, and newXml is left as it was.
                        e.printStackTrace();
                    }
                    m_requestCallBack.onSuccess("");
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_requestCallBack.onSuccess("");
                }
            });
        } else {
            m_requestCallBack.onSuccess("");
        }
    }

    /**
     * A valid p_code always takes precedence as the id. Otherwise the file MD5 is used.
     */
    private String m_getFileId() {

        //本地文档没有MD5时先计算文件MD5
        if (!m_isReadOnLine && M_StringUtils.m_isEmptyString(m_md5) && M_StringUtils.m_isNotEmptyString(m_local_path)) {
            try {
                m_md5 = M_Md5Util.getFileMD5String(new File(m_local_path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String fileId = "";
        if (M_BaseUtil.m_isP_code(m_p_code)) {
            fileId = m_p_code;
        } else {
            fileId = m_md5;
        }
        M_ZLog.log("getFileId: fileId:" + fileId);
        return fileId;
    }

    //计算矩形转化String
    private String m_postilRect(ArrayList<RectF> arrPost) {

        ArrayList<Float> arr_l = new ArrayList<Float>();
        ArrayList<Float> arr_t = new ArrayList<Float>();
        ArrayList<Float> arr_r = new ArrayList<Float>();
        ArrayList<Float> arr_b = new ArrayList<Float>();
        ArrayList<RectF> arr_rect = new ArrayList<RectF>();

        StringBuffer m_postilBoxesArr = new StringBuffer();
        for (RectF rectF : arrPost) {
            arr_l.add(rectF.left);
            arr_t.add(rectF.top);
            arr_r.add(rectF.right);
            arr_b.add(rectF.bottom);
        }

        if (arrPost.size() != 0) {
            Float l = Collections.min(arr_l);
            Float t = Collections.min(arr_t);
            Float r = Collections.max(arr_r);
            Float b = Collections.max(arr_b);


            RectF rectF1 = new RectF(l, t, r, b);

            arr_rect.add(rectF1);
            m_postilBoxesArr.append(l + "," + t + "," + r + "," + b);
        }


        return m_postilBoxesArr.toString();
    }


    /**
     * Turns each rect into a zero-height horizontal segment at its vertical middle. For example,
     * (0,10,100,30) becomes (0,20,100,20).
     */
    public static ArrayList<RectF> PencilListToSt(List<RectF> mDraw) {
        ArrayList<RectF> arr = new ArrayList<>();
        for (RectF rectF : mDraw) {
            arr.add(new RectF(rectF.left, rectF.top + (rectF.bottom - rectF.top) / 2, rectF.right, rectF.top + (rectF.bottom - rectF.top) / 2));
        }
        return arr;
    }

    /**
     * Creates the synthesizer from the saved TTS settings and clears m_needInitTTS. m_ttsShutdown
     * sets it again, so a later use knows to rebuild.
     */
    private void m_initBaiduTTS() {
        SharedPreferences sharedPreferences1 = getSharedPreferences("TXT_TTS_SETTINGS", MODE_PRIVATE);

        sharedPreferences1 = getSharedPreferences("TXT_TTS_SETTINGS", MODE_PRIVATE);

        UiMessageListener listener = new UiMessageListener(mainHandler);
        Map<String, String> params = getParams_2();

        InitConfig initConfig1 = new InitConfig(M_AppContext.appId_baidu_tts, M_AppContext.appKey_baidu_tts, M_AppContext.secretKey_baidu_tts, ttsMixMode, offlineVoice, params, listener);
        synthesizer = new NonBlockSyntherizer(this, initConfig1, mainHandler);
        m_needInitTTS = false;
    }

    /**
     * Speaker and speed come from saved preferences, defaulting to "0" and "5". Volume and pitch
     * are always "5".
     */
    protected Map<String, String> getParams_2() {


        SharedPreferences sharedPreferences1 = getSharedPreferences("TXT_TTS_SETTINGS", MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();
        // 发音人和语速取自设置
        params.put(SpeechSynthesizer.PARAM_SPEAKER, sharedPreferences1.getString("voicer_preference", "0"));
        params.put(SpeechSynthesizer.PARAM_VOLUME, "5");

        params.put(SpeechSynthesizer.PARAM_SPEED, sharedPreferences1.getString("speed_preference", "5"));
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        return params;
    }

    /**
     * Does nothing unless both the audio manager and the listener are present.
     */
    private void releaseTheAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (mAudioManager != null && listener != null) {
            mAudioManager.abandonAudioFocus(listener);
        }
    }

    /**
     * Playback is stopped before the engine is released. This needs synthesizer to have been
     * created by m_initBaiduTTS.
     */
    private void m_ttsShutdown() {
        m_ttsStop();


        synthesizer.release();
        m_needInitTTS = true;

    }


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
		pointSelect = false;
		for(int i=0;i<postilList.size();i++){
			postilList.get(i).setSelect(false);
			postilList.get(i).setChildIsSelect(false);
		}
		m_postilAdapter.notifyDataSetChanged();

	}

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
	 * @param isModify 是否为修改（否则在有选中区域时添加）
	 * @param chooseType 标注类型
	 * @param color 标注颜色
	 */
		private void upToPostil(boolean isModify,String chooseType,String color){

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
					// The bounding rect comes from the selected areas before any strikeout
					// conversion replaces areass.
					postilDetail.setM_rect(m_postilRect(areass));
					if("strikeout".equals(type)){
						areass=PencilListToSt(areas);
					}
					postilDetail.setM_areas(areass);

					((M_MuPDFPageView) mDocView.getDisplayedView()).addPostilBoxes(postilDetail);
				}
			}

			//添加新标注，否则修改选中的标注
			if (!isModify&&postilDetail!=null) {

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
			case UPDATE_PROGRESS:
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
			case STOP_TIMER:
				// The timer is also set to null after it is cancelled.
				mActivity.get().m_Timer.cancel();
				mActivity.get().m_Timer = null;
				break;
			case RETRY_DOWNLOAD:
				M_ZLog.log("再次尝试下载");
				// The document source XML is fetched again only while m_isRuning is set.
				if (mActivity.get().m_isRuning)
				{
					mActivity.get().m_sfoperation.downloadDocSrcXML(mActivity.get().m_p_code);
				}
				break;

			// 更新标记
			case SET_MARKED:
				if(mActivity.get()!=null)
					mActivity.get().m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_delete_mark);
				break;
			case SET_UNMARKED:
				if(mActivity.get()!=null&&mActivity.get().m_doc_reader_mark_image!=null)
					mActivity.get().m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_add_mark);
				break;
			case CREATE_UI:
				mActivity.get().createUI(msg.getData());
				break;
				// 当前页尚未显示时，重新请求显示该页
			case RETRY_SHOW_PAGE:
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
			case WAIT_5_SECONDE:
				Bundle b1 = msg.getData();
				String messageStr = b1.getString("message");
				if (messageStr != null)
				{
					M_Toast.showToast(mActivity.get(), messageStr, Toast.LENGTH_SHORT);
				}
				break;
			case UPDATE_UPLOAD_PROGRESS:
				int progress = msg.arg1;
				mActivity.get().m_uploading_image_btn_progress.setText(progress+"%");
				break;
			case SHOW_CANT_OPEN_DOCUMENT:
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
			case REQUEST_PASSWORD:
				mActivity.get().requestPassword(msg.getData());
				break;
			case RETRY_DOWNLOAD_XDF:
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

    /**
     * Dispatches on the broadcast action string. Actions it does not list are ignored.
     */
    public class M_MyReaderActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bravizo.lib.UPDATE_ACTION".equals(intent.getAction())) {
                intent.getIntExtra("success", 0);
            } else if ("com.bravizo.lib.UPDATE_PAGE_HQ".equals(intent.getAction())) {
                if (mDocView != null) {
                    mDocView.m_updateNextAnPreviousHQ();
                }
            } else if ("com.bravizo.lib.READ_SEARCH_ONLINE".equals(intent.getAction())) {
                if (m_isReadOnLine) {
                    // The reset comes first, so a step that finds no hit leaves -1 rather than the
                    // page from the previous step.
                    m_displayPage = -1;
                    final int increment = intent.getIntExtra("increment", 1);
                    final int displayPage = intent.getIntExtra("displayPage", 1);
                    final String text = intent.getStringExtra("text");
                    M_ZLog.log("从网络获取关键词位置");
                    // The raw response is cached per search text, so repeating the same term skips
                    // the network call.
                    if (M_AppContext.m_search_json_map != null && M_AppContext.m_search_json_map.get(text) != null) {
                        M_ZLog.log("get from catch");
                        try {
                            JSONObject jo = new JSONObject(M_AppContext.m_search_json_map.get(text));
                            // A response without a "result" key does nothing: no page jump and no
                            // alert.
                            if (jo.has("result")) {
                                JSONArray ja = jo.getJSONArray("result");
                                // A positive increment searches forward and a negative one
                                // backward. An increment of 0 matches neither and ends in the
                                // not-found alert.
                                if (increment > 0) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject c1 = ja.getJSONObject(i);
                                        int p = c1.getInt("p");
                                        // The value is discarded, but getInt still throws
                                        // JSONException when "n" is missing, which sends the whole
                                        // step to the alert in the catch block.
                                        c1.getInt("n");
                                        // The "p" value is shifted down by one before it is used
                                        // as the view index, so p=5 opens index 4.
                                        p = p - 1;
                                        // The comparison is strict, so hits on the current page
                                        // are skipped. With displayPage 4, the first entry in
                                        // array order with index 5 or more is chosen.
                                        if (p > displayPage) {
                                            // The flag and the page are set before the view moves,
                                            // because both are static and read outside this
                                            // method.
                                            m_need_search = true;
                                            m_displayPage = p;
                                            mDocView.setDisplayedViewIndex(p);
                                            M_SearchTaskResult.set(new M_SearchTaskResult(text, p, new RectF[0]));
                                            if (mSearchTask != null)
                                                mSearchTask.m_hideBusyIndicaton();
                                            // Returning here skips the alert, which is shown only
                                            // when no entry lies beyond displayPage in the chosen
                                            // direction.
                                            return;
                                        }
                                    }
                                } else if (increment < 0) {
                                    // Walks the array from the end, taking the last entry in array
                                    // order whose index is below displayPage.
                                    for (int i = ja.length() - 1; i >= 0; i--) {
                                        JSONObject c1 = ja.getJSONObject(i);
                                        int p = c1.getInt("p");
                                        c1.getInt("n");
                                        p = p - 1;
                                        if (p < displayPage) {
                                            m_need_search = true;
                                            m_displayPage = p;
                                            mDocView.setDisplayedViewIndex(p);
                                            M_SearchTaskResult.set(new M_SearchTaskResult(text, p, new RectF[0]));
                                            if (mSearchTask != null)
                                                mSearchTask.m_hideBusyIndicaton();
                                            return;
                                        }
                                    }
                                }
                                if (mSearchTask != null)
                                    mSearchTask.m_hideBusyIndicaton();
                                // The message depends on M_SearchTaskResult.get(): null gives
                                // text_not_found, anything else gives
                                // no_further_occurrences_found.
                                mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                                AlertDialog alert = mAlertBuilder.create();
                                alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                        getString(R.string.dismiss),
                                        (DialogInterface.OnClickListener) null);
                                alert.show();
                                if (mSearchTask != null)
                                    mSearchTask.m_hideBusyIndicaton();
                            }
                        } catch (JSONException e) {
                            if (mSearchTask != null)
                                mSearchTask.m_hideBusyIndicaton();
                            mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                            AlertDialog alert = mAlertBuilder.create();
                            alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                    getString(R.string.dismiss),
                                    (DialogInterface.OnClickListener) null);
                            alert.show();
                            if (mSearchTask != null)
                                mSearchTask.m_hideBusyIndicaton();
                        }
                    } else {
                        // The network is used only when the term is not cached.
                        M_Doc88Api.m_read_search(m_p_code, text, new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                M_ZLog.log("搜索结果为：" + result);
                                // The response is cached before parsing, so an unparseable reply
                                // is also cached and keeps failing without a new request.
                                M_AppContext.m_search_json_map.put(text, result);//缓存下来
                                try {
                                    JSONObject jo = new JSONObject(result);
                                    if (jo.has("result")) {
                                        JSONArray ja = jo.getJSONArray("result");
                                        if (increment > 0) {
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject c1 = ja.getJSONObject(i);
                                                int p = c1.getInt("p");
                                                c1.getInt("n");
                                                p = p - 1;
                                                if (p > displayPage) {
                                                    m_need_search = true;
                                                    m_displayPage = p;
                                                    mDocView.setDisplayedViewIndex(p);
                                                    M_SearchTaskResult.set(new M_SearchTaskResult(text, p, new RectF[0]));
                                                    if (mSearchTask != null)
                                                        mSearchTask.m_hideBusyIndicaton();
                                                    return;
                                                }
                                            }
                                        } else if (increment < 0) {
                                            for (int i = ja.length() - 1; i >= 0; i--) {
                                                JSONObject c1 = ja.getJSONObject(i);
                                                int p = c1.getInt("p");
                                                c1.getInt("n");
                                                p = p - 1;
                                                if (p < displayPage) {
                                                    m_need_search = true;
                                                    m_displayPage = p;
                                                    mDocView.setDisplayedViewIndex(p);
                                                    M_SearchTaskResult.set(new M_SearchTaskResult(text, p, new RectF[0]));
                                                    if (mSearchTask != null)
                                                        mSearchTask.m_hideBusyIndicaton();
                                                    return;
                                                }
                                            }
                                        }
                                        if (mSearchTask != null)
                                            mSearchTask.m_hideBusyIndicaton();
                                        mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                                        AlertDialog alert = mAlertBuilder.create();
                                        alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                                getString(R.string.dismiss),
                                                (DialogInterface.OnClickListener) null);
                                        alert.show();
                                        if (mSearchTask != null)
                                            mSearchTask.m_hideBusyIndicaton();
                                    }
                                } catch (JSONException e) {
                                    if (mSearchTask != null)
                                        mSearchTask.m_hideBusyIndicaton();
                                    mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                                    AlertDialog alert = mAlertBuilder.create();
                                    alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                            getString(R.string.dismiss),
                                            (DialogInterface.OnClickListener) null);
                                    alert.show();
                                    if (mSearchTask != null)
                                        mSearchTask.m_hideBusyIndicaton();
                                }
                            }

                            @Override
                            public void onFailure(Exception error, Request request) {
                                if (mSearchTask != null)
                                    mSearchTask.m_hideBusyIndicaton();
                                mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                                AlertDialog alert = mAlertBuilder.create();
                                alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                        getString(R.string.dismiss),
                                        (DialogInterface.OnClickListener) null);
                                alert.show();
                                if (mSearchTask != null)
                                    mSearchTask.m_hideBusyIndicaton();
                            }
                        });
                    }
                } else {
                    // When not reading online, no lookup is made and the alert is shown directly.
                    mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                    AlertDialog alert = mAlertBuilder.create();
                    alert.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.dismiss),
                            (DialogInterface.OnClickListener) null);
                    alert.show();
                    if (mSearchTask != null)
                        mSearchTask.m_hideBusyIndicaton();
                }
            }else if ("com.bravizo.lib.AFTER_READ_SEARCH_ONLINE".equals(intent.getAction())) {
                search(1);
				if (mSearchTask != null)
                    mSearchTask.m_hideBusyIndicaton();
            } else if ("com.bravizo.lib.DOWNLOAD_DOC_FINISH".equals(intent.getAction())) {
                String p_code = intent.getStringExtra("p_code");
                // Only a download of the open document is handled. An empty m_p_code ignores every
                // broadcast.
                if (!TextUtils.isEmpty(m_p_code) && m_p_code.equals(p_code)) {
                    String file_path = intent.getStringExtra("file_path");
                    // m_DownloadFilePath keeps its old value when the extra is absent, but
                    // m_local_path below is set even to null.
                    if(file_path != null) {
                        m_DownloadFilePath = file_path;
                    }

                    //显示本地文件
                    m_hasLocalDoc = true;
                    m_local_path = file_path;
                    try {
                        // The DocLib row is matched by both p_code and the current user, so other
                        // users' rows are left unchanged.
                        M_DocLib docLib = m_dbUtils.findFirst(
                                Selector.from(M_DocLib.class)
                                        .where("p_code", "=", m_p_code)
                                        .and("username", "=", M_AppContext.getM_user().getUsername()
                                        ));
                        if(docLib != null) {
                            docLib.setM_file_path(m_local_path);
                            M_AppContext.getDbUtils().saveOrUpdate(docLib);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    m_transfer();
                }
            }  else if ("com.bravizo.lib.CACHE_DOC_FINISH".equals(intent.getAction())) {
                String p_code = intent.getStringExtra("p_code");
                if(m_p_code != null && m_p_code.equals(p_code)) {
                    // Printing waits for the cache to finish. The flag is cleared before printing,
                    // so a repeated broadcast does not print twice.
                    if(m_isPrinting) {
                        m_isPrinting = false;
                        m_printTheDocument();
                    }
                }
            } else if("com.bravizo.lib.UPLOAD_DOC_FINISH".equals(intent.getAction())) {
                String file_path = intent.getStringExtra("file_path");
                // The broadcast is accepted when its path matches the open local file, or whenever
                // m_can_upload is set, whatever the path.
                if((file_path != null &&  file_path.equals(m_local_path)) || m_can_upload) {
                    m_isUploading = false;
                    // The old code is kept only to decide below whether the reading log is reset.
                    // Both fields are then replaced from the broadcast and may become null.
                    String last_p_code = m_p_code;
                    m_p_code = intent.getStringExtra("p_code");
                    m_p_id = intent.getStringExtra("p_id");
                    // The offer to make the document public appears only when the broadcast
                    // carried both a code and an id.
                    if(m_p_code != null && m_p_code.length() > 0 && m_p_id != null && m_p_id.length() > 0) {
                        if(m_uploading_image_btn != null) {
                            m_uploading_image_btn.setVisibility(View.GONE);
                        }
                        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_MuPDFActivity.this);
                        builder.setTitle("提示").setMessage("文档上传成功，是否设置为公开文档？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // m_p_id and m_p_code are read at click time, so a later broadcast
                                // before the click changes what is edited.
                                Intent intent = new Intent(context, M_EditDocActivity.class);
                                intent.putExtra("p_id", m_p_id);
                                intent.putExtra("p_code", m_p_code);
                                startActivityForResult(intent, 1);
                                dialog.dismiss();
                            }
                        }).setPositiveButtonColor(R.color.doc88_blue).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButtonColor(R.color.doc88_gray_99);
                        builder.create().show();

                    }
                    if(last_p_code != null) {
                        try {
                            if (readingLog == null) {
                                // This lookup runs after m_p_code was replaced, so it matches the
                                // uploaded code, not last_p_code. An already loaded readingLog is
                                // reused without a lookup.
                                readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_code", "=", m_p_code));
                            }
                            if (m_dbUtils != null) {
                                m_dbUtils.delete(readingLog);
                            }
                            initReadingLog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } else if("com.bravizo.lib.UPLOAD_DOC_STOP".equals(intent.getAction())) {
                m_toast("暂停上传");
            } else if("com.bravizo.lib.UPLOAD_DOC_CANCEL".equals(intent.getAction())) {
                m_toast("取消上传");
            }
        }
    }

    public interface M_MarkSelector {
        public void m_hideFragmentNow();
    }
}
