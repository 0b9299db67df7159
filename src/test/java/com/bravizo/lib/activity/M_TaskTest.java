package com.bravizo.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_TaskListAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.fragment.M_MyLibraryFragmentTest;
import com.bravizo.lib.imagebrowser.view.ImageBrowseActivity;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.bravizo.reader.core.M_PageView;
import com.bravizo.reader.core.M_ReaderHost;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Tasks (bounties) and works against the server stand-in. */
@RunWith(M_ServerRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class M_TaskTest {

    @After
    public void closeAll() {
        M_Host.closeAll();
    }

    /**
     * signs in (or switches to) this account as the login screen leaves it after the server's login reply: the
     * server's token in the user row, auto-login and the account prefs (recharge 1, vip_limit 1, is_vip)
     */
    static M_Store.User signIn(String login) throws Exception {
        M_Store.User u = M_ReaderHost.signIn(login);
        RuntimeEnvironment.getApplication().getSharedPreferences("READER_SETTINGS", 0).edit().putBoolean("READER_CAN_RECHARGE", true)
                .putBoolean("SHOW_VIP_ENTRANCE", true).putBoolean("VIP_STATE", u.vip()).commit();
        return u;
    }

    /** from the main screen, signed in as this account, opens the task of this title from the discovery tab's list */
    static M_Store.User openTask(String login, String title) throws Exception {
        M_Host.toMain(null);
        M_Store.User u = signIn(login);
        assertTrue(M_Host.click(R.id.main_tab_discovery));
        M_Host.run(1000);
        assertTrue(M_Host.clickText(title));
        assertTrue(M_Host.next() instanceof M_TaskDetailActivity);
        M_Host.run(1000);
        return u;
    }

    static boolean shows(String text) {
        return M_Host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** a user's pull-down on a pull-to-refresh list */
    static void pull(int id) {
        View v = M_Host.current().findViewById(id);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        int[] ys = {10, 60, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        M_Host.run(2000);
    }

    /** a paid open task of the demo user, as the server holds one after publishing and paying */
    static M_Store.Task task(String title) {
        M_Store s = M_DocServer.get().m_store;
        synchronized (s) {
            M_Store.Task t = new M_Store.Task();
            t.id = s.next();
            t.owner = s.byLogin(M_Store.DEMO_LOGIN).id;
            t.title = title;
            t.money = "2.00";
            t.type = 2;
            t.paid = true;
            s.tasks.put(t.id, t);
            s.bill(s.users.get(t.owner), 2, -200, "发布任务", "" + t.id);
            return t;
        }
    }

    static void type(int id, String text) {
        ((EditText) M_Host.current().findViewById(id)).setText(text);
    }

    /** publish a task from the discovery tab, pay its bounty with score, find it in the list and in my tasks */
    @Test
    public void publishFindInListAndMine() throws Exception {
        M_Store.Task done = new M_Store.Task();   // a finished task of three slots, one work chosen
        done.id = M_DocServer.get().m_store.next();
        done.owner = M_DocServer.get().m_store.byLogin(M_Store.DEMO_LOGIN).id;
        done.title = "求一份英语四级真题";
        done.state = 4;
        done.people = 3;
        M_DocServer.get().m_store.tasks.put(done.id, done);
        M_Store.Work chosen = new M_Store.Work();
        chosen.id = M_DocServer.get().m_store.next();
        chosen.task = done.id;
        chosen.state = 2;
        M_DocServer.get().m_store.works.put(chosen.id, chosen);
        M_Host.toMain(null);   // a fresh install starts as a guest: sign in on the main screen
        M_Store.User demo = signIn(M_Store.DEMO_LOGIN);
        int before = demo.score;
        assertTrue(M_Host.click(R.id.main_tab_discovery));
        M_Host.run(2000);
        assertTrue(M_Host.click(R.id.discover_add_task));
        assertTrue(M_Host.click(R.id.discover_task_add_find));
        Activity publish = M_Host.next();
        assertTrue(publish instanceof M_TaskPublishActivity);
        type(R.id.task_publish_title, "求一份期末复习资料");
        type(R.id.task_publish_content, "高数期末复习");
        type(R.id.task_publish_score, "100");
        type(R.id.task_publish_people, "1");
        assertTrue(M_Host.click(R.id.task_publish_confirm_btn));
        M_Host.run(1000);
        assertTrue(publish.isFinishing());
        M_Host.back();
        Activity pay = M_Host.next();
        assertTrue(pay instanceof M_TaskPayInfoActivity);
        M_Host.run(1000);
        assertTrue(shows("100积分"));   // the bounty
        assertTrue(shows(before + "积分"));   // the balance
        assertTrue(M_Host.click(R.id.task_pay_info_pay));
        M_Host.run(1000);
        assertTrue(pay.isFinishing());
        M_Host.back();
        assertEquals(before - 100, demo.score);
        assertTrue(!shows("求一份期末复习资料"));
        pull(R.id.discover_task_refresh);
        assertTrue(shows("求一份期末复习资料"));

        assertTrue(M_Host.click(R.id.main_tab_personal));
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.personal_to_task));
        assertTrue(M_Host.next() instanceof M_PersonalMyTaskActivity);
        M_Host.run(1000);
        assertTrue(shows("求一份期末复习资料"));
        assertTrue(shows("投稿中"));
        assertTrue(shows("完成1/3"));
    }

    /** the publish screen refuses an empty title by its own check: nothing is sent, the screen stays */
    @Test
    public void emptyTitleRefused() throws Exception {
        M_Host.toMain(null);
        signIn(M_Store.DEMO_LOGIN);
        assertTrue(M_Host.click(R.id.main_tab_discovery));
        M_Host.run(1000);
        assertTrue(!shows("悬赏从高到低"));   // the menus start closed; a tap sorts or filters and closes its menu
        assertTrue(M_Host.click(R.id.discover_task_sort));
        assertTrue(M_Host.clickText("悬赏从高到低"));
        assertTrue(M_Host.click(R.id.discover_task_filtrate));
        assertTrue(M_Host.clickText("100-500元"));
        M_Host.run(1000);
        assertTrue(shows("悬赏从高到低") && shows("100-500元"));   // the headers
        assertTrue(!M_Host.click(R.id.discover_task_sort_menu_by_score) && !M_Host.click(R.id.discover_task_filtrate_menu_all));
        assertTrue(M_Host.click(R.id.discover_add_task));
        assertTrue(M_Host.click(R.id.discover_task_add_others));
        Activity publish = M_Host.next();
        int tasks = M_DocServer.get().m_store.tasks.size();
        type(R.id.task_publish_score, "100");
        type(R.id.task_publish_people, "1");
        assertTrue(M_Host.click(R.id.task_publish_confirm_btn));
        M_Host.run(500);
        assertEquals("任务标题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!publish.isFinishing());
        assertEquals(tasks, M_DocServer.get().m_store.tasks.size());
    }

    /** the titles the discovery tab's task list holds */
    static List<String> listed() {
        RecyclerView list = M_Host.current().findViewById(R.id.discover_task_list);
        return ((M_TaskListAdapter) list.getAdapter()).getData().stream().map(t -> t.m_title).collect(Collectors.toList());
    }

    /** the list's filter and sort use the app's codes (100元以下, 悬赏从低到高); opening a task counts a view */
    @Test
    public void filterSortAndViews() throws Exception {
        task("求一份操作系统课件").money = "0.50";
        task("求一份毕业设计全套资料").money = "620.00";
        task("求一份编译原理试卷").money = "0.53";
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_discovery));
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.discover_task_filtrate));
        assertTrue(M_Host.click(R.id.discover_task_filtrate_menu_below_100));
        M_Host.run(1000);
        assertTrue(listed().contains("求一份操作系统课件"));
        assertTrue(!listed().contains("求一份毕业设计全套资料"));
        assertTrue(M_Host.click(R.id.discover_task_filtrate));
        assertTrue(M_Host.click(R.id.discover_task_filtrate_menu_all));
        assertTrue(M_Host.click(R.id.discover_task_sort));
        assertTrue(M_Host.click(R.id.discover_task_sort_menu_by_score));
        M_Host.run(1000);
        List<String> titles = listed();
        assertEquals("求一份操作系统课件", titles.get(0));
        assertEquals("求一份毕业设计全套资料", titles.get(titles.size() - 1));
        assertTrue(shows("53积分"));   // the list too shows 0.53 yuan as 53 points
        assertTrue(M_Host.clickText("求一份操作系统课件"));
        assertTrue(M_Host.next() instanceof M_TaskDetailActivity);
        M_Host.run(1000);
        assertTrue(shows("浏览：1"));
        M_Host.back();
        assertTrue(M_Host.clickText("求一份编译原理试卷"));
        assertTrue(M_Host.next() instanceof M_TaskDetailActivity);
        M_Host.run(1000);
        assertTrue(shows("53积分"));   // 0.53 yuan is 53 points, not 52
        M_Host.back();
        assertTrue(M_Host.click(R.id.discover_task_search));   // typing a keyword searches at once
        assertTrue(M_Host.next() instanceof M_SearchTaskActivity);
        type(R.id.search_doc_input, "编译原理");
        M_Host.run(1000);
        assertTrue(shows("求一份编译原理试卷"));
        assertTrue(!shows("求一份毕业设计全套资料"));
    }

    /** a term typed (or the box cleared) while the last search's reply is still out: the screen shows what the box now asks for */
    @Test
    public void searchShowsNewestTerm() throws Exception {
        task("求一份操作系统课件");
        task("求一份编译原理试卷");
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_discovery));
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.discover_task_search));
        assertTrue(M_Host.next() instanceof M_SearchTaskActivity);
        type(R.id.search_doc_input, "操作系统");
        type(R.id.search_doc_input, "编译原理");
        M_Host.run(1000);
        assertTrue(shows("求一份编译原理试卷"));
        assertTrue(!shows("求一份操作系统课件"));
        type(R.id.search_doc_input, "操作系统");
        type(R.id.search_doc_input, "");
        M_Host.run(1000);
        assertTrue(!shows("求一份操作系统课件"));
    }

    /** the owner opens a task from the list, edits its title, then deletes it and it leaves the open list */
    @Test
    public void editAndCancel() throws Exception {
        M_Store.Task t = task("求一份大学物理实验报告");
        openTask(M_Store.DEMO_LOGIN, "求一份大学物理实验报告");
        assertTrue(M_Host.click(R.id.task_detail_to_publish_edit));
        Activity edit = M_Host.next();
        assertTrue(edit instanceof M_TaskEditActivity);
        M_Host.run(1000);
        assertEquals("求一份大学物理实验报告", ((EditText) edit.findViewById(R.id.task_publish_title)).getText().toString());
        type(R.id.task_publish_title, "求一份大学物理实验报告（第二版）");
        assertTrue(M_Host.click(R.id.task_publish_confirm_btn));
        M_Host.run(1000);
        assertTrue(edit.isFinishing());
        M_Host.back();
        M_Host.run(1000);
        assertTrue(shows("求一份大学物理实验报告（第二版）"));
        assertEquals("求一份大学物理实验报告（第二版）", t.title);

        assertTrue(M_Host.click(R.id.task_detail_to_publish_close));
        assertTrue(M_Host.click(R.id.positiveButton));   // 删除
        M_Host.run(1000);
        assertTrue(M_Host.current().isFinishing());
        M_Host.back();
        pull(R.id.discover_task_refresh);
        assertTrue(!shows("求一份大学物理实验报告"));
        assertTrue(!M_DocServer.get().m_store.tasks.containsKey(t.id));
    }

    /** a pick the server turns down (its work judged meanwhile elsewhere) gives its slot back: of two slots, one is left after a pick */
    @Test
    public void refusedPickKeepsItsSlot() throws Exception {
        M_Store s = M_DocServer.get().m_store;
        M_Store.Task t = new M_Store.Task();   // an open task of two slots, its bounty paid
        t.id = s.next();
        t.owner = s.byLogin(M_Store.DEMO_LOGIN).id;
        t.title = "求一份概率论习题解答";
        t.money = "2.00";
        t.paid = true;
        t.people = 2;
        s.tasks.put(t.id, t);
        M_Store.Work[] works = new M_Store.Work[3];
        for (int i = 0; i < 3; i++) {
            works[i] = new M_Store.Work();
            works[i].id = s.next();
            works[i].task = t.id;
            works[i].member = s.newUser("solver" + i, "secret1", "solver" + i + "@example.com").id;
            works[i].desc = "习题解答" + i;
            s.works.put(works[i].id, works[i]);
        }
        openTask(M_Store.DEMO_LOGIN, "求一份概率论习题解答");
        assertTrue(M_Host.click(R.id.task_detail_join_info));
        assertTrue(M_Host.next() instanceof M_TaskDetailWorksActivity);
        M_Host.run(1000);
        ListView rows = M_Host.current().findViewById(R.id.task_detail_works_list);   // newest first
        works[2].state = 1;   // the top one was weeded out meanwhile from another device
        for (int row = 0; row < 2; row++) {
            rows.getChildAt(row).findViewById(R.id.work_ite_check_success).performClick();
            rows.getChildAt(row).findViewById(R.id.work_ite_check_confirm).performClick();
            M_Host.run(1000);
            assertEquals(row == 0 ? "该作品已处理" : "已选中该作品", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.work_ite_check_board).getVisibility());
    }

    /** a second user follows a task and submits a work with a file; the owner then picks that work */
    @Test
    public void submitWorkAndPick() throws Exception {
        M_Store.Task t = task("求一份线性代数笔记");
        M_Store.WorkFile req = new M_Store.WorkFile();   // the task's attachment, as the owner uploaded it
        req.id = M_DocServer.get().m_store.next();
        req.name = "课程要求.png";
        M_DocServer.get().m_store.workFiles.put(req.id, req);
        t.files.add(req.id);
        M_Store.WorkFile list = new M_Store.WorkFile();   // and a text one, read in the reader
        list.id = M_DocServer.get().m_store.next();
        list.name = "书目.txt";
        list.pid = M_DocServer.get().m_store.newDoc(t.owner, list.name, "同济线性代数".getBytes(StandardCharsets.UTF_8), true).id;
        M_DocServer.get().m_store.workFiles.put(list.id, list);
        t.files.add(list.id);
        File notes = new File(Environment.getExternalStorageDirectory(), "线代笔记.txt");
        Files.write(notes.toPath(), "行列式与矩阵".getBytes(StandardCharsets.UTF_8));
        ShadowEnvironment.addExternalDir("sdcard");   // Android's part: the device's shared storage (its files app-accessible)
        M_Store.User worker = openTask("worker1", "求一份线性代数笔记");
        assertTrue(M_Host.click(R.id.task_detail_attachment_1));   // the attachment opens
        assertTrue(M_Host.next() instanceof ImageBrowseActivity);
        M_Host.back();
        M_MyLibraryFragmentTest.services();
        ShadowToast.reset();
        for (int i = 0; i < 2; i++) {   // the text one opens in the reader for him too, again from its cached description: its page shows
            assertTrue(M_Host.click(R.id.task_detail_attachment_2));
            assertTrue(M_ReaderHost.docView(M_Host.next()).getDisplayedView() instanceof M_PageView);
            M_Host.run(1000);
            M_Host.back();
        }
        assertTrue(!ShadowToast.showedToast("文档不存在"));
        assertTrue(M_Host.click(R.id.task_detail_to_publish_follow));
        M_Host.run(500);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(t.followers.contains(worker.id));

        assertTrue(M_Host.click(R.id.task_detail_to_publish_work));
        assertTrue(M_Host.next() instanceof M_WorkPublishActivity);
        type(R.id.work_public_content, "我整理的笔记");
        assertTrue(M_Host.click(R.id.work_public_upload_file_btn));
        assertTrue(M_Host.next() instanceof M_FileBrowerActivity);
        assertTrue(M_Host.clickText("线代笔记.txt"));
        assertTrue(M_Host.click(R.id.file_brower_btn));
        M_Host.back();
        M_Host.run(2000);
        assertTrue(M_Host.click(R.id.work_public_confirm_btn));
        M_Host.run(500);
        assertTrue(M_Host.click(R.id.positiveButton));
        M_Host.run(1000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        M_Host.back();
        M_Host.run(1000);
        assertTrue(shows("1人投稿"));
        assertTrue(M_Host.click(R.id.task_detail_join_info));   // the author sees the work, opens its file, can't pick
        assertTrue(M_Host.next() instanceof M_TaskDetailWorksActivity);
        M_Host.run(1000);
        assertTrue(!M_Host.click(R.id.work_ite_check_success));
        assertTrue(M_Host.click(R.id.work_ite_attachment_doc_1));
        assertEquals(M_MuPDFActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        M_Host.back();
        M_Host.back();

        // the owner picks the work
        signIn(M_Store.DEMO_LOGIN);
        assertTrue(M_Host.clickText("求一份线性代数笔记"));
        assertTrue(M_Host.next() instanceof M_TaskDetailActivity);
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.task_detail_join_info));
        assertTrue(M_Host.next() instanceof M_TaskDetailWorksActivity);
        M_Host.run(1000);
        assertTrue(shows("我整理的笔记"));
        assertTrue(shows("线代笔记.txt"));
        assertTrue(M_Host.click(R.id.work_ite_check_success));
        assertTrue(M_Host.click(R.id.work_ite_check_confirm));
        M_Host.run(1000);
        M_Store.Work w = M_DocServer.get().m_store.works.values().stream().filter(x -> x.task == t.id).findFirst().get();
        assertEquals(2, w.state);
        assertEquals(worker.id, w.member);
        M_MyLibraryFragmentTest.services();
        assertTrue(M_Host.click(R.id.work_ite_attachment_download_1));   // the chosen work's file downloads under its own name
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.positiveButton));   // 下载 on a mobile network
        M_Host.run(3000);
        assertTrue(new File(M_AppContext.getDoc88DownloadPath(), "线代笔记.txt").exists());
        ShadowToast.reset();
        assertTrue(M_Host.click(R.id.work_ite_attachment_doc_1));   // the owner reads it, then again from its cached description
        assertTrue(M_ReaderHost.docView(M_Host.next()).getDisplayedView() instanceof M_PageView);
        M_Host.run(1000);
        M_Host.back();
        assertTrue(M_Host.click(R.id.work_ite_attachment_doc_1));   // opened by the owner, the reader's task menu offers the download
        Activity reader = M_Host.next();
        assertTrue(M_ReaderHost.docView(reader).getDisplayedView() instanceof M_PageView);
        M_Host.run(1000);
        assertTrue(!ShadowToast.showedToast("文档不存在"));
        M_ReaderHost.tap(M_ReaderHost.docView(reader), 100, 300);
        assertTrue(M_Host.click(R.id.doc_reader_more));
        M_Host.run(1000);   // the answer of getDownload
        ShadowToast.reset();
        assertTrue(M_Host.click(R.id.popup_reader_more_menu_download));
        assertTrue(M_Host.click(R.id.positiveButton));
        assertTrue(ShadowToast.showedToast("开始下载"));
        signIn("reader3");   // a third account still can't read the work's file
        String code = M_DocServer.get().m_store.docs.get(M_DocServer.get().m_store.workFiles.get(Integer.parseInt(w.fileIds)).pid).code;
        assertEquals(0, new URL(M_AppContext.getWebRoot() + "doc.php?act=info&p_code=" + code + "&file_id=" + w.fileIds + "&tokenId="
                + M_AppContext.getM_user().getTokenid()).openStream().readAllBytes().length);
    }
}
