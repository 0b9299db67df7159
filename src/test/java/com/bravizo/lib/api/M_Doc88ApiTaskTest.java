/*
 * Drives M_Doc88Api end to end through helpers inherited from M_ApiTestBase (login, call, json,
 * store), checking replies directly or through the app's parsers. Each test signs in first, and in
 * the task test the order of logins carries the flow: the demo account publishes and pays, worker1
 * uploads an answer, the demo account picks it, then worker1 reads its earnings. Check-in and the
 * VIP order take the same signature from timeSign. The VIP state is read back from the
 * READER_SETTINGS preferences after getVipStatus runs.
 */
package com.bravizo.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.util.Base64;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_Bill;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.model.M_Work;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.parser.M_BillParser;
import com.bravizo.lib.parser.M_TaskParser;
import com.bravizo.lib.parser.M_WorkParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.server.M_Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Tasks and works, score and check-in, VIP and orders (unpaid unless marked paid), annotations and misc calls. */
@RunWith(RobolectricTestRunner.class)
public class M_Doc88ApiTaskTest extends M_ApiTestBase {

    /**
     * Builds the signature that check-in and VIP orders take: the server's current time string,
     * DES-encrypted by M_BaseUtil.desEncrypt and Base64-encoded with DEFAULT flags.
     */
    static String timeSign() throws Exception {
        return Base64.encodeToString(M_BaseUtil.desEncrypt(call(M_Doc88Api::m_get_service_time).getBytes()), Base64.DEFAULT);
    }

    @Test
    public void publishPayWorkAndChoose() throws Exception {
        login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        JSONObject pub = json(cb -> M_Doc88Api.m_publishTask("find", "求一份讲义", "说明", "1.00", "1", "2099-01-01", "", cb));
        String taskId = pub.getString("task_id");
        // Paying comes before listing, and the paid task must then head the first page of open
        // tasks.
        assertEquals(1, json(cb -> M_Doc88Api.m_pay_task(taskId, cb)).getInt("result"));
        List<M_Task> open = M_TaskParser.m_getTaskList(call(cb -> M_Doc88Api.m_getTaskList("1", null, "0", "0", cb)));
        assertEquals(taskId, open.get(0).m_task_id);

        // worker1 must exist before its answer is uploaded and before login("worker1") further
        // down.
        M_Doc88ApiAccountTest.register("worker1", "secret1");
        File f = new File(M_AppContext.getAppctx().getCacheDir(), "answer.txt");
        Files.write(f.toPath(), "answer".getBytes("UTF-8"));
        // The file_id returned here is what uploadWorkConfirm ties to the task.
        String fileId = json(cb -> M_Doc88Api.m_uploadWorkFile(new M_FileToUpload(f.getPath()), cb)).getString("file_id");
        assertEquals(1, json(cb -> M_Doc88Api.m_uploadWorkConfirm(taskId, "给你", fileId, null, cb)).getInt("result"));

        // The choice is made as the demo account, which published the task; the first listed work
        // is the one just uploaded.
        login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        List<M_Work> works = M_WorkParser.m_getWorkList(call(cb -> M_Doc88Api.m_getTaskDetailWork(taskId, "1", cb)));
        assertEquals(1, json(cb -> M_Doc88Api.m_taskChoiceWork(works.get(0).m_work_id, "2", "", cb)).getInt("result"));
        login("worker1", "secret1");
        List<M_Bill> earned = M_BillParser.m_getBills(call(cb -> M_Doc88Api.m_getEarningsBills("1", cb)));
        // The task was published with a reward of "1.00", and the worker's newest bill must show a
        // change of 100.
        assertEquals(100, earned.get(0).m_changescore);
    }

    @Test
    public void checkInVipAndOrders() throws Exception {
        login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        String before = call(M_Doc88Api::m_getMoney);
        String sign = timeSign();
        // The same sign is sent twice: the first check-in answers 1 and the repeat answers 2.
        assertEquals(1, json(cb -> M_Doc88Api.m_check_in_log(sign, cb)).getInt("result"));
        assertEquals(2, json(cb -> M_Doc88Api.m_check_in_log(sign, cb)).getInt("result"));
        // Money rises by 0.1 once in spite of two calls. The values are parsed as floats, so they
        // are compared within 0.001.
        assertEquals(Float.parseFloat(before) + 0.1f, Float.parseFloat(call(M_Doc88Api::m_getMoney)), 0.001f);

        call(M_Doc88Api::getVipStatus);
        android.content.SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        // The default of true makes this fail if VIP_STATE was never written, so the key must be
        // present and false.
        assertFalse(sp.getBoolean("VIP_STATE", true));
        // The order is made for the price of the first VIP package listed.
        int money = new JSONArray(call(M_Doc88Api::m_vipPackage)).getJSONObject(0).getInt("money");
        String order = json(cb -> M_Doc88Api.m_get_vip_order_id(money, sign, "1", "0", cb)).getString("order");
        assertEquals(0, json(cb -> M_Doc88Api.m_check_order(order, cb)).getInt("is_paid"));
        store().m_setOrderPaid(order);   // test-only: what a payment notice would do
        assertEquals(1, json(cb -> M_Doc88Api.m_check_order(order, cb)).getInt("is_paid"));
        call(M_Doc88Api::getVipStatus);
        // The default is false here, so only a written true passes once the order is paid.
        assertTrue(sp.getBoolean("VIP_STATE", false));
    }

    @Test
    public void postilsAndMisc() throws Exception {
        login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        // The annotation is bound to the first document that a search for "Java" returns.
        String pCode = new JSONArray(call(cb -> M_Doc88Api.m_search_doc("Java", 1, cb))).getJSONObject(0).getString("id");
        PostilDbDetail d = new PostilDbDetail();
        d.setDb_id("u1");
        d.setPage("1");
        d.setP_code(pCode);
        d.setM_type("underline");
        d.setM_color("#ff0000");
        d.setM_opacity("1");
        d.setSw(2);
        d.setM_rect("1,2,3,4");
        ArrayList<RectF> areas = new ArrayList<>();
        areas.add(new RectF(1, 2, 3, 4));
        d.setM_areas(areas);
        assertEquals(1, json(cb -> M_Doc88Api.m_add_postilDetail(d, cb)).getInt("result"));
        JSONObject got = json(cb -> M_Doc88Api.m_get_postil("1", pCode, cb)).getJSONArray("data").getJSONObject(0);
        JSONObject content = new JSONObject(got.getString("content"));
        assertEquals("line", content.getString("t"));
        assertEquals("underline", content.getString("st"));
        // The expected "1.0,2.0,3.0,4.0" is in float form, matching the RectF in areas rather than
        // the "1,2,3,4" rect string.
        assertEquals("1.0,2.0,3.0,4.0", content.getString("pl"));
        call(cb -> M_Doc88Api.m_delete_postil(d, cb));
        // Deleting with the same detail object leaves page 1 of this document with no annotations.
        assertEquals(0, json(cb -> M_Doc88Api.m_get_postil("1", pCode, cb)).getJSONArray("data").length());

        // The service time is a positive whole number in string form, the same value timeSign
        // encrypts.
        assertTrue(Long.parseLong(call(M_Doc88Api::m_get_service_time)) > 0);
        assertEquals(1, json(cb -> M_Doc88Api.m_upload_deviceInfo("{\"model\":\"x\"}", cb)).getInt("result"));
    }
}
