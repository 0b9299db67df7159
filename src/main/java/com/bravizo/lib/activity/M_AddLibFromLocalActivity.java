/*
 * Hosts two fragments for importing local documents, an automatic scan and a manual selection,
 * switched by two tabs once storage access is available. onCreate chooses the permission path by
 * API level and calls m_init only when access is granted, and m_init shows the scan fragment
 * first. Each switch reuses a fragment found by its tag, adding it only the first time, and hides
 * the other, so neither is recreated. A child returning result 2 for request 717 makes this screen
 * return 2 as well.
 */
package com.bravizo.lib.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravizo.lib.R;
import com.bravizo.lib.fragment.M_AddLibFromLocalAutoFragment;
import com.bravizo.lib.fragment.M_AddLibFromLocalIndexFragment;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.umeng.analytics.MobclickAgent;

public class M_AddLibFromLocalActivity extends M_BaseActivity implements View.OnClickListener {


    M_AddLibFromLocalAutoFragment m_addLibFromLocalAutoFragment;
    M_AddLibFromLocalIndexFragment m_addLibFromLocalIndexFragment;
    private TextView m_add_lib_from_local_auto_scan;
    private TextView m_add_lib_from_local_index;
    private FragmentManager m_fragmentManager;
    /**
     * Tags used to find existing fragment instances in the fragment manager instead of adding
     * duplicates.
     */
    private static final String AUTO_SCAN = "AUTO_SCAN";
    private static final String INDEX = "INDEX";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * Android 6 to 10 need the WRITE_EXTERNAL_STORAGE grant at runtime; it is requested here, and
     * m_init waits for the result callback. Android 11 and later rely on
     * m_isNeedRequestPermission, passing finish as its callback, and initialize only when it
     * reports that no request is needed. Older versions initialize at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lib_fro_local);
        m_add_lib_from_local_auto_scan = findViewById(R.id.add_lib_from_local_auto_scan);
        m_add_lib_from_local_index = findViewById(R.id.add_lib_from_local_index);
        findViewById(R.id.add_lib_from_local_auto_scan).setOnClickListener(this);
        findViewById(R.id.add_lib_from_local_index).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int pt = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            M_ZLog.log("checkSelfPermission=" + pt);
            if (pt != PackageManager.PERMISSION_GRANTED) {
                // Both branches request the permission the same way, whether or not a rationale
                // would be shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                m_init();
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){

            // The check result is only logged; the decision rests on m_isNeedRequestPermission.
            int pt = checkSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            M_ZLog.log("checkSelfPermission=" + pt);
            if (!m_isNeedRequestPermission(this::finish)){
                m_init();
            }
        } else {
            m_init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty result array means the request was cancelled and is treated as a denial.
            // The screen then shows a hint to grant the permission in settings, naming all-files
            // access when the first permission is MANAGE_EXTERNAL_STORAGE, and closes.
            case REQUEST_CODE_ASK_PERMISSIONS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    m_init();
                } else {
                    final String message = permissions.length > 0 && permissions[0].equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)?"请到权限管理中手动开启管理全部文件权限":"请到权限管理中授予权限";
                    M_Toast.showToast(M_AddLibFromLocalActivity.this, message, Toast.LENGTH_SHORT);
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void m_init() {
        // Must run before any tab switch, since both switch methods use m_fragmentManager.
        m_fragmentManager = getSupportFragmentManager();//获取管理者
        m_showAutoScan();
    }

    private void m_showAutoScan() {
        // Adds the scan fragment under AUTO_SCAN on first use and shows it afterwards, hides the
        // index fragment if it exists, and highlights the scan tab; commitAllowingStateLoss lets
        // the commit go through even after the activity state has been saved.
        FragmentTransaction ft = m_fragmentManager.beginTransaction();
        m_addLibFromLocalAutoFragment = (M_AddLibFromLocalAutoFragment) m_fragmentManager.findFragmentByTag(AUTO_SCAN);
        if (m_addLibFromLocalAutoFragment == null) {
            m_addLibFromLocalAutoFragment = M_AddLibFromLocalAutoFragment.getInstance();
            ft.add(R.id.add_lib_from_local_fragment_place, m_addLibFromLocalAutoFragment, AUTO_SCAN);
        } else {
            ft.show(m_addLibFromLocalAutoFragment);
        }
        m_addLibFromLocalIndexFragment = (M_AddLibFromLocalIndexFragment) m_fragmentManager.findFragmentByTag(INDEX);
        if (m_addLibFromLocalIndexFragment != null) {
            ft.hide(m_addLibFromLocalIndexFragment);
        }
        ft.commitAllowingStateLoss();
        m_add_lib_from_local_auto_scan.setTextColor(ContextCompat.getColor(M_AddLibFromLocalActivity.this, R.color.doc88_blue));
        m_add_lib_from_local_index.setTextColor(ContextCompat.getColor(M_AddLibFromLocalActivity.this, R.color.doc88_gray_33));
    }

    private void m_showIndexScan() {
        // Same steps as m_showAutoScan for the index fragment, but committed with commit().
        FragmentTransaction ft = m_fragmentManager.beginTransaction();
        m_addLibFromLocalIndexFragment = (M_AddLibFromLocalIndexFragment) m_fragmentManager.findFragmentByTag(INDEX);
        if (m_addLibFromLocalIndexFragment == null) {
            m_addLibFromLocalIndexFragment = M_AddLibFromLocalIndexFragment.getInstance();
            ft.add(R.id.add_lib_from_local_fragment_place, m_addLibFromLocalIndexFragment, INDEX);
        } else {
            ft.show(m_addLibFromLocalIndexFragment);
        }
        m_addLibFromLocalAutoFragment = (M_AddLibFromLocalAutoFragment) m_fragmentManager.findFragmentByTag(AUTO_SCAN);
        if (m_addLibFromLocalAutoFragment != null) {
            ft.hide(m_addLibFromLocalAutoFragment);
        }
        ft.commit();
        m_add_lib_from_local_auto_scan.setTextColor(ContextCompat.getColor(M_AddLibFromLocalActivity.this, R.color.doc88_gray_33));
        m_add_lib_from_local_index.setTextColor(ContextCompat.getColor(M_AddLibFromLocalActivity.this, R.color.doc88_blue));
    }

    private void m_onAutoClick(View view) {
        m_showAutoScan();
    }

    private void m_onIndexClick(View view) {
        MobclickAgent.onEvent(M_AddLibFromLocalActivity.this, "my_lib_import_doc_fro_local_select_by_self_click");
        m_showIndexScan();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 717 with result 2 is passed on as result 2 and the screen closes; 2 is also
        // the code M_AddLibFromFolderActivity sets when it exits.
        if (requestCode == 717 && resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    private void m_goBack(View view) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_lib_from_local_auto_scan) {
            m_onAutoClick(v);
        } else if (v.getId() == R.id.add_lib_from_local_index) {
            m_onIndexClick(v);
        } else if (v.getId() == R.id.back) {
            m_goBack(v);
        }
    }
}
