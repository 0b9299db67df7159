/*
 * Shows the signed-in member's profile and lets them edit it. On start, the activity paints a
 * cached copy of the last profile reply and asks the server for a fresh one. m_setView parses
 * either reply, fills the views, and writes the face and nickname back to the shared M_User and
 * its database row. Nickname and signature are edited in child activities (requests 728 and 729).
 * Gender, birthday and area are picked in bottom wheel popups. Every edit goes through m_save,
 * which re-requests the profile on success so the views redraw from the server. A face change runs
 * camera (708) or gallery (709), then cropping (707), then m_loadIcon.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.data.M_AreaData;
import com.bravizo.lib.dialog.M_ToBuyVipConfirmDialog;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.model.M_WheelData;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.popup.M_WheelBottomDateBoardPopupWindow;
import com.bravizo.lib.popup.M_WheelBottomBoardPopupWindow;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.lib.util.transform.M_RoundTransform;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalInfoActivity extends M_BaseActivity {

    private ImageView m_personal_face;
    private TextView m_personal_face_text;
    private TextView m_personal_username;
    private TextView m_personal_nikename;
    private TextView m_personal_gender;
    private TextView m_personal_birthday;
    private TextView m_personal_location;
    private TextView m_personal_description;
    private TextView m_personal_likes;
    /**
     * Holds the member_info object from the latest profile string that parsed. It is null until
     * one has, and the gender and area pickers return early while it is null.
     */
    private JSONObject m_json;
    /**
     * The signature exactly as the server sent it. The description editor gets this raw text, not
     * the whitespace-stripped text or the placeholder that the view may be showing.
     */
    private String m_info;
    /**
     * Set true once a server reply has been painted. The cache task checks it so that a slower
     * cache read cannot overwrite fresher server data.
     */
    private boolean m_infoLoaded = false;

    /**
     * Turned on when cropping succeeds and never turned off here. While it is on, m_loadIcon draws
     * the local icon file instead of asking M_FaceUtil for the server face.
     */
    private boolean m_isIconChange = false;
    /**
     * The gender the wheel currently points at, "m" or "f". m_setView seeds it from the profile,
     * the wheel listener changes it, and the finish button sends it. So finishing without
     * scrolling resends the current value.
     */
    String m_gender = "m";
    private DbUtils m_dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        m_initView();
        m_dbUtils = M_AppContext.getDbUtils();
        // The cached profile is read off the main thread. It is handed to the main thread through
        // publishProgress, because onProgressUpdate runs there and may touch views. This paints
        // the last known profile before the network reply arrives; before the first reply there
        // is none to paint.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                // Same cache path that m_requestInfo writes to, so this reads the reply saved on
                // an earlier run.
                String path = M_AppContext.getSavePath()
                        + File.separator + "doc88/cache" + File.separator + "personal_info.ini";
                M_FileService fileService = new M_FileService();
                String info = fileService.readFromWhere(path);
                M_ZLog.log("从本地读取用户信息");
                publishProgress(info);
                return params;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // An empty cache string skips painting, and so does a server reply that has
                // already arrived. values[0] is the info string passed to publishProgress.
                if (!m_infoLoaded && values.length > 0 && ((String) values[0]).length() > 0) {
                    m_setView((String) values[0]);
                }
                super.onProgressUpdate(values);
            }
        }.execute();
        // m_setView never sets the username, so it comes straight from the in-memory user and
        // shows even when no profile has loaded yet.
        m_personal_username.setText(M_AppContext.getM_user().getUsername());
        // Runs alongside the cache read. Once this reply has been shown, a later cache result is
        // not painted.
        m_requestInfo();
    }

    /**
     * Binds the value text views and hangs the click handlers on the surrounding row views rather
     * than on the text views themselves.
     */
    private void m_initView() {
        m_personal_face = (ImageView) findViewById(R.id.personal_info_face_image);
        m_personal_face_text = (TextView) findViewById(R.id.personal_info_face_image_text);
        m_personal_username = (TextView) findViewById(R.id.personal_info_username_text);
        m_personal_nikename = (TextView) findViewById(R.id.personal_info_nickname_text);
        m_personal_gender = (TextView) findViewById(R.id.personal_info_gender_text);
        m_personal_birthday = (TextView) findViewById(R.id.personal_info_birthday_text);
        m_personal_location = (TextView) findViewById(R.id.personal_info_location_text);
        m_personal_description = (TextView) findViewById(R.id.personal_info_description_text);
        m_personal_likes = (TextView) findViewById(R.id.personal_info_likes);
        findViewById(R.id.personal_info_birthday).setOnClickListener(this::m_onBirthdayClick);
        findViewById(R.id.personal_info_gender).setOnClickListener(this::m_onGenderClick);
        findViewById(R.id.personal_info_location).setOnClickListener(this::m_onLocationClick);
        findViewById(R.id.personal_info_face).setOnClickListener(this::m_onIconClick);
        findViewById(R.id.personal_info_nickname).setOnClickListener(this::m_onNicknameClick);
        findViewById(R.id.personal_info_description).setOnClickListener(this::m_onDescriptionClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
    }

    /**
     * Fetches the profile from the server. onCreate calls it, and so does each successful m_save,
     * so every change is shown as the server now stores it.
     */
    public void m_requestInfo() {
        M_Doc88Api.m_requestInfo(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String object) {
                String path = M_AppContext.getSavePath()
                        + File.separator
                        + "doc88/cache"
                        + File.separator
                        + "personal_info.ini";
                // makeFileDir is applied before saving so the cache directory chain exists. The
                // reply is stored before painting so the next launch can show it immediately.
                path = M_FileService.makeFileDir(path);
                M_FileService fileService = new M_FileService();
                fileService.saveToWhere(path, object);
                M_ZLog.log(object);
                // Set before m_setView runs, so any cache read that publishes after this point is
                // ignored.
                m_infoLoaded = true;
                m_setView(object);
            }

            @Override
            public void onFailure(Exception e,
                                  Request request) {

            }
        });
    }

    /**
     * Fills every profile view from a reply string and refreshes the stored user. A JSON error
     * clears the text fields; a database error only stops the final save.
     */
    private void m_setView(String info) {
        try {
            M_ZLog.log("用户信息:" + info);
            m_json = new JSONObject(info);
            // The profile fields are nested one level down under member_info, and m_json keeps
            // only that inner object.
            m_json = m_json.getJSONObject("member_info");
            // The face is updated on the shared user first, so the M_FaceUtil call just below
            // draws the new face. The nickname it receives is still the previous one until the
            // user record is updated further down.
            M_AppContext.getM_user().setHead_icon(
                    m_json.getString("face"));
            M_FaceUtil.m_setFace(this,
                    M_AppContext.getM_user().getHead_icon(),
                    M_AppContext.getM_user().getNickname(),
                    M_AppContext.getM_user().getM_member_id(),
                    m_personal_face, m_personal_face_text);
            m_personal_nikename
                    .setText(m_json.getString("nick_name"));
            m_info = m_json.getString("info");
            // An empty signature shows a prompt in place of the text. A non-empty one has its
            // blanks stripped by m_replaceBlank for display only.
            if (m_info.length() > 0) {
                m_personal_description.setText(M_StringUtils
                        .m_replaceBlank(m_info));
            } else {
                m_personal_description.setText("填写个性签名");
            }
            m_gender = m_json.getString("gender");
            // Only "m" shows as male; any other value, including an empty one, shows as female.
            if (m_json.getString("gender").equals("m")) {
                m_personal_gender.setText("男");
            } else {
                m_personal_gender.setText("女");
            }
            // Province and city are joined with a space. If both are empty the result is " ", of
            // length 1, so the length test below switches it to the placeholder.
            String location = M_JsonUtil.m_getString(m_json, "province") + " " + M_JsonUtil.m_getString(m_json, "city");
            // Either part equal to the literal text null also falls back to the placeholder, so
            // the view never shows "null".
            if (location.length() < 2 ||
                    "null".equals(M_JsonUtil.m_getString(m_json, "province")) ||
                    "null".equals(M_JsonUtil.m_getString(m_json, "city"))
            ) {
                location = "选择地区";
            }
            m_personal_location.setText(location);
            try {
                // The date is parsed and re-formatted with the same pattern to normalise it. For
                // example, "1990-3-5" becomes "1990-03-05", and trailing text such as "1990-03-05
                // 08:00:00" is dropped.
                Date date = new SimpleDateFormat(
                        "yyyy-MM-dd")
                        .parse(m_json.getString("birthday"));
                SimpleDateFormat renew = new SimpleDateFormat(
                        "yyyy-MM-dd");
                String renewBirthday = renew.format(date);
                m_personal_birthday.setText(renewBirthday);
            } catch (ParseException e2) {
                e2.printStackTrace();
                m_personal_birthday.setText("选择生日");
            }
            // The face, nickname and login time are written back to the shared user and persisted
            // with saveOrUpdate, so other screens and later launches see them.
            M_User m_user = M_AppContext.getM_user();
            m_user.setHead_icon(m_json.getString("face"));
            m_user.setLogindate(new Date());
            m_user.setNickname(m_json.getString("nick_name"));
            m_dbUtils.saveOrUpdate(m_user);
        } catch (JSONException e) {
            e.printStackTrace();
            m_personal_nikename.setText("");
            m_personal_description.setText("");
            m_personal_location.setText("");
            m_personal_birthday.setText("");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Guests cannot change the face. Item 0 takes a photo and item 1 picks from the gallery. Both
     * end in M_CropIconActivityBackup (request 707).
     */
    public void m_onIconClick(View view) {
        // Guests get a login prompt and no chooser.
        if (M_AppContext.isDefaultUser()) {
            M_Toast.showToast(this, "请先登录", Toast.LENGTH_SHORT);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("选择图片")
                .setItems(
                        new String[]{
                                "拍照",
                                "手机相册"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                    case 0:
                                        MobclickAgent.onEvent(M_PersonalInfoActivity.this, "personal_edit_info_camera_click");//个人信息->编辑页面->拍照
                                        // Without camera permission, an explanation dialog is
                                        // shown. Its button requests the permission with code 1,
                                        // and onRequestPermissionsResult then starts the capture
                                        // if it is granted.
                                        if (ContextCompat.checkSelfPermission(M_PersonalInfoActivity.this,
                                                Manifest.permission.CAMERA) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            M_ToBuyVipConfirmDialog.Builder log = new M_ToBuyVipConfirmDialog.Builder(M_PersonalInfoActivity.this);
                                            log.setTitle("申请权限");
                                            log.setMessage("此功能需要使用相机权限，用于拍照后，更改头像");
                                            log.setPositiveButton("前往申请", new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ActivityCompat.requestPermissions(M_PersonalInfoActivity.this,
                                                            new String[]{Manifest.permission.CAMERA},
                                                            1);
                                                    ActivityCompat.shouldShowRequestPermissionRationale(M_PersonalInfoActivity.this,
                                                            Manifest.permission.READ_CONTACTS);
                                                }
                                            });
                                            log.create().show();

                                            return;
                                        }
                                        // Each capture gets a new timestamped file. The file is
                                        // kept in m_head_icon so the 708 result can find the
                                        // photo.
                                        m_head_icon = new File(M_AppContext.getSDDir() + "/head_icon_photo_" + System.currentTimeMillis() + ".jpg");
                                        Uri uri = Uri.fromFile(m_head_icon);
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 7.0以下
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                            startActivityForResult(intent, 708);
                                        } else {// 7.0版本
                                            ContentValues contentValues = new ContentValues(1);
                                            contentValues.put(MediaStore.Images.Media.DATA, m_head_icon.getAbsolutePath());
                                            Uri resolverUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, resolverUri);
                                            startActivityForResult(intent, 708);
                                        }
                                        break;
                                    case 1:
                                        MobclickAgent.onEvent(M_PersonalInfoActivity.this, "personal_edit_info_pictures_click");//个人信息->编辑页面->手机相册
                                        // The gallery needs read-storage permission. Without it,
                                        // the same kind of dialog requests the permission with
                                        // code 2, and the picker starts from
                                        // onRequestPermissionsResult.
                                        if (ContextCompat.checkSelfPermission(M_PersonalInfoActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                                PackageManager.PERMISSION_GRANTED) {
                                            M_ToBuyVipConfirmDialog.Builder log = new M_ToBuyVipConfirmDialog.Builder(M_PersonalInfoActivity.this);
                                            log.setTitle("申请权限");
                                            log.setMessage("此功能需要使用读取权限，用于显示本地图片列表，选择后更改头像");
                                            log.setPositiveButton("前往申请", new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ActivityCompat.requestPermissions(M_PersonalInfoActivity.this,
                                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            2);                                                    ActivityCompat.shouldShowRequestPermissionRationale(M_PersonalInfoActivity.this,
                                                            Manifest.permission.READ_CONTACTS);
                                                }
                                            });
                                            log.create().show();

                                        } else {
                                            // Picks from the external image collection through a
                                            // chooser. The result comes back as request 709 with
                                            // the picked Uri in the data intent.
                                            Intent intent_1 = new Intent();
                                            intent_1.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            intent_1.setAction(Intent.ACTION_PICK);
                                            startActivityForResult(Intent
                                                            .createChooser(
                                                                    intent_1,
                                                                    "Select Picture"),
                                                    709);
                                        }

                                        break;

                                    default:
                                        break;
                                }
                            }
                        }).create().show();
    }

    /**
     * Codes 1 and 2 come from the camera and gallery explanation dialogs. Granting the permission
     * continues straight into the action the user first chose.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Any listed permission that was refused shows its own toast and blocks the
                // capture. All permissions must pass before the camera starts.
                boolean lacksPermission = false;
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.CAMERA:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                lacksPermission = true;
                                m_toast(getResources().getString(R.string.no_camera_permission), Toast.LENGTH_SHORT);
                            }
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                lacksPermission = true;
                                m_toast(getResources().getString(R.string.no_write_storage_permission), Toast.LENGTH_SHORT);
                            }
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                lacksPermission = true;
                                m_toast(getResources().getString(R.string.no_read_storage_permission), Toast.LENGTH_SHORT);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Repeats the camera launch from the chooser, including the Android 7.0 Uri split,
                // because this path runs only after the permission was granted.
                if (!lacksPermission) {
                    m_head_icon = new File(M_AppContext.getSDDir() + "/head_icon_photo_" + System.currentTimeMillis() + ".jpg");
                    Uri uri = Uri.fromFile(m_head_icon);
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 7.0以下
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 708);
                    } else {// 7.0版本
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, m_head_icon.getAbsolutePath());
                        Uri resolverUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, resolverUri);
                        startActivityForResult(intent, 708);
                    }
                }
                break;
            case 2:
                // Only the read-storage entry matters here. Granting it opens the picker, and
                // refusing it shows a toast.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent();
                                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setAction(Intent.ACTION_PICK);
                                startActivityForResult(Intent
                                                .createChooser(
                                                        intent,
                                                        "Select Picture"),
                                        709);
                            } else {
                                m_toast(getResources().getString(R.string.no_read_storage_permission), Toast.LENGTH_SHORT);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                // Codes other than 1 and 2 go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The photo file for the latest camera launch. It is null until a capture has started, and the
     * 708 result checks it before cropping.
     */
    File m_head_icon;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 702 result for request 777 is passed up as 779 and the activity is closed. The
        // result-code switch below still runs before finish takes effect.
        if (requestCode == 777 && resultCode == 702) {
            setResult(779);
            finish();
        }
        // Only successful camera and gallery results reach the crop screen. A cancelled capture or
        // pick does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The photo is also inserted into the system gallery. A failure there is only
                // logged, and the photo still goes on to cropping as request 707.
                case 708://拍照
                    Intent intent = new Intent(this, M_CropIconActivityBackup.class);
                    // If the file reference is gone, no crop screen opens and the face stays
                    // unchanged.
                    if (null != m_head_icon) {
                        // 保存头像到系统相册
                        try {
                            MediaStore.Images.Media.insertImage(getContentResolver(),
                                    m_head_icon.getPath(), m_head_icon.getName(),
                                    "道客巴巴头像");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        intent.putExtra("path", m_head_icon.getPath());
                        startActivityForResult(intent, 707);
                    }
                    break;
                case 709://相册
                    // A file-scheme Uri already carries the path. Any other scheme is resolved to
                    // a file path through the MediaStore DATA column in getRealPath.
                    Uri uri = data.getData();
                    M_ZLog.log(uri.getScheme());
                    String filePath;
                    if (uri.getScheme().equals("file")) {
                        filePath = uri.getPath();
                    } else {
                        filePath = getRealPath(uri);
                    }
                    M_ZLog.log("图片路径为：" + filePath);
                    Intent intent1 = new Intent(this, M_CropIconActivityBackup.class);
                    intent1.putExtra("path", filePath);
                    startActivityForResult(intent1, 707);
                    break;
                default:
                    break;
            }
        }
        // This check sits outside the switch, where 707 matches no case. A successful crop sets
        // the flag so m_loadIcon shows the new local icon.
        if (requestCode == 707 && resultCode == RESULT_OK) {
            M_ZLog.log("头像已修改，更改标志位");
            m_isIconChange = true;
            m_loadIcon();
        }
        // The nickname editor signals a change with result code 1. The current signature is sent
        // as the second pair so both fields go to the server together.
        if (requestCode == 728 && resultCode == 1) {
            try {
                m_save("nick_name", "info",
                        data.getStringExtra("nickname"),
                        M_JsonUtil.m_getString(m_json, "info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Mirror of the nickname case: the new description is paired with the current nickname.
        if (requestCode == 729 && resultCode == 1) {
            try {
                m_save("info", "nick_name",
                        data.getStringExtra("description"),
                        M_JsonUtil.m_getString(m_json, "nick_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends two field names and their values to the server, matched by position: one goes with
     * str1 and two with str2. The gender and birthday callers pass empty strings for the second
     * pair.
     */
    public void m_save(String one, String two, String str1,
                       String str2) {
        M_RequestCallBack<String> requestCallBack = new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(String object) {
                try {
                    JSONObject object2 = new JSONObject(object);
                    M_ZLog.log("############" + object);
                    // A result of 1 means the change was stored. The toast is followed by a fresh
                    // profile request, which redraws the views and rewrites the cache.
                    int result = object2.getInt("result");
                    if (result == 1) {
                        m_toast("修改成功！");
                        m_requestInfo();
                    } else {
                        // On failure, the server's message is shown if it has one; otherwise a
                        // generic retry toast is shown.
                        String msg = M_JsonUtil.m_getString(object2, "message");
                        if (msg != null && msg.length() > 0) {
                            m_toast(msg);
                        } else {
                            m_toast("修改失败，请重试");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    M_ZLog.log(object);
                }
            }

            @Override
            public void onFailure(Exception e,
                                  Request request) {

            }
        };
        M_Doc88Api.m_updateUserInfo(new String[]{one, two},
                new String[]{str1, str2}, requestCallBack);
    }

    /**
     * Turns a content Uri into a file path by reading the DATA column of the first row the
     * resolver returns.
     */
    private String getRealPath(Uri uri) {
        Cursor c = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        c.moveToFirst();
        return c.getString(column_index);
    }

    //重新加载用户头像，适用于修改了头像后，无缓存的重新加载
    public void m_loadIcon() {
        M_ZLog.log("加载头像");
        // After a crop, the local icon file is loaded. The timestamp query makes the Uri differ on
        // each call, so a bitmap cached under an earlier Uri is not reused.
        if (m_isIconChange) {
            M_ZLog.log("修改了头像，加载本地头像");
            long timeStamp = System.currentTimeMillis();
            String url = "file://"
                    + M_Doc88Api.m_localIconFile + "?timeStamp=" + timeStamp;
            Uri uri = Uri.parse(url);
            // The icon size scales with the face label's text size. For example, 40 px text with
            // m_radio at 1.5 gives 40 × 3 × 1.5 = 180, and the int cast drops any fraction.
            int length = (int) (m_personal_face_text.getTextSize() * 3 * M_FaceUtil.m_radio);
            Picasso.with(M_PersonalInfoActivity.this).load(uri)
                    .transform(new M_RoundTransform(length)).into(m_personal_face);
            // The label text is cleared so it does not sit over the loaded picture.
            m_personal_face_text.setText("");

        } else {
            long timeStamp = System.currentTimeMillis();
            String str_uri = M_AppContext.getWebRoot()
                    + M_AppContext.getM_user().getHead_icon() + "b.jpg" + "?timeStamp=" + timeStamp;
            M_ZLog.log(str_uri);
            Uri uri = Uri.parse(str_uri);
            M_FaceUtil.m_setFace(M_PersonalInfoActivity.this,
                    M_AppContext.getM_user().getHead_icon(),
                    M_AppContext.getM_user().getNickname(),
                    M_AppContext.getM_user().getM_member_id(), m_personal_face, m_personal_face_text);
        }
        M_ZLog.log("加载完毕");
    }

    /**
     * Opens the nickname editor with the currently shown nickname. Its result comes back as
     * request 728.
     */
    private void m_onNicknameClick(View view) {
        Intent intent = new Intent(this,
                M_PersonalEditNicknameActivity.class);
        intent.putExtra("nickname", m_personal_nikename.getText());
        startActivityForResult(intent, 728);
    }

    private void m_onGenderClick(View view) {
        if (M_AppContext.isDefaultUser()) {
            M_Toast.showToast(this, "请先登录", Toast.LENGTH_SHORT);
        } else {
            // The wheel's starting position is read from m_json, so the picker does not open
            // before a profile has loaded.
            if (m_json == null) {
                return;
            }
            final M_WheelBottomBoardPopupWindow m_popupWindow = new M_WheelBottomBoardPopupWindow(
                    M_PersonalInfoActivity.this);
            m_popupWindow.setM_wheel_num(1);
            m_popupWindow
                    .setM_onHideClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            m_removeHideView();
                        }
                    });
            List<M_WheelData> list = new ArrayList<>();
            M_WheelData male = new M_WheelData();
            male.m_name = "男";
            M_WheelData female = new M_WheelData();
            female.m_name = "女";
            list.add(male);
            list.add(female);
            // The list order fixes the mapping used below: index 0 is male and index 1 is female.
            m_popupWindow.setData(0, list);

            try {
                if (m_json.getString("gender").equals("m")) {
                    m_popupWindow.setSeledtion(0, 0);
                } else {
                    m_popupWindow.setSeledtion(0, 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            m_popupWindow.setListener(0, new M_WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex,
                                       M_WheelData item) {
                    // Scrolling only records the choice. Nothing is sent until the finish button
                    // is pressed.
                    if (selectedIndex == 0) {
                        m_gender = "m";
                    } else {
                        m_gender = "f";
                    }
                }
            });
            m_popupWindow
                    .setM_onFinishClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The label changes at once without waiting for the server. The
                            // profile refresh after a successful save then confirms it.
                            if ("m".equals(m_gender)) {
                                m_save("gender", "", "m", "");
                                m_personal_gender.setText("男");
                            } else {
                                m_save("gender", "", "f", "");
                                m_personal_gender.setText("女");
                            }
                        }
                    });
            // m_showHideView runs before the popup appears, and the popup's hide listener undoes
            // it with m_removeHideView.
            m_showHideView();
            // Anchored to the first child of the content root and placed at the bottom, centred
            // horizontally.
            m_popupWindow.showAtLocation(((ViewGroup) M_PersonalInfoActivity.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    /**
     * Opens a date wheel that starts at the stored birthday. Finishing sends the chosen date as
     * txtBirthday.
     */
    private void m_onBirthdayClick(View view) {
        final M_WheelBottomDateBoardPopupWindow m_popupWindow = new M_WheelBottomDateBoardPopupWindow(
                M_PersonalInfoActivity.this);
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        try {
            String birthday = M_JsonUtil.m_getString(m_json, "birthday");
            // With no stored birthday, the wheel starts at 1992-12-10. Nothing is sent unless the
            // user presses finish.
            if (birthday.length() == 0) {
                birthday = "1992-12-10";
            }
            m_popupWindow.setM_Date(format
                    .parse(birthday));
        } catch (ParseException e1) {
            // An unparseable birthday is only logged, and the wheel keeps whatever date it starts
            // with.
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_popupWindow.setM_onHideClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_removeHideView();
            }
        });
        m_popupWindow.setM_onFinishClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date is formatted in the same yyyy-MM-dd pattern that m_setView parses. The
                // label is not set here; it updates from the refresh after a successful save.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd");
                String dateString = format.format(m_popupWindow
                        .getM_Date());
                m_save("txtBirthday", "", dateString, "");
            }
        });
        m_showHideView();
        m_popupWindow.showAtLocation(((ViewGroup) M_PersonalInfoActivity.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Province and city are fields so the wheel listeners and the finish button share them. They
     * are reset each time the picker opens.
     */
    M_WheelData province;
    M_WheelData city;

    public void m_onLocationClick(View view) {
        if (M_AppContext.isDefaultUser()) {
            m_toast("请先登录");
        } else {
            if (m_json == null) {
                return;
            }

            final M_WheelBottomBoardPopupWindow m_popup_window = new M_WheelBottomBoardPopupWindow(
                    M_PersonalInfoActivity.this);
            m_popup_window.setM_wheel_num(2);
            m_popup_window
                    .setM_onHideClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            m_removeHideView();
                        }
                    });
            // Wheel 0 always lists all provinces. Wheel 1 is filled only once a province is known.
            m_popup_window.setData(0, M_AreaData.getProvince());

            province = null;
            city = null;
            try {
                // Looks up the stored province by name. The city is searched only within that
                // province's list.
                province = M_AreaData.getPosition(M_AreaData.getProvince(), m_json.getString("province"));
                if (province != null) {
                    city = M_AreaData.getPosition(M_AreaData.getCity(province.m_value), m_json.getString("city"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The cities and both wheel positions are preset only when the stored province was
            // found. A province's m_value serves both as its wheel position and as the key for its
            // city list.
            if (province != null) {
                m_popup_window.setData(1,
                        M_AreaData.getCity(province.m_value));
                if (province != null) {
                    m_popup_window
                            .setSeledtion(0, province.m_value);
                }
                if (city != null) {
                    m_popup_window.setSeledtion(1, city.m_value);
                }
            }
            m_popup_window.setListener(0,
                    new M_WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex,
                                               M_WheelData item) {
                            // A new province reloads the city wheel and resets it to the first
                            // city. city is updated to match, so finishing right away saves that
                            // first city.
                            province = M_AreaData.getProvince().get(
                                    selectedIndex);
                            m_popup_window.setData(
                                    1,
                                    M_AreaData.getCity(province
                                            .m_value));
                            m_popup_window.setSeledtion(1, 0);
                            city = M_AreaData.getCity(
                                    province.m_value).get(0);
                            M_ZLog.log(province.m_name);
                        }
                    });
            m_popup_window.setListener(1,
                    new M_WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex,
                                               M_WheelData item) {
                            // Looks up the city by index in the current province's list, so it
                            // relies on province having been set first.
                            city = M_AreaData.getCity(
                                    province.m_value).get(
                                    selectedIndex);
                        }
                    });
            m_popup_window
                    .setM_onFinishClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A province with m_value 0 is treated as no choice, and both fields
                            // are sent empty. Otherwise a missing city is sent as an empty string.
                            if (province != null && province.m_value != 0) {
                                m_save("txtProvince", "txtCity",
                                        province.m_name,
                                        city != null ? city.m_name : "");
                            } else {
                                m_save("txtProvince", "txtCity", "", "");
                            }
                        }
                    });
            m_showHideView();
            m_popup_window.showAtLocation(((ViewGroup) M_PersonalInfoActivity.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    /**
     * Opens the description editor with the raw signature. Its result comes back as request 729.
     */
    private void m_onDescriptionClick(View view) {
        Intent intent = new Intent(this,
                M_PersonalEditDescriptionActivity.class);
        intent.putExtra("description", m_info);
        startActivityForResult(intent, 729);
    }

    /**
     * Closes the screen without setting a result.
     */
    private void m_goBack(View view) {
        finish();
    }
}
