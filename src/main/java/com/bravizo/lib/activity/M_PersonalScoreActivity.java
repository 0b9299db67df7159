/*
 * Shows the user's score balance, with pager tabs for payment and earnings records, plus check-in,
 * recharge and invoice actions. onCreate reads the READER_CAN_RECHARGE preference to choose
 * between the recharge controls and a lower check-in button, then registers with EventBus, links
 * the pager to the tabs and loads the balance. The balance response also supplies the invoice
 * token that the invoice button needs. A successful check-in or payment result reloads the
 * earnings list and the balance. onDestroy releases the fragments' static instances and the
 * EventBus registration.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalScorePagerAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.fragment.M_PersonalScoreEarningsFragment;
import com.bravizo.lib.fragment.M_PersonalScorePaymentFragment;
import com.bravizo.lib.model.eventbus.M_AliPayToPersonalScoreA;
import com.bravizo.lib.model.eventbus.M_WXPayToPersonalScoreA;
import com.bravizo.lib.popup.M_ChargeBoardPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人 -> 积分
 */
public class M_PersonalScoreActivity extends M_BaseActivity {

    private TabLayout m_personal_score_tab;
    private ViewPager m_personal_score_pager;
    private TextView m_personal_score_score_text;
    private View m_personal_score_charge_div;    // 充值分隔线

    private View m_personal_score_charge;        // 充值按钮
    private View m_m_personal_score_check_in;      // 签到按钮
    private View m_personal_score_charge_top_btn; // 充值按钮右上
    private View m_personal_score_check_in_2;    // 签到按钮最下方的
    /**
     * Stays "-1" until a balance response sets it. The invoice button treats "-1" as not yet
     * loaded.
     */
    private String invoice_token = "-1";
    M_PersonalScorePagerAdapter m_scorePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_score);
        m_initView();
        // Recharge defaults to off when the preference is missing. m_onChargeClick reads the same
        // flag again when the button is tapped.
        boolean  is_charge = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE).getBoolean("READER_CAN_RECHARGE", false);
        if (is_charge) {
            // 显示充值按钮，隐藏最下方的签到按钮
            m_personal_score_charge_div.setVisibility(View.VISIBLE);
            m_personal_score_charge.setVisibility(View.VISIBLE);
            m_personal_score_charge_top_btn.setVisibility(View.VISIBLE);
            m_personal_score_check_in_2.setVisibility(View.GONE);
        } else {
            // 隐藏充值按钮，显示最下方的签到按钮
            m_personal_score_charge_div.setVisibility(View.GONE);
            m_personal_score_charge.setVisibility(View.GONE);
            m_personal_score_charge_top_btn.setVisibility(View.GONE);
            m_personal_score_check_in_2.setVisibility(View.VISIBLE);
        }
        // 注册订阅者
        EventBus.getDefault().register(this);
        // Registration above is undone in onDestroy. Both @Subscribe payment handlers depend on
        // it.
        m_scorePagerAdapter = new M_PersonalScorePagerAdapter(getSupportFragmentManager());
        m_personal_score_pager.setAdapter(m_scorePagerAdapter);
        // setupWithViewPager fills the tabs from the adapter's pages and keeps tab selection and
        // pager position in sync.
        m_personal_score_tab.setupWithViewPager(m_personal_score_pager);
        m_loadScore();
    }

    private void m_initView() {
        m_personal_score_tab = findViewById(R.id.personal_score_tab);
        m_personal_score_pager = findViewById(R.id.personal_score_pager);
        m_personal_score_score_text = findViewById(R.id.personal_score_score_text);

        m_personal_score_charge_div = findViewById(R.id.personal_score_charge_div);
        m_personal_score_charge = findViewById(R.id.personal_score_charge);
        m_personal_score_charge_top_btn = findViewById(R.id.personal_score_charge_top_btn);
        m_personal_score_check_in_2 = findViewById(R.id.personal_score_check_in_2);
        m_m_personal_score_check_in  = findViewById(R.id.personal_score_check_in);

        findViewById(R.id.personal_score_check_in).setOnClickListener(this::m_onClick);
        findViewById(R.id.personal_score_check_in_2).setOnClickListener(this::m_onClick);
        findViewById(R.id.personal_score_charge).setOnClickListener(this::m_onClick);
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
        findViewById(R.id.personal_invoice).setOnClickListener(this::m_onClick);
    }

    /**
     * 获取积分余额
     */
    public void  m_loadScore(){
        // Without a network nothing is requested and no message is shown, so the text keeps its
        // previous value.
        if (M_BaseUtil.isNetworkAvailable()){
            M_ZLog.log("请求总积分");
            M_Doc88Api.m_get_score(new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    M_ZLog.log("积分++++++++++++++++"+response);
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // The "all" value is scaled by 100 and then rounded to an int. For
                        // example, 3.5 becomes 350, and 0.257 becomes 25.7, which rounds to 26.
                        double scores= jsonObject.getJSONObject("score").getDouble("all")*100;
                        int score_= (int) Math.round(scores);
                        // If "invoice_token" is missing, getString throws here, so the token keeps
                        // its earlier value and the balance text below is not updated either.
                        invoice_token =jsonObject.getJSONObject("score").getString("invoice_token");
                        m_personal_score_score_text.setText(""+score_);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Exception e, Request request) {
                    m_toast("积分获取失败", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    // 返回
    private void  m_goBack(View view){
        finish();
    }

    // 充值
    private void  m_onChargeClick(View view){
        MobclickAgent.onEvent(M_PersonalScoreActivity.this,"personal_score_charge_click");
        boolean  is_charge = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE).getBoolean
                ("READER_CAN_RECHARGE", false);
        // When the flag is off, only the toast is shown.
        if (is_charge) {
            M_ChargeBoardPopupWindow chargeBoardPopupWindow = new M_ChargeBoardPopupWindow(M_PersonalScoreActivity.this);
            chargeBoardPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_removeHideView();
                }
            });
            m_showHideView();
            // The popup is anchored to the first child of the content frame, which is the root of
            // the inflated layout.
            View vv =((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
            chargeBoardPopupWindow.showAtLocation(vv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            m_toast("服务器繁忙");
        }
    }

    /**
     * Both check-in buttons lead to the same request.
     */
    public void  m_check_in_2(View view){
       m_check_in(view);
    }

    public  void m_check_in(View view){
        MobclickAgent.onEvent(M_PersonalScoreActivity.this,"personal_score_check_in_click");
        // The server time is fetched first, then encrypted with desEncrypt's single-argument form
        // and Base64-encoded with DEFAULT flags, which add line breaks, unlike the NO_WRAP
        // encoding used on the binding screen. The result is sent as the check-in token.
        M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String time) {
                M_ZLog.log("time="+time);
                try {
                    M_Doc88Api.m_check_in_log(Base64.encodeToString(M_BaseUtil.desEncrypt((time.getBytes())), Base64.DEFAULT), new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String response) {
                            M_ZLog.log(response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // The has check keeps getInt from throwing when "result" is
                                // absent. Both branches show the "msg" field, and only result 1
                                // reloads the earnings and the balance.
                                if(object.has("result") && object.getInt("result") == 1){
                                    M_PersonalScoreEarningsFragment.getInstance().m_reloadBills();
                                    M_PersonalScoreActivity.this.m_loadScore();
                                    m_toast(object.getString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    m_toast(object.getString("msg"), Toast.LENGTH_SHORT);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e, Request request) {
                            m_toast("签到失败", Toast.LENGTH_SHORT);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    m_toast("签到失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_toast("签到失败", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onResume() {
        // A pending order id triggers m_checkOrder each time the screen comes back to the
        // foreground. The pay-result handlers below clear it, which stops repeated checks.
        if (M_AppContext.m_order_id != null) {m_checkOrder();}
        super.onResume();
    }

    /**
     * 支付成功
     */
    @Override
    public void m_onPaySuccessDo() {
        super.m_onPaySuccessDo();
        // Clearing both fields after success stops onResume from checking the same order again.
        M_AppContext.m_order_id = null;
        M_AppContext.m_is_paid_success = false;
    }
    /**
     * 支付失败
     */
    @Override
    public void m_onPayFalseDo() {
        super.m_onPayFalseDo();
        M_AppContext.m_order_id = null;
        M_AppContext.m_is_paid_success = false;
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Static fragment instances are released and the EventBus subscription removed before the
        // activity is torn down, so later events no longer reach this screen.
        M_PersonalScorePaymentFragment.m_destory();
        M_PersonalScoreEarningsFragment.m_destory();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 微信支付结果
     * @param wxPayToPersonalScoreA 消息
     */
    @Subscribe
    public void m_wxpayreturn(M_WXPayToPersonalScoreA wxPayToPersonalScoreA) {
        int result=wxPayToPersonalScoreA.getResult();
        // Result 0 counts as success: it records an analytics event through MobclickAgent, reloads
        // the earnings list and refreshes the balance.
        if (result == 0) {
            MobclickAgent.onEvent(M_PersonalScoreActivity.this,"personal_score_charge_success_click");
            M_PersonalScoreEarningsFragment.getInstance().m_reloadBills();
            m_loadScore();
        } else {

            wxPayToPersonalScoreA.getResult();
        }
    }

    /**
     * 支付宝支付结果
     * @param alPayToPersonalScoreA 消息
     */
    @Subscribe
    public void m_alipayreturn(M_AliPayToPersonalScoreA alPayToPersonalScoreA) {
        int result=alPayToPersonalScoreA.getResult();
        // Handled the same way as m_wxpayreturn, with result 0 as success.
        if (result == 0) {
            MobclickAgent.onEvent(M_PersonalScoreActivity.this,"personal_score_charge_success_click");
            M_PersonalScoreEarningsFragment.getInstance().m_reloadBills();
            m_loadScore();
        } else {

            alPayToPersonalScoreA.getResult();
        }
    }

    public void m_onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.personal_score_check_in) { // 签到 （充值板 签到按钮）
            m_check_in(view);
        } else if (viewId == R.id.personal_score_check_in_2) { // 签到 （无充值板 签到按钮）
            m_check_in_2(view);
        } else if (viewId == R.id.personal_score_charge) { // 充值 按钮
            m_onChargeClick(view);
        } else if (viewId == R.id.back) { // 返回
            m_goBack(view);
        } else if (viewId == R.id.personal_invoice) { // 开具发票
            // The token comes from m_loadScore. Until it arrives, a toast is shown instead of
            // opening the page.
            if(!invoice_token.equals("-1")){
                Intent web_invoice = new Intent(this,M_WebViewActivity.class);
                // The invoice page URL is built from the web root with the token as tokenId. The
                // extras set the web screen's title and turn on its back button.
                web_invoice.putExtra("url", M_AppContext.getWebRoot()+"mobile/mobile_invoice.php?act=get_order_list&tokenId="+invoice_token);
                web_invoice.putExtra("title", "开具发票");
                web_invoice.putExtra("is_change_title", false);
                web_invoice.putExtra("is_ping", false);
                web_invoice.putExtra("is_ShowBack", true);
                startActivity(web_invoice);
            }else{
                M_Toast.showToast(this,"数据请求中");
            }
        }
    }
}
