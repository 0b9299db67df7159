package com.bravizo.reader.core;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.adapter.M_PostilAdapter;
import com.bravizo.lib.adapter.M_PostilPaintColorAdapter;
import com.bravizo.lib.adapter.M_PostilPaintTypeAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.handler.M_DocMessXMLHandler;
import com.bravizo.lib.model.PaintSettingsBean;
import com.bravizo.lib.model.db.PostilDB;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.txtreader.control.InitConfig;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.txtreader.listener.UiMessageListener;
import com.bravizo.lib.util.M_Base64;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Md5Util;
import com.bravizo.lib.util.M_PostilUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.lib.util.ok.M_RequestParams;
import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import okhttp3.Request;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reader screen for the document viewer that also drives annotation drawing and text-to-speech.
 * The annotation tools live in postilList, and at most one entry is selected at a time.
 */
public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport,
        M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    private String m_md5;
    public String m_local_path;
    public String m_p_code;
    public boolean m_isReadOnLine;
    public boolean isShowPostil;

    private M_MuPDFReaderView mDocView;
    Doc88Core core;

    private ViewAnimator m_topBarSwitcher;
    private TopBarMode mTopBarMode;

    private M_PostilAdapter m_adapter1;
    private RecyclerView paintTypeRv, paintColorRv, postilRv;
    private SeekBar paintswSb, paintOSb;
    private TextView swNumber, oNumber;
    private View statusLl, swLl, postilSetLl;

    List<PaintSettingsBean> postilList = new ArrayList<PaintSettingsBean>();

    PaintSettingsBean paintBean = null;

    /**
     * The ordinals double as child indexes of m_topBarSwitcher, so this order must match the order
     * of its child views.
     */
    enum TopBarMode {Main, Search, Annot, Delete, More, Accept}

    boolean isPointPostil;//当前是否处于批注绘制状态
    private boolean pointSelect;//是否选择

    protected NonBlockSyntherizer synthesizer;
    protected TtsMode ttsMixMode;
    protected String offlineVoice;

    private void initPaintDialog(View dialog) {
        paintTypeRv = dialog.findViewById(R.id.paintTypeRv);
        paintColorRv = dialog.findViewById(R.id.paintColorRv);
        postilRv = dialog.findViewById(R.id.postilRv);
        paintswSb = dialog.findViewById(R.id.paintswSb);
        paintOSb = dialog.findViewById(R.id.paintOSb);
        swNumber = dialog.findViewById(R.id.swNumber);
        oNumber = dialog.findViewById(R.id.oNumber);
        statusLl = dialog.findViewById(R.id.statusLl);
        swLl = dialog.findViewById(R.id.swLl);
        postilSetLl = dialog.findViewById(R.id.postilSetLl);
        initPostilList(postilRv);
    }

    /**
     * Builds the five tool presets: highlight, pencil, strikeout, underline and squiggly. Opacity
     * is a percent, so highlight starts at 70 while the rest are opaque. The grid has 5 columns,
     * so all tools sit in one row.
     */
    private void initPostilList(RecyclerView postilRv) {
        //高亮
        PaintSettingsBean paintSettingsBean0 = new PaintSettingsBean();
        paintSettingsBean0.setType("highlight");
        paintSettingsBean0.setColor("#FF3029");
        paintSettingsBean0.setO(70);

        //笔画
        PaintSettingsBean paintSettingsBean1 = new PaintSettingsBean();
        paintSettingsBean1.setType("shapePencil");
        paintSettingsBean1.setColor("#FF3029");
        paintSettingsBean1.setChildType("shapePencil");
        paintSettingsBean1.setO(100);
        paintSettingsBean1.setSw(4);

        //删除线
        PaintSettingsBean paintSettingsBean2 = new PaintSettingsBean();
        paintSettingsBean2.setType("strikeout");
        paintSettingsBean2.setColor("#FF3029");
        paintSettingsBean2.setO(100);
        paintSettingsBean2.setSw(4);

        //下划线
        PaintSettingsBean paintSettingsBean3 = new PaintSettingsBean();
        paintSettingsBean3.setType("underline");
        paintSettingsBean3.setColor("#FF3029");
        paintSettingsBean3.setO(100);
        paintSettingsBean3.setSw(4);

        //波浪下划线
        PaintSettingsBean paintSettingsBean4 = new PaintSettingsBean();
        paintSettingsBean4.setType("squiggly");
        paintSettingsBean4.setColor("#FF3029");
        paintSettingsBean4.setO(100);
        paintSettingsBean4.setSw(4);

        postilList.add(paintSettingsBean0);
        postilList.add(paintSettingsBean1);
        postilList.add(paintSettingsBean2);
        postilList.add(paintSettingsBean3);
        postilList.add(paintSettingsBean4);
        m_adapter1 = new M_PostilAdapter(postilList);

        m_adapter1.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the selected tool clears every selection and paintBean. Tapping any
                // other tool makes it the only one selected.
                if (postilList.get(position).isSelect()) {
                    for (int i = 0; i < postilList.size(); i++) {
                        postilList.get(i).setSelect(false);
                    }
                    paintBean = null;
                } else {
                    for (int i = 0; i < postilList.size(); i++) {
                        postilList.get(i).setSelect(false);
                    }
                    postilList.get(position).setSelect(true);
                    paintBean = postilList.get(position);
                }
                // This runs after the toggle because startDownPostil reads isSelect() to decide
                // between starting and cancelling drawing.
                startDownPostil(postilList.get(position));

                postilStatus(position, postilList.get(position));

                m_adapter1.notifyDataSetChanged();
            }
        });
        m_adapter1.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the roundLl child toggles the settings panel. Its open state is kept per
                // tool in childIsSelect, and only one tool can have it at a time.
                if (view.getId() == R.id.roundLl) {
                    if (postilList.get(position).isChildIsSelect()) {
                        for (int i = 0; i < postilList.size(); i++) {
                            postilList.get(i).setChildIsSelect(false);
                        }
                        postilStatus(position, postilList.get(position));
                    } else {
                        for (int i = 0; i < postilList.size(); i++) {
                            postilList.get(i).setChildIsSelect(false);
                        }
                        postilList.get(position).setChildIsSelect(true);
                    }
                    postilStatus(position, postilList.get(position));
                }
            }
        });
        postilRv.setLayoutManager(new GridLayoutManager(M_MuPDFActivity.this, 5, LinearLayoutManager.VERTICAL, false));
        postilRv.setAdapter(m_adapter1);
    }

    /**
     * When the bean is selected, this enters Drawing mode with its settings. Otherwise it clears
     * the stroke bean, drops any selection or unfinished drawing on the shown page, and returns to
     * Viewing.
     */
    private void startDownPostil(PaintSettingsBean paintSettingsBean) {//当前选择的批注
        isPointPostil = true;
        pointSelect = paintSettingsBean.isSelect();

        if (paintSettingsBean.isSelect()) {
            //设置绘画
            if ("shapePencil".equals(paintSettingsBean.getType())) {
                M_MuPDFReaderView.pointType = "shapePencil";
                selestChildType(paintSettingsBean.getChildType());
            } else {
                M_MuPDFReaderView.pointType = "";
                mTopBarMode = TopBarMode.Main;
                mDocView.setPaintStrockType(paintSettingsBean.getType());
            }

            mDocView.setPaintStrockBean(paintSettingsBean);
            mDocView.setMode(M_MuPDFReaderView.Mode.Drawing);
        } else {//当前要取消
            isPointPostil = false;
            //防止背景变灰
            M_MuPDFView pageView = (M_MuPDFView) mDocView.getDisplayedView();
            mDocView.setPaintStrockBean(null);
            if (pageView != null) {
                pageView.deselectAnnotation();
                pageView.deselectText();
                pageView.cancelDraw();
            }
            // Restores the bar that matches mTopBarMode, which the selected branch resets to Main
            // for non-pencil tools.
            m_topBarSwitcher.setDisplayedChild(mTopBarMode.ordinal());
            mDocView.setMode(M_MuPDFReaderView.Mode.Viewing);
        }
    }

    /**
     * The settings panel shows only when the tool is both selected and expanded. For an unselected
     * tool, the inner views keep whatever they showed last.
     */
    private void postilStatus(int position, PaintSettingsBean paintSettingsBean) {
        statusLl.setVisibility(paintSettingsBean.isChildIsSelect() && paintSettingsBean.isSelect() ? View.VISIBLE : View.GONE);
        if (!paintSettingsBean.isSelect()) {
            return;
        }
        // Highlight has no stroke width, so its width row is hidden. Only the pencil gets the
        // shape picker.
        swLl.setVisibility(paintSettingsBean.getType().equals("highlight") ? View.GONE : View.VISIBLE);
        postilSetLl.setVisibility(paintSettingsBean.getType().equals("shapePencil") ? View.VISIBLE : View.GONE);
        initTypeList(paintTypeRv, paintSettingsBean.getChildType(), position);
        initColorList(paintColorRv, paintSettingsBean.getColor(), position);
        seekBarListener(paintswSb, paintOSb, paintSettingsBean, position);
    }

    /**
     * Builds a fresh shape list for the tool at itPosition, marking the entry equal to type. A
     * null type leaves nothing marked.
     */
    private void initTypeList(RecyclerView paintTypeRv, String type, int itPosition) {
        List<PaintSettingsBean> list = new ArrayList<PaintSettingsBean>();
        //笔画
        PaintSettingsBean paintSettingsBean1 = new PaintSettingsBean();
        paintSettingsBean1.setType("shapePencil");
        paintSettingsBean1.setSelect(("shapePencil").equals(type));

        //指示线
        PaintSettingsBean paintSettingsBean2 = new PaintSettingsBean();
        paintSettingsBean2.setType("indicate_line");
        paintSettingsBean2.setSelect(("indicate_line").equals(type));

        //线
        PaintSettingsBean paintSettingsBean3 = new PaintSettingsBean();
        paintSettingsBean3.setType("line");
        paintSettingsBean3.setSelect(("line").equals(type));

        //正方形
        PaintSettingsBean paintSettingsBean4 = new PaintSettingsBean();
        paintSettingsBean4.setType("square");
        paintSettingsBean4.setSelect(("square").equals(type));

        //圈出
        PaintSettingsBean paintSettingsBean5 = new PaintSettingsBean();
        paintSettingsBean5.setType("circle");
        paintSettingsBean5.setSelect(("circle").equals(type));

        list.add(paintSettingsBean1);
        list.add(paintSettingsBean2);
        list.add(paintSettingsBean3);
        list.add(paintSettingsBean4);
        list.add(paintSettingsBean5);

        M_PostilPaintTypeAdapter m_adapter = new M_PostilPaintTypeAdapter(list);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                list.get(position).setSelect(true);
                // Writes the shape back into the tool entry. Drawing is then restarted so the new
                // shape is applied right away.
                postilList.get(itPosition).setChildType(list.get(position).getType());
                startDownPostil(postilList.get(itPosition));
                m_adapter.notifyDataSetChanged();
            }
        });
        paintTypeRv.setLayoutManager(new GridLayoutManager(M_MuPDFActivity.this, 5, LinearLayoutManager.VERTICAL, false));
        paintTypeRv.setAdapter(m_adapter);
    }

    /**
     * Builds the colour swatches and marks the one equal to color. A colour outside these five
     * leaves none marked.
     */
    private void initColorList(RecyclerView paintColorRv, String color, int itPosition) {
        List<PaintSettingsBean> list = new ArrayList<PaintSettingsBean>();
        //黄
        PaintSettingsBean paintSettingsBean1 = new PaintSettingsBean();
        paintSettingsBean1.setColor("#FFFF02");
        paintSettingsBean1.setSelect(("#FFFF02").equals(color));

        //绿
        PaintSettingsBean paintSettingsBean2 = new PaintSettingsBean();
        paintSettingsBean2.setColor("#4ED785");
        paintSettingsBean2.setSelect(("#4ED785").equals(color));

        //紫
        PaintSettingsBean paintSettingsBean3 = new PaintSettingsBean();
        paintSettingsBean3.setColor("#CD96FF");
        paintSettingsBean3.setSelect(("#CD96FF").equals(color));

        //橙
        PaintSettingsBean paintSettingsBean4 = new PaintSettingsBean();
        paintSettingsBean4.setColor("#FF8000");
        paintSettingsBean4.setSelect(("#FF8000").equals(color));

        //红
        PaintSettingsBean paintSettingsBean5 = new PaintSettingsBean();
        paintSettingsBean5.setColor("#FF3029");
        paintSettingsBean5.setSelect(("#FF3029").equals(color));

        list.add(paintSettingsBean1);
        list.add(paintSettingsBean2);
        list.add(paintSettingsBean3);
        list.add(paintSettingsBean4);
        list.add(paintSettingsBean5);

        M_PostilPaintColorAdapter m_adapter = new M_PostilPaintColorAdapter(list);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                list.get(position).setSelect(true);
                postilList.get(itPosition).setColor(list.get(position).getColor());
                m_adapter.notifyDataSetChanged();
                // The main tool list is refreshed too, so its icon picks up the new colour.
                m_adapter1.notifyDataSetChanged();
            }
        });
        paintColorRv.setLayoutManager(new GridLayoutManager(M_MuPDFActivity.this, 5, LinearLayoutManager.VERTICAL, false));
        paintColorRv.setAdapter(m_adapter);
    }

    /**
     * Both bars write their progress straight into postilList at itPosition. Stroke width is a
     * plain number, and opacity is a percent.
     */
    private void seekBarListener(SeekBar paintswSb, SeekBar paintOSb, PaintSettingsBean paintSettingsBean, int itPosition) {
        paintswSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swNumber.setText(progress + "");
                postilList.get(itPosition).setSw(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        paintOSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                oNumber.setText(progress + "%");
                postilList.get(itPosition).setO(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Listeners are attached before setProgress so the bars track this tool. The labels are
        // still set by hand because setProgress does not call the listener when the value is
        // unchanged.
        swNumber.setText(paintSettingsBean.getSw() + "");
        paintOSb.setProgress(paintSettingsBean.getO());
        paintswSb.setProgress(paintSettingsBean.getSw());
        oNumber.setText(paintSettingsBean.getO() + "%");

    }

    //获取当前页的批注并显示
    private void m_getPostil() {
        M_ZLog.log("getPostil:getPostil() called p_code:" + m_p_code);
        if (!isShowPostil) {
            return;
        }
        int displayedIndex = mDocView.getDisplayedViewIndex();
        int pageNo;
        if (displayedIndex < core.countPages()) {
            pageNo = displayedIndex;
        } else {
            pageNo = core.countPages() - 1;
        }
        // Pages are sent 1-based: index 0 is requested as page "1".
        pageNo += 1;
        if (displayedIndex >= core.countPages()) {
            return;
        }
        String fileId = m_getFileId();
        String page = "" + pageNo;
        M_DocSrcXML docXml = newXml;
        // Until newXml has been loaded, the annotation time is sent as 0.
        M_PostilUtil.m_getPostil(this, fileId, page, docXml == null ? 0L : docXml.getAnnotate_time().longValue(),
                new M_PostilUtil.M_PostilUtilCallBack<PostilDB>() {
            @Override
            public void onHandleSuccess(PostilDB o) {
                if (null != mDocView && null != core) {
                    // The page is read again here because the user may have moved on while the
                    // request was pending. Boxes are applied only when the reply's page equals the
                    // page now shown.
                    int curPage = mDocView.getDisplayedViewIndex();
                    M_ZLog.log("onHandleSuccess:");

                    if (curPage >= core.countPages()) {
                        curPage = core.countPages() - 1;
                    }
                    curPage += 1;
                    if (M_PostilUtil.m_isHasPostilDetails(o) && Integer.parseInt(o.getM_page()) == curPage) {
                        M_MuPDFPageView m_muPDFPageView = (M_MuPDFPageView) mDocView.getDisplayedView();
                        if (null != m_muPDFPageView) {
                            m_muPDFPageView.setPostilBoxes(o.getM_postilDetails());
                        }
                    }
                }
            }

            @Override
            public void onHandleFailure(PostilDB o) {
            }

        });
    }

    private M_DocSrcXML newXml;

    /**
     * The info request is only made when a cached srcDoc.xml exists for m_p_code. A network
     * failure and a missing cache both still report success, so the caller carries on with newXml
     * as it was.
     */
    private void getFileNewInfo(M_RequestCallBack<String> m_requestCallBack) {

        File srcXmlFile = new File(M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator +
                m_p_code + File.separator + "srcDoc.xml");
        if (srcXmlFile.exists()) {
            M_RequestParams m_requestParams = new M_RequestParams();
            m_requestParams.m_addBodyParameter("act", "info");
            m_requestParams.m_addBodyParameter("p_code", m_p_code);
            M_AppContext.getOkHttpUtils().m_getAsyn(M_AppContext.getWebRoot() + "doc.php", m_requestParams, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        // The reply is Base64 text, decoded with the platform default charset.
                        // When it decodes to empty text, the callback is never called.
                        String txt = new String(M_Base64.decode(s));
                        M_ZLog.e("文档信息:" + txt);
                        if (!TextUtils.isEmpty(txt)) {
                            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
                            // 不解析外部实体
                            xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                            M_DocMessXMLHandler docMessXMLHandler = new M_DocMessXMLHandler();
                            xmlReader.setContentHandler(docMessXMLHandler);
                            xmlReader.parse(new InputSource(new StringReader(txt)));
                            M_DocSrcXML m_docSrcXML = docMessXMLHandler.m_getFeed();
                            newXml = m_docSrcXML;
                            M_ZLog.e("文档信息:" + new Gson().toJson(newXml));
                            m_requestCallBack.onSuccess("");
                        }
                    } catch (Exception e) {
                        // Parse errors are rethrown unchecked, and m_requestCallBack is not called
                        // on that path.
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_requestCallBack.onSuccess("");
                }
            });
        } else {
            m_requestCallBack.onSuccess("");
        }
    }

    /**
     * A valid p_code always takes precedence as the id. Otherwise the file MD5 is used.
     */
    private String m_getFileId() {

        //本地文档没有MD5时先计算文件MD5
        if (!m_isReadOnLine && M_StringUtils.m_isEmptyString(m_md5) && M_StringUtils.m_isNotEmptyString(m_local_path)) {
            try {
                m_md5 = M_Md5Util.getFileMD5String(new File(m_local_path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String fileId = "";
        if (M_BaseUtil.m_isP_code(m_p_code)) {
            fileId = m_p_code;
        } else {
            fileId = m_md5;
        }
        M_ZLog.log("getFileId: fileId:" + fileId);
        return fileId;
    }

    //计算矩形转化String
    private String m_postilRect(ArrayList<RectF> arrPost) {

        ArrayList<Float> arr_l = new ArrayList<Float>();
        ArrayList<Float> arr_t = new ArrayList<Float>();
        ArrayList<Float> arr_r = new ArrayList<Float>();
        ArrayList<Float> arr_b = new ArrayList<Float>();
        ArrayList<RectF> arr_rect = new ArrayList<RectF>();

        StringBuffer m_postilBoxesArr = new StringBuffer();
        for (RectF rectF : arrPost) {
            arr_l.add(rectF.left);
            arr_t.add(rectF.top);
            arr_r.add(rectF.right);
            arr_b.add(rectF.bottom);
        }

        if (arrPost.size() != 0) {
            Float l = Collections.min(arr_l);
            Float t = Collections.min(arr_t);
            Float r = Collections.max(arr_r);
            Float b = Collections.max(arr_b);


            RectF rectF1 = new RectF(l, t, r, b);

            arr_rect.add(rectF1);
            m_postilBoxesArr.append(l + "," + t + "," + r + "," + b);
        }


        return m_postilBoxesArr.toString();
    }


    /**
     * Turns each rect into a zero-height horizontal segment at its vertical middle. For example,
     * (0,10,100,30) becomes (0,20,100,20).
     */
    public static ArrayList<RectF> PencilListToSt(List<RectF> mDraw) {
        ArrayList<RectF> arr = new ArrayList<>();
        for (RectF rectF : mDraw) {
            arr.add(new RectF(rectF.left, rectF.top + (rectF.bottom - rectF.top) / 2, rectF.right, rectF.top + (rectF.bottom - rectF.top) / 2));
        }
        return arr;
    }

    /**
     * Creates the synthesizer from the saved TTS settings and clears m_needInitTTS. m_ttsShutdown
     * sets it again, so a later use knows to rebuild.
     */
    private void m_initBaiduTTS() {
        SharedPreferences sharedPreferences1 = getSharedPreferences("TXT_TTS_SETTINGS", MODE_PRIVATE);

        sharedPreferences1 = getSharedPreferences("TXT_TTS_SETTINGS", MODE_PRIVATE);

        UiMessageListener listener = new UiMessageListener(mainHandler);
        Map<String, String> params = getParams_2();

        InitConfig initConfig1 = new InitConfig(M_AppContext.appId_baidu_tts, M_AppContext.appKey_baidu_tts, M_AppContext.secretKey_baidu_tts, ttsMixMode, offlineVoice, params, listener);
        synthesizer = new NonBlockSyntherizer(this, initConfig1, mainHandler);
        m_needInitTTS = false;
    }

    /**
     * Speaker and speed come from saved preferences, defaulting to "0" and "5". Volume and pitch
     * are always "5".
     */
    protected Map<String, String> getParams_2() {


        SharedPreferences sharedPreferences1 = getSharedPreferences("TXT_TTS_SETTINGS", MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();
        // 发音人和语速取自设置
        params.put(SpeechSynthesizer.PARAM_SPEAKER, sharedPreferences1.getString("voicer_preference", "0"));
        params.put(SpeechSynthesizer.PARAM_VOLUME, "5");

        params.put(SpeechSynthesizer.PARAM_SPEED, sharedPreferences1.getString("speed_preference", "5"));
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        return params;
    }

    private Handler mainHandler;

    private boolean m_needInitTTS;

    private AudioManager mAudioManager;

    /**
     * Does nothing unless both the audio manager and the listener are present.
     */
    private void releaseTheAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (mAudioManager != null && listener != null) {
            mAudioManager.abandonAudioFocus(listener);
        }
    }

    /**
     * Playback is stopped before the engine is released. This needs synthesizer to have been
     * created by m_initBaiduTTS.
     */
    private void m_ttsShutdown() {
        m_ttsStop();


        synthesizer.release();
        m_needInitTTS = true;

    }

}
