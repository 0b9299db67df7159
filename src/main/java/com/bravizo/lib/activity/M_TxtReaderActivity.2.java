package com.bravizo.lib.activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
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
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.broadcastreceiver.M_PhoneStateReceiver;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.M_TxtTTS;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.service.M_BuildTxtIndexService;
import com.bravizo.lib.service.M_PhoneListenService;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected,
                                                                   M_FlipperLayout.M_FlipperTouchListener,
                                                                   M_FlipperLayout.M_FlipperChooseListener,
                                                                   View.OnClickListener,
                                                                   M_TxtSettingsPopupWindow.OnTxtSettingChangeListener,
                                                                   M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener
{
    private static Handler m_Handler;
    public static M_TxtReaderActivity m_txtReaderActivity;

    private M_BookPageFactory pagefactory;
    final String[] font;
    private int fontNum;

    private RelativeLayout lowerButtons;
    private RelativeLayout m_doc_reader_float_buttons;
    private TextView m_pagePrevious;
    private TextView m_pageNext;
    private ImageButton mSearchBack;
    private ImageButton mSearchFwd;
    private ImageView m_doc_reader_tts_setting;

    private ImageView m_doc_reader_setting;
    private ImageView m_doc_reader_tts;
    private ImageButton mSearchButton;
    private RelativeLayout m_doc_reader_mark;
    private RelativeLayout m_doc_reader_more;

    private ImageView m_doc_reader_mark_image;
    private View reader_hover;

    private ImageView doc_reader_change_text_direction_image;

    private LinearLayout m_doc_reader_groups_operation_bar;
    private EditText m_doc_reader_groups_operation_title_input;
    private TextView m_doc_reader_groups_operation_bar_ok;
    private TextView m_doc_reader_groups_operation_bar_cancel;

    private View m_uploading_image_btn;
    private ImageView m_uploading_image_btn_img;
    private TextView m_uploading_image_btn_progress;

    private View m_liuhaiTop1;
    private View m_liuhaiTop2;
    private View m_parent;
    private TextView mFilenameView;

    private ServiceConnection m_buildTxtIndexCon;
    private boolean m_isBindBTIS;
    private boolean m_toBuildIndexAfterBindService;

    private SeekBar mPageSlider;
    private SeekBar m_BuildingPageSlider;
    private ProgressBar m_create_indices_progress;

    private TextView m_pageNumberView;

    private RecyclerView m_txt_reader_vertical_rv;

    private ViewAnimator mTopBarSwitcher;
    private boolean m_page_btn_click;

    String m_filePath;
    M_PhoneStateReceiver m_phone_receiver;
    M_MyReaderActionReceiver m_reader_receiver;
    private int[] m_timerValue;
    protected Handler mainHandler;
    boolean m_is_third_part;
    private int m_paragraphStyleType;

    private boolean m_isBulidingPageFinish;
    private boolean m_isBulidingIndexFinish;
    private boolean m_hadChangePage;
    private boolean m_isAutoPageTurn;
    boolean m_is_reading;
    private int m_ttsErrorCount;
    private boolean m_page_last_paragraph;
    private boolean m_has_measure_lastParagraphCount;
    private boolean m_isOnpauseing;
    private List<M_TxtPage> m_txtPages;
    private List<M_TxtPage> m_txtFakePages;
    private int m_curVerticalTTSPageNum;
    private int m_verticalTTSTempPageNum;

    /**
     * 当前朗读的内容
     */
    private M_TxtTTS m_txtTTS;
    /**
     * 下一页的朗读
     */
    private M_TxtTTS m_txtTTSNext;

    /**
     * 最后一段的长度
     */
    int m_lastParagraphLength;
    /**
     * 是否已定位到朗读位置
     */
    private boolean m_hasFixPosition;

    /**
     * 页数
     */
    private M_TxtState m_txt_state;
    /**
     * 显示tts区域的view
     */
    private M_FlipperLayout m_FlipperLayout;
    /**
     * 当前朗读的次数
     */
    private int m_txtTTSReadCount;
    /**
     * 当前页的行集合
     */
    List<M_TxtLine> m_curStrs;
    /**
     * 百度tts当前页
     */
    private M_TxtPage m_curPageVerticalRead;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity alive. Messages that arrive after it is gone are dropped.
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
                case 2:
                    mActivity.get().m_Timer.cancel();
                    mActivity.get().m_Timer = null;
                    break;
                // 上传进度
                case 9:
                    // arg1 is the upload progress as a whole percent.
                    int progress = msg.arg1;
                    mActivity.get().m_uploading_image_btn_progress.setText(progress + "%");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        M_ZLog.log("lifecycle:onCreate");
        setContentView(R.layout.txt_reader_page_buttons);
        // Cutout mode exists from API 28. It lets content reach into the short-edge notch area.
        if(Build.VERSION.SDK_INT>=28)
        {
            // 刘海屏显示到短边区域
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        m_initView();
        // The static reference is set only after the views have been looked up.
        m_txtReaderActivity = this;
        EventBus.getDefault().register(this);
        m_parent = findViewById(R.id.txt_reader_main);
        // The static handler is replaced on each onCreate, so it always points at the newest
        // instance.
        m_Handler = new MyHandler(this);
        m_is_third_part = getIntent().getBooleanExtra("is_third_part", false);
        // The screen stays on unless the setting is explicitly false.
        if(M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0).getBoolean("KEEP_SCREEN_ON", true))
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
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
        initPermission();
        final Intent intent = getIntent();
        // Database setup runs off the main thread. The views that depend on it are finished in
        // onPostExecute on the UI thread. THREAD_POOL_EXECUTOR keeps this task from waiting behind
        // other serial AsyncTasks.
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
                // The upload button gets its listener only after the database work, so it cannot
                // open the popup earlier.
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
        // In landscape, the building-pages slider replaces the normal page slider.
        if(m_isLandscapeMode())
        {
            m_hasIndexWithoutPageState();
        }
        // 1 表示竖向滚动翻页
        if(M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0).getInt("READER_TXT_PAGE_TURNING_MODE", 0)==1)
        {
            m_showVertical();
        }
    }

    /**
     * 目录已生成、分页未完成时的进度条状态
     */
    private void m_hasIndexWithoutPageState()
    {
        // The directory index is finished but pagination is not, so only the building slider is
        // shown.
        m_isBulidingPageFinish = false;
        m_isBulidingIndexFinish = true;
        m_BuildingPageSlider.setVisibility(View.VISIBLE);
        mPageSlider.setVisibility(View.GONE);
        m_create_indices_progress.setVisibility(View.GONE);
    }

    private void m_bindBuildIndexService()
    {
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
                            // font[fontNum] must hold a decimal integer string. Only
                            // ClassCastException is caught around this call.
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
        // The bindService result is kept so the activity knows whether an unbind is needed.
        m_isBindBTIS = bindService(new Intent(this, M_BuildTxtIndexService.class), m_buildTxtIndexCon, BIND_AUTO_CREATE);
    }

    private void m_registerReciver()
    {
        m_phone_receiver = new M_PhoneStateReceiver();
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        // Both receivers are registered in onCreate, and each needs a matching unregisterReceiver.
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
                // Errors that arrive after reading has stopped are ignored.
                if(!m_is_reading)
                    return;

                m_ttsErrorCount++;
                M_ZLog.log("tts error:"+msg.arg1+" times:"+m_ttsErrorCount);
                // After the third error, speech is shut down and a dialog is shown instead of
                // retrying. -400 gets the network message. The counter is not reset in this
                // method.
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
                // Messages about a finished segment are ignored unless reading is active.
                if(!m_is_reading)
                    return;

                m_txtTTSReadCount++;
                if(m_isVerticalMode())
                {
                    // Moves on only while the next page number is still inside m_txtPages. At the
                    // last page, speech stops and the end message is shown.
                    if(m_curPageVerticalRead.getM_page_num()+1<m_txtPages.size())
                    {
                        m_curPageVerticalRead = m_txtPages.get(m_curVerticalTTSPageNum+1);
                        m_moveToPosition(m_curPageVerticalRead.getM_page_num());
                        // Pages whose content is still null are re-fetched by page number. The
                        // loop also ends as soon as reading is switched off.
                        while(m_curPageVerticalRead.getM_content()==null&&m_is_reading)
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
                    m_ttsRPACTTP();
                }
                break;
            // 合成回调位置
            case 1:
                if(m_isVerticalMode())
                {
                    // In vertical mode, the page being read can differ from the one the reader has
                    // moved to. Reading stops and restarts on the new page, and the position logic
                    // below is skipped.
                    if(m_curVerticalTTSPageNum!=m_verticalTTSTempPageNum)
                    {
                        m_ttsStop(true);
                        // Without page info, the temporary fake page list is indexed instead.
                        if(m_NotHasPageInfo())
                            m_ttsReadVertical(m_txtFakePages.get(m_verticalTTSTempPageNum));
                        else
                            m_ttsReadVertical(m_txtPages.get(m_verticalTTSTempPageNum));
                        m_is_reading = true;
                    }

                    return;
                }

                int ipos = msg.arg1;
                // The first callback for a segment places it. If the segment starts at or past the
                // end of the visible page, the page jumps there. Otherwise its highlight is drawn,
                // and the areas are computed once and cached on m_txtTTS.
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
                            // The last paragraph is measured only once per page. m_ttsAutoPageturn
                            // resets this through m_page_last_paragraph and m_lastParagraphLength.
                            m_has_measure_lastParagraphCount = true;
                            String content = pagefactory.readEndParagraph(m_txtTTS.m_ttsStartPosition,pagefactory.getCurPostionEnd());
                            if(content.length()>0)
                            {
                                // Blanks are stripped so the length counts the same characters as
                                // the progress in arg1. Example: "ab c\n" gives 3. If the content
                                // is empty, the previous value stays, which can be -1.
                                m_lastParagraphLength = M_StringUtils.m_replaceBlank(content,"").length();
                            }
                        }
                        int iins = -1;
                        // Scans from the bottom for the last line that still has text after blanks
                        // are removed. Trailing blank lines are skipped.
                        for(int i=m_curStrs.size()-1;i>=0;i--)
                        {
                            M_TxtLine iline = m_curStrs.get(i);
                            String s_line = M_StringUtils.m_replaceBlank(iline.m_content,"");
                            if(s_line.length()>0)
                            {
                                iins = i;
                                break;
                            }
                        }
                        // 本页没有文字，或读到最后一段末尾时，自动翻页
                        if(iins==-1||(m_lastParagraphLength!=-1&&ipos>=m_lastParagraphLength&&!m_hadChangePage&&!m_isOnpauseing))
                        {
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
        // When m_canClick() is false, nothing turns and the state is left unchanged.
        if(m_canClick())
        {
            // An empty rectangle clears the spoken-text highlight before the page moves.
            m_FlipperLayout.drawTTSArea(new RectF[]{new RectF(0,0,0,0)});
            M_ZLog.log("清除1");
            m_page_btn_click=true;
            m_hadChangePage = true;
            m_isAutoPageTurn = true;
            m_FlipperLayout.pageTurning(1,0);
            showButtons();
            // Resets the last-paragraph state so the next page measures its own final paragraph.
            // -1 marks it as unmeasured.
            m_lastParagraphLength = -1;
            m_page_last_paragraph = false;
        }
    }

    private void m_ttsRPACTTP()
    {
        // An end position at or past the buffer length means the whole text has been read. The
        // last page or buffer end is shown first if it is not already visible, then speech stops.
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
            // When a segment is blank and ends exactly at the page end, the page is turned first,
            // and then reading continues.
            if(M_StringUtils.m_replaceBlank(m_txtTTS.m_content,"").equals("")&&m_txtTTS.m_ttsEndPosition==pagefactory.getCurPostionEnd())
            {
                // 空白页，自动翻页
                m_ttsAutoPageturn();
            }

            m_ttsReadParagraph();
        }
    }


}
