/*
 * Drives the app's booklist screens under M_ServerRunner, acting through M_Host as a user taps,
 * types and goes back, then checks both what the screens show and what M_Store holds. Each test
 * signs in the demo user by filling an M_User from the store's demo account. Tests that need
 * someone else's booklist get it from m_othersBooklist, which creates it at most once per store.
 * View helpers search the current window's view tree for list rows, popup items and shown texts.
 * Reads and writes of the store are done inside synchronized (store) blocks.
 */
package com.bravizo.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.personalmybooklist.M_PersonalMyBooklistActivity_VP;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Booklists against the server stand-in: create and edit, my booklists, password, collect, share code, batch download. */
@RunWith(M_ServerRunner.class)
public class M_BookListTest {
    /**
     * OTHER_TITLE both names the other user's booklist and is the key m_othersBooklist uses to
     * find it again; OTHER_PASSWORD is what the tests type to open it.
     */
    private static final String OTHER_TITLE = "私藏书单", OTHER_PASSWORD = "8888";

    private static M_Store store() {
        return M_DocServer.get().m_store;
    }

    private static boolean m_shows(String text) {
        // Matches by substring over every text M_Host.texts returns, so a text that only contains
        // the wanted one also counts.
        return M_Host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** the main screen, then signed in as the demo user with a token the server gave (as its login does) */
    private static Activity m_mainSignedIn() {
        Activity main = M_Host.toMain(null);
        M_Store s = store();
        M_User user = new M_User();
        // The store is locked while the demo account is read and a token is taken from s.login, as
        // every other access to the store here is.
        synchronized (s) {
            M_Store.User demo = s.byLogin(M_Store.DEMO_LOGIN);
            user.setUsername(demo.login);
            user.setNickname(demo.nick);
            user.setM_member_id("" + demo.id);
            user.setTokenid(s.login(demo));
            user.setAccess_token(demo.access);
            // The access token is given a life of 86400 past M_Store.now().
            user.setAccess_token_life(M_Store.now() + 86400);
        }
        M_AppContext.setM_user(user);
        return main;
    }

    /** another user's booklist of three documents, kept under a password (made once per server) */
    private static M_Store.Booklist m_othersBooklist() {
        M_Store s = store();
        synchronized (s) {
            // Looking the booklist up by title makes repeat calls on the same store return the
            // same booklist, instead of adding a second user and a second list.
            for (M_Store.Booklist b : s.booklists.values()) if (OTHER_TITLE.equals(b.title)) return b;
            M_Store.User other = s.newUser("reader12", "secret12a", "reader12@example.com");
            M_Store.Booklist b = new M_Store.Booklist();
            b.id = s.next();
            b.owner = other.id;
            b.title = OTHER_TITLE;
            b.desc = "只给朋友看";
            b.password = OTHER_PASSWORD;
            b.classifyId = 2;
            b.classifySubId = 21;
            b.checkState = 1;
            // Takes the first three documents in the iteration order of s.docs. Tests therefore
            // read the names back through m_docNames rather than naming them, and
            // batchDownloadTwo's "共3篇" check needs the store to hold at least three.
            for (M_Store.Doc d : s.docs.values()) if (b.docs.size() < 3) b.docs.add(d.id);
            s.booklists.put(b.id, b);
            return b;
        }
    }

    private static List<String> m_docNames(M_Store.Booklist b) {
        List<String> out = new ArrayList<>();
        synchronized (store()) {
            // Names come out in the order of b.docs, which is the order the screens are expected
            // to list them.
            for (int id : b.docs) out.add(store().docs.get(id).name);
        }
        return out;
    }

    /** the booklist screen as a link or a notice opens it (book_id only) */
    private static Activity m_openDetail(Activity from, M_Store.Booklist b) {
        // Only the book_id extra is set, as a string; shareCodeOpensBooklist checks the same extra
        // on the screen the share dialog opens.
        from.startActivity(new Intent(from, M_BookListDetailActivity.class).putExtra("book_id", "" + b.id));
        Activity detail = M_Host.next();
        assertTrue(detail instanceof M_BookListDetailActivity);
        M_Host.run(1000);
        return detail;
    }

    /** types into the booklist password dialog and confirms */
    private static void m_password(String password) {
        View input = null;
        // The first showing dialog that contains the password input is used; the assertion fails
        // the test when none is showing.
        for (View w : m_dialogs()) if (input == null) input = w.findViewById(R.id.dialog_book_list_password_input);
        assertNotNull("password dialog", input);
        ((EditText) input).setText(password);
        assertTrue(M_Host.click(R.id.dialog_book_list_password_btn));
        M_Host.run(1000);
    }

    private static List<View> m_dialogs() {
        List<View> out = new ArrayList<>();
        // Only dialogs still showing are kept from ShadowDialog.getShownDialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.add(d.getWindow().getDecorView());
        return out;
    }

    /** the row of the list on screen (a list or recycler view) that shows this title */
    private static View m_row(String title) {
        List<View> rows = new ArrayList<>();
        // Lists create child views only for rows on screen, so the row is scrolled into view first
        // and given 100 ms before its views are searched.
        m_scrollTo(M_Host.current().getWindow().getDecorView(), title);
        M_Host.run(100);
        m_rows(M_Host.current().getWindow().getDecorView(), title, rows);
        // Exactly one row must match, so two rows with the same title fail the test as surely as
        // none.
        assertEquals("row " + title, 1, rows.size());
        return rows.get(0);
    }

    /** scrolls a document list so that the document with this title is in view, as a user does */
    private static void m_scrollTo(View v, String title) {
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            // Every ListView's items are cast to M_Doc. Each match calls setSelection, so the last
            // match wins. A RecyclerView is not scrolled here.
            for (int i = 0; i < l.getAdapter().getCount(); i++) if (title.equals(((M_Doc) l.getAdapter().getItem(i)).getTitle())) l.setSelection(i);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) m_scrollTo(((ViewGroup) v).getChildAt(i), title);
        }
    }

    private static void m_rows(View v, String title, List<View> out) {
        // A row matches when any TextView in it reads exactly the title. Only a list's direct
        // children are treated as rows.
        if (v instanceof ListView || v instanceof RecyclerView) {
            ViewGroup l = (ViewGroup) v;
            for (int i = 0; i < l.getChildCount(); i++) {
                List<String> t = new ArrayList<>();
                m_texts(l.getChildAt(i), t);
                if (t.contains(title)) out.add(l.getChildAt(i));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) m_rows(((ViewGroup) v).getChildAt(i), title, out);
        }
    }

    private static void m_texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) m_texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** in the search picker (M_AddBookListFromDoc88Activity): searches and ticks the documents with these names */
    private static void m_pick(String keyword, String... names) {
        EditText input = M_Host.current().findViewById(R.id.search_doc_input);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        M_Host.run(1500);
        for (String n : names) {
            // Each name must be visible among the results of that one search; ticking goes through
            // each row's check area rather than the row itself.
            m_row(n).findViewById(R.id.doc_list_ite_check_box_area).performClick();
        }
        assertTrue(M_Host.click(R.id.from_doc88_confirm_btn));
    }

    private static View m_popup() {
        // Uses the application's most recent popup window and requires that it is still showing.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /** taps the item of the popup on screen that shows this text */
    private static void m_popupClick(String text) {
        List<View> hits = new ArrayList<>();
        m_find(m_popup(), text, hits);
        // Throws when no text matches. The climb goes from the label to its first clickable
        // ancestor, since the item handles the click rather than the label.
        View v = hits.get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        M_Host.run(300);
    }

    private static void m_find(View v, String text, List<View> out) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) m_find(((ViewGroup) v).getChildAt(i), text, out);
    }

    /** lets a scroll (a pager's page change) run to its end: the clock runs and the screen is drawn frame by frame */
    private static void m_settle() {
        View decor = M_Host.current().getWindow().getDecorView();
        // Drawing the decor into a bitmap of its size each round lets a ViewPager advance its
        // scroll, which it computes while drawn. Ten rounds of 100 ms give a page change a full
        // second.
        Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            M_Host.run(100);
            decor.draw(c);
        }
    }

    /** the titles of the documents the screen lists, in order */
    private static List<String> m_listed(int listId) {
        ListView l = M_Host.current().findViewById(listId);
        List<String> out = new ArrayList<>();
        // Reads every adapter item, not only the rows on screen, so the whole list is compared in
        // adapter order.
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(((M_Doc) l.getAdapter().getItem(i)).getTitle());
        return out;
    }

    /** "me" tab → my booklists */
    private static Activity m_myBooklists() {
        assertTrue(M_Host.click(R.id.main_tab_personal));
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.personal_to_booklist));
        Activity a = M_Host.next();
        assertTrue(a instanceof M_PersonalMyBooklistActivity_VP);
        M_Host.run(1500);
        return a;
    }

    /** create a booklist from three searched documents, see it in my booklists, edit its title and documents there */
    @Test
    public void createEditAndSeeInMyBooklists() {
        m_mainSignedIn();
        m_myBooklists();
        // "入门书单" is expected among the demo user's booklists before the test creates any.
        assertTrue(m_shows("入门书单"));

        assertTrue(M_Host.click(R.id.personal_my_booklist_add_booklist));
        assertTrue(M_Host.click(R.id.personal_my_booklist_add_fro_doc88));
        assertTrue(M_Host.next() instanceof M_AddBookListFromDoc88Activity);
        // Three documents are ticked from one search for "the"; the create screen lists them in
        // the order they were ticked.
        m_pick("the", "网络协议概述", "高考数学复习", "春天的散文");
        assertTrue(M_Host.next() instanceof M_AddBookListActivity);
        assertEquals(List.of("网络协议概述", "高考数学复习", "春天的散文"), m_listed(R.id.add_book_list_doc_list));
        ((EditText) M_Host.current().findViewById(R.id.add_book_list_title)).setText("我的新书单");
        // 公开 off, a password typed, 公开 on again: the list is made without that password
        View publicSwitch = M_Host.current().findViewById(R.id.add_book_list_public_switch);
        publicSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        ((EditText) M_Host.current().findViewById(R.id.add_book_list_public_password)).setText("1234");
        // The second ACTION_UP turns 公开 back on, with "1234" still in the password field.
        publicSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(M_Host.click(R.id.add_book_list_category_parent));
        // The wheel's OK accepts the choice it opens on, which the screen then shows as "教育/考试".
        m_popup().findViewById(R.id.popup_wheel_botto_ok).performClick();
        M_Host.run(300);
        assertTrue(m_shows("教育/考试"));
        assertTrue(M_Host.click(R.id.add_book_list_confirm));
        M_Host.run(1500);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        synchronized (store()) {
            // Every booklist with this title must have been stored with an empty password.
            for (M_Store.Booklist b : store().booklists.values()) if ("我的新书单".equals(b.title)) assertEquals("", b.password);
        }
        // After creating, two backs pass the picker on the way to my booklists.
        assertTrue(M_Host.back() instanceof M_AddBookListFromDoc88Activity);
        assertTrue(M_Host.back() instanceof M_PersonalMyBooklistActivity_VP);
        M_Host.run(1500);
        assertTrue(m_shows("我的新书单"));

        assertTrue(M_Host.clickText("我的新书单"));
        assertTrue(M_Host.next() instanceof M_BookListDetailActivity);
        M_Host.run(1500);
        assertEquals(List.of("网络协议概述", "高考数学复习", "春天的散文"), m_listed(R.id.book_list_detail_doc_list));
        assertTrue(M_Host.click(R.id.book_list_detail_more));
        m_popup().findViewById(R.id.popup_personal_my_booklist_more_edit).performClick();
        assertTrue(M_Host.next() instanceof M_EditBookListActivity);
        M_Host.run(1500);
        EditText title = M_Host.current().findViewById(R.id.edit_book_list_title);
        assertEquals("我的新书单", title.getText().toString());
        title.setText("改过的书单");
        m_row("网络协议概述").findViewById(R.id.book_list_doc_delete).performClick();
        M_Host.run(300);
        // Deleting a document first asks for confirmation; positiveButton accepts it.
        assertTrue(M_Host.click(R.id.positiveButton));
        assertTrue(M_Host.click(R.id.edit_book_list_public_add_more));
        // The "道客文库" item of the add-more popup opens the same search picker used at creation.
        m_popupClick("道客文库");
        assertTrue(M_Host.next() instanceof M_AddBookListFromDoc88Activity);
        m_pick("the", "小说选读");
        assertTrue(M_Host.back() instanceof M_EditBookListActivity);
        // The deleted document is gone and the newly picked one is appended at the end.
        assertEquals(List.of("高考数学复习", "春天的散文", "小说选读"), m_listed(R.id.edit_book_list_doc_list));
        assertTrue(M_Host.click(R.id.edit_book_list_confirm));
        M_Host.run(1500);
        assertTrue(M_Host.back() instanceof M_BookListDetailActivity);
        M_Host.run(1500);
        assertTrue(m_shows("改过的书单"));
        assertEquals(List.of("高考数学复习", "春天的散文", "小说选读"), m_listed(R.id.book_list_detail_doc_list));

        assertTrue(M_Host.click(R.id.back));
        assertTrue(M_Host.back() instanceof M_PersonalMyBooklistActivity_VP);
        M_Host.run(1500);
        assertTrue(m_shows("改过的书单"));
        assertFalse(m_shows("我的新书单"));

        m_row("改过的书单").findViewById(R.id.book_ite_more).performClick();
        M_Host.run(300);
        m_popup().findViewById(R.id.popup_personal_my_booklist_more_edit).performClick();
        assertTrue(M_Host.next() instanceof M_EditBookListActivity);
        M_Host.run(1500);
        ((EditText) M_Host.current().findViewById(R.id.edit_book_list_title)).setText("第三版书单");
        assertTrue(M_Host.click(R.id.edit_book_list_confirm));
        M_Host.run(1500);
        assertTrue(M_Host.back() instanceof M_PersonalMyBooklistActivity_VP);
        M_Host.run(1500);
        assertTrue(m_shows("第三版书单"));
        M_Store.Booklist made = null;
        synchronized (store()) {
            for (M_Store.Booklist b : store().booklists.values()) if ("第三版书单".equals(b.title)) made = b;
        }
        assertNotNull(made);
        assertEquals(List.of("高考数学复习", "春天的散文", "小说选读"), m_docNames(made));
        // kept under a password, then switched to 公开 in its edit screen: the password is dropped
        synchronized (store()) {
            // The password is written straight into the store, and the edit screen then turns 公开
            // on.
            made.password = "4321";
        }
        m_row("第三版书单").findViewById(R.id.book_ite_more).performClick();
        M_Host.run(300);
        m_popup().findViewById(R.id.popup_personal_my_booklist_more_edit).performClick();
        assertTrue(M_Host.next() instanceof M_EditBookListActivity);
        M_Host.run(1500);
        // A single ACTION_UP flips the switch to 公开.
        M_Host.current().findViewById(R.id.edit_book_list_public_switch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(M_Host.click(R.id.edit_book_list_confirm));
        M_Host.run(1500);
        assertTrue(M_Host.back() instanceof M_PersonalMyBooklistActivity_VP);
        // made is the store's own object, so the change is read from it without looking it up
        // again.
        assertEquals("", made.password);

        // made with 公开 on (no password): public from the start, under its category and in 文库's booklists
        Activity main = M_Host.back();
        assertTrue(M_Host.click(R.id.main_tab_doc88_library));
        ((ViewPager) main.findViewById(R.id.doc88_library_pager)).setCurrentItem(1, false);   // 推荐文辑
        M_Host.run(3000);
        assertTrue(M_Host.click(R.id.list_book_category_group_ite_more));   // the first category: 教育
        assertTrue(M_Host.next() instanceof M_CategoryBooksActivity);
        M_Host.run(2000);
        assertTrue(m_shows("教育"));
        assertTrue(m_shows("第三版书单"));
        assertTrue(M_Host.back() == main);
        RecyclerView list = main.findViewById(R.id.suggest_books_list);
        // Scrolls in up to ten steps of 100 px, stopping once the title is on screen.
        for (int i = 0; i < 10 && !m_shows("第三版书单"); i++) list.scrollBy(0, 100);   // down to the group's booklists
        assertTrue(m_shows("第三版书单"));
    }

    /** in the search picker, a keyword typed after a search is searched as it now reads, even while that search's reply is still out, and that reply is not shown */
    @Test
    public void pickerSearchesTypedText() {
        Activity main = m_mainSignedIn();
        main.startActivity(new Intent(main, M_AddBookListFromDoc88Activity.class));
        assertTrue(M_Host.next() instanceof M_AddBookListFromDoc88Activity);
        EditText input = M_Host.current().findViewById(R.id.search_doc_input);
        input.setText("散文");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The text is changed before the first search's reply arrives; after 1500 ms only the
        // results for "网络" may be listed.
        input.setText("网络");
        M_Host.run(1500);
        assertEquals(List.of("网络协议概述"), m_listed(R.id.search_doc_list));
    }

    /** the doc library's new-booklist menu offers its folder entry again after it was closed once */
    @Test
    public void addMenuFolderEntryAfterReopen() {
        Activity main = m_mainSignedIn();
        assertTrue(M_Host.click(R.id.main_tab_doc88_library));
        ((ViewPager) main.findViewById(R.id.doc88_library_pager)).setCurrentItem(1, false);   // 推荐文辑
        M_Host.run(3000);
        assertTrue(M_Host.click(R.id.suggest_books_add));
        M_Host.run(500);
        // The menu is closed and opened again before its folder entry is tapped.
        assertTrue(M_Host.click(R.id.suggest_books_add_close));
        M_Host.run(500);
        assertTrue(M_Host.click(R.id.suggest_books_add));
        M_Host.run(500);
        assertTrue(M_Host.click(R.id.suggest_books_add_fro_group));
        assertTrue(M_Host.next() instanceof M_AddBookListFromGroupActivity);
    }

    /** my booklists made anew (as after a rotation) still list the booklists */
    @Test
    public void myBooklistsAfterRecreate() {
        m_mainSignedIn();
        m_myBooklists();
        // recreate rebuilds the screen as a configuration change would.
        M_Host.current().recreate();
        M_Host.run(1500);
        assertTrue(M_Host.current() instanceof M_PersonalMyBooklistActivity_VP);
        assertTrue(m_shows("入门书单"));
    }

    /** another user's booklist asks for its password; a wrong one is refused, the right one shows its documents */
    @Test
    public void passwordOpensOthersBooklist() {
        M_Store.Booklist b = m_othersBooklist();
        m_openDetail(m_mainSignedIn(), b);
        String first = m_docNames(b).get(0);
        // Before the password is given, no document of the booklist is on screen.
        assertFalse(m_shows(first));
        m_password("0000");
        // A wrong password produces the toast "文辑密码错误" and still shows no document.
        assertEquals("文辑密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(m_shows(first));
        m_password(OTHER_PASSWORD);
        assertTrue(m_shows(OTHER_TITLE));
        assertEquals(m_docNames(b), m_listed(R.id.book_list_detail_doc_list));
    }

    /** collect another user's booklist, then find it under "collected" in my booklists */
    @Test
    public void collectAndFindUnderCollected() {
        M_Store.Booklist b = m_othersBooklist();
        Activity main = m_mainSignedIn();
        m_openDetail(main, b);
        m_password(OTHER_PASSWORD);
        assertTrue(M_Host.click(R.id.book_list_detail_collect));
        M_Host.run(1000);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The count reads 1, which holds only when this store has no earlier collect of the list.
        assertEquals("1", ((TextView) M_Host.current().findViewById(R.id.book_list_detail_collect_count)).getText().toString());
        assertTrue(M_Host.click(R.id.back));
        assertTrue(M_Host.back() == main);

        m_myBooklists();
        assertFalse(m_shows(OTHER_TITLE));
        assertTrue(M_Host.clickText("我收藏的"));
        // Switching to the "我收藏的" tab moves a pager; m_settle lets it finish before the list is
        // checked.
        m_settle();
        assertTrue(m_shows(OTHER_TITLE));
    }

    /** a copied share code of a booklist, back in the app the dialog offers it, "go" opens that booklist */
    @Test
    public void shareCodeOpensBooklist() {
        M_Store.Booklist b = m_othersBooklist();
        m_mainSignedIn();
        // The code is the share text followed by the booklist id, Base64 encoded without line
        // wraps, between ### marks. It goes on the clipboard before launch so the app finds it
        // when it starts.
        String code = "复制这段话打开应用即可看到文辑:《" + OTHER_TITLE + "》,只给朋友看###"
                + Base64.encodeToString(("" + b.id).getBytes(), Base64.NO_WRAP) + "###";
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", code));
        M_Host.launch();
        // Launch shows M_HelloActivity first; after 3000 ms M_MainActivity is up, showing the
        // dialog with the booklist's title and description.
        assertTrue(M_Host.next() instanceof M_HelloActivity);
        M_Host.run(3000);
        assertTrue(M_Host.next() instanceof M_MainActivity);
        assertTrue(m_shows(OTHER_TITLE));
        assertTrue(m_shows("只给朋友看"));
        assertTrue(M_Host.click(R.id.dialog_book_list_goto_btn));
        Activity detail = M_Host.next();
        assertTrue(detail instanceof M_BookListDetailActivity);
        assertEquals("" + b.id, detail.getIntent().getStringExtra("book_id"));
        M_Host.run(1000);
        m_password(OTHER_PASSWORD);
        assertTrue(m_shows(OTHER_TITLE));
        assertEquals(m_docNames(b), m_listed(R.id.book_list_detail_doc_list));
    }

    /** batch-download two documents of the booklist: a library folder named after it holds them */
    @Test
    public void batchDownloadTwo() {
        M_Store.Booklist b = m_othersBooklist();
        m_openDetail(m_mainSignedIn(), b);
        m_password(OTHER_PASSWORD);
        assertTrue(M_Host.click(R.id.book_list_detail_cache_all));
        assertTrue(M_Host.next() instanceof M_BookListBatchDownloadActivity);
        M_Host.run(1000);
        assertTrue(m_shows("共3篇"));
        List<String> names = m_docNames(b);
        // Tapping a row selects it, here the first and third of the three documents.
        m_row(names.get(0)).performClick();
        m_row(names.get(2)).performClick();
        M_Host.run(300);
        assertTrue(m_shows("已选2篇"));
        assertTrue(M_Host.click(R.id.batch_download_total_download));
        // Downloading asks about the mobile network first, and positiveButton confirms.
        assertTrue(m_shows("当前为移动网络，是否下载？"));
        assertTrue(M_Host.click(R.id.positiveButton));
        M_Host.run(1500);
        assertEquals("请到我的文库查看", ShadowToast.getTextOfLatestToast());
        // The download screen closes itself after starting the download.
        assertTrue(M_Host.current().isFinishing());

        M_Store s = store();
        synchronized (s) {
            int demo = s.byLogin(M_Store.DEMO_LOGIN).id;
            M_Store.Lib folder = null;
            // The folder is the demo user's library entry of type 1 named after the booklist. Its
            // documents are type 0 entries whose parent is that folder, mapped through pid to
            // document names in the store's iteration order.
            for (M_Store.Lib l : s.libs.values()) if (l.owner == demo && l.type == 1 && OTHER_TITLE.equals(l.name)) folder = l;
            assertNotNull(folder);
            List<String> inFolder = new ArrayList<>();
            for (M_Store.Lib l : s.libs.values()) if (l.owner == demo && l.parent == folder.id && l.type == 0) inFolder.add(s.docs.get(l.pid).name);
            assertEquals(List.of(names.get(0), names.get(2)), inFolder);
        }
    }
}
