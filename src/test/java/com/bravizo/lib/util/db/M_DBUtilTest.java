package com.bravizo.lib.util.db;

import static org.junit.Assert.assertEquals;

import com.bravizo.lib.model.db.DaoMaster;
import com.bravizo.lib.model.db.DaoSession;
import com.bravizo.lib.model.db.PostilDB;
import com.bravizo.lib.model.db.PostilDBDao;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.model.db.PostilDbDetailDao;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The postil database M_DBUtil opens through DaoMaster: a page's postil header and its details
 * are saved and found again the way M_PostilUtil does it, and an upgrade keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class M_DBUtilTest {

	@Test
	public void savesAndFindsAPostil() {
		DaoSession session = M_DBUtil.getSessionInstance();
		PostilDB header = new PostilDB();
		header.setP_code("pc1");
		header.setM_page("3");
		header.setM_version("1");
		PostilDbDetail detail = new PostilDbDetail();
		detail.setP_code("pc1");
		detail.setPage("3");
		detail.setDb_id("uuid-1");
		detail.setM_type("highlight");
		// As M_PostilUtil.m_updateDbPostil stores a new header with its details.
		session.getPostilDBDao().insertOrReplace(header);
		session.getPostilDbDetailDao().saveInTx(Collections.singletonList(detail));
		session.clear();

		// As M_PostilUtil.m_getPostilFromDB reads them back.
		List<PostilDB> headers = session.getPostilDBDao().queryBuilder()
				.where(PostilDBDao.Properties.P_code.eq("pc1"), PostilDBDao.Properties.Page.eq("3"))
				.orderDesc(PostilDBDao.Properties.Id).build().forCurrentThread().list();
		assertEquals(1, headers.size());
		PostilDbDetail found = session.getPostilDbDetailDao().queryBuilder()
				.where(PostilDbDetailDao.Properties.P_code.eq("pc1"), PostilDbDetailDao.Properties.Page.eq("3"),
						PostilDbDetailDao.Properties.Db_id.eq("uuid-1")).unique();
		assertEquals("highlight", found.getM_type());

		// An upgrade migrates both tables and keeps the rows.
		M_GreenDaoOpenHelper helper = new M_GreenDaoOpenHelper(RuntimeEnvironment.getApplication(), "doc88readerlib-db", null);
		Database db = helper.getWritableDb();
		helper.onUpgrade(db, DaoMaster.SCHEMA_VERSION, DaoMaster.SCHEMA_VERSION + 1);
		assertEquals(1, new DaoMaster(db).newSession().getPostilDbDetailDao().queryBuilder()
				.where(PostilDbDetailDao.Properties.Db_id.eq("uuid-1")).count());
		helper.close();
	}
}
