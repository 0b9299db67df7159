package com.bravizo.lib.activity;

import static com.bravizo.lib.activity.M_TaskTest.shows;
import static com.bravizo.lib.activity.M_TaskTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Score, VIP and payments against the server stand-in. Check-in and paying with score are the
 * server's own bookkeeping; WeChat Pay and Alipay don't complete here, so every order stays unpaid.
 */
@RunWith(M_ServerRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class M_ScorePayTest {

    @After
    public void closeAll() {
        M_Host.closeAll();
    }

    static M_Store store() {
        return M_DocServer.get().m_store;
    }

    /** a user with this score (as after earlier recharges) and an unpaid task of theirs, as publishing leaves it */
    static M_Store.Task unpaidTask(M_Store.User owner, int score, String title, String money) {
        M_Store s = store();
        synchronized (s) {
            s.bill(owner, 1, score - owner.score, "充值", "");
            M_Store.Task t = new M_Store.Task();
            t.id = s.next();
            t.owner = owner.id;
            t.title = title;
            t.money = money;
            t.type = 2;
            t.state = 0;
            s.tasks.put(t.id, t);
            return t;
        }
    }

    static List<M_Store.Order> orders(M_Store.User u) {
        synchronized (store()) {
            return store().orders.values().stream().filter(o -> o.member == u.id).collect(Collectors.toList());
        }
    }

    /** the "me" tab, then one of its entries */
    static Activity openFromMe(int id) {
        assertTrue(M_Host.click(R.id.main_tab_personal));
        M_Host.run(1000);
        assertTrue(M_Host.click(id));
        Activity a = M_Host.next();
        M_Host.run(1000);
        return a;
    }

    /**
     * a daily check-in adds the server's amount to the score and shows in the earnings; a second one is refused;
     * a recharge makes an order that stays unpaid
     */
    @Test
    public void checkInAndRecharge() throws Exception {
        M_Host.toMain(null);
        M_Store.User u = signIn("checker1");
        store().bill(u, 1, 500, "充值", "");   // 5.1 yuan after the check-in: the balance rounds, not truncates
        assertTrue(openFromMe(R.id.personal_to_score) instanceof M_PersonalScoreActivity);
        assertTrue(shows("收益记录"));
        assertTrue(M_Host.click(R.id.personal_score_check_in));
        M_Host.run(1000);
        assertEquals("签到成功，获得10积分", ShadowToast.getTextOfLatestToast());
        assertEquals(510, u.score);
        assertTrue(M_Host.texts().contains("510"));   // the balance
        assertTrue(shows("每日签到"));
        assertTrue(shows("+10"));

        assertTrue(M_Host.click(R.id.personal_score_check_in));
        M_Host.run(1000);
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        assertEquals(510, u.score);
        assertTrue(M_Host.texts().contains("510"));   // the balance
        M_Host.back();
        M_Host.run(1000);
        assertTrue(shows("积分 510"));   // the me tab rounds as well
        assertTrue(M_Host.click(R.id.personal_to_score));
        M_Host.next();
        M_Host.run(1000);

        // recharge: the amount board (20 yuan preselected), the order, WeChat Pay: the order stays unpaid
        assertTrue(M_Host.click(R.id.personal_score_charge));
        assertTrue(M_Host.click(R.id.popup_charge_board_confirm));
        M_Host.run(1000);
        assertTrue(shows("充值2000积分"));
        List<M_Store.Order> orders = orders(u);
        assertEquals(1, orders.size());
        assertTrue(shows(orders.get(0).id));
        assertTrue(M_Host.click(R.id.popup_charge_order_confirm));
        M_Host.run(1000);
        assertEquals(orders.get(0).id, M_AppContext.m_order_id);
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());   // on to the WeChat SDK
        assertFalse(orders.get(0).paid);
        assertEquals(510, u.score);
    }

    /** an unpaid task from my tasks, paid with enough score; the payment shows in the score's bills */
    @Test
    public void payBountyWithScore() throws Exception {
        M_Host.toMain(null);
        M_Store.User u = signIn("payer1");
        M_Store.Task t = unpaidTask(u, 1000, "求一份英语四级真题", "3.00");
        assertTrue(openFromMe(R.id.personal_to_task) instanceof M_PersonalMyTaskActivity);
        assertTrue(shows("待付款"));
        assertTrue(M_Host.click(R.id.task_ite_pay));
        Activity pay = M_Host.next();
        assertTrue(pay instanceof M_TaskPayInfoActivity);
        M_Host.run(1000);
        assertTrue(shows("300积分"));
        assertTrue(shows("1000积分"));
        assertTrue(M_Host.click(R.id.task_pay_info_pay));
        M_Host.run(1000);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertTrue(t.paid);
        assertEquals(700, u.score);
        M_Host.back();
        M_Host.run(1000);
        assertTrue(shows("投稿中"));
        M_Host.back();

        assertTrue(openFromMe(R.id.personal_to_score) instanceof M_PersonalScoreActivity);
        assertTrue(M_Host.texts().contains("700"));   // the balance
        assertTrue(M_Host.clickText("支出记录"));
        ViewPager pager = M_Host.current().findViewById(R.id.personal_score_pager);
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < 10; i++) {   // the page slide: Robolectric draws no frames, so its scroll steps are run here
            pager.computeScroll();
            M_Host.run(100);
        }
        assertTrue(shows("发布任务"));
        assertTrue(shows("-300"));
    }

    /** too little score leads to the recharge screen; its order stays unpaid and the task unpaid */
    @Test
    public void tooLittleScoreRechargeUnpaid() throws Exception {
        M_Host.toMain(null);
        M_Store.User u = signIn("poor1");
        M_Store.Task t = unpaidTask(u, 100, "求一份考研政治笔记", "3.00");
        assertTrue(openFromMe(R.id.personal_to_task) instanceof M_PersonalMyTaskActivity);
        assertTrue(M_Host.click(R.id.task_ite_pay));
        assertTrue(M_Host.next() instanceof M_TaskPayInfoActivity);
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.task_pay_info_pay));
        assertTrue(M_Host.next() instanceof M_TaskPayChargeActivity);
        assertTrue(shows("2元"));   // the shortfall, rounded up to whole yuan
        assertTrue(shows("确认支付 ¥ 2"));
        assertTrue(M_Host.click(R.id.task_pay_charge_pay));   // WeChat Pay, the default
        M_Host.run(1000);
        List<M_Store.Order> orders = orders(u);
        assertEquals(1, orders.size());
        assertEquals(2.0, orders.get(0).money, 0.001);
        assertFalse(orders.get(0).paid);
        assertEquals(orders.get(0).id, M_AppContext.m_order_id);

        M_Host.back();   // the user gives up: the pay screens close
        assertFalse(M_Host.current().isFinishing());   // nothing was paid: the pay screen stays until its own back
        M_Host.back();
        M_Host.run(1000);
        assertTrue(shows("待付款"));
        assertFalse(t.paid);
        assertEquals(100, u.score);
    }

    /** a VIP package chosen from the VIP page makes an order that stays unpaid; the VIP state is unchanged */
    @Test
    public void vipPackageOrderUnpaid() throws Exception {
        M_Host.toMain(null);
        M_Store.User u = signIn("vip1");
        assertTrue(openFromMe(R.id.personal_to_vip) instanceof M_VIPActivity);
        assertTrue(M_Host.click(R.id.vip_botto_join));
        M_Host.run(1000);
        assertTrue(shows("3个月"));
        assertTrue(M_Host.clickText("3个月"));
        Activity pay = M_Host.next();
        assertTrue(pay instanceof M_VIPPayActivity);
        assertTrue(shows("开通3个月VIP"));
        assertTrue(shows("40元"));
        assertTrue(M_Host.click(R.id.vippay_confirm));
        M_Host.run(1000);
        List<M_Store.Order> orders = orders(u);
        assertEquals(1, orders.size());
        assertEquals(40.0, orders.get(0).money, 0.001);
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());   // on to the WeChat SDK
        assertTrue(M_Host.click(R.id.vippay_alipay));   // then Alipay: a second order, its answer comes back unpaid
        assertTrue(M_Host.click(R.id.vippay_confirm));
        M_Host.run(3000);
        assertEquals(2, orders(u).size());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(orders.get(0).paid);
        assertFalse(u.vip());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("READER_SETTINGS", 0).getBoolean("VIP_STATE", true));
    }
}
