/*
 * Hosts two file-picking modes: an auto-scan fragment and an index-browsing fragment, switched by
 * two tab labels. On Android 6 and later, nothing is shown until storage write permission is
 * granted; m_init then adds the auto-scan tab, and denial closes the screen. Each tab switch runs
 * one transaction that shows or lazily adds one fragment, found by tag, and hides the other. Both
 * fragments get the type and selection limit from the launching intent. A result with request code
 * 733 and result code 1 is passed on to this activity's caller.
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

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravizo.lib.R;
import com.bravizo.lib.fragment.M_FileBrowerAutoFragment;
import com.bravizo.lib.fragment.M_FileBrowerIndexFragment;
import com.bravizo.lib.util.M_Toast;
import com.umeng.analytics.MobclickAgent;

public class M_FileBrowerActivity2 extends M_BaseActivity implements View.OnClickListener {
    private TextView m_add_lib_from_local_auto_scan, m_add_lib_from_local_index;
    private int m_type;
    /**
     * -1 is the default when the extra is absent; it is passed to each fragment unchanged.
     */
    private int m_need_file_num = -1;
    /**
     * Fragment tags let a repeated tab switch, or a recreated activity, find the existing fragment
     * instead of adding a second copy.
     */
    private static final String AUTO_SCAN = "AUTO_SCAN";
    private static final String INDEX = "INDEX";
    private FragmentManager m_fragmentManager;
    M_FileBrowerAutoFragment m_fileBrowerAutoFragment;
    M_FileBrowerIndexFragment m_fileBrowerIndexFragment;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_brower_2);
        m_add_lib_from_local_auto_scan = findViewById(R.id.add_lib_from_local_auto_scan);
        m_add_lib_from_local_index = findViewById(R.id.add_lib_from_local_index);
        // Clicks go straight to these method references, so the interface's onClick is not used by
        // these views.
        findViewById(R.id.add_lib_from_local_auto_scan).setOnClickListener(this::m_onAutoClick);
        findViewById(R.id.add_lib_from_local_index).setOnClickListener(this::m_onIndexClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        m_type = getIntent().getIntExtra("type", 0);
        m_need_file_num = getIntent().getIntExtra("need_file_num", -1);




        // Below Android 6 the permission is granted at install, so setup runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // In both branches the permission is requested with code 1, and the answer arrives
                // in onRequestPermissionsResult.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                m_init();
            }
        } else {
            m_init();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Setup runs only after a grant, so no fragment is added without storage
                    // access.
                    m_init();
                } else {
                    // Permission Denied
                    M_Toast.showToast(this, "请到权限管理中授予权限", Toast.LENGTH_SHORT);
                    // On denial or a cancelled request the screen closes, since neither mode can
                    // list files.
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Both tab methods use m_fragmentManager, so they need this method to have run first.
     */
    private void m_init() {
        m_fragmentManager = getSupportFragmentManager();
        m_showAutoScan();
    }

    private void m_showAutoScan() {
        FragmentTransaction m_transaction = m_fragmentManager.beginTransaction();
        // m_setType is called only on a newly created fragment; an existing one found by tag is
        // just shown again.
        m_fileBrowerAutoFragment = (M_FileBrowerAutoFragment) m_fragmentManager.findFragmentByTag(AUTO_SCAN);
        if (m_fileBrowerAutoFragment == null) {
            m_fileBrowerAutoFragment = M_FileBrowerAutoFragment.getInstance();
            m_fileBrowerAutoFragment.m_setType(m_type, m_need_file_num);
            m_transaction.add(R.id.add_lib_from_local_fragment_place, m_fileBrowerAutoFragment, AUTO_SCAN);
        } else {
            m_transaction.show(m_fileBrowerAutoFragment);
        }

        // The index fragment is hidden rather than removed, so its state is kept when the user
        // switches back.
        m_fileBrowerIndexFragment = (M_FileBrowerIndexFragment) m_fragmentManager.findFragmentByTag(INDEX);
        if (m_fileBrowerIndexFragment != null) {
            m_transaction.hide(m_fileBrowerIndexFragment);
        }
        m_transaction.commit();
        // Colors mark which tab is active: blue for the shown mode, gray for the other.
        m_add_lib_from_local_auto_scan.setTextColor(ContextCompat.getColor(this, R.color.doc88_blue));
        m_add_lib_from_local_index.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_33));
    }

    private void m_showIndexScan() {
        FragmentTransaction m_transaction = m_fragmentManager.beginTransaction();
        m_fileBrowerIndexFragment = (M_FileBrowerIndexFragment) m_fragmentManager.findFragmentByTag(INDEX);
        if (m_fileBrowerIndexFragment == null) {
            m_fileBrowerIndexFragment = M_FileBrowerIndexFragment.getInstance();
            m_fileBrowerIndexFragment.m_setType(m_type, m_need_file_num);
            m_transaction.add(R.id.add_lib_from_local_fragment_place, m_fileBrowerIndexFragment, INDEX);
        } else {
            m_transaction.show(m_fileBrowerIndexFragment);
        }
        m_fileBrowerAutoFragment = (M_FileBrowerAutoFragment) m_fragmentManager.findFragmentByTag(AUTO_SCAN);
        if (m_fileBrowerAutoFragment != null) {
            m_transaction.hide(m_fileBrowerAutoFragment);
        }
        m_transaction.commit();
        m_add_lib_from_local_auto_scan.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_33));
        m_add_lib_from_local_index.setTextColor(ContextCompat.getColor(this, R.color.doc88_blue));

    }

    private void m_onAutoClick(View view) {
        m_showAutoScan();
    }

    private void m_onIndexClick(View view) {
        // Records an analytics event only for the index tab, before switching.
        MobclickAgent.onEvent(this, "my_lib_import_doc_fro_local_select_by_self_click");
        m_showIndexScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results are ignored. This one is passed on with its data unchanged under result
        // code 1, and the screen closes.
        if (requestCode == 733 && resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }

    /**
     * Back closes the screen without setting a result.
     */
    private void m_goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
