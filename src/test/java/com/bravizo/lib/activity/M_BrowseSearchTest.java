package com.bravizo.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.android.material.tabs.TabLayout;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_RemoteDataLoader;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browse and search against the server stand-in. */
@RunWith(M_ServerRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class M_BrowseSearchTest {

    private static boolean m_shows(String text) {
        return M_Host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /** types a word into the search box and presses the keyboard's search key */
    private static void m_search(String word) {
        EditText input = M_Host.current().findViewById(R.id.search_doc_input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        M_Host.run(3000);
    }

    /** home, all categories, a sub-category: a tab per sub-category, the documents of the one picked */
    @Test
    public void categoryShowsItsDocs() throws Exception {
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.home_all_category));
        assertTrue(M_Host.next() instanceof M_Category_3_Activity);
        M_Host.run(2000);
        assertTrue(M_Host.clickText("编程"));
        assertTrue(M_Host.next() instanceof M_CategoryDetail_3_Activity);
        M_Host.run(2000);
        assertTrue(m_shows("网络"));
        assertTrue(m_shows("Java入门教程"));
        assertFalse(m_shows("网络协议概述"));
    }

    /** the doc library's category picker hands the category to the main screen, which lists its documents */
    @Test
    public void pickerListsCategoryDocs() throws Exception {
        Activity main = M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_doc88_library));
        assertTrue(M_Host.click(R.id.doc88_library_category));
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(M_CategoryActivity.class, r.intent).setup().get();
        M_Host.run(1000);
        ListView one = picker.findViewById(R.id.category_one_list);
        one.performItemClick(one.getChildAt(2), 2, 2);   // 计算机
        GridView two = picker.findViewById(R.id.category_two_grid);
        M_Host.run(300);
        two.performItemClick(two.getChildAt(1), 1, 1);   // 网络
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(r.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(M_Host.next() instanceof M_CategoryResultActivity);
        M_Host.run(2000);
        assertTrue(m_shows("网络协议概述"));
        assertFalse(m_shows("Java入门教程"));
    }

    /** the doc library's booklists by category: a category's "more" lists that category's booklists */
    @Test
    public void categoryBooklists() throws Exception {
        Activity main = M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_doc88_library));
        ((ViewPager) main.findViewById(R.id.doc88_library_pager)).setCurrentItem(1, false);   // 推荐文辑
        M_Host.run(3000);
        assertTrue(M_Host.click(R.id.list_book_category_group_ite_more));
        assertTrue(M_Host.next() instanceof M_CategoryBooksActivity);
        M_Host.run(2000);
        assertTrue(m_shows("计算机"));
        assertTrue(m_shows("入门书单"));
    }

    /** the home banner's special topic opens and shows its parts with their documents */
    @Test
    public void specialOpens() throws Exception {
        Activity main = M_Host.toMain(null);
        ConvenientBanner<?> banner = main.findViewById(R.id.home_banner);
        banner.stopTurning();
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);   // the special comes last
        M_Host.run(300);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        assertTrue(M_Host.next() instanceof M_SpecialDetailActivity);
        M_Host.run(2000);
        assertTrue(m_shows("入门书单"));
        assertTrue(m_shows("Java入门教程"));
    }

    /** a word two documents hold shows both; a next word with 11 pages on; a word none holds shows the empty state; the history keeps the words */
    @Test
    public void searchDocs() throws Exception {
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.doc88_library_to_search));
        assertTrue(M_Host.next() instanceof M_SearchDocBookActivity);
        m_search("basics");
        assertTrue(m_shows("Java入门教程"));
        assertTrue(m_shows("高考数学复习"));
        assertTrue(m_shows("Probability basics"));   // the row's text, fetched from the document
        RecyclerView rows = M_Host.current().findViewById(R.id.search_doc_book_rv);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        M_Host.run(1000);
        assertTrue(m_shows("没有更多数据"));   // paged to the end
        M_Store s = M_DocServer.get().m_store;
        for (int i = 1; i <= 11; i++) s.newDoc(s.byLogin(M_Store.DEMO_LOGIN).id, "Paging doc " + i + ".txt", "paging".getBytes(), false);
        m_search("paging");   // a next search, with 11 results, pages on past its first 10
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        M_Host.run(1000);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        M_Host.run(300);
        assertTrue(m_shows("Paging doc 11"));
        ShadowToast.reset();
        m_search("nothingholdsthis");
        assertEquals("对不起，没有找到您需要的文档", ShadowToast.getTextOfLatestToast());
        assertFalse(m_shows("Java入门教程"));
        assertFalse(m_shows("高考数学复习"));
        M_Host.current().finish();
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.doc88_library_to_search));
        ListView history = M_Host.next().findViewById(R.id.search_doc_history_list);
        assertTrue(m_shows("搜索历史"));
        List<String> words = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            words.add(((TextView) history.getChildAt(i).findViewById(R.id.list_search_doc_ite_title)).getText().toString());
        }
        assertEquals(Arrays.asList("nothingholdsthis", "paging", "basics"), words);
    }

    /** my documents, searched from the "my documents" screen */
    @Test
    public void searchMyDocs() throws Exception {
        M_PersonalTest.m_loginToMe(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        assertTrue(M_Host.click(R.id.personal_to_my_doc));
        Activity myDoc = M_Host.next();
        M_Host.run(2000);
        ((TabLayout) myDoc.findViewById(R.id.personal_my_doc_tab)).getTabAt(1).select();   // 公开
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.personal_my_doc_search_btn));
        assertTrue(M_Host.next() instanceof M_SearchMyDocActivity);
        m_search("协议");
        assertTrue(m_shows("网络协议概述"));
        assertFalse(m_shows("Java入门教程"));
        m_search("java");   // a second search on the same screen starts again at page 1
        assertTrue(m_shows("Java入门教程"));
        assertFalse(m_shows("网络协议概述"));
    }

    /** a journal article the site has no document of, opened by its link: its record and similar documents */
    @Test
    public void journalPage() throws Exception {
        Activity main = M_Host.toMain(null);
        int id = M_DocServer.get().m_store.journals.keySet().iterator().next();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(M_AppContext.getWebRoot()
                + "app?class=no_doc&params=" + Uri.encode("{\"no_doc_id\":{\"type\":\"string\",\"value\":\"" + id + "\"}}")));
        ActivityInfo handler = main.getPackageManager().resolveActivity(link, 0).activityInfo;   // the manifest's link filter
        main.startActivity(link.setClassName(handler.packageName, handler.name));
        assertTrue(M_Host.next() instanceof M_FromUrlActivity);
        assertTrue(M_Host.next() instanceof M_NoDocActivity);
        M_Host.run(2000);
        assertTrue(m_shows("TCP拥塞控制算法研究"));
        assertTrue(m_shows("计算机网络学报"));
        assertTrue(m_shows("网络协议概述"));
    }

    /** a result row's text, loaded into a fresh view; the view is returned weakly, as a closed screen leaves it */
    private static WeakReference<TextView> m_loadText(M_Doc doc) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        M_RemoteDataLoader.with(view.getContext()).load(doc.getContentUrl()).into(view);
        for (int i = 0; i < 25 && view.getText().length() == 0; i++) M_Host.run(200);
        assertTrue(view.getText().toString().contains("loader text"));
        return new WeakReference<>(view);
    }

    /** a row's text fetched from the document, then the same text from the cache: the loader keeps neither view */
    @Test
    public void loadedTextKeepsNoView() throws Exception {
        M_Store s = M_DocServer.get().m_store;
        M_Doc doc = new M_Doc();
        doc.setP_code(s.newDoc(s.byLogin(M_Store.DEMO_LOGIN).id, "Loader doc.txt", "loader text".getBytes(), false).code);
        List<WeakReference<TextView>> views = Arrays.asList(m_loadText(doc), m_loadText(doc));
        for (int i = 0; i < 10 && views.stream().anyMatch(v -> v.get() != null); i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertTrue(views.stream().allMatch(v -> v.get() == null));
    }
}
