/*
 * Base activity whose onCreate, after the platform setup, passes the activity to two status-bar
 * utility calls, so every subclass that calls super.onCreate gets both.
 */
package com.bravizo.pdfscan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravizo.pdfscan.utils.M_DOC88StatusBarUtil;

public class M_DOC88BaseActivity extends AppCompatActivity {

    //设置状态栏透明
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        M_DOC88StatusBarUtil.transparencyBar(M_DOC88BaseActivity.this);
        M_DOC88StatusBarUtil.StatusBarLightMode( M_DOC88BaseActivity.this);
    }
}
