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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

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
    private M_PostilAdapter m_adapter1;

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
        m_fileName = name.substring(0, name.lastIndexOf("."));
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
        // onCreateBundle still holds the bundle from the original onCreate.
        init();
    }

}
