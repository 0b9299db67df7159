/*
 * Collects basic profile details during registration: an avatar from the camera or gallery, a
 * gender, and a province/city region. Gender and region are sent to the server as soon as the user
 * confirms each one. Every click registered in the layout goes through m_onClick, which opens a
 * bottom wheel popup or restyles a checkbox. Picking an avatar is a chain of activity results: the
 * camera (708) or the gallery (709) leads to the crop screen (707), and a successful crop sets
 * m_isIconChange and reloads the image. The wheel listeners and the finish buttons share the
 * province, city and m_gender fields, and confirming the page returns result code 779.
 */
package com.bravizo.lib.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.data.M_AreaData;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.model.M_WheelData;
import com.bravizo.lib.popup.M_WheelBottomBoardPopupWindow;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.lib.util.transform.M_RoundTransform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时的基础信息
 */
public class M_RegisterBasicInfoActivity extends M_BaseActivity {
    //选择的地区
    M_WheelData province;
    /**
     * Together with province above, this holds the current region wheel picks; the city listener
     * looks cities up through province, so province must be set before city is read.
     */
    M_WheelData city;
    /**
     * Either "m" or "f". It changes as the gender wheel scrolls, but it is only sent to the server
     * when the popup's finish button is pressed.
     */
    String m_gender = "m";
    /**
     * Output file for the camera photo. It must still be set when result 708 arrives, because its
     * path is what gets handed to the crop screen.
     */
    File m_head_icon;
    private TextView m_register_base_info_region;
    private TextView m_register_base_info_sex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_basic_info);


        m_initView();
    }
    private ImageView m_register_base_info_face_img;
    private TextView m_register_base_info_face_text;

    /**
     * Binds the views and routes the six checkboxes, the region, gender and confirm clicks to
     * m_onClick; the face image opens a camera/album chooser instead.
     */
    private void m_initView(){

        m_register_base_info_face_img =  (ImageView)findViewById(R.id.register_base_info_face_img);
        m_register_base_info_face_text = (TextView)findViewById(R.id.register_base_info_face_text);

        m_register_base_info_sex = (TextView)findViewById(R.id.register_base_info_sex);
        m_register_base_info_region = (TextView)findViewById(R.id.register_base_info_region);

        findViewById(R.id.register_base_info_cbx5).setOnClickListener(this::m_onClick);
        findViewById(R.id.register_base_info_cbx4).setOnClickListener(this::m_onClick);
        findViewById(R.id.register_base_info_cbx3).setOnClickListener(this::m_onClick);
        findViewById(R.id.register_base_info_cbx2).setOnClickListener(this::m_onClick);
        findViewById(R.id.register_base_info_cbx1).setOnClickListener(this::m_onClick);
        findViewById(R.id.register_base_info_cbx0).setOnClickListener(this::m_onClick);

        findViewById(R.id.register_base_info_region).setOnClickListener(this::m_onClick);
        findViewById(R.id.register_base_info_sex).setOnClickListener(this::m_onClick);
        findViewById(R.id.register_base_info_confirm_btn).setOnClickListener(this::m_onClick);

        // Fills the face image and its companion text view from the current user's head icon,
        // nickname and member id.
        M_FaceUtil.m_setFace(this, M_AppContext.getM_user().getHead_icon(), M_AppContext.getM_user().getNickname(), M_AppContext
                .getM_user().getM_member_id(), m_register_base_info_face_img, m_register_base_info_face_text);
        m_register_base_info_face_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择.取消
                AlertDialog.Builder builder = new AlertDialog.Builder(M_RegisterBasicInfoActivity.this).setTitle("选择图片").setItems(new String[]{"拍照", "手机相册"},
                        new DialogInterface.OnClickListener() {
                            //在这里添加点击弹出框的监听事件
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped item: 0 for the camera entry, 1
                                // for the album entry.
                                switch(which){
                                    case 0:
                                        //拍照
                                        int permission_camera = ContextCompat.checkSelfPermission(M_RegisterBasicInfoActivity.this, Manifest.permission.CAMERA);
                                        int permission_wite = ContextCompat.checkSelfPermission(M_RegisterBasicInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        int permission_read = ContextCompat.checkSelfPermission(M_RegisterBasicInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                                        // All three permissions must already be granted to open
                                        // the camera here; otherwise they are requested together
                                        // under code 1, and the capture starts later from
                                        // onRequestPermissionsResult.
                                        if(permission_camera == PackageManager.PERMISSION_GRANTED&&permission_wite== PackageManager.PERMISSION_GRANTED&&permission_read== PackageManager.PERMISSION_GRANTED) {
                                            // The millisecond timestamp gives each capture a new
                                            // file name under the SD directory.
                                            m_head_icon = new File(M_AppContext.getSDDir() + "/head_icon_photo_" + System.currentTimeMillis() + ".jpg");
                                            Uri imgUri = Uri.fromFile(m_head_icon);
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                //7.0以下
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                                                // 708 is matched in onActivityResult, which passes
                                                // the photo on to the crop screen.
                                                startActivityForResult(intent, 708);
                                            } else {
                                                //7.0及以上
                                                ContentValues contentValues = new ContentValues(1);
                                                contentValues.put(MediaStore.Images.Media.DATA,m_head_icon.getAbsolutePath());
                                                Uri uri = M_RegisterBasicInfoActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                                startActivityForResult(intent, 708);
                                            }
                                        }else{
                                            ActivityCompat.requestPermissions(M_RegisterBasicInfoActivity.this, new String[]{Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                            ActivityCompat.shouldShowRequestPermissionRationale(M_RegisterBasicInfoActivity.this, Manifest.permission.READ_CONTACTS);
                                        }
                                        break;
                                    case 1:
                                        //相册
                                        Intent intent = new Intent();
                                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intent.setAction(Intent.ACTION_PICK);
                                        // Picks from the external images collection through a
                                        // chooser; the selection comes back as 709 with its URI in
                                        // the result data.
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 709);
                                        break;
                                }
                            }
                        });
                AlertDialog mAlertDialog = builder.create();
                mAlertDialog.show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is requested only by the camera branch of the avatar dialog.
        switch (requestCode) {
            case 1:
                // is_granted starts true only for an empty result array, as when the request was
                // interrupted. It is set true for each refused permission, which also shows that
                // permission's own toast. When it ends true, the method returns without opening
                // the camera.
                boolean is_granted = grantResults.length == 0;
                for(int i = 0;i<permissions.length;i++){
                    String permission = permissions[i];
                    switch (permission) {
                        case Manifest.permission.CAMERA:
                            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                                is_granted = true;
                                this.m_toast(getResources().getString(R.string.no_camera_permission), Toast.LENGTH_SHORT);
                            }
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                                is_granted = true;
                                this.m_toast(getResources().getString(R.string.no_write_storage_permission), Toast.LENGTH_SHORT);
                            }
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                                is_granted = true;
                                this.m_toast(getResources().getString(R.string.no_read_storage_permission), Toast.LENGTH_SHORT);
                            }
                    }
                }
                if(is_granted)return;
                // Same capture launch as the dialog's camera branch, run once none of the three
                // permissions was refused.
                m_head_icon = new File(M_AppContext.getSDDir() + "/head_icon_photo_" + System.currentTimeMillis() + ".jpg");
                Uri imgUri = Uri.fromFile(m_head_icon);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    //7.0以下
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(intent, 708);
                } else {
                    //7.0及以上
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA,m_head_icon.getAbsolutePath());
                    Uri uri = M_RegisterBasicInfoActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 708);
                }
                break;
            default:super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    /**
     * 确认
     * @param view
     */
    private void m_confirm(View view){
        // 779 tells the caller this step is done. No data is attached, because each field was
        // already saved when it was chosen.
        this.setResult(779);
        this.finish();
    }
    private void m_onGenderClick(View view){
        // A default user only sees the login toast, and no popup opens.
        if(M_AppContext.isDefaultUser()){
            M_Toast.showToast(M_RegisterBasicInfoActivity.this, "请先登录", Toast.LENGTH_SHORT);
        }else {
            //选择性别
            final M_WheelBottomBoardPopupWindow popup_window = new M_WheelBottomBoardPopupWindow(this);
            // One wheel column: index 0 is 男 and index 1 is 女, which map to "m" and "f" in the
            // listener below.
            popup_window.setM_wheel_num(1);
            // m_showHideView runs just before the popup appears, and m_removeHideView runs when it
            // is hidden, so the two always come in pairs.
            popup_window.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_removeHideView();
                }
            });
            List<M_WheelData> items = new ArrayList<M_WheelData>();
            M_WheelData item = new M_WheelData();
            item.m_name = "男";
            M_WheelData item1 = new M_WheelData();
            item1.m_name = "女";
            items.add(item);
            items.add(item1);
            popup_window.setData(0, items);
            // Preselects the wheel from the current m_gender, so reopening the popup shows the
            // last choice.
            if (m_gender.equals("m")) {
                popup_window.setSeledtion(0, 0);
            } else {
                popup_window.setSeledtion(0, 1);
            }
            popup_window.setListener(0, new M_WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, M_WheelData item) {
                    if (selectedIndex == 0) {
                        m_gender = "m";
                    } else {
                        m_gender = "f";
                    }
                }
            });
            popup_window.setM_onFinishClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves only the gender key, with the second key/value pair left empty. The
                    // label updates right away, before the server replies.
                    if ("m".equals(m_gender)) {
                        m_save("gender", "", "m", "");
                        m_register_base_info_sex.setText("男");
                    } else {
                        m_save("gender", "", "f", "");
                        m_register_base_info_sex.setText("女");
                    }

                }
            });
            m_showHideView();
            // Anchors the popup to the first child of the content frame, at bottom centre with no
            // offset.
            popup_window.showAtLocation(((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        }
    }
    private void m_region(TextView m_txt_birthday){
        //选择地区
        final M_WheelBottomBoardPopupWindow popup_window = new M_WheelBottomBoardPopupWindow(this);
        // Two wheel columns: column 0 lists provinces, and column 1 lists the cities of the
        // selected province.
        popup_window.setM_wheel_num(2);
        popup_window.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_removeHideView();
            }
        });
        popup_window.setData(0, M_AreaData.getProvince());
        // Each time the popup opens, province resets to the list entry at index 1 and city to that
        // province's entry at index 15, replacing any earlier pick.
        province = M_AreaData.getProvince().get(1);
        if (province != null) {
            city = M_AreaData.getCity(province.m_value).get(15);
        }
        if (province != null) {
            popup_window.setData(1, M_AreaData.getCity(province.m_value));
            if (province != null)
                popup_window.setSeledtion(0, province.m_value);
            if (city != null)
                popup_window.setSeledtion(1, city.m_value);
        }
        popup_window.setListener(0, new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                // Scrolling the province column reloads the city column for that province and
                // resets both the wheel and city to the first entry, so city always belongs to the
                // current province.
                province = M_AreaData.getProvince().get(selectedIndex);
                popup_window.setData(1, M_AreaData.getCity(province.m_value));
                popup_window.setSeledtion(1, 0);
                city = M_AreaData.getCity(province.m_value).get(0);
                M_ZLog.log(province.m_name);
            }
        });
        popup_window.setListener(1, new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                // Takes the city from the current province's list at the wheel position.
                city = M_AreaData.getCity(province.m_value).get(selectedIndex);
            }
        });

        popup_window.setM_onFinishClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null province, or one whose m_value is 0, clears both region fields on the
                // server and shows the 地区 placeholder. Otherwise both names are saved and shown,
                // separated by a space.
                if (province==null||province.m_value==0) {
                    m_save("txtProvince", "txtCity", "", "");
                    m_register_base_info_region.setText("地区");
                } else {
                    m_save("txtProvince", "txtCity", province.m_name, city.m_name);
                    m_register_base_info_region.setText(province.m_name + " " + city.m_name);
                }
            }
        });
        m_showHideView();
        popup_window.showAtLocation(((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }


    /**
     * 保存
     *
     * @param k  key
     * @param k1 第二个key
     * @param v  k 的值
     * @param v1 k1 的值
     */
    public void m_save(String k, String k1, String v, String v1) {
        // Sends up to two profile fields in one update: keys {k, k1} pair with values {v, v1}.
        // Callers that change a single field pass empty strings for the second pair.
        M_RequestCallBack callBack = new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    M_ZLog.log("############" + result);
                    // Only a result of exactly 1 counts as success. A missing or non-numeric field
                    // throws JSONException, which is caught below, logged, and shows no toast.
                    int result_t = obj.getInt("result");
                    if (result_t == 1) {
                        m_toast("修改成功！");
                    } else {
                        m_toast("修改失败，请重试");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    M_ZLog.log(result);
                }

            }

            // A network failure shows the retry toast.
            @Override
            public void onFailure(Exception e, Request request) {
                // A network failure shows the same retry toast as a reply whose result is not 1.
                m_toast("修改失败，请重试");
            }
        };
        M_Doc88Api.m_updateUserInfo(new String[]{k, k1}, new String[]{v, v1}, callBack);
    }

    /**
     * Checked boxes get a light-blue fill with white text. Unchecked boxes reverse the colours,
     * and the blue border drawable then replaces the plain white background colour set just before
     * it.
     */
    private void m_cbx0(CheckBox v){
        if(v.isChecked()){
            v.setBackgroundColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setTextColor(this.getResources().getColor(R.color.white));
        }else{
            v.setBackgroundColor(this.getResources().getColor(R.color.white));
            v.setTextColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setBackground(this.getResources().getDrawable(R.drawable.bg_txt_border_blue));
        }
    }
    /**
     * Same styling as m_cbx0, for the second checkbox.
     */
    private void m_cbx1(CheckBox v){
        if(v.isChecked()){
            v.setBackgroundColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setTextColor(this.getResources().getColor(R.color.white));
        }else{
            v.setBackgroundColor(this.getResources().getColor(R.color.white));
            v.setTextColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setBackground(this.getResources().getDrawable(R.drawable.bg_txt_border_blue));
        }
    }

    /**
     * Same styling as m_cbx0, for the third checkbox.
     */
    private void m_cbx2(CheckBox v){
        if(v.isChecked()){
            v.setBackgroundColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setTextColor(this.getResources().getColor(R.color.white));
        }else{
            v.setBackgroundColor(this.getResources().getColor(R.color.white));
            v.setTextColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setBackground(this.getResources().getDrawable(R.drawable.bg_txt_border_blue));
        }
    }
    /**
     * Same styling as m_cbx0, for the fourth checkbox.
     */
    private void m_cbx3(CheckBox v){
        if(v.isChecked()){
            v.setBackgroundColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setTextColor(this.getResources().getColor(R.color.white));
        }else{
            v.setBackgroundColor(this.getResources().getColor(R.color.white));
            v.setTextColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setBackground(this.getResources().getDrawable(R.drawable.bg_txt_border_blue));
        }
    }

    /**
     * Same styling as m_cbx0, for the fifth checkbox.
     */
    private void m_cbx4(CheckBox v){
        if(v.isChecked()){
            v.setBackgroundColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setTextColor(this.getResources().getColor(R.color.white));
        }else{
            v.setBackgroundColor(this.getResources().getColor(R.color.white));
            v.setTextColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setBackground(this.getResources().getDrawable(R.drawable.bg_txt_border_blue));
        }
    }

    /**
     * Same styling as m_cbx0, for the sixth checkbox.
     */
    private void m_cbx5(CheckBox v){
        if(v.isChecked()){
            v.setBackgroundColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setTextColor(this.getResources().getColor(R.color.white));
        }else{
            v.setBackgroundColor(this.getResources().getColor(R.color.white));
            v.setTextColor(this.getResources().getColor(R.color.btn_light_blue));
            v.setBackground(this.getResources().getDrawable(R.drawable.bg_txt_border_blue));
        }
    }

    /**
     * Set once a crop succeeds; after that, m_loadIcon shows the local cropped file instead of the
     * server icon.
     */
    private boolean m_isIconChange = false;//是否修改了头像
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request 777 with result 702 also ends this page with 779. finish() does not leave this
        // method, so the checks below still run.
        if (requestCode == 777 && resultCode == 702) {
            setResult(779);
            finish();
        }
        // Camera (708) and gallery (709) results both lead to the crop screen, which answers with
        // request code 707.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 708:
                    Intent intent = new Intent(this,M_CropIconActivityBackup.class);
                    // Without a capture file there is no path to crop, so nothing is launched.
                    if(m_head_icon!=null){
                        intent.putExtra("path",m_head_icon.getPath());
                        startActivityForResult(intent, 707);
                    }
                    break;
                case 709:
                    Uri uri = data.getData();
                    M_ZLog.log(uri.getScheme());
                    String path = null;
                    if(uri.getScheme().equals("file")){
                        path = uri.getPath();
                    }else{
                        path = getRealPath(uri);
                    }
                    M_ZLog.log("图片路径为："+path);
                    Intent intent1 = new Intent(this,M_CropIconActivityBackup.class);
                    intent1.putExtra("path",path);
                    startActivityForResult(intent1, 707);
                    break;
                default:
            }
        }
        // Reached only after the crop screen returns OK; the flag must be set before m_loadIcon
        // runs, or the server icon would be shown instead.
        if (requestCode == 707 && resultCode == RESULT_OK) {
            M_ZLog.log("头像已修改，更改标志位");
            m_isIconChange = true;
            this.m_loadIcon();
        }
        // Results 728 and 729 with code 1 carry a new nickname or description, each saved as a
        // single field.
        if (requestCode == 728 && resultCode == 0x1) {
            m_save("nick_name", "", data.getStringExtra("nickname"), "");
        }
        if (requestCode == 729 && resultCode == 0x1) {
            m_save("info", "", data.getStringExtra("description"), "");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 获取图片真实地址
     * @param uri
     * @return
     */
    private String getRealPath(Uri uri){
        // Queries the MediaStore DATA column for the URI and returns the value from the first row,
        // which is the file path stored for that image.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * 加载头像
     */
    public void m_loadIcon(){
        M_ZLog.log("加载头像");
        // Chooses between the freshly cropped local file and the user's stored server icon.
        if(m_isIconChange){
            M_ZLog.log("修改了头像，加载本地头像");
            long timeStamp = System.currentTimeMillis();
            //修改了头像，加载本地的
            Uri uri1 = Uri.parse("file://"+M_Doc88Api.m_localIconFile+"?timeStamp="+timeStamp);
            // Corner radius is the face text size × 3 × M_FaceUtil.m_radio. For example, a 40px
            // text size with m_radio 0.5 gives (int)(40 × 3 × 0.5) = 60.
            int radio = (int)(m_register_base_info_face_text.getTextSize() * 3 * M_FaceUtil.m_radio);
            Picasso.with(this).load(uri1).transform(new M_RoundTransform(radio)).into(m_register_base_info_face_img);
            // Clears the face text so only the cropped image shows.
            m_register_base_info_face_text.setText("");
        }else{
            long timeStamp = System.currentTimeMillis();
            String icon = M_AppContext.getWebRoot()+M_AppContext.getM_user().getHead_icon() + "b.jpg"+"?timeStamp="+timeStamp;
            M_ZLog.log(icon);
            Uri uri = Uri.parse(icon);
            // With no new crop, the face is redrawn from the stored head icon and nickname, as in
            // m_initView.
            M_FaceUtil.m_setFace(this, M_AppContext.getM_user().getHead_icon(), M_AppContext.getM_user().getNickname(), M_AppContext
                    .getM_user().getM_member_id(), m_register_base_info_face_img, m_register_base_info_face_text);
        }
        M_ZLog.log("加载完毕");
    }


    /**
     * Dispatches by view id. The instanceof checks make a view of an unexpected type return
     * quietly instead of failing the cast.
     */
    public void m_onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_base_info_cbx5) {
            if(!(v instanceof CheckBox))return;
            m_cbx5((CheckBox) v);
        } else if (id == R.id.register_base_info_cbx4) {
            if(!(v instanceof CheckBox))return;
            m_cbx4((CheckBox) v);
        } else if (id == R.id.register_base_info_cbx3) {
            if(!(v instanceof CheckBox))return;
            m_cbx3((CheckBox) v);
        } else if (id == R.id.register_base_info_cbx2) {
            if(!(v instanceof CheckBox))return;
            m_cbx2((CheckBox) v);
        } else if (id == R.id.register_base_info_cbx1) {
            if(!(v instanceof CheckBox))return;
            m_cbx1((CheckBox) v);
        } else if (id == R.id.register_base_info_cbx0) {
            if(!(v instanceof CheckBox))return;
            m_cbx0((CheckBox) v);
        } else if (id == R.id.register_base_info_region) {
            if(!(v instanceof TextView))return;
            m_region((TextView) v);
        } else if (id == R.id.register_base_info_sex) {
            m_onGenderClick(v);
        } else if (id == R.id.register_base_info_confirm_btn) {
            m_confirm(v);
        }
    }

}
