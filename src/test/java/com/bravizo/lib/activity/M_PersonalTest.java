package com.bravizo.lib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.data.M_AreaData;
import com.bravizo.lib.diyview.M_MyExpandableListView;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.M_WheelData;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.bravizo.reader.core.M_ReaderHost;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The personal centre and social screens against the server stand-in. */
@RunWith(M_ServerRunner.class)
public class M_PersonalTest {

    /**
     * Back to the main screen, as a user leaves: the screens close (onDestroy), so the screen classes' static fragments
     * (getInstance) are let go before the next test opens the screens again; then the app closes, so the shelf's timer
     * (which binds the app's services from its own thread) stops before the next test's app starts.
     */
    @After
    public void m_backToMain() {
        try {
            for (int i = 0; i < 10 && M_Host.current() != null && !(M_Host.current() instanceof M_MainActivity); i++) M_Host.back();
        } catch (RuntimeException e) {
            // nothing further below
        }
        M_Host.closeAll();
    }

    private static boolean m_shows(String text) {
        return M_Host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** waits (app time, while the server replies come in) until the text is on screen */
    private static boolean m_see(String text) {
        for (int i = 0; i < 50 && !m_shows(text); i++) M_Host.run(200);
        return m_shows(text);
    }

    /** lets the page change of the pager with this id finish: Robolectric draws no frames, so the scroll steps a frame would run are run here */
    private static void m_settle(int pagerId) {
        ViewPager pager = M_Host.current().findViewById(pagerId);
        for (int i = 0; i < 10; i++) {
            M_Host.run(100);
            pager.computeScroll();
        }
    }

    /** scrolls the view with this id on screen (as a user scrolls the "me" tab) and taps it */
    private static boolean m_tap(int id) {
        View v = M_Host.current().findViewById(id);
        if (v != null) v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        return M_Host.click(id);
    }

    private static int s_members;

    /** signs in as a new member (none of the seed's state is changed), see m_loginToMe(login, password) */
    private static Activity m_loginAsNew(String nick) {
        String login = "personal" + (++s_members);
        m_otherMember(login, nick);
        return m_loginToMe(login, "pass1234");
    }

    /** signs in as this member from the "me" tab, then starts the app again and returns on the "me" tab */
    static Activity m_loginToMe(String login, String password) {
        M_AppContext.setM_user(null);   // the user of an earlier test of this class
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_personal));
        assertTrue(M_Host.click(R.id.personal_header));
        assertTrue(M_Host.next() instanceof M_LoginMainActivity);
        assertTrue(M_Host.click(R.id.login_main_to_login));
        Activity screen = M_Host.next();
        ((EditText) screen.findViewById(R.id.login_username)).setText(login);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        assertTrue(M_Host.click(R.id.login_cofirm_btn));
        for (int i = 0; i < 50 && M_AppContext.isDefaultUser(); i++) M_Host.run(200);
        assertTrue(!M_AppContext.isDefaultUser());
        Activity main = M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_personal));
        M_Host.run(1000);
        return main;
    }

    /** change the nickname and the area; a new profile screen shows both */
    @Test
    public void editNicknameAndArea() {
        m_loginAsNew("书友小周");
        assertTrue(m_tap(R.id.personal_to_info));
        Activity info = M_Host.next();
        assertTrue(info instanceof M_PersonalInfoActivity);
        assertTrue(m_see("书友小周"));

        assertTrue(M_Host.click(R.id.personal_info_nickname));
        Activity nick = M_Host.next();
        ((EditText) nick.findViewById(R.id.personal_edit_nickname_input)).setText("读书的人");
        assertTrue(M_Host.click(R.id.personal_edit_nickname_confirm));
        assertTrue(M_Host.back() == info);
        assertTrue(m_see("读书的人"));

        assertTrue(M_Host.click(R.id.personal_info_location));
        PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(wheels.isShowing());
        List<M_WheelData> provinces = M_AreaData.getProvince();
        int zj = M_AreaData.getPosition(provinces, "浙江").m_value;
        M_WheelView w1 = wheels.getContentView().findViewById(R.id.popup_wheel_botto_1);
        w1.setSeletion(zj);
        w1.onSeletedCallBack();
        M_WheelView w2 = wheels.getContentView().findViewById(R.id.popup_wheel_botto_2);
        w2.setSeletion(M_AreaData.getPosition(M_AreaData.getCity(zj), "宁波").m_value);
        w2.onSeletedCallBack();
        wheels.getContentView().findViewById(R.id.popup_wheel_botto_ok).performClick();
        assertTrue(m_see("浙江 宁波"));

        // reload: back on the "me" tab, open the profile again
        assertTrue(M_Host.back() instanceof M_MainActivity);
        assertTrue(m_tap(R.id.personal_to_info));
        assertTrue(M_Host.next() instanceof M_PersonalInfoActivity);
        assertTrue(m_see("读书的人"));
        assertTrue(m_shows("浙江 宁波"));

        // an area stored with a province but no city: the picker confirmed as it opens keeps the province
        M_Store store = M_DocServer.get().m_store;
        M_Store.User me;
        synchronized (store) {
            me = store.byLogin(M_AppContext.getM_user().getUsername());
            me.city = "";
        }
        assertTrue(M_Host.back() instanceof M_MainActivity);
        assertTrue(m_tap(R.id.personal_to_info));
        assertTrue(M_Host.next() instanceof M_PersonalInfoActivity);
        assertTrue(m_see("读书的人"));
        assertTrue(M_Host.click(R.id.personal_info_location));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_wheel_botto_ok).performClick();
        M_Host.run(1000);
        assertEquals("浙江", me.province);

        // the birthday picker: from 31 January, picking February keeps the date in February
        synchronized (store) {
            me.birthday = "1990-01-31";
        }
        assertTrue(M_Host.back() instanceof M_MainActivity);
        assertTrue(m_tap(R.id.personal_to_info));
        assertTrue(M_Host.next() instanceof M_PersonalInfoActivity);
        assertTrue(m_see("1990-01-31"));
        assertTrue(M_Host.click(R.id.personal_info_birthday));
        PopupWindow dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        M_WheelView months = dates.getContentView().findViewById(R.id.popup_wheel_botto_2);
        months.setSeletion(1);
        months.onSeletedCallBack();
        dates.getContentView().findViewById(R.id.popup_wheel_botto_ok).performClick();
        M_Host.run(1000);
        assertEquals("1990-02-28", me.birthday);
    }

    /** another member, as another user of the server would have registered (password pass1234) */
    private static M_Store.User m_otherMember(String login, String nick) {
        M_Store store = M_DocServer.get().m_store;
        synchronized (store) {
            M_Store.User u = store.newUser(login, "pass1234", login + "@example.com");
            u.nick = nick;
            return u;
        }
    }

    /** from the "me" tab: my friends, search the member by login name, open their page */
    private static void m_openMember(String login, String nick) {
        assertTrue(m_tap(R.id.personal_to_friends));
        assertTrue(M_Host.next() instanceof M_PersonalFriendsActivity);
        assertTrue(M_Host.click(R.id.friends_search));
        Activity search = M_Host.next();
        assertTrue(search instanceof M_FriendSearchActivity);
        ((EditText) search.findViewById(R.id.doc88_friend_input)).setText(login);
        assertTrue(M_Host.click(R.id.doc88_friend_search));
        assertTrue(m_see(nick));
        assertTrue(M_Host.clickText(nick));
        assertTrue(M_Host.next() instanceof M_PersonalIndexActivity);
        assertTrue(m_see(nick));
    }

    /** find a member from my friends, open their page and follow them; they then show in my follows */
    @Test
    public void followMemberShowsInMyFollows() {
        m_otherMember("reader2", "书友小王");
        m_loginAsNew("书友小吴");
        m_openMember("reader2", "书友小王");
        assertTrue(m_shows("关注Ta"));
        assertTrue(M_Host.click(R.id.personal_index_top_btn_follow));
        assertTrue(m_see("已关注"));

        // back through the search to my friends, opened again
        M_Host.back();
        assertTrue(M_Host.back() instanceof M_PersonalFriendsActivity);
        assertTrue(M_Host.back() instanceof M_MainActivity);
        assertTrue(m_tap(R.id.personal_to_friends));
        assertTrue(M_Host.next() instanceof M_PersonalFriendsActivity);
        assertTrue(m_see("书友小王"));
    }

    /** in the member search, a follow whose row scrolls on to another member before the reply leaves that member unfollowed */
    @Test
    public void followReplyAfterScrollKeepsOtherRows() {
        for (int i = 0; i < 15; i++) m_otherMember("fanclub" + i, "书迷" + i);
        m_loginAsNew("书友小冯");
        assertTrue(m_tap(R.id.personal_to_friends));
        assertTrue(M_Host.next() instanceof M_PersonalFriendsActivity);
        assertTrue(M_Host.click(R.id.friends_search));
        Activity search = M_Host.next();
        ((EditText) search.findViewById(R.id.doc88_friend_input)).setText("fanclub");
        assertTrue(M_Host.click(R.id.doc88_friend_search));
        assertTrue(m_see("书迷0"));
        AbsListView list = search.findViewById(R.id.search_friend_list);
        list.getChildAt(0).findViewById(R.id.list_personal_friend_ite_follow).performClick();
        list.scrollListBy(list.getHeight());   // before the reply: its row now shows another member
        M_Host.run(1000);
        for (int i = 0; i < list.getChildCount(); i++) {   // each row shows its own member's state
            View row = list.getChildAt(i);
            assertEquals(((TextView) row.findViewById(R.id.list_personal_friend_ite_nickname)).getText().toString().equals("书迷0"),
                    row.findViewById(R.id.list_personal_friend_ite_has_followed).isShown());
        }
    }

    /** from a member's page send a private message; it shows in the chat and the conversation in my messages */
    @Test
    public void sendMessageShowsConversation() {
        m_otherMember("reader3", "书友小李");
        m_loginAsNew("书友小郑");
        m_openMember("reader3", "书友小李");
        assertTrue(M_Host.click(R.id.personal_index_top_btn_message));
        Activity chat = M_Host.next();
        assertTrue(chat instanceof M_PersonalMessageDetailActivity);
        assertTrue(m_see("书友小李"));
        ((EditText) chat.findViewById(R.id.personal_message_detail_input)).setText("你好，借本书看看");
        assertTrue(M_Host.click(R.id.personal_message_detail_send_btn));
        assertTrue(m_see("你好，借本书看看"));

        M_Store s = M_DocServer.get().m_store;
        synchronized (s) {   // 书友小李 answers
            M_Store.Msg sent = s.msgs.get(s.msgs.size() - 1), answer = new M_Store.Msg();
            answer.id = s.next();
            answer.pm = sent.pm;
            answer.from = sent.to;
            answer.to = sent.from;
            answer.content = "好的";
            s.msgs.add(answer);
        }

        for (int i = 0; i < 4; i++) M_Host.back();
        assertTrue(M_Host.current() instanceof M_MainActivity);
        assertTrue(m_tap(R.id.personal_to_message));
        assertTrue(M_Host.next() instanceof M_PersonalMessageActivity);
        assertTrue(m_see("书友小李"));
        assertTrue(M_Host.clickText("好的"));
        Activity again = M_Host.next();
        assertTrue(again instanceof M_PersonalMessageDetailActivity);
        assertTrue(m_see("你好，借本书看看"));
        // mine on the right, the other member's on the left
        assertEquals(R.id.list_message_detail_message_right, m_lastWithText(again.getWindow().getDecorView(), "你好，借本书看看").getId());
        assertEquals(R.id.list_message_detail_message_left, m_lastWithText(again.getWindow().getDecorView(), "好的").getId());
    }

    /** the last view showing exactly this text under v (shown or scrolled away) */
    private static View m_lastWithText(View v, String text) {
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = m_lastWithText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) found = r;
            }
        }
        return found;
    }

    /** the lists and scroll views on screen under v */
    private static void m_scrollables(View v, List<View> out) {
        if (!v.isShown()) return;
        if (v instanceof RecyclerView || v instanceof AbsListView || v instanceof ScrollView || v instanceof NestedScrollView) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) m_scrollables(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** scrolls the screen down (as a user swipes) until a view showing exactly this text is on screen; returns it */
    private static View m_scrollTo(String text) {
        View decor = M_Host.current().getWindow().getDecorView();
        View item = m_lastWithText(decor, text);
        for (int i = 0; i < 30 && (item == null || !item.isShown()); i++) {
            List<View> lists = new ArrayList<>();
            m_scrollables(decor, lists);
            for (View l : lists) l.scrollBy(0, Math.max(l.getHeight() / 2, 60));
            M_Host.run(300);
            item = m_lastWithText(decor, text);
        }
        return item;
    }

    /** scrolls to the view showing exactly this text, and taps it */
    private static void m_scrollToAndTap(String text) {
        View item = m_scrollTo(text);
        item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()), true);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        M_Host.run(300);
    }

    /** opens a document of the home tab's recommended list in the reader and comes back */
    private static void m_read(String title) {
        assertTrue(M_Host.click(R.id.main_tab_home));
        M_Host.run(1000);
        m_scrollToAndTap(title);
        assertTrue(M_Host.next() instanceof M_MuPDFActivity);
        M_Host.run(3000);
        assertTrue(M_Host.back() instanceof M_MainActivity);
    }

    /** two documents read show in my footprint; one deleted is gone there and on the server */
    @Test
    public void footprintShowsReadDocsAndDeletes() {
        m_loginAsNew("书友小陈");
        m_read("Java入门教程");
        m_read("网络协议概述");
        assertTrue(M_Host.click(R.id.main_tab_personal));
        assertTrue(m_tap(R.id.personal_to_footprint));
        assertTrue(M_Host.next() instanceof M_PersonalFootprintActivity);
        assertTrue(m_see("Java入门教程"));
        assertTrue(m_see("网络协议概述"));

        assertTrue(M_Host.click(R.id.personal_footprint_edit));
        assertTrue(M_Host.clickText("Java入门教程"));
        assertTrue(M_Host.click(R.id.personal_footprint_delete_btn));
        assertTrue(m_see("网络协议概述"));
        for (int i = 0; i < 20 && m_shows("Java入门教程"); i++) M_Host.run(200);
        assertFalse(m_shows("Java入门教程"));
        M_Store store = M_DocServer.get().m_store;
        synchronized (store) {
            List<String> read = new ArrayList<>();
            for (int id : store.footprints.get(Integer.parseInt(M_AppContext.getM_user().getM_member_id())).keySet()) read.add(store.docs.get(id).name);
            assertEquals(List.of("网络协议概述"), read);
        }
    }

    /** my documents, the private share tab: edit puts its rows in choose mode (their check box shows) */
    @Test
    public void editPrivateSharedDocs() {
        m_loginAsNew("书友小林");
        M_Store store = M_DocServer.get().m_store;
        synchronized (store) {
            store.newDoc(Integer.parseInt(M_AppContext.getM_user().getM_member_id()), "密享讲义.txt", "notes".getBytes(), true).sharePwd = "ab12";
        }
        assertTrue(m_tap(R.id.personal_to_my_doc));
        assertTrue(M_Host.next() instanceof M_PersonalMyDocActivity);
        ((ViewPager) M_Host.current().findViewById(R.id.personal_my_doc_in_pager)).setCurrentItem(1, false);
        assertTrue(m_see("密享讲义"));
        assertTrue(M_Host.click(R.id.edit));
        assertTrue(M_Host.click(R.id.list_personal_mydoc_ite_check));
    }

    /** on my homepage's status tab publish a status; it then shows there, as does a comment on my upload */
    @Test
    public void publishStatusShowsOnMyPage() {
        Activity main = m_loginAsNew("写作的人");
        // my homepage: its code takes no extras for the signed-in user's own page
        main.startActivity(new Intent(main, M_PersonalIndexActivity.class));
        assertTrue(M_Host.next() instanceof M_PersonalIndexActivity);
        assertTrue(M_Host.clickText("动态"));
        m_settle(R.id.personal_index_pager);
        assertTrue(m_see("去发动态"));
        M_Store.User reader = m_otherMember("reader47", "书友小孙");
        M_Store store = M_DocServer.get().m_store;
        synchronized (store) {   // an upload of mine (type 6) on which 书友小孙 commented
            M_Store.News upload = new M_Store.News();
            upload.id = store.next();
            upload.member = Integer.parseInt(M_AppContext.getM_user().getM_member_id());
            upload.type = 6;
            upload.pid = store.docs.keySet().iterator().next();
            upload.fileIds = "p_" + upload.pid;
            store.news.put(upload.id, upload);
            M_Store.Comment comment = new M_Store.Comment();
            comment.id = store.next();
            comment.member = reader.id;
            comment.product = "" + upload.id;
            comment.type = "1";
            comment.content = "传得好，谢谢";
            store.comments.add(comment);
        }
        assertTrue(M_Host.clickText("去发动态"));
        Activity publish = M_Host.next();
        assertTrue(publish instanceof M_NewsPublishActivity);
        ((EditText) publish.findViewById(R.id.news_public_content)).setText("今天读完了一本好书");
        assertTrue(M_Host.click(R.id.news_public_confirm_btn));
        for (int i = 0; i < 50 && !publish.isFinishing(); i++) M_Host.run(200);
        assertTrue(M_Host.back() instanceof M_PersonalIndexActivity);
        assertTrue(m_see("今天读完了一本好书"));
        View comment = m_scrollTo("书友小孙:传得好，谢谢");
        assertTrue(comment != null && comment.isShown());
        // the empty page's placeholder is gone once the status shows
        assertFalse(m_shows("去发动态"));
    }

    /** settings, version info, check: first the server has nothing newer, then it has */
    @Test
    public void checkNewVersionFromSettings() {
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_personal));
        assertTrue(m_tap(R.id.personal_to_setting));
        assertTrue(M_Host.next() instanceof M_PersonalSettingActivity);
        assertTrue(m_tap(R.id.personal_setting_version));
        assertTrue(M_Host.next() instanceof M_PersonalSettingVersionActivity);
        assertTrue(m_shows("当前版本 " + M_AppContext.VERSIONNAME));

        assertTrue(M_Host.click(R.id.personal_setting_version_check));
        for (int i = 0; i < 50 && !"已经是最新版本".equals(ShadowToast.getTextOfLatestToast()); i++) M_Host.run(200);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        System.setProperty("bravizo.server.appVersion", "" + (M_AppContext.VERSIONCODE + 1));
        try {
            assertTrue(M_Host.click(R.id.personal_setting_version_check));
            assertTrue(m_see("立即更新"));
        } finally {
            System.clearProperty("bravizo.server.appVersion");
        }
    }

    /** the size a cache row shows ("12.50KB") in bytes */
    private static double m_bytes(int id) {
        String t = ((TextView) M_Host.current().findViewById(id)).getText().toString();
        String[] units = {"GB", "MB", "KB", "B"};
        double[] f = {1 << 30, 1 << 20, 1 << 10, 1};
        for (int i = 0; i < units.length; i++) {
            if (t.endsWith(units[i])) return Double.parseDouble(t.substring(0, t.length() - units[i].length())) * f[i];
        }
        throw new AssertionError("no size: " + t);
    }

    /** from the "me" tab: settings, then the cache screen */
    private void m_openCache() {
        assertTrue(M_Host.click(R.id.main_tab_personal));
        assertTrue(m_tap(R.id.personal_to_setting));
        assertTrue(M_Host.next() instanceof M_PersonalSettingActivity);
        assertTrue(m_tap(R.id.personal_setting_catch));
        assertTrue(M_Host.next() instanceof M_PersonalCacheActivity);
    }

    /** after reading a document the cache has a size; clearing all of it brings the size down, and the document opens again (the reader services bound, as the readers need) */
    @Test
    public void clearCacheSizeDrops() {
        M_ReaderHost.device();
        m_loginAsNew("书友小孙");
        m_read("Java入门教程");
        m_openCache();
        TextView all = M_Host.current().findViewById(R.id.personal_cache_all_size);
        for (int i = 0; i < 50 && all.getText().length() == 0; i++) M_Host.run(200);
        double before = m_bytes(R.id.personal_cache_all_size);
        assertTrue(before > 0);

        assertTrue(M_Host.click(R.id.personal_cache_all_clean));
        assertTrue(M_Host.click(R.id.positiveButton));
        for (int i = 0; i < 50 && m_bytes(R.id.personal_cache_all_size) >= before; i++) M_Host.run(200);
        assertTrue(m_bytes(R.id.personal_cache_all_size) < before);

        // read again in the same run, the document's first page draws (it is not left loading at 99%)
        M_Host.back();
        assertTrue(M_Host.back() instanceof M_MainActivity);
        assertTrue(M_Host.click(R.id.main_tab_home));
        m_scrollToAndTap("Java入门教程");
        Activity reader = M_Host.next();
        boolean drawn = false;
        for (int i = 0; i < 30 && !drawn; i++) {
            M_Host.run(500);
            View v = ((ViewGroup) M_ReaderHost.docView(reader).getDisplayedView()).getChildAt(0);
            drawn = v instanceof ImageView && ((ImageView) v).getDrawable() != null;
        }
        assertTrue(drawn);
    }

    /** of a document read today and one whose reading log is 40 days old, "30天未读" counts and clears only the old one */
    @Test
    public void clearCacheBefore30Days() throws Exception {
        m_loginAsNew("书友小钱");
        m_read("Java入门教程");
        m_read("网络协议概述");
        DbUtils db = M_AppContext.getDbUtils();
        List<M_ReadingLog> logs = db.findAll(Selector.from(M_ReadingLog.class));
        assertEquals(2, logs.size());
        logs.get(0).setDate(new Date(System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000));
        db.update(logs.get(0));
        File cache = new File(M_AppContext.getSavePath(), "doc88/cache");
        File old = new File(cache, logs.get(0).getP_code()), today = new File(cache, logs.get(1).getP_code());
        String oldSize = M_FileManageTools.m_countSize(M_FileManageTools.m_countFileLength(old));
        assertTrue(old.exists() && today.exists());

        m_openCache();
        TextView days30 = M_Host.current().findViewById(R.id.personal_cache_30days_size);
        for (int i = 0; i < 50 && days30.getText().length() == 0; i++) M_Host.run(200);
        assertEquals(oldSize, days30.getText().toString());

        assertTrue(M_Host.click(R.id.personal_cache_30days_clean));
        assertTrue(M_Host.click(R.id.positiveButton));
        for (int i = 0; i < 50 && old.exists(); i++) M_Host.run(200);
        assertFalse(old.exists());
        assertTrue(today.exists());
    }

    /** lays the list out 480 x 800 and scrolls its rows 60 px up, as a user drags them */
    private static void m_layOutAndScroll(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollListBy(60);
    }

    /** a scroll listener on a message list gets the rows' offsets, the new and the old: 60 and 0 after 60 px */
    @Test
    public void listScrollListenerGetsOffsets() {
        M_MyListView list = new M_MyListView(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 50; i++) rows.add("消息" + i);
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rows));
        int[] got = new int[2];
        list.setM_onScrollListener((y, oldy) -> { got[0] = y; got[1] = oldy; });
        m_layOutAndScroll(list);
        assertArrayEquals(new int[] {60, 0}, got);
    }

    /** the same on a footprint list's groups, collapsed */
    @Test
    public void expandableListScrollListenerGetsOffsets() {
        M_MyExpandableListView list = new M_MyExpandableListView(RuntimeEnvironment.getApplication());
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            groups.add(Map.of("t", "日期" + i));
            children.add(new ArrayList<>());
        }
        list.setAdapter(new SimpleExpandableListAdapter(RuntimeEnvironment.getApplication(), groups, android.R.layout.simple_list_item_1, new String[] {"t"},
                new int[] {android.R.id.text1}, children, android.R.layout.simple_list_item_1, new String[] {"t"}, new int[] {android.R.id.text1}));
        int[] got = new int[2];
        list.setM_onScrollListener((y, oldy) -> { got[0] = y; got[1] = oldy; });
        m_layOutAndScroll(list);
        assertArrayEquals(new int[] {60, 0}, got);
    }
}
