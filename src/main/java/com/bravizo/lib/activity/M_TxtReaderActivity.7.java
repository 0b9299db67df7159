package com.bravizo.lib.activity;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.broadcastreceiver.M_PhoneStateReceiver;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.diyview.M_TxtChooseView;
import com.bravizo.lib.holder.TxtPageViewHolder;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.M_TxtTTS;
import com.bravizo.lib.model.M_TxtUnderlineResult;
import com.bravizo.lib.model.db.M_Bookmark;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Reader for plain-text documents. The factory keeps three pages ready (previous, current and
 * next), each with its own bitmap, view holder, line list and underline list, and these rotate on
 * every flip.
 */
public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected, M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener, M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    private M_TxtTTS m_txtTTS;
    static public M_TxtReaderActivity m_txtReaderActivity;
    String m_md5;
    private ServiceConnection m_buildTxtIndexCon;
    private int m_width, m_height;
    public DbUtils m_dbUtils;
    List<M_TxtLine> m_preStrs, m_curStrs, m_nextStrs;

    // 线的集合
    List<M_TxtUnderlineResult> m_preUnderlines, m_curUnderlines, m_nextUnderlines;

    M_ReadingLog readingLog;
    private M_BookPageFactory pagefactory;

    Bitmap m_curBitmap, m_nextBitmap, m_preBitmap;
    TxtPageViewHolder m_curView, m_nextView, m_preView;
    private M_FlipperLayout m_FlipperLayout;
    private boolean m_hasFixPosition;
    boolean m_is_reading;
    private List<M_TxtPage> m_txtPages;

    private boolean m_has_measure_lastParagraphCount;
    private M_TxtState m_txt_state;

    // 异步任务
    private AsyncTask m_changeToVerticalTask;

    private ImageView m_doc_reader_mark_image;


    // 接收电话状态广播
    M_PhoneStateReceiver m_phone_receiver;
    // 接收活动状态广播
    M_MyReaderActionReceiver m_reader_receiver;

    private int m_ttsTime;
    private Timer m_ttsTimer;
    private TimerTask m_ttsTimerTask;
    private int[] m_timerValue;
    private Handler m_timerHandler;

    protected NonBlockSyntherizer synthesizer;
    private boolean m_isOnpauseing;
    private boolean m_isBindBTIS;

    public Timer m_Timer;
    public boolean m_isRuning;

    /**
     * True when a bookmark for this document and user lies in the visible page's range, start
     * inclusive and end exclusive. For example, a page starting at 1200 with length 800 matches
     * positions 1200 to 1999.
     */
    public boolean isMarked() {
        boolean m_isMarked;
        int start_position, end_position;
        // In vertical mode the range comes from the first visible page record. Otherwise it comes
        // from the factory's current position.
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

    /**
     * Toggles the bookmark for the visible page. It deletes the bookmark if one falls in the page
     * range, and adds one otherwise.
     */
    public void OnAddBookmarkButtonClick(View view) {
        // Without page info the range and page number are not known yet, so nothing is read or
        // written.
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
            // The preview text is at most the first three lines of the current page. In vertical
            // mode it is the whole page content.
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
                // The bookmark is stored at the page start, so isMarked finds it again while that
                // page is shown.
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
        if (pagefactory != null) {
            m_setMarkState();
            // Tells the shared service which document is open. onDestroy clears this again.
            if (M_AppContext.m_btis != null) {
                M_AppContext.m_btis.setCurMd5(pagefactory.getM_md5());
            }
        }
        M_BaseUtil.m_hideNavigationBar(this);
        if (m_is_reading) {
            m_hasFixPosition = false;
            m_isOnpauseing = false;
        }
        // A cancelled java.util.Timer cannot schedule again, so a new one is made on every resume.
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
        // Notch handling runs only on API 23 and up, and only when the device reports a notch.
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
                        // From API 28 this value is the one applied, so content is never laid out
                        // into the cutout area.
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
        M_ZLog.log("画区域：drawTTSArea_pageBegin");
        // This local shadows the field. "this.m_txtTTS" is the current reading state, while the
        // local is computed from the start of the current page's lines.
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

    @Override
    public View createView(int id) {
        try {
            if (id == 1) {
                // Rotates the three buffers backwards. Old current becomes next, old previous
                // becomes current, and the old next buffer is reused for the new previous page.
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
                // Cleared so the recycled holder gets a freshly inflated page view below.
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
                // Shifted in this order so each list is set from its neighbour before that
                // neighbour is replaced.
                setStrs(this.m_nextStrs, this.m_curStrs);
                setStrs(this.m_curStrs, this.m_preStrs);
                setStrs(this.m_preStrs, pagefactory.getLines());

                setUnderlines(this.m_nextUnderlines, this.m_curUnderlines);
                setUnderlines(this.m_curUnderlines, this.m_preUnderlines);
                setUnderlines(this.m_preUnderlines, pagefactory.getUnderlines());
                drawUnderlines(this.m_preView, this.m_preUnderlines);

                // Returns the factory to the saved position, so it ends on the new current page
                // and not on the page just drawn.
                pagefactory.back();
                if (pagefactory.isfirstPage()) {
                    M_Toast.showToast(this, "已经是第一页了", Toast.LENGTH_SHORT);
                }

                return this.m_preView.m_contentView;
            } else {
                // Mirror of the backward case. Old current becomes previous, old next becomes
                // current, and the old previous buffer is reused for the new next page.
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

                // While reading aloud, the highlight follows the speech position after a forward
                // flip.
                if (m_is_reading) {
                    // 朗读位置已超出当前页
                    if (m_txtTTS.m_ttsStartPosition >= pagefactory.getCurPostionEnd()) {
                        // An empty rectangle clears the highlight. The reader then jumps to the
                        // page that holds the reading position.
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

    public void m_setMarkState() {
        // 设置是否有标签
        if (m_NotHasPageInfo() || !isMarked()) {
            m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_add_mark);
        } else {
            m_doc_reader_mark_image.setImageResource(R.mipmap.icon_reader_delete_mark);
        }
    }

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
        // Only logged. The reading log below is saved whether or not the activity is finishing.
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
                    // Finds the stored page whose span covers the whole visible range. If none
                    // matches, the page number from the current mode is used.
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
                    // The database write runs off the main thread so pausing is not held up.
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
        // Marks that reading aloud was in progress when paused. onResume clears the flag.
        if (m_is_reading) {
            m_isOnpauseing = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        M_ZLog.log("lifecycle:onStop");
    }

    /**
     * Sleep timer for reading aloud. "time" indexes m_timerValue, and 0 means no timer. Any
     * running timer is stopped first, which also resets the elapsed count.
     */
    private void m_timerStart(final int time) {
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
                    // One tick per second adds 1000 ms, and the first tick runs at once. If
                    // m_timerValue[time] is 60000, message 0 is first sent on the 60th tick, 59
                    // seconds after start. It is sent again on every later tick until m_timeStop.
                    m_ttsTime += 1000;
                    if (m_ttsTime >= m_timerValue[time]) {
                        m_timerHandler.sendEmptyMessage(0);
                    }
                }
            };
        }
        m_ttsTimer.schedule(m_ttsTimerTask, 0, 1000);
    }

    /**
     * Both objects are nulled after cancel because cancelled ones cannot be scheduled again. The
     * next m_timerStart then builds new ones.
     */
    private void m_timeStop() {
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

        M_BaseUtil.m_showRatingDialog(getApplicationContext());

        M_ZLog.log("lifecycle:onDestroy");
        UMShareAPI.get(this).release();
        if (M_AppContext.m_btis != null) {
            M_AppContext.m_btis.setCurMd5("");
        }
        if (m_isBindBTIS) {
            if (m_buildTxtIndexCon != null) {
                // The flag is cleared before unbinding so the service is unbound only once.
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
        // The factory is marked dead and dropped before the page bitmaps are recycled. onResume
        // and onPause skip their work once it is null.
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
        // Drops the static reference to this instance so it does not outlive the activity.
        m_txtReaderActivity = null;
        if (m_phone_receiver != null) {
            unregisterReceiver(m_phone_receiver);
        }
        if (m_reader_receiver != null) {
            unregisterReceiver(m_reader_receiver);
        }
        // Cancels the vertical-mode conversion with interrupt, so it cannot finish against a
        // destroyed activity.
        if (m_changeToVerticalTask != null) {
            m_changeToVerticalTask.cancel(true);
            m_changeToVerticalTask = null;
        }
        super.onDestroy();
    }

}
