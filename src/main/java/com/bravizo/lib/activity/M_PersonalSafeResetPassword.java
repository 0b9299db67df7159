/*
 * Changes the logged-in user's password. onCreate shows the current username and takes the old
 * password from the "old_password" intent extra, while the form supplies the new password twice.
 * Confirming requires a non-empty first field and two matching entries, then sends the old, new
 * and repeated passwords to the API. On result 1 the screen sets result code 1 and finishes, so
 * the activity that started it can react.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalSafeResetPassword extends M_BaseActivity {

    private EditText m_personal_safe_password_input_1;
    private EditText m_personal_safe_password_input_2;
    private TextView m_personal_safe_password_login_name;
    /**
     * Supplied by the caller. If the extra is absent this is null and is passed to the API as it
     * is.
     */
    private String m_old_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_safe_password);
        m_initView();

        m_personal_safe_password_login_name.setText(M_AppContext.getM_user().getUsername());

        Intent  intent = getIntent();
        m_old_password = intent.getStringExtra("old_password");
    }

    private void m_initView() {
        m_personal_safe_password_input_1 = findViewById(R.id.personal_setting_safe_password_input_1);
        m_personal_safe_password_input_2 = findViewById(R.id.personal_setting_safe_password_input_2);
        m_personal_safe_password_login_name = findViewById(R.id.personal_safe_password_login_name);
        findViewById(R.id.personal_safe_password_confirm).setOnClickListener(this::m_onConfirmClick);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
    }

    private void m_onConfirmClick(View view) {
        // Only the first field is checked for emptiness. Because the second field must equal the
        // first, an empty second field is caught by the mismatch toast instead.
        if(m_personal_safe_password_input_1.getText().length() == 0){
            m_toast("新密码不能为空");
            return;
        }
        if(m_personal_safe_password_input_1.getText().toString().equals(m_personal_safe_password_input_2.getText().toString())){
            m_resetPwd(m_old_password,
                    m_personal_safe_password_input_1.getText().toString(),
                    m_personal_safe_password_input_2.getText().toString());
        }else {
            m_toast("两次密码不一致");
        }
    }

    public void  m_resetPwd(String oldPwd, String newPwd, String repeatPwd){
        M_Doc88Api.m_resetPwd(oldPwd, newPwd, repeatPwd, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject object = new JSONObject(response);
                    M_ZLog.log(response);
                    // getInt and getString throw when their key is missing. That lands in the
                    // catch below, which only logs, so no toast is shown in that case.
                    int   result = object.getInt("result");
                    if(result == 1){
                        m_toast("修改成功");
                        // Result code 1 reaches the activity that started this one for a result,
                        // telling it the change succeeded.
                        M_PersonalSafeResetPassword.this.setResult(1);
                        finish();
                    }else {
                        m_toast(object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_toast("网络异常");
            }
        });
        M_ZLog.i("ZCM","执行完毕");
    }

    public void onBackClick(View view) {
        finish();
    }
}
