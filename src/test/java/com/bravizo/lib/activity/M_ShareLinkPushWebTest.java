package com.bravizo.lib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.receiver.M_JPushReceiver;
import com.bravizo.lib.service.M_UpdateService;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.reader.core.M_ReaderHost;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Share, links, push, update and web pages against the server stand-in. */
@RunWith(M_ServerRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class M_ShareLinkPushWebTest {

    private static M_Store store() {
        return M_DocServer.get().m_store;
    }

    private static M_Store.Booklist seedBooklist() {
        synchronized (store()) {
            return store().booklists.values().stream().filter(b -> b.title.equals("入门书单")).findFirst().get();
        }
    }

    private static boolean shows(String text) {
        return M_Host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** Android opens a link the way the manifest routes it: the activity whose intent filter takes the browsable VIEW */
    private static Activity openLink(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull(url, info);
        M_Host.current().startActivity(view.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        assertTrue(M_Host.next() instanceof M_FromUrlActivity);
        Activity a = M_Host.next();
        M_Host.run(1500);
        return a;
    }

    /** share a booklist to WeChat from its screen; the share service gets the booklist's link, which opens it again; a TXT passage's card scans */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareBooklistLink() throws Exception {
        M_Host.toMain(null);
        M_Store.Booklist b = seedBooklist();
        M_Host.current().startActivity(new Intent(M_Host.current(), M_BookListDetailActivity.class).putExtra("book_id", "" + b.id));
        assertTrue(M_Host.next() instanceof M_BookListDetailActivity);
        M_Host.run(1500);
        assertTrue(M_Host.click(R.id.book_list_detail_share));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.popup_share_weixin).performClick();
        M_Host.run(1500);
        ShareAction share = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        UMWeb web = (UMWeb) share.getMedia();
        assertEquals("入门书单", web.getTitle());
        assertEquals(M_DocServer.get().getWebRoot() + "b-" + b.id + ".html", web.toUrl());
        assertNotNull(web.getThumbImage());
        // its QR card (made with zxing) names it too
        assertTrue(M_Host.click(R.id.book_list_detail_share));
        TextView codeEntry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_share_code);
        assertEquals("二维码", codeEntry.getText().toString());
        codeEntry.performClick();
        M_Host.run(300);
        assertTrue(M_Host.texts().toString(), shows("文辑") && shows("文档量：3篇"));
        // a screenshot of the card, as drawn, scans to the booklist's link; the count is whole on the card, the caption under the code
        assertEquals(web.toUrl(), scan(M_Host.shot("booklist-code")));
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView(), count = card.findViewById(R.id.dialog_code_face_city);
        View code = card.findViewById(R.id.message), caption = card.findViewById(R.id.dialog_code_bottom_lab);
        Rect r = new Rect();
        assertTrue(count.getGlobalVisibleRect(r) && r.width() == count.getWidth() && caption.getParent() == code.getParent() && caption.getTop() >= code.getBottom());
        ShadowDialog.getLatestDialog().dismiss();

        Activity again = openLink(web.toUrl());
        assertTrue(again instanceof M_BookListDetailActivity);
        assertTrue(shows("入门书单"));

        // a passage of a TXT book shared as a card to WeChat: the card's code, with the logo in its middle, scans to the
        // app's link (here one whose code at level L the logo breaks)
        M_ReaderHost.device();
        M_ReaderHost.signIn("sharer48");
        M_AppContext.m_share_app = "http://127.0.0.1:40001/app.html";
        File txt = new File(Environment.getExternalStorageDirectory(), "Download/card.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), "第一章 山居\n清晨的雾从山谷里慢慢升起，松针上挂着露水。\n".repeat(200).getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain");
        M_Host.current().startActivity(view.setClass(M_Host.current(), M_TxtFromThirdPartyActivity.class));
        M_Host.next();
        Activity reader = M_Host.next();
        M_Host.run(3000);
        View flipper = reader.findViewById(R.id.txt_reader_container);
        float x = flipper.getWidth() / 2f, y = flipper.getHeight() / 2f;
        M_ReaderHost.drag(flipper, x, y, x - 40, y + 60, 1200);   // held long enough by the wall clock, which the reader reads
        View tip = ((ViewGroup) flipper).getChildAt(((ViewGroup) flipper).getChildCount() - 1);
        RectF item = ReflectionHelpers.<List<RectF>>getField(tip, "m_itemRects").get(2);   // 分享
        M_ReaderHost.tap(tip, item.centerX(), item.centerY());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_share_weixin).performClick();
        assertEquals(M_AppContext.m_share_app, scan(((UMImage) ShareAction.getLastShare().getMedia()).getFile()));
    }

    /** the text of the QR code in a screenshot or card */
    private static String scan(File png) throws Exception {
        Bitmap b = BitmapFactory.decodeFile(png.getPath());
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** a web link naming a task opens the task's screen */
    @Test
    public void taskLinkOpensTask() {
        M_Host.toMain(null);
        M_Store.Task t = new M_Store.Task();
        synchronized (store()) {
            t.id = store().next();
            t.owner = store().byLogin(M_Store.DEMO_LOGIN).id;
            t.title = "求一份操作系统笔记";
            t.money = "3.00";
            t.type = 2;
            t.paid = true;
            store().tasks.put(t.id, t);
        }
        Activity a = openLink(M_AppContext.m_taskUrl + t.id + ".html");
        assertTrue(String.valueOf(a), a instanceof M_TaskDetailActivity);
        assertTrue(M_Host.texts().toString(), shows("求一份操作系统笔记"));
        // a link naming a screen by its class, with no params, opens that screen
        Activity about = openLink(M_DocServer.get().getWebRoot() + "?class=personal_about");
        assertTrue(String.valueOf(about), about instanceof M_PersonalAboutActivity);
    }

    /** a push message naming a booklist shows a notification; tapping it opens the booklist */
    @Test
    public void pushOpensBooklist() throws Exception {
        M_Host.toMain(null);
        M_Store.Booklist b = seedBooklist();
        Application app = RuntimeEnvironment.getApplication();
        // the push service hands the message to the app's XG receiver
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", "新文辑推荐").putExtra("content", "入门书单上新了")
                .putExtra("custom_content", "{\"push\":\"booklist\",\"book_id\":\"" + b.id + "\"}"));
        M_Host.run(300);
        // a second message does not replace the first notification (Android makes a new receiver for each broadcast)
        new M_JPushReceiver().onReceive(app, new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("title", "系统通知").putExtra("content", "欢迎使用").putExtra("custom_content", "{}"));
        M_Host.run(300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().stream()
                .filter(x -> "新文辑推荐".equals(x.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("入门书单上新了", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();   // the tap
        M_Host.run(300);
        Activity a = M_Host.next();
        assertTrue(String.valueOf(a), a instanceof M_BookListDetailActivity);
        M_Host.run(1500);
        assertTrue(shows("入门书单"));
    }

    /** with a newer version on the server, the main screen offers it; accepting downloads the package the server names */
    @Test
    public void updateOffered() throws Exception {
        File pkg = File.createTempFile("reader-update", ".apk");
        Files.write(pkg.toPath(), "a newer package".getBytes(StandardCharsets.UTF_8));
        int latest = M_AppContext.VERSIONCODE + 1;
        System.setProperty("bravizo.server.appVersion", "" + latest);
        System.setProperty("bravizo.server.appFile", pkg.getPath());
        try {
            M_AppContext.isCheckedUpdate = false;   // as in a new process (an earlier test may have seen an update)
            M_Host.toMain(null);
            assertTrue(M_Host.texts().toString(), shows("最新版本：" + latest));
            assertTrue(M_Host.click(R.id.positiveButton));
            ServiceController<M_UpdateService> service = runUpdate();
            assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(M_FileService.getUpdateApkFile().toPath()));
            // the download checked out against the server's md5: the service says the package is ready to install
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.bravizo.lib.INSTALL_PACKAGE_READY".equals(i.getAction())));
            // and the main screen hands it to the installer through the app's FileProvider, with a read grant
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.bravizo.reader.hd.fileprovider", install.getData().toString().substring(0, 44));
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            service.destroy();
            // backed out of the installer: 立即更新 on the version screen (both screens' receivers registered) opens it again, once
            M_Host.current().startActivity(new Intent(M_Host.current(), M_PersonalSettingVersionActivity.class));
            assertTrue(M_Host.next() instanceof M_PersonalSettingVersionActivity);
            assertTrue(M_Host.click(R.id.personal_setting_version_check));
            for (int i = 0; i < 50 && !shows("立即更新"); i++) M_Host.run(200);
            assertTrue(M_Host.clickText("立即更新"));
            runUpdate().destroy();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            System.clearProperty("bravizo.server.appVersion");
            System.clearProperty("bravizo.server.appFile");
            pkg.delete();
        }
    }

    /** 立即更新 tapped twice while an older package still lies there: the package is fetched once, the installer called once */
    @Test
    public void updateTappedTwice() throws Exception {
        File pkg = File.createTempFile("reader-update", ".apk");
        Files.write(pkg.toPath(), "a newer package".getBytes(StandardCharsets.UTF_8));
        System.setProperty("bravizo.server.appVersion", "" + (M_AppContext.VERSIONCODE + 1));
        System.setProperty("bravizo.server.appFile", pkg.getPath());
        try {
            M_AppContext.isCheckedUpdate = true;   // no offer on the main screen: the version screen is used
            M_Host.toMain(null);
            Files.write(M_FileService.getUpdateApkFile().toPath(), new byte[32 << 20]);   // the package of an earlier update
            M_Host.current().startActivity(new Intent(M_Host.current(), M_PersonalSettingVersionActivity.class));
            assertTrue(M_Host.next() instanceof M_PersonalSettingVersionActivity);
            assertTrue(M_Host.click(R.id.personal_setting_version_check));
            for (int i = 0; i < 50 && !shows("立即更新"); i++) M_Host.run(200);
            assertTrue(M_Host.clickText("立即更新"));
            assertTrue(M_Host.clickText("正在下载更新，请稍候"));
            // Android hands both starts to the one service
            Intent start;
            do start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (start != null && !M_UpdateService.class.getName().equals(start.getComponent().getClassName()));
            assertNotNull(start);
            ServiceController<M_UpdateService> service = Robolectric.buildService(M_UpdateService.class, start).create()
                    .startCommand(0, 1).startCommand(0, 2);
            for (int i = 0; i < 20 && M_FileService.getUpdateApkFile().length() != pkg.length(); i++) M_Host.run(200);
            M_Host.run(1000);
            assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(M_FileService.getUpdateApkFile().toPath()));
            assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> "com.bravizo.lib.INSTALL_PACKAGE_READY".equals(i.getAction())).count());
            service.destroy();
        } finally {
            System.clearProperty("bravizo.server.appVersion");
            System.clearProperty("bravizo.server.appFile");
            pkg.delete();
        }
    }

    /** runs the update service the app started last, until the package is downloaded and checked */
    private static ServiceController<M_UpdateService> runUpdate() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start != null && !M_UpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();   // other services the app started
        }
        assertNotNull(start);
        ServiceController<M_UpdateService> service = Robolectric.buildService(M_UpdateService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 20 && !M_FileService.getUpdateApkFile().exists(); i++) M_Host.run(200);
        M_Host.run(1000);
        return service;
    }

    /** a web page (settings → about → service agreement) opens with the user's token, and its bridge returns the token */
    @Test
    public void webPageBridgeToken() {
        M_Host.toMain(null);
        // signed in as the login screen leaves it: the server's token in the user row
        M_User user = new M_User();
        synchronized (store()) {
            M_Store.User demo = store().byLogin(M_Store.DEMO_LOGIN);
            user.setUsername(demo.login);
            user.setNickname(demo.nick);
            user.setM_member_id("" + demo.id);
            user.setTokenid(store().login(demo));
            user.setAccess_token(demo.access);
            user.setAccess_token_life(M_Store.now() + 86400);
        }
        M_AppContext.setM_user(user);
        assertTrue(M_Host.click(R.id.main_tab_personal));
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.personal_to_setting));
        assertTrue(M_Host.next() instanceof M_PersonalSettingActivity);
        assertTrue(M_Host.click(R.id.personal_setting_about));
        assertTrue(M_Host.next() instanceof M_PersonalAboutActivity);
        assertTrue(M_Host.click(R.id.personal_setting_about_service_agreement));
        Activity a = M_Host.next();
        assertTrue(a instanceof M_WebViewActivity);
        String token = M_AppContext.getM_user().getTokenid();
        WebView web = a.findViewById(R.id.webview_main);
        assertEquals(M_AppContext.m_service_agreement + "?tokenId=" + token + "&clientType=" + M_AppContext.m_getClientType()
                + "&clientVersion=" + M_AppContext.VERSIONCODE, shadowOf(web).getLastLoadedUrl());
        assertTrue(shows("服务协议"));
        assertTrue(!M_Host.click(R.id.webview_share));   // no share button on a page opened without share=1
        // the page's script asks the bridge for the token; the answer comes back as a call of its callback
        Object bridge = shadowOf(web).getJavascriptInterface("java_obj");
        ((M_WebViewActivity.InJavaScriptLocalObj) bridge).getTokenId("onToken");
        M_Host.run(200);
        assertEquals("javascript:onToken('" + token + "')", shadowOf(web).getLastLoadedUrl());
    }
}
