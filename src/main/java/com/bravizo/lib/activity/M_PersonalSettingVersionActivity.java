/*
 * Shows the installed version and lets the user check for a new one through M_CheckUtils, passing
 * the button so that its text can change. A package-install receiver, registered in onCreate and
 * removed in onDestroy, writes download progress back onto the same button.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.broadcastreceiver.M_InstallPackageReceiver;
import com.bravizo.lib.util.M_CheckUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 版本信息：当前版本和“检查新版本”。检查结果由 M_CheckUtils 处理（本界面在前台时才提示），
 * 有新版本时按钮变为“立即更新”，点后按钮显示下载进度，下载好的安装包由 m_installReceiver 打开安装。
 */
public class M_PersonalSettingVersionActivity extends M_BaseActivity {

    private TextView m_personal_setting_version_check;
    private M_InstallPackageReceiver m_installReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_version);
        ((TextView) findViewById(R.id.personal_setting_version_name)).setText("当前版本 " + M_AppContext.VERSIONNAME);
        m_personal_setting_version_check = findViewById(R.id.personal_setting_version_check);
        m_personal_setting_version_check.setOnClickListener(this::m_onCheckClick);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // 下载失败（-1）时按钮仍是“立即更新”的点击，再点重新下载
        m_installReceiver = M_InstallPackageReceiver.m_register(this, progress ->
                m_personal_setting_version_check.setText(progress < 0 ? "下载失败，点击重试" : "正在下载更新 " + progress + "%"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate and stops progress updates from reaching a
        // destroyed view.
        unregisterReceiver(m_installReceiver);
        super.onDestroy();
    }

    public void m_onCheckClick(View view) {
        MobclickAgent.onEvent(this, "personal_setting_version_info_check_new_click");
        // Unlike the automatic check on the main screen, this call passes the button and false.
        M_CheckUtils.checkVersion(m_personal_setting_version_check, false);
    }
}
