/*
 * Lays out and draws a plain-text book held in a read-only memory-mapped file, one screen page at
 * a time. The current page is a byte range (m_mbBufBegin to m_mbBufEnd) into that buffer:
 * m_getStrs walks paragraphs forward and breaks them into M_TxtLine rows with Paint.breakText, and
 * m_pageUp does the same backward, both adding pixel heights until the visible height is full.
 * Outside building mode, navigation looks up stored M_TxtPage start offsets first in m_pageMap and
 * then in the database. onDraw paints the lines, and the selection, underline and TTS methods
 * replay the same vertical layout to produce highlight rectangles. The shared m_isDead flag
 * cancels every scan loop, and setM_strCharsetName and openbook must run before any text is read.
 */
package com.bravizo.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_TxtChooseResult;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.M_TxtTTS;
import com.bravizo.lib.model.M_TxtUnderlineResult;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtUnderline;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

//小说生成器
public class M_BookPageFactory {

    /**
     * These bounds are byte counts, not characters, because getTxtIndex compares them with
     * paragraph byte sizes. The initial values hold only until setM_strCharsetName replaces them
     * with the encoded lengths of two sample headings in the chosen charset.
     */
    private int m_max_title_size = 30;//章节名最大长度，初始值为30
    private int m_min_title_size = 3;//最小长度，初始值为 3

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getM_fontSize() {
        return m_fontSize;
    }

    public int getM_mSpaceSize() {
        return m_mSpaceSize;
    }

    public int getM_mParagraphGap() {
        return m_mParagraphGap;
    }

    /**
     * 起始字符
     */
    private final static String START_SIGN_0 = "　　";

    /**
     * 结束字符
     */
    private final static String END_SIGN_0 = "";
    /**
     * Line terminators are removed from decoded paragraphs by replacing them with END_SIGN_0.
     * getTxtPages also uses them to measure the trailing terminator, so its line loop stops once
     * only the terminator is left.
     */
    private final static String END_SIGN_1 = "\r\n";
    private final static String END_SIGN_2 = "\n";

    /**
     * TTS 每次朗读的最大字符数
     */
    private final static int TTS_CONTENT_LIMIT = 380;

    /**
     * Byte offset where the next TTS chunk begins. m_initTts sets it, and m_ttsNextParagraph
     * advances it by the encoded length of each chunk it hands out.
     */
    private int m_tts_start_position;

    private String m_md5;
    /**
     * m_page is the stored page record for the screen on show, or null when page info is not
     * available. m_lastPage is the snapshot that savePosition takes and back restores.
     */
    private M_TxtPage m_page;
    private M_TxtPage m_lastPage;

    /**
     * mPaint draws body text, cPaint draws chapter titles, cDivPaint fills the divider under a
     * title, and bPaint draws the bottom status bar. All of them are rebuilt from the colour and
     * size fields each time initFactory runs.
     */
    private Paint mPaint;
    private Paint cPaint;
    private Paint cDivPaint;
    private Paint titlePaint;

    private Paint bPaint;
    private Paint spactPaint;

    private int mWidth;
    private int mHeight;

    private String fileName = "";

    /**
     * Cache of page records keyed by page number. prePage and nextPage fill it, and m_getPage
     * checks it before querying the database, so a page that has been visited once costs no
     * further query.
     */
    private Map<Integer, M_TxtPage> m_pageMap = new HashMap<Integer, M_TxtPage>();
    private static final String TESTTEXT = new String("我爱你一生一世我爱你一生一世我爱你一生一世我爱你一生一世我爱你一生一世我爱你一生一世");

    /**
     * 绘制内容的区域大小
     */
    private float mVisibleHeight; // 绘制内容的高
    /**
     * Derived in initFactory from the screen size minus the margins. For example, a 1080x1920
     * screen with the default margins gives 1080-40-40 = 1000 px of width and 1920-120-100 = 1700
     * px of height for text.
     */
    private float mVisibleWidth; // 绘制内容的宽
    /**
     * 底部文字信息的高度
     */
    private int m_bottomInfoHight = 15;

    /**
     * Vertical layout rules shared by every method here: a body line takes m_fontSize +
     * m_mSpaceSize (40+24 = 64 px by default), a title line takes m_cFontSize + m_chapterDivTop
     * (120 px), plus m_cDivHeight after its last line. Each paragraph except the first on a page
     * adds m_mParagraphGap.
     */
    private int m_fontSize = 40;
    private int m_textColor = 0xFF2E2204;
    private int m_cFontSize = 80;
    private int m_cTextColor = 0xFF2E2204;
    private int m_cDivHeight = 4;
    private int m_backColor = 0xFFFFECCE;//背景色
    private int marginLeft = 40;//左右留空
    private int marginRight = 40;//左右留空
    private int m_revisedLeft = 0;//左右留空修正
    private int marginTop = 120;//上下留空
    private int marginBottom = 100;//上下留空
    private int m_chapterDivTop = 40;//章节和分割线之间的距离
    private int m_bFontSize = 36;//底部文字信息的字体大小
    private int m_mSpaceSize = 24;//行间距
    private int m_mParagraphGap = 40;//段落间距
    /**
     * The first line of a paragraph is indented by two character widths. setFontSize keeps this
     * equal to twice the font size.
     */
    private int m_indent = 40 * 2;//段落缩进

    /**
     * Whole-number percentage written by onDraw each time it draws the status bar; it is read back
     * through getM_curProgress.
     */
    private int m_curProgress = 0;//当前进度百分比

    //当前页的位置
    private int m_mbBufBegin = 0;
    /**
     * Half-open byte range [begin, end) of the page on show. When m_getStrs is called with -1, it
     * moves m_mbBufEnd forward as it consumes paragraphs, so after a layout the end offset always
     * marks where the following page starts.
     */
    private int m_mbBufEnd = 0;

    private int m_mbBufLastBegin = 0;
    /**
     * Offsets saved by savePosition so that back can return to the page shown before a jump.
     */
    private int m_mbBufLastEnd = 0;


    //页行数据
    private List<M_TxtLine> m_lines = new ArrayList<M_TxtLine>();
    /**
     * Underline rectangles for the current m_lines. The page-turn methods recompute them every
     * time they replace m_lines.
     */
    private List<M_TxtUnderlineResult> m_underlines = new ArrayList<M_TxtUnderlineResult>();

    //背景
    private Bitmap m_book_bg = null;
    //缓冲内容文件工具
    private MappedByteBuffer m_mbBuf = null;

    /**
     * File length cut to an int. It is the upper bound for every forward scan over the mapped
     * buffer.
     */
    private int m_mbBufLen = 0;
    private File m_book_file = null;
    /**
     * -1 means the total page count is unknown. In that case onDraw bases progress on byte offsets
     * instead of page numbers.
     */
    private int m_page_count = -1;//页数

    //上一次朗读结束的行号
    private int m_last_end_line = -1;

    //字符集格式
    private String m_strCharsetName = "GBK";

    /**
     * Only stores the screen size and builds the paints. openbook must still map a file before any
     * page or paragraph method reads m_mbBuf.
     */
    public M_BookPageFactory(int width, int height) {
        mWidth = width;
        mHeight = height;

        initFactory();
    }


    public int getM_page_count() {
        return m_page_count;
    }

    public void setM_page_count(int m_page_count) {
        this.m_page_count = m_page_count;
    }

    /**
     * 初始化文字绘制工具
     */
    public void initFactory() {
        /**
         *设置默认的paint
         */
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Every paint is recreated from the current fields, so changeBackGroundColor and
        // setFontColor call this method to apply new values. setFontSize only resizes mPaint.
        mPaint.setTypeface(Typeface.DEFAULT);

        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(m_fontSize);
        mPaint.setColor(m_textColor);
        /**
         *设置默认的chapterpaint
         */
        cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cPaint.setTypeface(Typeface.DEFAULT);
        cPaint.setTextAlign(Paint.Align.LEFT);
        cPaint.setTextSize(m_cFontSize);
        cPaint.setColor(m_cTextColor);

        /**
         * 设置默认的cdivpaint
         */
        cDivPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cDivPaint.setColor(m_cTextColor);

        /**
         * 根据手机的屏幕大小算出显示区域
         */
        mVisibleWidth = mWidth - marginLeft - marginRight;
        mVisibleHeight = mHeight - marginTop - marginBottom;


        /**
         * 底部文字样式
         */
        bPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bPaint.setTextAlign(Paint.Align.LEFT);
        bPaint.setTextSize(m_bFontSize);
        bPaint.setColor(m_textColor);

        /**
         * 行间距样式
         */
        spactPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spactPaint.setTextAlign(Paint.Align.LEFT);
        spactPaint.setTextSize(m_mSpaceSize);
        spactPaint.setColor(m_textColor);

        /**
         * 标题样式
         */
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setTextSize(30);
        titlePaint.setColor(m_textColor);

    }

    /**
     * Maps the whole file read-only. A MappedByteBuffer stays valid after its RandomAccessFile is
     * closed, which is why the file can be closed in the finally block. I/O errors are only
     * printed, which leaves m_mbBuf as it was before the call.
     */
    public void openbook(String strFilePath) {
        try {
            m_book_file = new File(strFilePath);
            long lLen = m_book_file.length();
            m_mbBufLen = (int) lLen;

            RandomAccessFile randomAccessFile = new RandomAccessFile(m_book_file, "r");
            try {
                FileChannel fc = randomAccessFile.getChannel();
                m_mbBuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, lLen);
            } finally {
                randomAccessFile.close();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //读取选中的部分内容
    public byte[] readUnderline(int beg_pos, int end_pos) {
        // Copies |end_pos - beg_pos| bytes starting at beg_pos. For example, (100, 140) returns
        // the 40 bytes at offsets 100 to 139.
        int end = Math.abs(end_pos - beg_pos);
        byte[] b = new byte[end];
        for (int i = 0; i < end; i++) {
            b[i] = m_mbBuf.get(beg_pos + i);
        }

        return b;
    }

    /**
     * Decodes the copied bytes with the book charset. An unknown charset name raises
     * UnsupportedEncodingException to the caller.
     */
    public String readUnderlineStr(int beg_pos, int end_pos) throws UnsupportedEncodingException {
        String strParagraph = "";
        byte[] p_buf = readUnderline(beg_pos, end_pos);
        strParagraph = new String(p_buf, m_strCharsetName);

        return strParagraph;
    }

    /**
     * Returns the paragraph that ends at nFromPos, from just after the previous newline up to
     * nFromPos, without changing any field. m_pageUp calls it repeatedly, each time moving
     * m_mbBufBegin back by the returned length.
     */
    protected byte[] readParagraphBack(int nFromPos) {
        int nEnd = nFromPos;
        int i;
        byte b0, b1;
        if (m_strCharsetName.equals("UTF-16LE")) {
            // In UTF-16 the scan steps back one byte at a time and tests each byte pair for an
            // encoded newline. The pair directly before nFromPos is skipped because it terminates
            // this same paragraph.
            i = nFromPos - 2;
            while (i > 0) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i);
                b1 = m_mbBuf.get(i + 1);
                if (b0 == 0x0a && b1 == 0x00 && i != nEnd - 2) {
                    i += 2;
                    break;
                }
                i--;
            }

        } else if (m_strCharsetName.equals("UTF-16BE")) {
            i = nFromPos - 2;
            while (i > 0) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i);
                b1 = m_mbBuf.get(i + 1);
                if (b0 == 0x00 && b1 == 0x0a && i != nEnd - 2) {
                    i += 2;
                    break;
                }
                i--;
            }
        } else {
            // Single-byte newline scan. For example, with bytes "ab\ncd\n" and nFromPos 6, the
            // newline at offset 5 is skipped as this paragraph's own terminator, the one at 2 is
            // found, and the result is "cd\n" (3 bytes from offset 3). Byte 0 itself is never
            // tested, so a paragraph found by running off the front starts at offset 0.
            i = nFromPos - 1;
            while (i > 0) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i);
                if (b0 == 0x0a && i != nEnd - 1) {
                    i++;
                    break;
                }
                i--;
            }
        }
        // When nFromPos is 0, i starts at -1 and the loop never runs. Clamping then gives an empty
        // array, which m_pageUp treats as "no earlier text".
        if (i < 0)
            i = 0;
        int nParaSize = nEnd - i;
        int j;
        byte[] buf = new byte[nParaSize];
        for (j = 0; j < nParaSize; j++) {
            buf[j] = m_mbBuf.get(i + j);
        }
        return buf;
    }

    /**
     * Returns the bytes from nFromPos up to and including the next newline, or up to the end of
     * the buffer. For example, "ab\ncd" gives "ab\n" from 0 and "cd" from 3.
     */
    protected byte[] readParagraphForward(int nFromPos) {
        int nStart = nFromPos;
        int i = nStart;
        byte b0, b1;
        // 根据编码格式判断换行
        if (m_strCharsetName.equals("UTF-16LE")) {
            // UTF-16 paths read two bytes per step, so nFromPos must sit on a code-unit boundary
            // for the newline pair to be recognised.
            while (i < m_mbBufLen - 1) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i++);
                b1 = m_mbBuf.get(i++);
                if (b0 == 0x0a && b1 == 0x00) {
                    break;
                }
            }
        } else if (m_strCharsetName.equals("UTF-16BE")) {
            while (i < m_mbBufLen - 1) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i++);
                b1 = m_mbBuf.get(i++);
                if (b0 == 0x00 && b1 == 0x0a) {
                    break;
                }
            }
        } else {
            while (i < m_mbBufLen) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i++);
                if (b0 == 0x0a) {
                    break;
                }
            }
        }
        // The length includes the terminator, so a caller reaches the next paragraph by adding
        // buf.length to nFromPos.
        int nParaSize = i - nStart;
        byte[] buf = new byte[nParaSize];
        for (i = 0; i < nParaSize; i++) {
            buf[i] = m_mbBuf.get(nFromPos + i);
        }
        return buf;
    }

    /**
     * Decodes the raw bytes [beg, end). A reversed range returns an empty string, and decoding
     * errors are printed and also give an empty string.
     */
    public String readEndParagraph(int beg, int end) {
        String strParagraph = "";
        if (end - beg < 0)
            return strParagraph;
        byte[] b = new byte[end - beg];
        for (int i = 0; i < b.length; i++) {
            b[i] = m_mbBuf.get(beg + i);
        }
        try {
            strParagraph = new String(b, m_strCharsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strParagraph;
    }

    /**
     * Decodes one whole paragraph, terminator included, starting at pos.
     */
    public String readCurParagraph(int pos) {
        String strParagraph = "";
        byte[] p_buf = readParagraphForward(pos);
        try {
            strParagraph = new String(p_buf, m_strCharsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strParagraph;
    }

    /**
     * Works like readParagraphForward but also stops at m_mbBufEnd, so the result never runs past
     * the end of the page on show.
     */
    private byte[] readPageForward(int nFromPos) {
        int nStart = nFromPos;
        int i = nStart;
        byte b0, b1;
        // 根据编码格式判断换行
        if (m_strCharsetName.equals("UTF-16LE")) {
            while (i < m_mbBufLen - 1 && i < m_mbBufEnd) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i++);
                b1 = m_mbBuf.get(i++);
                if (b0 == 0x0a && b1 == 0x00) {
                    break;
                }
            }
        } else if (m_strCharsetName.equals("UTF-16BE")) {
            while (i < m_mbBufLen - 1 && i < m_mbBufEnd) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i++);
                b1 = m_mbBuf.get(i++);
                if (b0 == 0x00 && b1 == 0x0a) {
                    break;
                }
            }
        } else {
            while (i < m_mbBufLen && i < m_mbBufEnd) {
                if (m_isDead) break;
                b0 = m_mbBuf.get(i++);
                if (b0 == 0x0a) {
                    break;
                }
            }
        }
        int nParaSize = i - nStart;
        byte[] buf = new byte[nParaSize];
        for (i = 0; i < nParaSize; i++) {
            buf[i] = m_mbBuf.get(nFromPos + i);
        }
        return buf;
    }

    //保存当前点击的页的位置
    public void savePosition() {
        // Takes the snapshot that back restores. setCurPage calls it before jumping.
        m_mbBufLastBegin = m_mbBufBegin;
        m_mbBufLastEnd = m_mbBufEnd;
        m_lastPage = m_page;
    }

    //上一页
    public List<M_TxtLine> prePage() throws IOException {
        // clear() empties the old list object in place, so a list a caller kept from getLines
        // empties as well before m_lines is replaced.
        m_lines.clear();
        M_ZLog.log("prePage当前buf_begin：" + m_mbBufBegin);
        M_ZLog.log("prePage当前buf_end：" + m_mbBufEnd);
        M_ZLog.log("prePage是否是第一页：" + isfirstPage());
        M_ZLog.log("prePage是否是最后一页：" + islastPage());
        // With page info and a current page past the first, the previous page's stored start is
        // laid out forward, so its breaks match the stored record. Without page info, or when no
        // record is found, the page is built backward with m_pageUp. On page 0 with a record, the
        // method returns null.
        if (m_havePageInfo()) {
            if (m_page != null && m_page.getM_page_num() > 0) {
                m_page = m_getPage(m_page == null ? 0 : m_page.getM_page_num() - 1);
                if (m_page != null) {
                    // Setting both offsets to the page start makes m_pageDown lay out from there
                    // and move m_mbBufEnd to the page's end.
                    m_mbBufEnd = m_mbBufBegin = m_page.getM_start_position();
                    m_lines = m_pageDown();
                    m_underlines = m_getUnderLine(m_lines);
                    m_pageMap.put(m_page.getM_page_num(), m_page);
                    return m_lines;
                }
            }
        } else {
            m_page = null;
        }

        if (m_page == null) {
            if (m_mbBufBegin == 0)
                return null;
            // m_pageUp walks m_mbBufBegin backward. Setting the end to the old begin makes the
            // current page's first byte the new page's end.
            m_mbBufEnd = m_mbBufBegin;
            m_lines = m_pageUp();
            m_underlines = m_getUnderLine(m_lines);
            return m_lines;
        }
        return null;
    }

    public List<M_TxtLine> nextPage() throws IOException {
        // Logging isfirstPage and islastPage is not read-only: both methods can clamp the buffer
        // offsets.
        m_lines.clear();
        M_ZLog.log("nextPage当前buf_begin：" + m_mbBufBegin);
        M_ZLog.log("nextPage当前buf_end：" + m_mbBufEnd);
        M_ZLog.log("nextPage是否是第一页：" + isfirstPage());
        M_ZLog.log("nextPage是否是最后一页：" + islastPage());
        if (m_havePageInfo()) {
            // begin >= end means nothing has been laid out since a jump (m_turnToPage and
            // m_turnToPosition set both offsets equal). In that case the same page number is shown
            // again instead of advancing, so the jump target is not skipped. With no current
            // record, page 0 is used.
            if (m_mbBufBegin >= m_mbBufEnd) {
                m_page = m_getPage(m_page != null ? m_page.getM_page_num() : 0);
            } else {
                m_page = m_getPage(m_page != null ? m_page.getM_page_num() + 1 : 0);
            }
        } else {
            m_page = null;
        }
        if (m_page != null) {
            m_mbBufEnd = m_mbBufBegin = m_page.getM_start_position();
        } else {
            // Without a stored page, the next page simply continues from where the last one ended.
            m_mbBufBegin = m_mbBufEnd;
        }
        m_lines = m_pageDown();
        m_underlines = m_getUnderLine(m_lines);

        if (m_page != null) {
            m_pageMap.put(m_page.getM_page_num(), m_page);
        }
        return m_lines;
    }

    /**
     * Lays out the current range if m_lines is null, then paints the background, the text lines
     * from marginTop downward, and a status bar with the time, centred book name and progress.
     */
    public void onDraw(Canvas canvas) {
        canvas.getHeight();
        if (m_lines == null)
            m_underlines = m_getUnderLine(m_lines = m_pageDown());

        //设置绘制背景色或图片
        if (m_book_bg == null) {
            canvas.drawColor(m_backColor);
        } else {
            canvas.drawBitmap(m_book_bg, 0, 0, null);
        }

        // Lines are placed by baseline: y moves down by the font size before each draw. A title
        // line adds m_chapterDivTop under its text, and the divider is drawn only when the next
        // line is not a continuation of the same title.
        if (m_lines.size() > 0) {
            int y = marginTop;
            for (int i = 0; i < m_lines.size(); i++) {
                M_TxtLine line = m_lines.get(i);

                if (line.m_isChapterStart) {
                    y += m_cFontSize;
                    canvas.drawText(line.m_content, marginLeft + m_revisedLeft, y, cPaint);
                    y += m_chapterDivTop;
                    if ((i + 1 < m_lines.size()) && !m_lines.get(i + 1).m_isChapterStart) {
                        //绘制分割线
                        canvas.drawRect(marginLeft + m_revisedLeft, y, marginLeft + m_revisedLeft + mVisibleWidth, y + m_cDivHeight, cDivPaint);
                        y += m_cDivHeight;
                    }
                } else if (line.m_isParagraphStart) {//是否第一行
                    // No paragraph gap above the first line, which matches the layout code that
                    // adds a gap only when page height is already non-zero.
                    if (i != 0)//不是第一行时，距离上一面的间距间距
                        y += m_mParagraphGap;

                    // A line that ends a paragraph or the page is drawn with its natural
                    // left-aligned spacing. Every other line is stretched or squeezed by
                    // m_drawFlatLine to fill the width.
                    y += m_fontSize;
                    //判断是否是段落或者是页尾
                    if (isLastParagraphOrPageLine(m_lines, i))
                        canvas.drawText(line.m_content, marginLeft + m_revisedLeft + m_indent, y, mPaint);
                    else
                        m_drawFlatLine(canvas, line, y);

                    if (i != m_lines.size() - 1) {
                        //不是最后一行时候，每行间距
                        y += m_mSpaceSize;
                        // Drawing an empty string draws nothing; only the added m_mSpaceSize
                        // affects placement.
                        canvas.drawText("", marginLeft + m_revisedLeft, y, spactPaint);
                    }
                } else {

                    y += m_fontSize;
                    //判断是否是段落或者是页尾
                    if (isLastParagraphOrPageLine(m_lines, i))
                        canvas.drawText(line.m_content, marginLeft + m_revisedLeft, y, mPaint);
                    else
                        m_drawFlatLine(canvas, line, y);
                    if (i != m_lines.size() - 1) {
                        //不是最后一行时候，每行间距
                        y += m_mSpaceSize;
                        canvas.drawText("", marginLeft + m_revisedLeft, y, spactPaint);
                    }
                }
            }
        }

        /**
         * 显示底部信息,文件名和进度
         */
        float progress = 0;
        // With a known page count and a stored page, progress is (page number + 1) / count;
        // otherwise it is m_mbBufEnd / file length. For example, page index 4 of 10 gives 0.5.
        int lengthForcal = m_mbBufLen;
        if (m_page_count != -1) {
            if (m_page != null) {
                progress = (float) ((m_page.getM_page_num() + 1) * 1.0 / m_page_count);
            } else {
                progress = (float) (m_mbBufEnd * 1.0 / lengthForcal);
            }
        } else {
            progress = (float) (m_mbBufEnd * 1.0 / lengthForcal);
        }

        // Worked example: 50.0 formats as "50.000000", is cut to four characters "50.0" and gains
        // "%". 100 formats as "100.000000", becomes "100.%", and is then replaced by " 100%".
        DecimalFormat df = new DecimalFormat("#0.000000");

        String decimalStr = df.format(100.f * progress);
        M_ZLog.log("阅读进度" + progress);
        if (decimalStr.length() < 5)
            decimalStr = decimalStr.substring(0, decimalStr.length() - 1);
        else
            decimalStr = decimalStr.substring(0, 4);
        decimalStr += "%";
        if (decimalStr.equals("100.%"))
            decimalStr = " 100%";
        // round1 with scale 0 rounds to a whole number for m_curProgress, using half-even
        // rounding, so 48.5 gives 48.
        m_curProgress = (int) round1(100.f * progress, 0);

        // The progress text is placed against the width of "100.0%", so it starts at the same x
        // whatever its value. The time sits at x = 5, and the book name is centred using its
        // measured width.
        int drawDatetextLenth = (int) bPaint.measureText("100.0%") + 1;
        canvas.drawText(decimalStr, mWidth - drawDatetextLenth, mHeight - m_bottomInfoHight, bPaint);
        canvas.drawText(" " + new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())), 5, mHeight - m_bottomInfoHight, bPaint);
        drawDatetextLenth = (int) bPaint.measureText("《" + fileName + "》") + 1;
        canvas.drawText(m_transSimplifiedAndTraditional("《" + fileName + "》"), (mWidth - drawDatetextLenth) / 2, mHeight - m_bottomInfoHight, bPaint);
    }

    /**
     * When true, the bottom-bar book name is converted from simplified to traditional Chinese
     * before drawing.
     */
    private boolean m_isShowTraditionalChinese = false;

    /**
     * Returns the input unchanged unless the flag is set and the converter loads. An IOException
     * while loading the converter also falls back to the original string.
     */
    private String m_transSimplifiedAndTraditional(String str) {
        String ret = null;
        try {
            JChineseConvertor m_chineseConvertor = JChineseConvertor.getInstance();
            if (m_isShowTraditionalChinese)
                ret = m_chineseConvertor.s2t(str);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret != null ? ret : str;
    }

    /**
     * Lower bound for the divisor used in the squeeze factor (value-1)/value. With 5, a squeezed
     * punctuation mark advances by 4/5 of its width.
     */
    private final int m_minPunctuationCount = 5;//最少标点符号个数

    //两端对齐绘制一行
    private void m_drawFlatLine(Canvas canvas, M_TxtLine line, int lineY) {

        // Draws one line character by character so that it fills exactly the visible width; the
        // remaining lines of this method choose how to spread or absorb the difference.
        // m_getChooseStringStartXPosion and m_getChooseStringEndXPosion repeat the same advance
        // rules, so selection and highlight rectangles line up with what this draws.
        int contentCount = line.m_content.length();

        String contentExcludePunctuation = line.m_content.replaceAll("\\p{P}", "");

        int value = contentCount - contentExcludePunctuation.length();

        // value is the number of punctuation characters in the line, raised to at least the
        // minimum. For example, a line with 2 punctuation marks uses 5, so the factor is 4/5.
        value = value < m_minPunctuationCount ? m_minPunctuationCount : value;

        // Guarded against dividing by zero when the line is all punctuation. For example, a 40 px
        // "，" over 20 non-punctuation characters gives 2 px, and the final mark is then pushed
        // right by 3 × 2 = 6 px.
        float punctuationLenth = contentExcludePunctuation.length() == 0 ? 0 : mPaint.measureText("，") / contentExcludePunctuation.length();
        float lastPunctuationDelta = punctuationLenth * 3;//最后标点的偏移多点


        float contentLenth = mPaint.measureText(line.m_content);//内容长度
        // Positive blank means the text is narrower than the area. The indent is taken out of it
        // on a paragraph's first line, because that line starts further right.
        float m_curLineBlank = mVisibleWidth - contentLenth;//行间隔

        float start;
        if (line.m_isParagraphStart) {//是否是段落开始行
            m_curLineBlank -= m_indent;
            start = marginLeft + m_revisedLeft + m_indent;

        } else {
            start = 0 + marginLeft + m_revisedLeft;
        }


        M_ZLog.log("m_curLineBlank:" + m_curLineBlank);
        // For lines that fit, or overflow by less than 5 px, the blank is spread evenly after
        // every character. For example, 960 px of text in 1000 px with 24 characters adds 40/24 ≈
        // 1.67 px after each one.
        if (m_curLineBlank > -5) {
            float offsetbest = m_curLineBlank / contentCount;
            for (int index = 0; index < line.m_content.length(); index++) {
                String text = line.m_content.substring(index, index + 1);
                if (m_isLastPunctuation(line, index, text))
                    canvas.drawText(text, start + lastPunctuationDelta, lineY, mPaint);
                else
                    canvas.drawText(text, start, lineY, mPaint);

                // 循环偏移
                start = start + offsetbest + mPaint.measureText(text);
            }
        } else if (m_curLineBlank < 5) {
            // An overflowing line is squeezed instead of spread. If the text before the last
            // character holds punctuation, only interior closers and pauses, or characters
            // followed by an opener other than the curly quotes, advance by (value-1)/value of
            // their width. Otherwise every character advances by (n-1)/n, with n the count of
            // non-punctuation characters.
            for (int index = 0; index < line.m_content.length(); index++) {
                String text = line.m_content.substring(index, index + 1);
                if (m_isLastPunctuation(line, index, text))
                    canvas.drawText(text, start + lastPunctuationDelta, lineY, mPaint);
                else
                    canvas.drawText(text, start, lineY, mPaint);

                float interval;
                if (Pattern.compile("\\p{P}").matcher(line.m_content.substring(0, line.m_content.length() - 1)).find()) {
                    if (index > 0 && index < line.m_content.length() - 2) {
                        String prePun = line.m_content.substring(index + 1, index + 1 + 1);


                        if (m_isHasLeftBlankPunctuation(prePun) && !prePun.equals("“") && !prePun.equals("‘")) {
                            interval = mPaint.measureText(text) * (value - 1) / value;
                        } else {
                            if (m_isHasRightBlankPunctuation(text) && !text.equals("”") && !text.equals("’")) {
                                interval = mPaint.measureText(text) * (value - 1) / value;
                            } else {
                                interval = mPaint.measureText(text);
                            }
                        }
                    } else {
                        interval = mPaint.measureText(text);
                    }

                } else {
                    // For example, 20 CJK characters of 40 px with no punctuation each advance 40
                    // × 19/20 = 38 px, which recovers 40 px across the line.
                    interval = mPaint.measureText(text) * (contentExcludePunctuation.length() - 1) / contentExcludePunctuation.length();
                }
                start += interval;
            }
        } else {
            String t = line.m_content.substring(0, line.m_content.length() - 1);

            canvas.drawText(t, start, lineY, mPaint);

            start += mPaint.measureText(line.m_content.substring(0, line.m_content.length() - 1));//开始位置加上末尾字符的偏移量

            String text2 = line.m_content.substring(line.m_content.length() - 1, line.m_content.length());
            if (m_isLastPunctuation(line, line.m_content.length() - 1, text2))
                canvas.drawText(text2, start + lastPunctuationDelta, lineY, mPaint);
            else
                canvas.drawText(text2, start, lineY, mPaint);
        }
    }

    /**
     * True only for the final character of the line when it is Unicode punctuation and not an
     * opener. That character is the one drawn shifted right by lastPunctuationDelta.
     */
    private boolean m_isLastPunctuation(M_TxtLine line, int index, String text) {
        return index == line.m_content.length() - 1 && Pattern.compile("\\p{P}").matcher(line.m_content.substring(index, index + 1)).find()
                && !m_isHasLeftBlankPunctuation(text);//是否是最后一个字符
    }


    /**
     * Openers, which take their spacing on the left. Because this is a String.contains check, an
     * empty argument also returns true.
     */
    private boolean m_isHasLeftBlankPunctuation(String txt) {
        return "“‘【（《".contains(txt);
    }

    /**
     * Closers and pauses, which take their spacing on the right. These are the marks squeezed when
     * an overflowing line is compressed.
     */
    private boolean m_isHasRightBlankPunctuation(String txt) {
        return "，。、？！：；”’】）》".contains(txt);
    }

    /**
     * True for punctuation that belongs to neither set, for example an ASCII hyphen.
     */
    private boolean m_isNotBlankPunctuation(String txt) {
        return Pattern.compile("\\p{P}").matcher(txt).find() && !m_isHasLeftBlankPunctuation(txt) && !m_isHasRightBlankPunctuation(txt);
    }

    /**
     * Returns the x where character index starts on a justified line, using the same advance rules
     * as m_drawFlatLine. With index 0 the loop does not run and the line's left edge (indented on
     * a paragraph's first line) is returned.
     */
    public float m_getChooseStringStartXPosion(M_TxtLine line, int index) {
        int contentCount = line.m_content.length();
        String contentExcludePunctuation = line.m_content.replaceAll("\\p{P}", "");
        int value = contentCount - contentExcludePunctuation.length();
        value = value < m_minPunctuationCount ? m_minPunctuationCount : value;

        float contentLenth = mPaint.measureText(line.m_content);//内容长度
        float m_curLineBlank = mVisibleWidth - contentLenth;//行间隔

        float start = line.m_isParagraphStart ? marginLeft + m_revisedLeft + m_indent : marginLeft + m_revisedLeft;

        // The outer loop breaks on its first pass. Its body only selects which advance rule
        // applies and adds up the widths of the first index characters.
        for (int i = 0; i < index; i++) {

            if (line.m_isParagraphStart) {//是否是段落开始行
                m_curLineBlank -= m_indent;
                start = marginLeft + m_revisedLeft + m_indent;

            } else {
                start = 0 + marginLeft + m_revisedLeft;
            }

            // Spread case: each earlier character adds its width plus blank/charCount. This
            // matches what m_drawFlatLine adds after each glyph.
            if (m_curLineBlank > -5) {
                float offsetbest = m_curLineBlank / contentCount;
                for (int j = 0; j < index; j++) {
                    String text = line.m_content.substring(j, j + 1);

                    // 循环偏移
                    start = start + offsetbest + mPaint.measureText(text);
                }
                break;
            } else if (m_curLineBlank < 5) {
                // Squeeze case: reproduces the per-character intervals from m_drawFlatLine's
                // overflow branch.
                for (int j = 0; j < index; j++) {
                    String text = line.m_content.substring(j, j + 1);


                    float interval;
                    if (Pattern.compile("\\p{P}").matcher(line.m_content.substring(0, line.m_content.length() - 1)).find()) {
                        if (j > 0 && j < line.m_content.length() - 2) {
                            String prePun = line.m_content.substring(j + 1, j + 1 + 1);


                            if (m_isHasLeftBlankPunctuation(prePun) && !prePun.equals("“") && !prePun.equals("‘")) {
                                interval = mPaint.measureText(text) * (value - 1) / value;
                            } else {
                                if (m_isHasRightBlankPunctuation(text) && !text.equals("”") && !text.equals("’")) {
                                    interval = mPaint.measureText(text) * (value - 1) / value;
                                } else {
                                    interval = mPaint.measureText(text);
                                }
                            }
                        } else {
                            interval = mPaint.measureText(text);
                        }

                    } else {
                        interval = mPaint.measureText(text) * (contentExcludePunctuation.length() - 1) / contentExcludePunctuation.length();
                    }
                    start += interval;
                }
                break;
            } else {

                start += mPaint.measureText(line.m_content.substring(0, index));//开始位置加上前面字符的宽度
                break;
            }
        }


        return start;
    }

    /**
     * Returns the x just after the first index characters of a justified line. Called with index =
     * length, it gives the right edge of the whole drawn line.
     */
    public float m_getChooseStringEndXPosion(M_TxtLine line, int index) {
        int contentCount = line.m_content.length();
        String contentExcludePunctuation = line.m_content.replaceAll("\\p{P}", "");
        int value = contentCount - contentExcludePunctuation.length();

        value = value < m_minPunctuationCount ? m_minPunctuationCount : value;

        float punctuationLenth = contentExcludePunctuation.length() == 0 ? 0 : mPaint.measureText("，") / contentExcludePunctuation.length();
        float lastPunctuationDelta = punctuationLenth * 3;//最后标点的偏移多点


        float contentLenth = mPaint.measureText(line.m_content);//内容长度
        float m_curLineBlank = mVisibleWidth - contentLenth;//行间隔

        float start;
        if (line.m_isParagraphStart) {//是否是段落开始行
            m_curLineBlank -= m_indent;
            start = marginLeft + m_revisedLeft + m_indent;

        } else {
            start = 0 + marginLeft + m_revisedLeft;
        }


        // Unlike the start position, the spread case adds lastPunctuationDelta instead of the even
        // share after a final shifted punctuation mark, so the right edge covers that shifted
        // glyph.
        if (m_curLineBlank > -5) {
            float offsetbest = m_curLineBlank / contentCount;
            for (int i = 0; i < index; i++) {
                String text = line.m_content.substring(i, i + 1);

                if (m_isLastPunctuation(line, i, text))
                    start = start + mPaint.measureText(text) + lastPunctuationDelta;
                else
                    start = start + mPaint.measureText(text) + offsetbest;
            }
        } else if (m_curLineBlank < 5) {
            // Same squeeze intervals as the drawing code, so a rectangle's right edge meets the
            // last squeezed glyph.
            for (int i = 0; i < index; i++) {
                String text = line.m_content.substring(i, i + 1);
                //偏移量
                float intvalue;


                if (Pattern.compile("\\p{P}").matcher(line.m_content.substring(0, line.m_content.length() - 1)).find()) {
                    if (i > 0 && i < line.m_content.length() - 2) {
                        String prePun = line.m_content.substring(i + 1, i + 1 + 1);


                        if (m_isHasLeftBlankPunctuation(prePun) && !prePun.equals("“") && !prePun.equals("‘")) {
                            intvalue = mPaint.measureText(text) * (value - 1) / value;
                        } else {
                            if (m_isHasRightBlankPunctuation(text) && !text.equals("”") && !text.equals("’")) {
                                intvalue = mPaint.measureText(text) * (value - 1) / value;
                            } else {
                                intvalue = mPaint.measureText(text);
                            }
                        }
                    } else {
                        intvalue = mPaint.measureText(text);
                    }

                } else {
                    intvalue = mPaint.measureText(text) * (contentExcludePunctuation.length() - 1) / contentExcludePunctuation.length();
                }
                start += intvalue;
            }
        } else {
            start += mPaint.measureText(line.m_content.substring(0, line.m_content.length() - 1));
            String text2 = line.m_content.substring(line.m_content.length() - 1, line.m_content.length());
            if (m_isLastPunctuation(line, line.m_content.length() - 1, text2))
                start += lastPunctuationDelta;

        }


        return start;
    }

    /**
     * Draws for continuous scrolling from y = 0 instead of marginTop, and returns the total height
     * used. If no lines are held, the text at mOffset is laid out without moving m_mbBufEnd.
     */
    public int onDrawVertical(Canvas canvas, int mOffset) {
        if (this.m_lines == null || m_lines.size() == 0)
            m_underlines = m_getUnderLine(m_lines = m_getStrs(mOffset));

        //设置绘制背景色或图片
        if (m_book_bg == null) {
            canvas.drawColor(m_backColor);
        } else {
            canvas.drawBitmap(m_book_bg, 0, 0, null);
        }

        // Unlike onDraw, every paragraph start gets a gap, including the first line, and a title
        // gets m_chapterDivTop above it as well. For example, two body lines of one paragraph give
        // y = 80, then 104, then 144, and the method returns 144 + 24 = 168.
        int y = 0;
        if (m_lines.size() > 0) {
            for (int i = 0; i < m_lines.size(); i++) {
                M_TxtLine line = m_lines.get(i);

                if (line.m_isChapterStart) {
                    y += m_chapterDivTop;
                    y += m_cFontSize;
                    canvas.drawText(line.m_content, marginLeft + m_revisedLeft, y, cPaint);
                    y += m_chapterDivTop;
                    if ((i + 1 < m_lines.size()) && !m_lines.get(i + 1).m_isChapterStart) {
                        //绘制分割线
                        canvas.drawRect(marginLeft + m_revisedLeft, y, marginLeft + m_revisedLeft + mVisibleWidth, y + m_cDivHeight, cDivPaint);
                        y += m_cDivHeight;
                    }
                } else if (line.m_isParagraphStart) {//是否第一行
                    //段落前的间距

                    y += m_mParagraphGap + m_fontSize;

                    //判断是否是段落或者是页尾
                    if (isLastParagraphOrPageLine(m_lines, i))
                        canvas.drawText(line.m_content, marginLeft + m_revisedLeft + m_indent, y, mPaint);
                    else
                        m_drawFlatLine(canvas, line, y);

                    if (i != m_lines.size() - 1) {
                        //不是最后一行时候，每行间距
                        y += m_mSpaceSize;
                        canvas.drawText("", marginLeft + m_revisedLeft, y, spactPaint);
                    }
                } else {
                    y += m_fontSize;

                    //判断是否是段落或者是页尾
                    if (isLastParagraphOrPageLine(m_lines, i))
                        canvas.drawText(line.m_content, marginLeft + m_revisedLeft, y, mPaint);
                    else
                        m_drawFlatLine(canvas, line, y);

                    if (i != m_lines.size() - 1) {
                        //不是最后一行时候，每行间距
                        y += m_mSpaceSize;
                        canvas.drawText("", marginLeft + m_revisedLeft, y, spactPaint);
                    }
                }
            }
        }
        // One extra line spacing is added so that stacked page views keep the same gap between
        // them.
        return y + m_mSpaceSize;
    }

    /**
     * Same vertical layout as onDrawVertical, but every line is drawn left-aligned with no
     * justification, and a null m_lines is filled from m_mbBufEnd.
     */
    public int onDrawVerticalWithoutPageInfo(Canvas canvas) {

        if (m_lines == null)
            m_underlines = m_getUnderLine(m_lines = m_pageDown());

        //设置绘制背景色或图片
        if (m_book_bg == null) {
            canvas.drawColor(m_backColor);
        } else {
            canvas.drawBitmap(m_book_bg, 0, 0, null);
        }

        int y = 0;
        if (m_lines.size() > 0) {
            for (int i = 0; i < m_lines.size(); i++) {
                M_TxtLine line = m_lines.get(i);

                if (line.m_isChapterStart) {
                    y += m_chapterDivTop;
                    y += m_cFontSize;
                    canvas.drawText(line.m_content, marginLeft + m_revisedLeft, y, cPaint);
                    y += m_chapterDivTop;
                    if ((i + 1 < m_lines.size()) && !m_lines.get(i + 1).m_isChapterStart) {
                        //绘制分割线
                        canvas.drawRect(marginLeft + m_revisedLeft, y, marginLeft + m_revisedLeft + mVisibleWidth, y + m_cDivHeight, cDivPaint);
                        y += m_cDivHeight;
                    }
                } else if (line.m_isParagraphStart) {//是否第一行
                    //段落前的间距

                    y += m_mParagraphGap + m_fontSize;

                    canvas.drawText(line.m_content, marginLeft + m_revisedLeft + m_indent, y, mPaint);
                    if (i != m_lines.size() - 1) {
                        //不是最后一行时候，每行间距
                        y += m_mSpaceSize;
                        canvas.drawText("", marginLeft + m_revisedLeft, y, spactPaint);
                    }
                } else {
                    y += m_fontSize;
                    canvas.drawText(line.m_content, marginLeft + m_revisedLeft, y, mPaint);
                    if (i != m_lines.size() - 1) {
                        //不是最后一行时候，每行间距
                        y += m_mSpaceSize;
                        canvas.drawText("", marginLeft + m_revisedLeft, y, spactPaint);
                    }
                }


            }
        }


        return y + m_mSpaceSize;
    }

    /**
     * Rounds through DecimalFormat with US symbols so that the text always parses back with
     * Double.valueOf. A negative scale returns the number unchanged.
     */
    private static double round1(double number, int scale) {
        if (scale < 0)
            return number;
        // Ending the pattern with "." makes the separator always appear, for example "50.", which
        // Double.valueOf still accepts. Each loop pass adds one more decimal place.
        String zeros = "#####0.";
        for (int i = 0; i < scale; i++) {
            zeros += "0";
        }

        return Double.valueOf(new DecimalFormat(zeros, new DecimalFormatSymbols(Locale.US)).format(number));
    }


    /**
     * 设置背景
     *
     * @param BG
     */
    public void setBgBitmap(Bitmap BG) {
        // The bitmap is drawn at (0, 0) with no scaling, so it is resized here to exactly the
        // screen size unless it already matches. BG must not be null.
        if (BG.getWidth() == mWidth && BG.getHeight() == mHeight)
            m_book_bg = BG;
        else
            m_book_bg = Bitmap.createScaledBitmap(BG, mWidth, mHeight, true);
    }

    /**
     * 获取当前的缓冲位置点
     *
     * @return 得到文书末尾缓冲点
     */
    public int getCurPostionEnd() {
        return m_mbBufEnd;
    }

    /**
     * 获取当前的缓冲位置点
     *
     * @return 得到文书开始缓冲点
     */
    public int getCurPostionBeg() {
        return m_mbBufBegin;
    }

    /**
     * 设置当前页并刷新
     *
     * @param page
     */
    public void setCurPage(M_TxtPage page) {
        // Saves the old position first so that back can return to it, then loads the given record.
        // curPage resets both offsets to the page start and lays it out again.
        this.savePosition();
        M_ZLog.log("当前页码:" + page.getM_page_num());
        m_mbBufBegin = page.getM_start_position();
        m_mbBufEnd = page.getM_start_position() + page.getM_length();
        m_page = page;
        try {
            curPage();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新当前页
     */
    public List<M_TxtLine> curPage() throws IOException {
        // Lays out the current record's page again from its stored start. Without page info or a
        // record it returns null, and m_lines is left empty by the clear.
        m_lines.clear();
        M_ZLog.log("curPage当前buf_begin：" + m_mbBufBegin);
        M_ZLog.log("curPage当前buf_end：" + m_mbBufEnd);
        M_ZLog.log("curPage是否是第一页：" + isfirstPage());
        M_ZLog.log("curPage是否是最后一页：" + islastPage());
        if (m_havePageInfo()) {
            if (m_page != null && m_page.getM_page_num() >= 0) {
                m_mbBufEnd = m_mbBufBegin = m_page.getM_start_position();
                m_lines = m_pageDown();
            } else {
                return null;
            }
        } else {
            return null;
        }


        return m_lines;
    }

    public int getBufLen() {
        return m_mbBufLen;
    }

    public int getM_curProgress() {
        return m_curProgress;
    }

    /**
     * 例如返回页面的前10个字,测试用
     */
    public String getOneLine() {
        // Requires the list's toString to have at least 10 characters. For an empty list, "[]" is
        // too short and substring throws.
        String s = m_lines.toString();
        s = s.substring(0, 10);
        return s;
    }

    /**
     * 这个方法调用来改变背景颜色
     *
     * @param backcolor
     */
    public void changeBackGroundColor(int backcolor) {
        // Rebuilding the paints is enough here because m_backColor is read directly at draw time.
        m_backColor = backcolor;
        initFactory();
    }

    /**
     * 设置字体大小
     *
     * @param fontsize
     */
    public void setFontSize(int fontsize) {
        // Only mPaint and the indent change. Stored page boundaries in m_pageMap were computed
        // with the old size and are not recomputed here.
        m_fontSize = fontsize;
        m_indent = fontsize * 2;
        mPaint.setTextSize(m_fontSize);
    }

    /**
     * Body and chapter text share the new colour, and initFactory rebuilds every paint with it.
     */
    public void setFontColor(int fontColor) {
        m_textColor = fontColor;
        m_cTextColor = fontColor;
        initFactory();
    }


    public String getFileName() {
        return fileName;
    }

    public String getM_md5() {
        return m_md5;
    }

    /**
     * Cuts at the first dot, so "my.book.txt" becomes "my".
     */
    public void setFileName(String fileName) {
        if (fileName.contains("."))
            this.fileName = fileName.substring(0, fileName.indexOf("."));
        else
            this.fileName = fileName;
    }

    public void setMd5(String md5) {
        this.m_md5 = md5;
    }

    /**
     * 判断是否是最后一页
     *
     * @return 是最后一页返回true
     */
    public boolean islastPage() {
        // Also clamps m_mbBufEnd to the file length as a side effect, so even the log calls that
        // use it can change state.
        if (m_mbBufEnd >= m_mbBufLen) {
            m_mbBufEnd = m_mbBufLen;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否是第一页
     *
     * @return 是第一页的话返回true
     */
    public boolean isfirstPage() {
        // Also clamps a negative m_mbBufBegin to 0 as a side effect.
        if (m_mbBufBegin <= 0) {
            m_mbBufBegin = 0;
            return true;
        } else {
            return false;
        }
    }

    //翻转到指定页码
    public void m_turnToPage(int pageNum) {
        // Moves to a stored page without laying it out. Because both offsets become equal, the
        // next nextPage call shows this page rather than the one after it. An unknown page number
        // leaves everything unchanged.
        M_TxtPage turnpage = m_getPage(pageNum);
        if (turnpage != null) {
            m_page = turnpage;
            m_mbBufBegin = m_mbBufEnd = m_page.getM_start_position();
        }
    }

    //翻转到指定的位置
    public void m_turnToPosition(int pos) {

        // Jumps to a raw byte offset. m_page is left as it was.
        m_mbBufEnd = m_mbBufBegin = pos;
    }

    /**
     * 获取当前的页码
     *
     * @return
     */
    public int getPageNum() {
        // Returns 0 both on the first page and when no record is held.
        if (m_page != null)
            return m_page.getM_page_num();
        return 0;

    }


    /**
     * 回退到点击的上一个位置
     */
    public void back() {
        // Restores only the offsets and the record. The caller must lay the page out again, for
        // example with curPage.
        m_mbBufBegin = m_mbBufLastBegin;
        m_mbBufEnd = m_mbBufLastEnd;
        m_page = m_lastPage;

    }

    public List<M_TxtLine> getLines() {
        return m_lines;
    }

    public List<M_TxtUnderlineResult> getUnderlines() {
        return m_underlines;
    }

    /**
     * The new record is tagged with the current book hash. The caller sets its start offset and
     * length.
     */
    public M_TxtPage m_createPage(int num) {
        M_TxtPage page = new M_TxtPage();
        page.setM_md5(m_md5);
        page.setM_page_num(num);
        return page;
    }

    /**
     * 获取TXT目录索引
     *
     * @param onBuildIndexListener
     * @return
     */
    public List<M_TxtIndex> getTxtIndex(M_OnBuildIndexListener onBuildIndexListener) {

        // Loads the whole file into memory and walks it paragraph by paragraph. Paragraphs of
        // suitable byte size are tested as chapter titles against the paragraph that follows them.
        List<M_TxtIndex> indexs = new ArrayList<M_TxtIndex>();

        M_ZLog.log("getTxtIndex:start");

        // This is a second full read, separate from the mapping, so indexing does not depend on
        // openbook.
        byte[] bufferContent = loadFileByte();

        int curPos = 0;
        while (!m_isDead && curPos < bufferContent.length) {

            int paraPos = getParagraphNextStartFromBytes(curPos, bufferContent);

            try {
                M_TxtLine line = new M_TxtLine();
                line.m_isParagraphStart = true;
                int paraSize = paraPos - curPos;

                // Byte size includes the terminator and must lie strictly between the two bounds.
                // Only these paragraphs are decoded and tested, which keeps the scan cheap.
                if (paraSize < m_max_title_size && paraSize > m_min_title_size) {
                    String paragraph = new String(bufferContent, curPos, paraSize, m_strCharsetName);
                    int nextParaPos = getParagraphNextStartFromBytes(paraPos, bufferContent);
                    String nextParagraph = new String(bufferContent, paraPos, nextParaPos - paraPos, m_strCharsetName);
                    if (m_isChapterTitle(paragraph, nextParagraph)) {
                        M_TxtIndex m_txtIndex = new M_TxtIndex();
                        m_txtIndex.setM_md5(m_md5);
                        m_txtIndex.setM_content(paragraph);
                        m_txtIndex.setM_start_position(curPos);
                        m_txtIndex.setM_length(paraSize);

                        // Content begins at the paragraph after the title. Its length is filled in
                        // once the next title or the end of the file is found.
                        m_txtIndex.setM_content_start_position(paraPos);
                        m_txtIndex.setM_content_length(0);

                        // Closes the previous entry's content at this title's start. For example,
                        // a title at 0 with its content starting at 10, followed by a title at
                        // 500, gives the first entry content length 490.
                        if (indexs.size() > 0)
                            indexs.get(indexs.size() - 1).setM_content_length(curPos - indexs.get(indexs.size() - 1).getM_content_start_position());
                        indexs.add(m_txtIndex);
                        // The listener's return value is stored in m_isDead, so returning true
                        // stops this scan. It also stops every other loop that checks the flag
                        // until m_dead(false) is called.
                        m_isDead = onBuildIndexListener.m_onFindParagraph(bufferContent.length, curPos, curPos);
                        line.m_isChapterStart = true;

                    }
                }
                curPos = paraPos;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                break;
            }

        }

        if (m_isDead)
            return new ArrayList<M_TxtIndex>();

        // The last chapter's content runs to the end of the file.
        if (indexs.size() > 0)
            indexs.get(indexs.size() - 1).setM_content_length(bufferContent.length - indexs.get(indexs.size() - 1).getM_content_start_position());
        M_ZLog.log("index find :finish");

        return indexs;
    }

    /**
     * 获取页数据
     *
     * @param m_curIndex
     * @return
     */
    public List<M_TxtPage> getTxtPages(M_TxtIndex m_curIndex, int start_num, M_OnBuildIndexListener onBuildIndexListener) {

        // Simulates page layout for one chapter's byte range, adding line heights to each
        // M_TxtPage's m_height without building lines. The result is page records numbered from
        // start_num. The height and line-break rules must match m_getStrs, or stored pages will
        // not match what is drawn.
        List<M_TxtPage> pages = new ArrayList<M_TxtPage>();


        M_ZLog.log("pages find :start page num:" + start_num);
        // The range runs from the title's start to the end of the chapter's content.
        int curPos = m_curIndex.getM_start_position();
        int end_pos = m_curIndex.getM_content_start_position() + m_curIndex.getM_content_length();
        int curPageNum = start_num + 1;
        M_TxtPage m_curPage = m_createPage(start_num);
        m_curPage.setM_start_position(curPos);

        byte[] bufferContent = loadFileByte();

        while (!m_isDead && curPos < end_pos) {

            int paraPos = getParagraphNextStartFromBytes(curPos, bufferContent);

            try {
                M_TxtLine line = new M_TxtLine();
                line.m_isParagraphStart = true;

                String paragraph = new String(bufferContent, curPos, paraPos - curPos, m_strCharsetName);
                int nextParaPos = getParagraphNextStartFromBytes(paraPos, bufferContent);
                String nextParagraph = new String(bufferContent, paraPos, nextParaPos - paraPos, m_strCharsetName);
                // Only the first paragraph of the range can be a title, and it is laid out with
                // the title paint and heights.
                if (curPos == m_curIndex.getM_start_position() && m_isChapterTitle(paragraph, nextParagraph)) {
                    //计算章节页数的时候，第一行要是章节标题
                    //标题行不在首行时，单独取一页用于展示
                    if (curPos - m_curPage.getM_start_position() > 0) {
                        m_curPage.setM_length(curPos - m_curPage.getM_start_position());
                        pages.add(m_curPage);
                        m_curPage = m_createPage(curPageNum);
                        m_curPage.setM_start_position(curPos);
                        curPageNum++;
                    }

                    m_isDead = onBuildIndexListener.m_onFindParagraph(bufferContent.length, curPos, curPos);
                    line.m_isChapterStart = true;
                }

                // The paragraph is not trimmed here, so its trailing terminator is kept. The loop
                // below ends when only that terminator is left.
                String chunk = "";
                if (paragraph.endsWith(END_SIGN_1))
                    chunk = END_SIGN_1;
                else if (paragraph.endsWith(END_SIGN_2))
                    chunk = END_SIGN_2;
                // A paragraph gap is added except at the top of a page, the same rule m_getStrs
                // follows.
                if (paragraph.length() > chunk.length())
                    if (m_curPage.m_height != 0)
                        m_curPage.m_height += m_mParagraphGap;
                //分段处理文字换行

                while (!m_isDead && paragraph.length() > chunk.length()) {

                    // Page break: the current page ends at the byte offset of the text not yet
                    // placed. For example, with paraPos 1300 and a remainder that encodes to 120
                    // bytes, the new page starts at 1180.
                    if (m_curPage.m_height + m_fontSize > mVisibleHeight) {
                        int prePos = paraPos - paragraph.getBytes(m_strCharsetName).length;
                        m_curPage.setM_length(prePos - m_curPage.getM_start_position());
                        //超过范围换页
                        pages.add(m_curPage);
                        m_curPage = m_createPage(curPageNum);
                        m_curPage.setM_start_position(prePos);
                        curPageNum++;
                    }


                    if (line.m_isChapterStart) {
                        // Title lines use the title paint and heights. The divider height is added
                        // only after the title's last line, as onDraw draws it.
                        int nSize = cPaint.breakText(paragraph, true, mVisibleWidth, null);
                        paragraph = paragraph.substring(nSize);
                        if (paragraph.length() > 0) {
                            m_curPage.m_height += m_cFontSize + m_chapterDivTop;
                        } else {
                            m_curPage.m_height += m_cFontSize + m_chapterDivTop + m_cDivHeight;
                        }
                        line = new M_TxtLine();
                        line.m_isChapterStart = true;

                    } else if (line.m_isParagraphStart) {
                        int nSize = mPaint.breakText(paragraph, true, mVisibleWidth - m_indent, null);


                        m_curPage.m_height += m_fontSize + m_mSpaceSize;
                        // A punctuation mark right after the break is pulled onto the current
                        // line, even if that overflows, so no line starts with punctuation. For
                        // example, if 24 characters fit and the 25th is "。", the line takes 25.
                        if (nSize < paragraph.length() && Pattern.compile("\\p{P}").matcher(paragraph.substring(nSize, nSize + 1)).find())
                            nSize++;

                        paragraph = paragraph.substring(nSize);
                        line = new M_TxtLine();
                    } else {
                        int nSize = mPaint.breakText(paragraph, true, mVisibleWidth, null);


                        m_curPage.m_height += m_fontSize + m_mSpaceSize;
                        if (nSize < paragraph.length() && Pattern.compile("\\p{P}").matcher(paragraph.substring(nSize, nSize + 1)).find())
                            nSize++;

                        paragraph = paragraph.substring(nSize);
                        line = new M_TxtLine();


                    }
                }


                curPos = paraPos;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                break;
            }

        }

        if (m_isDead)
            return new ArrayList<M_TxtPage>();

        // The last page gets whatever remains up to the chapter end, and a zero-length page is
        // dropped.
        if (!pages.contains(m_curPage)) {
            m_curPage.setM_length(m_curIndex.getM_content_start_position() + m_curIndex.getM_content_length() - m_curPage.getM_start_position());
            if (m_curPage.getM_length() > 0) {
                pages.add(m_curPage);
            }

        }
        M_ZLog.log("pages find :finish");
        return pages;
    }


    /**
     * Returns the offset just past the next newline at or after nFromPos, or the array length if
     * there is none. getTxtIndex and getTxtPages use it to step through the file.
     */
    protected int getParagraphNextStartFromBytes(int nFromPos, byte[] bufferContent) {
        int nFinal = nFromPos;
        byte b0, b1;
        // 根据编码格式判断换行
        if (m_strCharsetName.equals("UTF-16LE")) {
            int i = nFinal;
            while (i < bufferContent.length - 1) {
                if (m_isDead) break;
                b0 = bufferContent[i++];
                b1 = bufferContent[i++];
                if (b0 == 0x0a && b1 == 0x00) {
                    break;
                }
            }
            nFinal = i;
            // When a UTF-16 scan stops one byte short of the end, the stray last byte is counted.
            // For example, 7 bytes with no newline stop at 6 and return 7.
            if (nFinal == bufferContent.length - 1)
                nFinal++;
        } else if (m_strCharsetName.equals("UTF-16BE")) {
            int i = nFinal;
            while (i < bufferContent.length - 1) {
                if (m_isDead) break;
                b0 = bufferContent[i++];
                b1 = bufferContent[i++];
                if (b0 == 0x00 && b1 == 0x0a) {
                    break;
                }
            }
            nFinal = i;
            if (nFinal == bufferContent.length - 1)
                nFinal++;
        } else {
            int i = nFinal;
            while (i < bufferContent.length) {
                if (m_isDead) break;
                b0 = bufferContent[i++];
                if (b0 == 0x0a) {
                    break;
                }
            }
            nFinal = i;
        }
        return nFinal;
    }

    /**
     * 获取整本书内容
     *
     * @return
     */
    public String loadAll() {
        // BufferedReader.readLine removes "\r\n", "\n" or "\r", and one "\n" is appended per line,
        // so line endings become "\n". Any error is printed and the text read so far is returned.
        StringBuilder builder = new StringBuilder();

        try {
            if (m_book_file.isFile() && m_book_file.exists()) {
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(m_book_file), m_strCharsetName);
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {

                    builder.append(lineTxt);
                    builder.append("\n");

                }
                read.close();
            } else {
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 完全读取文本流
     *
     * @return 返回所有byte
     */
    public byte[] loadFileByte() {
        // Reads in 4 KB blocks and stops early when m_isDead is set, so a cancelled caller gets
        // only part of the file. A missing file gives an empty array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (m_book_file.isFile() && m_book_file.exists()) {
                InputStream inputStream = new FileInputStream(m_book_file);
                byte[] buf = new byte[4096];
                int length = 0;
                while (!m_isDead) {
                    if ((length = inputStream.read(buf)) != -1) {
                        baos.write(buf, 0, length);

                    } else {
                        break;
                    }
                }
                inputStream.close();

            } else {
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * 取得上一面的显示数据集合
     */
    public List<M_TxtLine> m_pageUp() {
        // Builds the page that ends where the current page begins.
        return m_pageUp(m_mbBufEnd);
    }

    /**
     * 取得上一面的显示数据集合
     */
    public List<M_TxtLine> m_pageUp(int buffEnd) {
        // Reads paragraphs backward from m_mbBufBegin, laying out each one forward and putting its
        // lines in front of those already collected. It stops when the height fills or a chapter
        // title is reached, so a title always opens the page it starts.
        if (m_mbBufBegin < 0)
            m_mbBufBegin = 0;
        List<M_TxtLine> lines = new ArrayList<M_TxtLine>();
        String strParagraph = "";
        int paragraph_pos = 0;
        List<M_TxtLine> pageLines = new ArrayList<M_TxtLine>();
        boolean isFull = false;
        int page_height = 0;
        String nextParagraph = null;

        // pageLines holds only the paragraph being laid out and is cleared on each pass.
        while (!m_isDead && page_height < mVisibleHeight && !isFull) {
            pageLines.clear();

            try {
                // An empty result means the start of the file has been reached.
                byte[] paraBuf = readParagraphBack(m_mbBufBegin);
                if (paraBuf.length <= 0) {
                    break;
                }
                strParagraph = new String(paraBuf,
                        m_strCharsetName).trim();

                // Line offsets start at the paragraph's first byte, which is where m_mbBufBegin
                // will be after this paragraph is consumed.
                M_TxtLine line = new M_TxtLine(m_mbBufBegin - paraBuf.length, 0);
                line.m_isParagraphStart = true;
                paragraph_pos = paraBuf.length;
                if (strParagraph.indexOf(END_SIGN_1) != -1) {
                    strParagraph = strParagraph.replaceAll(END_SIGN_1, END_SIGN_0);
                } else if (strParagraph.indexOf(END_SIGN_2) != -1) {
                    strParagraph = strParagraph.replaceAll(END_SIGN_2, END_SIGN_0);
                }
                // m_mbBufBegin still ends this paragraph here, so the title check reads the
                // paragraph after it, as m_pageDown does; it moves back once, below.
                if (m_mbBufBegin > 0) {
                    byte[] nextParaBuf = readParagraphForward(m_mbBufBegin);
                    nextParagraph = new String(nextParaBuf,
                            m_strCharsetName);
                }
                // A title sets isFull so the backward walk stops with the title at the top of the
                // page. Other paragraphs add one paragraph gap, including the paragraph that ends
                // up topmost, which the fit test below allows for.
                if (strParagraph.length() > 0)
                    if (m_isChapterTitle(strParagraph, nextParagraph)) {
                        line.m_isChapterStart = true;
                        isFull = true;
                    } else {
                        page_height += m_mParagraphGap;
                    }
                int wordNum = 0;
                // Each pass cuts one line from the front of the text and adds its height. The
                // title and body rules match m_getStrs.
                while (!m_isDead && strParagraph.length() > 0) {

                    if (line.m_isChapterStart) {

                        wordNum = cPaint.breakText(strParagraph, true, mVisibleWidth, null);
                        line.m_content = strParagraph.substring(0, wordNum);

                        line.m_end_position = line.m_start_position + line.m_content.getBytes(m_strCharsetName).length;
                        pageLines.add(line);
                        M_ZLog.log("page_down_page_height=" + page_height + " text=" + line.m_content);
                        strParagraph = strParagraph.substring(wordNum);

                        if (strParagraph.length() > 0) {
                            page_height += m_cFontSize;
                            page_height += m_chapterDivTop;
                        } else {
                            page_height += m_cFontSize;
                            page_height += m_chapterDivTop;
                            page_height += m_cDivHeight;

                        }
                        // Later title lines continue from the byte where the previous line ended
                        // and stay flagged as title lines.
                        line = new M_TxtLine(line.m_end_position, 0);
                        line.m_isChapterStart = true;
                    } else {
                        //判断是否是段落开始
                        if (line.m_isParagraphStart) {
                            // Only a paragraph's first line gives up the indent width.
                            wordNum = mPaint.breakText(strParagraph, true, mVisibleWidth - m_indent, null);
                        } else {
                            wordNum = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
                        }
                        page_height += m_fontSize;
                        page_height += m_mSpaceSize;
                        if (wordNum < strParagraph.length() && Pattern.compile("\\p{P}").matcher(strParagraph.substring(wordNum, wordNum + 1)).find())
                            wordNum++;
                        line.m_content = strParagraph.substring(0, wordNum);

                        line.m_end_position = line.m_start_position + line.m_content.getBytes(m_strCharsetName).length;
                        pageLines.add(line);
                        M_ZLog.log("page_down_page_height=" + page_height + " text=" + line.m_content);
                        strParagraph = strParagraph.substring(wordNum);
                        line = new M_TxtLine(line.m_end_position, 0);
                    }
                }
                // Inserting at positions 0, 1, 2 and so on puts the paragraph's lines in front of
                // the collected ones while keeping their own order.
                for (int i = 0; i < pageLines.size(); i++) {
                    lines.add(i, pageLines.get(i));
                }
                // The page start moves back by the full paragraph, terminator included.
                m_mbBufBegin -= paragraph_pos;
                //计算一页是否满了
                if (page_height >= mVisibleHeight) {
                    // If the overflow is no more than one paragraph gap plus one spacing, the page
                    // is accepted as it is. For example, with a visible height of 1700, a height
                    // of 1750 becomes 1750 - 40 - 24 = 1686, which fits.
                    if (page_height - m_mParagraphGap - m_mSpaceSize <= mVisibleHeight) {
                        return lines;
                    } else {
                        //解决切换出现的空行（行间距+段落间距）
                        while (!m_isDead && page_height > mVisibleHeight) {
                            // Otherwise lines are removed from the top until the height fits, and
                            // each removed line's bytes are added back to m_mbBufBegin so the page
                            // starts at the first line kept.
                            M_TxtLine deleteLine = lines.remove(0);

                            if (deleteLine.m_isParagraphStart) {
                                page_height -= m_mParagraphGap;
                            }
                            page_height -= m_fontSize;
                            page_height -= m_mSpaceSize;
                            try {
                                m_mbBufBegin += deleteLine.m_content.getBytes(m_strCharsetName).length;

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Keeps the start offset from going below zero, since lines removed from the top only move
        // it forward.
        if (m_mbBufBegin < 0) {
            m_mbBufBegin = 0;
        }
        M_ZLog.log("m_pageUp当前buf_begin：" + m_mbBufBegin);
        M_ZLog.log("m_pageUp当前buf_end：" + m_mbBufEnd);
        M_ZLog.log("m_pageUp当前buf_lenght：" + m_mbBufLen);
        M_ZLog.log("m_pageUp是否是第一页：" + isfirstPage());
        M_ZLog.log("m_pageUp是否是最后一页：" + islastPage());
        return lines;
    }


    /**
     * 取得下一面的显示数据集合
     */
    public List<M_TxtLine> m_pageDown() {
        // -1 means continue from m_mbBufEnd and move it forward as text is consumed.
        return m_getStrs(-1);

    }

    /**
     * @param m_ttsPageStart
     * @return
     */
    public List<M_TxtLine> m_getStrs(int m_ttsPageStart) {
        // Any offset other than -1 lays out from that offset without moving m_mbBufEnd.
        // onDrawVertical uses this to render without changing the current position.
        return m_getStrs(m_ttsPageStart, false);
    }

    /***
     * 取得指定下一面的显示数据集合
     */
    public List<M_TxtLine> m_getStrs(int m_ttsPageStart, boolean is_page_down) {

        // Lays out one page forward from the given offset. It stops when the next line would not
        // fit, when a chapter title appears below other text, or when the end of the buffer is
        // reached.
        int curEndPos = 0;
        if (m_ttsPageStart == -1) {
            curEndPos = m_mbBufEnd;
        } else {
            curEndPos = m_ttsPageStart;
        }

        // A real page turn also resets the TTS line marker, so highlighting on the new page starts
        // from its first line.
        if (is_page_down) {
            m_last_end_line = -1;
        }

        String strParagraph = "";
        List<M_TxtLine> lines = new ArrayList<M_TxtLine>();
        int paragraph_pos = 0;
        int page_height = 0;

        String nextParagraph = null;
        //页面是否已满
        boolean isFull = false;


        while (!m_isDead && page_height < mVisibleHeight && curEndPos < m_mbBufLen - 1) {
            try {
                // The trimmed text drives layout, while paraBuf.length, terminator included, is
                // still used to move the byte offset.
                byte[] paraBuf = readParagraphForward(curEndPos);
                strParagraph = new String(paraBuf, m_strCharsetName).trim();
                M_TxtLine line = new M_TxtLine(curEndPos, 0);
                //段落开始
                if (testIsParagraphStart(curEndPos)) {
                    line.m_isParagraphStart = true;
                } else {
                    line.m_isParagraphStart = false;
                }
                paragraph_pos = paraBuf.length;
                String chunk = "";
                if (strParagraph.indexOf(END_SIGN_1) != -1) {
                    strParagraph = strParagraph.replaceAll(END_SIGN_1, END_SIGN_0);
                    chunk = END_SIGN_1;
                } else if (strParagraph.indexOf(END_SIGN_2) != -1) {
                    strParagraph = strParagraph.replaceAll(END_SIGN_2, END_SIGN_0);
                    chunk = END_SIGN_2;
                }

                // The paragraph after this one is read so that m_isChapterTitle can check that a
                // candidate title is not followed by another title.
                int nextPos = curEndPos + paragraph_pos;
                if (nextPos < m_mbBufLen) {
                    byte[] nextParaBuf = readParagraphForward(nextPos);
                    nextParagraph = new String(nextParaBuf,
                            m_strCharsetName);
                }

                int wordNum = 0;
                // A blank paragraph adds no height and no lines, but its bytes are still consumed
                // below.
                if (strParagraph.length() > 0) {
                    // A title found below existing text ends the page before any of it is placed,
                    // and m_mbBufEnd stays at the title's start, so the next page opens with the
                    // title.
                    if (page_height != 0) {
                        if (m_isChapterTitle(strParagraph, nextParagraph)) {
                            break;
                        } else {
                            page_height += m_mParagraphGap;
                        }
                    } else if (m_isChapterTitle(strParagraph, nextParagraph)) {
                        line.m_isChapterStart = true;
                    }
                }

                while (!m_isDead && strParagraph.length() > 0) {
                    // The next line would not fit, so the page ends inside this paragraph.
                    if (page_height + m_fontSize > mVisibleHeight) {
                        String rawPara = new String(paraBuf, m_strCharsetName);
                        // chunk is the whitespace after the trimmed text, such as "\r\n". It is
                        // counted together with the unplaced text so the byte arithmetic matches
                        // the raw paragraph.
                        chunk = rawPara.substring(rawPara.indexOf(rawPara.trim()) + rawPara.trim().length());
                        // For example, a 300-byte paragraph at 1000 with 118 bytes of unplaced
                        // text and a 2-byte chunk gives prePos = 1000 + (300 - 120) = 1180, the
                        // next page's start.
                        int prePos = curEndPos + (paragraph_pos - (strParagraph + chunk).getBytes(m_strCharsetName).length);
                        if (m_ttsPageStart == -1)
                            m_mbBufEnd = prePos;
                        isFull = true;
                        break;
                    }
                    if (line.m_isChapterStart) {

                        wordNum = cPaint.breakText(strParagraph, true, mVisibleWidth, null);
                        line.m_content = strParagraph.substring(0, wordNum);

                        line.m_end_position = line.m_start_position + line.m_content.getBytes(m_strCharsetName).length;
                        lines.add(line);
                        M_ZLog.log("page_down_page_height=" + page_height + " text=" + line.m_content);
                        strParagraph = strParagraph.substring(wordNum);

                        if (strParagraph.length() > 0) {
                            page_height += m_cFontSize;
                            page_height += m_chapterDivTop;
                        } else {
                            page_height += m_cFontSize;
                            page_height += m_chapterDivTop;
                            page_height += m_cDivHeight;

                        }
                        line = new M_TxtLine(line.m_end_position, 0);
                        line.m_isChapterStart = true;
                    } else {
                        //判断是否是段落开始
                        if (line.m_isParagraphStart) {
                            wordNum = mPaint.breakText(strParagraph, true, mVisibleWidth - m_indent, null);
                            page_height += m_fontSize;
                            page_height += m_mSpaceSize;
                            // The same punctuation-pull rule as getTxtPages. The two must stay
                            // identical for stored pages to match.
                            if (wordNum < strParagraph.length() && Pattern.compile("\\p{P}").matcher(strParagraph.substring(wordNum, wordNum + 1)).find())
                                wordNum++;
                            line.m_content = strParagraph.substring(0, wordNum);

                            line.m_end_position = line.m_start_position + line.m_content.getBytes(m_strCharsetName).length;
                            lines.add(line);
                            M_ZLog.log("page_down_page_height=" + page_height + " text=" + line.m_content);
                            strParagraph = strParagraph.substring(wordNum);
                            line = new M_TxtLine(line.m_end_position, 0);
                        } else {

                            // Continuation lines measure at most the first 200 characters. content
                            // is a prefix of strParagraph, so the same wordNum cuts both.
                            String content = strParagraph.length() > 200 ? strParagraph.substring(0, 200) : strParagraph;

                            wordNum = mPaint.breakText(content, true, mVisibleWidth, null);
                            page_height += m_fontSize;
                            page_height += m_mSpaceSize;
                            if (wordNum < content.length() && Pattern.compile("\\p{P}").matcher(content.substring(wordNum, wordNum + 1)).find())
                                wordNum++;
                            line.m_content = content.substring(0, wordNum);

                            line.m_end_position = line.m_start_position + line.m_content.getBytes(m_strCharsetName).length;
                            lines.add(line);
                            M_ZLog.log("page_down_page_height=" + page_height + " text=" + line.m_content);
                            strParagraph = strParagraph.substring(wordNum);
                            line = new M_TxtLine(line.m_end_position, 0);
                        }
                    }
                }
                // The page ended mid-paragraph, so m_mbBufEnd keeps the partial offset set above.
                if (isFull)
                    break;
                // The page end moves forward only after the whole paragraph has been placed.
                if (m_ttsPageStart == -1)
                    m_mbBufEnd = nextPos;
                curEndPos = nextPos;
            } catch (UnsupportedEncodingException e) {
                break;
            }
        }
        M_ZLog.log("m_pageDown当前buf_begin：" + m_mbBufBegin);
        M_ZLog.log("m_pageDown当前buf_end：" + m_mbBufEnd);
        M_ZLog.log("m_pageDown当前buf_lenght：" + m_mbBufLen);
        M_ZLog.log("m_pageDown是否是第一页：" + isfirstPage());
        M_ZLog.log("m_pageDown是否是最后一页：" + islastPage());
        return lines;
    }

    /**
     * True when the byte or bytes just before the offset form a newline, meaning the offset starts
     * a paragraph.
     */
    protected boolean testIsParagraphStart(int curEndPos) {
        // Offsets 0 and 1 are treated as a paragraph start without reading the buffer.
        if (curEndPos > 1) {
            byte b0, b1;
            if (m_strCharsetName.equals("UTF-16LE")) {

                // UTF-16LE checks for the pair 0x0a 0x00 ending at the offset, and UTF-16BE for
                // 0x00 0x0a.
                b0 = m_mbBuf.get(curEndPos - 1);
                b1 = m_mbBuf.get(curEndPos - 2);
                if (b1 == 0x0a && b0 == 0x00) {
                    return true;
                }

            } else if (m_strCharsetName.equals("UTF-16BE")) {

                b0 = m_mbBuf.get(curEndPos - 1);
                b1 = m_mbBuf.get(curEndPos - 2);
                if (b0 == 0x00 && b1 == 0x0a) {
                    return true;
                }

            } else {

                b0 = m_mbBuf.get(curEndPos - 1);
                if (b0 == 0x0a) {
                    return true;
                }

            }
            return false;
        }
        return true;
    }

    //获取文件编码
    public String getM_strCharsetName() {
        return m_strCharsetName;
    }

    //设置文件编码
    public void setM_strCharsetName(String m_strCharsetName) {
        // All decoding and byte arithmetic use this charset, so it must be set before a book is
        // paged or indexed.
        this.m_strCharsetName = m_strCharsetName;
        try {
            // The title size bounds become the encoded byte lengths of a fixed long sample heading
            // and the shortest one. This keeps getTxtIndex's byte-size filter valid in any
            // encoding. An unsupported name keeps the old bounds.
            m_max_title_size = "第一万一千一百一十一章 十十十十十十十十十十十十十十十十十十十".getBytes(m_strCharsetName).length;
            m_min_title_size = "第章".getBytes(m_strCharsetName).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public Map<Integer, M_TxtPage> getM_pageMap() {
        return m_pageMap;
    }

    public void setM_pageMap(Map<Integer, M_TxtPage> m_pageMap) {
        this.m_pageMap = m_pageMap;
    }

    /**
     * 获取当前页对象
     *
     * @param m_curPageNum
     * @return
     */
    public M_TxtPage m_getPage(int m_curPageNum) {
        // Checks the in-memory cache first, then the database row that matches the book hash and
        // page number. Found rows are not cached here; prePage and nextPage do that. Returns null
        // in building mode, when no row matches, or on a database error.
        if (!m_havePageInfo())
            return null;
        M_TxtPage m_curPage = m_pageMap.get(m_curPageNum);
        if (m_curPage != null)
            return m_curPage;
        else {
            try {
                m_curPage = M_AppContext.getDbUtils().findFirst(Selector.from(M_TxtPage.class).where("md5", "=", m_md5).and("page_num", "=", m_curPageNum));
                if (m_curPage != null)
                    return m_curPage;
            } catch (DbException e) {
                e.printStackTrace();
            }
            return m_curPage;
        }
    }


    /**
     * 点以内的字符索引
     *
     * @param start_x
     * @param start_y
     * @param end_x
     * @param end_y
     * @param lines
     * @return
     */
    public M_TxtChooseResult m_getChooseResult(int start_x, int start_y, int end_x, int end_y, List<M_TxtLine> lines) {
        // Turns two touch points into a text selection on the given page lines by replaying the
        // drawing layout from marginTop. The result holds one rectangle per selected line,
        // absolute byte offsets for the start and end, and the selected text.
        M_TxtChooseResult m_result = new M_TxtChooseResult();

        List<RectF> rectFs = new ArrayList<RectF>();
        StringBuilder content = new StringBuilder();
        // nextTextY is the top of the current line, and lineEndY is the top of the line after it.
        int nextTextY = marginTop;

        int m_start_line = -1;//起点行号
        int m_end_line = -1;//终点行号

        for (int i = 0; i < lines.size(); i++) {
            M_TxtLine line = lines.get(i);
            Pattern pattern = Pattern.compile("\\S");
            // Blank lines only advance y. Once they pass the end point the search stops.
            if (!pattern.matcher(line.m_content).find()) {
                //空白行
                if (line.m_isChapterStart) {
                    if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                        nextTextY += m_cFontSize + m_chapterDivTop;
                    else
                        nextTextY += m_cFontSize + m_chapterDivTop + m_cDivHeight;
                } else if (line.m_isParagraphStart) {
                    if (nextTextY == marginTop) {
                        nextTextY += m_fontSize + m_mSpaceSize;
                    } else
                        nextTextY += m_fontSize + m_mSpaceSize + m_mParagraphGap;
                } else
                    nextTextY += m_fontSize + m_mSpaceSize;

                if (nextTextY >= end_y) {
                    break;
                }

                continue;
            }

            int m_left = marginLeft + m_revisedLeft;
            int m_right;
            int startIndex = 0;//起点字符索引
            int endIndex = line.m_content.length();//终点字符索引
            // Bottom of the rectangle is the text baseline plus the paint's descent.
            int bottom = (int) mPaint.descent();
            int baseLineY;//文字基线
            int lineEndY;//下一行的起始高度

            if (line.m_isChapterStart) {
                if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                    lineEndY = nextTextY + m_cFontSize + m_chapterDivTop;
                else
                    lineEndY = nextTextY + m_cFontSize + m_chapterDivTop + m_cDivHeight;
                // The first line whose bottom reaches start_y becomes the start line, and the
                // first that reaches end_y becomes the end line.
                if (m_start_line == -1 && lineEndY >= start_y) {
                    m_start_line = i;
                }
                if (m_end_line == -1 && lineEndY >= end_y) {
                    m_end_line = i;
                }
                m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                baseLineY = nextTextY + m_cFontSize;
                bottom = (int) cPaint.descent();

                // Walks character boundaries until one passes start_x, and keeps the last boundary
                // before it as the left edge.
                if (m_start_line == i) {
                    for (int j = 0; j <= line.m_content.length(); j++) {
                        int nextCharPos = (int) (cPaint.measureText(line.m_content.substring(0, j)) + marginLeft + m_revisedLeft);
                        if (nextCharPos > start_x) {
                            break;
                        }
                        startIndex = j;
                        m_left = nextCharPos;
                    }
                }
                if (m_end_line == i) {
                    for (int j = 0; j <= line.m_content.length(); j++) {
                        int nextCharPos = (int) (cPaint.measureText(line.m_content.substring(0, j)) + marginLeft + m_revisedLeft);
                        if (nextCharPos > end_x) {
                            break;
                        }
                        m_right = nextCharPos;
                        endIndex = j;
                    }
                }
            } else if (line.m_isParagraphStart) {//是否第一行

                // At the top of the page, the gap taken off here is added back just below, so the
                // first paragraph line has no gap, as in onDraw. For example, with defaults the
                // top line has top 120, baseline 160 and lineEndY 184.
                if (nextTextY == marginTop) {
                    lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                    nextTextY -= m_mParagraphGap;
                } else {
                    lineEndY = nextTextY + m_fontSize + m_mSpaceSize + m_mParagraphGap;
                }
                if (m_start_line == -1 && lineEndY >= start_y) {
                    m_start_line = i;
                }
                if (m_end_line == -1 && lineEndY >= end_y) {
                    m_end_line = i;
                }
                m_left = marginLeft + m_revisedLeft + m_indent;

                nextTextY += m_mParagraphGap;

                // Lines that end a paragraph or the page are measured plain, and all other lines
                // use the justified position functions, matching how they were drawn.
                if (isLastParagraphOrPageLine(lines, i))
                    m_right = (int) (marginLeft + m_revisedLeft + m_indent + mPaint.measureText(line.m_content));
                else
                    m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                baseLineY = nextTextY + m_fontSize;

                if (m_start_line == i) {
                    for (int j = 0; j <= line.m_content.length(); j++) {
                        int nextCharPos;
                        if (isLastParagraphOrPageLine(lines, i))
                            nextCharPos = (int) (mPaint.measureText(line.m_content.substring(0, j)) + marginLeft + m_revisedLeft + m_indent);
                        else
                            nextCharPos = (int) m_getChooseStringStartXPosion(line, j);

                        if (nextCharPos > start_x) {
                            break;
                        }
                        m_left = nextCharPos;
                        startIndex = j;
                    }
                }
                if (m_end_line == i) {
                    for (int j = 0; j <= line.m_content.length(); j++) {
                        int nextCharPos;
                        if (isLastParagraphOrPageLine(lines, i))
                            nextCharPos = (int) (marginLeft + m_revisedLeft + m_indent + mPaint.measureText(line.m_content.substring(0, j)));
                        else
                            nextCharPos = (int) m_getChooseStringEndXPosion(line, j);

                        if (nextCharPos > end_x) {
                            break;
                        }
                        endIndex = j;
                        m_right = nextCharPos;
                    }
                }
            } else {

                lineEndY = nextTextY + m_fontSize + m_mSpaceSize;

                if (m_start_line == -1 && lineEndY >= start_y) {
                    m_start_line = i;
                }
                if (m_end_line == -1 && lineEndY >= end_y) {
                    m_end_line = i;
                }
                // The same test as isLastParagraphOrPageLine, written inline.
                if ((i < lines.size() - 1 && lines.get(i + 1).m_isParagraphStart) || i == lines.size() - 1) {
                    m_right = (int) (marginLeft + m_revisedLeft + mPaint.measureText(line.m_content));
                } else
                    m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                baseLineY = nextTextY + m_fontSize;

                if (m_start_line == i) {
                    for (int j = 0; j <= line.m_content.length(); j++) {
                        int nextCharPos;
                        if (isLastParagraphOrPageLine(lines, i))
                            nextCharPos = (int) (mPaint.measureText(line.m_content.substring(0, j)) + marginLeft + m_revisedLeft);
                        else
                            nextCharPos = (int) m_getChooseStringStartXPosion(line, j);

                        if (nextCharPos > start_x) {
                            break;
                        }
                        m_left = nextCharPos;
                        startIndex = j;
                    }
                }
                if (m_end_line == i) {
                    for (int j = 0; j <= line.m_content.length(); j++) {
                        int nextCharPos;
                        if (i < (lines.size() - 1) && lines.get(i + 1).m_isParagraphStart ||
                                i == lines.size() - 1)
                            nextCharPos = (int) (mPaint.measureText(line.m_content.substring(0, j)) + marginLeft + m_revisedLeft);
                        else
                            nextCharPos = (int) m_getChooseStringEndXPosion(line, j);

                        if (nextCharPos > end_x) {
                            break;
                        }
                        endIndex = j;
                        m_right = nextCharPos;
                    }
                }
            }

            // Every line from the start line through the end line gets a rectangle. If end_y lies
            // below the page, no end line is found and the selection runs to the last line.
            if (m_start_line != -1 && m_start_line <= i && (m_end_line == -1 || m_end_line >= i)) {
                rectFs.add(new RectF(m_left, nextTextY, m_right, baseLineY + bottom));

                // Byte offsets are the line's start plus the encoded length of the text before the
                // character index.
                if (m_start_line == i) {
                    try {
                        m_result.m_start_position = line.m_start_position + line.m_content.substring(0, startIndex).getBytes(m_strCharsetName).length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (m_end_line == i) {
                    try {
                        m_result.m_end_position = line.m_start_position + line.m_content.substring(0, endIndex).getBytes(m_strCharsetName).length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Each paragraph's first line, except a title line, is preceded by "\n" in the
                // selected text.
                if (!line.m_isChapterStart && line.m_isParagraphStart) {
                    content.append("\n");
                }

                // Prevents a reversed substring when the end point is left of the start on the
                // same line.
                if (endIndex <= startIndex)
                    endIndex = startIndex;
                content.append(line.m_content.substring(startIndex, endIndex));
            }
            nextTextY = lineEndY;
        }
        m_result.m_chooseAreas = rectFs.toArray(new RectF[rectFs.size()]);
        m_result.m_content = content.toString();

        return m_result;
    }

    /**
     * True when line i is the last on the page or the next line starts a paragraph. Such lines are
     * drawn without justification.
     */
    private boolean isLastParagraphOrPageLine(List<M_TxtLine> lines, int i) {
        return (i < (lines.size() - 1) && lines.get(i + 1).m_isParagraphStart) || i == lines.size() - 1;
    }

    /**
     * 获取文字划线区域
     *
     * @param lines
     * @return
     */
    public List<M_TxtUnderlineResult> m_getUnderLine(List<M_TxtLine> lines) {

        // Builds rectangles for every stored underline of the current user that overlaps the
        // page's byte range. Byte offsets are mapped to character indices by replaying the
        // selection layout.
        List<M_TxtUnderlineResult> m_results = new ArrayList<M_TxtUnderlineResult>();

        // Database queries are skipped while pages are being saved, and the result is then empty.
        if (lines.size() > 0 && !m_isSavingPage) {

            try {
                // The page range runs from the first line's start to the last line's end.
                int start_pos = lines.get(0).m_start_position;
                int end_pos = lines.get(lines.size() - 1).m_end_position;
                // Matches underlines that start inside the range, end inside it, or cover the
                // whole page. A logged-in user must be available from M_AppContext.
                List<M_TxtUnderline> m_underlines = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtUnderline.class)
                        .where("md5", "=", m_md5).and("username", "=", M_AppContext.getM_user().getUsername()).and(WhereBuilder.b(WhereBuilder.b("start_position", ">=", start_pos).and("start_position", "<", end_pos)).or(WhereBuilder.b("end_position", ">", start_pos).and("end_position", "<=", end_pos)).or(WhereBuilder.b("start_position", "<=", start_pos).and("end_position", ">=", end_pos))));
                // findAll answers null while nothing has been underlined yet (no table)
                if (m_underlines == null) m_underlines = new ArrayList<M_TxtUnderline>();


                // Each underline gets its own pass over all lines, so layout cost grows with the
                // number of underlines on the page.
                for (M_TxtUnderline underline : m_underlines) {
                    M_TxtUnderlineResult m_result = new M_TxtUnderlineResult();
                    m_result.m_underline_id = underline.getId();

                    List<RectF> rectFs = new ArrayList<RectF>();
                    StringBuilder content = new StringBuilder();
                    int nextTextY = marginTop;
                    int m_start_line = -1;//起点行号
                    int m_end_line = -1;//终点行号

                    for (int i = 0; i < lines.size(); i++) {
                        M_TxtLine line = lines.get(i);
                        Pattern pattern = Pattern.compile("\\S");
                        if (!pattern.matcher(line.m_content).find()) {
                            //空白行
                            if (line.m_isChapterStart) {
                                if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                                    nextTextY += m_cFontSize + m_chapterDivTop;
                                else
                                    nextTextY += m_cFontSize + m_chapterDivTop + m_cDivHeight;
                            } else if (line.m_isParagraphStart) {
                                if (nextTextY == marginTop) {
                                    nextTextY += m_fontSize + m_mSpaceSize;
                                } else
                                    nextTextY += m_fontSize + m_mSpaceSize + m_mParagraphGap;
                            } else
                                nextTextY += m_fontSize + m_mSpaceSize;

                            //空白行已超过划线结束位置
                            if (line.m_end_position > underline.getM_end_position())
                                break;
                            // Blank lines only advance y, and the pass stops at one lying past the
                            // underline's end.
                            continue;
                        }

                        int x_0 = marginLeft + m_revisedLeft;
                        int x_1;
                        int startIndex = 0;//起点字符索引
                        int endIndex = line.m_content.length();//终点字符索引
                        int bottom = (int) mPaint.descent();
                        int baseLineY;//文字基线
                        int lineEndY;//下一行的起始高度

                        if (line.m_isChapterStart) {
                            if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                                lineEndY = nextTextY + m_cFontSize + m_chapterDivTop;
                            else
                                lineEndY = nextTextY + m_cFontSize + m_chapterDivTop + m_cDivHeight;

                            // A line's end offset decides which lines hold the underline's start
                            // and end.
                            if (m_start_line == -1 && line.m_end_position > underline.getM_start_position()) {
                                m_start_line = i;
                            }
                            if (m_end_line == -1 && line.m_end_position > underline.getM_end_position()) {
                                m_end_line = i;
                            }
                            x_1 = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                            baseLineY = nextTextY + m_cFontSize;
                            bottom = (int) cPaint.descent();

                            if (m_start_line == i) {
                                // Grows the prefix until its encoded length reaches the
                                // underline's start. If the whole line is passed without reaching
                                // it, the index falls back to the line start.
                                while (startIndex < line.m_content.length() && line.m_start_position + line.m_content.substring(0, startIndex).getBytes(m_strCharsetName).length < underline.getM_start_position())
                                    startIndex++;
                                if (startIndex >= line.m_content.length())
                                    startIndex = 0;
                                x_0 = (int) (cPaint.measureText(line.m_content.substring(0, startIndex)) + marginLeft + m_revisedLeft);
                            }
                            if (m_end_line == i) {
                                endIndex = 0;
                                while (endIndex < line.m_content.length() && line.m_start_position + line.m_content.substring(0, endIndex).getBytes(m_strCharsetName).length < underline.getM_end_position())
                                    endIndex++;
                                if (endIndex >= line.m_content.length())
                                    endIndex = 0;
                                x_1 = (int) (cPaint.measureText(line.m_content.substring(0, endIndex)) + marginLeft + m_revisedLeft);
                            }
                        } else if (line.m_isParagraphStart) {//是否第一行
                            if (nextTextY == marginTop) {
                                lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                                nextTextY -= m_mParagraphGap;
                            } else {
                                lineEndY = nextTextY + m_fontSize + m_mSpaceSize + m_mParagraphGap;
                            }

                            if (m_start_line == -1 && line.m_end_position > underline.getM_start_position()) {
                                m_start_line = i;
                            }
                            if (m_end_line == -1 && line.m_end_position > underline.getM_end_position()) {
                                m_end_line = i;
                            }
                            x_0 = marginLeft + m_revisedLeft + m_indent;

                            nextTextY += m_mParagraphGap;

                            if (isLastParagraphOrPageLine(lines, i))
                                x_1 = (int) (marginLeft + m_revisedLeft + m_indent + mPaint.measureText(line.m_content));
                            else
                                x_1 = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                            baseLineY = nextTextY + m_fontSize;

                            if (m_start_line == i) {
                                while (startIndex < line.m_content.length() && line.m_start_position + line.m_content.substring(0, startIndex).getBytes(m_strCharsetName).length < underline.getM_start_position())
                                    startIndex++;
                                if (startIndex >= line.m_content.length())
                                    startIndex = 0;
                                if (isLastParagraphOrPageLine(lines, i))
                                    x_0 = (int) (mPaint.measureText(line.m_content.substring(0, startIndex)) + marginLeft + m_revisedLeft + m_indent);
                                else
                                    x_0 = (int) m_getChooseStringStartXPosion(line, startIndex);
                            }
                            if (m_end_line == i) {
                                endIndex = 0;
                                while (endIndex < line.m_content.length() && line.m_start_position + line.m_content.substring(0, endIndex).getBytes(m_strCharsetName).length < underline.getM_end_position())
                                    endIndex++;
                                if (endIndex >= line.m_content.length())
                                    endIndex = 0;
                                if (isLastParagraphOrPageLine(lines, i))
                                    x_1 = (int) (mPaint.measureText(line.m_content.substring(0, endIndex)) + marginLeft + m_revisedLeft + m_indent);
                                else
                                    x_1 = (int) m_getChooseStringEndXPosion(line, endIndex);
                            }
                        } else {
                            lineEndY = nextTextY + m_fontSize + m_mSpaceSize;

                            if (m_start_line == -1 && line.m_end_position > underline.getM_start_position()) {
                                m_start_line = i;
                            }
                            if (m_end_line == -1 && line.m_end_position > underline.getM_end_position()) {
                                m_end_line = i;
                            }
                            if ((i < lines.size() - 1 && lines.get(i + 1).m_isParagraphStart) || i == lines.size() - 1) {
                                x_1 = (int) (marginLeft + m_revisedLeft + mPaint.measureText(line.m_content));
                            } else
                                x_1 = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                            baseLineY = nextTextY + m_fontSize;

                            if (m_start_line == i) {
                                while (startIndex < line.m_content.length() && line.m_start_position + line.m_content.substring(0, startIndex).getBytes(m_strCharsetName).length < underline.getM_start_position())
                                    startIndex++;
                                if (startIndex >= line.m_content.length())
                                    startIndex = 0;
                                if (isLastParagraphOrPageLine(lines, i))
                                    x_0 = (int) (mPaint.measureText(line.m_content.substring(0, startIndex)) + marginLeft + m_revisedLeft);
                                else
                                    x_0 = (int) m_getChooseStringStartXPosion(line, startIndex);
                            }
                            if (m_end_line == i) {
                                endIndex = 0;
                                while (endIndex < line.m_content.length() && line.m_start_position + line.m_content.substring(0, endIndex).getBytes(m_strCharsetName).length < underline.getM_end_position())
                                    endIndex++;
                                if (endIndex >= line.m_content.length())
                                    endIndex = 0;
                                if (i < (lines.size() - 1) && lines.get(i + 1).m_isParagraphStart ||
                                        i == lines.size() - 1)
                                    x_1 = (int) (mPaint.measureText(line.m_content.substring(0, endIndex)) + marginLeft + m_revisedLeft);
                                else
                                    x_1 = (int) m_getChooseStringEndXPosion(line, endIndex);
                            }
                        }

                        // Unlike m_getChooseResult, the stored positions here are byte offsets
                        // within their own line, not absolute file offsets.
                        if (m_start_line != -1 && m_start_line <= i && (m_end_line == -1 || m_end_line >= i)) {
                            rectFs.add(new RectF(x_0, nextTextY, x_1, baseLineY + bottom));

                            //划线的第一行记录起点
                            if (content.length() == 0) {
                                // Only the first matching line, while no text has been collected
                                // yet, sets the start offset. Every later line updates the end
                                // offset.
                                try {
                                    m_result.m_start_position = line.m_content.substring(0, startIndex).getBytes(m_strCharsetName).length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                m_result.m_end_position = line.m_content.substring(0, endIndex).getBytes(m_strCharsetName).length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (!line.m_isChapterStart && line.m_isParagraphStart) {
                                content.append("\n");
                            }

                            if (endIndex <= startIndex)
                                endIndex = startIndex;
                            content.append(line.m_content.substring(startIndex, endIndex));
                        }
                        nextTextY = lineEndY;
                    }
                    m_result.m_underlineAreas = rectFs.toArray(new RectF[rectFs.size()]);
                    m_result.m_content = content.toString();
                    m_results.add(m_result);
                }
            } catch (DbException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return m_results;
    }

    /**
     * TTS starts at the current page's stored start, or at m_mbBufBegin without a record. Clearing
     * m_last_end_line lets highlighting match from the top of the page.
     */
    public void m_initTts() {
        if (m_page != null)
            m_tts_start_position = m_page.getM_start_position();
        else
            m_tts_start_position = m_mbBufBegin;
        m_last_end_line = -1;
    }

    /**
     * Same as m_initTts, but TTS starts from an explicit byte offset.
     */
    public void m_initTts(int m_ttsPageStart) {
        m_tts_start_position = m_ttsPageStart;
        m_last_end_line = -1;
    }

    /**
     * Returns false while the TTS position is still before the start of the last non-blank line.
     * For example, with that line at 5200, position 5100 gives false and 5200 gives true. An empty
     * or all-blank page also gives true.
     */
    public boolean m_ttsNeedToNextPage(int m_ttsPageStart, List<M_TxtLine> lines) {
        int index = -1;

        for (int i = lines.size() - 1; i >= 0; i--) {
            if (M_StringUtils.m_replaceBlank(lines.get(i).m_content, "").length() > 0) {
                index = i;
                break;
            }
        }

        if (index != -1 && (lines.size() <= 0 || m_ttsPageStart < lines.get(index).m_start_position)) {
            return false;
        }
        m_last_end_line = -1;
        return true;
    }

    /**
     * Leftover text from a paragraph longer than TTS_CONTENT_LIMIT. When m_contentBeyond is true,
     * the next m_ttsNextParagraph call speaks from here instead of reading a new paragraph.
     */
    private String m_content = "";
    /**
     * Set from outside to drop or keep leftover text, for example when TTS restarts.
     */
    private boolean m_contentBeyond = false;

    public void setM_contentBeyond(boolean m_contentBeyond) {
        this.m_contentBeyond = m_contentBeyond;
    }

    /**
     * Reused on every m_ttsNextParagraph call and sometimes returned directly, so a caller must
     * not keep the returned object across calls.
     */
    M_TxtTTS m_txtTTS_temp = new M_TxtTTS();

    /**
     * Finds the first non-blank paragraph of the current page and returns it with highlight
     * rectangles for the page lines it covers. The range runs from the first line's start for the
     * paragraph's byte length.
     */
    public M_TxtTTS m_ttsPageBegin(List<M_TxtLine> lines) {
        M_TxtTTS m_txtTTS = new M_TxtTTS();
        List<RectF> rectFs = new ArrayList<RectF>();

        byte[] paraBuf = new byte[0];
        String strParagraph = "";

        boolean isFull = false;

        //跳过空白段落，读取第一个非空段落
        for (int pos = m_mbBufBegin; pos < m_mbBufEnd; pos += paraBuf.length) {

            // Skips blank paragraphs by adding each one's byte length to pos. An empty page range
            // leaves the text empty.
            paraBuf = readParagraphForward(pos);
            try {
                strParagraph = new String(paraBuf, m_strCharsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!M_StringUtils.m_replaceBlank(strParagraph, "").equals("")) {
                break;
            }
        }
        m_txtTTS.m_content = strParagraph;


        int nextTextY = marginTop;

        int m_start_line = -1;//起点行号
        int m_end_line = -1;//终点行号

        // Pre-scan: with at least two lines, if the first is not a title and no later line starts
        // a paragraph (and the last is not a title), the whole page is one paragraph and every
        // line is highlighted.
        for (int i = 0; i < lines.size(); i++) {
            M_TxtLine line = lines.get(i);
            if (i == 0) {
                if (line.m_isChapterStart) {
                    break;
                }
            } else if (i == lines.size() - 1) {
                if (line.m_isChapterStart || line.m_isParagraphStart) {
                    break;
                }
                m_end_line = lines.size() - 1;
                m_start_line = 0;
                isFull = true;
            } else if (line.m_isParagraphStart) {
                break;
            }
        }
        // isHasLineParagraphStart records that the paragraph has moved past lines it contains.
        // After that, the end is the next line followed by a paragraph or title start.
        boolean isHasLineParagraphStart = false;
        boolean hasAddParagraphGap = false;
        boolean isEnd = false;
        for (int i = 0; i < lines.size(); i++) {
            M_TxtLine line = lines.get(i);
            // Blank lines advance y by a full line plus a paragraph gap.
            if (M_StringUtils.m_replaceBlank(line.m_content, "").equals("")) {
                //空白行
                nextTextY += m_fontSize + m_mSpaceSize + m_mParagraphGap;
                continue;
            }

            int m_left = marginLeft + m_revisedLeft;
            int m_right;
            int lineEndY;

            int lineLenth = lines.get(i).m_content.length();

            // For a multi-line paragraph, the start line is the one equal to the paragraph's
            // prefix of the same length. A single-line paragraph must equal the line exactly.
            if (strParagraph.length() > lineLenth && !isFull) {
                String paraTemp = strParagraph.substring(0, lineLenth);

                // The end is the line after which a new paragraph or title begins, and
                // m_last_end_line is set to it for the next TTS step.
                if (m_start_line == -1 && strParagraph.contains(line.m_content) && paraTemp.equals(lines.get(i).m_content)) {
                    m_start_line = i;
                }
                if (m_start_line != -1 && i >= m_start_line) {
                    if (isHasLineParagraphStart) {
                        if ((i + 1 < lines.size()) &&
                                (lines.get(i + 1).m_isParagraphStart || (
                                        !line.m_isChapterStart && lines.get(i + 1).m_isChapterStart))) {
                            m_last_end_line = i;
                            m_end_line = i;
                        }
                    } else {
                        if (m_end_line == -1 && strParagraph.contains(line.m_content)) {
                            if ((i + 1 < lines.size()) &&
                                    (lines.get(i + 1).m_isParagraphStart || (
                                            !line.m_isChapterStart && lines.get(i + 1).m_isChapterStart))) {
                                m_last_end_line = i;
                                m_end_line = i;
                            }
                        } else if (i > 0 && strParagraph.contains(lines.get(i - 1).m_content) && !strParagraph.contains(line.m_content)) {
                            isHasLineParagraphStart = true;
                        }
                    }
                }
            } else if (strParagraph.equals(line.m_content)) {
                // A paragraph that fits on one line starts and ends on that line.
                m_last_end_line = i;
                m_start_line = i;
                m_end_line = m_start_line;
            }


            // Rectangles are added from the start line on. Lines before it only advance y, and
            // reaching the end line finishes the loop.
            if (m_start_line != -1) {
                if (m_start_line != m_end_line) {
                    if (m_start_line == i) {
                        if (line.m_isChapterStart) {
                            m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                            if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                                lineEndY = nextTextY + m_cFontSize + m_mSpaceSize;
                            else
                                lineEndY = nextTextY + m_cFontSize + m_mParagraphGap;
                        } else if (line.m_isParagraphStart) {//是否第一行
                            lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                            m_left = marginLeft + m_revisedLeft + m_indent;
                            if (isLastParagraphOrPageLine(lines, i))
                                m_right = (int) (marginLeft + m_revisedLeft + m_indent + mPaint.measureText(line.m_content));
                            else
                                m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                        } else {
                            lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                            if (isLastParagraphOrPageLine(lines, i))
                                m_right = (int) (marginLeft + m_revisedLeft + mPaint.measureText(line.m_content));
                            else
                                m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                        }
                    } else {
                        lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                        if (m_end_line == i) {
                            if (line.m_isChapterStart) {
                                m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                            } else {
                                m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft);
                            }
                            isEnd = true;
                        } else if (line.m_isChapterStart) {
                            m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                        } else if (isLastParagraphOrPageLine(lines, i)) {
                            m_right = (int) (marginLeft + m_revisedLeft + mPaint.measureText(line.m_content));
                        } else {
                            m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                        }
                    }
                } else {
                    if (line.m_isChapterStart) {
                        lineEndY = nextTextY + m_cFontSize + m_mParagraphGap;
                        m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                    } else if (line.m_isParagraphStart) {//是否第一行
                        lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                        m_left = marginLeft + m_revisedLeft + m_indent;
                        if (isLastParagraphOrPageLine(lines, i))
                            m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft + m_indent);
                        else
                            m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                    } else {
                        lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                        if (isLastParagraphOrPageLine(lines, i))
                            m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft);
                        else
                            m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                    }
                    isEnd = true;
                }
                // The bottom edge is the baseline plus cPaint's descent, the same for title and
                // body lines.
                int top = (line.m_isChapterStart ? m_cFontSize : m_fontSize) + nextTextY;
                rectFs.add(new RectF(m_left, nextTextY, m_right, top + (int) cPaint.descent()));

                if (isEnd) {
                    break;
                }
                nextTextY = lineEndY;
            } else {
                // When the page opens mid-paragraph, one paragraph gap is added once before the
                // lines that are skipped.
                if (!lines.get(0).m_isChapterStart && !lines.get(0).m_isParagraphStart && !hasAddParagraphGap) {
                    nextTextY += m_mParagraphGap;
                    hasAddParagraphGap = true;
                }
                if (line.m_isChapterStart) {
                    if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                        nextTextY += m_cFontSize + m_mSpaceSize;
                    else
                        nextTextY += m_cFontSize + m_mSpaceSize + m_cDivHeight + m_mParagraphGap;
                } else if (line.m_isParagraphStart) {

                    nextTextY += m_fontSize + m_mSpaceSize + m_mParagraphGap;

                } else {
                    nextTextY += m_fontSize + m_mSpaceSize;

                }
            }

        }
        // The end offset is the first line's start plus the paragraph's byte length, with the
        // blank paragraphs skipped above left out.
        m_txtTTS.m_ttsStartPosition = lines.size() > 0 ? lines.get(0).m_start_position : 0;
        // With no lines, the end falls back to the paragraph length alone.
        m_txtTTS.m_ttsEndPosition = lines.size() > 0 ? lines.get(0).m_start_position + paraBuf.length : paraBuf.length;

        m_txtTTS.m_ttsAreas = rectFs.toArray(new RectF[rectFs.size()]);
        return m_txtTTS;
    }

    /**
     * 跳过段落查找
     *
     * @return 下段为段落首行
     */
    public M_TxtTTS m_ttsNextParagraph(List<M_TxtLine> lines) {
        // Speaks the next chunk and moves the position forward.
        return m_ttsNextParagraph(lines, false);
    }

    /**
     * @param lines
     * @param isSkip 是否是跳过，不算开始位置
     * @return
     */
    public M_TxtTTS m_ttsNextParagraph(List<M_TxtLine> lines, boolean isSkip) {
        // Returns the next TTS chunk: a whole paragraph, or at most TTS_CONTENT_LIMIT characters
        // of it, together with highlight rectangles when its text appears on the given page.
        M_TxtTTS m_txtTTS = new M_TxtTTS();
        List<RectF> rectFs = new ArrayList<RectF>();


        byte[] paraBuf = new byte[0];

        //读取读剩余的对象
        if (!m_contentBeyond) {
            // A new paragraph is read only when no leftover text is waiting.
            paraBuf = readParagraphForward(m_tts_start_position);
            try {
                m_content = new String(paraBuf, m_strCharsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Start and end offsets of the chunk are kept in the shared temp object.
        m_txtTTS_temp.m_ttsStartPosition = m_tts_start_position;
        //根据上段文字长度分类
        if (m_content.length() <= TTS_CONTENT_LIMIT) {
            // For example, a 900-character paragraph is spoken as 380, 380 and 140 characters.
            // m_contentBeyond stays true until the last part is taken.
            m_txtTTS_temp.m_content = m_content;
            m_contentBeyond = false;
        } else {
            m_txtTTS_temp.m_content = m_content.substring(0, TTS_CONTENT_LIMIT);
            m_content = m_content.substring(TTS_CONTENT_LIMIT, m_content.length());
            m_contentBeyond = true;
        }
        try {
            // With isSkip the chunk is returned but m_tts_start_position does not move, while the
            // leftover state still advances.
            byte[] contentBuf = m_txtTTS_temp.m_content.getBytes(m_strCharsetName);
            if (!isSkip)
                m_tts_start_position += contentBuf.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        m_txtTTS_temp.m_ttsEndPosition = m_tts_start_position;
        m_txtTTS.m_content = m_txtTTS_temp.m_content;


        // A blank chunk is passed over by calling again at the new position, unless the end of the
        // buffer has been reached.
        if (M_StringUtils.m_replaceBlank(m_txtTTS.m_content, "").equals("")) {
            if (m_tts_start_position >= m_mbBufLen) {
                return m_txtTTS_temp;
            } else {
                return m_ttsNextParagraph(lines);
            }
        }

        //段落只有换行符时直接返回
        if (!m_contentBeyond) {

            // A paragraph that is only a line terminator returns the temp object with no
            // rectangles.
            if (paraBuf.length == 2) {
                if (m_strCharsetName.equals("UTF-16LE")) {
                    if (paraBuf[0] == 0x0a && paraBuf[1] == 0x00) {
                        return m_txtTTS_temp;
                    }
                } else if (m_strCharsetName.equals("UTF-16BE")) {
                    if (paraBuf[0] == 0x00 && paraBuf[1] == 0x0a) {
                        return m_txtTTS_temp;
                    }
                } else if (m_strCharsetName.equals("GB2312")) {
                    if (paraBuf[0] == 0x0d && paraBuf[1] == 0x0a) {
                        return m_txtTTS_temp;
                    }
                } else if (m_strCharsetName.equals("ASCII")) {
                    if (paraBuf[0] == 0x0d && paraBuf[1] == 0x0a) {
                        return m_txtTTS_temp;
                    }
                }

            } else if (paraBuf.length == 1) {
                if (paraBuf[0] == 0x0a) {
                    return m_txtTTS_temp;
                }
            }
        }

        // Rectangles are built only when not skipping and some page line's text appears in the
        // chunk.
        if (!isSkip && lines.size() > 0 && m_isCurStr(m_txtTTS.m_content, lines)) {
            int nextTextY = marginTop;

            int m_start_line = -1;//起点行号
            int m_end_line = -1;//终点行号

            boolean isFull = false;

            for (int i = 0; i < lines.size(); i++) {
                M_TxtLine line = lines.get(i);
                if (i == 0) {
                    if (line.m_isChapterStart) {
                        break;
                    }
                } else if (i == lines.size() - 1) {
                    if (line.m_isChapterStart || line.m_isParagraphStart) {
                        break;
                    }
                    m_end_line = lines.size() - 1;
                    m_start_line = 0;
                    isFull = true;
                } else if (line.m_isParagraphStart) {
                    break;
                }
            }

            boolean isHasLineParagraphStart = false;
            boolean hasAddParagraphGap = false;
            boolean isEnd = false;
            for (int i = 0; i < lines.size(); i++) {
                M_TxtLine line = lines.get(i);
                if (M_StringUtils.m_replaceBlank(line.m_content, "").equals("")) {
                    //空白行
                    nextTextY += m_fontSize + m_mSpaceSize + m_mParagraphGap;
                    continue;
                }

                //控制文字选中区域的左右
                int m_left = marginLeft + m_revisedLeft;
                int m_right;
                int lineEndY;

                int lineLenth = lines.get(i).m_content.length();

                if (m_txtTTS.m_content.length() > lineLenth && !isFull) {
                    // The start line must come after m_last_end_line, so text repeated earlier on
                    // the page is not highlighted again. It must also start a paragraph, be a
                    // title, or be the first line.
                    if (i > m_last_end_line && m_start_line == -1 && m_txtTTS.m_content.contains(line.m_content)
                            && (line.m_isParagraphStart || line.m_isChapterStart || i == 0)) {
                        m_start_line = i;
                    }
                    if (m_start_line != -1 && i >= m_start_line) {
                        if (isHasLineParagraphStart) {
                            if ((i + 1 < lines.size()) &&
                                    (lines.get(i + 1).m_isParagraphStart || (
                                            !line.m_isChapterStart && lines.get(i + 1).m_isChapterStart))) {
                                m_last_end_line = i;
                                m_end_line = i;
                            }
                        } else {
                            if (m_end_line == -1 && m_txtTTS.m_content.contains(line.m_content)) {
                                if ((i + 1 < lines.size()) &&
                                        (lines.get(i + 1).m_isParagraphStart || (
                                                !line.m_isChapterStart && lines.get(i + 1).m_isChapterStart))) {
                                    m_last_end_line = i;
                                    m_end_line = i;
                                }
                            } else if (i > 0 && m_txtTTS.m_content.contains(lines.get(i - 1).m_content) && !m_txtTTS.m_content.contains(line.m_content)) {
                                isHasLineParagraphStart = true;
                            }
                        }
                    }
                } else if (m_txtTTS.m_content.equals(line.m_content)) {
                    m_last_end_line = i;
                    m_start_line = i;
                    m_end_line = m_start_line;
                }


                if (m_start_line != -1) {
                    if (m_start_line != m_end_line) {
                        if (m_start_line == i) {
                            if (line.m_isChapterStart) {
                                m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                                if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                                    lineEndY = nextTextY + m_cFontSize + m_mSpaceSize;
                                else
                                    lineEndY = nextTextY + m_cFontSize + m_mParagraphGap;
                            } else if (line.m_isParagraphStart) {//是否第一行
                                lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                                m_left = marginLeft + m_revisedLeft + m_indent;
                                if (isLastParagraphOrPageLine(lines, i))
                                    m_right = (int) (marginLeft + m_revisedLeft + m_indent + mPaint.measureText(line.m_content));
                                else
                                    m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                            } else {
                                lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                                if (isLastParagraphOrPageLine(lines, i))
                                    m_right = (int) (marginLeft + m_revisedLeft + mPaint.measureText(line.m_content));
                                else
                                    m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                            }
                        } else {
                            lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                            if (m_end_line == i) {
                                if (line.m_isChapterStart) {
                                    m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                                } else {
                                    m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft);
                                }
                                isEnd = true;
                            } else if (line.m_isChapterStart) {
                                m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                            } else if (isLastParagraphOrPageLine(lines, i)) {
                                m_right = (int) (marginLeft + m_revisedLeft + mPaint.measureText(line.m_content));
                            } else {
                                m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                            }
                        }
                    } else {
                        if (line.m_isChapterStart) {
                            lineEndY = nextTextY + m_cFontSize + m_mParagraphGap;
                            m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                        } else if (line.m_isParagraphStart) {//是否第一行
                            lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                            m_left = marginLeft + m_revisedLeft + m_indent;
                            if (isLastParagraphOrPageLine(lines, i))
                                m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft + m_indent);
                            else
                                m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                        } else {
                            lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                            if (isLastParagraphOrPageLine(lines, i))
                                m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft);
                            else
                                m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                        }
                        isEnd = true;
                    }
                    int top = (line.m_isChapterStart ? m_cFontSize : m_fontSize) + nextTextY;
                    rectFs.add(new RectF(m_left, nextTextY, m_right, top + (int) cPaint.descent()));

                    if (isEnd) {
                        break;
                    }
                    nextTextY = lineEndY;
                } else {
                    if (!lines.get(0).m_isChapterStart && !lines.get(0).m_isParagraphStart && !hasAddParagraphGap) {
                        nextTextY += m_mParagraphGap;
                        hasAddParagraphGap = true;
                    }
                    if (line.m_isChapterStart) {
                        if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                            nextTextY += m_cFontSize + m_mSpaceSize;
                        else
                            nextTextY += m_cFontSize + m_mSpaceSize + m_cDivHeight + m_mParagraphGap;
                    } else if (line.m_isParagraphStart) {

                        nextTextY += m_fontSize + m_mSpaceSize + m_mParagraphGap;

                    } else {
                        nextTextY += m_fontSize + m_mSpaceSize;

                    }
                }

            }
            // Both branches copy the chunk's byte range into the returned object. Only the matched
            // branch has rectangles.
            m_txtTTS.m_ttsStartPosition = m_txtTTS_temp.m_ttsStartPosition;
            m_txtTTS.m_ttsEndPosition = m_txtTTS_temp.m_ttsEndPosition;
            m_txtTTS.m_ttsAreas = rectFs.toArray(new RectF[rectFs.size()]);
        } else {
            m_txtTTS.m_ttsStartPosition = m_txtTTS_temp.m_ttsStartPosition;
            m_txtTTS.m_ttsEndPosition = m_txtTTS_temp.m_ttsEndPosition;
            m_txtTTS.m_ttsAreas = rectFs.toArray(new RectF[rectFs.size()]);
        }

        return m_txtTTS;
    }

    /**
     * True when any line's text is contained in str. A line with empty content matches any string.
     */
    private boolean m_isCurStr(String str, List<M_TxtLine> lines) {
        for (M_TxtLine line : lines) {
            if (str.contains(line.m_content))
                return true;
        }
        return false;
    }

    /**
     * Computes TTS highlight rectangles for a given paragraph text with the same matching as
     * m_ttsNextParagraph. It reads and moves forward the shared m_last_end_line.
     */
    public RectF[] m_getTTSArea(List<M_TxtLine> lines, String strParagraph) {

        List<RectF> rectFs = new ArrayList<RectF>();


        int nextTextY = marginTop;

        int m_start_line = -1;//起点行号
        int m_end_line = -1;//终点行号

        boolean isFull = false;

        // The same whole-page-paragraph pre-scan as in m_ttsPageBegin.
        for (int i = 0; i < lines.size(); i++) {
            M_TxtLine line = lines.get(i);
            if (i == 0) {
                if (line.m_isChapterStart) {
                    break;
                }
            } else if (i == lines.size() - 1) {
                if (line.m_isChapterStart || line.m_isParagraphStart) {
                    break;
                }
                m_end_line = lines.size() - 1;
                isFull = true;
                m_start_line = 0;
            } else if (line.m_isParagraphStart) {
                break;
            }
        }

        boolean isHasLineParagraphStart = false;
        boolean hasAddParagraphGap = false;
        boolean isEnd = false;
        for (int i = 0; i < lines.size(); i++) {
            M_TxtLine line = lines.get(i);
            if (M_StringUtils.m_replaceBlank(line.m_content, "").equals("")) {
                //空白行
                nextTextY += m_fontSize + m_mSpaceSize + m_mParagraphGap;
                continue;
            }

            int m_left = marginLeft + m_revisedLeft;
            int m_right;
            int lineEndY;

            int lineLenth = lines.get(i).m_content.length();

            // Matching starts only after the last highlighted line, so successive calls move down
            // the page.
            if (strParagraph.length() > lineLenth && !isFull) {
                if (i > m_last_end_line && m_start_line == -1 && strParagraph.contains(line.m_content)
                        && (line.m_isParagraphStart || line.m_isChapterStart || i == 0)) {
                    m_start_line = i;
                }
                if (m_start_line != -1 && i >= m_start_line) {
                    if (isHasLineParagraphStart) {
                        if ((i + 1 < lines.size()) &&
                                (lines.get(i + 1).m_isParagraphStart || (
                                        !line.m_isChapterStart && lines.get(i + 1).m_isChapterStart))) {
                            m_last_end_line = i;
                            m_end_line = i;
                        }
                    } else {
                        if (m_end_line == -1 && strParagraph.contains(line.m_content)) {
                            if ((i + 1 < lines.size()) &&
                                    (lines.get(i + 1).m_isParagraphStart || (
                                            !line.m_isChapterStart && lines.get(i + 1).m_isChapterStart))) {
                                m_last_end_line = i;
                                m_end_line = i;
                            }
                        } else if (i > 0 && strParagraph.contains(lines.get(i - 1).m_content) && !strParagraph.contains(line.m_content)) {
                            isHasLineParagraphStart = true;
                        }
                    }
                }
            } else if (strParagraph.equals(line.m_content)) {
                m_last_end_line = i;
                m_start_line = i;
                m_end_line = m_start_line;
            }


            if (m_start_line != -1) {
                if (m_start_line != m_end_line) {
                    if (m_start_line == i) {
                        if (line.m_isChapterStart) {
                            m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                            if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                                lineEndY = nextTextY + m_cFontSize + m_mSpaceSize;
                            else
                                lineEndY = nextTextY + m_cFontSize + m_mParagraphGap;
                        } else if (line.m_isParagraphStart) {//是否第一行
                            lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                            m_left = marginLeft + m_revisedLeft + m_indent;
                            if (isLastParagraphOrPageLine(lines, i))
                                m_right = (int) (marginLeft + m_revisedLeft + m_indent + mPaint.measureText(line.m_content));
                            else
                                m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                        } else {
                            lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                            if (isLastParagraphOrPageLine(lines, i))
                                m_right = (int) (marginLeft + m_revisedLeft + mPaint.measureText(line.m_content));
                            else
                                m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                        }
                    } else {
                        lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                        if (m_end_line == i) {
                            if (line.m_isChapterStart) {
                                m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                            } else {
                                m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft);
                            }
                            isEnd = true;
                        } else if (line.m_isChapterStart) {
                            m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                        } else if (isLastParagraphOrPageLine(lines, i)) {
                            m_right = (int) (marginLeft + m_revisedLeft + mPaint.measureText(line.m_content));
                        } else {
                            m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                        }
                    }
                } else {
                    if (line.m_isChapterStart) {
                        lineEndY = nextTextY + m_cFontSize + m_mParagraphGap;
                        m_right = (int) (marginLeft + m_revisedLeft + cPaint.measureText(line.m_content));
                    } else if (line.m_isParagraphStart) {//是否第一行
                        lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                        m_left = marginLeft + m_revisedLeft + m_indent;
                        if (isLastParagraphOrPageLine(lines, i))
                            m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft + m_indent);
                        else
                            m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                    } else {
                        lineEndY = nextTextY + m_fontSize + m_mSpaceSize;
                        if (isLastParagraphOrPageLine(lines, i))
                            m_right = (int) (mPaint.measureText(line.m_content) + marginLeft + m_revisedLeft);
                        else
                            m_right = (int) m_getChooseStringEndXPosion(line, line.m_content.length());
                    }
                    isEnd = true;
                }
                int top = (line.m_isChapterStart ? m_cFontSize : m_fontSize) + nextTextY;
                rectFs.add(new RectF(m_left, nextTextY, m_right, top + (int) cPaint.descent()));

                if (isEnd) {
                    break;
                }
                nextTextY = lineEndY;
            } else {
                if (!lines.get(0).m_isChapterStart && !lines.get(0).m_isParagraphStart && !hasAddParagraphGap) {
                    nextTextY += m_mParagraphGap;
                    hasAddParagraphGap = true;
                }
                if (line.m_isChapterStart) {
                    if ((i + 1 < lines.size()) && lines.get(i + 1).m_isChapterStart)
                        nextTextY += m_cFontSize + m_mSpaceSize;
                    else
                        nextTextY += m_cFontSize + m_mSpaceSize + m_cDivHeight + m_mParagraphGap;
                } else if (line.m_isParagraphStart) {

                    nextTextY += m_fontSize + m_mSpaceSize + m_mParagraphGap;

                } else {
                    nextTextY += m_fontSize + m_mSpaceSize;

                }
            }

        }
        return rectFs.toArray(new RectF[rectFs.size()]);
    }

    /**
     * Affects only pages laid out after the change. Stored page boundaries keep the old gap.
     */
    public void setM_mParagraphGap(int m_mParagraphGap) {
        this.m_mParagraphGap = m_mParagraphGap;
    }

    /**
     * Affects only pages laid out after the change. Stored page boundaries keep the old spacing.
     */
    public void setM_mSpaceSize(int m_mSpaceSize) {
        this.m_mSpaceSize = m_mSpaceSize;
    }

    /**
     * 判断是否是章节标题
     *
     * @param paragraph
     * @param nextParagraph
     * @return
     */
    private boolean m_isChapterTitle(String paragraph, String nextParagraph) {
        // Decides whether a short paragraph is a chapter heading. The next paragraph is checked as
        // well, so two heading-like paragraphs in a row are not both accepted by the first rule.
        paragraph = paragraph.trim();
        // Trimmed text longer than 20 characters is never a title.
        if (paragraph.length() > 20)
            return false;

        // DOTALL with a greedy ".*" makes each match run to the last "章" or "卷", or to the end
        // after "☆、".
        Pattern pattern0 = Pattern.compile("(第.*章)|(☆、.*)|(第.*卷)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern0.matcher(paragraph);

        Matcher nextParagraphMatcher = Pattern.compile("(第.*章)|(☆、.*)|(第.*卷)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(nextParagraph != null ? nextParagraph : "");
        // Title when the paragraph matches and the following paragraph does not.
        if (matcher.find() && !nextParagraphMatcher.find()) {
            return true;
        }
        // Digit runs are used to reject candidates that look like numbered text rather than
        // headings.
        Matcher numberMatcher = Pattern.compile("([0-9]+)(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(paragraph);

        boolean exludeTtitle = false;

        if (numberMatcher.find()) {
            // Rejected when the first digit run starts after the sixth character, when the literal
            // 9.18 appears, or when the digits follow "Q" or "题".
            if (numberMatcher.start() > 5)
                exludeTtitle = true;

            if (paragraph.contains("9.18"))
                exludeTtitle = true;

            if (numberMatcher.start() > 0 && paragraph.substring(numberMatcher.start() - 1, numberMatcher.start()).equals("Q"))
                exludeTtitle = true;

            if (numberMatcher.start() > 0 && paragraph.substring(numberMatcher.start() - 1, numberMatcher.start()).equals("题"))
                exludeTtitle = true;
        }

        // find continues after the first match, so a paragraph whose next paragraph is also a
        // heading passes only if a second match follows the first. For example, "第一章" followed by
        // "第二章" gives false.
        if (exludeTtitle)
            return false;

        //从上一次匹配结束的位置继续查找
        return matcher.find();
    }

    /**
     * Cooperative cancel flag checked by every scan, read and layout loop, which return partial or
     * empty results while it is set. It stays set until m_dead(false) is called.
     */
    private boolean m_isDead = false;//是否终止加载

    /**
     * Setting true aborts running index, page and layout scans. It must be set back to false
     * before the factory is used again.
     */
    public void m_dead(boolean m_isDead) {
        this.m_isDead = m_isDead;
    }

    /**
     * While a book is being built, page records are treated as missing, so navigation lays out
     * from raw offsets and m_getPage returns null.
     */
    private boolean m_isBuilding = false;//是否正在创建新图书

    public void m_setBuildingMode(boolean m_isBuilding) {
        this.m_isBuilding = m_isBuilding;
    }

    /**
     * Page info is available whenever building mode is off.
     */
    public boolean m_havePageInfo() {
        return !m_isBuilding;//m_isBuilding为false时，表示已存在缓存
    }

    /**
     * While true, m_getUnderLine returns no underlines and makes no database query.
     */
    private boolean m_isSavingPage = false;//是否正在保存页数据

    public void m_setSavingPageMode(boolean m_isSavingPage) {
        this.m_isSavingPage = m_isSavingPage;
    }

    /**
     * Called for each chapter title found. Returning true sets m_isDead and stops the build. pos
     * and paragraphCount both receive the title's byte offset, and bufLen the file size.
     */
    public interface M_OnBuildIndexListener {
        public boolean m_onFindParagraph(int bufLen, int pos, int paragraphCount);
    }

    public interface M_FactoryCallback {
        public void m_returnBufBegin(int numbers, int bufEnd);
    }


}
