/*
 * Each test opens a DbUtils database named test.db on Robolectric's application and works on it
 * with the app's own model classes, M_TxtUnderline and M_Lib. The first test stores underlines and
 * reads back those that a grouped where clause selects. The second test follows one M_Lib row
 * through saveOrUpdate, a second saveOrUpdate and a column-limited update.
 */
package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_TxtUnderline;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The DbUtils rules the library and the reader rest on: nested where-groups select the stored
 * underlines that overlap a selection (as M_TxtReaderActivity queries them), and saveOrUpdate
 * inserts a new row once, sets its id, and later updates that same row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbUtilsTest {

    /**
     * Every underline gets the same md5, so in the query only the username and the positions tell
     * rows apart.
     */
    private static M_TxtUnderline m_underline(String user, int start, int end) {
        M_TxtUnderline u = new M_TxtUnderline();
        u.setM_md5("md5");
        u.setM_username(user);
        u.setM_start_position(start);
        u.setM_end_position(end);
        return u;
    }

    @Test
    public void nestedGroupsFindOverlappingUnderlines() throws Exception {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "test.db");
        // On a table with no matching rows, findAll answers null rather than an empty list.
        assertNull(db.findAll(Selector.from(M_TxtUnderline.class).where("md5", "=", "md5")));
        db.save(m_underline("u", 5, 12));
        db.save(m_underline("u", 18, 30));
        db.save(m_underline("u", 2, 25));
        db.save(m_underline("u", 40, 50));
        db.save(m_underline("v", 10, 20));

        // Trace for the selection 10..20: (5,12) matches the end-in-range group (12 > 10, 12 <=
        // 20), (18,30) the start-in-range group (18 >= 10, 18 < 20), and (2,25) the covering group
        // (2 <= 10, 25 >= 20). (40,50) matches none of the groups, and (10,20) is dropped because
        // its user is "v".
        int s = 10, e = 20;
        Selector selector = Selector.from(M_TxtUnderline.class).where("md5", "=", "md5").and("username", "=", "u").and(
                WhereBuilder.b(WhereBuilder.b(WhereBuilder.b("start_position", ">=", s).and("start_position", "<", e))
                        .or(WhereBuilder.b("end_position", ">", s).and("end_position", "<=", e)))
                        .or(WhereBuilder.b("start_position", "<=", s).and("end_position", ">=", e)));
        List<M_TxtUnderline> found = db.findAll(selector);
        List<Integer> starts = new ArrayList<Integer>();
        for (M_TxtUnderline u : found) starts.add(u.getM_start_position());
        // The selector has no orderBy, so the expected order is the order in which the rows were
        // saved.
        assertEquals("[5, 18, 2]", starts.toString());
    }

    @Test
    public void saveOrUpdateInsertsOnceThenUpdates() throws Exception {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "test.db");
        M_Lib lib = new M_Lib();
        lib.setM_username("u");
        lib.setM_name("first");
        lib.setM_sort(2.5);
        db.saveOrUpdate(lib);
        // The first saveOrUpdate inserts the row and writes the new id back into the object.
        assertTrue(lib.getId() > 0);

        lib.setM_name("second");
        db.saveOrUpdate(lib);
        // A single row here shows that the second saveOrUpdate found the id already set and
        // updated that row instead of inserting a second one.
        List<M_Lib> all = db.findAll(Selector.from(M_Lib.class).where("username", "=", "u"));
        assertEquals(1, all.size());
        assertEquals("second", all.get(0).getM_name());
        assertEquals(lib.getId(), all.get(0).getId());

        // update with a column list writes only those columns; a null value matches IS NULL.
        lib.setM_name("third");
        lib.setM_sort(7.0);
        // Only the sort_d column is written, so the stored name stays "second" although the object
        // now holds "third".
        db.update(lib, "sort_d");
        // file_path was never set, so the row is found by the null comparison.
        M_Lib back = db.findFirst(Selector.from(M_Lib.class).where("username", "=", "u").and("file_path", "=", null));
        assertEquals("second", back.getM_name());
        assertEquals(7.0, back.getM_sort(), 0);
    }
}
