package com.bravizo.lib.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravizo.lib.model.db.M_User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * The core: the manifest's Application starts as M_AppContext, its database saves and finds a user, a signed-in user
 * with auto-login comes back after a restart, and the server address follows the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class M_AppContextTest {

    @Test
    public void appStartsAndDatabaseKeepsTheUser() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof M_AppContext);
        assertSame(RuntimeEnvironment.getApplication(), M_AppContext.instance);
        assertTrue(M_AppContext.isDefaultUser());

        DbUtils db = M_AppContext.getDbUtils();
        M_User user = new M_User();
        user.setUsername("reader1");
        user.setTokenid("token-1");
        user.setLogindate(new Date());
        db.save(user);
        M_User found = db.findFirst(Selector.from(M_User.class).where("username", "=", "reader1"));
        assertNotNull(found);
        assertEquals("token-1", found.getTokenid());

        // signed in with auto-login: a new session restores the latest user from the database
        M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).edit()
                .putBoolean("READER_AUTOLOGIN", true).commit();
        M_AppContext.setM_user(null);
        assertEquals("reader1", M_AppContext.getM_user().getUsername());

        System.setProperty(M_AppContext.SERVER_PROPERTY, "http://127.0.0.1:18080");
        try {
            assertEquals("http://127.0.0.1:18080/api", M_AppContext.getWebRoot() + M_AppContext.getApiUrl());
        } finally {
            System.clearProperty(M_AppContext.SERVER_PROPERTY);
        }
    }
}
