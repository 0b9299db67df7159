/*
 * Settings screen that binds four slide switches to boolean keys in the "READER_SETTINGS"
 * preferences file, shows the app version and the size of the save folder, and sends every row tap
 * through m_onClick to another screen, to logout, or to account cancellation. Each switch listener
 * shows a toast and writes its key with apply(); the cover switch also posts an EventBus event.
 * Three login-only views are hidden for the default user and shown again when the About screen
 * returns result 779 for request 777. Logout resets several preference flags, swaps in the default
 * user, sets result 779 and finishes. The folder size is recounted off the main thread on every
 * onResume, and each subscription is held in a CompositeDisposable that onDestroy clears.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.model.eventbus.M_PersonalSettingAToSuggestDocsF_CoverModeChanged;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.leaking.slideswitch.SlideSwitch;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用设置（包含封面图开关，新消息通知，当前版本，欢迎界面，正文缓存，关于）
 */
public class M_PersonalSettingActivity extends M_BaseActivity {
    //封面图开关
    private SlideSwitch m_personal_setting_switch;

    /**
     * Views visible only to a non-default user: set in m_init_view and switched back to VISIBLE by
     * onActivityResult.
     */
    private View m_personal_setting_part_1, m_personal_setting_part_6, m_personal_setting_unsubscribe;
    //缓存大小
    private TextView m_personal_setting_catch_text;
    //版本
    private TextView m_personal_setting_version_text;
    //屏幕常亮
    private SlideSwitch m_personal_setting_screen_keep_on_switch;
    //文件夹置顶
    private SlideSwitch m_personal_setting_keep_folder_top;
    //内容个性化
    private SlideSwitch m_personal_setting_unique_content;

    /**
     * One container per instance of this screen. clear() in onDestroy disposes only this
     * instance's subscriptions.
     */
    private CompositeDisposable m_compositeDisposable = new CompositeDisposable();

    /**
     * The size is recounted on every resume, so a change made while another screen was in front
     * shows when this one returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        m_initAllSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before m_init_view, because every findViewById there looks up a
        // view in it.
        setContentView(R.layout.activity_personal_setting);
        m_init_view();
    }

    /**
     * 初始化页面控件
     */
    private void m_init_view() {
        //封面图开关
        m_personal_setting_switch = (SlideSwitch) findViewById(R.id.personal_setting_switch);
        //屏幕常亮
        m_personal_setting_screen_keep_on_switch = (SlideSwitch) findViewById(R.id.personal_setting_screen_keep_on_switch);
        //文件夹置顶
        m_personal_setting_keep_folder_top = (SlideSwitch) findViewById(R.id.personal_setting_keep_folder_top);
        //内容个性化
        m_personal_setting_unique_content = (SlideSwitch) findViewById(R.id.personal_setting_unique_content);

        m_personal_setting_part_1 = findViewById(R.id.personal_setting_part_1); //退出登录
        m_personal_setting_part_6 = findViewById(R.id.personal_setting_part_6);
        m_personal_setting_unsubscribe = findViewById(R.id.personal_setting_unsubscribe);

        //缓存大小
        m_personal_setting_catch_text = (TextView) findViewById(R.id.personal_setting_catch_text);
        //当前版本
        m_personal_setting_version_text = (TextView) findViewById(R.id.personal_setting_version_text);

        //返回
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
        //新消息通知
        findViewById(R.id.personal_setting_new_message_notify).setOnClickListener(this::m_onClick);
        //退出
        findViewById(R.id.personal_setting_log_out).setOnClickListener(this::m_onClick);
        //关于
        findViewById(R.id.personal_setting_about).setOnClickListener(this::m_onClick);
        //当前版本
        findViewById(R.id.personal_setting_version).setOnClickListener(this::m_onClick);
        //欢迎界面
        findViewById(R.id.personal_setting_welcome).setOnClickListener(this::m_onClick);
        //正文缓存
        findViewById(R.id.personal_setting_catch).setOnClickListener(this::m_onClick);
        //安全设置
        findViewById(R.id.personal_setting_safe).setOnClickListener(this::m_onClick);
        findViewById(R.id.personal_setting_unsubscribe).setOnClickListener(this::m_onClick);

        // A single preferences file backs all four switches; the final local is captured by each
        // listener below.
        final SharedPreferences m_sharedPreferences = getSharedPreferences("READER_SETTINGS",
                Context.MODE_PRIVATE);

        boolean cover_mode = m_sharedPreferences.getBoolean("COVER_MODE", false);
        //当前版本
        m_personal_setting_version_text.setText("当前版本 " + M_AppContext.VERSIONNAME);
        // The cover switch is inverted against its key: switch on means COVER_MODE false. Example:
        // stored true gives setState(false), and open() later writes false back.
        m_personal_setting_switch.setState(!cover_mode);
        m_personal_setting_switch.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
                MobclickAgent.onEvent(M_PersonalSettingActivity.this, "personal_setting_cover_mode_open_click");
                M_Toast.showToast(getBaseContext(), "开启缩略图模式", Toast.LENGTH_SHORT);
                SharedPreferences.Editor editor = m_sharedPreferences.edit();
                editor.putBoolean("COVER_MODE", false);
                editor.apply();
                // The event is created with no arguments, so a receiver has to read COVER_MODE
                // from the preferences itself to learn the new value.
                EventBus.getDefault().post(new M_PersonalSettingAToSuggestDocsF_CoverModeChanged());
            }

            @Override
            public void close() {

                MobclickAgent.onEvent(M_PersonalSettingActivity.this, "personal_setting_cover_mode_close_click");
                M_Toast.showToast(getBaseContext(), "关闭缩略图模式", Toast.LENGTH_SHORT);
                SharedPreferences.Editor editor = m_sharedPreferences.edit();
                editor.putBoolean("COVER_MODE", true);
                editor.apply();
                EventBus.getDefault().post(new M_PersonalSettingAToSuggestDocsF_CoverModeChanged());

            }

        });

        // A missing key counts as on, so the switch starts on until the user turns it off once.
        m_personal_setting_screen_keep_on_switch.setState(m_sharedPreferences.getBoolean("KEEP_SCREEN_ON", true));
        m_personal_setting_screen_keep_on_switch.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
                M_Toast.showToast(getBaseContext(), "开启屏幕常亮", Toast.LENGTH_SHORT);
                SharedPreferences.Editor editor = m_sharedPreferences.edit();
                editor.putBoolean("KEEP_SCREEN_ON", true);
                editor.apply();
            }

            @Override
            public void close() {
                M_Toast.showToast(getBaseContext(), "关闭屏幕常亮", Toast.LENGTH_SHORT);
                SharedPreferences.Editor editor = m_sharedPreferences.edit();
                editor.putBoolean("KEEP_SCREEN_ON", false);
                editor.apply();
            }
        });

        // Defaults to on when the key was never written.
        m_personal_setting_keep_folder_top.setState(m_sharedPreferences.getBoolean("KEEP_FOLDER_TOP", true));
        m_personal_setting_keep_folder_top.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                M_Toast.showToast(getBaseContext(), "开启文件夹置顶", Toast.LENGTH_SHORT);
                SharedPreferences.Editor editor = m_sharedPreferences.edit();
                editor.putBoolean("KEEP_FOLDER_TOP", true);
                editor.apply();
            }

            @Override
            public void close() {
                M_Toast.showToast(getBaseContext(), "关闭文件夹置顶", Toast.LENGTH_SHORT);
                SharedPreferences.Editor editor = m_sharedPreferences.edit();
                editor.putBoolean("KEEP_FOLDER_TOP", false);
                editor.apply();
            }
        });

        // Defaults to on when the key was never written.
        m_personal_setting_unique_content.setState(m_sharedPreferences.getBoolean("UNIQUE_CONTENT", true));
        m_personal_setting_unique_content.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                M_Toast.showToast(getBaseContext(), "开启内容个性化", Toast.LENGTH_SHORT);
                SharedPreferences.Editor editor = m_sharedPreferences.edit();
                editor.putBoolean("UNIQUE_CONTENT", true);
                editor.apply();
            }

            @Override
            public void close() {
                M_Toast.showToast(getBaseContext(), "关闭内容个性化", Toast.LENGTH_SHORT);
                SharedPreferences.Editor editor = m_sharedPreferences.edit();
                editor.putBoolean("UNIQUE_CONTENT", false);
                editor.apply();
            }
        });

        //设置项根据是否登录来控制
        if (M_AppContext.isDefaultUser()) {
            // For the default user all three login-only views are removed from the layout with
            // GONE, so they take no space.
            m_personal_setting_part_1.setVisibility(View.GONE);
            m_personal_setting_part_6.setVisibility(View.GONE);
            m_personal_setting_unsubscribe.setVisibility(View.GONE);
        } else {
            m_personal_setting_part_1.setVisibility(View.VISIBLE);
            m_personal_setting_part_6.setVisibility(View.VISIBLE);
            m_personal_setting_unsubscribe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 安全设置
     */
    private void m_toSafe(View v) {
        MobclickAgent.onEvent(this, "personal_setting_safe_click");
        startActivity(new Intent(M_PersonalSettingActivity.this, M_PersonalSafeActivity.class));
    }


    /**
     * 缓存管理
     */
    private void m_toCache(View v) {

        // Returns without opening anything while M_AppContext.isClicking() reports true.
        if (M_AppContext.isClicking()){
            return;
        }

        // When m_isNeedRequestPermission() returns true, this tap does not open the cache screen.
        if (m_isNeedRequestPermission()) {
            return;
        }

        startActivity(new Intent(M_PersonalSettingActivity.this, M_PersonalCacheActivity.class));
    }

    /**
     * 欢迎界面引导页
     */
    private void m_toWelcome(View v) {
        MobclickAgent.onEvent(this, "personal_setting_welcome_click");
        Intent intent = new Intent(M_PersonalSettingActivity.this, M_WelcomeGuideActivity.class);
        // The guide screen gets back_to_main set to false for this entry point.
        intent.putExtra("back_to_main", false);
        startActivity(intent);
    }

    /**
     * 当前版本
     */
    private void m_toVersion(View v) {
        MobclickAgent.onEvent(this, "personal_setting_version_info_click");
        startActivity(new Intent(M_PersonalSettingActivity.this, M_PersonalSettingVersionActivity.class));
    }

    /**
     * 关于页面
     */
    private void m_toAbout(View v) {
        MobclickAgent.onEvent(this, "personal_setting_about_click");
        // Request code 777 is the one onActivityResult checks together with result code 779.
        startActivityForResult(new Intent(M_PersonalSettingActivity.this, M_PersonalAboutActivity.class), 777);
    }

    /**
     * 退出登录，清空本地数据
     */
    private void m_toLogout(View v) {
        MobclickAgent.onEvent(this, "personal_setting_logout_click");
        // Reads the application-wide context rather than this activity, but it is the same
        // "READER_SETTINGS" file the switches use. The view argument is unused, which lets the
        // cancellation callback call this with null.
        SharedPreferences mySharePreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePreferences.edit();
        editor.putBoolean("READER_AUTOLOGIN", false);
        // The key is suffixed with the current username, so it has to be built before setM_user
        // below replaces the user with the default one.
        editor.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
        editor.putBoolean("USER_WX", false);
        editor.putBoolean("SHOW_VIP_ENTRANCE", false);
        // commit() writes synchronously, unlike apply() in the switch listeners, so these flags
        // are stored before finish() runs.
        editor.commit();
        M_AppContext.setM_user(M_AppContext.getDefaultUser());
        M_Toast.showToast(this, "已退出登录", Toast.LENGTH_SHORT);
        // Result 779 is the same code onActivityResult here treats as a signal to show the
        // login-only views.
        setResult(779);
        finish();
    }

    /**
     * 新消息通知设置
     */
    private void m_toNewMessageNotify(View v) {
        startActivity(new Intent(M_PersonalSettingActivity.this, M_PersonalSettingNewMessageNotifyDetailActivity.class));
    }

    /**
     * 返回上个页面
     */
    private void m_goBack(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result from the About screen leaves the views as they
        // are.
        if (requestCode == 777 && resultCode == 779) {
            m_personal_setting_part_1.setVisibility(View.VISIBLE);
            m_personal_setting_part_6.setVisibility(View.VISIBLE);
            m_personal_setting_unsubscribe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取缓存个人信息和正文的大小
     */
    private void m_initAllSize() {

        // Emits one size string counted on an IO thread and never calls onComplete; the
        // subscription ends only when disposed. Each onResume adds another one, and they pile up
        // in the container until onDestroy.
        Disposable disposable = Observable.create((ObservableEmitter<String> emitter) -> {
            emitter.onNext(M_FileManageTools.m_countFileSize(M_AppContext.getSavePath()));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            // Runs on the main thread because of observeOn, so touching the TextView here is
            // allowed.
            m_personal_setting_catch_text.setText(s);
        });

        m_compositeDisposable.add(disposable);
    }

    /**
     * Dispatches every listener registered in m_init_view by view id; an id that matches none of
     * the branches does nothing.
     */
    public void m_onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            m_goBack(v);
        } else if (id == R.id.personal_setting_new_message_notify) {
            m_toNewMessageNotify(v);
        } else if (id == R.id.personal_setting_log_out) {
            m_toLogout(v);
        } else if (id == R.id.personal_setting_about) {
            m_toAbout(v);
        } else if (id == R.id.personal_setting_version) {
            m_toVersion(v);
        } else if (id == R.id.personal_setting_welcome) {
            m_toWelcome(v);
        } else if (id == R.id.personal_setting_catch) {
            m_toCache(v);
        } else if (id == R.id.personal_setting_safe) {
            m_toSafe(v);
        } else if (id == R.id.personal_setting_unsubscribe) {
            m_toUnsubscribe();
        }

    }

    private void m_toUnsubscribe() {
        // Builds a two-button confirmation; only the positive button sends the cancellation
        // request.
        final M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setTitle("提示").setMessage("确定要注销账户么？30天内登陆可撤销注销行为")
                .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is sent before the dialog is dismissed, so the dialog closes
                        // right away rather than waiting for the response.
                        M_Doc88Api.m_unsubscribe(new M_RequestCallBack<String>() {

                            // Failures are shown as a toast, since the dialog is already closed
                            // by then.
                            @Override
                            public void onFailure(Exception exception, Request request) {
                                M_Toast.showToast(M_PersonalSettingActivity.this, "注销失败，请稍后重试",
                                        Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onSuccess(String responseBody) {
                                M_ZLog.log("unsubscribe res=" + responseBody);
                                try {
                                    JSONObject obj = new JSONObject(responseBody);
                                    // Only result 1 counts as success; success goes through the
                                    // same path as a manual logout, so this screen finishes with
                                    // result 779.
                                    if (M_JsonUtil.m_getInt(obj, "result") == 1) {
                                        m_toLogout(null);
                                    } else {
                                        // A response may carry msg, message, both or neither: each
                                        // present field gets its own toast, and with neither the
                                        // user sees nothing.
                                        if (obj.has("msg")) {
                                            M_Toast.showToast(M_PersonalSettingActivity.this, obj.getString("msg"),
                                                    Toast.LENGTH_SHORT);
                                        }
                                        if (obj.has("message")) {
                                            M_Toast.showToast(M_PersonalSettingActivity.this, obj.getString("message"),
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that is not valid JSON, or lacks an int "result",
                                    // ends here with a generic toast.
                                    M_Toast.showToast(M_PersonalSettingActivity.this, "注销结果未知，请稍后重试",
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).setPositiveButtonColor(R.color.doc88_gray_99).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButtonColor(R.color.doc88_blue);
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops any size count still in flight from posting to the TextView after the
        // activity is gone.
        m_compositeDisposable.clear();
    }
}
