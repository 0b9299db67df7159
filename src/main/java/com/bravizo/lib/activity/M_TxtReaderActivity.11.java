package com.bravizo.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.adapter.M_TxtReaderVerticalRVAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.RecyclerViewPositionHelper;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;

public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected, M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener, M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    String m_filePath;
    String m_md5;

    private ImageView doc_reader_change_text_direction_image;
    private RecyclerViewPositionHelper m_txtReaderVerticalRVHelper;


    private boolean mButtonsVisible;

    private boolean m_needMove;
    private boolean m_canDoAgain;
    private M_MyLinearLayoutManager m_verticalLinearLayoutManager;
    private RecyclerView m_txt_reader_vertical_rv;
    private M_TxtReaderVerticalRVAdapter m_txtReaderVerticalRVAdapter;
    private boolean m_scrollwithoutPageInfo;
    private AsyncTask m_changeToVerticalTask;
    public boolean m_isUploading;
    public String m_p_id, m_p_code;
    private View m_uploading_image_btn;
    private TextView m_uploading_image_btn_progress;
    public Timer m_Timer;

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity in memory; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<M_TxtReaderActivity> mActivity;

        public MyHandler(M_TxtReaderActivity activity) {
            mActivity = new WeakReference<M_TxtReaderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    // Message 2 stops the timer and clears the field, so later code can test
                    // m_Timer for null to see whether a timer is running.
                    mActivity.get().m_Timer.cancel();
                    mActivity.get().m_Timer = null;
                    break;
                case 9:
                    // Message 9 carries the upload percentage in arg1, for example 42 shows as
                    // "42%".
                    int progress = msg.arg1;
                    mActivity.get().m_uploading_image_btn_progress.setText(progress + "%");
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private boolean m_isBulidingPageFinish = false;
    private boolean m_isBulidingIndexFinish = false;
    private boolean m_isSavingPage = false;

    //txt index list
    private List<M_TxtIndex> m_txtIndices;
    private List<M_TxtIndex> m_txtTempIndexes;
    /**
     * Keyed by the position of each entry in m_txtTempIndexes, so the TreeMap iterates chapters in
     * file order when fake pages are built from it.
     */
    private TreeMap<Integer, M_TxtIndex> m_txtNotPageInfoCacheIndexes;
    private List<M_TxtPage> m_txtPages;
    private List<M_TxtPage> m_txtFakePages;

    private M_BookPageFactory pagefactory;

    public class M_MyReaderActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bravizo.lib.UPLOAD_DOC_FINISH".equals(intent.getAction())) {
                String _filePath = intent.getStringExtra("file_path");
                // Upload broadcasts for other files are ignored; only the file open in this reader
                // counts.
                if (_filePath != null && _filePath.equals(m_filePath)) {
                    m_isUploading = false;
                    m_p_code = intent.getStringExtra("p_code");
                    m_p_id = intent.getStringExtra("p_id");
                    // The "make public" prompt appears only when both the code and the id arrived
                    // non-empty, because the edit screen is opened with both of them.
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
                // A missing page count reaches the view-state method as -1.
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
                // Keeps the page factory in step with the service while page info is being saved.
                pagefactory.m_setSavingPageMode(true);
            } else if ("com.bravizo.lib.BUILD_TXT_INDEX_ERROR".equals(intent.getAction())) {
                M_ZLog.log("service目录生成失败");
                // A failed index build closes the reader.
                finish();
            }
        }
    }

    /**
     * Aligns the given adapter position with the top of the list. How it scrolls depends on where
     * that item sits relative to the visible range.
     */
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
            // smoothScrollToPosition only brings a later item into view at the bottom, so this
            // flag records that it is not yet aligned to the top.
            m_needMove = true;
        }
    }

    public void m_verticalRead(View v) {
        if (m_txt_reader_vertical_rv.getVisibility() == View.GONE) {
            // Blocks a second switch while a conversion task is still running; m_canDoAgain is
            // cleared in onPreExecute and set again in onPostExecute.
            if (m_canDoAgain) {
                m_showVertical();
                SharedPreferences app_sharedPreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
                SharedPreferences.Editor editor = app_sharedPreferences.edit();
                // Mode 1 is stored before the task finishes, so the saved mode is vertical even if
                // the switch is then refused because the index is still being built.
                editor.putInt("READER_TXT_PAGE_TURNING_MODE", 1);
                editor.commit();
            } else {
                M_Toast.showToast(getApplicationContext(), "正在处理，请稍候", Toast.LENGTH_SHORT);
            }

        } else {
            SharedPreferences app_sharedPreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
            SharedPreferences.Editor editor = app_sharedPreferences.edit();
            editor.putInt("READER_TXT_PAGE_TURNING_MODE", 0);
            editor.commit();
            M_TxtPage currentHorizontalPage = m_getVerticalRVFirstVisiablePage();
            M_ZLog.log("当前页码：" + "竖跳横前" + currentHorizontalPage.getM_page_num());
            M_ZLog.log("当前页位置：" + currentHorizontalPage.getM_start_position());
            // Page numbers are usable only after the page build has finished and the vertical list
            // was loaded with page info; otherwise the jump uses the page's character start
            // position.
            if (m_isBulidingPageFinish && !m_scrollwithoutPageInfo) {
                m_turnToPage(currentHorizontalPage.getM_page_num());
            } else {
                m_turnToPositionWithPosition(currentHorizontalPage.getM_start_position());
            }
            m_txt_reader_vertical_rv.setVisibility(View.GONE);
            doc_reader_change_text_direction_image.setImageResource(R.mipmap.icon_reader_to_vertical);
        }
        // The control bar is toggled on every switch, in both directions.
        if (!mButtonsVisible) {
            showButtons();
            M_ZLog.log("显示按键");
        } else {
            hideButtons();
            M_ZLog.log("隐藏按键");
        }

    }

    private boolean m_isVerticalMode() {
        return m_txt_reader_vertical_rv.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null when the adapter holds no pages.
     */
    private M_TxtPage m_getVerticalRVFirstVisiablePage() {
        M_TxtPage result = null;
        if (m_txtReaderVerticalRVAdapter.getData().size() > 0) {
            result = m_txtReaderVerticalRVAdapter.getItem(m_txtReaderVerticalRVHelper.findFirstVisibleItemPosition());
        }
        return result;
    }

    private M_TxtPage m_getVerticalRVLastVisiablePage() {
        M_TxtPage page = new M_TxtPage();
        page = m_txtReaderVerticalRVAdapter.getItem(m_txtReaderVerticalRVHelper.findLastVisibleItemPosition());
        return page;
    }

    private void m_showVertical() {
        // -1 means "start from the page factory's current page or position".
        m_showVertical(-1);
    }

    private void m_showVertical(final int m_position) {
        m_changeToVerticalTask = new AsyncTask<Void, Void, List<M_TxtPage>>() {

            int m_toPosition;
            int m_toPageNum;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                m_canDoAgain = false;
                // The meaning of m_position depends on the mode: a page number when page info
                // exists, otherwise a character start position.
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
                // Without page info, only the chapters around the target position are paginated
                // rather than the whole file. Nothing is built until indexing has finished; until
                // then an empty list is returned.
                if (m_NotHasPageInfo()) {//无页信息模式
                    if (m_isBulidingIndexFinish) {
                        try {
                            // Chapters come from the database when none are held in memory;
                            // otherwise the in-memory list is copied so that fake entries added
                            // below do not change it.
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
                                fakeM_TxtIndex.setM_content_length(pagefactory.loadFileByte().length);
                                m_txtTempIndexes.add(0, fakeM_TxtIndex);
                            }
                            //小于开始位置的话，添加一个空缺目录
                            if ((m_txtTempIndexes.size() > 0) && (m_txtTempIndexes.get(0).getM_start_position() > 0)) {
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
                                // Finds i with start[i] <= target < start[i+1] and caches the
                                // previous, current and next chapters. Example: with starts [0,
                                // 120, 500], target 300 gives i = 1 and caches 0, 1 and 2.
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
                                int key = keyItr.next();
                                int start_num = 0;
                                if (m_txtFakePages.size() > 0) {
                                    // Page numbers continue from the previous chapter's last page,
                                    // so the pages of the cached chapters are numbered
                                    // consecutively.
                                    start_num = m_txtFakePages.get(m_txtFakePages.size() - 1).getM_page_num() + 1;
                                }
                                List<M_TxtPage> list = pagefactory.getTxtPages(m_txtNotPageInfoCacheIndexes.get(key), start_num, new M_BookPageFactory.M_OnBuildIndexListener() {
                                    @Override
                                    public boolean m_onFindParagraph(int paraSize, int paraStart, int paraIndex) {
                                        // Returning true stops pagination once the conversion task
                                        // has been cancelled.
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
                        // With page info, every stored page of this document is loaded.
                        m_txtPages = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtPage.class).where("md5", "=", m_md5));
                        return m_txtPages;
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a database error or before indexing has finished, so the view
                // receives an empty list.
                return result;
            }

            @Override
            protected void onPostExecute(List<M_TxtPage> m_resultPages) {
                super.onPostExecute(m_resultPages);
                doc_reader_change_text_direction_image.setImageResource(R.mipmap.icon_reader_to_horizontal);
                // If indexing is not finished the list stays hidden and only a message is shown;
                // m_canDoAgain is still reset below.
                if (m_isBulidingIndexFinish) {
                    m_txtReaderVerticalRVAdapter.setM_bookPageFactory(pagefactory);
                    M_ZLog.log("竖版：m_resultPages的size:" + m_resultPages.size());
                    m_txtReaderVerticalRVAdapter.setNewData(m_resultPages);
                    if (m_NotHasPageInfo() || m_scrollwithoutPageInfo) {
                        for (int i = 0; i < m_resultPages.size(); i++) {
                            // Scrolls to the first page that starts at or after the target
                            // position; if no page does, the scroll position is left unchanged.
                            if (m_toPosition <= m_resultPages.get(i).getM_start_position()) {
                                m_txt_reader_vertical_rv.scrollToPosition(i);
                                break;
                            }
                        }
                        // Once page info exists, later switches use page numbers instead of
                        // positions.
                        if (!m_NotHasPageInfo()) {
                            m_scrollwithoutPageInfo = false;
                        }
                    } else {
                        M_ZLog.log("当前页码：" + "横跳竖" + m_toPageNum);
                        // Assumes that each page's adapter position equals its page number.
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
