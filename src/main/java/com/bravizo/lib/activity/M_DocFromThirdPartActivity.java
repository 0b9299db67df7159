/*
 * Takes a document that another app hands over as the intent's data URI, gets it into the app's
 * download directory, records it in the local library tables and opens it in a viewer. onCreate
 * checks storage permissions for the running API level and then calls m_parseUri, and
 * onRequestPermissionsResult reaches the same call after the permission dialog. m_parseUri works
 * out a format from the MIME type, the path extension or the leading bytes, then finds or writes a
 * file and passes its path and format to m_init. m_init matches the file by MD5 against existing
 * M_DocLib rows, saves M_Lib and M_DocLib records through the shared m_dbUtils, and routes the
 * document by format to the main screen or to m_openDoc.
 */
package com.bravizo.lib.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Md5Util;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_UriUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short-lived entry activity: on every finished path it either starts another screen or closes
 * itself.
 */
public class M_DocFromThirdPartActivity extends M_BaseActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it is
     * the only code this activity uses.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1000;

    /**
     * Assigned at the start of m_parseUri. m_init, m_saveLib and m_saveDocLib all read it, so they
     * are only reached after m_parseUri has run.
     */
    DbUtils m_dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first on every path, ahead of m_parseUri, which reads the user, storage paths and
        // database from M_AppContext.
        M_AppContext.instance.m_init();
        // On API 23 through 29, parsing starts at once only when both read and write storage are
        // granted. Otherwise a request is made, which also asks for the camera, and the flow
        // resumes in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                m_parseUri();
            } else {
                // 动态申请读写内存，相机权限
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // On API 30 and above the base-class helper decides. When it reports that no request
            // is needed, parsing runs now. The lambda it receives closes the activity when the
            // helper runs it.
            if (!m_isNeedRequestPermission(()->{
                finish();
            })){
                m_parseUri();
            };
        } else {
            // Below API 23, permissions are granted at install time, so parsing proceeds directly.
            m_parseUri();
        }


    }

    //6.0回调处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; the current grant state is checked again instead. Only read
        // and write storage are required, so a refused camera permission does not block the
        // import.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Check for permissions
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        m_parseUri();
                    } else {
                        // Without storage access the import cannot go on, so the user is told and
                        // the activity closes.
                        M_Toast.showToast(this, "缺少部分权限，无法使用此功能");
                        finish();
                    }
                } else {
                    m_parseUri();
                }
                break;
        }
    }


    /**
     * Resolves the incoming URI to a local file and a format, then hands both to m_init. On API 30
     * and above, a copy already in the download directory with the same MD5 is reused. When there
     * is no resolved path or no reusable copy, the content is streamed into a new file in the
     * download directory.
     */
    private void m_parseUri() {
        m_dbUtils = M_AppContext.getDbUtils();
        Intent intent = getIntent();
        Uri uri = getIntent().getData();

        M_ZLog.log("第三方scheme:" + uri.getScheme());

        //如果打开文件为apk，则忽略打开
        boolean isAPK = false;
        // The check is case-sensitive on the URI path. A matching path closes the activity without
        // importing anything.
        if (uri.getPath().endsWith(".apk")) {
            isAPK = true;
        }
        if (isAPK) {
            finish();
            return;
        }
        // Maps the intent's MIME type to a format key; for example, "application/msword" gives
        // "doc". Any other type leaves format empty for the fallbacks below.
        String format = "";
        if ("application/pdf".equalsIgnoreCase(intent.getType())) {
            format = "pdf";
        } else if ("application/msword".equalsIgnoreCase(intent.getType())) {
            format = "doc";
        } else if ("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equalsIgnoreCase(intent.getType())) {
            format = "docx";
        } else if ("application/vnd.ms-powerpoint".equalsIgnoreCase(intent.getType())) {
            format = "ppt";
        } else if ("application/vnd.openxmlformats-officedocument.presentationml.presentation".equalsIgnoreCase(intent.getType())) {
            format = "pptx";
        } else if ("application/vnd.ms-excel".equalsIgnoreCase(intent.getType())) {
            format = "xls";
        } else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equalsIgnoreCase(intent.getType())) {
            format = "xlsx";
        } else if ("application/epub+zip".equalsIgnoreCase(intent.getType())) {
            format = "epub";
        } else if ("text/plain".equalsIgnoreCase(intent.getType())) {
            format = "txt";
        }


        // Fallback: takes the lowercased text after the last dot of the URI path, so
        // "/x/Report.PDF" gives "pdf". A path with no dot keeps format empty.
        if ("".equals(format)) {

            String filePath = uri.getPath();
            if (filePath != null && filePath.lastIndexOf(".") != -1) {
                format = (filePath.substring(filePath.lastIndexOf(".") + 1)).toLowerCase();
            }
        }

        //记录文档导入行为
        SharedPreferences appSharedPref = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPref.edit();
        // Stores false under the key joined with the current username, so the flag is kept per
        // user. commit writes synchronously before the import continues.
        editor.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
        editor.commit();


        //获取文档路径
        String filePath = null;
        try {
            // M_UriUtil may return null, which is handled below. An exception ends the import at
            // this point.
            filePath = M_UriUtil.getPath(this,uri);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        M_ZLog.log("第三方：SDK_" + android.os.Build.VERSION.SDK_INT);
        // Below API 30 a resolved path is opened where it lies; m_init decides whether it must be
        // copied.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (null != filePath) {
                //Android11以下直接走流程
                this.m_init(filePath, format);
                return;
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (null != filePath) {
                // Takes the name after the last slash and strips one leading dot, so ".notes.txt"
                // becomes "notes.txt", before looking for that name in the download directory.
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());//获取文件名
                if (fileName != null && fileName.startsWith(".")) {
                    fileName = fileName.substring(1, fileName.length());//去掉文件首字母“.”
                }
                //去下载目录中找有无同名文件
                String savePath = M_AppContext.getDoc88DownloadPath() + File.separator + fileName;
                //如果有已经存在的同一文件(md5相同),则跳过复制;同名的其它文件照常复制
                try {
                    // A same-named file is reused only if its MD5 equals the source's MD5. A file
                    // with the same name but different content falls through to the stream copy
                    // below.
                    if (new File(savePath).exists() && M_Md5Util.getFileMD5String(new File(savePath)).equals(M_Md5Util.getFileMD5String(new File(filePath)))) {
                        M_ZLog.log("第三方：已经复制过了");
                        this.m_init(savePath, format);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when no path was resolved, or on API 30 and above when no identical copy exists.
        // The whole content is read into memory in 8192-byte chunks.
        try {
            //建立输入流
            InputStream is = getContentResolver().openInputStream(uri);
            // Android11以上，或者Android11以下，但filePath为null时
            //获取文件大小
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            //读数据
            for (int len; (len = is.read(chunk)) != -1; ) {
                bos.write(chunk, 0, len);
            }
            byte[] buffer = bos.toByteArray();
            int size = buffer.length;
            //关闭文件流
            is.close();

            // The name comes from the decoded URI path, not the resolved file path, and one
            // leading dot is removed as above.
            String file_path = Uri.decode(uri.getEncodedPath());
            M_ZLog.log("file path:" + file_path);
            String fileName = file_path.substring(file_path.lastIndexOf("/") + 1, file_path.length());
            if (fileName != null && fileName.startsWith(".")) {
                fileName = fileName.substring(1, fileName.length());
            }
            //判断文件格式类型
            if ("".equals(format) && size > 6) {
                if ((buffer[0] == 0x25) && (buffer[1] == 0x50) && (buffer[2] == 0x44) && (buffer[3] == 0x46) && (buffer[4] == 0x2D) && (buffer[5] == 0x31)) {
                    format = "pdf";
                }
            }
            // A name without a dot gets the format as its extension, so "12345" with "pdf" becomes
            // "12345.pdf". This lets m_init and m_saveDocLib read the format back from the file
            // name.
            if (!fileName.contains(".") && !"".equals(format)) {
                fileName = fileName + "." + format;
            }
            // createDownloadFile chooses the target from the name, and makeFileDir returns the
            // path that is written. The bytes are saved there, and that path is what m_init
            // receives.
            File md5FileName = M_FileService.createDownloadFile(fileName);
            String md5FilePath = M_FileService.makeFileDir(md5FileName.getPath());
            M_AppContext.getM_fileService().saveToWhere(md5FilePath, buffer);
            filePath = md5FilePath;
            this.m_init(filePath, format);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects an empty format, then for files outside the download directory reconciles the stored
     * M_DocLib rows that share the file's MD5. After that it saves library records and picks how
     * to open the document.
     */
    private void m_init(String filePath, String format) {
        M_ZLog.log("第三方：" + filePath);
        File file = new File(filePath);
        M_ZLog.log("第三方：" + file.length());
        String name = file.getName();
        if ("".equals(format)) {
            m_toast("不支持的文件格式");
            finish();
            return;
        }

        // 如果不在下载目录下，则检查当前阅读库里有无相同md5的文档
        if (!M_AppContext.getDoc88DownloadPath().equals(file.getParent())) {
            try {
                // If hashing fails the string stays empty, and the file is treated as damaged or
                // unreadable further down.
                String md5String = "";
                try {
                    md5String = M_Md5Util.getFileMD5String(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!"".equals(md5String)) {
                    // Matches on MD5 alone, so rows of every user are included.
                    List<M_DocLib> libModelList = m_dbUtils.findAll(Selector.from(M_DocLib.class).where("md5", "=", md5String));
                    // Starts true, so an empty result always leads to a copy. Inside the loop each
                    // non-null row overwrites the flag, so the last row decides. It ends false
                    // only if that row's file exists in the download directory.
                    boolean ifNeedCopy = true; // 最后找到的文档不在下载目录下时,则需要拷贝
                    for (M_DocLib libModel : libModelList) {
                        if (libModel != null) {
                            File libFile = new File(libModel.getM_file_path());
                            //docFile存在，且docFile在下载目录下
                            if (libFile.exists() && M_AppContext.getDoc88DownloadPath().equals(libFile.getParent())) {
                                ifNeedCopy = false;
                                // 先对下载目录中的不是docx、pptx这类格式的重命名下
                                if (libFile.getName().lastIndexOf(".") == -1) {
                                    // 加上正确的后缀名
                                    File newNameFile = new File(libFile.getParent(), libFile.getName() + "." + format);
                                    libFile.renameTo(newNameFile);
                                    // 将数据库的路径更新下
                                    libModel.setM_file_path(newNameFile.getPath());
                                }
                            } else { // 如果有docFile找不到的,还是需要复制当前文档到下载目录
                                ifNeedCopy = true;
                            }
                        }
                    }

                    // Copies into the download directory and appends the extension when the name
                    // has none, so "scan" with "pdf" goes to ".../scan.pdf". file is switched to
                    // the copy only if the copy exists afterwards.
                    if (ifNeedCopy) {
                        String destPath;
                        if (file.getName().lastIndexOf(".") == -1) { // 文件名不带扩展名
                            destPath = M_AppContext.getDoc88DownloadPath() + File.separator + file.getName() + "." + format;
                        } else {
                            destPath = M_AppContext.getDoc88DownloadPath() + File.separator + file.getName();
                        }
                        M_FileService.copyFile(file.getPath(), destPath);
                        File destFile = new File(destPath);
                        if (destFile.exists()) {
                            file = destFile;
                        }
                    }
                    //更新本地数据库doc对象
                    for (M_DocLib libModel : libModelList) {
                        if (libModel != null) {
                            File libFile = new File(libModel.getM_file_path());
                            if (libFile.exists() && M_AppContext.getDoc88DownloadPath().equals(libFile.getParent())) {
                                // 无需拷贝时，直接使用下载目录中的文件
                                if (!ifNeedCopy) {
                                    file = libFile;
                                }
                                continue;
                            } else {
                                //设置新的文件路径
                                libModel.setM_file_path(file.getPath());
                            }
                        }
                    }

                    // Persists both the renamed paths and the repointed paths in one call.
                    m_dbUtils.saveOrUpdateAll(libModelList);
                } else {
                    // An empty MD5 is treated as a damaged or unreadable file: the user is told
                    // and the activity closes.
                    m_toast("文件已损坏或无权限打开！\n第三方：" + filePath);
                    M_ZLog.log("第三方：" + filePath);
                    finish();
                    return;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        Uri fileUri = Uri.fromFile(file);
        if (fileUri != null) {
            // The M_Lib entry is saved before the M_DocLib entry. A null from either step means a
            // database error, and nothing is opened.
            M_Lib m_file = m_saveLib(file, format);
            if (null != m_file) {
                M_DocLib m_doc = m_saveDocLib(file, format);
                if (m_doc != null) {
                    // The six Office formats go to the main screen. "txt" goes to m_openTxt, and
                    // every other format, pdf and epub included, goes to m_openDoc.
                    if ("doc".equalsIgnoreCase(format) || "docx".equalsIgnoreCase(format)
                            || "ppt".equalsIgnoreCase(format) || "pptx".equalsIgnoreCase(format)
                            || "xls".equalsIgnoreCase(format) || "xlsx".equalsIgnoreCase(format)) {
                        m_openMain(m_doc);
                    } else if ("txt".equalsIgnoreCase(format)) {
                        m_openTxt(m_doc);

                    } else {
                        m_openDoc(m_doc);
                    }
                }
            }
        }
    }

    /**
     * Returns the existing M_Lib row for this path and user unchanged if there is one. Otherwise
     * it creates one with sort one above the current largest, so the new item sorts after all
     * others. It returns null on a database error.
     */
    private M_Lib m_saveLib(File file, String format) {
        M_Lib m_file = null;
        int type = 0;
        double sort = 0;
        try {
            m_file = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(file.getPath()))).and("username", "=", M_AppContext.getM_user().getUsername()));
            if (m_file == null) {
                sort = M_LibLoadHelper.m_getLargestSort() + 1.0;
                m_file = new M_Lib();
                m_file.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
                m_file.setM_sort(sort);
                m_file.setM_name("");
                m_file.setM_username(M_AppContext.getM_user().getUsername());
                m_file.setM_create_date(new Date());
                m_file.setM_type(type);
                m_file.setM_parent_id("0");
                // The online id is a fixed prefix plus a random UUID, and the public id copies it,
                // so each new row gets a distinct id.
                m_file.setM_online_id("doc88_" + UUID.randomUUID());
                m_file.setM_public_id(m_file.getM_online_id());
                m_file.setM_member_id("0");
                m_dbUtils.save(m_file);
            }
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        return m_file;
    }

    /**
     * Returns the existing M_DocLib row for this path and user if there is one. Otherwise it
     * builds and saves a new row. For "Report.Final.PDF" the format is "pdf" and the title is
     * "Report.Final". It returns null on a database error.
     */
    private M_DocLib m_saveDocLib(File file, String format) {
        M_DocLib m_doc = null;
        try {
            m_doc = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(file.getPath()))).and("username", "=", M_AppContext.getM_user().getUsername()));
            if (m_doc == null) {
                m_doc = new M_DocLib();
                String file_path = file.getName();
                if (file_path.lastIndexOf(".") == -1) {
                    m_doc.setDocformat(format);
                    // m_init already returns on an empty format and passes that same format here,
                    // so this branch is not reached from m_init.
                    if ("".equals(format)) {
                        m_toast("不支持的文件格式");
                        finish();
                    }
                } else {
                    m_doc.setDocformat(file.getName().substring(file_path.lastIndexOf(".") + 1, file_path.length()).toLowerCase());
                }
                m_doc.setDate(new Date());
                m_doc.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
                m_doc.setUsername(M_AppContext.getM_user().getUsername());
                // 文件名不带扩展名时，直接使用完整文件名作为标题
                int dotIndex = file_path.lastIndexOf(".");
                m_doc.setTitle(dotIndex == -1 ? file_path : file.getName().substring(0, dotIndex));
                // If hashing fails, the MD5, size and modification time stay unset, but the row is
                // still saved.
                try {
                    m_doc.setM_md5(M_Md5Util.getFileMD5String(file));
                    m_doc.setM_file_size(file.length());
                    m_doc.setM_last_modified(file.lastModified());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only PDF rows get a cover image, and its path is stored only when M_CoverUtil
                // returns a file.
                if ("pdf".equals(m_doc.getDocformat().toLowerCase())) {
                    File f = M_CoverUtil.m_getImageAndPage(m_doc);
                    if (f != null) {
                        m_doc.setImage(f.getPath());
                    }
                }

                M_ZLog.log("文件类型为：" + m_doc.getDocformat());
                M_ZLog.log("文件名为：" + m_doc.getTitle());

                m_dbUtils.save(m_doc);
            }

        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        return m_doc;
    }

    /**
     * Sends the user to the library's local view for Office formats. apply writes the two
     * preferences asynchronously. The refresh event is posted after the start call, and then this
     * activity closes.
     */
    private void m_openMain(M_DocLib doc) {
        SharedPreferences appSharedPref = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPref.edit();
        editor.putString("READER_MAIN_TAG", "local");
        editor.putInt("READER_LOCAL_STATE", 2);
        editor.apply();

        Intent intent = new Intent(this, M_MainActivity.class);
        startActivity(intent);
        EventBus.getDefault().post(new M_ToRefreshLib());
        finish();

    }

    /**
     * Text files share m_openDoc, which picks the viewer from the format and p_code.
     */
    private void m_openTxt(M_DocLib doc) {
        m_openDoc(doc);
    }

    /**
     * Picks the viewer and the data URI. A text format without a valid p_code opens the text
     * reader, and everything else opens M_MuPDFActivity. Extras carry p_id, p_code and the local
     * path to the viewer, and this activity then finishes.
     */
    private void m_openDoc(final M_DocLib doc) {

        String local_path = doc.getM_file_path();
        String docformat = doc.getDocformat().toLowerCase();
        M_ZLog.log("本地文件路径为：" + local_path);
        Intent intent;
        if (docformat.toLowerCase().endsWith("txt") && !M_BaseUtil.m_isP_code(doc.getP_code())) {
            intent = new Intent(this, M_TxtReaderActivity.class);
        } else {
            intent = new Intent(this, M_MuPDFActivity.class);
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        M_ZLog.log("p_code=" + doc.getP_code());
        // With a valid p_code, a PDF that has a stored path opens from that path. Otherwise the
        // viewer gets doc.ybs inside a cache folder named after the p_code under the save path.
        if (M_BaseUtil.m_isP_code(doc.getP_code())) {
            Uri fileUri;
            if (doc.getM_file_path() != null && doc.getM_file_path().length() != 0 && doc.getDocformat().toLowerCase().equals("pdf")) {
                fileUri = Uri.parse(local_path);
            } else {
                String saveFolder = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + doc.getP_code() + File.separator;
                fileUri = Uri.parse(saveFolder + "doc.ybs");
            }
            intent.setData(fileUri);
        } else {
            if (doc.getP_id() != null && doc.getP_id().length() > 0) {
                // With a p_id but no valid p_code, the code is looked up over the network and the
                // method returns at once. On success, the first array element supplies p_code, the
                // viewer opens on the cache URI, and the row is updated. A failure or an empty
                // array does nothing, and this activity is not finished on any callback path.
                M_Doc88Api.m_pidToPcode(doc.getP_id(),
                        new M_RequestCallBack<String>() {

                            @Override
                            public void onSuccess(String json) {
                                try {
                                    JSONArray dataArray = new JSONArray(json);
                                    if (dataArray.length() > 0) {
                                        JSONObject item = dataArray.getJSONObject(0);
                                        doc.setP_code(M_JsonUtil.m_getString(item, "p_code"));

                                        Intent intent = new Intent(M_DocFromThirdPartActivity.this, M_MuPDFActivity.class);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        String saveFolder = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + doc.getP_code() + File.separator;
                                        Uri fileUri = Uri.parse(saveFolder + "doc.ybs");
                                        intent.putExtra("p_id", doc.getP_id());
                                        intent.putExtra("p_code", doc.getP_code());
                                        intent.putExtra("local_path", local_path);
                                        intent.setData(fileUri);
                                        M_DocFromThirdPartActivity.this.startActivity(intent);
                                        try {
                                            M_AppContext.getDbUtils().update(doc);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Exception e, Request request) {
                            }
                        });
                return;
            }

            // A plain local file gets a "?timestamp=" query set to the current milliseconds, so
            // the URI differs between launches, while getPath still gives the file path.
            Uri fileUri = Uri.parse(local_path + "?timestamp=" + System.currentTimeMillis());

            M_ZLog.log("uri解析之后，路径为" + fileUri.getPath());
            intent.setData(fileUri);
        }

        intent.putExtra("p_id", doc.getP_id());
        intent.putExtra("p_code", doc.getP_code());
        intent.putExtra("local_path", local_path);
        // Flags the launch as an external import for the viewer before this activity closes.
        intent.putExtra("is_third_part", true);
        startActivity(intent);
        this.finish();
    }

}
