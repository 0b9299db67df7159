package com.bravizo.reader.core;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_MarkActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.diyview.M_MagnifierView;
import com.bravizo.lib.model.PaintSettingsBean;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.popup.M_ReaderSharePopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CreateGUID;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_Md5Util;
import com.bravizo.lib.util.M_PostilUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Reader screen for one document: page view, top and bottom bars, search, sharing, and drawing and
 * syncing annotations (postils) page by page.
 */
public class M_MuPDFActivity extends M_ReaderBaseActivity implements
        M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback,
        M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    private M_MuPDFReaderView mDocView;
    public String m_p_code;
    public String m_local_path;
    //是否显示 批注
    public boolean isShowPostil;
    public View m_uploading_image_btn;
    public boolean m_isRuning;
    public boolean m_isInfoGetting;
    public boolean m_isStateGetting;
    private boolean m_has_info;
    private M_SearchTask mSearchTask;
    Doc88Core core;
    M_MuPDFPageAdapter m_adapter;
    M_ReadingLog readingLog;
    private View m_ButtonsView;
    private TextView m_DocTitle;
    private SeekBar m_PageSlider;
    private int m_PageSliderRes;
    private ImageButton m_searchBack;
    private View m_scrollMode;
    private ImageButton m_searchFwd;
    private EditText m_searchText;
    private View m_searchButton;
    private View m_showIndex, m_docReaderMore, m_docReaderChangeScreen;
    private View m_searchTextClear, doc_reader_point;
    private View acceptButton, cancelAcceptButton;
    private View m_doc_reader_mark, m_doc_reader_share, m_doc_reader_transfer;
    private boolean mButtonsVisible;
    private TopBarMode mTopBarMode;
    private ViewAnimator m_topBarSwitcher;
    private String m_fileName;
    private String m_format;
    private File m_cover_file;
    private LinearLayout m_reader_view_layout;
    //我喜欢
    private RelativeLayout m_likeButton;
    private RelativeLayout m_layout;
    private String m_private_password;
    private String m_private_url;
    private M_MagnifierView m_mv;
    private ViewGroup m_reader_view_layout_parent;
    private M_DocSrcXML m_xml;
    private JSONObject m_doc_info;
    public boolean m_hasOnlineDoc;
    private boolean m_is_private_doc = false;
    public boolean m_hasLocalDoc;
    public boolean m_isReadOnLine;
    public boolean m_is_my_selected;
    public boolean m_is_task_work;
    private boolean m_is_menu_opened = false;
    private long m_readerMore_current_time = -1;
    private boolean pointSelect;
    private M_DocSrcXML newXml;

    private String m_md5;
    View m_reader_hover;
    private View m_pagePrevious;
    private View m_pageNext;
    //论注
    private List<PostilDbDetail> postilDbDetailList;
    boolean isPointPostil;
    boolean isPageTopPoint;
    boolean m_is_reading;
    PaintSettingsBean paintBean = null;

    /**
     * The ordinal of each mode is passed to m_topBarSwitcher.setDisplayedChild, so the order of
     * these constants must match the order of the switcher's child views.
     */
    enum TopBarMode {
        Main,
        Search,
        Annot,
        Delete,
        More,
        Accept
    }

    /**
     * 阅读页面的渲染方法
     **/
    public void createUI(Bundle savedInstanceState) {
        M_ZLog.log(getClass(), "createUI");
        if (core == null)
            return;

        mDocView = new M_MuPDFReaderView(this) {
            /**执行DocMotion更新进度*/
            @Override
            protected void onMoveToChild(int i) {
                if (core == null){
                    return;
                }
                M_ZLog.e("调用smartMove后更新进度");
                setMarkButton();
                // Main, Annot and Accept refresh the full progress display. Search only refreshes
                // the page number, and the other modes refresh neither.
                if (mTopBarMode == TopBarMode.Main || mTopBarMode == TopBarMode.Annot || mTopBarMode == TopBarMode.Accept) {
                    updateProcess();
                } else if (mTopBarMode == TopBarMode.Search) {
                    // The child index can be past the last page, so it is clamped to countPages()
                    // - 1 before display.
                    updatePageNumView(i < core.countPages() ? i : core.countPages() - 1);
                }
                m_getPostil();

                super.onMoveToChild(i);
            }

            @Override
            protected void onTapMainDocArea(final float x, final float y) {
                if (isShowPostil && mDocView.getDisplayedView() instanceof M_MuPDFPageView) {

                    M_MuPDFPageView mupdfPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                    //图片放大或缩小的比例
                    float scale = mupdfPageView.mSourceScale * mupdfPageView.getWidth() / mupdfPageView.mSize.x;

                    float xx = (x - mupdfPageView.getLeft()) / scale;
                    float yy = (y - mupdfPageView.getTop()) / scale;
                    int index = mDocView.getDisplayedViewIndex();
                    M_ZLog.log("onTapMainDocArea:");
                    // The displayed index is clamped to the last real page before it becomes a
                    // page number.
                    if (index >= core.countPages()) {
                        index = core.countPages() - 1;
                    }

                    // Postil lookup uses 1-based page numbers as strings: index 0 becomes "1".
                    String page = "" + (index + 1);
                    M_PostilUtil.m_isClickPostil(xx, yy, m_getFileId(), page, new M_PostilUtil.M_PostilUtilCallBack<PostilDbDetail>() {
                        @Override
                        public void onHandleSuccess(PostilDbDetail mPostilDbDetail) {
                            if (mPostilDbDetail != null) {
                                M_MuPDFPageView muPdfPageView2 = (M_MuPDFPageView) mDocView.getDisplayedView();
                                if (muPdfPageView2 != null) {

                                    ArrayList<RectF> postilRectArr = mPostilDbDetail.getM_areas();

                                    if (postilRectArr != null && postilRectArr.size() > 0) {
                                        muPdfPageView2.setM_postilSelected(mPostilDbDetail);
                                        // The five drawn shape types pass true as the last
                                        // argument of m_showTipView; text-based postils pass
                                        // false.
                                        if (mPostilDbDetail.getM_type().equals("shapePencil") || mPostilDbDetail.getM_type().equals("line") || mPostilDbDetail.getM_type().equals("indicate_line") || mPostilDbDetail.getM_type().equals("square") || mPostilDbDetail.getM_type().equals("circle")) {

                                            m_showTipView(postilRectArr, x, y, true, true);

                                        } else {
                                            m_showTipView(postilRectArr, x, y, true, false);
                                        }
                                    }
                                }
                            }else{
                                // A tap that hits no postil falls back to normal tap handling.
                                m_tapMainArea();
                            }
                        }

                        @Override
                        public void onHandleFailure(PostilDbDetail mPostilDbDetail) {

                        }
                    });
                } else {
                    m_tapMainArea();
                }
            }

            private void m_tapMainArea() {
                if (isPointPostil) {
                    // While placing postils, a tap toggles the postil bar instead of the reader
                    // buttons.
                    postilShow(!isPageTopPoint);
                } else {
                    if (!mButtonsVisible) {
                        //如果正在阅读
                        if (m_is_reading) {
                            // While text is being read aloud, a tap opens the TTS settings instead
                            // of showing the buttons.
                            onTTsSettingClick(null);
                        } else {
                            showButtons();
                        }
                    } else {
                        hideButtons();
                    }
                }
            }

            @Override
            protected void onLongPressTapMainDocArea(MotionEvent ev) {
                // Long-press text selection is ignored while pointSelect is set.
                if (pointSelect) {
                    return;
                }
                if (mTopBarMode == TopBarMode.Main) {
                    hideButtons();
                }

                core.textLines(0);
                M_MuPDFActivity.this.OnCopyTextButtonClick(null);
                // Opens the magnifier at the press point. It follows the finger in onSelecting and
                // closes in onSelectingUp.
                m_mv.startViewToRoot(ev.getX(), ev.getY());

                updateProcess();
            }

            @Override
            public void onFirstPageLeft() {
                // Swiping past the first or last page brings the buttons back.
                if (!mButtonsVisible) {
                    showButtons();
                }
            }

            @Override
            public void onLastPageRight() {
                if (!mButtonsVisible) {
                    showButtons();
                }
            }

            @Override
            protected void onDocMotion() {
                // Any document movement hides the buttons, but only in Main mode; other bars stay
                // visible.
                if (mTopBarMode == TopBarMode.Main) {
                    hideButtons();
                }
                updateProcess();
            }

            @Override
            protected void onHit(Hit item) {
                switch (mTopBarMode) {
                    // Only a hit on an annotation switches Annot into Delete mode; any other hit
                    // leaves the mode unchanged.
                    case Annot:     //只有点击到了选中注释模式 才是删除注释模式
                        if (item == Hit.Annotation) {
                            MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_show_menu_click");
                            showButtons();
                            mTopBarMode = TopBarMode.Delete;
                            m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());

                        }
                        break;

                    case Delete:    //退出了删除注释模式  又变回了选中注释模式
                        // Delete drops back to Annot and then falls through into default, so the
                        // annotation is also deselected.
                        mTopBarMode = TopBarMode.Annot;
                        m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
                    default:
                        M_MuPDFView muPdfPageView = (M_MuPDFView) mDocView.getDisplayedView();
                        //清楚所有的选中项
                        if (muPdfPageView != null) {
                            muPdfPageView.deselectAnnotation();
                        }
                        break;
                }
            }

            @Override
            public void onSelectingUp(float x, float y) {
                super.onSelectingUp(x, y);

                //判断手松开的时候文字是否选中
                M_MuPDFPageView muPdfPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                if (muPdfPageView != null) {
                    List<RectF> arr = muPdfPageView.m_getSelectAreas();
                    if (arr != null && arr.size() > 0) {
                        // Null is passed when the release ends with no text selected.
                        m_showTipView(arr, x, y);
                    } else {
                        m_showTipView(null, x, y);
                    }

                }
                m_mv.closeViewToRoot();
            }

            @Override
            public void onSelecting(float x, float y) {
                M_ZLog.log("onselecting");
                m_mv.setXY(x, y);
            }

            // 画笔的坐标
            public void touch_up(float x, float y) {
                super.touch_up(x, y);
                // Without paint settings nothing is recorded, and the deselect and cancel step at
                // the end is skipped too.
                if (paintBean == null) {
                    return;
                }
                // "shapePencil" builds postils from freehand strokes, one per stroke array. Every
                // other type builds a single postil from the current text selection.
                if (paintBean.getType().equals("shapePencil")) {
                    int index = mDocView.getDisplayedViewIndex();
                    // All strokes from one gesture share this timestamp as both create and update
                    // time.
                    String updateTime = System.currentTimeMillis() + "";
                    if (index >= core.countPages()) {
                        index = core.countPages() - 1;
                    }
                    // Converts the clamped 0-based index into the 1-based page number stored on
                    // the postil.
                    index++;

                    if (mDocView.getPointDraw() != null) {
                        for (PointF[] pointFs : mDocView.getPointDraw()) {
                            PostilDbDetail mPostilDb = new PostilDbDetail();
                            mPostilDb.setM_token(M_AppContext.getM_user().getTokenid());
                            mPostilDb.setP_code(m_getFileId());
                            mPostilDb.setM_color(paintBean.getColor());
                            mPostilDb.setDb_id(M_CreateGUID.GenerateGUID());
                            mPostilDb.setM_UpdataTime(updateTime);
                            mPostilDb.setM_createTime(updateTime);
                            mPostilDb.setPage(index + "");
                            StringBuffer buffer = new StringBuffer();
                            // An unrecognised child type still yields a record with only the
                            // common fields set, and that record is still added and uploaded.
                            switch (paintBean.getChildType()) {
                                case "square":
                                    ArrayList<RectF> rectfs = new ArrayList<RectF>();
                                    // Square, line and indicate_line keep only the first and last
                                    // points of the stroke. A stroke from (10,20) to (50,80) is
                                    // stored as "10.0,20.0|50.0,80.0". Each stroke array must hold
                                    // at least one point.
                                    rectfs.add(new RectF(pointFs[0].x, pointFs[0].y, pointFs[pointFs.length - 1].x, pointFs[pointFs.length - 1].y));
                                    buffer = buffer.append(pointFs[0].x + "," + pointFs[0].y + "|" + pointFs[pointFs.length - 1].x + "," + pointFs[pointFs.length - 1].y);
                                    mPostilDb.setM_type("square");
                                    mPostilDb.setM_areas(rectfs);
                                    mPostilDb.setM_rect(buffer.toString());
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());
                                    break;
                                case "line":
                                    ArrayList<RectF> rectlines = new ArrayList<RectF>();
                                    rectlines.add(new RectF(pointFs[0].x, pointFs[0].y, pointFs[pointFs.length - 1].x, pointFs[pointFs.length - 1].y));
                                    buffer = buffer.append(pointFs[0].x + "," + pointFs[0].y + "|" + pointFs[pointFs.length - 1].x + "," + pointFs[pointFs.length - 1].y);
                                    mPostilDb.setM_type("line");
                                    mPostilDb.setM_areas(rectlines);
                                    mPostilDb.setM_rect(buffer.toString());
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());
                                    break;
                                case "circle":
                                    ArrayList<RectF> rectlistcircle = new ArrayList<RectF>();
                                    for (PointF mPoint : pointFs) {
                                        // Each point becomes a zero-size RectF so m_postilRect can
                                        // work over all stroke points.
                                        rectlistcircle.add(new RectF(mPoint.x, mPoint.y, mPoint.x, mPoint.y));
                                    }
                                    ArrayList<RectF> rectCircle = new ArrayList<RectF>();
                                    mPostilDb.setM_type("circle");
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());
                                    // m_postilRect must return at least four comma-separated
                                    // floats (left, top, right, bottom). Fewer parts or a
                                    // non-number throws here.
                                    String[] to = m_postilRect(rectlistcircle).split(",");
                                    float left = Float.valueOf(to[0]);
                                    float top = Float.valueOf(to[1]);
                                    float right = Float.valueOf(to[2]);
                                    float bottom = Float.valueOf(to[3]);
                                    rectCircle.add(new RectF(left, top, right, bottom));
                                    mPostilDb.setM_areas(rectCircle);
                                    mPostilDb.setM_rect(to[0] + "," + to[1] + "," + to[2] + "," + to[3]);

                                    break;
                                case "shapePencil":
                                    ArrayList<RectF> rectlistpencil = new ArrayList<RectF>();

                                    for (PointF mPoint : pointFs) {
                                        rectlistpencil.add(new RectF(mPoint.x, mPoint.y, mPoint.x, mPoint.y));
                                    }
                                    mPostilDb.setM_type("shapePencil");
                                    mPostilDb.setM_areas(rectlistpencil);
                                    // A freehand pencil keeps every point in its areas, while its
                                    // rect string comes from m_postilRect over those points.
                                    mPostilDb.setM_rect(m_postilRect(rectlistpencil));
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());

                                    break;
                                case "indicate_line":
                                    ArrayList<RectF> rectindicateline = new ArrayList<RectF>();

                                    rectindicateline.add(new RectF(pointFs[0].x, pointFs[0].y, pointFs[pointFs.length - 1].x, pointFs[pointFs.length - 1].y));
                                    buffer = buffer.append(pointFs[0].x + "," + pointFs[0].y + "|" + pointFs[pointFs.length - 1].x + "," + pointFs[pointFs.length - 1].y);
                                    mPostilDb.setM_type("indicate_line");
                                    mPostilDb.setM_areas(rectindicateline);
                                    mPostilDb.setM_rect(buffer.toString());
                                    mPostilDb.setM_opacity(paintBean.getO() + "");
                                    mPostilDb.setSw(paintBean.getSw());

                                    break;
                            }

                            // Each new postil is kept in postilDbDetailList so the Accept and
                            // Reject buttons can act on this session's postils. It is drawn on the
                            // page and uploaded right away.
                            postilDbDetailList.add(mPostilDb);
                            M_MuPDFPageView mPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                            mPageView.addPostilBoxes(mPostilDb);
                            //直接上传
                            M_PostilUtil.m_addPostil(M_MuPDFActivity.this, mPostilDb);

                        }
                    }
                } else {
                    int index = mDocView.getDisplayedViewIndex();
                    if (index >= core.countPages()) {
                        index = core.countPages() - 1;
                    }
                    index++;
                    String type = paintBean.getType();
                    String updateTime = System.currentTimeMillis() + "";

                    if (mDocView.getDisplayedView() instanceof M_MuPDFPageView) {
                        M_MuPDFPageView mPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                        List<RectF> arr = mPageView.m_getSelectAreas();
                        // A text postil is created only when something is selected.
                        if (arr.size() > 0) {
                            PostilDbDetail mPostilDb = new PostilDbDetail();
                            mPostilDb.setM_token(M_AppContext.getM_user().getTokenid());
                            mPostilDb.setP_code(m_getFileId());
                            mPostilDb.setM_color(paintBean.getColor());
                            mPostilDb.setDb_id(M_CreateGUID.GenerateGUID());
                            mPostilDb.setM_UpdataTime(updateTime);
                            mPostilDb.setM_createTime(updateTime);
                            mPostilDb.setM_opacity(paintBean.getO() + "");
                            // Highlights are stored with stroke width 0. Other text marks keep the
                            // paint's width.
                            mPostilDb.setSw(paintBean.getType().equals("highlight") ? 0 : paintBean.getSw());
                            mPostilDb.setPage(index + "");
                            mPostilDb.setM_type(type);

                            ArrayList<RectF> rectt = new ArrayList<RectF>();
                            // The selection is copied into a new list before it is stored on the
                            // postil.
                            rectt.addAll(arr);

                            mPostilDb.setM_rect(m_postilRect(rectt));
                            // Strikeouts store areas converted by PencilListToSt; the rect string
                            // is still built from the original selection.
                            mPostilDb.setM_areas("strikeout".equals(type) ? PencilListToSt(arr) : rectt);
                            postilDbDetailList.add(mPostilDb);

                            ((M_MuPDFPageView) mDocView.getDisplayedView()).addPostilBoxes(mPostilDb);
                            M_PostilUtil.m_addPostil(M_MuPDFActivity.this, mPostilDb);

                        }
                    }
                }

                // After any recorded draw, selection, text selection and the in-progress drawing
                // are all cleared.
                M_MuPDFView muPdfPageView = (M_MuPDFView) mDocView.getDisplayedView();
                if (muPdfPageView != null) {
                    muPdfPageView.deselectAnnotation();
                    muPdfPageView.deselectText();
                    muPdfPageView.cancelDraw();
                }
            }
        };

        //获取用户设置的阅读偏好  翻页效果和适应宽度
        SharedPreferences sf = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        // READER_READ_MODE 0 means horizontal paging; any other stored value means vertical.
        int readMode = sf.getInt("READER_READ_MODE", 0);
        if (readMode == 0) {
            mDocView.setModeToHorizontal(true);
        } else {
            mDocView.setModeToHorizontal(false);
        }
        m_scaleToFitWidth();
        String md5 = "";
        if (m_isReadOnLine) {
            // Doc type 1 marks online reading and 0 marks a local file.
            core.setDocType(1);
        } else {
            core.setDocType(0);
        }

        // The MD5 is used only for files without a valid p_code, and it is computed only when none
        // is known yet. On IOException, m_md5 keeps its previous value and that value is passed
        // on.
        if (!M_BaseUtil.m_isP_code(m_p_code)) {

            if (!M_StringUtils.m_isNotEmptyString(m_md5)) {
                try {
                    m_md5 = M_Md5Util.getFileMD5String(new File(m_local_path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            md5 = m_md5;
        }
        // Stays 0 when newXml is null.
        long annotate_time = 0;
        if (newXml != null) {
            annotate_time = newXml.getAnnotate_time();
        }
        m_adapter = new M_MuPDFPageAdapter(this, this, core, m_p_code, md5, isShowPostil, annotate_time);
        M_AppContext.getM_bgds(getApplication(), bgds -> {
                m_adapter.setBgds(bgds);
                if (m_hasOnlineDoc && m_xml != null) {
                    // Only an online document whose trimmed p_state is "4" gets the extra last
                    // page in the adapter.
                    if (m_xml.getP_state().trim().equals("4")) {
                        m_adapter.setM_has_last_page(true);
                    }
                }
                mDocView.setAdapter(m_adapter);
                //设置文档阅读页背景色
                mDocView.setBackgroundResource(R.color.doc88_gray_99);
                makeButtonsView();
                //设置seekbar进度条
                int tempp = Math.max(core.countPages() - 1, 1);
                int sliderScale = 10;
                // Slider steps per page, rounded up from 10 / (pages - 1) and doubled. For 5
                // pages: tempp = 4, (10 + 3) / 4 = 3, res = 6. For 100 pages: res = 2. Math.max
                // keeps tempp at least 1, so one-page or empty documents do not divide by zero.
                m_PageSliderRes = ((sliderScale + tempp - 1) / tempp) * 2;
                //initContraollors
                if (mDocView.findViewById(R.id.doc_reader_tts_setting) != null) {
                    mDocView.findViewById(R.id.doc_reader_tts_setting).setOnClickListener(M_MuPDFActivity.this::onTTsSettingClick);
                }
                m_DocTitle.setText(m_fileName);
                m_PageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Adding half a step rounds to the nearest page. With res 6, progress 9
                        // gives (9 + 3) / 6 = page 2.
                        mDocView.setDisplayedViewIndex((seekBar
                                .getProgress() + m_PageSliderRes / 2)
                                / m_PageSliderRes);
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_progress_drag");
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Uses the same rounding as onStopTrackingTouch, so the page shown while
                        // dragging is the page that opens on release.
                        updatePageNumView((progress + m_PageSliderRes / 2)
                                / m_PageSliderRes);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                });

                m_searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_search_click");
                        searchModeOn();
                    }
                });
                m_doc_reader_mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        M_MuPDFActivity.this.m_onAddBookmarkButtonClick(view);

                    }
                });

                m_showIndex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_my_mark_click");
                        Intent intent = new Intent(M_MuPDFActivity.this, M_MarkActivity.class);
                        // The p_code sent to the bookmark screen comes from
                        // M_DocSrcStateUtil.m_p_code, not from this activity's field.
                        String code = M_DocSrcStateUtil.m_p_code;
                        intent.putExtra("p_code", code);
                        M_ZLog.log("即将读取标签：" + m_p_code);

                        startActivityForResult(intent, 3);
                    }
                });
                //下方三样图标设置
                if (m_hasOnlineDoc && m_hasLocalDoc) {
                    m_scrollMode.setVisibility(View.VISIBLE);
                    m_doc_reader_transfer.setVisibility(View.GONE);
                    m_doc_reader_share.setVisibility(View.VISIBLE);
                    m_likeButton.setVisibility(View.GONE);

                } else if (m_isReadOnLine) {
                    m_doc_reader_transfer.setVisibility(View.GONE);
                    m_doc_reader_share.setVisibility(View.VISIBLE);
                    m_scrollMode.setVisibility(View.GONE);
                } else {
                    m_doc_reader_transfer.setVisibility(View.VISIBLE);
                    m_doc_reader_share.setVisibility(View.GONE);
                    m_likeButton.setVisibility(View.GONE);
                    m_scrollMode.setVisibility(View.VISIBLE);
                }
                //任务阅读
                if (m_is_task_work) {
                    m_doc_reader_share.setVisibility(View.GONE);
                    m_likeButton.setVisibility(View.GONE);
                    m_scrollMode.setVisibility(View.VISIBLE);
                }

                //阅读页  论注按钮
                doc_reader_point.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A default user gets a login prompt instead of entering postil mode.
                        if (M_AppContext.isDefaultUser()) {
                            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(M_MuPDFActivity.this);
                            builder.setMessage("您尚未登录\n该操作登录后同步批注");
                            builder.isForVip(true);
                            builder.create().show();
                        } else {
                            hideButtons();
                            isPointPostil = true;
                            postilShow(true);
                        }
                    }
                });

                //接受
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At least one new postil is required. Accepting clears the list, so a
                        // later Reject no longer deletes these postils.
                        if (postilDbDetailList.size() == 0) {
                            M_Toast.showToast(M_MuPDFActivity.this, "请添加批注");
                        } else {
                            isPointPostil = false;
                            postilShow(false);
                            postilDbDetailList.clear();
                            outPostil();
                        }
                    }
                });

                //拒绝
                cancelAcceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPointPostil = false;
                        postilShow(false);
                        M_MuPDFPageView muPdfPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                        ((M_MuPDFPageView) mDocView.getDisplayedView()).getM_postilDetails();

                        // Walks backwards because entries are removed inside the loop, and that
                        // keeps the indices still to visit valid.
                        for (int i = postilDbDetailList.size() - 1; i >= 0; i--) {
                            muPdfPageView.setM_postilSelected(postilDbDetailList.get(i));
                            muPdfPageView.m_removePostilSelected();
                            // The delete runs asynchronously while the entry is removed from the
                            // list at once. On failure, the box is redrawn on whatever page is
                            // displayed then, and it is not put back into the list.
                            M_PostilUtil.m_delPostil(M_MuPDFActivity.this, postilDbDetailList.get(i), new M_PostilUtil.M_PostilUtilCallBack<PostilDbDetail>() {
                                @Override
                                public void onHandleSuccess(PostilDbDetail mPostilDbDetail) {


                                }

                                @Override
                                public void onHandleFailure(PostilDbDetail mPostilDbDetail) {
                                    if (mDocView != null) {
                                        M_MuPDFPageView muPdfPageView = (M_MuPDFPageView) mDocView.getDisplayedView();

                                        if (muPdfPageView != null) {
                                            muPdfPageView.addPostilBoxes(mPostilDbDetail);
                                            M_Toast.showToast(M_MuPDFActivity.this, "删除失败，请稍后重试");
                                        }

                                    }
                                }
                            });
                            postilDbDetailList.remove(postilDbDetailList.get(i));
                        }

                        outPostil();
                    }
                });

                m_docReaderChangeScreen.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_changeScreen();
                    }
                });
                m_docReaderMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long m_readerMore_time = System.currentTimeMillis();
                        // Ignores a second tap within 1000 ms. The value -1 means no earlier tap,
                        // so the first tap always passes.
                        if ((m_readerMore_time - m_readerMore_current_time > 1000) || m_readerMore_current_time == -1) {

                            //•规定间隔内不能连续点击两次
                            m_readerMore_current_time = m_readerMore_time;

                            MobclickAgent.onEvent(M_MuPDFActivity.this, ("reader_share_click"));
                            M_ZLog.log("启动更多菜单面板");
                            //判断是书架文档还是收藏文档
                            if (m_isReadOnLine) {
                                //在线文档
                                if (!m_isInfoGetting && !m_isStateGetting && m_doc_info != null && m_doc_info.length() > 0) {
                                    m_has_info = true;
                                } else {
                                    m_has_info = false;
                                }
                            }
                            //任务阅读判断，只有中标单位可以操作
                            if (m_is_task_work && (m_is_my_selected == false)) {
                                m_toast("未中标的文档不能进行此操作");

                            } else {
                                m_initMenu();
                            }
                        }

                    }
                });

                m_doc_reader_transfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //中转到  收藏阅读
                        M_MuPDFActivity.this.m_transfer();
                    }
                });
                m_doc_reader_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isClicking guards against repeated taps, and the permission check ends
                        // the click before any share setup.
                        if (!M_AppContext.isClicking()) {
                            //规定间隔内不能连续点击两次
                            if (m_isNeedRequestPermission("请勿关闭文件管理权限")) {
                                return;
                            }
                            m_is_menu_opened = true;

                            UMImage thumb;

                            String share_title;

                            String share_content;
                            String share_url;
                            // The private link and password are used only when both are non-empty;
                            // otherwise the public p_code page is shared.
                            if ((m_private_password != null) && (m_private_password.length() > 0) && (m_private_url != null) && (m_private_url.length() > 0)) {
                                share_title = "《" + m_fileName + "》";
                                share_content = "  小生有幸阅读了《" + m_fileName + "》。冥冥中领悟到了点什么，快来读读吧！" + m_private_url;
                                share_url = m_private_url;
                            } else {
                                share_title = "《" + m_fileName + "》";
                                share_content = "小生有幸阅读了《" + m_fileName + "》。冥冥中领悟到了点什么，快来读读吧！" + M_AppContext.getWebRoot() + "/p-" + m_p_code + ".html";

                                share_url = M_AppContext.getWebRoot() + "p-" + m_p_code + ".html";
                            }


                            if (m_cover_file == null) {

                                // Without a cover file, the launcher icon is shared as the
                                // thumbnail.
                                thumb = new UMImage(M_MuPDFActivity.this, R.mipmap.ic_launcher);
                            } else {
                                thumb = new UMImage(M_MuPDFActivity.this, m_cover_file);
                            }
                            M_ReaderSharePopupWindow popupWindow = new M_ReaderSharePopupWindow(M_MuPDFActivity.this, m_is_private_doc);
                            popupWindow.setM_onHideClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    m_removeHideView();
                                }
                            });
                            if ((m_private_password != null) && (m_private_password.length() > 0) && (m_private_url != null) && (m_private_url.length() > 0)) {

                                // Without source XML, the page count comes from core. The private
                                // branch then reports "pdf" while the public branch reports
                                // m_format.
                                if (m_xml == null) {
                                    popupWindow.m_init(share_url, share_content, thumb, share_title, m_private_password, "doc", core.countPages(), "pdf");
                                } else {
                                    popupWindow.m_init(share_url, share_content, thumb, share_title, m_private_password, "doc", m_xml.getP_pagecount(), m_xml.getP_doc_format());

                                }
                            } else {

                                if (m_xml != null) {

                                    popupWindow.m_init(share_url, share_content, thumb, share_title, "doc", m_xml.getP_pagecount(), m_xml.getP_doc_format());
                                } else {
                                    popupWindow.m_init(share_url, share_content, thumb, share_title, "doc", core.countPages(), m_format);

                                }
                            }


                            // The popup is shown only while m_isRuning is set.
                            if (m_isRuning) {
                                m_showHideView();
                                popupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                            }
                        }

                    }
                });

                m_scrollMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_onChangeScrollModeClick();
                    }
                });
                m_initCollectState();
                setButtonEnabled(m_searchBack, false);
                setButtonEnabled(m_searchFwd, false);

                m_searchText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        boolean haveText = s.toString().length() > 0;
                        setButtonEnabled(m_searchBack, haveText);
                        setButtonEnabled(m_searchFwd, haveText);
                        if (haveText) {
                            m_searchTextClear.setVisibility(View.VISIBLE);
                        } else {
                            m_searchTextClear.setVisibility(View.GONE);
                        }
                        //第一次搜索不是null关键是和上次的搜索不一样
                        if (M_SearchTaskResult.get() != null) {
                            if (!m_searchText.getText().toString().equals(M_SearchTaskResult.get().txt)) {
                                M_SearchTaskResult.set(null);
                                mDocView.resetupChildren();
                            }
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });

                m_searchTextClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_searchText.setText("");
                    }
                });

                m_searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Both the IME Done action and a hardware Enter start a forward search.
                        // Returning false lets the default key handling continue.
                        if (actionId == EditorInfo.IME_ACTION_DONE)
                            search(1);
                        return false;
                    }
                });

                m_searchText.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                && (keyCode == KeyEvent.KEYCODE_ENTER))
                            search(1);
                        return false;
                    }
                });

                m_searchBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_search_back_click");
                        search(-1);
                    }
                });

                m_searchFwd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //友盟统计
                        MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_search_forward_click");
                        search(1);
                    }
                });

                if (mDocView != null && readingLog != null) {
                    // Reopens at the last page stored in the reading log, which is possible only
                    // after the adapter is set.
                    mDocView.setDisplayedViewIndex(readingLog.getPage());
                }
                if (savedInstanceState != null
                        && savedInstanceState.getBoolean("SearchMode", false)) {
                    searchModeOn();
                }

                // Stick the document view and the buttons overlay into a parent
                // view
                m_layout = new RelativeLayout(M_MuPDFActivity.this);
                // Consumes taps on the hover layer so they do not reach the views underneath.
                m_reader_hover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拦截点击，不做处理
                    }
                });
                setMarkButton();
                m_pagePrevious.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDocView.smartMoveBackwards();
                    }
                });
                m_pageNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDocView.smartMoveForwards();
                    }
                });
                // The document view and the button overlay must be attached before setContentView
                // shows m_layout.
                m_reader_view_layout.addView(mDocView);
                m_layout.addView(m_ButtonsView);


                setContentView(m_layout);
                m_mv = new M_MagnifierView.Builder(M_MuPDFActivity.this, m_reader_view_layout_parent, m_reader_view_layout).magnifierLen(320).distanceRightDown2Finger(200).scale(2).build();
                mSearchTask = new M_SearchTask(M_MuPDFActivity.this, m_layout, core) {
                    @Override
                    protected void onTextFound(M_SearchTaskResult result) {
                        // The result is stored before resetupChildren so the rebuilt pages can
                        // draw its highlights.
                        M_SearchTaskResult.set(result);
                        // Ask the ReaderView to move to the resulting page
                        mDocView.setDisplayedViewIndex(result.pageNumber);
                        mDocView.resetupChildren();
                    }
                };
                m_uploading_image_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //上传
                        m_init_upload_popup();

                    }
                });
        });
    }
}
