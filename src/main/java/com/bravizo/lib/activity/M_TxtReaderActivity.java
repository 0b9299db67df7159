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

/**
 * Text reader screen: sets up the reader's fields and defaults, builds the selection tip menu
 * for copying, underlining and sharing text, and schedules the upload progress updates.
 */
public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected, M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener, M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    public static final int OPENMARK = 0;
    public static final int SAVEMARK = 1;
    public static final int STOP_TIMER = 2;
    public static final int TEXTSET = 2;
    public static final int UPDATE_UPLOAD_PROGRESS = 9;

    private EditText mSearchText;
    private TextView mFilenameView;
    private TextView m_pageNumberView;
    private SeekBar mPageSlider;
    private SeekBar  m_BuildingPageSlider;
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

    private static  Handler m_Handler;

    private M_BookPageFactory pagefactory;

    public static M_TxtReaderActivity m_txtReaderActivity;

    private ImageView m_doc_reader_mark_image;
    private RelativeLayout m_doc_reader_mark;
    private RelativeLayout m_doc_reader_more;

    private String mFileName;
    private String m_lastTTSContent;
    private ServiceConnection m_buildTxtIndexCon;

    long hideTime;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private AudioManager mAudioManager;

    Handler m_autoMoveHandler;
    Thread m_autoMoveThread;

    private AsyncTask m_changeToVerticalTask;
    private M_TxtPage m_curPageVerticalRead;

    public DbUtils m_dbUtils;

    private M_TxtTTsSettingsPopupWindow m_settingPopupWindow;

    private ImageView m_doc_reader_setting;
    private ImageView m_doc_reader_tts;
    private ImageView m_doc_reader_tts_setting;

    private SharedPreferences mSharedPreferences;

    private M_FlipperLayout m_FlipperLayout;

    /**
     * Request code used when opening the marks list, kept apart from OPENMARK and SAVEMARK.
     */
    private final int SELECT_MARK = 3;
    // 用于控制按钮的显示和消亡
    private boolean mButtonsVisible = false;
    private RelativeLayout lowerButtons;
    private View reader_hover;

    public boolean m_isPause;

    private View m_liuhaiTop1;
    private View m_liuhaiTop2;

    private boolean m_orientationState_isLandscape;
    private boolean m_page_btn_click;
    private View m_parent;

    M_PhoneStateReceiver m_phone_receiver;

    private boolean m_processVisible;

    M_MyReaderActionReceiver m_reader_receiver;

    private boolean m_scrollwithoutPageInfo;

    boolean m_testSmoithScroll;

    private int[] m_timerValue;

    private AsyncTask m_ttsFindCurBegainTask;
    private boolean m_ttsReadParagraphRead_isReading;
    private Timer m_ttsTimer;
    private TimerTask m_ttsTimerTask;

    private M_TxtReaderVerticalRVAdapter m_txtReaderVerticalRVAdapter;
    private RecyclerViewPositionHelper m_txtReaderVerticalRVHelper;

    private M_TxtState m_txt_state;

    M_UploadDocControlMenuPopupWindow m_uploadDocControlMenuPopupWindow;

    private View m_uploading_image_btn;
    private ImageView m_uploading_image_btn_img;
    private TextView m_uploading_image_btn_progress;

    private M_MyLinearLayoutManager m_verticalLinearLayoutManager;

    protected Handler mainHandler;

    private List<M_TxtIndex> m_txtIndices=new ArrayList<M_TxtIndex> ();
    private int    m_txtBuildingIndicesIndex=0;

    /**
     * Font sizes are indexed by fontNum, so the default index 4 selects "60". A stored index must
     * stay within 0..8.
     */
    final String[] font={"40","46","50","56","60","66","70","74","78"};
    /**
     * Paragraph and line gaps each offer three steps, indexed from 0 to 2.
     */
    final  String[] paragraph_gap={"32","48","72"};
    final  String[] line_gap={"16","24","36"};

    private int fontNum= 4;

    public Timer m_Timer = new Timer();

    public boolean m_isUploading = false;

    public boolean m_isRuning = true;

    // 字符串
    List<M_TxtLine> m_preStrs = new ArrayList<M_TxtLine>();
    List<M_TxtLine> m_curStrs = new ArrayList<M_TxtLine>();
    List<M_TxtLine> m_nextStrs = new ArrayList<M_TxtLine>();

    List<M_TxtUnderlineResult> m_preUnderlines = new ArrayList<M_TxtUnderlineResult>();
    List<M_TxtUnderlineResult> m_curUnderlines = new ArrayList<M_TxtUnderlineResult>();
    List<M_TxtUnderlineResult> m_nextUnderlines = new ArrayList<M_TxtUnderlineResult>();

    Bitmap m_curBitmap;
    Bitmap m_nextBitmap;
    Bitmap m_preBitmap;

    TxtPageViewHolder m_curView;
    TxtPageViewHolder m_nextView;
    TxtPageViewHolder m_preView;

    String m_md5;
    String m_filePath;

    private int m_width = 400;
    private int m_height = 800;

    M_ReadingLog readingLog;

    // 用来检测第三方打开
    boolean m_is_third_part = false;
    // 参数
    public String m_p_code="";
    public String m_p_id="";

    private Map<Integer, M_TxtPage> m_pageMap = new HashMap<Integer, M_TxtPage>();

    /**
     * m_click_gap is the minimum time in milliseconds between two accepted clicks.
     */
    private long m_click_gap = 300L;
    private long m_last_click_time = 300L;

    private int m_paragraphStyleType = 0;
    private int m_themeStyleType = 1;
    private int m_last_position = -1;

    private boolean m_isBulidingPageFinish = false;
    private boolean m_isBulidingIndexFinish = false;
    private boolean m_isSavingPage = false;

    private int m_curPostionBeg = -1;
    private int m_parentHeight = 0;
    private boolean m_isFirstInitView = true;

    private int m_ttsTime = 0;

    // 定时结束时停止计时并停止朗读
    private Handler m_timerHandler = new Handler(new Handler.Callback() {
        // Any message to this handler ends both the countdown and the reading aloud; the message
        // content is not checked.
        @Override
        public boolean handleMessage(Message message) {
            m_timeStop();
            m_ttsStop();
            return true;
        }
    });

    private M_TxtTTS m_txtTTS;
    private M_TxtTTS m_txtTTSNext;

    private boolean m_isBindBTIS = false;

    private boolean m_toBuildIndexAfterBindService = false;

    protected NonBlockSyntherizer synthesizer;
    // TTS播放相关
    protected TtsMode ttsMixMode = TtsMode.MIX;
    protected TtsMode ttsOnlineMode = TtsMode.ONLINE;

    // 离线发音选择
    protected String offlineVoice = "F";

    private boolean m_hadChangePage = false;
    private boolean m_isAutoPageTurn = false;
    private int m_ttsErrorCount = 0;

    int m_lastParagraphLength = -1;
    int m_beyondReadedLastParagraphLength = 0;

    private boolean m_hasFixPosition = true;
    private int m_txtTTSReadCount = 0;
    private int m_txtTTSGetCount = 0;
    private int m_lastVerticalSliderProgress = 0;

    boolean m_is_reading = false;

    private boolean m_needInitTTS = false;

    long m_setting_last_click_time = 0L;

    private int selectedNum = 0;
    private boolean m_page_last_paragraph = false;
    private boolean m_has_measure_lastParagraphCount = false;
    private boolean m_turnToPositionFinish = true;
    private boolean m_isOnpauseing = false;

    M_TxtChooseResult m_chooseResult = null;
    M_TxtUnderlineResult m_selectedUnderline = null;

    Dialog m_group_dialog = null;

    private boolean m_needMove = false;

    private RecyclerView m_txt_reader_vertical_rv;

    private List<M_TxtPage> m_txtPages = new ArrayList<M_TxtPage>();
    private List<M_TxtIndex> m_txtTempIndexes = new ArrayList<M_TxtIndex>();
    private TreeMap<Integer, M_TxtIndex> m_txtNotPageInfoCacheIndexes = new TreeMap<Integer, M_TxtIndex>();
    private List<M_TxtPage> m_txtFakePages = new ArrayList<M_TxtPage>();

    private boolean m_canLoadDownMoreFakePages = true;
    private boolean m_canLoadUpMoreFakePages = true;

    private int m_curVerticalTTSPageNum = 0;
    private int m_verticalTTSTempPageNum = 0;

    private boolean m_canDoAgain = true;

    /**
     * Returns the static field as it was last set, so it can be null before any reader screen has
     * set it.
     */
    public static M_TxtReaderActivity getInstance () {

        return m_txtReaderActivity;
    }

    /**
     * Polls every 200 ms, starting at once, on the shared m_Timer. Each tick does nothing unless
     * m_isUploading is true, so the task can stay scheduled between uploads.
     */
    public void timerTask() {

        m_Timer.schedule(new TimerTask() {

            int retryShowPageTime = 0;

            @Override
            public void run() {
                if (m_isUploading == true) {
                    M_AppContext.getM_uds(getApplication(), service -> {
                        if (service != null) {
                            if (m_filePath != null && m_filePath.length()>0 && service.m_isTheDocUploading(m_filePath)) {
                                float progress = 0.0f;
                                Map<String, Float> m_upload_progress_map = service.getM_upload_progress_map();
                                if (m_upload_progress_map != null && m_upload_progress_map.size() > 0 && m_upload_progress_map.containsKey(m_filePath)) {
                                    // The progress stays 0 when the service has no entry for this
                                    // file path, so the first ticks of an upload report 0 rather
                                    // than skipping the update.
                                    progress = m_upload_progress_map.get(m_filePath);
                                }
                                Message msg = new Message();
                                msg.what = UPDATE_UPLOAD_PROGRESS;
                                // The service reports a fraction from 0 to 1, which the cast
                                // truncates to a whole percent: 0.456 becomes 45, and 0.999
                                // becomes 99.
                                msg.arg1 = (int) (progress * 100);
                                // The handler is static and may not be set yet; in that case the
                                // update is dropped and the next tick sends a fresh one.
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

    @Override
    public void showTipView(RectF[] rectFs, boolean m_isUnderLine) {

        // Nothing is shown for a null or empty selection.
        if (rectFs==null || rectFs.length==0) return ;
        // The menu is anchored at the horizontal centre and the top of the first selected line.
        // Rects 10..50 (top 100) and 0..80 (bottom 150) give an anchor at (30, 100).
        float center_x=(rectFs[0].left+rectFs[0].right)/2;
        float top =rectFs[0].top;
        // The highlighted area runs from the top-left of the first rect to the bottom-right of the
        // last one, (10, 100, 80, 150) in the example above.
        RectF rectF=new RectF(rectFs[0].left,rectFs[0].top,rectFs[rectFs.length-1].right,rectFs[rectFs.length-1].bottom);
            M_TipView.Builder builder = new M_TipView.Builder(M_TxtReaderActivity.this, m_FlipperLayout,(int)center_x,(int)top);
            builder.setSelectTextArea(rectF);
            // Item order fixes the positions handled below: 0 copies, 1 adds or removes an
            // underline, 2 shares.
            builder.addItem(new M_TipItem("复制"))
                    .addItem(new M_TipItem(m_isUnderLine?"删除划线":"划线"))
                    .addItem(new M_TipItem("分享"))
                    .setOnItemClickListener(new M_TipView.OnItemClickListener() {
                        @Override
                        public void onItemClick(String s, int position) {
                            if (position==0) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(m_chooseResult.m_content);
                                m_FlipperLayout.clearChooseArea();
                                m_toast("复制成功");
                            }else if (position ==1){
                                M_TxtUnderline md = new M_TxtUnderline();
                                md.setM_start_position(m_chooseResult.m_start_position);
                                md.setM_end_position(m_chooseResult.m_end_position);
                                md.setM_length(m_chooseResult.m_end_position - m_chooseResult.m_start_position);
                                md.setM_md5(m_md5);

                                md.setM_content(m_chooseResult.m_content);
                                md.setM_username(M_AppContext.getM_user().getUsername());
                                if (m_isUnderLine) {
                                    // Removing an underline needs the id of the tapped underline;
                                    // without a selected underline nothing is deleted, but the
                                    // page is still redrawn and the selection cleared.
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
                                        underlineList=M_AppContext.getDbUtils().findAll(selector);
                                        if (underlineList !=null && underlineList.size() > 0) {
                                            // Widens the new underline to cover every overlapping
                                            // one. A selection of 10..20 with stored underlines at
                                            // 5..12 and 18..30 is saved as one underline at 5..30.
                                            for (M_TxtUnderline txtUnderline : underlineList) {
                                                if (txtUnderline.getM_start_position()<md.getM_start_position()) md.setM_start_position(txtUnderline.getM_start_position());
                                                if (txtUnderline.getM_end_position()>md.getM_end_position()) md.setM_end_position(txtUnderline.getM_end_position());
                                            }
                                            // After a merge the stored text is read again from the
                                            // file, because the widened span runs past the
                                            // selected text. With no overlap the selected content
                                            // is kept as it is.
                                            md.setM_content(pagefactory.readUnderlineStr(md.getM_start_position(),md.getM_end_position()));
                                        }
                                        // The overlapping rows are removed before the merged row
                                        // is saved, so each stretch of text is covered by at most
                                        // one stored underline.
                                        M_AppContext.getDbUtils().deleteAll(underlineList);
                                        M_AppContext.getDbUtils().save(md);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reloads the underlines for the current page's lines and redraws
                                // only the current page view, so the change shows right away.
                                m_curUnderlines=pagefactory.m_getUnderLine(m_curStrs);
                                drawUnderlines(m_curView,m_curUnderlines);
                                m_FlipperLayout.clearChooseArea();
                            } else {
                                // The default user gets a login prompt instead, and the selection
                                // stays on screen.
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

}
