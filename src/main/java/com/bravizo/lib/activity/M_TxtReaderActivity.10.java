package com.bravizo.lib.activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.adapter.M_TxtReaderVerticalRVAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.listener.M_OnDocAddToUploadClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.model.eventbus.M_NetworkChangedEvent;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.RecyclerViewPositionHelper;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.util.List;
import java.util.TreeMap;
import org.greenrobot.eventbus.Subscribe;

public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected,
        M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener,
        M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    public DbUtils m_dbUtils;
    String m_filePath;
    String m_md5;
    public boolean m_isUploading;
    private String mFileName;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private M_BookPageFactory pagefactory;
    private TextView m_pageNumberView;
    private boolean mButtonsVisible;
    private RecyclerView m_txt_reader_vertical_rv;
    private TreeMap<Integer, M_TxtIndex> m_txtNotPageInfoCacheIndexes;
    private List<M_TxtIndex> m_txtTempIndexes;
    private List<M_TxtPage> m_txtFakePages;
    private boolean m_canLoadDownMoreFakePages;
    private boolean m_canLoadUpMoreFakePages;
    private boolean m_scrollwithoutPageInfo;
    private M_MyLinearLayoutManager m_verticalLinearLayoutManager;
    private RecyclerViewPositionHelper m_txtReaderVerticalRVHelper;
    private M_TxtReaderVerticalRVAdapter m_txtReaderVerticalRVAdapter;
    private M_TxtState m_txt_state;
    private List<M_TxtPage> m_txtPages;
    private M_TxtTTsSettingsPopupWindow m_settingPopupWindow;
    private boolean m_isBulidingPageFinish;
    boolean m_is_reading;
    private AsyncTask m_changeToVerticalTask;
    private View m_uploading_image_btn;
    final String[] font;
    private int fontNum;
    private int m_paragraphStyleType;
    private int m_curVerticalTTSPageNum;
    private int m_verticalTTSTempPageNum;
    private boolean m_needMove;
    boolean m_testSmoithScroll;
    Thread m_autoMoveThread;
    Handler m_autoMoveHandler;
    protected NonBlockSyntherizer synthesizer;

    private void updatePageNumView() {
        // The page number stays hidden until paging has finished.
        if (!m_isBulidingPageFinish) {
            m_pageNumberView.setVisibility(View.INVISIBLE);
            return;
        }
        new AsyncTask<Void, Integer, Void>() {
            M_TxtPage m_txtPage = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Finds the page that contains the current start offset. A page at 1000 with
                    // length 500 covers offsets 1000 to 1499.
                    m_txtPage = (M_TxtPage) M_AppContext.getDbUtils().findFirst(Selector.from(M_TxtPage.class)
                            .where("md5", "=", m_md5)
                            .and("start_position", "<=", pagefactory.getCurPostionBeg())
                            .and("start_position + length", ">", pagefactory.getCurPostionBeg()));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The state is read once and then reused on later updates.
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
                // The label is left unchanged unless both the page and the state were found.
                if (m_txt_state != null && m_txtPage != null) {
                    if (m_isVerticalMode()) {
                        M_TxtPage firstPage = m_getVerticalRVFirstVisiablePage();
                        // In vertical mode the label follows the visible rows, not the database
                        // page. A missing or first page shows "1 / N".
                        if (firstPage == null || firstPage.getM_page_num() == 0) {
                            m_pageNumberView.setText(String.format("%d / %d", 1, m_txtPages.size()));
                            return;
                        }
                        M_TxtPage lastPage = m_getVerticalRVLastVisiablePage();
                        // Shows the last visible page, e.g. page_num 9 of 20 pages gives "10 /
                        // 20". When the final page is visible it shows "N / N".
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

        // Audio focus requests exist only from API 8; below that 0 is returned, the value of
        // AUDIOFOCUS_REQUEST_FAILED.
        if (Build.VERSION.SDK_INT < 8)
            return 0;
        if(mAudioManager==null)
            mAudioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(mAudioFocusChangeListener==null)
            mAudioFocusChangeListener=new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Permanent loss stops reading, any transient change pauses it, and full gain
                    // resumes it.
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
    /**
     * Resume, pause and stop do nothing unless reading is in progress.
     */
    public void m_baiduTTSResume()
    {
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

    /**
     * Does nothing if focus was never requested or no listener is given.
     */
    private void releaseTheAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        if(mAudioManager!=null&&focusChangeListener!=null)
            mAudioManager.abandonAudioFocus(focusChangeListener);
    }

    @Subscribe
    public void m_networkChangedEvent(M_NetworkChangedEvent event) {
        String netStr;
        int state = event.getM_state();
        // State 1 is Wi-Fi, 2 to 4 are mobile networks, anything else means offline.
        if (state == 1) {
            netStr = "WIFI";
        } else if (state == 2 || state == 3 || state == 4) {
            // On a mobile network a running upload is paused and the user is asked whether to
            // continue. m_isUploading is cleared first, so the prompt comes up once per upload.
            if (this.m_isUploading) {
                this.m_isUploading = false;
                M_AppContext.getM_uds(this.getApplication(), m_uds -> {

                    m_uds.m_pauseUpload(this.m_filePath);

                    M_BaseUtil.m_checkNetworkAndDo(this, "当前为移动网络，是否继续上传？", "上传", "再想想", new M_BaseUtil.DoNetworkListener() {
                        @Override
                        public void todo() {
                            try {
                                M_DocLib dl = (M_DocLib) m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(m_filePath))).and("username", "=", M_AppContext.getM_user().getUsername()));

                                // Title and format are split at the last dot, e.g. "notes.txt"
                                // gives title "notes" and format "txt".
                                String docformat = mFileName.substring(mFileName.lastIndexOf(".") + 1, mFileName.length()).toLowerCase();
                                String title = mFileName.substring(0, mFileName.lastIndexOf("."));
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
                                // Uploading is marked again only when m_upload accepts the upload;
                                // the toast is shown either way.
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
            // When offline the upload for this file is paused even if m_isUploading is false.
            M_AppContext.getM_uds(this.getApplication(), service -> service.m_pauseUpload(this.m_filePath));
        }
        M_ZLog.log("txt当前网络状态：" + netStr);
    }
    private boolean m_NotHasPageInfo() {

        // Stored pages count only while both page and index building finished with the current
        // font size and paragraph style. Changing either one makes the stored pagination stale.
        return m_txt_state == null || !m_txt_state.isM_isPageOk()
                || !m_txt_state.isM_isIndexOk() || m_txt_state.getM_fontSize() != Integer.parseInt(font[fontNum]) || m_txt_state.getM_paragraphStyleType() != m_paragraphStyleType;
    }

    /**
     * Toggles automatic scrolling, in vertical mode only. The handler is created on the calling
     * thread, so the scroll runs there.
     */
    public void m_test(View v) {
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
        // The thread is started only once. Later calls just flip m_testSmoithScroll, which it
        // polls, sending a 100-pixel scroll at most every 100 ms while the flag is set.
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
        // The adapter is built over m_txtPages, so page counts shown elsewhere rely on the same
        // list.
        m_txtReaderVerticalRVAdapter = new M_TxtReaderVerticalRVAdapter(m_txtPages, pagefactory);

        m_txtReaderVerticalRVAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // While reading aloud, a tap opens the TTS settings unless they are already open.
                // Otherwise it toggles the menu. The navigation bar is hidden in every case.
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
        m_txt_reader_vertical_rv.setAdapter(m_txtReaderVerticalRVAdapter);
        this.m_verticalLinearLayoutManager = new M_MyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        m_txt_reader_vertical_rv.setLayoutManager(m_verticalLinearLayoutManager);
        m_txt_reader_vertical_rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // One-shot alignment after a programmatic move: the row of m_curVerticalTTSPageNum
                // is scrolled to the top of the list.
                if (m_needMove) {
                    m_needMove = false;
                    int n = m_curVerticalTTSPageNum - m_verticalLinearLayoutManager.findFirstVisibleItemPosition();

                    // The target row may not be attached yet; n must index a current child,
                    // otherwise the alignment is dropped.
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


                // Work runs only when the first visible page number changes. Because
                // m_lastItemPageNum starts at 0, scrolling within page 0 triggers nothing.
                if (m_getVerticalRVFirstVisiablePage() != null && m_getVerticalRVFirstVisiablePage().getM_page_num() != m_lastItemPageNum) {
                    // Page label, slider and mark state are refreshed only while the controls are
                    // shown.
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
                    if (m_canLoadDownMoreFakePages || m_canLoadUpMoreFakePages) {


                        Integer first = m_txtNotPageInfoCacheIndexes.firstKey();
                        Integer last = m_txtNotPageInfoCacheIndexes.lastKey();
                        int curpos = m_getVerticalRVFirstVisiablePage().getM_start_position();
                        int minPos = m_txtNotPageInfoCacheIndexes.get(first).getM_start_position() + m_txtNotPageInfoCacheIndexes.get(first).getM_content_length();
                        // Loads the previous chapter once the first visible page starts before the
                        // end of the first cached chapter and text remains before the first fake
                        // page. For example, a first cached chapter at 5000 with length 3000 gives
                        // minPos 8000, so any curpos below 8000 triggers it.
                        if (m_canLoadUpMoreFakePages && curpos < minPos && m_txtFakePages.get(0).getM_start_position() > 0) {
                            // Cleared while building so that scroll events fired by addData cannot
                            // start a second load of the same chapter; it is set back once the
                            // pages are inserted.
                            m_canLoadUpMoreFakePages = false;

                            // Chapter keys are positions in m_txtTempIndexes, so the previous
                            // chapter is key first - 1 and becomes the new firstKey.
                            m_txtNotPageInfoCacheIndexes.put(first - 1, m_txtTempIndexes.get(first - 1));
                            M_ZLog.log("新加章页起始位置++++++++++++" + m_txtTempIndexes.get(first - 1).getM_start_position());
                            // Prepended pages are numbered from 0. Paragraph building stops as
                            // soon as m_changeToVerticalTask reports it was cancelled.
                            List<M_TxtPage> addPages = pagefactory.getTxtPages(m_txtNotPageInfoCacheIndexes.get(m_txtNotPageInfoCacheIndexes.firstKey()), 0, new M_BookPageFactory.M_OnBuildIndexListener() {
                                @Override
                                public boolean m_onFindParagraph(int start, int end, int textLength) {
                                    return m_changeToVerticalTask.isCancelled();
                                }
                            });
                            m_txtReaderVerticalRVAdapter.addData(0, addPages);

                            m_canLoadUpMoreFakePages = true;
                            // Keeps this on-the-fly paging path active even after
                            // m_NotHasPageInfo() turns false.
                            m_scrollwithoutPageInfo = true;
                        }
                        // minPos is reused here as the start of the last cached chapter. The next
                        // chapter loads once the reader scrolls past that start and
                        // m_txtTempIndexes still holds a chapter after last.
                        minPos = m_txtNotPageInfoCacheIndexes.get(last).getM_start_position();
                        if (m_canLoadDownMoreFakePages && curpos > minPos && m_txtTempIndexes.size() - 1 > last) {
                            m_canLoadDownMoreFakePages = false;

                            m_txtNotPageInfoCacheIndexes.put(last + 1, m_txtTempIndexes.get(last + 1));
                            M_ZLog.log("新加章页起始位置++++++++++++" + m_txtFakePages.get(m_txtFakePages.size() - 1).getM_start_position());
                            // Appended pages continue the numbering. If the last fake page is
                            // number 41, the new chapter starts at 42.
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

}
