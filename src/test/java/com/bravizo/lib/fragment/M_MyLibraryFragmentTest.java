package com.bravizo.lib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_AddLibFromDoc88Activity;
import com.bravizo.lib.activity.M_AddLibFromLocalActivity;
import com.bravizo.lib.activity.M_CategoryResultActivity;
import com.bravizo.lib.activity.M_DownloadUploadManagerActivity;
import com.bravizo.lib.activity.M_EditDocActivity;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_MyLibGroupInfoActivity;
import com.bravizo.lib.activity.M_MyLibGroupsActivity;
import com.bravizo.lib.activity.M_PersonalMyDocActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.listener.M_OnDocAddToUploadClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocDownload;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.service.M_BgDownloadDocService;
import com.bravizo.lib.service.M_BgDownloadService;
import com.bravizo.lib.service.M_BgUploadDocService;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.bravizo.reader.core.M_ReaderHost;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;
import com.lidroid.xutils.db.sqlite.Selector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.Consumer;

import okhttp3.Request;

/** My library against the server stand-in: keep documents, folders, imports, downloads, uploads. */
@RunWith(M_ServerRunner.class)
public class M_MyLibraryFragmentTest {

    @Before
    public void device() {
        // a device's shared storage (Environment.isExternalStorageManager reads its first external dir)
        ShadowEnvironment.addExternalDir(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath());
        // each test is a new process: the app's static screen instances start afresh (they would keep the last test's)
        M_DocDownloadDetailsFragment.getNewInstance();
        M_DocUploadDetailsFragment.getNewInstance();
    }

    /** the app closes after each test (see M_Host.closeAll) */
    @After
    public void closeAll() {
        M_Host.closeAll();
    }

    /**
     * collect a found document (and take another out again), put it in a new folder, rename the folder, move
     * the document back to the shelf, delete the folder
     */
    @Test
    public void keepDocumentAndFolders() throws Exception {
        M_Host.toMain(null);
        signIn("lib17", "pw123456");
        // the document library tab: the computer category's list, collect a document
        assertTrue(M_Host.click(R.id.main_tab_doc88_library));
        M_Host.run(3000);
        assertTrue(clickIn("计算机", R.id.doc_suggest_ite_more));
        assertTrue(M_Host.next() instanceof M_CategoryResultActivity);
        M_Host.run(2000);
        assertTrue(clickIn("Java入门教程", R.id.doc_list_ite_collect_btn));
        assertTrue(shelf().contains("Java入门教程"));
        // collected by mistake: the same button takes it out again
        assertTrue(clickIn("网络协议概述", R.id.doc_list_ite_collect_btn));
        assertTrue(shelf().contains("网络协议概述"));
        assertTrue(clickIn("网络协议概述", R.id.doc_list_ite_collect_btn));
        assertFalse(shelf().contains("网络协议概述"));
        M_Host.back();
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(2000);
        assertTrue(shows("Java入门教程"));
        // edit: select it, move it to a new folder
        assertTrue(M_Host.click(R.id.my_library_edit));
        assertTrue(M_Host.clickText("Java入门教程"));
        assertTrue(shows("已选择1项"));
        assertTrue(M_Host.click(R.id.my_library_operation_bar_group));
        assertTrue(M_Host.next() instanceof M_MyLibGroupsActivity);
        M_Host.run(1000);
        assertTrue(shows("移动1个文档到..."));
        clickItem(R.id.my_lib_groups_grid, 0);   // the new-folder tile
        ((EditText) M_Host.current().findViewById(R.id.my_library_groups_operation_title_input)).setText("课程资料");
        assertTrue(M_Host.click(R.id.my_library_groups_operation_bar_ok));
        M_Host.back();
        M_Host.run(3000);
        assertTrue(shows("课程资料"));
        assertTrue(shelf().contains("\"name\":\"课程资料\",\"image\":[{\"name\":\"Java入门教程\""));
        // open the folder, hold the document (edit mode), move it back to the shelf
        assertTrue(M_Host.clickText("课程资料"));
        assertTrue(M_Host.next() instanceof M_MyLibGroupInfoActivity);
        M_Host.run(2000);
        assertTrue(shows("Java入门教程"));
        // its top document stays in this device's library too (a booklist from a folder offers what is there)
        assertNotNull(M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("name", "=", "Java入门教程").and("type", "=", 0)));
        // rename it in place: tap the title, type, close the keyboard's edit with the back key
        assertTrue(M_Host.click(R.id.my_lib_group_info_title));
        ((EditText) M_Host.current().findViewById(R.id.my_lib_group_info_title_edit)).setText("课程资料2");
        M_Host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        M_Host.run(1000);
        assertTrue(shelf().contains("\"name\":\"课程资料2\""));
        longPress(R.id.my_lib_group_info_grid, 0);
        assertTrue(shows("已选择1个文档"));
        assertTrue(M_Host.click(R.id.my_lib_group_info_operation_bar_group));
        assertTrue(M_Host.next() instanceof M_MyLibGroupsActivity);
        M_Host.run(1000);
        assertTrue(M_Host.clickText("书架"));
        M_Host.back();
        M_Host.run(2000);
        assertFalse(shows("Java入门教程"));
        M_Host.back();
        M_Host.run(2000);
        String shelf = shelf();
        assertTrue(shelf.contains("\"name\":\"Java入门教程\""));
        assertTrue(shelf.contains("\"name\":\"课程资料2\",\"image\":[]"));
        assertTrue(shows("课程资料2"));
        // delete the (now empty) folder
        assertTrue(M_Host.click(R.id.my_library_edit));
        assertTrue(M_Host.clickText("课程资料2"));
        assertTrue(M_Host.click(R.id.my_library_operation_bar_delete));
        assertTrue(shows("确定删除所选中的文件夹和文档吗？"));
        assertTrue(M_Host.clickText("删除"));
        M_Host.run(2000);
        assertFalse(shows("课程资料2"));
        assertTrue(shows("Java入门教程"));
        assertFalse(shelf().contains("课程资料2"));
        // list mode, search, hold the one found and delete it: that one goes, the other stays
        String pid = new JSONArray(call(cb -> M_Doc88Api.m_search_doc("网络协议", 1, cb))).getJSONObject(0).getString("p_id");
        call(cb -> M_Doc88Api.m_folder_addDoc(pid, cb));
        M_ShelfRecordUtilOld.m_updateShelf();
        M_Host.run(3000);
        assertTrue(M_Host.click(R.id.my_library_more));
        assertTrue(M_Host.click(R.id.my_library_list_mode));
        assertTrue(M_Host.click(R.id.my_library_search_btn));
        ((EditText) M_Host.current().findViewById(R.id.my_library_search_input)).setText("Java");
        M_Host.run(1000);
        assertTrue(longClick("Java入门教程"));
        assertTrue(shows("已选择1项"));
        assertTrue(M_Host.click(R.id.my_library_operation_bar_delete));
        assertTrue(M_Host.clickText("删除"));
        M_Host.run(2000);
        shelf = shelf();
        assertFalse(shelf.contains("Java入门教程"));
        assertTrue(shelf.contains("网络协议概述"));
    }

    /** import two files found on the device's storage and one folder of the online account */
    @Test
    public void importLocalFilesAndOnlineFolder() throws Exception {
        File dir = new File(M_AppContext.getSDDir(), "Download");
        dir.mkdirs();
        write(new File(dir, "期末复习.txt"), "Final review\nChapter one.\nChapter two.\n".getBytes(StandardCharsets.UTF_8));
        write(new File(dir, "实验报告.pdf"), PDF.getBytes(StandardCharsets.ISO_8859_1));
        File sub = new File(dir, "课件");
        sub.mkdirs();
        write(new File(sub, "旧讲义.txt"), "Old notes\n".getBytes(StandardCharsets.UTF_8));
        M_Host.toMain(null);
        M_User user = signIn("lib23", "pw123456");
        // a collect folder the account keeps on the web site
        M_Store store = M_DocServer.get().m_store;
        synchronized (store) {
            M_Store.Folder f = new M_Store.Folder();
            f.id = store.next();
            f.owner = Integer.parseInt(user.getM_member_id());
            f.name = "备考资料";
            for (M_Store.Doc d : store.docs.values()) {
                if (d.name.equals("高考数学复习") || d.name.equals("语文教案")) f.docs.add(d.id);
            }
            store.folders.put(f.id, f);
        }
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(2000);
        // the import button, then local documents: scan, pick both, import
        scanLocal();
        assertTrue(shows("期末复习.txt"));
        assertTrue(shows("实验报告.pdf"));
        assertTrue(M_Host.clickText("期末复习"));
        assertTrue(M_Host.clickText("实验报告"));
        assertTrue(M_Host.click(R.id.add_lib_fro_local_import_btn));
        M_Host.run(3000);
        M_Host.back();
        M_Host.run(2000);
        assertTrue(shows("期末复习"));
        assertTrue(shows("实验报告"));
        // a file added later in a folder whose parent is unchanged: a new scan finds it
        write(new File(sub, "新讲义.txt"), "New notes\n".getBytes(StandardCharsets.UTF_8));
        scanLocal();
        assertTrue(shows("新讲义.txt"));
        M_Host.back();
        M_Host.run(2000);
        // a document collected from a list first (a direct folder call): the import below still reaches the server
        String java = new JSONArray(call(cb -> M_Doc88Api.m_search_doc("Java", 1, cb))).getJSONObject(0).getString("p_id");
        call(cb -> M_Doc88Api.m_folder_addDoc(java, cb));
        // the import button, then my documents: the collect folders, import one whole
        assertTrue(M_Host.click(R.id.my_library_import_feb));
        assertTrue(M_Host.click(R.id.mylib_import_mydoc_btn));
        assertTrue(M_Host.next() instanceof M_AddLibFromDoc88Activity);
        M_Host.run(1000);
        assertTrue(shows("暂无文档"));   // nothing uploaded yet
        assertTrue(M_Host.click(R.id.fro_doc88_mode_btn));
        assertTrue(M_Host.click(R.id.fro_doc88_collected_doc));
        M_Host.run(1000);
        assertTrue(shows("文档量：2"));
        assertTrue(clickIn("备考资料", R.id.folder_list_ite_collect_btn));
        M_Host.run(2000);
        assertTrue(M_Host.click(R.id.back));
        M_Host.back();
        M_Host.run(3000);
        assertTrue(shows("备考资料"));
        assertTrue(shows("期末复习"));
        // the shelf reached the server as shelf operations: the folder with both documents
        String folder = shelf();
        assertTrue(folder.contains("\"name\":\"备考资料\",\"image\":[{\"name\":\"语文教案\""));
        assertTrue(folder.contains("{\"name\":\"高考数学复习\""));
        // another device adds a document on the server: a sync here applies the server's shelf and keeps its version
        String pid = new JSONArray(call(cb -> M_Doc88Api.m_search_doc("网络协议", 1, cb))).getJSONObject(0).getString("p_id");
        call(cb -> M_Doc88Api.m_folder_addDoc(pid, cb));
        M_ShelfRecordUtilOld.m_updateShelf();
        M_Host.run(3000);
        assertTrue(shows("网络协议概述"));
        assertEquals((int) store.shelfVersions.get(Integer.parseInt(user.getM_member_id())), RuntimeEnvironment.getApplication()
                .getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getInt("SHELF_VERSION" + user.getUsername(), 0));
    }

    /** an .xdf file picked by hand that is no archive is not imported: no library row stays for it */
    @Test
    public void brokenXdfLeavesNoRow() throws Exception {
        File xdf = new File(M_AppContext.getSDDir(), "讲义.xdf");
        write(xdf, "not an archive".getBytes(StandardCharsets.UTF_8));
        M_Host.toMain(null);
        signIn("lib25", "pw123456");
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(2000);
        assertTrue(M_Host.click(R.id.my_library_import_feb));
        assertTrue(M_Host.click(R.id.mylib_import_local_doc));
        assertTrue(M_Host.next() instanceof M_AddLibFromLocalActivity);
        assertTrue(M_Host.click(R.id.add_lib_from_local_index));
        assertTrue(M_Host.clickText("讲义.xdf"));
        assertTrue(M_Host.click(R.id.add_lib_fro_local_index_import_btn));
        M_Host.run(3000);
        assertTrue(M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("file_path", "=", xdf.getPath())) == null);
    }

    /** a file tapped while the picked ones are imported: the import takes the files picked at the tap on import, all of them */
    @Test
    public void tapDuringLocalImport() throws Exception {
        File dir = new File(M_AppContext.getSDDir(), "讲义集");
        dir.mkdirs();
        for (int i = 0; i < 10; i++) write(new File(dir, "第" + i + "讲.pdf"), PDF.getBytes(StandardCharsets.ISO_8859_1));
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(2000);
        assertTrue(M_Host.click(R.id.my_library_import_feb));
        assertTrue(M_Host.click(R.id.mylib_import_local_doc));
        Activity screen = M_Host.next();
        assertTrue(M_Host.click(R.id.add_lib_from_local_index));
        assertTrue(M_Host.clickText("讲义集"));
        ListView list = screen.findViewById(R.id.add_lib_fro_local_index_list);
        for (int i = 1; i < list.getCount(); i++) list.performItemClick(null, i, i);
        screen.findViewById(R.id.add_lib_fro_local_index_import_btn).performClick();
        list.performItemClick(null, 0, 0);   // picked right after the tap on import, while the import runs
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) M_Host.run(300);
        assertTrue(screen.isFinishing());
        int kept = 0;
        for (M_Lib l : M_AppContext.getDbUtils().<M_Lib>findAll(Selector.from(M_Lib.class))) {
            if (l.getM_file_path() != null && l.getM_file_path().startsWith(dir.getPath())) kept++;
        }
        assertEquals(9, kept);
    }

    /** download a document from its reader, find it complete in the download manager and read locally on the shelf */
    @Test
    public void downloadDocument() throws Exception {
        services();
        M_Host.toMain(null);
        signIn("lib18", "pw123456");
        String pid = new JSONArray(call(cb -> M_Doc88Api.m_search_doc("网络协议", 1, cb))).getJSONObject(0).getString("p_id");
        call(cb -> M_Doc88Api.m_folder_addDoc(pid, cb));   // on the shelf (collected as in keepDocumentAndFolders)
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(2000);
        assertTrue(M_Host.clickText("网络协议概述"));
        Activity reader = M_Host.next();
        assertTrue(reader instanceof M_MuPDFActivity);
        M_Host.run(3000);
        tap(M_ReaderHost.docView(reader));   // the reader's bars
        assertTrue(M_Host.click(R.id.doc_reader_more));
        M_Host.run(1000);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.popup_reader_more_menu_download).performClick();
        M_Host.run(500);
        assertTrue(shows("当前为移动网络，是否下载？"));
        assertTrue(clickInDialog("下载"));
        // the file is on the device, complete (the download runs in the background)
        M_DocDownload d = null;
        for (int wait = 0; wait < 30 && (d == null || d.getM_state() != 2); wait++) {
            M_Host.run(500);
            d = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocDownload.class).where("title", "=", "网络协议概述"));
        }
        assertEquals(2, d.getM_state());
        byte[] head = new byte[5];
        try (java.io.FileInputStream in = new java.io.FileInputStream(d.getM_file_path())) {
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, StandardCharsets.ISO_8859_1));
        // on the shelf: the downloaded row of the library
        M_Host.back();
        M_Host.run(2000);
        assertTrue(M_Host.click(R.id.reading_log_download_txt));
        assertTrue(find(M_Host.current().findViewById(R.id.recently_download_grid), "网络协议概述") != null);
        // in the download manager: finished
        assertTrue(M_Host.click(R.id.my_library_more));
        assertTrue(M_Host.click(R.id.my_library_download_btn));
        assertTrue(M_Host.next() instanceof M_DownloadUploadManagerActivity);
        M_Host.run(1000);
        assertTrue(shows("下载完成（1）"));
        assertTrue(shows("网络协议概述"));
        // in edit mode a tap on the row selects it and opens nothing
        assertTrue(M_Host.click(R.id.action_bar_edit_text_btn));
        M_Host.run(500);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(M_Host.clickText("网络协议概述"));
        assertTrue(shows("已选定1个"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    /** upload a document from its reader, watch it end, find it in my documents, edit its title, make it private */
    @Test
    public void uploadAndManageMyDocument() throws Exception {
        services();
        Activity main = M_Host.toMain(null);
        signIn("lib24", "pw123456");
        File pdf = new File(M_AppContext.getSDDir(), "Documents/读书笔记.pdf");
        pdf.getParentFile().mkdirs();
        write(pdf, PDF.getBytes(StandardCharsets.ISO_8859_1));
        // a scanned paper saved as PDF lands on the shelf
        main.startActivity(new Intent(main, M_MainActivity.class).putExtra("local_path", pdf.getPath())
                .putExtra("is_scanner_save", true));
        assertTrue(M_Host.next() instanceof M_MainActivity);
        M_Host.run(2000);
        assertTrue(M_Host.clickText("读书笔记"));
        Activity reader = M_Host.next();
        assertTrue(reader instanceof M_MuPDFActivity);
        M_Host.run(3000);
        View page = M_ReaderHost.docView(reader);
        tap(page);   // the reader's bars
        assertTrue(M_Host.click(R.id.doc_reader_more));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.popup_reader_more_menu_upload).performClick();
        M_Host.run(500);
        assertTrue(shows("当前为移动网络，是否上传？"));
        assertTrue(clickInDialog("上传"));
        M_Host.run(3000);
        // the upload has ended: the reader offers to make the document public; not now
        assertTrue(shows("文档上传成功，是否设置为公开文档？"));
        assertTrue(clickInDialog("取消"));
        M_Host.back();
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.my_library_more));
        assertTrue(M_Host.click(R.id.my_library_download_btn));
        assertTrue(M_Host.next() instanceof M_DownloadUploadManagerActivity);
        M_Host.run(1000);
        // swipe to the upload list
        ((ViewPager) M_Host.current().findViewById(R.id.download_upload_manager_pager)).setCurrentItem(1, false);
        M_Host.run(2000);
        assertTrue(shows("上传完成（1）"));
        assertTrue(shows("读书笔记"));
        // edit its share settings: a new title and a category, then publish
        assertTrue(clickIn("读书笔记", R.id.doc_upload_list_ite_state));
        assertTrue(M_Host.next() instanceof M_EditDocActivity);
        M_Host.run(2000);
        assertTrue(shows("读书笔记"));
        ((EditText) M_Host.current().findViewById(R.id.edit_doc_title)).setText("读书笔记（修订）");
        ((EditText) M_Host.current().findViewById(R.id.edit_doc_description)).setText("第一章的读书笔记");
        assertTrue(M_Host.click(R.id.edit_doc_category_parent));
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        wheel.getContentView().findViewById(R.id.popup_wheel_botto_ok).performClick();
        M_Host.run(500);
        assertTrue(shows("教育/考试"));
        assertTrue(M_Host.click(R.id.edit_doc_confirm));
        M_Host.run(1000);
        M_Host.back();   // the edit screen finished
        // in edit mode a tap on the finished row selects it and opens nothing
        assertTrue(M_Host.click(R.id.action_bar_edit_text_btn));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(M_Host.clickText("读书笔记"));
        assertTrue(shows("已选定1个"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
        M_Host.back();   // the manager
        // my documents (the personal tab): it is public under its new title; make it private
        M_Store store = M_DocServer.get().m_store;
        synchronized (store) {   // priced 29 points, kept by the server as 0.29 yuan
            for (M_Store.Doc d : store.docs.values()) if ("读书笔记（修订）".equals(d.name)) d.price = 0.29;
        }
        assertTrue(M_Host.click(R.id.main_tab_personal));
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.personal_to_my_doc));
        assertTrue(M_Host.next() instanceof M_PersonalMyDocActivity);
        M_Host.run(2000);
        ((ViewPager) M_Host.current().findViewById(R.id.personal_my_doc_pager)).setCurrentItem(1, false);   // 公开文档
        M_Host.run(2000);
        assertTrue(shows("读书笔记（修订）"));
        assertTrue(shows("分享成功"));
        assertTrue(shows("29积分"));   // not 28
        assertTrue(longClick("读书笔记（修订）"));
        assertTrue(clickInDialog("设为私有"));
        assertTrue(shows("确定将该文档设为私有吗？"));
        assertTrue(clickInDialog("确定"));
        M_Host.run(1000);
        assertFalse(shows("读书笔记（修订）"));
        ((ViewPager) M_Host.current().findViewById(R.id.personal_my_doc_pager)).setCurrentItem(0, false);   // 私有文档
        M_Host.run(2000);
        assertTrue(shows("读书笔记（修订）"));
        // and share it privately: a link with a password
        assertTrue(longClick("读书笔记（修订）"));
        assertTrue(clickInDialog("分享"));
        M_Host.run(1000);
        assertTrue(shows("提取密码"));
        assertTrue(shows(".html"));
    }

    /** with thumbnails off (cover mode) a folder picked in the list's edit mode shows its ticked box */
    @Test
    public void coverModeListTicksFolder() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean("COVER_MODE", true).commit();
        M_Host.toMain(null);
        signIn("lib25", "pw123456");
        call(cb -> M_Doc88Api.m_folder_addFolder("旧书", cb));
        M_ShelfRecordUtilOld.m_updateShelf();
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(3000);
        assertTrue(M_Host.click(R.id.my_library_more));
        assertTrue(M_Host.click(R.id.my_library_list_mode));
        assertTrue(M_Host.click(R.id.my_library_edit));
        assertTrue(M_Host.clickText("旧书"));
        assertTrue(shows("已选择1项"));
        View row = find(M_Host.current().getWindow().getDecorView(), "旧书");
        while (row.findViewById(R.id.doc_list_ite_delete) == null) row = (View) row.getParent();
        ImageView box = row.findViewById(R.id.doc_list_ite_delete);
        assertTrue(box.isShown());
        assertEquals(R.mipmap.icon_check_box_checked, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    /** an upload paused while it still waits in the queue and started again is sent once */
    @Test
    public void pausedQueuedUploadSentOnce() throws Exception {
        M_Host.toMain(null);
        M_User user = signIn("lib24q", "pw123456");
        File pdf = new File(M_AppContext.getSDDir(), "Documents/摘抄.pdf");
        pdf.getParentFile().mkdirs();
        write(pdf, PDF.getBytes(StandardCharsets.ISO_8859_1));
        M_BgUploadDocService uds = Robolectric.buildService(M_BgUploadDocService.class).create().get();
        // as the reader's buttons do: upload, pause, continue; the queue's check (every 500 ms) has not run yet
        assertTrue(uds.m_upload(upload(pdf)));
        uds.m_pauseUpload(pdf.getPath());
        assertTrue(uds.m_upload(upload(pdf)));
        Thread.sleep(1200);   // the check takes both queue entries before the first upload's replies come in
        M_Host.run(4000);
        int member = Integer.parseInt(user.getM_member_id());
        assertEquals(1, M_DocServer.get().m_store.docs.values().stream().filter(d -> d.owner == member && "摘抄".equals(d.name)).count());
        assertFalse(uds.m_hasDownloading());
    }

    // ------------------------------------------------------------ helpers

    /** the upload record the reader hands to the upload service for this file */
    static M_DocUpload upload(File f) {
        M_Doc doc = new M_Doc();
        doc.setTitle(f.getName().substring(0, f.getName().lastIndexOf('.')));
        doc.setDocformat("pdf");
        M_DocUpload du = new M_DocUpload(doc);
        du.setUsername(M_AppContext.getM_user().getUsername());
        du.setM_file_path(f.getPath());
        M_OnDocAddToUploadClickListener listener = new M_OnDocAddToUploadClickListener(du, M_Host.current());
        listener.onClick(null);
        return listener.getM_doc();
    }

    /** the app's background services, each answering bindService for its own intent as Android does */
    public static void services() {
        Application app = RuntimeEnvironment.getApplication();
        bind(app, M_BgUploadDocService.class, Robolectric.buildService(M_BgUploadDocService.class).create().get());
        bind(app, M_BgDownloadDocService.class, Robolectric.buildService(M_BgDownloadDocService.class).create().get());
        bind(app, M_BgDownloadService.class, Robolectric.buildService(M_BgDownloadService.class).create().get());
        ShadowEnvironment.addExternalDir("sdcard");
    }

    static void bind(Application app, Class<? extends Service> cls, Service s) {
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), s.onBind(intent));
    }

    /** a finger's tap in the middle of the view */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        M_Host.run(600);
    }

    /** signs in (registering the account first if it is new) and keeps the user the way the login screen keeps it */
    static M_User signIn(String login, String password) throws Exception {
        JSONObject o = new JSONObject().put("login_name", login).put("password", password).put("re_password", password)
                .put("email", login + "@example.com").put("uuid", "test").put("time", call(M_Doc88Api::m_get_service_time));
        String sign = Base64.encodeToString(M_BaseUtil.desEncrypt(o.toString().getBytes(), M_BaseUtil.LOGIN_KEY), Base64.NO_WRAP);
        String email = login + "@example.com";
        JSONObject r = new JSONObject(call(cb -> M_Doc88Api.m_register(sign, email, login, password, "1", "test", cb)));
        if (r.getInt("result") != 1) r = new JSONObject(call(cb -> M_Doc88Api.m_login(sign, cb)));
        M_User user = new M_User();
        user.setUsername(r.getString("login_name"));
        user.setNickname(r.getString("nick_name"));
        user.setTokenid(r.getString("tokenId"));
        user.setAccess_token(r.getString("access_token"));
        user.setAccess_token_life(r.getLong("time"));
        user.setM_member_id(r.getString("member_id"));
        user.setLogindate(new Date());
        M_AppContext.getDbUtils().save(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean("READER_AUTOLOGIN", true).commit();
        M_AppContext.setM_user(user);
        return user;
    }

    /** one server call through M_Doc88Api as the signed-in user, waiting for its reply */
    static String call(Consumer<M_RequestCallBack<String>> request) {
        String[] out = {null};
        request.accept(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) { out[0] = s; }

            @Override
            public void onFailure(Exception e, Request r) { out[0] = "failure " + e; }
        });
        for (int i = 0; i < 300 && out[0] == null; i++) M_Host.run(100);
        return out[0];
    }

    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

    /** the library's import button, then local documents: the automatic scan of the device */
    static void scanLocal() {
        assertTrue(M_Host.click(R.id.my_library_import_feb));
        assertTrue(M_Host.click(R.id.mylib_import_local_doc));
        assertTrue(M_Host.next() instanceof M_AddLibFromLocalActivity);
        M_Host.run(500);
        assertTrue(M_Host.click(R.id.add_lib_fro_local_auto_scan_btn));
        M_Host.run(3000);
    }

    static void write(File f, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** a long press on the item that shows this text */
    static boolean longClick(String text) {
        View v = find(M_Host.current().getWindow().getDecorView(), text);
        while (v != null && !v.isLongClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) return false;
        v.performLongClick();
        M_Host.run(500);
        return true;
    }

    /** taps the button of the dialog on top that shows exactly this text */
    static boolean clickInDialog(String text) {
        View v = exact(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) return false;
        v.performClick();
        M_Host.run(500);
        return true;
    }

    static View exact(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = exact(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** the names on the root of the signed-in user's shelf, as the server holds it */
    static String shelf() {
        return call(cb -> M_Doc88Api.m_folder_docListNew("0", "50", "1", "0", cb));
    }

    /** taps the item at this position of a RecyclerView */
    static void clickItem(int recycler, int position) {
        RecyclerView rv = M_Host.current().findViewById(recycler);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        M_Host.run(500);
    }

    /** holds the item at this position of a RecyclerView and lets go without moving it (the grids' drag, that is a long press) */
    static void longPress(int recycler, int position) {
        RecyclerView rv = M_Host.current().findViewById(recycler);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        long t = SystemClock.uptimeMillis();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        item.performLongClick();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
        M_Host.run(1000);
    }

    /** taps the view with this id in the item (row, cell) that shows this text */
    static boolean clickIn(String text, int id) {
        View v = find(M_Host.current().getWindow().getDecorView(), text);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View target = v.findViewById(id);
            if (target != null && target.isShown()) {
                target.performClick();
                M_Host.run(1000);
                return true;
            }
        }
        return false;
    }

    static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View r = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    static boolean shows(String text) {
        return M_Host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** my priced document, edited to "免积分下载" and saved: it becomes free */
    @Test
    public void editDocToFreeDownload() throws Exception {
        Activity main = M_Host.toMain(null);
        M_Store.User me = M_ReaderHost.signIn("reader52");
        M_Store store = M_DocServer.get().m_store;
        M_Store.Doc d;
        synchronized (store) {
            d = store.newDoc(me.id, "价目表.txt", "价目".getBytes(StandardCharsets.UTF_8), false);
            d.pcId = "11";
            d.price = 0.5;
        }
        main.startActivity(new Intent(main, M_EditDocActivity.class).putExtra("p_id", "" + d.id));
        assertTrue(M_Host.next() instanceof M_EditDocActivity);
        M_Host.run(2000);
        ((EditText) M_Host.current().findViewById(R.id.edit_doc_description)).setText("价目");
        M_Host.current().findViewById(R.id.edit_doc_share_doc88_circle_switch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));   // 允许下载
        M_Host.run(300);
        assertTrue(M_Host.click(R.id.edit_doc_price_text));
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        M_WheelView modes = wheel.findViewById(R.id.popup_wheel_botto_1);
        modes.setSeletion(0);
        modes.onSeletedCallBack();
        wheel.findViewById(R.id.popup_wheel_botto_ok).performClick();
        assertTrue(M_Host.click(R.id.edit_doc_confirm));
        M_Host.run(1000);
        assertEquals(0, d.price, 0);
    }
}
