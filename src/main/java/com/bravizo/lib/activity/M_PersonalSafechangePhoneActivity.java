/*
 * Offers two actions for a bound phone: changing it or unbinding it. All three buttons share
 * m_onClick, which dispatches by view id. Changing opens the binding screen in "bind" mode and
 * closes this one. Unbinding shows a bottom popup over a dimming overlay. The popup's delete
 * action refuses when M_AppContext.isDefaultUser() is true, and otherwise asks for confirmation in
 * a dialog.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.popup.M_UnBindingPhonePopupWindow;
import com.bravizo.lib.util.M_Toast;

/**
 * 修改手机号界面
 */

public class M_PersonalSafechangePhoneActivity extends M_BaseActivity{

    private View m_hide_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_safe_change_phone);
        initView();
    }

    private void initView() {
        m_hide_view = findViewById(R.id.hide_view);
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
        findViewById(R.id.change_phone_btn).setOnClickListener(this::m_onClick);//修改手机号
        findViewById(R.id.cancel_binding_btn).setOnClickListener(this::m_onClick);//解绑
    }


    private void cancel_binding (View view) {
        M_UnBindingPhonePopupWindow popopWidow=new M_UnBindingPhonePopupWindow(M_PersonalSafechangePhoneActivity.this);
        // The popup's hide callback removes the overlay that m_showHideView adds just before the
        // popup is shown, so the two stay in step.
        popopWidow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_removeHideView();
            }
        });
        popopWidow.setM_onDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked when delete is tapped, not when the popup opens, so a default user can
                // open the popup but is stopped at this point.
                if(M_AppContext.isDefaultUser()){
                    M_Toast.showToast(getBaseContext(),"请登录后操作",Toast.LENGTH_SHORT);
                    return;
                }
                final M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_PersonalSafechangePhoneActivity.this);
                builder.setTitle("提示")
                        .setMessage("确定要解绑么？")
                        .setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming shows the success toast and dismisses the dialog
                                // within this handler.
                                M_Toast.showToast(M_PersonalSafechangePhoneActivity.this,"解绑成功",Toast.LENGTH_SHORT);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
        // The overlay is shown first and the popup is then anchored to the content root at bottom
        // centre, with zero offsets.
        m_showHideView();
        popopWidow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private void change_phone (View view) {
        Intent intent = new Intent(this,M_PersonalSafeBindingPhoneActivity.class);
        // Must be exactly "bind", because the binding screen treats any other value as unbind.
        intent.putExtra("type", "bind");
        startActivity(intent);
        // Finishes this screen right after launching, so pressing back on the binding screen does
        // not return here.
        onBackClick(null);
    }


    public void onBackClick(View view) {
        finish();
    }

    public void m_onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back) {
            onBackClick(view);
        } else if (viewId == R.id.change_phone_btn) {//修改手机号
            change_phone(view);
        } else if (viewId == R.id.cancel_binding_btn) {//解绑
            cancel_binding(view);
        }

    }

}
