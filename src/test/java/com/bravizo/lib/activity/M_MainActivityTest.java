package com.bravizo.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.broadcastreceiver.M_NetworkConnectChangedReceiver;
import com.bravizo.lib.fragment.M_DiscoveryCircleFragment;
import com.bravizo.lib.fragment.M_DiscoveryFragment;
import com.bravizo.lib.fragment.M_Doc88LibraryFragment;
import com.bravizo.lib.fragment.M_HomeFragment;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.fragment.M_PersonalFragment;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The start path and the main screen's tabs against the server stand-in. */
@RunWith(M_ServerRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class M_MainActivityTest {

    /** the app closes after each test (see M_Host.closeAll) */
    @After
    public void closeAll() {
        M_Host.closeAll();
    }

    /** the text shows on screen within a few seconds (server replies, timers) */
    private static void m_shows(String text) {
        for (int i = 0; i < 25 && M_Host.texts().stream().noneMatch(t -> t.contains(text)); i++) M_Host.run(200);
        assertTrue(text + " not in " + M_Host.texts(), M_Host.texts().stream().anyMatch(t -> t.contains(text)));
    }

    /** fresh install: consent, splash, guide, main; second start: splash, then main directly */
    @Test
    public void startPath() {
        assertTrue(M_Host.launch() instanceof M_UserPrivacyActivity);
        assertTrue("confirm panel hidden", !M_Host.click(R.id.confir_negativeButton));
        ShadowDialog.getLatestDialog().onBackPressed();   // back asks before quitting
        M_Host.run(300);
        assertTrue(M_Host.texts().toString(), M_Host.texts().contains("确定不同意协议并退出应用么？"));
        assertTrue(M_Host.click(R.id.confir_negativeButton));
        assertTrue("consent dialog", M_Host.click(R.id.btn_come_in));
        assertTrue(M_Host.next() instanceof M_HelloActivity);
        M_Host.run(3000);
        Activity guide = M_Host.next();
        assertTrue(guide instanceof M_WelcomeGuideActivity);
        ViewPager pager = guide.findViewById(R.id.welcome_guide);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        M_Host.run(300);
        assertTrue(M_Host.click(R.id.welcome_guide_image));
        assertTrue(M_Host.next() instanceof M_MainActivity);

        M_Host.launch();
        assertTrue(M_Host.next() instanceof M_HelloActivity);
        M_Host.run(3000);
        assertTrue(M_Host.next() instanceof M_MainActivity);
    }

    /** each tab of the bottom bar shows its page */
    @Test
    public void eachTabOpens() {
        M_MainActivity main = (M_MainActivity) M_Host.toMain(null);
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_my_library, R.id.main_tab_doc88_library, R.id.main_tab_discovery, R.id.main_tab_personal};
        Class<?>[] pages = {M_HomeFragment.class, M_MyLibraryFragment.class, M_Doc88LibraryFragment.class, M_DiscoveryFragment.class, M_PersonalFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(M_Host.click(tabs[i]));
            M_Host.run(1000);
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (int k = 0; k < pages.length; k++) {
                    if (pages[k].isInstance(f)) assertEquals(pages[k].getSimpleName(), k == i, f.isVisible() && f.getView().isShown());
                }
            }
        }
        m_shows("点击登录");
    }

    /** the home tab shows the server's recommended documents */
    @Test
    public void homeShowsServerData() {
        M_Host.toMain(null);
        m_shows("推荐文档");
        m_shows("Java入门教程");
    }

    /** a category shortcut opens its category's tabs, which list its documents */
    @Test
    public void categoryShortcutOpensItsTabs() {
        M_Host.toMain(null);
        assertTrue(M_Host.clickText("求职简历"));
        assertTrue(M_Host.next() instanceof M_CategoryDetail_3_Activity);
        m_shows("个人简历模板");
    }

    /** the home booklists lay out, a booklist of more documents than its three covers too */
    @Test
    public void homeBooklistsShow() {
        M_Store s = M_DocServer.get().m_store;
        synchronized (s) {
            M_Store.Booklist b = new M_Store.Booklist();
            b.id = s.next();
            b.title = "四篇以上的书单";
            b.checkState = 1;
            b.docs.addAll(s.docs.keySet());
            s.booklists.put(b.id, b);
        }
        Activity main = M_Host.toMain(null);
        ((ViewPager) main.findViewById(R.id.doc88_home_pager)).setCurrentItem(1, false);
        m_shows("四篇以上的书单");
    }

    /** the doc library tab shows recommended documents by category; scrolled to its end, the last category shows */
    @Test
    public void docLibraryShowsRecommendedDocs() {
        Activity main = M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_doc88_library));
        m_shows("Java入门教程");
        ScrollView sv = main.findViewById(R.id.suggest_docs_sv);
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        m_shows("法律文献");
    }

    /** a document on the shelf (a scanned paper saved as PDF) shows in the library and opens its reader */
    @Test
    public void shelfDocOpensReader() throws Exception {
        Activity main = M_Host.toMain(null);
        File pdf = new File(main.getFilesDir(), "scan/扫描文档.pdf");
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
        }
        main.startActivity(new Intent(main, M_MainActivity.class).putExtra("local_path", pdf.getPath()).putExtra("is_scanner_save", true));
        assertTrue(M_Host.next() instanceof M_MainActivity);
        M_Host.run(2000);
        m_shows("扫描文档");
        assertTrue(M_Host.clickText("扫描文档"));
        Activity reader = M_Host.next();
        assertTrue(reader instanceof M_MuPDFActivity);
        assertTrue(!reader.isFinishing());
    }

    /** Wi-Fi switched off and on again, on mobile data: the next network change reports Wi-Fi on */
    @Test
    public void wifiBackOnIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        boolean[] wifi = new boolean[1];
        M_NetworkConnectChangedReceiver receiver = new M_NetworkConnectChangedReceiver(app, (wifi_on, mobile_on, mobile_state) -> wifi[0] = wifi_on);
        receiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        receiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(wifi[0]);
    }

    /** the circle page still waits for the server when the app is left; its request then fails: no crash */
    @Test
    public void circleFailsAfterLeaving() throws Exception {
        M_MainActivity main = (M_MainActivity) M_Host.toMain(null);
        String root = System.getProperty(M_AppContext.SERVER_PROPERTY);
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {   // takes the request, never answers
            System.setProperty(M_AppContext.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, M_DiscoveryCircleFragment.getNewInstance()).commitNow();
            M_Host.run(300);
            M_Host.closeAll();
        } finally {
            System.setProperty(M_AppContext.SERVER_PROPERTY, root);
        }
        for (int i = 0; i < 20; i++) {   // the closed socket fails the request; its failure reaches the left fragment
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
