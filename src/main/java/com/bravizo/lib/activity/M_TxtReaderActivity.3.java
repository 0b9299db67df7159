package com.bravizo.lib.activity;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_FlipperLayout;
import com.bravizo.lib.holder.TxtPageViewHolder;
import com.bravizo.lib.model.db.M_DocLocal;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.model.db.M_TxtState;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.popup.M_TxtSettingsPopupWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.service.M_BuildTxtIndexService;
import com.bravizo.lib.txtreader.control.InitConfig;
import com.bravizo.lib.txtreader.control.NonBlockSyntherizer;
import com.bravizo.lib.txtreader.listener.UiMessageListener;
import com.bravizo.lib.util.CharsetDetectorLocal;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_Md5Util;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that reads a local txt file page by page. It keeps a per-user reading log, shows or
 * builds chapter indices through M_BuildTxtIndexService, and sets up Baidu speech synthesis for
 * read-aloud.
 */
public class M_TxtReaderActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected,
        M_FlipperLayout.M_FlipperTouchListener, M_FlipperLayout.M_FlipperChooseListener,
        View.OnClickListener, M_TxtSettingsPopupWindow.OnTxtSettingChangeListener,
        M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    private boolean m_orientationState_isLandscape;
    private int m_themeStyleType;
    private boolean m_isBulidingPageFinish;
    private boolean m_isBulidingIndexFinish;
    private boolean m_isSavingPage;
    private View m_parent;
    String m_filePath;
    private int m_parentHeight;
    private boolean m_isFirstInitView;
    String m_md5;

    public DbUtils m_dbUtils;
    M_ReadingLog readingLog;
    private M_BookPageFactory pagefactory;
    private String mFileName;
    private SeekBar mPageSlider;

    TxtPageViewHolder m_preView;
    TxtPageViewHolder m_curView;
    TxtPageViewHolder m_nextView;

    private SeekBar m_BuildingPageSlider;
    private List<M_TxtIndex> m_txtIndices;
    private int m_txtBuildingIndicesIndex;
    private boolean m_toBuildIndexAfterBindService;// 绑定服务
    private M_TxtState m_txt_state;
    private ProgressBar m_create_indices_progress;
    final String font[];
    final String paragraph_gap[];
    final String line_gap[];
    private int fontNum;

    private int m_width;
    private int m_height;

    private int m_paragraphStyleType;// 段落间距

    // 这里import 入的是 android.os.Handler
    protected Handler mainHandler;
    protected NonBlockSyntherizer synthesizer;
    protected TtsMode ttsMixMode;
    protected String offlineVoice; // 离线发言人

    private boolean m_needInitTTS;

    private void m_initBaiduTTS() {
        // Preferences must be loaded before getParams_2, which reads speaker and speed from them.
        mSharedPreferences = getSharedPreferences("TXT_TTS_SETTINGS",
                Activity.MODE_PRIVATE);// 把本地配置文件当成实例对象，操作他内部结构
        UiMessageListener listener = new UiMessageListener(mainHandler);
        Map<String, String> params = getParams_2();
        InitConfig initConfig = new InitConfig(M_AppContext.appId_baidu_tts,
                M_AppContext.appKey_baidu_tts, M_AppContext.secretKey_baidu_tts, ttsMixMode,
                offlineVoice, params, listener);
        synthesizer = new NonBlockSyntherizer(this, initConfig, mainHandler);
        // Cleared only after the synthesizer is built, so a denied permission leaves TTS marked as
        // still needed.
        m_needInitTTS = false;
    }

    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = {Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};

            ArrayList<String> toApplyList = new ArrayList<String>();

            for (String perm : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                        perm)) {
                    toApplyList.add(perm);
                    // 进入到这里代表没有权限.
                }
            }
            String tmpList[] = new String[toApplyList.size()];
            if (!toApplyList.isEmpty()) {
                // The request code 123 must match the case in onRequestPermissionsResult. There
                // m_initBaiduTTS runs only once every requested permission is granted.
                requestPermissions(toApplyList.toArray(tmpList), 123);
            } else {
                m_initBaiduTTS();
            }
        } else {
            m_initBaiduTTS();
        }

    }

    // 处理授权信息
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            case 123:
                // This re-checks each permission with checkSelfPermission instead of reading
                // grantResults. One missing permission shows the toast and returns, so TTS stays
                // uninitialised and m_needInitTTS stays true.
                for (String perm : permissions) {
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                            perm)) {
                        M_Toast.showToast(this, "请到权限管理中授予权限,否则部分功能将无法使用", 0);
                        return;
                    }
                }
                // 授权成功，或者权限已经有了。
                m_initBaiduTTS();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    private SharedPreferences mSharedPreferences;

    // 合成的参数
    protected Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER,
                mSharedPreferences.getString("voicer_preference", "0")); // 设置发音人

        // Volume and pitch are fixed at "5". Only speaker (default "0") and speed (default "5")
        // come from settings.
        params.put(SpeechSynthesizer.PARAM_VOLUME, "5"); // 设置音量
        params.put(SpeechSynthesizer.PARAM_SPEED,
                mSharedPreferences.getString("speed_preference", "5")); // 设置语速
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        return params;
    }

    private void m_checkInitView() {
        // With a navigation bar, setup is posted so it runs after m_parent has been laid out and
        // getHeight() returns its measured size. This branch calls initView on every call; the
        // other branch only on the first.
        if (M_BaseUtil.checkDeviceHasNavigationBar(this)) {
            m_parent.post(new Runnable() {

                @Override
                public void run() {
                    m_parentHeight = m_parent.getHeight();
                    M_ZLog.log("parent" + m_parentHeight);
                    initView();
                    m_setMarkState();
                }
            });
        } else {
            if (m_isFirstInitView) {
                initView();
                m_isFirstInitView = false;
            }
            m_setMarkState();
        }
    }

    public void initDB(Intent intent) {
        m_dbUtils = M_AppContext.getDbUtils();
        M_User user = M_AppContext.getM_user();
        String m_pCodeStr = intent.getData().getEncodedPath();
        m_pCodeStr = Uri.decode(m_pCodeStr);

        try {
            addToLocalhost(new File(m_pCodeStr));
            M_ZLog.log("本地文件添加到localhost成功");
        } catch (DbException e1) {
            e1.printStackTrace();
            M_ZLog.log("本地文件添加到localhost失败");
        }
        // The file name is everything after the last '/', or the whole path when there is none:
        // "/sdcard/a.txt" gives "a.txt".
        int character = m_pCodeStr.lastIndexOf('/');
        String mFileName;
        if (character == -1) {
            mFileName = m_pCodeStr;
        } else {
            mFileName = m_pCodeStr.substring(character + 1);
        }
        // The local mFileName shadows the field; its value is copied into the field here.
        this.mFileName = new String(mFileName);
        // The shared static m_p_code is set before the query below, which filters on it.
        M_DocSrcStateUtil.m_p_code = m_pCodeStr;
        try {
            readingLog = m_dbUtils.findFirst(Selector
                    .from(M_ReadingLog.class)
                    .where("username", "=", user.getUsername())
                    .and("file_path", "=", M_DocSrcStateUtil.m_p_code));
            if (readingLog == null) {
                readingLog = new M_ReadingLog();
                readingLog.setUsername(user.getUsername());
                readingLog.setDate(new Date());

                // Format is the last three characters of the path, not lowercased here:
                // "/sdcard/a.txt" gives "txt".
                readingLog.setDocformat(m_pCodeStr.substring(m_pCodeStr.length() - 3,
                        m_pCodeStr.length()));
                readingLog.setM_file_path(m_pCodeStr);
                readingLog.setPage(0);
                readingLog.setTitle(mFileName.substring(0, mFileName.lastIndexOf(".")));
                m_dbUtils.save(readingLog);
                // After saving, the row is read back with the same username and path filter, so
                // readingLog holds the stored record.
                readingLog = m_dbUtils.findFirst(Selector
                        .from(M_ReadingLog.class)
                        .where("username", "=", user.getUsername())
                        .and("file_path", "=", M_DocSrcStateUtil.m_p_code));

            } else {
                readingLog.setDate(new Date());
                // Only the date column is written back for an existing log.
                m_dbUtils.update(readingLog, "date");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        initUI();

        SharedPreferences sharedPreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);// 把本地配置文件当成实例对象，操作他内部结构
        fontNum = sharedPreferences.getInt("READER_TXT_FONT_SIZE", 4);
        // A stored font index at or past the end of font falls back to the middle entry, e.g. 9
        // sizes give index 4.
        if (fontNum >= font.length) {
            fontNum = font.length / 2;
        }
        m_themeStyleType = sharedPreferences.getInt("READER_TXT_COLOR_MODE", 0);
        m_paragraphStyleType = sharedPreferences.getInt("READER_TXT_PARAGRAPH_MODE", 2);

        m_preView = new TxtPageViewHolder();
        m_curView = new TxtPageViewHolder();
        m_nextView = new TxtPageViewHolder();
        m_initVerticalRVAdapter();
        m_initVerticalRV();
        init_txt_reader();
    }

    private void addToLocalhost(File file) throws DbException {
        if (m_dbUtils == null)
            m_dbUtils = M_AppContext.getDbUtils();
        M_DocLocal doc = m_dbUtils.findFirst(Selector
                .from(M_DocLocal.class)
                .where("file_path", "=",
                        Uri.decode(Uri.encode(file.getPath()))).and("username", "=", M_AppContext.getM_user().getUsername()));
        if (doc == null) {
            doc = new M_DocLocal();
            String filename = file.getName();
            // Format is the last three characters of the name, lowercased, e.g. "a.TXT" gives
            // "txt".
            doc.setDocformat(file.getName().substring(filename.length() - 3, filename.length()).toLowerCase());
            doc.setDate(new Date());
            doc.setFile_path(Uri.decode(Uri.encode(file.getPath())));
            doc.setUsername(M_AppContext.getM_user().getUsername());
            // The title drops the last four characters, which takes off a dot plus a three-letter
            // extension: "notes.txt" gives "notes".
            doc.setTitle(file.getName().substring(0,
                    filename.length() - 4));
            M_ZLog.log("文件类型为：" + doc.getDocformat());
            M_ZLog.log("文件名为：" + doc.getTitle());
            m_dbUtils.save(doc);
        } else {
            M_ZLog.log("文件" + file.toString() + "已存在");
        }
    }

    public void init_txt_reader() {
        // The page factory is sized from m_width and m_height as they stand when the reader is
        // built.
        pagefactory = new M_BookPageFactory(m_width, m_height);
        pagefactory.m_dead(false);

        m_initThemeStyleChange(m_themeStyleType);

        Intent intent = getIntent();
        final String path = Uri.decode(intent.getData().getEncodedPath());
        m_md5 = intent.getStringExtra("md5");
        m_filePath = path;

        File file = new File(path);
        if (file.exists()// 判断SD卡上文件是否存在
                ) {
            // If the file cannot be read, the charset falls back to GBK. The MD5 is computed from
            // the file only when the intent carries no "md5" extra.
            String mStrCharsetName = "";
            try {
                if (m_md5 == null) {
                    m_md5 = M_Md5Util.getFileMD5String(file);
                }
                mStrCharsetName = CharsetDetectorLocal
                        .detectChineseCharset(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mStrCharsetName = "GBK";
            } catch (IOException e) {
                e.printStackTrace();
                mStrCharsetName = "GBK";
            }

            if (path != null) {
                pagefactory.setMd5(m_md5);
                if (M_AppContext.m_btis != null)
                    M_AppContext.m_btis.setCurMd5(m_md5);
                pagefactory.setM_strCharsetName(mStrCharsetName);

                // Database reads run on the thread pool. All view and page-factory updates stay in
                // onPostExecute on the main thread.
                new AsyncTask<Void, Integer, M_TxtPage>() {

                    @Override
                    protected M_TxtPage doInBackground(Void... params) {
                        try {
                            m_txt_state = M_AppContext
                                    .getDbUtils()
                                    .findFirst(
                                            Selector.from(M_TxtState.class).where("md5", "=", m_md5)
                                    );
                            // Indices are read from the database only when none are held in
                            // memory, so a list already loaded is kept.
                            if (m_txtIndices == null || m_txtIndices.size() == 0) {
                                try {
                                    m_txtIndices = M_AppContext
                                            .getDbUtils()
                                            .findAll(
                                                    Selector.from(M_TxtIndex.class).where("md5",
                                                            "=", m_md5));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            // With no stored page info, readingLog.getPage() is a character
                            // position (onPostExecute passes it to m_turnToPosition). The loop
                            // keeps the last index whose start is at or before that position and
                            // never breaks, so it assumes ascending start positions: starts 0,
                            // 1000, 5000 with position 3000 give index 1.
                            if (m_NotHasPageInfo()) {
                                if (m_txtIndices.size() > 0
                                        && readingLog.getPage() > 0) {
                                    for (int i = 0; i < m_txtIndices.size(); i++) {
                                        if (readingLog.getPage() >= m_txtIndices.get(i)
                                                .getM_start_position())
                                            m_txtBuildingIndicesIndex = i;
                                    }
                                } else
                                    m_txtBuildingIndicesIndex = 0;
                                pagefactory.m_setBuildingMode(true);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        M_TxtPage m_txt_page = m_getBeginPosition(readingLog
                                .getPage());
                        return m_txt_page;
                    }

                    @Override
                    protected void onPostExecute(M_TxtPage m_txt_page) {
                        super.onPostExecute(m_txt_page);
                        // Without page info the saved value is a position. With page info,
                        // portrait turns by page number and landscape by start position, because
                        // page numbers are only used in portrait. A missing page record opens page
                        // 0.
                        if (m_NotHasPageInfo()) {

                            pagefactory.m_turnToPosition(readingLog.getPage());
                        } else {
                            if (m_txt_page != null) {
                                if (!m_isLandscapeMode())
                                    pagefactory.m_turnToPage(m_txt_page
                                            .getM_page_num());
                                else
                                    pagefactory.m_turnToPosition(m_txt_page
                                            .getM_start_position());
                            } else {
                                pagefactory.m_turnToPage(0);
                            }
                        }
                        pagefactory.setFileName(mFileName);
                        pagefactory.openbook(path);
                        pagefactory.setFontSize(Integer
                                .parseInt(font[fontNum]));
                        // Paragraph gap and line gap are both picked by the same
                        // m_paragraphStyleType index.
                        pagefactory
                                .setM_mParagraphGap(Integer
                                        .parseInt(paragraph_gap[m_paragraphStyleType]));
                        pagefactory.setM_mSpaceSize(Integer
                                .parseInt(line_gap[m_paragraphStyleType]));
                        M_ZLog.log("总长度：" + readingLog.getPagecount());
                        M_ZLog.log("当前长度：" + readingLog.getPage());
                        if (m_NotHasPageInfo()) {
                            if (M_AppContext.m_btis != null) {
                                M_BuildTxtIndexService.M_BuildTxtIndexTask buildTxtIndexTask = (M_BuildTxtIndexService.M_BuildTxtIndexTask) M_AppContext.m_btis
                                        .getM_buildTxtIndexTaskMap().get(m_md5);
                                // A build task already held for this md5 is reused only if it ran
                                // with the same font size and paragraph style. Any difference
                                // starts a fresh index build, because page breaks depend on both.
                                if (buildTxtIndexTask == null
                                        || (buildTxtIndexTask.m_fontSize != Integer
                                        .parseInt(font[fontNum]))
                                        || (buildTxtIndexTask.m_paragraphStyleType != m_paragraphStyleType)) {
                                    M_ZLog.log("当前txt没有生成过目录");
                                    M_AppContext.m_btis.m_buildNewIndex(
                                            m_filePath, pagefactory,
                                            Integer.parseInt(font[fontNum]),
                                            m_paragraphStyleType);
                                } else {
                                    // These broadcast-style state strings decide what the UI
                                    // shows. While building, the page slider is swapped for the
                                    // progress bar. Once pages are finished, both finish flags are
                                    // set.
                                    switch (buildTxtIndexTask.getM_doWhat()) {
                                        case "com.bravizo.lib.BUILD_TXT_INDEX_START":
                                        case "com.bravizo.lib.BUILD_TXT_INDEX_ING":
                                            mPageSlider.setVisibility(View.GONE);
                                            m_create_indices_progress
                                                    .setVisibility(View.VISIBLE);
                                            m_isBulidingPageFinish = false;
                                            break;
                                        case "com.bravizo.lib.BUILD_TXT_SAVING_PAGE":
                                            m_isSavingPage = true;
                                            pagefactory.m_setSavingPageMode(true);
                                            break;
                                        case "com.bravizo.lib.BUILD_TXT_PAGE_FINISH":
                                            m_isSavingPage = false;
                                            pagefactory
                                                    .m_setSavingPageMode(false);
                                            mPageSlider.setVisibility(View.VISIBLE);
                                            m_create_indices_progress
                                                    .setVisibility(View.GONE);
                                            m_isBulidingPageFinish = true;
                                            m_isBulidingIndexFinish = true;
                                            break;
                                        case "com.bravizo.lib.BUILD_TXT_INDEX_FINISH":
                                            m_hasIndexWithoutPageState();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                // No build service is available yet. It is bound here, and the
                                // flag records that the index build has not been started.
                                M_ZLog.log("当前txt没有生成过目录");
                                m_bindBuildIndexService();
                                m_toBuildIndexAfterBindService = true;
                            }
                        } else {
                            // With stored page info, the page count comes from m_txt_state and no
                            // index build is needed.
                            mPageSlider.setVisibility(View.VISIBLE);
                            m_create_indices_progress.setVisibility(View.GONE);
                            pagefactory.setM_page_count(m_txt_state.getM_pageCount());
                            m_isBulidingPageFinish = true;
                            m_isBulidingIndexFinish = true;
                        }
                        initCurPreNextPage();
                        m_initTxtMode();
                        m_setPageSliderProgress();
                        if (m_isLandscapeMode()) {
                            // Scans backwards and stops at the first index whose start is at or
                            // before the current page's beginning, so the slider shows the chapter
                            // holding the visible text. If nothing matches, the earlier
                            // m_txtBuildingIndicesIndex stays.
                            for (int i = m_txtIndices.size() - 1; i >= 0; i--) {
                                if (pagefactory.getCurPostionBeg() >= m_txtIndices
                                        .get(i).getM_start_position()) {
                                    m_txtBuildingIndicesIndex = i;
                                    break;
                                }
                            }
                            m_BuildingPageSlider
                                    .setProgress(m_txtBuildingIndicesIndex);
                        }
                        // This records the orientation the pages were laid out for.
                        m_orientationState_isLandscape = m_isLandscapeMode();
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                M_Toast.showToast(M_TxtReaderActivity.this,
                        "电子书不存在！可能已经删除", Toast.LENGTH_SHORT);
                finish();
            }
        } else {
            M_Toast.showToast(this, "电子书不存在！可能已经删除",
                    Toast.LENGTH_SHORT);
            finish();
        }
    }

}
