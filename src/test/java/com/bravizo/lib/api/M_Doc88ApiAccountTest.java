/*
 * Runs the account-side M_Doc88Api calls against the server that M_ApiTestBase starts:
 * registration, login by password or phone code, profile and password changes, follows, private
 * messages and dynamics. Signed requests get their token from sign, and every call is awaited
 * through call or json. The current user is kept in M_AppContext, and register and login replace
 * it. Each call therefore acts for whoever signed in last, so the order of steps inside a test
 * decides whose account a call reads or changes.
 */
package com.bravizo.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravizo.lib.model.M_Friend;
import com.bravizo.lib.model.M_Message;
import com.bravizo.lib.model.M_News;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.parser.M_FriendParser;
import com.bravizo.lib.parser.M_MessageJsonParser;
import com.bravizo.lib.parser.M_NewsJsonParser;
import com.bravizo.server.M_Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Accounts, profile, phone codes, friends, messages and dynamics through M_Doc88Api against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class M_Doc88ApiAccountTest extends M_ApiTestBase {

    static M_User register(String name, String pwd) throws Exception {
        String s = sign(new JSONObject().put("login_name", name).put("password", pwd).put("re_password", pwd)
                .put("uuid", "test").put("email", name + "@example.com"));
        JSONObject r = json(cb -> M_Doc88Api.m_register(s, name + "@example.com", name, pwd, "1", "dev", cb));
        assertEquals(r.getString("message"), 1, r.getInt("result"));
        return login(name, pwd);
    }

    @Test
    public void registerLoginProfileAndPassword() throws Exception {
        // The same name checks as 1 before registering and as 0 once it is registered.
        assertEquals(1, json(cb -> M_Doc88Api.m_check_username("reader1", cb)).getInt("result"));
        M_User u = register("reader1", "secret1");
        assertTrue(u.getTokenid().length() > 0);
        assertEquals("reader1", u.getNickname());
        assertEquals(0, json(cb -> M_Doc88Api.m_check_username("reader1", cb)).getInt("result"));

        // Field names and values go as parallel arrays, nick_name paired with 小读者. m_requestInfo
        // then reads the stored value back under member_info.
        json(cb -> M_Doc88Api.m_updateUserInfo(new String[]{"nick_name", ""}, new String[]{"小读者", ""}, cb));
        JSONObject info = json(M_Doc88Api::m_requestInfo).getJSONObject("member_info");
        assertEquals("小读者", info.getString("nick_name"));

        // After the reset, the old password signed into a login fails with result 3. The new
        // password logs in and still carries the nickname set above.
        assertEquals(1, json(cb -> M_Doc88Api.m_resetPwd("secret1", "secret2", "secret2", cb)).getInt("result"));
        String bad = sign(new JSONObject().put("login_name", "reader1").put("password", "secret1").put("uuid", "t"));
        assertEquals(3, json(cb -> M_Doc88Api.m_login(bad, cb)).getInt("result"));
        assertEquals("小读者", login("reader1", "secret2").getNickname());
    }

    @Test
    public void phoneCodeLogin() throws Exception {
        String phone = "13800001111";
        String s = sign(new JSONObject().put("uuid", "t").put("phone", phone));
        // The sent code is read straight from the server's store, so the test never sees an SMS.
        call(cb -> M_Doc88Api.m_sendCode(phone, s, cb));
        String code = store().m_smsCode(phone);
        String wrong = sign(new JSONObject().put("login_name", phone).put("password", "000000x").put("uuid", "t"));
        // A code that does not match (000000x) yields result 3. Only the stored code gives result
        // 1 and a token.
        assertEquals(3, json(cb -> M_Doc88Api.m_loginByPhone(phone, "000000x", "dev", wrong, cb)).getInt("result"));
        String ok = sign(new JSONObject().put("login_name", phone).put("password", code).put("uuid", "t"));
        JSONObject r = json(cb -> M_Doc88Api.m_loginByPhone(phone, code, "dev", ok, cb));
        assertEquals(1, r.getInt("result"));
        assertTrue(r.getString("tokenId").length() > 0);
    }

    @Test
    public void friendsMessagesAndDynamics() throws Exception {
        // Demo logs in only to learn its member id. register then makes fan1 the current user, so
        // the follow, friend list, message and state post below are all fan1's.
        M_User demo = login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        register("fan1", "secret1");
        assertEquals(1, json(cb -> M_Doc88Api.m_follow(demo.getM_member_id(), cb)).getInt("result"));
        // From fan1's side with list argument "2", the first friend is demo, the account just
        // followed.
        List<M_Friend> mine = M_FriendParser.m_getFriendList(call(cb -> M_Doc88Api.m_get_friends("1", "2", cb)));
        assertEquals(demo.getM_member_id(), mine.get(0).m_friend_id);
        assertEquals(1, json(cb -> M_Doc88Api.m_send_private_message(demo.getM_member_id(), "你好", cb)).getInt("result"));
        assertEquals(1, json(cb -> M_Doc88Api.m_addUserState("读书笔记", "", cb)).getInt("result"));

        // Switching back to demo: the same list with "3" now shows fan1, and the inbox holds
        // fan1's message.
        login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        assertEquals("fan1", M_FriendParser.m_getFriendList(call(cb -> M_Doc88Api.m_get_friends("1", "3", cb))).get(0).m_login_name);
        List<M_Message> msgs = M_MessageJsonParser.m_getMessageList(call(cb -> M_Doc88Api.m_get_messages("1", cb)));
        assertEquals("你好", msgs.get(0).m_message);
        List<M_News> feed = M_NewsJsonParser.m_getNewsList(call(cb -> M_Doc88Api.m_getPersonalOtherDynamic(null, "1", cb)));
        assertTrue(feed.isEmpty());   // demo follows nobody and posted nothing
        // The sender id on demo's first message identifies fan1, whose own dynamic list starts
        // with entries of type 15 and then 5.
        String fanId = msgs.get(0).m_friend_id;
        List<M_News> fanNews = M_NewsJsonParser.m_getNewsList(call(cb -> M_Doc88Api.m_getPersonalDynamic(fanId, "1", false, cb)));
        assertEquals(15, fanNews.get(0).m_ml_type);
        assertEquals(5, fanNews.get(1).m_ml_type);
    }
}
