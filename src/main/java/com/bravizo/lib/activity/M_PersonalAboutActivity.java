package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import org.opencv.core.Point;

/**
 * 关于界面
 */

public class M_PersonalAboutActivity extends M_BaseActivity {

    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_about);

        m_initView();
    }

    /**
     * 初始化ui
     */
    private void m_initView() {

        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.personal_setting_about_advice).setOnClickListener(this::m_onReactionClick);
        findViewById(R.id.personal_setting_about_service_agreement).setOnClickListener(this::onToServiceAgreementClick);
        findViewById(R.id.personal_setting_about_privacy_protection).setOnClickListener(this::onToPrivacyProtectionClick);
        findViewById(R.id.personal_setting_about_copyright_notice).setOnClickListener(this::onToCopyRightClick);
        findViewById(R.id.vip_protection).setOnClickListener(this::onVipToServiceAgreementClick);
    }

    /**
     * Sorts the given list in place by ascending x and returns that same list. Points with equal x
     * keep their relative order because Collections.sort is stable.
     */
    private List<Point> m_sout4PointByX(List<Point> points){
        Collections.sort(points,(p1,p2)->{
            return p1.x<p2.x?-1:(p1.x==p2.x?0:1);
        });
        return points;
    }

    // 跳转到用户隐私保护政策的网页
    public void onToPrivacyProtectionClick(View view) {
        // Each web row passes a URL constant from M_AppContext and a fixed title to the web view
        // screen.
        Intent intent = new Intent(M_PersonalAboutActivity.this, M_WebViewActivity.class);
        intent.putExtra("url", M_AppContext.m_privacy_protection);
        intent.putExtra("title", "用户隐私保护政策");
        startActivity(intent);
    }

    // 跳转到服务协议的网页
    public void onToServiceAgreementClick(View view) {
        Intent intent = new Intent(M_PersonalAboutActivity.this, M_WebViewActivity.class);
        intent.putExtra("url", M_AppContext.m_service_agreement);
        intent.putExtra("title", "服务协议");
        startActivity(intent);
    }

    // 跳转到版权声明的网页
    public void onToCopyRightClick(View view) {
        Intent intent = new Intent(M_PersonalAboutActivity.this, M_WebViewActivity.class);
        intent.putExtra("url", M_AppContext.m_copyright_web);
        intent.putExtra("title", "版权声明");
        startActivity(intent);
    }

    // 跳转到VIP用户服务
    public void onVipToServiceAgreementClick(View view){
        Intent intent = new Intent(M_PersonalAboutActivity.this, M_WebViewActivity.class);
        intent.putExtra("url", M_AppContext.m_vip_protection);
        intent.putExtra("title", "会员服务协议");
        // Only this page also passes is_change_title as false.
        intent.putExtra("is_change_title", false);
        startActivity(intent);
    }

    public void m_onReactionClick(View view) {
        // The click is recorded as an analytics event before the login check, so it is counted
        // whether or not the user is logged in.
        MobclickAgent.onEvent(this, "personal_setting_about_reaction_click");
        if (M_AppContext.isDefaultUser()) {
            Intent intent = new Intent(M_PersonalAboutActivity.this, M_LoginMainActivity.class);
            startActivityForResult(intent, 777);
        }
        else {
            Intent intent = new Intent(M_PersonalAboutActivity.this, M_PersonalMessageDetailActivity.class);
            // These extras match the post-login path in onActivityResult, so the two must be kept
            // in step.
            intent.putExtra("friend_id", "55199785");
            intent.putExtra("friend_name", "反馈与建议");
            intent.putExtra("is_friend", 0);
            startActivity(intent);
        }
    }

    private void m_goBack(View view) {
        if (!M_AppContext.isDefaultUser()) {
            // Result 779 is set only for a non-default user; otherwise the caller receives the
            // activity's default result, RESULT_CANCELED.
            setResult(779);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 777) {
            // Any other result, such as leaving login without completing it, opens nothing.
            if (resultCode == 779) {
                Intent intent = new Intent(M_PersonalAboutActivity.this, M_PersonalMessageDetailActivity.class);
                intent.putExtra("friend_id", "55199785");
                intent.putExtra("friend_name", "反馈与建议");
                intent.putExtra("is_friend", 0);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // System back goes through m_goBack so the result code is set the same way as with the
        // title-bar button; that method ignores its view argument, so null is passed.
        m_goBack(null);
    }
}
