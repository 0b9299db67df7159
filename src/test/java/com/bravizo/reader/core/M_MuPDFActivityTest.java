package com.bravizo.reader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_CommentActivity;
import com.bravizo.lib.activity.M_DocFromThirdPartActivity;
import com.bravizo.lib.activity.M_DocNeedParserActivity;
import com.bravizo.lib.activity.M_InformActivity;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_MarkActivity;
import com.bravizo.lib.activity.M_SearchDocBookActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.PostilDB;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.util.db.M_DBUtil;
import com.bravizo.server.M_DocFiles;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The document reader against the server stand-in. */
@RunWith(M_ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class M_MuPDFActivityTest {

    @Before
    public void device() {
        M_ReaderHost.device();
    }

    /** the app closes after each test (see M_Host.closeAll) */
    @After
    public void closeAll() {
        M_Host.closeAll();
    }

    private static boolean m_shows(String text) {
        return M_Host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** a file in the device's Download folder */
    private static File m_download(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** another app (a file manager) opens the file: Android picks the activity by the manifest's filters */
    private static Activity m_openFromOtherApp(File f, String mime, Class<?> expected) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), mime).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected.getName(), info.activityInfo.name);
        app.startActivity(intent.setClassName(app, info.activityInfo.name));
        Activity a = M_Host.next();
        M_Host.run(500);
        return a;
    }

    /** a tap in the page's middle shows the reader's bars (the first time, a guide picture lies over them: tapped away) */
    private static void m_showBars(Activity reader) {
        M_MuPDFReaderView dv = M_ReaderHost.docView(reader);
        M_ReaderHost.tap(dv, dv.getWidth() / 2f, dv.getHeight() / 2f);
        ViewGroup content = reader.findViewById(android.R.id.content);
        if (content.getChildAt(content.getChildCount() - 1) instanceof ImageView) {
            content.getChildAt(content.getChildCount() - 1).performClick();
        }
        M_Host.run(300);
    }

    /** the page on screen draws: its image has ink */
    private static M_PageView m_page(Activity reader) {
        for (int wait = 0; wait < 20; wait++) {   // an online page shows a progress bar until its part has come in
            M_PageView page = (M_PageView) M_ReaderHost.docView(reader).getDisplayedView();
            if (page.getChildAt(0) instanceof OpaqueImageView && ((ImageView) page.getChildAt(0)).getDrawable() != null
                    && M_ReaderHost.ink((ImageView) page.getChildAt(0)) > 50) {
                return page;
            }
            M_Host.run(500);
        }
        throw new AssertionError("page not drawn");
    }

    /** a long press on the page at (x, y) in page units (PDF points from the top left), drawn along the line */
    private static void m_select(Activity reader, float x, float y, float x2) {
        M_MuPDFReaderView dv = M_ReaderHost.docView(reader);
        M_PageView page = (M_PageView) dv.getDisplayedView();
        float sx = page.getWidth() / 595f, sy = page.getHeight() / 842f;
        M_ReaderHost.drag(dv, page.getLeft() + x * sx, page.getTop() + y * sy, page.getLeft() + x2 * sx, page.getTop() + y * sy, 800);
    }

    /** a document found by search opens: its pages show, pages turn, the last page; collected, it opens from the library */
    @Test
    public void openFromSearchAndLibrary() throws Exception {
        M_Host.toMain(null);
        M_ReaderHost.signIn(M_Store.DEMO_LOGIN);   // its uploader
        assertTrue(M_Host.click(R.id.doc88_library_to_search));
        Activity search = M_Host.next();
        assertTrue(search instanceof M_SearchDocBookActivity);
        EditText input = search.findViewById(R.id.search_doc_input);
        input.setText("网络");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        M_Host.run(2000);
        assertTrue(M_Host.clickText("网络协议概述"));
        Activity reader = M_Host.next();
        assertTrue(reader instanceof M_MuPDFActivity);
        M_Host.run(3000);
        m_page(reader);

        m_showBars(reader);
        assertTrue(m_shows("网络协议概述"));
        assertTrue(m_shows("1 / 4"));
        // search a word that stands on pages 2 and 3 (found through the server: the pages are images), step through
        // its hits and back, then a missing word by the keyboard's key; then the search bar's cancel: the main bar with 目录 and 书签 is back
        assertTrue(M_Host.click(R.id.doc_reader_search));
        EditText word = reader.findViewById(R.id.searchText);
        word.setText("TCP");
        M_MuPDFReaderView dv = M_ReaderHost.docView(reader);
        int[] steps = {R.id.searchForward, 1, R.id.searchForward, 2, R.id.searchForward, -1, R.id.searchBack, 1};
        for (int i = 0; i < steps.length; i += 2) {
            assertTrue(M_Host.click(steps[i]));
            M_Host.run(1000);
            assertTrue("step " + i / 2, steps[i + 1] < 0 ? m_shows("没有更多匹配结果") && M_Host.clickText("关闭") : dv.getDisplayedViewIndex() == steps[i + 1]);
        }
        word.setText("UDP");
        word.onEditorAction(word.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's own action key
        M_Host.run(1000);
        assertTrue(m_shows("未找到该文字") && M_Host.clickText("关闭"));
        assertTrue(M_Host.clickText("取消"));
        assertTrue(m_shows("目录") && m_shows("书签"));
        assertTrue(M_Host.click(R.id.pageNext));
        assertTrue(m_shows("3 / 4"));
        m_page(reader);
        for (int i = 0; i < 3; i++) M_Host.click(R.id.pageNext);
        // after the 4 pages: the last page, with the uploader and the download offer
        assertTrue(M_ReaderHost.docView(reader).getDisplayedView() instanceof M_ReaderLastPage);
        assertTrue(m_shows("演示用户"));
        assertTrue(m_shows("下载此文档"));
        // its 微信圈子 shares a public document under the title alone
        assertTrue(M_Host.click(R.id.popup_share_weixin_circle));
        assertEquals("《网络协议概述》", ((UMWeb) ShareAction.getLastShare().getMedia()).getTitle());
        assertTrue(reader.findViewById(R.id.popup_share_doc88_circle).isShown()); // 道客圈 for a public one only
        // QQ from the last page and from the reader's share button: its text's link has one slash before p-
        String link = M_AppContext.getWebRoot() + "p-" + ((M_MuPDFActivity) reader).m_p_code + ".html";
        assertTrue(M_Host.click(R.id.popup_share_qq));
        assertTrue(ShareAction.getLastShare().getMedia().getDescription().endsWith(link));
        assertTrue(M_Host.click(R.id.doc_reader_share) && M_Host.click(R.id.popup_share_qq));
        assertTrue(ShareAction.getLastShare().getMedia().getDescription().endsWith(link));

        assertTrue(M_Host.click(R.id.doc_reader_collect));
        M_Host.back();
        assertTrue(M_Host.back() instanceof M_MainActivity);
        // made private by its uploader, reopened from the library: its last page's 微信圈子 title has the password line
        M_Store.Doc doc = M_DocServer.get().m_store.docs.values().stream().filter(d -> d.name.equals("网络协议概述")).findFirst().get();
        doc.priv = true;
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(2000);
        assertTrue(M_Host.clickText("网络协议概述"));
        Activity again = M_Host.next();
        assertTrue(again instanceof M_MuPDFActivity);
        M_Host.run(3000);
        m_page(again);
        m_showBars(again);
        assertTrue(M_Host.click(R.id.pageNext));   // it reopens on page 4, so its last page was built at open
        assertTrue(M_Host.click(R.id.popup_share_weixin_circle));
        assertEquals("《网络协议概述》\n提取密码：" + doc.sharePwd, ((UMWeb) ShareAction.getLastShare().getMedia()).getTitle());
        assertTrue(!again.findViewById(R.id.popup_share_doc88_circle).isShown()); // nor 道客圈
        assertTrue(M_Host.click(R.id.popup_share_qq));
        assertTrue(ShareAction.getLastShare().getMedia().getDescription().startsWith("提取密码：" + doc.sharePwd));
        assertTrue(M_Host.clickText("返回"));
        assertTrue(again.isFinishing());
    }

    /** underline a passage, add a note (highlight) and a bookmark; after reopening from the library they are there */
    @Test
    public void notesAndBookmarkKeptAfterReopening() throws Exception {
        M_Host.toMain(null);
        M_Store.User user = M_ReaderHost.signIn("reader15");
        File pdf = m_download("notes.pdf", M_DocFiles.m_pdf("notes", Arrays.asList(
                "The quick brown fox jumps over the lazy dog. A second sentence follows here.", "Page two of the notes.")));
        m_openFromOtherApp(pdf, "application/pdf", M_DocFromThirdPartActivity.class);
        Activity reader = M_Host.next();
        M_Host.run(3000);
        m_page(reader);

        // the first line (y 62 from the top): underline; the second line (y 78): a highlight note
        m_select(reader, 55, 64, 240);
        assertTrue(M_Host.click(R.id.postilLl));
        assertTrue(M_Host.click(R.id.postilXH));
        m_select(reader, 55, 80, 160);
        assertTrue(M_Host.click(R.id.postilLl));
        assertTrue(M_Host.click(R.id.postilGL));
        // page 2 gets a bookmark
        m_showBars(reader);
        assertTrue(M_Host.click(R.id.pageNext));
        assertTrue(M_Host.click(R.id.doc_reader_mark));
        assertTrue(M_Host.click(R.id.pagePrevious));
        M_Host.back();

        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(2000);
        assertTrue(M_Host.clickText("notes"));
        Activity again = M_Host.next();
        M_Host.run(3000);
        List<String> types = new ArrayList<>();
        String pcode = null;   // this document's code, which its notes carry
        for (PostilDbDetail p : m_page(again).getM_postilDetails()) { types.add(p.getM_type()); pcode = p.getP_code(); }
        assertTrue(types.toString(), types.containsAll(Arrays.asList("underline", "highlight")));
        m_showBars(again);
        assertTrue(M_Host.click(R.id.doc_reader_index));
        assertTrue(M_Host.next() instanceof M_MarkActivity);
        assertTrue(M_Host.clickText("第2页"));
        M_Host.back();
        assertEquals(1, M_ReaderHost.docView(again).getDisplayedViewIndex());
        // a note on page 2, tapped and deleted, then the bar's cancel: the main bar is back and a page tap hides it
        m_select(again, 55, 64, 160);
        assertTrue(M_Host.click(R.id.postilLl));
        assertTrue(M_Host.click(R.id.postilXH));
        M_MuPDFReaderView dv = M_ReaderHost.docView(again);
        M_PageView page = (M_PageView) dv.getDisplayedView();
        M_ReaderHost.tap(dv, page.getLeft() + 150 * page.getWidth() / 595f, page.getTop() + 64 * page.getHeight() / 842f);
        assertTrue(M_Host.click(R.id.postilLl));
        assertTrue(M_Host.click(R.id.postilDelete));
        assertTrue(M_Host.clickText("确认删除"));
        // the pen's square above the line (dragged bottom-right to top-left), then an underline of the
        // line below it; a tap on each opens its note, which is drawn picked and deletes
        float sx = page.getWidth() / 595f, sy = page.getHeight() / 842f;
        m_showBars(again);
        assertTrue(M_Host.click(R.id.doc_reader_point));
        RecyclerView tools = again.findViewById(R.id.postilRv);
        tools.getChildAt(1).performClick();
        tools.getChildAt(1).findViewById(R.id.roundLl).performClick();
        M_Host.run(300);
        ((RecyclerView) again.findViewById(R.id.paintTypeRv)).getChildAt(3).performClick();   // the pen draws squares
        M_ReaderHost.drag(dv, page.getLeft() + 300 * sx, page.getTop() + 40 * sy, page.getLeft() + 55 * sx, page.getTop() + 10 * sy, 0);
        assertTrue(M_Host.click(R.id.acceptButton));
        m_select(again, 55, 64, 160);   // the notes panel closed: a long press selects again
        assertTrue(M_Host.click(R.id.postilLl));
        assertTrue(M_Host.click(R.id.postilXH));
        M_ReaderHost.tap(dv, page.getLeft() + 200 * sx, page.getTop() + 25 * sy);
        M_ReaderHost.frames(again, 32);
        assertTrue(M_Host.click(R.id.pointDeleteCv));
        assertTrue(M_Host.clickText("确认删除"));
        M_ReaderHost.tap(dv, page.getLeft() + 150 * sx, page.getTop() + 64 * sy);
        assertTrue(M_Host.click(R.id.postilLl));
        assertTrue(M_Host.click(R.id.postilDelete));
        assertTrue(M_Host.clickText("确认删除"));
        assertTrue(m_page(again).getM_postilDetails().isEmpty());
        // a highlight over two lines stored with one l,t,r,b per line (as the server may hand it back): it opens from either line
        PostilDbDetail two = new PostilDbDetail();
        two.setP_code(pcode);
        two.setPage("2");
        two.setDb_id("two-lines");
        two.setM_type("highlight");
        two.setM_color("#FF3029");
        two.setM_opacity("70");
        two.setM_rect("49,50,175,77|49,150,175,177");
        M_DBUtil.getSessionInstance().getPostilDbDetailDao().insert(two);
        M_ReaderHost.tap(dv, page.getLeft() + 150 * sx, page.getTop() + 64 * sy);
        assertTrue(M_Host.click(R.id.postilLl));
        M_ReaderHost.popupBack();
        M_ReaderHost.tap(dv, page.getLeft() + 150 * sx, page.getTop() + 164 * sy);
        assertTrue(M_Host.click(R.id.postilLl));
        assertTrue(M_Host.click(R.id.postilDelete));
        assertTrue(M_Host.clickText("确认删除"));
        assertTrue(M_DBUtil.getSessionInstance().getPostilDbDetailDao().load(two.getM_id()) == null);
        m_showBars(again);
        assertTrue(M_Host.clickText("取消"));
        assertTrue(m_shows("目录") && m_shows("书签"));
        M_ReaderHost.tap(dv, dv.getWidth() / 2f, dv.getHeight() / 2f);
        assertTrue(!m_shows("目录"));
        // a local file's notes stay on the device
        assertTrue(M_DocServer.get().m_store.postils.values().stream().noneMatch(p -> p.member == user.id));
    }

    /** a note drawn on an online document goes to the server; on a device without it, the reader fetches it back */
    @Test
    public void noteOnOnlineDocumentIsSynced() throws Exception {
        M_Host.toMain(null);
        M_Store.User user = M_ReaderHost.signIn("reader15b");
        assertTrue(M_Host.clickText("Java入门教程"));
        Activity reader = M_Host.next();
        M_Host.run(3000);
        m_showBars(reader);
        assertTrue(M_Host.click(R.id.doc_reader_point));
        // the notes panel: the pen, a stroke over the page, accepted
        ((RecyclerView) reader.findViewById(R.id.postilRv)).getChildAt(1).performClick();
        M_Host.run(300);
        M_PageView page = m_page(reader);
        M_ReaderHost.drag(M_ReaderHost.docView(reader), page.getLeft() + 100, page.getTop() + 400, page.getLeft() + 400, page.getTop() + 500, 0);
        assertTrue(M_Host.click(R.id.acceptButton));
        M_Host.run(1000);
        M_Store.Postil kept = M_DocServer.get().m_store.postils.values().iterator().next();
        assertEquals(user.id, kept.member);
        assertEquals("1", kept.page);
        assertTrue(kept.content, kept.content.contains("\"st\":\"pencil\""));
        M_Host.back();

        M_DBUtil.getSessionInstance().getPostilDbDetailDao().deleteAll();
        M_DBUtil.getSessionInstance().getPostilDBDao().deleteAll();
        // a note made elsewhere with a fractional stroke width comes first on the server: only it is left out
        M_Store.Postil odd = new M_Store.Postil();
        odd.uuid = "odd-width";
        odd.member = user.id;
        odd.pcode = kept.pcode;
        odd.page = kept.page;
        odd.content = kept.content.replaceFirst("\"sw\":\"[^\"]*\"", "\"sw\":\"1.5\"");
        M_DocServer.get().m_store.postils.clear();
        M_DocServer.get().m_store.postils.put(user.id + ":" + odd.uuid, odd);
        M_DocServer.get().m_store.postils.put(user.id + ":" + kept.uuid, kept);
        assertTrue(M_Host.clickText("Java入门教程"));
        Activity again = M_Host.next();
        M_Host.run(3000);
        List<PostilDbDetail> notes = m_page(again).getM_postilDetails();
        assertEquals(1, notes.size());
        assertEquals("shapePencil", notes.get(0).getM_type());
    }

    /** a note made offline stays, and goes to the server, when another device's later note comes from the server */
    @Test
    public void offlineNoteKeptWhenServerIsNewer() throws Exception {
        M_Host.toMain(null);
        M_Store.User user = M_ReaderHost.signIn("reader15c");
        assertTrue(M_Host.clickText("Java入门教程"));   // read once: the reopen asks the server for its notes' time
        M_Host.next();
        M_Host.run(3000);
        M_Host.back();
        M_Store s = M_DocServer.get().m_store;
        String code = s.docs.values().stream().filter(d -> d.name.equals("Java入门教程")).findFirst().get().code;
        PostilDB head = new PostilDB();
        head.setPcode(code);
        head.setM_page("1");
        head.setM_version("1");
        M_DBUtil.getSessionInstance().getPostilDBDao().insert(head);
        PostilDbDetail mine = new PostilDbDetail();   // state 0: not uploaded yet
        mine.setP_code(code);
        mine.setPage("1");
        mine.setDb_id("offline");
        mine.setM_type("highlight");
        mine.setM_color("#FF3029");
        mine.setM_opacity("70");
        mine.setM_rect("49,50,175,77");
        mine.setM_UpdataTime("1000");
        M_DBUtil.getSessionInstance().getPostilDbDetailDao().insert(mine);
        M_Store.Postil other = new M_Store.Postil();   // a later note from another device
        other.uuid = "other";
        other.member = user.id;
        other.pcode = code;
        other.page = "1";
        other.content = "{\"t\":\"highlight\",\"fs\":\"#FF3029\",\"o\":\"70\",\"r\":\"49,150,175,177\",\"pl\":\"49,150,175,177\",\"lmt\":\"2000\",\"p\":\"1\"}";
        s.postils.put(user.id + ":other", other);
        assertTrue(M_Host.clickText("Java入门教程"));
        Activity reader = M_Host.next();
        M_Host.run(3000);
        assertTrue(s.postils.containsKey(user.id + ":offline"));
    }

    /** the reader's menu leads to the comments; a comment sent shows in the list and the server keeps it */
    @Test
    public void commentOnDocument() throws Exception {
        M_Host.toMain(null);
        M_ReaderHost.signIn("reader19");
        assertTrue(M_Host.clickText("Java入门教程"));
        Activity reader = M_Host.next();
        M_Host.run(3000);
        m_showBars(reader);
        assertTrue(M_Host.click(R.id.doc_reader_more));
        assertTrue(M_Host.click(R.id.popup_reader_more_menu_comment));
        Activity comments = M_Host.next();
        assertTrue(comments instanceof M_CommentActivity);
        M_Host.run(1000);
        assertTrue(m_shows("(0)"));
        ((EditText) comments.findViewById(R.id.comments_input)).setText("讲得很清楚");
        assertTrue(M_Host.click(R.id.comments_send_btn));
        M_Host.run(1000);
        assertTrue(m_shows("(1)"));
        assertTrue(m_shows("讲得很清楚"));
        M_Store s = M_DocServer.get().m_store;
        assertEquals("" + s.byCode(reader.getIntent().getStringExtra("p_code")).id, s.comments.get(s.comments.size() - 1).product);
    }

    /** reading aloud with a stop timer picked in its settings: when the time is up, reading stops */
    @Test
    public void ttsStopTimer() throws Exception {
        M_Host.toMain(null);
        File pdf = m_download("story.pdf", M_DocFiles.m_pdf("story", Arrays.asList("Once upon a time there was a reader", "The end")));
        m_openFromOtherApp(pdf, "application/pdf", M_DocFromThirdPartActivity.class);
        M_MuPDFActivity reader = (M_MuPDFActivity) M_Host.next();
        M_ReaderHost.docView(reader);
        reader.onTTsSettingClick(null);
        M_Host.run(300);
        assertTrue(M_Host.clickText("普通女声"));
        assertTrue(reader.m_is_reading);
        RecyclerView timers = ((PopupWindow) ReflectionHelpers.getField(reader, "m_settingPopupWindow")).getContentView().findViewById(R.id.tts_setting_timer_rv);
        timers.scrollToPosition(1);
        M_Host.run(300);
        assertTrue(M_Host.clickText("15分钟"));
        ReflectionHelpers.setField(reader, "m_ttsTime", 15 * 60000 - 1000);   // the 15 minutes are up but for a second
        Thread.sleep(1500);
        M_Host.run(300);
        assertFalse(reader.m_is_reading);
    }

    /** the reader's menu leads to the report form; a reason is sent to the server, the description is optional */
    @Test
    public void reportDocument() {
        M_Host.toMain(null);
        assertTrue(M_Host.clickText("Java入门教程"));
        Activity reader = M_Host.next();
        M_Host.run(3000);
        m_showBars(reader);
        assertTrue(M_Host.click(R.id.doc_reader_more));
        assertTrue(M_Host.click(R.id.popup_txt_reader_more_menu_inform));
        Activity inform = M_Host.next();
        assertTrue(inform instanceof M_InformActivity);
        M_Host.run(500);
        assertTrue(M_Host.click(R.id.infor_select_2_area));
        assertTrue(M_Host.click(R.id.infor_confir_btn));
        M_Host.run(1000);
        assertTrue(inform.isFinishing());
        String code = reader.getIntent().getStringExtra("p_code");
        assertTrue(M_DocServer.get().m_store.complaints.contains("doc " + code + " type 7:  /  "));
    }

    /** a .md handed over by another app lands in the library; opened there it turns into a PDF shown in the reader */
    @Test
    public void markdownOpensAsPdf() throws Exception {
        M_Host.toMain(null);
        File md = m_download("guide.md", "# User guide\n\nThis is **bold** text.\n\n- first step\n- second step\n".getBytes(StandardCharsets.UTF_8));
        m_openFromOtherApp(md, "application/octet-stream", M_DocNeedParserActivity.class);
        assertTrue(M_Host.next() instanceof M_MainActivity);
        M_Host.run(2000);
        assertTrue(m_shows("guide"));
        assertTrue(M_Host.clickText("guide"));
        M_Host.run(2000);
        Activity reader = M_Host.next();
        assertTrue(reader instanceof M_MuPDFActivity);
        M_Host.run(3000);
        File out = new File(reader.getIntent().getStringExtra("outUriPath"));
        assertTrue(out.getName().endsWith(".pdf") && out.length() > 0);
        m_page(reader);
        assertTrue(M_ReaderHost.docView(reader).getDisplayedView() instanceof M_MuPDFPageView);
        // the page carries the markdown's text (as the reader finds it for search and reading aloud)
        StringBuilder text = new StringBuilder();
        for (M_TextWord[] line : ((Doc88Core) ReflectionHelpers.getField(reader, "core")).textLines(0)) {
            for (M_TextWord w : line) text.append(w.w).append(' ');
        }
        assertTrue(text.toString(), text.toString().replaceAll("\\s+", " ").contains("User guide This is bold text."));

        // a file without an extension is taken in too: the main screen opens and lists it
        File bare = m_download("readme", "Read me first.\n".getBytes(StandardCharsets.UTF_8));
        m_openFromOtherApp(bare, "application/octet-stream", M_DocNeedParserActivity.class);
        assertTrue(M_Host.next() instanceof M_MainActivity);
        M_Host.run(2000);
        assertTrue(m_shows("readme"));
    }

    /** a file of no known format (no type, no extension) from another app: refused, no reader opens */
    @Test
    public void unknownFormatFromOtherApp() throws Exception {
        M_Host.toMain(null);
        File bare = m_download("memo", "Just a memo.".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(bare), app, M_DocFromThirdPartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(M_Host.next() instanceof M_DocFromThirdPartActivity);
        M_Host.run(500);
        assertTrue(M_Host.current().isFinishing());
        assertTrue(M_Host.next() == null);
    }

    /** another document of the same name as one opened before from another app opens itself, not the first one's copy */
    @Test
    public void sameNamedPdfFromOtherApp() throws Exception {
        M_Host.toMain(null);
        m_openFromOtherApp(m_download("plan.pdf", M_DocFiles.m_pdf("plan", Arrays.asList("First plan"))), "application/pdf", M_DocFromThirdPartActivity.class);
        assertTrue(M_Host.next() instanceof M_MuPDFActivity);
        M_Host.back();
        File second = new File(Environment.getExternalStorageDirectory(), "Documents/plan.pdf");
        second.getParentFile().mkdirs();
        Files.write(second.toPath(), M_DocFiles.m_pdf("plan", Arrays.asList("Second plan, another document")));
        m_openFromOtherApp(second, "application/pdf", M_DocFromThirdPartActivity.class);
        Activity reader = M_Host.next();
        assertTrue(Arrays.equals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(reader.getIntent().getStringExtra("local_path")).toPath())));
    }

    /** a PDF from another app lands in the library and opens; back in the library it is listed */
    @Test
    public void pdfFromOtherApp() throws Exception {
        M_Host.toMain(null);
        File pdf = m_download("report.pdf", M_DocFiles.m_pdf("report", Arrays.asList("Quarterly report", "Figures")));
        Activity handler = m_openFromOtherApp(pdf, "application/pdf", M_DocFromThirdPartActivity.class);
        assertTrue(handler.isFinishing());
        Activity reader = M_Host.next();
        assertTrue(reader instanceof M_MuPDFActivity);
        M_Host.run(3000);
        m_page(reader);
        M_Host.back();
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(2000);
        assertTrue(m_shows("report"));
    }
}
