package com.bravizo.lib.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

import okhttp3.Request;

/**
 * Base of the M_Doc88Api tests: the server stand-in runs in-process on a free loopback port, the app is pointed at it
 * through its setting, and each call goes through M_Doc88Api and M_OkHttpUtils and waits for the main-thread callback.
 */
public abstract class M_ApiTestBase {
    protected M_DocServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = M_DocServer.start(0);
        System.setProperty(M_AppContext.SERVER_PROPERTY, m_server.getWebRoot());
    }

    @After
    public void stopServer() {
        M_DocServer.stop();
        System.clearProperty(M_AppContext.SERVER_PROPERTY);
        M_AppContext.setM_user(null);
    }

    protected M_Store store() { return m_server.m_store; }

    /** runs one call and returns the reply text handed to onSuccess */
    protected static String call(Consumer<M_RequestCallBack<String>> request) throws Exception {
        final String[] out = {null};
        final Exception[] err = {null};
        request.accept(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) { out[0] = s; }

            @Override
            public void onFailure(Exception e, Request r) { err[0] = e; }
        });
        for (long end = System.currentTimeMillis() + 15000; out[0] == null && err[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNull(err[0]);
        assertNotNull("no reply", out[0]);
        return out[0];
    }

    protected static JSONObject json(Consumer<M_RequestCallBack<String>> request) throws Exception {
        return new JSONObject(call(request));
    }

    /** the sign the login and register screens make: DES (LOGIN_KEY) of the JSON, Base64 without line breaks */
    protected static String sign(JSONObject o) throws Exception {
        o.put("time", call(M_Doc88Api::m_get_service_time));
        return Base64.encodeToString(M_BaseUtil.desEncrypt(o.toString().getBytes(), M_BaseUtil.LOGIN_KEY), Base64.NO_WRAP);
    }

    /** logs in by password and keeps the user as M_LoginActivity.m_parse_result does */
    protected static M_User login(String name, String password) throws Exception {
        String s = sign(new JSONObject().put("login_name", name).put("password", password).put("uuid", "test"));
        JSONObject r = json(cb -> M_Doc88Api.m_login(s, cb));
        M_User user = new M_User();
        user.setUsername(name);
        user.setTokenid(r.getString("tokenId"));
        user.setAccess_token(r.getString("access_token"));
        user.setAccess_token_life(r.getLong("time"));
        user.setM_member_id(r.getString("member_id"));
        user.setNickname(r.getString("nick_name"));
        M_AppContext.setM_user(user);
        return user;
    }
}
