package com.bravizo.reader.core;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.popup.M_ReaderMoreMenuPopupOnlineWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.xdflib.XdfCore;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport,
        M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    /* The core rendering instance */
    Doc88Core core;
    /* Alphabetic name of document */
    private String m_fileName;
    private String m_FilePath;
    private String m_DownloadFilePath;
    public String m_local_path;
    public boolean isMobiToEpub;
    public boolean m_isReadOnLine;
    public boolean m_isRuning;
    public Timer m_Timer;
    public String m_p_id;
    public String m_file_id;
    public String m_work_id;
    public String m_book_id;
    public String m_password;
    public M_SrcFileOperation m_sfoperation;
    public boolean m_can_upload;
    private int requestCount;
    public boolean m_is_my_work;
    public boolean m_is_my_selected;
    public boolean m_is_task_work;
    public String m_p_code;
    public boolean m_cound_share;
    private static Handler m_Handler;
    public boolean isShowPostil;
    public boolean m_is_xdf;
    public boolean m_isFirstIn;
    public boolean m_isOpenByOthers;
    public boolean m_isNeedsPassword;
    public boolean m_hasOnlineDoc;// 是否在线文档
    public boolean m_hasLocalDoc;// 是否本地文档
    public M_FileService m_fileService;
    public DbUtils m_dbUtils;

    public String outUriPath;

    M_MyReaderActionReceiver m_receiver;

    M_MuPDFPageAdapter m_adapter;

    private Bundle onCreateBundle;

    AlertDialog.Builder mAlertBuilder;

    boolean m_is_third_part;

    M_ReaderMoreMenuPopupOnlineWindow m_popup_more;


    public void init() {

        // 全面屏刘海
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //让应用主动使用刘海区（默认不使用）
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        m_is_my_work = getIntent().getBooleanExtra("is_my_work", false);
        m_is_my_selected = getIntent().getBooleanExtra("is_my_selected", false);
        m_is_task_work = getIntent().getBooleanExtra("is_task_work", false);
        m_local_path = getIntent().getStringExtra("local_path");

        outUriPath = getIntent().getStringExtra("outUriPath");
        isMobiToEpub = getIntent().getBooleanExtra("isMobiToEpub", false);

        String mime = getIntent().getStringExtra("format");
        isShowPostil = !("epub".equals(mime) || "xdf".equals(mime));

        boolean keepOn = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE).getBoolean("KEEP_SCREEN_ON", true);
        if (keepOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        M_Doc88Api.getVipStatus(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String responseInfo) {

            }

            @Override
            public void onFailure(Exception error, Request request) {

            }
        });

        if (M_AppContext.m_search_json_map != null)
            M_AppContext.m_search_json_map.clear();
        M_AppContext.m_search_json_map = new HashMap<>();

        EventBus.getDefault().register(this);

        setContentView(R.layout.reader_loading);
        final View m_back_bar = findViewById(R.id.doc_reader_back_bar);
        findViewById(R.id.loading_progress_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_back_bar.getVisibility() == View.VISIBLE) {
                    m_back_bar.setVisibility(View.GONE);
                } else {
                    m_back_bar.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.doc_reader_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDestroyDo();
                finish();
            }
        });
        m_Handler = new MyHandler(this);
        m_receiver = new M_MyReaderActionReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.bravizo.lib.UPDATE_ACTION");
        mFilter.addAction("com.bravizo.lib.UPDATE_PAGE_HQ");
        mFilter.addAction("com.bravizo.lib.READ_SEARCH_ONLINE");
        mFilter.addAction("com.bravizo.lib.AFTER_READ_SEARCH_ONLINE");
        mFilter.addAction("com.bravizo.lib.DOWNLOAD_DOC_FINISH");
        mFilter.addAction("com.bravizo.lib.CACHE_DOC_FINISH");
        mFilter.addAction("com.bravizo.lib.UPLOAD_DOC_FINISH");
        mFilter.addAction("com.bravizo.lib.UPLOAD_DOC_STOP");
        mFilter.addAction("com.bravizo.lib.UPLOAD_DOC_CANCEL");
        registerReceiver(m_receiver, mFilter);

        m_binderService();
        Intent oldIntent = getIntent();
        String path = Uri.decode(Uri.encode(oldIntent.getData().toString()));
        if (path != null && path.contains("?timestamp=")) {
            oldIntent.setData(Uri.parse(path.substring(0, path.lastIndexOf("?"))));
        }
        m_p_code = getIntent().getStringExtra("p_code");
        m_p_id = getIntent().getStringExtra("p_id");
        m_cound_share = getIntent().getBooleanExtra("cound_share", true);
        m_file_id = getIntent().getStringExtra("file_id");
        m_work_id = getIntent().getStringExtra("work_id");
        m_book_id = getIntent().getStringExtra("book_id");
        m_password = getIntent().getStringExtra("password");
        File local_file = null;
        if (m_local_path != null) {
            local_file = new File(m_local_path);
        }
        if (local_file != null && local_file.exists()) {
            m_DownloadFilePath = m_local_path;
        } else {
            m_local_path = "";
        }
        M_AppContext.m_p_code = m_p_code;
        m_sfoperation = new M_SrcFileOperation(this);
        if (m_file_id != null && m_file_id.length() > 0) {
            m_sfoperation.m_setFileId(m_file_id);
        }
        m_fileService = M_AppContext.getM_fileService();
        timerTask();
        m_isReadOnLine = false;
        final Uri originalUri = oldIntent.getData();
        if (Uri.decode(originalUri.getEncodedPath()).trim().toLowerCase().endsWith(".ybs")) {
            m_isReadOnLine = m_p_code != null && m_p_code.length() > 0;
        }
        if (Uri.decode(originalUri.getEncodedPath()).trim().toLowerCase().endsWith(".xdf")) {
            String xdfUri = Uri.decode(Uri.encode(originalUri.toString()));
            m_is_xdf = true;
            M_ZLog.log("xdf:" + xdfUri);
            try {
                if (!XdfCore.loadXdfArchive(xdfUri,
                        M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache")) {
                    m_toast("xdf解析错误");
                    onDestroyDo();
                    finish();
                    return;
                }
                String xdfInfo = XdfCore.loadXdfInfo(xdfUri);
                m_p_code = M_JsonUtil.m_getString(new JSONObject(xdfInfo), "p_code");
                M_ZLog.log("xdf解析成功");
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_isReadOnLine = true;
            String m_path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache"
                    + File.separator + m_p_code + File.separator;
            String srcDocPath = m_path + "srcDoc.xml";
            String docSrcPath = m_path + "docSrc.xml";
            File srcFile = new File(srcDocPath);
            File docFile = new File(docSrcPath);
            if (docFile.exists() && !srcFile.exists()) {
                docFile.renameTo(srcFile);
            }
            oldIntent.setData(Uri.parse(m_path + "doc.ybs"));
        }

        m_hasOnlineDoc = M_BaseUtil.m_isP_code(m_p_code);
        m_hasLocalDoc = m_local_path != null && m_local_path.length() > 0;
        if (!m_isReadOnLine)
            M_DocSrcStateUtil.m_p_code = m_local_path;
        else
            M_DocSrcStateUtil.m_p_code = m_p_code;

        try {
            m_dbUtils = M_AppContext.getDbUtils();
            M_Lib lib = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("p_id", "=", m_p_id)
                    .and("username", "=", M_AppContext.getM_user().getUsername()).orderBy("sort_d", true));
            if (lib != null && lib.getM_upload_state() == 3)
                m_can_upload = true;
        } catch (DbException e) {
            e.printStackTrace();
        }

        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initActivity();
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        M_BaseUtil.m_hideNavigationBar(this);
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        M_BaseUtil.m_hideNavigationBar(M_MuPDFActivity.this);
                    }
                });
            }
        });
        m_isRuning = true;
        if (m_adapter != null)
            m_adapter.onResume(m_p_code);
        if (m_Timer != null)
            m_Timer.cancel();
        m_Timer = new Timer();
        timerTask();

        if (M_AppContext.m_order_id != null && M_AppContext.m_order_id.length() > 0) {
            m_checkOrder();
        }

        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获得刘海属性
            NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    if (!notchScreenInfo.hasNotch) {

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.layoutInDisplayCutoutMode =
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                            lp.layoutInDisplayCutoutMode =
                                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                            getWindow().setAttributes(lp);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void m_onPaySuccessDo() {
        super.m_onPaySuccessDo();
        m_payDoc();
        M_AppContext.m_order_id = null;
        M_AppContext.m_is_paid_success = false;
        if (m_popup_more != null)
            m_popup_more.dismiss();
    }

    @Override
    public void m_onPayFalseDo() {
        super.m_onPayFalseDo();
        m_toast("服务器繁忙，请稍候确认支付结果");
        M_AppContext.m_order_id = null;
        M_AppContext.m_is_paid_success = false;
    }

    public void initActivity() {
        if (m_isFirstIn) {
            m_isFirstIn = false;

            m_is_third_part = getIntent().getBooleanExtra("is_third_part", false);

            if (m_p_code == null || m_p_code.equals("")) {
                M_ZLog.log("通过文件管理器直接打开");
                m_isOpenByOthers = true;
                initInCreate(onCreateBundle);
            } else {
                if (!m_isReadOnLine) {
                    initInCreate(onCreateBundle);
                } else {
                    // 先下载docSrcXML文件的代码
                    getFileNewInfo(new M_RequestCallBack<String>() {

                        @Override
                        public void onSuccess(String responseInfo) {
                            M_ZLog.log("在MuPDFActivity中调用，m_sfoperation.downloadDocSrcXML下载描述文件");
                            if (m_book_id == null)
                                m_sfoperation.downloadDocSrcXML(m_p_code);
                            else
                                m_sfoperation.downloadDocSrcXML(m_p_code, m_book_id, m_password);
                        }

                        @Override
                        public void onFailure(Exception error, Request request) {

                        }
                    });
                }
            }
        }
    }

    public void initInCreate(Bundle bundle) {
        Intent intent = getIntent();
        mAlertBuilder = new AlertDialog.Builder(this);
        if (core == null) {
            core = (Doc88Core) getLastNonConfigurationInstance();
            M_ZLog.log(getClass(), "core获取上一次切换窗口时的状态");
            if (bundle != null && bundle.containsKey("FileName")) {
                m_fileName = bundle.getString("FileName");
            }
        }
        if (core == null) {
            byte[] buffer = null;
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri.toString().startsWith("content://")) {
                    // 先把内容保存到本地文件，再按文件路径打开
                    String reason = null;
                    // true while the buffer has been allocated but not yet saved to a local file
                    boolean keepBuffer = false;
                    try {
                        InputStream is = getContentResolver().openInputStream(uri);
                        int len = is.available();
                        buffer = new byte[len];
                        keepBuffer = true;
                        is.read(buffer, 0, len);
                        is.close();

                        String filename = Uri.decode(uri.getEncodedPath());
                        int lastIndex = filename.lastIndexOf("/");
                        String nameStr = filename.substring(lastIndex + 1, filename.length());
                        if (nameStr != null && nameStr.startsWith(".")) {
                            nameStr = nameStr.substring(1, nameStr.length());
                        }
                        File f = M_FileService.createDownloadFile(nameStr);
                        String format = M_FileService.makeFileDir(f.getPath());
                        m_FilePath = format;
                        m_fileService.saveToWhere(m_FilePath, buffer);
                        keepBuffer = false;
                        uri = Uri.parse(m_FilePath);
                        intent.setData(uri);
                        buffer = null;
                    } catch (OutOfMemoryError e) {
                        System.out.println("Out of memory during buffer reading");
                        reason = e.toString();
                    } catch (Exception e) {
                        if (!keepBuffer) {
                            buffer = null;
                        }
                        System.out.println("Exception reading from stream: " + e);

                        // Handle view requests from the Transformer Prime's file manager
                        try {
                            Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                            if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                                String dataPath = cursor.getString(0);
                                if (dataPath == null) {
                                    reason = "Couldn't parse data in intent";
                                } else {
                                    uri = Uri.parse(dataPath);
                                }
                            }
                        } catch (Exception e2) {
                            System.out.println("Exception in Transformer Prime file manager code: " + e2);
                            reason = e2.toString();
                        }
                    }
                    if (reason != null) {
                        bundle.putString("cannot_open_reason", reason);
                        Message message = new Message();
                        message.what = 10;
                        message.setData(bundle);
                        m_Handler.sendMessage(message);
                        return;
                    }
                }

                if (buffer != null) {
                    core = openBuffer(buffer, intent.getType());
                } else {
                    M_ZLog.log(getClass(), "uri为实际路径，直接打开文件");
                    M_ZLog.log("即将打开文件路径为" + Uri.decode(uri.getEncodedPath()));
                    if (m_isOpenByOthers) {
                        try {
                            addToLocalhost(new File(Uri.decode(uri.getEncodedPath())));
                            M_ZLog.log("本地文件添加到localhost成功");
                        } catch (DbException e) {
                            e.printStackTrace();
                            M_ZLog.log("本地文件添加到localhost失败");
                        }
                    }
                    core = openFile(Uri.decode(Uri.encode(uri.toString())));
                }
                M_SearchTaskResult.set(null);
            }

            if (core != null && core.needsPassword()) {
                m_isNeedsPassword = true;
                SharedPreferences pm = getSharedPreferences("READER_PASSWORD_RECODE", MODE_PRIVATE);
                String pswd = pm.getString(getIntent().getStringExtra("md5"), "");
                if (!core.authenticatePassword(pswd)) {
                    Message message = new Message();
                    message.what = 11;
                    message.setData(bundle);
                    m_Handler.sendMessage(message);
                } else {
                    try {
                        if (!m_is_task_work)
                            initReadingLog();
                        if (m_hasOnlineDoc && !m_is_task_work)
                            m_uploadFoot();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 6;
                    message.setData(bundle);
                    m_Handler.sendMessage(message);
                    m_initDocInfo();
                }
                return;
            }
            if (core != null && core.countPages() == 0) {
                core = null;
            }
        }

        if (core == null) {
            if (m_p_code == null || m_p_code.equals("")
                    || m_p_code.substring(m_p_code.length() - 4, m_p_code.length() - 3).equals(".")) {
                M_Toast.showToast(this, "文档信息异常，加载失败", 0);
                return;
            }
            Message message = Message.obtain();
            Bundle msgBundle = new Bundle();
            msgBundle.putString("message", "文档尝试转码中，请稍候");
            message.setData(msgBundle);
            message.what = 8;
            m_Handler.sendMessage(message);
            if (m_p_code != null)
                m_sfoperation.clearTheDoc(m_p_code);

            if (requestCount > 4) {
                M_Toast.showToast(M_MuPDFActivity.this, "暂时无法查看，请稍候再试", 0);
                onDestroyDo();
                finish();
                return;
            }
            requestCount++;
            m_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    M_ZLog.log("等待5秒");
                    m_Handler.sendEmptyMessage(3);
                }
            }, 5000);
        } else {
            try {
                if (!m_is_task_work)
                    initReadingLog();
                if (m_hasOnlineDoc && !m_is_task_work)
                    m_uploadFoot();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = new Message();
            message.what = 6;
            message.setData(bundle);
            m_Handler.sendMessage(message);
            m_initDocInfo();
        }
    }
}
