/*
 * Hosts the five bottom tabs in one container, creating each tab's fragment the first time it is
 * chosen and afterwards only hiding and showing it. Every tab change goes through m_selectTab,
 * which keeps m_fragments, the tab text colours and m_current_tab in step; one index names the
 * same tab in m_tags, m_fragments and m_tabs. Launch and new intents pass through m_handleIntent,
 * which may add a scanned PDF to the shelf and apply a one-time tab request read from preferences.
 * Screens opened from the tabs report back in onActivityResult, and EventBus events, network
 * broadcasts and the back key are handled here until onDestroy unregisters them.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.broadcastreceiver.M_InstallPackageReceiver;
import com.bravizo.lib.broadcastreceiver.M_NetworkConnectChangedReceiver;
import com.bravizo.lib.fragment.M_DiscoveryCircleFragment;
import com.bravizo.lib.fragment.M_DiscoveryFragment;
import com.bravizo.lib.fragment.M_DiscoveryTaskFragment;
import com.bravizo.lib.fragment.M_Doc88LibraryFragment;
import com.bravizo.lib.fragment.M_HomeFragment;
import com.bravizo.lib.fragment.M_HomeSuggestBooksFragment;
import com.bravizo.lib.fragment.M_HomeSuggestDocsFragment;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.fragment.M_PersonalFragment;
import com.bravizo.lib.fragment.M_SuggestBooksFragment;
import com.bravizo.lib.fragment.M_SuggestDocsFragment;
import com.bravizo.lib.listener.M_OnDocLocalAddToLibClickListener;
import com.bravizo.lib.model.db.M_DocLocal;
import com.bravizo.lib.model.eventbus.M_NetworkChangedEvent;
import com.bravizo.lib.model.eventbus.M_ToShowDoc88F;
import com.bravizo.lib.model.eventbus.M_ToShowRatingDialog;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CheckUtils;
import com.bravizo.lib.util.M_Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.Arrays;

/**
 * 主界面：底栏五个标签 首页 / 书架 / 文库 / 发现 / 我的。
 * 标签页在第一次选中时才创建（各自 getNewInstance），之后只做 show / hide。
 * 标签名即 READER_SETTINGS 的 READER_MAIN_TAG 取值（"local" 为书架），"打开方式"进入时据此选中书架。
 */
public class M_MainActivity extends M_BaseActivity {
    /**
     * These are the fragment tags and also the accepted values of READER_MAIN_TAG. Their order
     * fixes each tab's index, so it must match the order of m_tabs in onCreate and the cases of
     * m_newFragment.
     */
    private static final String[] m_tags = {"home", "local", "doc88", "discovery", "personal"};
    /**
     * A slot is null until its tab is first shown or restored by tag. A non-null slot means the
     * fragment is already in the container.
     */
    private final Fragment[] m_fragments = new Fragment[m_tags.length];
    private TextView[] m_tabs;
    /**
     * Starts at -1, so the first m_selectTab call can never take its early return.
     */
    private int m_current_tab = -1;
    private M_NetworkConnectChangedReceiver m_networkReceiver;
    private M_InstallPackageReceiver m_installReceiver;
    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first press always counts as the first of two.
     */
    private long m_exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The order matches m_tags: index 1 is the shelf and index 2 the library.
        m_tabs = new TextView[]{findViewById(R.id.main_tab_home), findViewById(R.id.main_tab_my_library),
                findViewById(R.id.main_tab_doc88_library), findViewById(R.id.main_tab_discovery), findViewById(R.id.main_tab_personal)};
        m_tabs[0].setOnClickListener(this::m_onHomeClick);
        m_tabs[1].setOnClickListener(this::m_onMyLibraryClick);
        m_tabs[2].setOnClickListener(this::m_onDoc88LibraryClick);
        m_tabs[3].setOnClickListener(this::m_onDiscoveryClick);
        m_tabs[4].setOnClickListener(this::m_onPersonalClick);
        // 系统重建时，已加入的标签页由 FragmentManager 恢复
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < m_tags.length; i++) {
            // Looking the restored fragments up by tag keeps m_selectTab from adding a second copy
            // of a tab after recreation.
            m_fragments[i] = fm.findFragmentByTag(m_tags[i]);
        }
        // Needed for the @Subscribe methods below, and undone in onDestroy.
        EventBus.getDefault().register(this);
        // 网络变化通知阅读器等页面（M_NetworkChangedEvent 的状态即 getNetType 的取值：0 无网络，1 WIFI，2~4 移动网络）
        m_networkReceiver = new M_NetworkConnectChangedReceiver(this, (wifi_on, mobile_on, mobile_state) ->
                EventBus.getDefault().post(new M_NetworkChangedEvent(M_NetworkConnectChangedReceiver.getNetType(M_MainActivity.this))));
        // The receiver's three callback arguments are ignored, and the posted state is read afresh
        // from getNetType. The two actions cover connectivity changes and Wi-Fi being switched on
        // or off.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(m_networkReceiver, filter);
        if (savedInstanceState != null) {
            // 重建时启动 Intent 已处理过，只恢复原来的标签页
            m_selectTab(savedInstanceState.getInt("main_tab", 0));
        } else {
            // On a fresh start the default is tab 0 (home), unless the intent or preferences
            // choose another.
            m_handleIntent(getIntent(), 0);
        }
        // 后台检查更新：M_CheckUtils 只在主界面处于前台时弹出升级对话框；下载好的安装包由 m_installReceiver 打开安装
        m_installReceiver = M_InstallPackageReceiver.m_register(this, null);
        if (!M_AppContext.isCheckedUpdate) {
            M_CheckUtils.checkVersion(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest intent. The current tab is passed as
        // the default, so a new intent that asks for nothing leaves the user on the same tab.
        setIntent(intent);
        m_handleIntent(intent, m_current_tab);
    }

    /**
     * 扫描生成的 PDF（local_path + is_scanner_save）加入书架；"打开方式"写入的 READER_MAIN_TAG 只用一次。
     */
    private void m_handleIntent(Intent intent, int tab) {
        String local_path = intent.getStringExtra("local_path");
        if (intent.getBooleanExtra("is_scanner_save", false) && local_path != null) {
            File file = new File(local_path);
            String name = file.getName();
            // Title and format are split at the last dot. For example, "scan.PDF" gives title
            // "scan" and format "pdf", while a name without a dot keeps the whole name and
            // defaults the format to pdf.
            int dot = name.lastIndexOf(".");
            M_DocLocal doc = new M_DocLocal();
            doc.setFile_path(file.getPath());
            doc.setTitle(dot == -1 ? name : name.substring(0, dot));
            doc.setDocformat(dot == -1 ? "pdf" : name.substring(dot + 1).toLowerCase());
            // Calling onClick directly adds the document through the listener's own add-to-shelf
            // path. After that, the shelf tab (1) replaces the default.
            new M_OnDocLocalAddToLibClickListener(doc, this, false).onClick(null);
            tab = 1;
        }
        SharedPreferences settings = getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        // A stored tag is checked after the scanner branch, so it overrides both the scanner
        // choice and the default.
        String tag = settings.getString("READER_MAIN_TAG", null);
        if (tag != null) {
            // READER_LOCAL_STATE=2：外部文档刚加入书架，书架页 onResume 时重新读取
            settings.edit().remove("READER_MAIN_TAG").remove("READER_LOCAL_STATE").apply();
            // For example, "local" maps to 1. A tag that is not in m_tags leaves tab unchanged,
            // but it has still been cleared.
            int index = Arrays.asList(m_tags).indexOf(tag);
            if (index >= 0) tab = index;
        }
        m_selectTab(tab);
    }

    /**
     * Returns the top-level fragment for a tab index. Any index other than 0 to 3 falls through to
     * the personal tab.
     */
    private Fragment m_newFragment(int index) {
        // 子页面先换新，父页面的字段和 ViewPager 适配器取的是 getInstance()
        switch (index) {
            case 0:
                M_HomeSuggestDocsFragment.getNewInstance();
                M_HomeSuggestBooksFragment.getNewInstance();
                return M_HomeFragment.getNewInstance();
            case 1:
                return M_MyLibraryFragment.getNewInstance();
            case 2:
                M_SuggestDocsFragment.getNewInstance();
                M_SuggestBooksFragment.getNewInstance();
                return M_Doc88LibraryFragment.getNewInstance();
            case 3:
                M_DiscoveryTaskFragment.getNewInstance();
                return M_DiscoveryFragment.getNewInstance();
            default:
                return M_PersonalFragment.getNewInstance();
        }
    }

    private void m_selectTab(int index) {
        // Reselecting the visible tab does nothing. The method goes on when the slot is null, even
        // if the index matches.
        if (index == m_current_tab && m_fragments[index] != null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < m_fragments.length; i++) {
            // Every other tab already added is hidden in the same transaction, so only the chosen
            // tab is visible after the commit.
            if (i != index && m_fragments[i] != null) ft.hide(m_fragments[i]);
        }
        if (m_fragments[index] == null) {
            m_fragments[index] = m_newFragment(index);
            // Adding with the tag is what lets onCreate find the fragment again after recreation.
            ft.add(R.id.main_content, m_fragments[index], m_tags[index]);
        } else {
            ft.show(m_fragments[index]);
        }
        // commitAllowingStateLoss lets this run after the state has been saved, for example from
        // onNewIntent or an EventBus event. Such a change may then be missing from the saved
        // state.
        ft.commitAllowingStateLoss();
        for (int i = 0; i < m_tabs.length; i++) {
            // The chosen index gets the selected state and blue text; all the others turn gray.
            m_tabs[i].setSelected(i == index);
            m_tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.doc88_blue : R.color.doc88_gray_99));
        }
        // Set last, so the early-return check above compares against the tab that was shown before
        // this call.
        m_current_tab = index;
    }

    /**
     * The five click handlers only map a tab to its index in m_tags.
     */
    public void m_onHomeClick(View view) {
        m_selectTab(0);
    }

    public void m_onMyLibraryClick(View view) {
        m_selectTab(1);
    }

    public void m_onDoc88LibraryClick(View view) {
        m_selectTab(2);
    }

    public void m_onDiscoveryClick(View view) {
        m_selectTab(3);
    }

    public void m_onPersonalClick(View view) {
        m_selectTab(4);
    }

    @Subscribe
    public void m_toShowDoc88F(M_ToShowDoc88F event) {
        // Lets other screens switch to the library tab by posting M_ToShowDoc88F.
        m_onDoc88LibraryClick(null);
    }

    @Subscribe
    public void m_toShowRatingDialog(M_ToShowRatingDialog event) {
        M_BaseUtil.m_showRatingDialog(this);
    }

    /**
     * 标签页用 getActivity().startActivityForResult 打开的页面，结果都回到这里。
     * 716/717/720（文辑、导入、分组详情）不必处理：书架等页面 onResume 时重新读取。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries scan_result is acted on; the result code is not checked for
        // 713.
        if (requestCode == 713 && data != null && data.getStringExtra("scan_result") != null) {
            // 扫码：链接交给 M_FromUrlActivity（文档、文辑、任务链接），其它内容直接显示
            String result = data.getStringExtra("scan_result");
            Intent intent;
            if (result.startsWith("http://") || result.startsWith("https://")) {
                intent = new Intent(this, M_FromUrlActivity.class);
                intent.setData(Uri.parse(result));
            } else {
                intent = new Intent(this, M_ScannerSimpleResultActivity.class);
                intent.putExtra("scan_result", result);
            }
            startActivity(intent);
        } else if (requestCode == 719 && resultCode == 2 && data != null) {
            // 书架编辑时选了分组：新建分组带 lib_name，选已有分组带 parent_id / public_id
            M_MyLibraryFragment lib = M_MyLibraryFragment.getInstance();
            String group_name = data.getStringExtra("lib_name");
            if (group_name != null) {
                // Both branches act on the shelf's current getInstance(), not on m_fragments[1],
                // and m_edit_cancel then runs with a null view.
                lib.m_groupNew(group_name);
            } else {
                // parent_id and public_id are passed exactly as received, which may be null.
                lib.m_group(data.getStringExtra("parent_id"), data.getStringExtra("public_id"));
            }
            lib.m_edit_cancel(null);
        } else if (requestCode == 721 && resultCode == 1 && data != null) {
            // A category pick (721) opens the result list for the chosen pc_id and pc_name.
            Intent intent = new Intent(this, M_CategoryResultActivity.class);
            intent.putExtra("pc_id", data.getStringExtra("pc_id"));
            intent.putExtra("pc_name", data.getStringExtra("pc_name"));
            startActivity(intent);
        } else if (requestCode == 723 && resultCode == 1 && data != null) {
            // 任务发布后去支付赏金
            Intent intent = new Intent(this, M_TaskPayInfoActivity.class);
            intent.putExtra("task_id", data.getStringExtra("task_id"));
            intent.putExtra("money", data.getStringExtra("money"));
            intent.putExtra("title", data.getStringExtra("title"));
            // The payment screen is started for a result under request code 724.
            startActivityForResult(intent, 724);
        } else if (requestCode == 727 && resultCode == 1) {
            // 圈子发布了动态
            M_DiscoveryCircleFragment.getInstance().m_reload();
        }
    }

    /**
     * 返回键：书架先关闭自己的菜单、编辑、搜索状态；否则两秒内按两次退出。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled here; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On the shelf tab, the fragment's own onKeyDown sees the press first. If it returns
            // true, the press is consumed there.
            if (m_current_tab == 1 && m_fragments[1] instanceof M_MyLibraryFragment
                    && ((M_MyLibraryFragment) m_fragments[1]).onKeyDown(keyCode, event)) {
                return true;
            }
            // Example: a press at 10000 ms with m_exitTime at 0 shows the toast and stores 10000.
            // A second press at 11500 finishes the screen, while one at 12500 shows the toast
            // again.
            if ((System.currentTimeMillis() - m_exitTime) > 2000) {
                M_Toast.showToast(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
                m_exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate as the tab to reselect.
        outState.putInt("main_tab", m_current_tab);
    }

    @Override
    protected void onDestroy() {
        // Both receivers and the EventBus registration are undone before super, so no callback
        // arrives on a destroyed screen.
        unregisterReceiver(m_networkReceiver);
        unregisterReceiver(m_installReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
