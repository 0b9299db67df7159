package com.bravizo.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the chapter index and the page table of a TXT book in the background, for the font size
 * and paragraph style the reader lays it out with, and stores them (t_txt_index, t_txt_page,
 * t_txt_state) under the book's md5. The book being read (setCurMd5) gets the progress
 * broadcasts BUILD_TXT_INDEX_START / _ING ("progress" 0..100) / _FINISH ("index_count"),
 * BUILD_TXT_SAVING_PAGE, BUILD_TXT_PAGE_FINISH ("page_count") and BUILD_TXT_INDEX_ERROR.
 */
public class M_BuildTxtIndexService extends Service {
    public static final String BUILD_TXT_INDEX_START = "com.bravizo.lib.BUILD_TXT_INDEX_START";
    public static final String BUILD_TXT_INDEX_ING = "com.bravizo.lib.BUILD_TXT_INDEX_ING";
    public static final String BUILD_TXT_INDEX_FINISH = "com.bravizo.lib.BUILD_TXT_INDEX_FINISH";
    public static final String BUILD_TXT_SAVING_PAGE = "com.bravizo.lib.BUILD_TXT_SAVING_PAGE";
    public static final String BUILD_TXT_PAGE_FINISH = "com.bravizo.lib.BUILD_TXT_PAGE_FINISH";
    public static final String BUILD_TXT_INDEX_ERROR = "com.bravizo.lib.BUILD_TXT_INDEX_ERROR";

    private final IBinder m_binder = new M_BuildTxtIndexBinder();
    private final Map<String, M_BuildTxtIndexTask> m_buildTxtIndexTaskMap = new HashMap<String, M_BuildTxtIndexTask>();
    /** Reading logs saved while their book had no page table yet; their position becomes a page number once it has. */
    private final Map<String, M_ReadingLog> m_pendingLogs = new HashMap<String, M_ReadingLog>();
    private volatile String m_curMd5 = "";

    public class M_BuildTxtIndexBinder extends Binder {
        public M_BuildTxtIndexService getService() {
            return M_BuildTxtIndexService.this;
        }
    }

    /** One build: the layout it is for and the last state it reported. */
    public class M_BuildTxtIndexTask implements Runnable {
        public int m_fontSize;
        public int m_paragraphStyleType;
        private final String m_md5;
        private final M_BookPageFactory m_factory;
        private volatile String m_doWhat = BUILD_TXT_INDEX_START;
        private volatile boolean m_cancelled;

        M_BuildTxtIndexTask(String md5, M_BookPageFactory factory, int fontSize, int paragraphStyleType) {
            m_md5 = md5;
            m_factory = factory;
            m_fontSize = fontSize;
            m_paragraphStyleType = paragraphStyleType;
        }

        public String getM_doWhat() {
            return m_doWhat;
        }

        void cancel() {
            m_cancelled = true;
            m_factory.m_dead(true);
        }

        private void report(String action, String key, int value) {
            m_doWhat = action;
            if (m_cancelled || !m_md5.equals(m_curMd5))
                return;
            Intent intent = new Intent(action);
            if (key != null)
                intent.putExtra(key, value);
            sendBroadcast(intent);
        }

        @Override
        public void run() {
            try {
                report(BUILD_TXT_INDEX_START, null, 0);
                final int[] lastProgress = {-1};
                M_BookPageFactory.M_OnBuildIndexListener listener = new M_BookPageFactory.M_OnBuildIndexListener() {
                    @Override
                    public boolean m_onFindParagraph(int bufLen, int pos, int paragraphCount) {
                        int progress = bufLen > 0 ? (int) (pos * 100L / bufLen) : 0;
                        // Chapter titles met while paging report nothing.
                        boolean indexing = BUILD_TXT_INDEX_START.equals(m_doWhat) || BUILD_TXT_INDEX_ING.equals(m_doWhat);
                        if (indexing && progress != lastProgress[0]) {
                            lastProgress[0] = progress;
                            report(BUILD_TXT_INDEX_ING, "progress", progress);
                        }
                        return m_cancelled;
                    }
                };
                List<M_TxtIndex> indices = m_factory.getTxtIndex(listener);
                if (m_cancelled)
                    return;
                DbUtils db = M_AppContext.getDbUtils();
                db.delete(M_TxtIndex.class, WhereBuilder.b("md5", "=", m_md5));
                db.saveAll(indices);
                report(BUILD_TXT_INDEX_FINISH, "index_count", indices.size());

                // The text before the first chapter, or the whole book without chapters, is paged
                // as one more range.
                int bufLen = m_factory.getBufLen();
                List<M_TxtIndex> ranges = new ArrayList<M_TxtIndex>();
                int firstStart = indices.isEmpty() ? bufLen : indices.get(0).getM_start_position();
                if (firstStart > 0) {
                    M_TxtIndex head = new M_TxtIndex();
                    head.setM_md5(m_md5);
                    head.setM_start_position(0);
                    head.setM_content_start_position(0);
                    head.setM_content_length(firstStart);
                    ranges.add(head);
                }
                ranges.addAll(indices);
                List<M_TxtPage> pages = new ArrayList<M_TxtPage>();
                for (M_TxtIndex range : ranges) {
                    pages.addAll(m_factory.getTxtPages(range, pages.size(), listener));
                    if (m_cancelled)
                        return;
                }

                report(BUILD_TXT_SAVING_PAGE, null, 0);
                db.delete(M_TxtPage.class, WhereBuilder.b("md5", "=", m_md5));
                db.saveAll(pages);
                M_TxtState state = db.findFirst(Selector.from(M_TxtState.class).where("md5", "=", m_md5));
                if (state == null) {
                    state = new M_TxtState();
                    state.setM_md5(m_md5);
                }
                state.setM_isIndexOk(true);
                state.setM_isPageOk(true);
                state.setM_pageCount(pages.size());
                state.setM_fontSize(m_fontSize);
                state.setM_paragraphStyleType(m_paragraphStyleType);
                db.saveOrUpdate(state);
                m_convertPendingLog(m_md5, pages);
                report(BUILD_TXT_PAGE_FINISH, "page_count", pages.size());
            } catch (DbException e) {
                e.printStackTrace();
                report(BUILD_TXT_INDEX_ERROR, null, 0);
            } catch (RuntimeException e) {
                M_ZLog.log("生成txt目录失败：" + e);
                report(BUILD_TXT_INDEX_ERROR, null, 0);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    public Map<String, M_BuildTxtIndexTask> getM_buildTxtIndexTaskMap() {
        return m_buildTxtIndexTaskMap;
    }

    public void setCurMd5(String md5) {
        m_curMd5 = md5 == null ? "" : md5;
    }

    /**
     * Starts building the index and pages of the book that the reader's factory shows (that book then
     * gets the progress broadcasts). The build lays the book out with its own factory of the same
     * size, charset and spacing, so the reader keeps paging meanwhile; an earlier build of the same
     * book is stopped.
     */
    public void m_buildNewIndex(String filePath, M_BookPageFactory readerFactory, int fontSize, int paragraphStyleType) {
        String md5 = readerFactory.getM_md5();
        // the reader asks for the book it shows: that book gets the progress broadcasts
        m_curMd5 = md5;
        M_BookPageFactory factory = new M_BookPageFactory(readerFactory.getWidth(), readerFactory.getHeight());
        factory.setMd5(md5);
        factory.setM_strCharsetName(readerFactory.getM_strCharsetName());
        factory.openbook(filePath);
        factory.setFontSize(fontSize);
        factory.setM_mParagraphGap(readerFactory.getM_mParagraphGap());
        factory.setM_mSpaceSize(readerFactory.getM_mSpaceSize());
        M_BuildTxtIndexTask task = new M_BuildTxtIndexTask(md5, factory, fontSize, paragraphStyleType);
        synchronized (m_buildTxtIndexTaskMap) {
            M_BuildTxtIndexTask old = m_buildTxtIndexTaskMap.put(md5, task);
            if (old != null)
                old.cancel();
        }
        new Thread(task, "M_BuildTxtIndex").start();
    }

    /**
     * Saves the reading log of a book whose pages are still being built: the page field holds the
     * byte position of the current page, and the page count the book's length. When the build
     * finishes the log is saved again with the page number.
     */
    public void m_saveReadingLog(final String md5, M_BookPageFactory factory, final M_ReadingLog readingLog) {
        readingLog.setPage(factory.getCurPostionBeg());
        readingLog.setPagecount(factory.getBufLen());
        synchronized (m_pendingLogs) {
            m_pendingLogs.put(md5, readingLog);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    M_AppContext.getDbUtils().saveOrUpdate(readingLog);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void m_convertPendingLog(String md5, List<M_TxtPage> pages) throws DbException {
        M_ReadingLog log;
        synchronized (m_pendingLogs) {
            log = m_pendingLogs.remove(md5);
        }
        if (log == null)
            return;
        int position = log.getPage();
        int pageNum = 0;
        for (M_TxtPage page : pages) {
            if (page.getM_start_position() <= position && position < page.getM_start_position() + page.getM_length()) {
                pageNum = page.getM_page_num();
                break;
            }
        }
        log.setPage(pageNum);
        log.setPagecount(pages.size());
        M_AppContext.getDbUtils().saveOrUpdate(log);
    }

    @Override
    public void onDestroy() {
        synchronized (m_buildTxtIndexTaskMap) {
            for (M_BuildTxtIndexTask task : m_buildTxtIndexTaskMap.values())
                task.cancel();
        }
        super.onDestroy();
    }
}
