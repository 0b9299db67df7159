package com.bravizo.lib.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;

import com.baidu.tts.client.SpeechSynthesizer;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.M_TxtTTS;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M_TxtReaderActivity extends M_BaseActivity implements
        M_MarksAdapter.M_DoSelected, M_FlipperLayout.M_FlipperTouchListener,
        M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener,
        M_TxtSettingsPopupWindow.OnTxtSettingChangeListener,
        M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    private boolean mButtonsVisible;
    protected NonBlockSyntherizer synthesizer;
    private SharedPreferences mSharedPreferences;
    private M_FlipperLayout m_FlipperLayout;
    private M_BookPageFactory pagefactory;
    String m_md5;
    private TextView m_pageNumberView;
    List<M_TxtLine> m_curStrs;
    M_ReadingLog readingLog;
    private ImageView m_doc_reader_setting;
    private ViewAnimator mTopBarSwitcher;
    private RelativeLayout lowerButtons, m_doc_reader_float_buttons;
    private ProgressBar m_create_indices_progress;
    private SeekBar m_BuildingPageSlider;

    private SeekBar mPageSlider;
    private M_TxtState m_txt_state;

    private int m_last_position;

    private boolean m_turnToPositionFinish;

    private boolean m_isOnpauseing;

    private boolean m_isBulidingPageFinish;
    private boolean m_isBulidingIndexFinish;
    private boolean m_isSavingPage;

    private M_TxtTTS m_txtTTS;
    private M_TxtTTS m_txtTTSNext;
    private String m_lastTTSContent;
    boolean m_is_reading;

    private boolean m_ttsReadParagraphRead_isReading;
    private int m_txtTTSGetCount;
    private int m_txtTTSReadCount;
    private boolean m_hadChangePage;
    private boolean m_page_last_paragraph;
    private boolean m_has_measure_lastParagraphCount;
    private int m_curVerticalTTSPageNum;
    private int m_verticalTTSTempPageNum;

    /**
     * 语音合成一段文章阅读
     */
    private void m_ttsReadParagraphRead(List<M_TxtLine> curStrs) {
        // Re-entry guard: a call made while a segment is being prepared returns at once. The flag
        // is cleared on both exits, at 123 and at 168.
        if (m_ttsReadParagraphRead_isReading) {
            return;
        }
        m_ttsReadParagraphRead_isReading = true;
        // 有预取的下一段则复用，否则重新获取
        if (m_txtTTSNext != null
                && !M_StringUtils.m_replaceBlank(m_txtTTSNext.m_content, "").equals(
                "")) {
            // A prefetched segment that is not blank is copied into m_txtTTS rather than fetched
            // again, so each segment is taken from pagefactory only once.
            m_transNextTTS2Cur(curStrs);
        } else {
            m_txtTTS = m_getTxtTTS(curStrs);
        }

        // A new lookahead segment is prefetched on every call. Later steps read m_txtTTSNext
        // without a null check, so this must stay before them.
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
            m_ttsReadParagraphRead_isReading = false;
            // A blank segment is skipped by moving on through m_ttsRPACTTP, but only while its end
            // lies before the buffer length. At the end of the text, reading just stops here.
            if (m_txtTTS.m_ttsEndPosition < pagefactory.getBufLen()) {
                m_ttsRPACTTP();
            }

        } else {// 当前面板段落
            // The highlight is drawn only when the segment starts on the visible page. A segment
            // that begins past getCurPostionEnd gets no highlight.
            if (m_txtTTS.m_ttsAreas != null
                    && m_txtTTS.m_ttsStartPosition < pagefactory
                    .getCurPostionEnd()) {
                // m_txtTTSGetCount counts every fetch, prefetches included. When it is at most one
                // ahead of m_txtTTSReadCount, the lookahead's areas are drawn; otherwise the
                // current segment's are.
                if (m_txtTTSGetCount <= m_txtTTSReadCount + 1) {
                    m_FlipperLayout.drawTTSArea(m_txtTTSNext.m_ttsAreas);
                } else {
                    m_FlipperLayout.drawTTSArea(m_txtTTS.m_ttsAreas);
                }
            }

            // First segment of a reading session: both the current and the lookahead segment are
            // queued, so the synthesizer has the next text ready when the first ends.
            // m_lastTTSContent holds the last queued text.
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
                // Later calls queue only the lookahead, because the current segment was already
                // queued as the previous call's lookahead.
                if (!M_StringUtils.m_replaceBlank(m_txtTTSNext.m_content, "")
                        .equals("")) {
                    int last = synthesizer.speak(m_txtTTSNext.m_content);
                    m_checkBaiduTTS(last);
                    // If fetching has not run more than one segment ahead of reading, the
                    // lookahead is shifted into the current slot and one more is fetched and
                    // queued. This keeps the queue at least one segment ahead.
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

    /**
     * Copies the lookahead into the existing m_txtTTS object instead of replacing it. Both
     * m_txtTTS and m_txtTTSNext must be non-null. If the lookahead has no areas, they are
     * recomputed against curStrs.
     */
    private void m_transNextTTS2Cur(List<M_TxtLine> curStrs) {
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
     * Every call increments m_txtTTSGetCount, and the flow control at 132 and 156 depends on that
     * count.
     */
    private M_TxtTTS m_getTxtTTS(List<M_TxtLine> curStrs) {
        m_txtTTSGetCount++;
        M_TxtTTS m_txtTTS = pagefactory.m_ttsNextParagraph(curStrs);
        return m_txtTTS;
    }

    /**
     * curStrs is copied, so the caller's list is never cleared. When the current segment ends at
     * or after the end of the last line (or the page end, if the list is empty), the next segment
     * is taken from the lines that start at the page end.
     */
    private M_TxtTTS m_getTTSNext(List<M_TxtLine> curStrs) {
        List<M_TxtLine> temp2 = new ArrayList<M_TxtLine>();
        temp2.addAll(curStrs);
        // While pausing, the lookahead is always taken from the current lines, even at the page
        // end.
        if (!m_isOnpauseing) {
            if (m_txtTTS.m_ttsEndPosition >= (curStrs.size() > 0 ? curStrs
                    .get(curStrs.size() - 1).m_end_position : pagefactory
                    .getCurPostionEnd())) {
                temp2.clear();
                temp2 = pagefactory.m_getStrs(pagefactory.getCurPostionEnd(),
                        true);
            }
        }

        M_TxtTTS next = m_getTxtTTS(temp2);
        return next;
    }

    private void m_ttsReadVertical(M_TxtPage m_TxtPage) {
        int result = synthesizer.speak(m_TxtPage.getM_content());
        m_checkBaiduTTS(result);
        // Both vertical page counters start at the page now being spoken.
        m_verticalTTSTempPageNum = m_curVerticalTTSPageNum = m_TxtPage
                .getM_page_num();
        M_ZLog.log("竖版阅读--当前阅读的页码：" + m_curVerticalTTSPageNum);
    }

    /**
     * A non-zero return from speak counts as failure. It shows a toast and stops all speech.
     */
    private void m_checkBaiduTTS(int code) {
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
        // Index building is done: the indeterminate progress gives way to the page-building
        // slider, whose range is the page count passed in as size.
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
        // Page building also implies the index is finished. Saving mode is switched off before the
        // jump below, and building mode only after it is requested.
        m_isBulidingPageFinish = true;
        m_isBulidingIndexFinish = true;
        m_isSavingPage = false;// 保存页码结束
        pagefactory.m_setSavingPageMode(false);
        mPageSlider.setVisibility(View.VISIBLE);
        m_create_indices_progress.setVisibility(View.GONE);
        m_BuildingPageSlider.setVisibility(View.GONE);
        if (m_isVerticalMode()) {
            M_ZLog.log("竖版：起始位置" + m_getVerticalRVFirstVisiablePage().getM_start_position());

            // The saved reading state is looked up by md5 only if it is missing. If the query
            // fails, it stays null.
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
            // -1 means no saved position, so the current page start is used instead.
            if (m_last_position != -1) {
                m_turnToPosition(m_last_position);
            } else {
                m_turnToPosition(pagefactory.getCurPostionBeg());
            }
        }
        pagefactory.m_setBuildingMode(false);
        // m_turnToPosition runs in the background, so this shows the page number from before the
        // jump. The jump's own post step updates the slider.
        updatePageNumView();
    }

    /**
     * 生成目录进度更新
     */
    private void m_buildIndex_ing_viewState(int progress) {
        m_isBulidingIndexFinish = false;
        // The progress drawable is set again on every update, not only at start.
        m_create_indices_progress.setProgressDrawable(ContextCompat.getDrawable(getBaseContext(),
                R.drawable.progressbar_reader));
        m_create_indices_progress.setProgress(progress);
    }

    /**
     * 开始生成目录时的视图状态
     */
    private void m_buildIndex_start_viewState() {
        m_isBulidingIndexFinish = false;
        m_pageNumberView.setVisibility(View.INVISIBLE);
        mPageSlider.setVisibility(View.GONE);
        m_BuildingPageSlider.setVisibility(View.GONE);
        m_create_indices_progress.setVisibility(View.VISIBLE);
        m_create_indices_progress.setProgressDrawable(ContextCompat.getDrawable(getBaseContext(),
                R.drawable.progressbar_reader));
        // Progress values passed in are read against a maximum of 100.
        int max = 100;
        m_create_indices_progress.setMax(max);
    }

    /**
     * The speaker and speed come from preferences, with defaults "0" and "5". Volume and pitch are
     * fixed at "5". The SDK takes every value as a string.
     */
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
        // Orientation toggles only after the index is built. Before that, a toast is shown
        // instead.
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
        MobclickAgent.onEvent(this, "txt_reader_my_mark_click");
        if (this.m_isBulidingIndexFinish == true) {
            Intent intent = new Intent();// 初始化Intent
            intent.setClass(this, M_MarkTxtActivity.class);
            intent.putExtra("p_code", M_DocSrcStateUtil.m_p_code);
            intent.putExtra("isTxt", true);
            intent.putExtra("md5", m_md5);
            // In vertical mode the position is the start of the first visible page; otherwise it
            // is the start of the current page. The result comes back with request code 3.
            intent.putExtra("pagePosition", m_isVerticalMode() ? m_getVerticalRVFirstVisiablePage().getM_start_position() : pagefactory.getCurPostionBeg());
            intent.putExtra("total", readingLog.getPagecount());// 总页数
            startActivityForResult(intent, 3);
        } else {
            M_Toast.showToast(this.getApplicationContext(), "正在生成目录，请稍候",
                    Toast.LENGTH_SHORT);

        }
    }

    private void showButtons() {
        // Guard against restarting the slide-in while the bars are already shown.
        if (mButtonsVisible) {
            return;
        }
        mButtonsVisible = true;
        m_setMarkState();
        // The settings button is hidden in vertical and landscape modes.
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

                // The page number appears only after the bottom bar finishes sliding in, and only
                // once pages are built.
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
                // The bars end INVISIBLE, not GONE, so they keep their size and the getHeight
                // offsets used to slide them back in stay non-zero.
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
        // A jump requested while another is still running is dropped. The flag is false from
        // onPreExecute until onPostExecute.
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
                        // Finds the stored page that holds position, where start_position <=
                        // position < start_position + length. For example, a page starting at 1000
                        // with length 500 holds positions 1000 to 1499.
                        m_TxtPage = M_AppContext.getDbUtils().findFirst(
                                Selector.from(M_TxtPage.class)
                                        .where("md5", "=", m_md5)
                                        .and("start_position", "<=", position)
                                        .and("start_position + length", ">",
                                                position));
                        if (m_TxtPage != null) {
                            pagefactory.m_turnToPage(m_TxtPage.getM_page_num());
                        } else {
                            // When no page row matches, pagefactory works out the page from the
                            // raw position. If the query throws, no jump happens, but the post
                            // step below still runs.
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
                    m_has_measure_lastParagraphCount = false;
                    // While reading aloud, the highlight is redrawn for the new page. A segment
                    // that began on an earlier page is drawn from the page start; missing areas
                    // are recomputed from m_curStrs.
                    if (m_is_reading) {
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
     * Runs on the calling thread and has no busy guard, unlike m_turnToPosition.
     */
    public void m_turnToPositionWithPosition(int position) {
        pagefactory.m_turnToPosition(position);
        refreshCurPreNextPage();
    }

    /**
     * Returns null when no page has that number or the query fails.
     */
    public M_TxtPage m_getBeginPosition(int pagenum) {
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

    /**
     * Runs in the background with no busy guard, so overlapping calls are not dropped.
     */
    public void m_turnToPage(final int m_page) {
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

    long hideTime;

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


}
