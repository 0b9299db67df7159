package com.bravizo.lib.activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.diyview.M_TxtChooseView;
import com.bravizo.lib.holder.TxtPageViewHolder;
import com.bravizo.lib.model.M_TxtChooseResult;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.M_TxtUnderlineResult;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.CharsetDetectorLocal;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_Md5Util;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * TXT阅读器
 */
public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected, M_FlipperLayout.M_FlipperTouchListener,M_FlipperLayout.M_FlipperChooseListener, View.OnClickListener, M_TxtSettingsPopupWindow.OnTxtSettingChangeListener, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    private M_FlipperLayout m_FlipperLayout;
    private SeekBar mPageSlider, m_BuildingPageSlider;
    private String mFileName;
    private M_BookPageFactory pagefactory;

    String m_md5;
    String m_filePath;
    private ProgressBar m_create_indices_progress;

    M_ReadingLog readingLog;

    private List<M_TxtIndex> m_txtIndices;

    private int m_txtBuildingIndicesIndex;

    private int fontNum;
    final String[] font;

    final String[] paragraph_gap;
    final String[] line_gap;

    Bitmap m_preBitmap;
    Bitmap m_curBitmap;
    Bitmap m_nextBitmap;
    TxtPageViewHolder m_preView;
    TxtPageViewHolder m_curView;
    TxtPageViewHolder m_nextView;
    List<M_TxtLine> m_preStrs;
    List<M_TxtLine> m_curStrs;
    List<M_TxtLine> m_nextStrs;
    List<M_TxtUnderlineResult> m_preUnderlines;
    List<M_TxtUnderlineResult> m_curUnderlines;
    List<M_TxtUnderlineResult> m_nextUnderlines;

    private int m_width, m_height;

    private boolean m_toBuildIndexAfterBindService;

    private M_TxtState m_txt_state;

    /**
     * fontnum is an index into font, not a point size, and it must be in range. The index, not the
     * parsed size, is what gets stored in READER_SETTINGS. commit() writes synchronously.
     */
    private void setFontSize(int fontnum) {
        this.fontNum = fontnum;
        pagefactory.setFontSize(Integer.parseInt(font[fontnum]));
        pagefactory.getBufLen();
        readingLog.getPage();
        m_turnToPositionWithPosition(pagefactory.getCurPostionBeg());

        SharedPreferences feedLocationPref = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor feedLocationEdit = feedLocationPref.edit();
        feedLocationEdit.putInt("READER_TXT_FONT_SIZE", fontnum);
        feedLocationEdit.commit();
    }

    /**
     * An index outside paragraph_gap is ignored with no change and nothing saved. The same index
     * also reads line_gap, so line_gap needs at least as many entries as paragraph_gap.
     */
    private void setParagraphStyle(int modeIndex){
        if(modeIndex >= 0 && modeIndex < paragraph_gap.length){
            m_paragraphStyleType = modeIndex;

            pagefactory.setM_mParagraphGap(Integer.parseInt(paragraph_gap[modeIndex]));
            pagefactory.setM_mSpaceSize(Integer.parseInt(line_gap[modeIndex]));

            m_turnToPosition(pagefactory.getCurPostionBeg());

            SharedPreferences feedLocationPref = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor feedLocationEdit = feedLocationPref.edit();
            feedLocationEdit.putInt("READER_TXT_PARAGRAPH_MODE", m_paragraphStyleType);
            feedLocationEdit.commit();
        }
    }

    /**
     * Builds the three page views from scratch and hands them to the flipper. Page order matters:
     * the previous page is drawn between savePosition() and back(), the current page is drawn next
     * and followed by savePosition(), and the next page is drawn and followed by back(). The
     * factory is left on the current page.
     */
    private void initCurPreNextPage(){
        try{
            pagefactory.savePosition();

            m_preView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
            m_preView.m_content = (ImageView)m_preView.m_contentView.findViewById(R.id.txt_reader_page_content);
            m_preView.m_choose = (M_TxtChooseView)m_preView.m_contentView.findViewById(R.id.txt_reader_page_choose);
            m_preView.m_contentView.setTag(m_preView);
            pagefactory.prePage();
            // Each bitmap is reused unless it is missing or recycled. At ARGB_8888 a page costs 4
            // bytes per pixel, so a 1080x1920 page is about 8.3 MB and the three pages about 25
            // MB.
            if(m_preBitmap==null || m_preBitmap.isRecycled()){
                m_preBitmap= Bitmap.createBitmap(m_width,m_height, Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(m_preBitmap);
            pagefactory.onDraw(c);
            m_preView.m_content.setImageBitmap(m_preBitmap);
            setStrs(m_preStrs, pagefactory.getLines());
            setUnderlines(m_preUnderlines, pagefactory.getUnderlines());
            drawUnderlines(m_preView, m_preUnderlines);
            pagefactory.back();


            m_curView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
            m_curView.m_content = (ImageView)m_curView.m_contentView.findViewById(R.id.txt_reader_page_content);
            m_curView.m_choose = (M_TxtChooseView)m_curView.m_contentView.findViewById(R.id.txt_reader_page_choose);
            m_curView.m_contentView.setTag(m_curView);
            pagefactory.nextPage();
            if(m_curBitmap==null || m_curBitmap.isRecycled()){
                m_curBitmap= Bitmap.createBitmap(m_width,m_height, Bitmap.Config.ARGB_8888);
            }
            Canvas c1 = new Canvas(m_curBitmap);
            pagefactory.onDraw(c1);
            m_curView.m_content.setImageBitmap(m_curBitmap);
            setStrs(m_curStrs, pagefactory.getLines());
            setUnderlines(m_curUnderlines, pagefactory.getUnderlines());
            drawUnderlines(m_curView, m_curUnderlines);
            pagefactory.savePosition();

            m_nextView.m_contentView = LayoutInflater.from(this).inflate(R.layout.txt_reader_page, null);
            m_nextView.m_content = (ImageView)m_nextView.m_contentView.findViewById(R.id.txt_reader_page_content);
            m_nextView.m_choose = (M_TxtChooseView)m_nextView.m_contentView.findViewById(R.id.txt_reader_page_choose);
            m_nextView.m_contentView.setTag(m_nextView);
            pagefactory.nextPage();
            if(m_nextBitmap==null || m_nextBitmap.isRecycled()){
                m_nextBitmap= Bitmap.createBitmap(m_width,m_height, Bitmap.Config.ARGB_8888);
            }
            Canvas c2 = new Canvas(m_nextBitmap);
            pagefactory.onDraw(c2);
            m_nextView.m_content.setImageBitmap(m_nextBitmap);
            setStrs(m_nextStrs, pagefactory.getLines());
            setUnderlines(m_nextUnderlines, pagefactory.getUnderlines());
            drawUnderlines(m_nextView, m_nextUnderlines);
            pagefactory.back();

            // Clears the old children first so repeated calls do not stack page views.
            // initFlipperViews takes the views in next, current, previous order.
            m_FlipperLayout.removeAllViews();
            m_FlipperLayout.getHeight();
            m_FlipperLayout.initFlipperViews(Integer.parseInt(font[fontNum]), this, this, m_nextView.m_contentView, m_curView.m_contentView, m_preView.m_contentView);

        }
        catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initCurPreNextPage() has created the views. It redraws into the existing
     * views and bitmaps with the same save/back order as there, instead of inflating new layouts.
     */
    private void refreshCurPreNextPage(){
        if(null != m_preView) {
            try {
                pagefactory.savePosition();
                pagefactory.prePage();
                if (m_preBitmap == null || m_preBitmap.isRecycled()) {
                    m_preBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
                }
                Canvas c = new Canvas(m_preBitmap);
                pagefactory.onDraw(c);
                m_preView.m_content.setImageBitmap(m_preBitmap);
                setStrs(m_preStrs, pagefactory.getLines());
                setUnderlines(m_preUnderlines, pagefactory.getUnderlines());
                drawUnderlines(m_preView, m_preUnderlines);
                pagefactory.back();

                pagefactory.nextPage();
                if (m_curBitmap == null || m_curBitmap.isRecycled()) {
                    m_curBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
                }
                Canvas c1 = new Canvas(m_curBitmap);
                pagefactory.onDraw(c1);
                m_curView.m_content.setImageBitmap(m_curBitmap);
                setStrs(m_curStrs, pagefactory.getLines());
                setUnderlines(m_curUnderlines, pagefactory.getUnderlines());
                drawUnderlines(m_curView, m_curUnderlines);
                pagefactory.savePosition();

                pagefactory.nextPage();
                if (m_nextBitmap == null || m_nextBitmap.isRecycled()) {
                    m_nextBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
                }
                Canvas c2 = new Canvas(m_nextBitmap);
                pagefactory.onDraw(c2);
                m_nextView.m_content.setImageBitmap(m_nextBitmap);
                setStrs(m_nextStrs, pagefactory.getLines());
                setUnderlines(m_nextUnderlines, pagefactory.getUnderlines());
                drawUnderlines(m_nextView, m_nextUnderlines);
                pagefactory.back();

                m_FlipperLayout.invalidate();
                M_ZLog.log("当前页码：竖跳横后" + pagefactory.getPageNum());
                M_ZLog.log("当前页位置：" + pagefactory.getCurPostionBeg());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a fresh page factory on every call, discarding any previous one. num is the position
     * passed to m_turnToPositionWithPosition once the book is open.
     */
    public void updata_txt_reader(int num) {
        pagefactory = new M_BookPageFactory(m_width, m_height);
        pagefactory.m_dead(false);
        pagefactory.m_setBuildingMode(true);
        Intent intent = getIntent();
        String file = intent.getData().getEncodedPath();
        file = Uri.decode(file);
        m_md5 = intent.getStringExtra("md5");
        m_filePath = file;
        File f = new File(file);
        // Stays GBK if charset detection throws.
        String codeType = "GBK";
        if(f.exists()){
            try {
                // The md5 extra wins; the file hash is computed only when no md5 was passed.
                if(m_md5==null){
                    m_md5 = M_Md5Util.getFileMD5String(f);
                }
                codeType = CharsetDetectorLocal.detectChineseCharset(new FileInputStream(f));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null) {
                pagefactory.setMd5(m_md5);
                pagefactory.setM_strCharsetName(codeType);
                pagefactory.setFileName(mFileName);
                pagefactory.openbook(file);
                pagefactory.setFontSize(Integer.parseInt(font[fontNum]));
                pagefactory.setM_mParagraphGap(Integer.parseInt(paragraph_gap[m_paragraphStyleType]));
                pagefactory.setM_mSpaceSize(Integer.parseInt(line_gap[m_paragraphStyleType]));
                // With no stored page info, the page slider is hidden and indices are built by the
                // service. If the service is still unbound after the bind request, the build is
                // deferred by setting m_toBuildIndexAfterBindService.
                if(m_NotHasPageInfo()) {
                    mPageSlider.setVisibility(View.GONE);
                    m_create_indices_progress.setVisibility(View.VISIBLE);
                    m_isBulidingPageFinish = false;

                    if(M_AppContext.m_btis == null){
                        m_bindBuildIndexService();
                    }
                    if(M_AppContext.m_btis != null){
                        M_AppContext.m_btis.m_buildNewIndex(m_filePath, pagefactory, Integer.parseInt(font[fontNum]), m_paragraphStyleType);
                    }
                    else{
                        m_toBuildIndexAfterBindService = true;
                    }
                }
                m_turnToPositionWithPosition(num);
                m_onThemeStyleChange(m_themeStyleType);
            } else {
                M_Toast.showToast(this, "电子书不存在！可能已经删除", Toast.LENGTH_SHORT);
                this.finish();
            }
        }
    }

    /**
     * Copies into the existing list rather than replacing it, so anything holding a reference to
     * "to" sees the new lines. If either list is null, nothing changes. The copy is shallow.
     */
    public void setStrs(List<M_TxtLine> to, List<M_TxtLine> from){
        if(to != null && from != null) {
            to.clear();
            for(int i = 0; i < from.size(); i++){
                to.add(from.get(i));
            }
        }
    }

    public void setUnderlines(List<M_TxtUnderlineResult> to, List<M_TxtUnderlineResult> from){
        if(to != null && from != null) {
            to.clear();
            for(int i = 0; i < from.size(); i++){
                to.add(from.get(i));
            }
        }
    }

    /**
     * underlines must not be null. Every area of every underline is flattened into one array for
     * the flipper to draw on the given page view.
     */
    public void drawUnderlines(TxtPageViewHolder view, List<M_TxtUnderlineResult> underlines){
        List<RectF> recls = new ArrayList<RectF>();
        for(M_TxtUnderlineResult underline : underlines) {
            for(RectF recl : underline.m_underlineAreas){
                recls.add(recl);
            }
        }
        RectF[] rects = recls.toArray(new RectF[recls.size()]);
        m_FlipperLayout.drawUnderlineArea(rects, view.m_contentView);
    }

    @Override
    public RectF[] onTxtTouch(float x, float y){
        M_TxtUnderlineResult selectedUnderline = null;
        for(M_TxtUnderlineResult underline : m_curUnderlines){
            for(RectF recl : underline.m_underlineAreas) {
                if(x >= recl.left && x <=recl.right && y >= recl.top && y <= recl.bottom){
                    selectedUnderline = underline;
                    break;
                }
            }
        }
        if(null != selectedUnderline){
            m_chooseResult = new M_TxtChooseResult();
            m_chooseResult.m_start_position = selectedUnderline.m_start_position;
            m_chooseResult.m_end_position = selectedUnderline.m_end_position;
            m_chooseResult.m_content = selectedUnderline.m_content;
            m_chooseResult.m_chooseAreas = selectedUnderline.m_underlineAreas;
            m_selectedUnderline = selectedUnderline;
            return m_chooseResult.m_chooseAreas;
        }
        return null;
    }

    M_TxtChooseResult m_chooseResult;
    M_TxtUnderlineResult m_selectedUnderline;

    /**
     * The slider unit depends on mode. While pages are being built, or in landscape, it counts
     * characters: the max is the buffer length and the progress is the end of the current page.
     * Vertical mode counts pages in m_txtPages. Otherwise it counts pages from m_txt_state. In
     * both page modes the max is count minus one because page numbers start at 0; for example, 120
     * pages give a max of 119.
     */
    public void m_setPageSliderProgress(){
        if(m_NotHasPageInfo() || m_isLandscapeMode()) {
            mPageSlider.setMax(pagefactory.getBufLen());
            mPageSlider.setProgress(pagefactory.getCurPostionEnd());
            if(m_BuildingPageSlider.getVisibility() == View.VISIBLE){
                // The indices are read from the database by md5 only while the cached list is
                // empty.
                if(m_txtIndices == null || m_txtIndices.size() == 0){
                    try {
                        m_txtIndices = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", m_md5));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                m_BuildingPageSlider.setMax(m_txtIndices.size());
                m_BuildingPageSlider.setProgress(m_txtBuildingIndicesIndex);
            }
        }
        else {
            if(m_isVerticalMode()){
                mPageSlider.setMax(m_txtPages.size() - 1);
                M_TxtPage txtPageFirst = m_getVerticalRVFirstVisiablePage();
                if(txtPageFirst == null || txtPageFirst.getM_page_num() == 0){
                    mPageSlider.setProgress(0);
                    return;
                }
                M_TxtPage txtPageLast = m_getVerticalRVLastVisiablePage();
                // Once the last page is visible, the slider is pinned to the end even if the first
                // visible page is earlier.
                if(txtPageLast.getM_page_num() == m_txtPages.size() - 1){
                    mPageSlider.setProgress(m_txtPages.size() - 1);
                }
                else{
                    // scrolling forward shows the last visible page, backward the first
                    if(txtPageFirst.getM_page_num() > m_lastVerticalSliderProgress){
                        mPageSlider.setProgress(txtPageLast.getM_page_num());
                    }
                    else{
                        mPageSlider.setProgress(txtPageFirst.getM_page_num());
                    }
                }
                // Remembered so the next call can tell scroll direction.
                m_lastVerticalSliderProgress = mPageSlider.getProgress();
            }
            else{
                mPageSlider.setMax(m_txt_state.getM_pageCount() - 1);
                mPageSlider.setProgress(pagefactory.getPageNum());
            }
        }
    }

    private boolean m_isLandscapeMode(){
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private int m_paragraphStyleType;
    private int m_themeStyleType;


    private boolean m_isBulidingPageFinish;
    private List<M_TxtPage> m_txtPages;
    private int m_lastVerticalSliderProgress;

}
