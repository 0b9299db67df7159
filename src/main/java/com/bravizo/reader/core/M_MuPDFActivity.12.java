package com.bravizo.reader.core;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.listener.M_OnDocAddToDownloadClickListener;
import com.bravizo.lib.listener.M_OnDocAddToLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocDownload;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements
        M_FilePicker.FilePickerSupport,M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    /**
     * This is static and shared across instances; the download polling posts to it.
     */
    private static Handler m_Handler;
    private static CompositeDisposable m_compositeDisposable=new CompositeDisposable();
    /* The core rendering instance */
    Doc88Core core;
    AlertDialog.Builder mAlertBuilder;
    private M_AsyncTask<Void, Void, M_MuPDFAlert> mAlertTask;
    private boolean mButtonsVisible;
    private M_MuPDFReaderView mDocView;
    private String m_FilePath;
    M_MuPDFPageAdapter m_adapter;
    public DbUtils m_dbUtils;
    private String m_fileName;
    public M_FileService m_fileService;
    private String m_format;
    public boolean m_isUploading;//正在上传文档
    public boolean m_is_xdf;
    public M_SrcFileOperation m_sfoperation;
    private M_DocSrcXML m_xml;
    private Bundle onCreateBundle;
    M_ReadingLog readingLog;
    private TopBarMode mTopBarMode;
    private M_DocSrcXML newXml;
    public String m_p_code;
    public String m_local_path;
    public boolean m_isOpenByOthers;
    /**
     * This gates the 5-second xdf polling, so checks stop once it is false.
     */
    public boolean m_isRuning;

    //第三方应用打开的文档
    boolean m_is_third_part;

    enum TopBarMode {Main, Search, Annot, Delete, More, Accept};

    /**************访问下载XDF*****************/
    private void downLoadXdfNewClick() {
        SharedPreferences	settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
        // Guest users are asked to log in first. Logged-in users without VIP_STATE are offered VIP
        // instead of the download.
        if(M_AppContext.isDefaultUser()){
            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(this);
            builder.setMessage("您尚未登录\n该操作登录后下载xdf文件");
            builder.create().show();
        }else{
            if(settings.getBoolean("VIP_STATE", false)){
                onDownloadXdfClick(false);
            }
            else{
                m_confirmBuyVipWindow();
            }
        }
    }

    public void onDownloadXdfClick(final boolean isCheck) {
        M_Doc88Api.m_enterprise_xdf_download(m_p_code, false,new M_RequestCallBack<String>(){

            // A failed request does nothing, so the user gets no feedback and no retry is
            // scheduled.
            @Override
            public void onFailure(Exception e, Request request) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // result 0 means a link was issued: the document is queued for download and
                    // handed to the download service. Codes other than 0 and 7 only show the
                    // server's message.
                    if(M_JsonUtil.m_getInt(json, "result")==0){
                        String doclink = M_JsonUtil.m_getString(json, "doclink");
                        M_Doc doc=new M_Doc();
                        doc.setTitle(m_xml.getP_name());
                        doc.setDocformat("xdf");
                        doc.setP_code(m_xml.getP_code());
                        doc.setP_id(m_xml.getP_id());
                        doc.setImage(m_xml.getP_pic());
                        M_DocDownload docDown=new M_DocDownload(doc);
                        docDown.setM_download_url(doclink);
                        docDown.setUsername(M_AppContext.getM_user().getUsername());
                        M_OnDocAddToDownloadClickListener _list=new M_OnDocAddToDownloadClickListener(docDown,M_MuPDFActivity.this);
                        _list.onClick(null);
                        // The listener may return a different record from the one passed in, so
                        // the download URL is copied onto the returned one.
                        M_DocDownload addedDoc=_list.getM_doc();
                        addedDoc.setM_download_url(docDown.getM_download_url());
                        M_AppContext.getM_dds(M_MuPDFActivity.this.getApplication(), service -> {
                            service.m_addToDownloadList(addedDoc);
                            m_toast("已加入下载队列\n请到\"文件传输\"中查看");
                        });
                    }else if(!(M_JsonUtil.m_getInt(json, "result")==7)){
                        m_toast(M_JsonUtil.m_getString(json, "message"));
                    }
                    else if(M_JsonUtil.m_getInt(json, "result")==7 && m_isRuning){
                        if(!isCheck)
                            m_toast(M_JsonUtil.m_getString(json, "message"));
                        m_Handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                M_ZLog.log("等待5秒");
                                m_Handler.sendEmptyMessage(12);
                            }
                        }, 5000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    };

    @Override
    public boolean onSearchRequested() {
        // A search request while the search bar is already showing hides the bars; otherwise it
        // opens search mode.
        if (mButtonsVisible && mTopBarMode == TopBarMode.Search) {
            hideButtons();
        } else {
            showButtons();
            searchModeOn();
        }
        return super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        // Alerts are started only once a core exists; before the document loads, onStart does
        // nothing extra.
        if (core != null) {
            core.startAlerts();
            createAlertWaiter();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void m_doBack(){
        M_ZLog.log("在返回的时候在这里要进行一些操作");
        if(m_sfoperation!=null){
            M_ZLog.log("停止下载");
            // Pending source downloads are stopped before the activity leaves.
            m_sfoperation.stopDownAll();
        }
        // Result code 703 goes back to whoever started this activity.
        setResult(703, new Intent());

        M_DocSrcStateUtil.m_saveDocSrcState();
        M_ZLog.log("处理core");
        if (core != null && core.hasChanges()) {
            M_ZLog.log("执行到这里，core不为空");
            core.setRunning(false);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_POSITIVE)
                        core.save();
                    onDestroyDo();
                    finish();
                }

            };
            M_ZLog.log("这里进行的操作难以理解了");
            M_ZLog.log("给出了一个对话框");
        }
        else{
            M_ZLog.log("难道到这个地方了？");
        }

        // A document opened from another app is added to the library before returning to the main
        // screen. An online non-xdf document is added through the library listener; anything else
        // is treated as a local file.
        if(m_is_third_part || this.m_isOpenByOthers){
            if(m_xml!=null && !this.m_is_xdf){
                M_Doc doc=new M_Doc();
                doc.setTitle(m_xml.getP_name());
                doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                doc.setP_code(m_xml.getP_code());
                doc.setP_id(m_xml.getP_id());
                doc.setImage(m_xml.getP_pic());
                M_OnDocAddToLibClickListener l=new M_OnDocAddToLibClickListener(doc,M_MuPDFActivity.this);
                l.onClick(null);
            }
            else{
                try {
                    // The library row is looked up by m_local_path, but a new row stores
                    // m_FilePath. The document row is saved only when the library row is new, so a
                    // repeat open adds nothing.
                    M_Lib lib=m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path","=",m_local_path).and("username","=", M_AppContext.getM_user().getUsername()));
                    if(lib==null){
                        // The new entry sorts after every existing one; for example, a largest
                        // sort of 4.0 gives 5.0.
                        double sort=M_LibLoadHelper.m_getLargestSort();
                        sort++;
                        lib=new M_Lib();
                        lib.setM_file_path(Uri.decode(Uri.encode(m_FilePath)));
                        lib.setM_sort(sort);
                        lib.setM_name("");
                        lib.setM_username(M_AppContext.getM_user().getUsername());
                        lib.setM_create_date(new Date());
                        lib.setM_type(0);
                        lib.setM_parent_id("0");
                        // The online id carries a random UUID, and the same value is reused as the
                        // public id.
                        lib.setM_online_id("doc88_" + UUID.randomUUID());
                        lib.setM_public_id(lib.getM_online_id());
                        lib.setM_member_id("0");
                        m_dbUtils.save(lib);

                        M_DocLib doc=m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path","=",Uri.decode(Uri.encode(m_FilePath))).and("username","=", M_AppContext.getM_user().getUsername()));
                        if(doc==null){
                            doc=new M_DocLib();
                            doc.setDocformat(m_getDocFormat(m_format));
                            doc.setDate(new Date());
                            doc.setM_file_path(m_FilePath);
                            doc.setUsername(M_AppContext.getM_user().getUsername());
                            doc.setTitle(m_fileName);
                            M_ZLog.log("文件类型为："+doc.getDocformat());
                            M_ZLog.log("文件名为："+doc.getTitle());
                            m_dbUtils.save(doc);
                        }
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            Intent intent=new Intent();
            intent.setClass(this, M_MainActivity.class);
            // NEW_TASK with CLEAR_TOP brings the main activity to the front and clears activities
            // above it, so back does not return to this reader.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            onDestroyDo();
            startActivity(intent);

        }
    }
    @Override
    public void onBackPressed() {

        // While an upload is running the user must confirm before leaving. Cancelling stays on the
        // page and the upload keeps going.
        if(m_isUploading){
            M_ConfirmDialog.Builder builder=new M_ConfirmDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("文件上传中，退出页面后可以去[文档管理-上传管理]中查看上传进度")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_doBack();
                            dialog.dismiss();
                        }
                    }).setPositiveButtonColor(R.color.doc88_gray_99)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButtonColor(R.color.doc88_blue);
            builder.create().show();
        }
        else
            m_doBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key only toggles the toolbars and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mButtonsVisible) {
                hideButtons();
            } else {
                showButtons();
            }

            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In landscape, back first switches to portrait. Only a back press in portrait leaves
            // the reader.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                onBackPressed();
                finish();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The title always reads as deleted. Dismissing releases resources and closes the activity.
     */
    public void showErrorMessage(String s) {
        Resources res = getResources();
        AlertDialog alert = mAlertBuilder.create();
        alert.setTitle(String.format(
                res.getString(R.string.cannot_open_document_Reason), "文档已被删除"));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDestroyDo();
                        M_MuPDFActivity.this.finish();
                    }
                });
        alert.show();
    }


    @Deprecated
    public void turnToNotFoundDoc() {
        if (m_adapter != null) {
            m_adapter = null;
        }

        // Teardown order: release the core, free page bitmaps, cancel the alert task, then persist
        // the reading log.
        if (core != null) {
            M_ZLog.log("核心资源即将释放");
            core.onDestroy();
        }
        M_ZLog.log("进入destroy方法");
        if (mDocView != null) {
            mDocView.applyToChildren(new M_ReaderView.ViewMapper() {
                @Override
                void applyToView(View view) {
                    ((M_MuPDFView) view).releaseBitmaps();
                }
            });
        }
        if (mAlertTask != null) {
            mAlertTask.cancel(true);
            mAlertTask = null;
        }
        core = null;

        try {
            // The reading log is saved only when both the database and the log exist; database
            // errors are logged and ignored.
            if (m_dbUtils != null && readingLog != null) {
                m_dbUtils.saveOrUpdate(readingLog);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        M_DocSrcStateUtil.m_state = null;
        m_sfoperation.downloadDocSrcXML("4731260077745");
    }

    @Override
    public void srcCallback(final String p_code, M_SrcFileOperation.State state, int i) {
        M_ZLog.log("回调p_code=" + p_code);
        switch (state) {
            case DOWNDOCINFO: {
                M_DocSrcXML xml = newXml;
                if (xml == null) {
                    xml = m_sfoperation.getSrcXml(p_code);
                }
                m_xml = xml;
                if (xml != null) {
                    // 在后台初始化缓存目录，结果回到主线程处理
                    Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                            M_ZLog.costCount(M_ZLog.getLineInfo() + ":initFile start");
                            M_DocSrcStateUtil.m_init(p_code);
                            if (m_sfoperation != null) {
                                m_xml = newXml == null ? m_sfoperation.getSrcXml(p_code) : newXml;
                            }
                            M_ZLog.costCount(M_ZLog.getLineInfo() + ":initFile running");
                            if (m_xml != null) {
                                String xmlTime = m_xml.getP_expire_time();
                                // An empty or "0" expire time means the document never expires.
                                // Otherwise it is compared as epoch seconds, so the current time
                                // is divided by 1000 first.
                                if (xmlTime != null && xmlTime.length() > 0 && (!xmlTime.equals("0"))) {
                                    long cur = System.currentTimeMillis() / 1000;
                                    M_ZLog.log("xmlTime:" + xmlTime + " cur:" + cur);
                                    // A non-numeric expire time throws here, and that error goes
                                    // to the subscriber rather than to one of the three codes.
                                    if (cur > Long.parseLong(xmlTime)) {
                                        File cacheZip = new File(M_AppContext.getSavePath() + File.separator + "doc88"
                                                + File.separator + "cache" + File.separator + p_code);
                                        if (cacheZip.exists() && cacheZip.length() > 0) {
                                            M_FileService.delete(cacheZip);
                                        }
                                        M_DocSrcStateUtil.clearCache();
                                        emitter.onNext(-2);//转码过期
                                        return ;
                                    }
                                }

                                String zipFilePath=M_AppContext.getSavePath() + File.separator + "doc88"
                                        + File.separator + "cache" + File.separator + p_code + File.separator;
                                // This makes one directory per page group, numbered from the count
                                // down to 1. For a count of 3 that is cache/<p_code>/3/, 2/ and
                                // 1/. A count of zero or less makes none.
                                int n = m_xml.getP_swfcount();
                                while (n > 0) {
                                    M_FileService.makeFileDir(zipFilePath + n + File.separator);
                                    n--;
                                }
                                emitter.onNext(1);//初始化文件成功
                            }
                            else{//文件初始化失败
                                emitter.onNext(-1);
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer code) throws Exception {
                                    if(code==1){
                                        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
                                        // The view is built only after the directories exist,
                                        // which is why initInCreate waits for code 1.
                                        initInCreate(onCreateBundle);
                                        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
                                    }
                                    else if(code==-1){//文件初始化失败
                                        M_Toast.showToast(getApplicationContext(), "您访问的文档无法访问", Toast.LENGTH_LONG);
                                        M_ZLog.log("initFile fail");
                                        onDestroyDo();
                                        finish();
                                    }
                                    else if(code==-2){//缓存过期
                                        // An expired cache has already been deleted in the
                                        // background, so the document is fetched again instead of
                                        // opened.
                                        m_reloadDoc();
                                    }
                                    M_ZLog.costCount(M_ZLog.getLineInfo() + ":initFile end");
                                }
                            });
                    // The container is static, so these subscriptions are shared by every instance
                    // of this activity.
                    m_compositeDisposable.add(disposable);
                    break;
                }
                // Reached only when no description XML could be found for p_code. The user is
                // told, and the raw cached files are saved for diagnosis.
                M_ZLog.log("描述文件xml为空");
                M_Toast.showToast(this, "暂时无法显示，检查网络后再试", Toast.LENGTH_SHORT);
                // 把描述文件内容写入错误日志
                try {
                    M_FileService fileService = M_AppContext.getM_fileService();
                    String srcXml = fileService.readFromWhere(M_AppContext.getSavePath() + File.separator
                            + "doc88/cache" + File.separator + p_code + File.separator + "src.xml");
                    String srcDocXml = fileService.readFromWhere(M_AppContext.getSavePath() + File.separator
                            + "doc88/cache" + File.separator + p_code + File.separator + "srcDoc.xml");
                    StringBuffer buffer = new StringBuffer().append(m_getDeviceInfoString())
                            .append("p_code:" + m_p_code + "\n").append("Src:\n").append(srcXml).append("After:\n")
                            .append(srcDocXml);
                    long timestamp = System.currentTimeMillis();
                    // The file name joins a second-precision timestamp with the millisecond clock,
                    // so two logs written in the same second still get different names.
                    String logName = "error-log-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "-"
                            + timestamp + ".log";
                    // The log is written only when external storage is mounted. Any failure while
                    // reading or writing is swallowed, so logging never interrupts the callback.
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        String logDir = M_AppContext.getSavePath().getPath() + "/log/";
                        File dir = new File(logDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(logDir + logName);
                        fos.write(buffer.toString().getBytes());
                        fos.close();
                    }
                } catch (Exception e) {
                }
                break;
            }
            case Toast:
                // i == 0 means a general network error; any other value reports that Wi-Fi is not
                // connected.
                if (i == 0) {
                    M_Toast.showToast(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                }
                M_Toast.showToast(this, getResources().getString(R.string.network_wifi_unconnected), Toast.LENGTH_SHORT);
                break;
            case RemoveCache:
                // This clears the cache for the activity's own m_p_code, not for the p_code passed
                // in.
                M_AppContext.getM_bgds(getApplication(), service -> service.m_removeDocCache(m_p_code));
                break;
            default:
                break;
        }
    }

    /**
     * This is the same setup as the DOWNDOCINFO path, but it runs on the calling thread and does
     * no expiry check.
     */
    private void initFile(String p_code){
        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile start");
        M_DocSrcStateUtil.m_init(p_code);
        m_xml=m_sfoperation.getSrcXml(p_code);
        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
        if(m_xml!=null){
            M_ZLog.log("initFile p_state:" + m_xml.getP_state());

            String zipFilePath=M_AppContext.getSavePath() + File.separator + "doc88"
                    + File.separator + "cache" + File.separator + p_code + File.separator;
            int n = m_xml.getP_swfcount();
            while (n > 0) {
                M_FileService.makeFileDir(zipFilePath + n + File.separator);
                n--;
            }
            M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
            initInCreate(onCreateBundle);
            M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile running");
        }
        else{
            // With no description XML the document cannot be shown, so the activity releases its
            // resources and closes.
            M_Toast.showToast(this, "您访问的文档无法访问", Toast.LENGTH_LONG);
            onDestroyDo();
            finish();
        }
        M_ZLog.costCount(M_ZLog.getLineInfo()+":initFile end");
    }

    /**
     * The back button follows the same path as the back key and then always finishes the activity.
     */
    public void onBackBtnClick(View v) {
        onBackPressed();
        finish();
    }

}
