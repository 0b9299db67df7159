/*
 * Splash screen shown at launch. onCreate stores a restart timestamp and swaps in a stored welcome
 * image when the current time falls inside that image's date window. It also refreshes the stored
 * welcome images from the server for later launches. Each onResume plays the logo animations and
 * schedules a pass 2.5 s later that uploads and deletes log files when the network is up, then
 * calls m_todo, which sends device info and routes to the guide or main screen. onPause cancels
 * that pending pass, and the back key needs two presses within 2 s to exit.
 */
package com.bravizo.lib.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_WelcomeImage;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_DensityUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_PermissionUitl;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_UUIDUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_HelloActivity extends M_BaseActivity implements M_PermissionUitl.M_TODO{
    private ImageView m_hello_logo;
    private ImageView m_hello_logo_text;
    private View m_hello_right;
    /**
     * Read by the welcome-image callback in onCreate, which replaces the whole stored image table.
     */
    private DbUtils m_dbUtils;
    /**
     * Created at the end of onCreate's try block; the delayed pass in m_init reads log files
     * through it.
     */
    private M_FileService m_fileService;
    /**
     * Shared by m_init and onPause, so removeCallbacksAndMessages(null) in onPause cancels the
     * pending delayed pass.
     */
    private Handler m_handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        m_hello_logo = (ImageView) findViewById(R.id.hello_logo);
        m_hello_logo_text = (ImageView) findViewById(R.id.hello_logo_text);
        m_hello_right = findViewById(R.id.hello_right);
        M_BaseUtil.m_hideNavigationBar(this);
        // commit() writes synchronously, so the timestamp is on disk before the rest of start-up
        // runs.
        SharedPreferences.Editor editor = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE).edit();
        editor.putLong("RESTART_TIMESTAMP",System.currentTimeMillis());
        editor.commit();
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflates a second, detached copy of the layout; the welcome image view is taken from
            // this copy, so it only appears on screen if setContentView(view) below runs.
            View view = inflater.inflate(R.layout.activity_hello, null);
            ImageView m_imageView = (ImageView) view.findViewById(R.id.welcome_view);
            m_dbUtils = M_AppContext.getDbUtils();
            List<M_WelcomeImage> list = m_dbUtils.findAll(M_WelcomeImage.class);
            if (list != null) {
                M_ZLog.log("遍历欢迎图片");
                long time = System.currentTimeMillis();
                Iterator<M_WelcomeImage> it = list.iterator();
                while (it.hasNext()) {
                    M_WelcomeImage welcomeImage = it.next();
                    // Both bounds are inclusive: with start 1000, end 2000 and now 1500 the image
                    // is shown; at 2001 it is skipped. The first matching row wins because of the
                    // break.
                    if (time >= welcomeImage.getM_start_date().getTime() && time <= welcomeImage.getM_end_date().getTime()) {
                        setContentView(view);
                        // The view fields are looked up again because the views bound above belong
                        // to the replaced layout, and the animations in m_startLogoAnim would
                        // otherwise run on views that are no longer shown.
                        m_hello_logo = (ImageView) findViewById(R.id.hello_logo);
                        m_hello_logo_text = (ImageView) findViewById(R.id.hello_logo_text);
                        m_hello_right = findViewById(R.id.hello_right);
                        m_showImage(welcomeImage.getM_url(),m_imageView);
                        break;
                    }
                }
            }
            ViewUtils.inject(this);
            // The response only updates the database; the image on this screen was already chosen
            // above, so new entries show on the next launch.
            M_Doc88Api.m_get_welcome_pic(new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        try {
                            // Expects a JSON array of objects with long start_date, long end_date
                            // and string url. A parse error inside the loop is thrown before
                            // deleteAll, leaving the stored table unchanged.
                            JSONArray jsonArray = new JSONArray(response);
                            List<M_WelcomeImage> images = new ArrayList<M_WelcomeImage>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                M_WelcomeImage image = new M_WelcomeImage();
                                image.setM_start_date(jsonArray.getJSONObject(i).getLong("start_date"));
                                image.setM_end_date(jsonArray.getJSONObject(i).getLong("end_date"));
                                image.setM_url(jsonArray.getJSONObject(i).getString("url"));
                                M_ZLog.log(image.getM_url());
                                images.add(image);
                            }
                            M_ZLog.log("M_WelcomeImage list size:" + images.size());
                            // Deletes every stored row and then saves the new list. A DbException
                            // from deleteAll skips saveAll.
                            m_dbUtils.deleteAll(m_dbUtils.findAll(M_WelcomeImage.class));
                            m_dbUtils.saveAll(images);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, Request request) {
                }
            });
            m_fileService = new M_FileService();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError or any exception while setting up the welcome image goes
            // straight to the main screen.
            m_gohome();
        } catch (Exception e) {
            m_gohome();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Point size = M_ScreenUtils.getScreenSize(M_HelloActivity.this);
        if (size != null) {
            int width = size.x;
            int width_dp = M_DensityUtil.px2dip(M_HelloActivity.this, width);
            M_ZLog.log("width=" + width);
            M_ZLog.log("width_dp=" + width_dp);

        }
        // This runs on every resume, so each return to this activity restarts the animation and
        // schedules the delayed pass again. onPause cancels any pending pass.
        m_init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every callback and message on this handler, which is the delayed
        // pass posted in m_init.
        m_handler.removeCallbacksAndMessages(null);
    }

    public void m_gohome() {
        Intent intent = new Intent(M_HelloActivity.this, M_MainActivity.class);
        // The screen finishes right after starting the main activity, so it is not left on the
        // back stack. overridePendingTransition only applies because it follows startActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_move_in, R.anim.fade_move_out);
        M_HelloActivity.this.finish();

    }

    private void m_showImage(String url,final ImageView m_imageView) {
        m_imageView.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(url);
        M_ZLog.log("显示欢迎图片");
        Point size = M_ScreenUtils.getScreenSize(M_HelloActivity.this);
        // Resizing to the screen size with centerCrop fills the whole screen. On a load error the
        // view is hidden so the layout underneath shows instead.
        Picasso.with(M_HelloActivity.this).load(uri).resize(size.x,size.y).centerCrop().into(m_imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                m_imageView.setVisibility(View.GONE);
            }
        });
    }

    private void m_init() {
        m_startLogoAnim();
        Handler handler = m_handler;
        // Runs 2500 ms after the animations start, on the handler's thread. m_todo is called
        // whether or not the network is available; only the uploads depend on it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (M_BaseUtil.isNetworkAvailable()) {
                    //上传日志
                    File logFile = new File(M_AppContext.getSavePath(M_HelloActivity.this).getPath() + "/log/");
                    // mkdir creates only the last path component. If it fails, isDirectory below
                    // stays false and the directory is skipped.
                    if (!logFile.exists() || !logFile.isDirectory()) {
                        logFile.mkdir();
                    }
                    if(logFile.isDirectory()){
                        File[] logFiles = logFile.listFiles();
                        if (logFiles != null) {
                            for (File log : logFiles) {
                                if (log.exists()) {
                                    String content = m_fileService.read(log);
                                    // Empty files are never passed to m_uploadError, so they are
                                    // not deleted and stay in the directory.
                                    if (content != null && content.length() > 0) {
                                        m_uploadError(content, log.getPath());
                                    }
                                }
                            }
                        }
                    }
                    //上传闪退日志
                    File errorFile = new File(getFilesDir() + "/tombstones/");
                     if (!errorFile.exists() || !errorFile.isDirectory()) {
                        errorFile.mkdir();
                    }
                    if(errorFile.isDirectory()) {
                        File[] files = errorFile.listFiles();
                        if (files != null) {
                            for (File log : files) {
                                if (log.exists()) {
                                    String content = m_fileService.read(log);
                                    if (content != null && content.length() > 0) {
                                        m_uploadError(content, log.getPath());
                                    }
                                }
                            }
                        }
                    }
                }
                M_HelloActivity.this.m_todo();


            }
        }, 2500);
    }

    private void m_startLogoAnim() {
        AlphaAnimation alpha1 = new AlphaAnimation(0f,1f);
        // The logo grows from zero to full size around its own centre while fading in. The set's
        // 2000 ms duration applies to both child animations.
        ScaleAnimation scale1 = new ScaleAnimation(0f,1f,0f,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AnimationSet set1 = new AnimationSet(true);
        set1.addAnimation(alpha1);
        set1.addAnimation(scale1);
        set1.setDuration(2000);
        m_hello_logo.setVisibility(View.VISIBLE);
        m_hello_logo.startAnimation(set1);

        AlphaAnimation alpha2 = new AlphaAnimation(0f, 1f);
        // The text starts two of its own heights below its place and slides up while fading in,
        // over the same 2000 ms as the logo.
        TranslateAnimation translate2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f);
        AnimationSet set2 = new AnimationSet(true);
        set2.addAnimation(alpha2);
        set2.addAnimation(translate2);
        set2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alpha2 = new AlphaAnimation(0f,1f);
                AnimationSet set2 = new AnimationSet(true);
                set2.addAnimation(alpha2);
                set2.setDuration(300);
                m_hello_right.setVisibility(View.VISIBLE);
                m_hello_right.startAnimation(set2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set2.setDuration(2000);
        m_hello_logo_text.setVisibility(View.VISIBLE);
        m_hello_logo_text.startAnimation(set2);
    }

    protected void m_goNext() {
        SharedPreferences preferences = getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        // Both flags default to true, so the guide opens unless either key has been stored as
        // false. With VERSIONCODE 25 the keys checked are ISFIRSTINTHEVERSION25 and
        // ISFIRSTINTHEVERSION19.
        if (preferences.getBoolean("ISFIRSTINTHEVERSION" + M_AppContext.VERSIONCODE, true)
                && preferences.getBoolean("ISFIRSTINTHEVERSION19", true)) {
            // Before the guide opens, the user is reset to the default user and auto-login is
            // turned off.
            M_AppContext.setM_user(M_AppContext.getDefaultUser());
            SharedPreferences.Editor editor = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE).edit();
            editor.putBoolean("READER_AUTOLOGIN", false);
            editor.commit();
            Intent intent = new Intent(this, M_WelcomeGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            M_HelloActivity.this.finish();
        } else {
            m_gohome();
        }

    }


    /**
     * The file is deleted before the upload is sent and regardless of its result, so the content
     * string passed in is the only copy left.
     */
    public void m_uploadError(String content, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        M_ZLog.log("提交错误日志：" + path);
        M_ZLog.log("日志内容：" + content);
        M_Doc88Api.m_upload_log(content, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                M_ZLog.log(response);
            }

            @Override
            public void onFailure(Exception error, Request request) {

            }
        });
    }

    private void m_uploadDeviceInfo(){
        M_ZLog.log("提交设备信息");
        M_Doc88Api.m_upload_deviceInfo(m_getDeviceInfoJsonStrs().toString(), new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                M_ZLog.log(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server reply is read as a JSON object, and result 1 counts as success.
                    // Failures and other result values are only logged or ignored.
                    if(jsonObject.getInt("result") == 1){
                        M_ZLog.log("设备信息上传成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error, Request request) {

            }
        });
    }

    /**
     * Starts at 0, so the first back press always shows the toast, because the current time is far
     * above 2000 ms.
     */
    long m_exitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Example: press at 10000 ms shows the toast; the next press at 11500 ms (diff 1500)
            // finishes and ends the process; a press at 12500 ms instead (diff 2500) shows the
            // toast again.
            if((System.currentTimeMillis()-m_exitTime) > 2000){
                M_Toast.showToast(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
                m_exitTime = System.currentTimeMillis();
            }else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public JSONObject m_getDeviceInfoJsonStrs(){
        TelephonyManager tm = (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        // Every value is appended to "" so it is sent as a string, and a null field becomes
        // "null".
        JSONObject device_info = new JSONObject();

        try {
            device_info.put("clientType", M_AppContext.m_getClientType());
            M_ZLog.log("设备id：" + M_AppContext.DEVICEID);
            device_info.put("deviceId",M_AppContext.DEVICEID + "");

            M_ZLog.log("当前app版本名：" + M_AppContext.VERSIONNAME);
            device_info.put("versionName",M_AppContext.VERSIONNAME + "");

            M_ZLog.log("当前app版本号：" + M_AppContext.VERSIONCODE);
            device_info.put("versionCode",M_AppContext.VERSIONCODE + "");

            M_ZLog.log("Android系统版本号：" + android.os.Build.VERSION.RELEASE);
            device_info.put("androidVersion", android.os.Build.VERSION.RELEASE + "");

            M_ZLog.log("手机型号：" + android.os.Build.MODEL);
            device_info.put("model",android.os.Build.MODEL + "");

            M_ZLog.log("cpu：" + this.getCpuName());
            device_info.put("cpu",this.getCpuName() + "");

            M_ZLog.log("主板信息：" + android.os.Build.BOARD);
            device_info.put("board",android.os.Build.BOARD + "");

            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

            am.getMemoryInfo(mi);

            // availMem is in bytes, so this is kilobytes: 2147483648 bytes gives 2097152.
            long m = mi.availMem / 1024;

            M_ZLog.log("可用内存：" + m);
            device_info.put("memoryUnused",m + "");

            M_ZLog.log("总内存：" + this.getTotalMemory());
            device_info.put("memoryTotal",this.getTotalMemory() + "");

            M_ZLog.log("系统时间：" + System.currentTimeMillis() / 1000);
            // Sent in seconds, not milliseconds.
            device_info.put("systemTime",System.currentTimeMillis() / 1000 + "");
        } catch (JSONException e1) {
        // A single catch covers every put, so keys after a failing put are missing from the
        // result.
        M_ZLog.w(e1);
        }

        return device_info;
    }


    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text = br.readLine();
            // Splits the first line of /proc/cpuinfo at the first colon followed by whitespace, at
            // most in two pieces. "Processor\t: ARMv7 rev 2" gives "ARMv7 rev 2".
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the file cannot be opened or read.
        return "";
    }

    public long getTotalMemory() {
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2 = null;
        long initial_memory = 0;
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader(str1);
            localBufferedReader = new BufferedReader(
                    localFileReader, 8);
            // Reads only the first line of /proc/meminfo.
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Takes the text between the first ':' and the first 'k' and trims it. "MemTotal:
        // 3824592 kB" gives 3824592, so the result is in kilobytes.
        initial_memory = Integer.parseInt(str2.substring(str2.indexOf(":")+1,str2.indexOf("k")).trim());// 获得系统总内存
        return initial_memory;
    }

    @Override
    public void m_todo() {
        if (M_BaseUtil.isNetworkAvailable()) {
            m_uploadDeviceInfo();
        }
        m_goNext();
    }

    /**
     * Request code compared in onRequestPermissionsResult; it must match the code used when the
     * permission was requested.
     */
    private int m_request_read_phone_state = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length>0 && requestCode ==m_request_read_phone_state){
            // Only the first grant result is examined. Either way m_todo runs, but on denial
            // DEVICEID is first replaced with the value from M_UUIDUtil.getUUID().
            for(int i=0;i<1;i++){
                if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                    m_todo();
                }else{
                    M_AppContext.DEVICEID = M_UUIDUtil.getUUID();
                    m_todo();
                }
            }
        }else {
            // Any other request code or an empty result skips the device-info upload and goes
            // straight to navigation.
            m_goNext();
        }
    }
}
