/*
 * Collects up to five attachments for a task submission from a file browser, an image browser or
 * the camera, starts uploading each file as soon as it is added, and then sends the description
 * text with the server ids of the uploaded files. Picked files go into m_file_list in
 * onActivityResult. m_refreshFileList then splits them into a document list and an image grid
 * through m_initFileList, and starts an upload for every file still in state 0. m_uploadWork first
 * asks the server how many submissions were made, then hands off to m_submit. m_submit only
 * continues once every file has reached state 2, and asks for confirmation in a dialog before
 * sending.
 */
package com.bravizo.lib.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DocTaskAttachmentViewAdapterRV;
import com.bravizo.lib.adapter.M_WorksImageAttachmentViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmCheckDialog;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToBuyVipConfirmDialog;
import com.bravizo.lib.diyview.M_FullyLinearLayoutManager;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_WorkPublishActivity extends M_BaseActivity{
    private boolean m_is_uploading=false;//检查是否已经上传中
    private EditText m_work_public_content;
    private TextView m_work_public_content_count;
    private boolean m_agree=true;
    /**
     * Replaced in onCreate by the task_id extra, which is null if the intent lacks it. It is sent
     * with both the submission and the follow request.
     */
    private String m_task_id="";
    /**
     * "find" makes toSelectFile pass browser type 1 and "other" passes type 2. Any other value,
     * including null, passes no type extra at all.
     */
    private String m_type;
    private int m_task_type=0;//附件是否必传，2必传

    private RecyclerView m_work_public_upload_file_list;
    private RecyclerView m_work_public_upload_file_grid;
    private M_DocTaskAttachmentViewAdapterRV m_adapter;
    private M_WorksImageAttachmentViewAdapter m_image_adapter;
    /**
     * Target file of the most recent camera launch. onActivityResult reads it for request code 708
     * to attach the photo.
     */
    private File m_photo_file;
    /**
     * Master list holding both images and documents. Every add path caps it at five, and
     * m_deleteFile removes entries by object identity.
     */
    private List<M_FileToUpload> m_file_list=new ArrayList<>();
    /**
     * Non-image subset, rebuilt as a new list on each m_initFileList call. It is unassigned until
     * that method first runs.
     */
    private List<M_FileToUpload> m_doc_list;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_publish);
        Intent intent=getIntent();
        m_task_id=intent.getStringExtra("task_id");
        m_type=getIntent().getStringExtra("type");
        m_initView();
    }
    private void m_initView(){
        m_work_public_content=findViewById(R.id.work_public_content);
        m_work_public_content_count=findViewById(R.id.work_public_content_count);
        m_work_public_upload_file_list=findViewById(R.id.work_public_upload_file_list);
        m_work_public_upload_file_grid=findViewById(R.id.work_public_upload_file_grid);
        // All five buttons share onClick, which dispatches on the view id.
        this.findViewById(R.id.back).setOnClickListener(this::onClick);
        this.findViewById(R.id.work_public_upload_photo_btn).setOnClickListener(this::onClick);
        this.findViewById(R.id.work_public_upload_image_btn).setOnClickListener(this::onClick);
        this.findViewById(R.id.work_public_upload_file_btn).setOnClickListener(this::onClick);
        this.findViewById(R.id.work_public_confirm_btn).setOnClickListener(this::onClick);

        m_work_public_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text over 500 characters is cut back to its first 500. setText fires this
                // watcher again, and the second pass sees exactly 500, so it only updates the
                // counter. Pasting 520 characters leaves 500 and shows "500/500".
                if(m_work_public_content.length()>500){
                    m_work_public_content.setText(m_work_public_content.getText().toString().substring(0, 500));
                    m_toast("描述不能超过500字",Toast.LENGTH_SHORT);
                }
                m_work_public_content_count.setText(m_work_public_content.getText().toString().length()+"/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_initFileListRVAdapter();
        m_initFileListRV();
    }

    private void m_initFileListRVAdapter(){

        // m_doc_list has not been assigned yet here. The real rows arrive later through setNewData
        // in m_initFileList.
        m_adapter=new M_DocTaskAttachmentViewAdapterRV(this, m_doc_list);
        // position indexes the adapter's own data, which is the document subset, not m_file_list.
        // Tapping a row asks whether to delete that file.
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                M_FileToUpload file = m_adapter.getData().get(position);
                m_deleteFile(file);
            }
        });
    }

    private void m_initFileListRV() {
        m_work_public_upload_file_list.setAdapter(m_adapter);
        m_work_public_upload_file_list.setHasFixedSize(true);
        // Vertical list with nested scrolling turned off below, so it does not scroll separately
        // from its parent.
        M_FullyLinearLayoutManager layoutManager = new M_FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        m_work_public_upload_file_list.setLayoutManager(layoutManager);
        m_work_public_upload_file_list.setNestedScrollingEnabled(false);
    }
    public void onAddFileClick(View view){
        if (M_AppContext.isClicking()) return;
        // When the helper reports that the all-files permission is needed, this tap only requests
        // it and does not open the browser. The user taps again once it is granted.
        if(M_BaseUtil.m_isNeedRequestManageAllFilePermission()){
            M_BaseUtil.m_requestManageAllFilePermission(this, "申请权限\n请开启管理所有文件权限，用于扫描本地文件选择后上传，请开启");
        }else {
            toSelectFile();
        }
    }
    public void toSelectFile(){
        MobclickAgent.onEvent(this,"task_detail_join_work_upload_file_click");
        // Same five-file cap as the image and camera paths, checked before opening any picker.
        if(m_file_list.size()>=5){
            M_Toast.showToast(this,"附件不能超过5个",Toast.LENGTH_SHORT);
        }else {
            Intent intent=new Intent(this, M_FileBrowerActivity.class);
            if("find".equals(m_type))
                intent.putExtra("type", 1);
            else if("other".equals(m_type))
                intent.putExtra("type", 2);
            // Tells the browser how many more files it may return: with three attached it allows
            // two. Both browsers use request code 733 and return paths under "file_list" with
            // result code 1.
            intent.putExtra("need_file_num", 5-m_file_list.size());
            startActivityForResult(intent, 733);
        }
    }
    public void onAddImageClick(View view){
        MobclickAgent.onEvent(this,"task_detail_join_work_upload_pictures_click");
        if(m_file_list.size()>=5){
            M_Toast.showToast(this,"附件不能超过5个",Toast.LENGTH_SHORT);
        }else {
            // Without read permission, a dialog explains why it is needed, and its button requests
            // it with code 2. onRequestPermissionsResult hands code 2 to super, so after granting,
            // the user must tap the button again.
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                M_ToBuyVipConfirmDialog.Builder builder = new M_ToBuyVipConfirmDialog.Builder(this);
                builder.setTitle("申请权限");
                builder.setMessage("此功能需要使用读取权限，用于显示本地图片列表，选择后上传");
                builder.setPositiveButton("前往申请", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(M_WorkPublishActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                        ActivityCompat.shouldShowRequestPermissionRationale(M_WorkPublishActivity.this, Manifest.permission.READ_CONTACTS);
                    }
                });
                builder.create().show();
            } else {
                Intent intent=new Intent(this, M_ImageBrowerActivity.class);
                intent.putExtra("need_file_num", 5-m_file_list.size());
                startActivityForResult(intent, 733);
            }
        }
    }
    public void onCameraClick(View view){
        MobclickAgent.onEvent(this,"task_detail_join_work_upload_camera_click");
        if(m_file_list.size()>=5){
            M_Toast.showToast(this,"附件不能超过5个",Toast.LENGTH_SHORT);
        }else {
            // The camera permission is requested with code 1. onRequestPermissionsResult handles
            // that code by launching the camera itself once the permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                M_ToBuyVipConfirmDialog.Builder builder = new M_ToBuyVipConfirmDialog.Builder(this);
                builder.setTitle("申请权限");
                builder.setMessage("此功能需要使用相机权限，用于拍照后上传");
                builder.setPositiveButton("前往申请", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(M_WorkPublishActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                        ActivityCompat.shouldShowRequestPermissionRationale(M_WorkPublishActivity.this, Manifest.permission.READ_CONTACTS);
                    }
                });
                builder.create().show();
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The timestamp gives each shot its own name, so m_hasFile never takes a new photo
                // for one already attached.
                m_photo_file = new File(M_FileService.makeFileDir(M_AppContext.getSDDir() + File.separator + "doc88" + File.separator + "images" + File.separator + "work_photo_" + System.currentTimeMillis() + ".jpg"));
                Uri uri = Uri.fromFile(m_photo_file);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 708);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, m_photo_file.getAbsolutePath());
                    Uri uri2 = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
                    startActivityForResult(intent, 708);
                }
            }
        }
    }

    /**
     * Only code 1, the camera request, is handled here. Every other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,  String[] permissions, int[] grantResults)
    {
        boolean success;
        switch (requestCode) {
            case 1:
                success = true;
                // Any denial clears success. The CAMERA case has no break, so it falls into the
                // storage checks, which test the same grant result again. Permissions other than
                // these two are not examined.
                for (int i = 0; i < permissions.length; i++)
                {

                    String permission = permissions[i];
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                }
                            } else {
                                success = false;
                            }
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                            } else {
                                success = false;
                            }
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                            } else {
                                success = false;
                            }
                    }
                }
                // Same capture launch as onCameraClick, run once every listed permission was
                // granted.
                if(success){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    m_photo_file = new File(M_FileService.makeFileDir(M_AppContext.getSDDir() + File.separator + "doc88" + File.separator + "images" + File.separator + "work_photo_" + System.currentTimeMillis() + ".jpg"));
                    Uri uri = Uri.fromFile(m_photo_file);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 708);
                    } else {
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, m_photo_file.getAbsolutePath());
                        Uri uri2 = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
                        startActivityForResult(intent, 708);
                    }
                }else {
                    m_toast(getResources().getString(R.string.no_camera_permission), Toast.LENGTH_SHORT);
                }
                 break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Linear scan comparing exact path strings. It keeps the add paths from attaching the same
     * path twice, but two different strings for one file count as distinct.
     */
    public boolean m_hasFile(List<M_FileToUpload> list, String path){
        for(M_FileToUpload f:list){
            if(f.m_file_path.equals(path)) return true;
        }
        return false;
    }

    public void m_initFileList(){

        // Visibility follows m_file_list as a whole, not just the document subset. The document
        // list therefore stays shown when only images are attached.
        if(m_file_list!=null&&m_file_list.size()>0)  m_work_public_upload_file_list.setVisibility(View.VISIBLE);
        else m_work_public_upload_file_list.setVisibility(View.GONE);

        m_doc_list=new ArrayList<>();
        List<M_FileToUpload> m_image_list=new ArrayList<>();
        for(M_FileToUpload m:m_file_list){
            // Classification is by case-sensitive suffix only. "a.jpg" goes to the image grid,
            // while "a.JPG" or "a.gif" goes to the document list.
            if(m.m_file_path.endsWith(".png")||m.m_file_path.endsWith(".jpg")||m.m_file_path.endsWith(".jpeg"))
                m_image_list.add(m);
            else m_doc_list.add(m);
        }
        m_adapter.setNewData(m_doc_list);
        // The grid adapter is built on the first call and reused afterwards. Later calls only swap
        // in the new image subset.
        if(m_image_adapter==null){
            m_image_adapter=new M_WorksImageAttachmentViewAdapter(this, m_image_list);
            m_image_adapter.setNewData(m_image_list);
            m_work_public_upload_file_grid.setAdapter(m_image_adapter);
            m_work_public_upload_file_grid.setHasFixedSize(true);
            // The column count comes from the shared M_AppContext.m_document_grid_column setting.
            GridLayoutManager layoutManager = new GridLayoutManager(this, M_AppContext.m_document_grid_column);
            m_work_public_upload_file_grid.setLayoutManager(layoutManager);
            m_image_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    M_FileToUpload file = m_image_adapter.getData().get(position);
                    m_deleteFile(file);
                }
            });
        }
        else{
            m_image_adapter.setNewData(m_image_list);
        }
        m_image_adapter.notifyDataSetChanged();
    }
    /**
     * Asks for confirmation, then cancels the file's upload call and drops it from m_file_list.
     * Because the file is removed, a later onFailure from the cancelled call finds it missing and
     * shows no toast.
     */
    private void m_deleteFile(M_FileToUpload file){
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setTitle("提示").setMessage("确定删除该附件吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        AsyncTask task=new AsyncTask<Object,Object,Object>(){
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                // The cancel runs on a background thread. The removal below does
                                // not wait for it to finish.
                                file.m_call.cancel();
                                return "";
                            }
                        };task.execute();
                        m_file_list.remove(file);
                        // Rebuilds both lists from m_file_list so the removed file disappears from
                        // whichever view held it.
                        m_initFileList();
                        dialog.dismiss();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Code 708 is the camera capture started from onCameraClick or onRequestPermissionsResult.
        if(requestCode==708&&resultCode==RESULT_OK){
            //表示拍照完成
            if(m_photo_file!=null){
                try {
                    // Adds a copy of the photo to the gallery. A missing file is only logged and
                    // does not stop it being attached.
                    MediaStore.Images.Media.insertImage(this.getContentResolver(),
                            m_photo_file.getPath(), m_photo_file.getName(), "道客巴巴投稿");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // The same three checks as the browser path: skip duplicates, refuse a sixth file, and
            // refuse files larger than M_AppContext.MAX_FILE_SIZE.
            if(m_photo_file!=null&&!m_hasFile(m_file_list, m_photo_file.getPath())){
                if(m_file_list.size()>=5){
                    m_toast("附件不能超过5个", Toast.LENGTH_SHORT);
                }else if(m_photo_file.length()>M_AppContext.MAX_FILE_SIZE){
                    m_toast(m_photo_file.getName()+"大于50M，无法上传", Toast.LENGTH_SHORT);
                }else{
                    m_file_list.add(new M_FileToUpload(m_photo_file.getPath()));
                }
            }

            // Runs even when nothing was added, so the lists are redrawn and any state-0 files
            // begin uploading.
            m_refreshFileList();

        }

        // Paths are checked in order. With four attached and three picked, the first new path is
        // added, and the other two each show the cap message.
        if(requestCode==733&&resultCode==1){
            List<String> file_list=data.getStringArrayListExtra("file_list");
            for (String path:file_list) {
                if(!m_hasFile(m_file_list, path)){
                    if(m_file_list.size()>=5){
                        m_toast("附件不能超过5个", Toast.LENGTH_SHORT);
                    }else if(new File(path).length()>M_AppContext.MAX_FILE_SIZE){
                        m_toast(path+"大于50M，无法上传", Toast.LENGTH_SHORT);
                    }else {
                        m_file_list.add(new M_FileToUpload(path));
                    }
                }
            }
            m_refreshFileList();
        }
    }
    /**
     * Must be called after any change to m_file_list. It both redraws the lists and starts uploads
     * for new files.
     */
    private void m_refreshFileList(){
        //显示在图片列表
        m_initFileList();
        // m_state: 0 is new, 1 is uploading, 2 is uploaded with a server id, 3 is a failed
        // upload. Only state 0 starts an upload, so repeated refreshes never resend a file; m_submit
        // sets failed files back to 0 and refuses until every file reaches 2.
        for(M_FileToUpload m:m_file_list){
            if(m.m_state==0){
                m.m_state=1;
                M_ZLog.log(m.m_file_path);
                // The returned call is stored so m_deleteFile can cancel it.
                m.m_call=M_Doc88Api.m_uploadWorkFile(m, new M_RequestCallBack<String>(){
                    @Override
                    public void onSuccess(String response) {
                        M_ZLog.log(response);
                        try {
                            JSONObject  json=new JSONObject(response);
                            int result = json.getInt("result");
                            // Only result 1 yields a file_id and state 2. Any other result leaves
                            // state 3, and m_submit will retry that file.
                            if(result==1){
                                m.m_id=json.getString("file_id");
                                m.m_state=2;
                                m_toast(m.m_file_path+"上传成功",Toast.LENGTH_SHORT);
                            }else{
                                m.m_state=3;
                                m_toast(m.m_file_path+"上传失败",Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m.m_state=3;
                            if(m_adapter!=null) m_adapter.notifyDataSetChanged();
                        }
                        if(m_adapter!=null) m_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(final Exception e, final okhttp3.Request request) {
                        m.m_state=3;
                        // A deleted file is no longer in the list, so the toast and redraw are
                        // skipped. Its state is still set on the detached object.
                        if(!m_file_list.contains(m)) return;
                        m_toast(m.m_file_path+"上传失败",Toast.LENGTH_SHORT);
                        if(m_adapter!=null) m_adapter.notifyDataSetChanged();
                    }

                    DecimalFormat df2  = new DecimalFormat("###");
                    @Override
                    public void onLoading(long l, long l2, boolean done) {
                        super.onLoading(l, l2, done);
                        m.m_total=l;
                        m.m_current=l2;
                        m_adapter.notifyDataSetChanged();
                        // When the grid adapter has no view registered for this path, only the
                        // list adapter is refreshed.
                        View view=m_image_adapter.m_progress_views.get(m.m_file_path);
                        if(view!=null){
                            View progress=view.findViewById(R.id.attachment_image_upload_progress);
                            ImageView img=view.findViewById(R.id.attachment_image);
                            if(progress!=null){
                                int h=img.getHeight();
                                // The overlay covers the whole image in state 0, in state 1 before
                                // a total is known, and in state 3. It is hidden in state 2.
                                if(m.m_state==0){
                                    progress.setVisibility(View.VISIBLE);
                                    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)progress.getLayoutParams();
                                    params.height=h;
                                    progress.setLayoutParams(params);
                                    progress.postInvalidate();
                                }else if(m.m_state==1){
                                    if(m.m_total==0){
                                        progress.setVisibility(View.VISIBLE);
                                        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)progress.getLayoutParams();
                                        params.height=h;
                                        progress.setLayoutParams(params);
                                        progress.postInvalidate();
                                    }
                                    else{
                                        progress.setVisibility(View.VISIBLE);
                                        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)progress.getLayoutParams();
                                        // The overlay covers the part not yet sent. With a 200 px
                                        // image and 50 of 200 bytes done, it is (1 - 0.25) * 200 =
                                        // 150 px tall.
                                        params.height=(int)((1-m.m_current*1.0f/m.m_total)*h);
                                        progress.setLayoutParams(params);
                                        progress.postInvalidate();
                                    }
                                }else if(m.m_state==2){
                                    progress.setVisibility(View.GONE);
                                }else if(m.m_state==3){
                                    progress.setVisibility(View.VISIBLE);
                                    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)progress.getLayoutParams();
                                    params.height=h;
                                    progress.setLayoutParams(params);
                                    progress.postInvalidate();
                                }
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Sets the flag, then asks the server for the submission count. A count below 5, or a response
     * that fails to parse, proceeds to m_submit.
     */
    public void m_uploadWork(final View view){
        if(m_is_uploading) return;
        m_is_uploading=true;//开始上传
        M_Doc88Api.m_checkUploadWorkTimes(new M_RequestCallBack<String>(){
            @Override
            public void onSuccess(String response) {
                try{
                    // The flag is cleared before m_submit runs, so it only blocks repeat taps
                    // while this count request is pending.
                    m_is_uploading=false;
                    JSONObject result = new JSONObject(response);
                    int num=result.getInt("num");//上传次数限制为5
                    if(num<5){
                        m_submit(false);
                    }else{
                        m_toast("提交频率达到上限");
                    }
                }catch(JSONException ex){
                    // A malformed count response does not block submission.
                    m_submit(false);
                }
            }
            @Override
            public void onFailure(final Exception e, final okhttp3.Request request) {
                M_Toast.showToast(M_WorkPublishActivity.this,R.string.network_error,Toast.LENGTH_SHORT);
                // A network failure clears the flag so the user can tap submit again.
                m_is_uploading=false;
            }
        });
    }


    public void m_submit(boolean published_by_360){
        // Failed uploads start again; the check below then waits for them.
        boolean retry=false;
        for(M_FileToUpload m:m_file_list){
            if(m.m_state==3){
                m.m_state=0;
                retry=true;
            }
        }
        // Failed files go back to state 0 and start re-uploading. The loop below then finds them
        // not yet in state 2 and returns, so the user taps submit again once they finish.
        if(retry) m_refreshFileList();
        for(M_FileToUpload m:m_file_list){
            // Any file not in state 2, whether still uploading or just restarted, stops the
            // submission here.
            if(m.m_state!=2){
                M_Toast.showToast(this,"附件上传中，请稍候",Toast.LENGTH_SHORT);
                return ;
            }
        }

        // Joins the server ids with commas: ids "11" and "12" give "11,12". Ids of empty length
        // are not appended.
        StringBuffer m_files=new StringBuffer();
        for(int i=0;i<m_file_list.size();i++){
            if(m_file_list.get(i).m_id.length()>0){
                m_files.append(m_file_list.get(i).m_id);
                if(i!=m_file_list.size()-1) m_files.append(",");
            }
        }
        M_ZLog.log("m_task_id="+m_task_id);
        M_ZLog.log("m_task_upload_work_content="+m_work_public_content.getText().toString());
        M_ZLog.log("m_files"+m_files.toString());
        // When m_task_type is 2, at least one attachment id is required before the dialog opens.
        if(m_task_type==2&&m_files.length()==0){
            m_toast("需要提交附件",Toast.LENGTH_SHORT);
            return;
        }
        // Shows any server msg. On result 1 it returns result code 1 to the caller and closes.
        // Each path clears m_is_uploading.
        final M_RequestCallBack m_cb=new M_RequestCallBack<String>(){
            @Override
            public void onSuccess(String response) {
                M_ZLog.log(response);
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.has("msg")){
                        m_toast(obj.getString("msg"),Toast.LENGTH_SHORT);
                    }
                    // Any result other than 1 keeps the screen open after the msg toast, so the
                    // user can try again.
                    if(obj.getInt("result")==1){
                        setResult(1);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    m_toast("投稿失败，请重试",Toast.LENGTH_SHORT);
                }
                m_is_uploading=false;
            }

            @Override
            public void onFailure(final Exception e, final okhttp3.Request request) {
                M_Toast.showToast(M_WorkPublishActivity.this,R.string.network_error,Toast.LENGTH_SHORT);
                m_is_uploading=false;
            }
        };

            // Both confirm listeners send the same submission. Only the check-confirm listener
            // receives the checkbox state and can also follow the task.
            M_ConfirmCheckDialog.Builder builder = new M_ConfirmCheckDialog.Builder(M_WorkPublishActivity.this);
            builder.setTitle("提示").setMessage("确定投稿吗？")
                    .setCheckMessageText("同时关注该任务")
                    .setOnConfirmClickListener("确定", new M_ConfirmCheckDialog.M_OnConfirmClickListener() {
                        @Override
                        public void onClick(final Dialog dialog, final boolean is_follow) {
                            M_Doc88Api.m_uploadWorkConfirm(m_task_id,m_work_public_content.getText().toString(),m_files.toString(),null,m_cb);
                            dialog.dismiss();
                            // The follow request uses action "add", and its outcome is ignored in
                            // both callbacks.
                            if(is_follow){
                                M_Doc88Api.m_followTask(m_task_id, "add", new M_RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                    }
                                    @Override
                                    public void onFailure(final Exception e, final Request request) {
                                    }
                                });
                            }
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    M_Doc88Api.m_uploadWorkConfirm(m_task_id,m_work_public_content.getText().toString(),m_files.toString(),null,m_cb);
                    dialog.dismiss();
                }
            }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
    }
    public void onBackClick(View view){
        finish();
    }
    /**
     * Routes each registered button by view id. An unknown id does nothing.
     */
    public void onClick(View view){
        int id=view.getId();
        if(id==R.id.back){
            onBackClick(view);
        }else if(id==R.id.work_public_upload_photo_btn){
            onCameraClick(view);
        }else if(id==R.id.work_public_upload_image_btn){
            onAddImageClick(view);
        }else if(id==R.id.work_public_upload_file_btn){
            onAddFileClick(view);
        }else if(id==R.id.work_public_confirm_btn){
            m_uploadWork(view);
        }
    }
}
