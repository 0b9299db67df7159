/*
 * Shows a privacy-agreement dialog when the flag for the current app version is unset, and goes on
 * to M_HelloActivity once the user confirms or if it was already confirmed. The version is part of
 * the preference key, so a new version_code string shows the dialog again. m_gohome starts the
 * hello screen, runs the app-wide m_init, applies a fade transition and closes this activity.
 */
package com.bravizo.lib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_PrivacyConfirmDialog2;
import com.bravizo.lib.util.M_FileService;
import com.lidroid.xutils.DbUtils;

public class M_UserPrivacyActivity extends M_BaseActivity {
    private M_FileService m_fileService;
    private ImageView m_hello_logo;
    private ImageView m_hello_logo_text;
    private View m_hello_right;
    private DbUtils m_dbUtils;
    //读取手机状态权限的请求码
    private int m_request_read_phone_state = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        m_showPrivacyProtectionMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * 当前版本未确认过隐私协议时显示协议对话框，确认后进入启动页
     */
    private void m_showPrivacyProtectionMessage() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        // A missing key defaults to false, so the dialog shows on first run of each version.
        boolean isShowedPrivacyDialog = sharedPreferences.getBoolean("PRIVACY_PROTECTION_DIALOG"+ M_AppContext.getAppctx().getString(R.string.version_code),false);
        if(!isShowedPrivacyDialog) {
            M_PrivacyConfirmDialog2.Builder builder = new M_PrivacyConfirmDialog2.Builder(this);
            // Only the positive button wired here continues to the start screen.
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_gohome();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            m_gohome();
        }
    }


    /*
     * 进入启动页
     */
    public void m_gohome() {
        Intent intent = new Intent(this, M_HelloActivity.class);
        // CLEAR_TOP removes any activities that sit above an existing M_HelloActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        M_AppContext.instance.m_init();
        // Called right after startActivity so the fade applies to this transition.
        overridePendingTransition(R.anim.fade_move_in, R.anim.fade_move_out);
        finish();
    }

}
