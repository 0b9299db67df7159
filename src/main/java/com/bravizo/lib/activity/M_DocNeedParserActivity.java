/*
 * Registers a document opened from another app and then routes the user onward. It first turns the
 * incoming Uri into a filesystem path. It then records the file for the current user in the M_Lib
 * and M_DocLib tables through the shared DbUtils. A file already present in both tables with a
 * non-empty p_id opens straight in M_MuPDFActivity. Every other case, including a DbException or a
 * path that cannot be resolved, ends in M_MainActivity. Both routes first store READER_MAIN_TAG
 * "local" and READER_LOCAL_STATE 2 in READER_SETTINGS.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class M_DocNeedParserActivity extends M_BaseActivity {

   /**
    * Shared database handle, fetched from M_AppContext at the start of onCreate and used for every
    * lookup and save below.
    */
   DbUtils m_dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_dbUtils= M_AppContext.getDbUtils();
        // 接收传过来的Intent并获得传过来的数据
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // 第三方应用传过来的文件路径
        String filePath;
        M_ZLog.log(uri.getScheme());
        // A "file" Uri already carries the path. Any other scheme, such as content, is resolved
        // through the MediaStore DATA column, which can yield null.
        if(uri.getScheme().equals("file")){
            filePath=uri.getPath();
        }else {
            filePath= getRealPath(uri);
        }
        M_ZLog.log("第三方uri:"+uri.getEncodedPath());
        M_ZLog.log("第三方path:"+filePath);
        M_ZLog.log("第三方uri.toString():"+uri.toString());
        SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The per-user flag is keyed by this prefix plus the username and is reset to false on
        // every incoming document, before the file is examined.
        editor.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA"+ M_AppContext.getM_user().getUsername(),false);
        editor.commit();
        // A null path leaves file null, which skips the whole database block and falls through to
        // M_MainActivity.
        File file =filePath==null ? null : new File(filePath);
        try{
            if (uri != null && file != null) {
                // Every save and lookup stores the path as Uri.decode(Uri.encode(path)), so the
                // keys written and queried match. Filtering by username as well gives each user a
                // separate record for the same file.
                M_Lib m_lib=m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path","=", Uri.decode(Uri.encode(file.getPath()))).and("username","=",M_AppContext.getM_user().getUsername()));
                if(m_lib==null){
                    m_lib=new M_Lib();
                    m_lib.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
                    // A new entry is placed after the current largest sort value, so it sorts
                    // last.
                    m_lib.setM_sort(M_LibLoadHelper.m_getLargestSort()+1);
                    m_lib.setM_name("");
                    m_lib.setM_username(M_AppContext.getM_user().getUsername());
                    m_lib.setM_create_date(new Date());
                    m_lib.setM_type(M_Lib.TYPE_DOC);
                    m_lib.setM_parent_id("0");
                    // The online id is "doc88_" followed by a random UUID, and it is reused as the
                    // public id.
                    m_lib.setM_online_id("doc88_" + UUID.randomUUID());
                    m_lib.setM_public_id(m_lib.getM_online_id());
                    m_lib.setM_member_id("0");
                    m_dbUtils.save(m_lib);
                    M_DocLib m_doc=m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path","=", Uri.decode(Uri.encode(file.getPath()))).and("username","=",M_AppContext.getM_user().getUsername()));
                    if(m_doc==null){
                        m_doc=new M_DocLib();
                        String fileAllName =file.getName();
                        // The format is the text after the last dot, lowercased, so "Report.PDF"
                        // gives "pdf". With no dot, lastIndexOf returns -1 and the whole name
                        // becomes the format.
                        m_doc.setDocformat(file.getName().substring(fileAllName.lastIndexOf(".")+1 , fileAllName.length()).toLowerCase());
                        m_doc.setDate(new Date());
                        m_doc.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
                        m_doc.setUsername(M_AppContext.getM_user().getUsername());
                        // The title is the name before the last dot, so "Report.PDF" gives
                        // "Report". With no dot, the whole name is used.
                        m_doc.setTitle(file.getName().substring(0 , fileAllName.lastIndexOf(".") < 0 ? fileAllName.length() : fileAllName.lastIndexOf(".")));
                        // Only PDFs get a cover, and the image path is set only when M_CoverUtil
                        // returns a file.
                        if("pdf".equals(m_doc.getDocformat().toLowerCase())){
                            File image = M_CoverUtil.m_getImageAndPage(m_doc);
                            if(image!=null){
                                m_doc.setImage(image.getPath());
                            }
                        }
                        M_ZLog.log("文件类型为："+m_doc.getDocformat());
                        M_ZLog.log("文件名为："+m_doc.getTitle());
                        m_dbUtils.save(m_doc);
                    }else{
                        M_ZLog.log("文件"+file.toString()+"已存在");
                    }
                }else{
                    // The M_Lib row exists but the M_DocLib row may not. In that case the same doc
                    // record is built as for a new file, and the flow still ends in
                    // M_MainActivity.
                    M_DocLib m_doc=m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path","=", Uri.decode(Uri.encode(file.getPath()))).and("username","=",M_AppContext.getM_user().getUsername()));
                    if(m_doc==null){
                         m_doc=new M_DocLib();
                        String fileAllName =file.getName();
                        m_doc.setDocformat(file.getName().substring(fileAllName.lastIndexOf(".")+1 , fileAllName.length()).toLowerCase());
                        m_doc.setDate(new Date());
                        m_doc.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
                        m_doc.setUsername(M_AppContext.getM_user().getUsername());
                        m_doc.setTitle(file.getName().substring(0 , fileAllName.lastIndexOf(".") < 0 ? fileAllName.length() : fileAllName.lastIndexOf(".")));
                        if("pdf".equals(m_doc.getDocformat().toLowerCase())){
                            File image = M_CoverUtil.m_getImageAndPage(m_doc);
                            if(image!=null){
                                m_doc.setImage(image.getPath());
                            }
                        }
                        M_ZLog.log("文件类型为："+m_doc.getDocformat());
                        M_ZLog.log("文件名为："+m_doc.getTitle());
                        m_dbUtils.save(m_doc);
                    }else{
                        //进入我的库
                        sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("READER_MAIN_TAG", "local");
                        edit.putInt("READER_LOCAL_STATE", 2);
                        edit.commit();
                        //直接查看文档
                        String doc_uri = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + m_doc.getP_code() + File.separator;
                        // Only a document with a non-empty p_id opens directly. Otherwise control
                        // falls through to the main screen.
                        if(m_doc.getP_id()!=null && m_doc.getP_id().length()>0){
                            String param = doc_uri + "doc.ybs";
                            Uri docuri = Uri.parse(param);
                            Intent my_intent = new Intent(M_DocNeedParserActivity.this, M_MuPDFActivity.class);
                            my_intent.setAction(Intent.ACTION_VIEW);
                            my_intent.setData(docuri);
                            my_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            my_intent.putExtra("p_id", m_doc.getP_id());
                            my_intent.putExtra("p_code", m_doc.getP_code());
                            startActivity(my_intent);
                            finish();
                            // Returning here skips the fallback navigation at the end of onCreate.
                            return;
                        }
                    }
                }
            }
        }catch (DbException e){
            // A database failure is only printed, and the user still lands on M_MainActivity.
            e.printStackTrace();
        }
        //进入我的库
        sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("READER_MAIN_TAG", "local");
        edit.putInt("READER_LOCAL_STATE", 2);
        edit.commit();
        startActivity(new Intent(M_DocNeedParserActivity.this,M_MainActivity.class));
        finish();
    }

    /**
     * Queries the Uri for the MediaStore DATA column and reads its first row. It returns null when
     * there is no cursor, no such column or no rows.
     */
    private String getRealPath(Uri uri) {

                Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null,
                                null, null);
                if (cursor == null) return null;
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index < 0 || !cursor.moveToFirst()) return null;

                return cursor.getString(index);

        }


}
