package com.bravizo.lib.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.recyclerview.widget.RecyclerView;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.M_TxtTTS;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.popup.M_TxtReaderMoreMenuPopupLocalWindow;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.util.List;

public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected, M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener, M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    private TextView m_doc_reader_groups_operation_bar_cancel;

    private SharedPreferences mSharedPreferences;
    private EditText m_doc_reader_groups_operation_title_input;
    private RelativeLayout m_doc_reader_more;
    private TextView m_pageNumberView,m_pageNext,m_pagePrevious;
    private M_TxtTTsSettingsPopupWindow m_settingPopupWindow;
    private ImageView m_doc_reader_tts;
    private M_FlipperLayout m_FlipperLayout;

    private TextView m_doc_reader_groups_operation_bar_ok;
    private String m_lastTTSContent;

    private ViewAnimator mTopBarSwitcher;

    private RelativeLayout m_doc_reader_float_buttons;
    private RelativeLayout lowerButtons;

    private SeekBar mPageSlider, m_BuildingPageSlider;

    private M_BookPageFactory pagefactory;
    protected NonBlockSyntherizer synthesizer;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private M_TxtTTS m_txtTTS;
    private TextView mFilenameView;

    private String mFileName;
    String m_md5;

    private RecyclerView m_txt_reader_vertical_rv;

    private List<M_TxtIndex> m_txtIndices;

    final String[] font;
    private int fontNum;

    /** 当前页面的所有行数据
     */
    List<M_TxtLine> m_curStrs;

    private int m_width, m_height;  //屏幕的宽高

    private long m_click_gap;
    private long m_last_click_time;

    private int m_paragraphStyleType;
    private int m_themeStyleType;
    private boolean m_isBulidingPageFinish;

    private int m_parentHeight;
    private int m_ttsErrorCount;
    private int m_txtTTSReadCount;  //tts已读的段落个数
    private int m_txtTTSGetCount;  //tts求到的段落个数
    private View m_liuhaiTop1,m_liuhaiTop2;

    /** TTS阅读状态  */
    boolean m_is_reading;
    private boolean m_needInitTTS;

    /** 设置点击控制 */
    long m_setting_last_click_time;

    /** tts 时竖向模式文字阅读坐标  */
    private int m_curVerticalTTSPageNum;
    private boolean m_has_measure_lastParagraphCount;
    private List<M_TxtPage> m_txtPages;

    private M_TxtTTS m_txtTTSNext;
    private boolean m_isOnpauseing;
    private AsyncTask m_ttsFindCurBegainTask;
    private M_TxtPage m_curPageVerticalRead;
    private boolean m_page_btn_click;
    private int m_txtBuildingIndicesIndex;




    private void initUI() {
        {
            // Fullscreen is set before the display is measured.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Display display = getWindowManager().getDefaultDisplay();
            Point outSize = new Point(), realSize = new Point();
            {
                display.getSize(outSize);
                m_width = outSize.x;
                if (Build.VERSION.SDK_INT >= 17) {
                    display.getRealSize(realSize);
                    // The real height, which includes system bars, is used only when the parent
                    // view already spans the whole physical height. Otherwise the usable display
                    // height is used.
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
                if(m_liuhaiTop1!=null) m_liuhaiTop1.setVisibility(View.VISIBLE);
                if(m_liuhaiTop2!=null) m_liuhaiTop2.setVisibility(View.VISIBLE);
            }

        }

        {
            //在初始化时,infobar全部隐藏
            mTopBarSwitcher.setVisibility(View.INVISIBLE);
            m_doc_reader_float_buttons.setVisibility(View.INVISIBLE);
            lowerButtons.setVisibility(View.INVISIBLE);

            mFilenameView.setText(mFileName);

            mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int pageNum = seekBar.getProgress();
                    // Progress is 0-based and shown 1-based. For example, progress 0 with max 9
                    // shows "1 / 10".
                    m_pageNumberView.setText(String.format("%d / %d", pageNum + 1, seekBar.getMax() + 1));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    MobclickAgent.onEvent(M_TxtReaderActivity.this, "txt_reader_progress_drag");
                    int pageNum = seekBar.getProgress();
                    // Without page info, the slider value is passed on as a text position rather
                    // than a page index.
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

            m_BuildingPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int pageNum = seekBar.getProgress();
                    // Without page info, or in landscape, this slider selects a chapter entry
                    // rather than a page.
                    if(m_NotHasPageInfo()||m_isLandscapeMode()){
                        // Indices are loaded from the database by md5 when the list is null or
                        // empty. A DbException leaves the list unchanged, so the preface branch is
                        // taken.
                        if (m_txtIndices == null || m_txtIndices.size() == 0) {
                            try {
                                m_txtIndices = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        if(m_txtIndices!=null&&m_txtIndices.size()>0&&pageNum>0){
                            // Progress 0 is the preface, and progress n maps to entry n - 1. For
                            // example, progress 3 shows m_txtIndices.get(2).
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
                    // With page info in portrait, progress is a page number. Otherwise it is a
                    // 1-based chapter index, and 0 means the preface.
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
                            // This stores the 1-based chapter index. The preface branch below
                            // resets it to 0.
                            m_txtBuildingIndicesIndex=pageNum;
                            // Portrait and landscape jump to the chapter start through different
                            // turn methods.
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
                    M_TxtReaderMoreMenuPopupLocalWindow m_more_menu = new M_TxtReaderMoreMenuPopupLocalWindow(M_TxtReaderActivity.this);
                    m_more_menu.setM_onHideClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            m_removeHideView();
                        }
                    });
                    m_showHideView();
                    // Popups are anchored at the bottom centre of the first child of the content
                    // view.
                    m_more_menu.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

            m_doc_reader_groups_operation_title_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only a real Enter key event ends editing. IME actions that arrive with a
                    // null event return false and fall through to default handling.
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
        if (m_canClick()) {
            if(m_isVerticalMode()){
                M_TxtPage m_currentPage = m_getVerticalRVFirstVisiablePage();
                // Page numbers are 0-based, so page 0 is the first page.
                if (m_currentPage.getM_page_num() == 0) {
                    String text = "亲~已经是第一页了";
                    M_Toast.showToast(getApplicationContext(), text);
                } else {
                    m_txt_reader_vertical_rv.smoothScrollToPosition(m_currentPage.getM_page_num() -1);
                }
            }else{
                // pageTurning(0) turns back and pageTurning(1) turns forward. A non-null result is
                // a message explaining why the turn failed, and the buttons are then shown.
                String error_tip = m_FlipperLayout.pageTurning(0);
                if (error_tip != null) {
                    M_Toast.showToast(getApplicationContext(), error_tip);
                    showButtons();
                }
                // This is set whether or not the turn succeeded.
                m_page_btn_click=true;
            }
        }
    }

    /**
     * 点击右侧,下一页
     */
    private void m_clickRight2NextPage() {
        if (m_canClick()) {
            if(m_isVerticalMode()){
                M_TxtPage m_currentPage = m_getVerticalRVLastVisiablePage();
                 // The last page number is m_txtPages.size() - 1.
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
     * This throttles page turns. A click passes only if more than m_click_gap ms have passed since
     * the last accepted one. For example, with a 300 ms gap, a click 200 ms after the last is
     * ignored.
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
        if (m_is_reading) {
            m_ttsStop();
        } else {
            // The error count is reset so failures from an earlier session do not count against
            // this one.
            m_ttsErrorCount = 0;
            // A new session starts only when the synthesizer has finished. If it needs
            // re-initialising, the network prompt is always shown, but init runs only when a
            // network is available.
            if (synthesizer.m_isFinished()) {
                if (m_needInitTTS) {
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
        // Reading starts only if audio focus is granted. Otherwise the user is asked to close
        // other audio.
        if (requestTheAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            m_ttsStart();
        } else {
            M_Toast.showToast(getApplicationContext(), "请关闭其他音频后重试");
        }
    }
    /** 停止tts阅读 */
    private void m_ttsStop(boolean m_restart) {
        m_checkBaiduTTS(synthesizer.stop());
        m_txtTTSNext = null;
        m_txtTTSReadCount = 0;
        m_txtTTSGetCount = 0;
        // The page factory is reset to the last TTS start position, so the next start resumes at
        // the paragraph that was being read.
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
    /**
     * m_needInitTTS is set after release, so the next TTS click asks for network and
     * re-initialises instead of using the released synthesizer.
     */
    private void m_ttsShutdown() {
        m_ttsStop();
        synthesizer.release();
        m_needInitTTS = true;
    }
    /**
     * This is the user-level stop. It also cancels the timer and stores 0 in timer_preference, so
     * a sleep timer does not carry over to the next session.
     */
    private void m_ttsStop() {
        m_ttsStop(false);
        m_timeStop();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("timer_preference", 0);
        editor.commit();

        m_FlipperLayout.drawTTSArea(new RectF[]{new RectF(0, 0, 0, 0)});
        M_ZLog.log("清除4");
    }
    private void m_ttsStart() {
    // -1 means no explicit position, so the page factory's own starting point is used.
    m_ttsStart(-1);    }


    private void m_ttsStart(int ttsPosition) {
        // Stopping first with restart=true clears counters, pending next paragraph and highlight
        // without showing a toast.
        m_ttsStop(true);
        m_is_reading = true;

        setBDttsParam();
        // 送语音合成器，合成并播放。

        if (m_isVerticalMode()) {
            // In vertical mode, reading begins at the first visible page, and ttsPosition is
            // ignored.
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
        long m_click_time = System.currentTimeMillis();
        // Settings clicks within 1000 ms of the last accepted one are ignored, so only one popup
        // opens.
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
        // A new popup is built on every click. The field is cleared when the popup is hidden.
        m_settingPopupWindow = new M_TxtTTsSettingsPopupWindow(M_TxtReaderActivity.this);
        m_settingPopupWindow.setM_onHideClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                m_removeHideView();
                m_settingPopupWindow = null;
            }
        });
        m_settingPopupWindow.setM_listener(M_TxtReaderActivity.this);

        // Defaults are speed "5", voicer "0" and timer 0 when nothing is stored.
        m_settingPopupWindow.m_initSetting(mSharedPreferences.getString("speed_preference", "5"), mSharedPreferences.getString("voicer_preference", "0"), mSharedPreferences.getInt("timer_preference", 0));

        m_settingPopupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    /**
     * tts 按段落合成
     */
    private void m_ttsReadParagraph() {
        m_has_measure_lastParagraphCount=false;
        // When page info exists and reading resumes after a pause, the page holding the TTS start
        // position is looked up off the UI thread. A page matches when start_position <= pos <
        // start_position + length. For example, a page starting at 1000 with length 500 covers
        // positions 1000 to 1499.
        if (!m_NotHasPageInfo() && m_isOnpauseing) {
            // Any earlier lookup is cancelled first, so only the latest result can start reading.
            if (m_ttsFindCurBegainTask != null) {
                m_ttsFindCurBegainTask.cancel(true);
                m_ttsFindCurBegainTask = null;
            }
            // This runs on the thread pool executor, so it is not queued behind other serial
            // AsyncTasks.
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


}
