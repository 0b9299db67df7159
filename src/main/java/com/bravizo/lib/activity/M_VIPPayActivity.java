/*
 * Runs the VIP purchase screen: it shows the plan name and price passed in the launching Intent,
 * lets the user pick a payment route, and on confirm chains server calls (service time, then order
 * id, then WeChat prepay data or Alipay order info) before handing off to the payment SDK. The
 * m_is_confirm flag is shared across these asynchronous callbacks so that a second tap does not
 * start another order while one is in flight. Alipay results come back through mHandler on the
 * main thread. WeChat results arrive as an EventBus event, which is why the activity registers in
 * onCreate and unregisters in onDestroy.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.fragment.M_PersonalFragment;
import com.bravizo.lib.model.M_AliPayResult;
import com.bravizo.lib.model.eventbus.M_AliPayToPersonalScoreA;
import com.bravizo.lib.model.eventbus.M_WXPayToPersonalScoreA;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class M_VIPPayActivity extends M_BaseActivity {
    private static final int ALI_PAY_FLAG = 1;
    private TextView m_vippay_info_txt;
    private TextView m_vippay_info_money;
    private ImageView m_vippay_alipay_check_img;
    private ImageView m_vippay_wechat_check_img;
    private ImageView m_vippay_other_check_img;
    /**
     * Price from the "money" extra, 0 when absent, sent unchanged with the order request.
     */
    private int m_money = 0;
    /**
     * Plan id from the "id" extra, default 0, sent to the server as a decimal string.
     */
    private int m_package_id=0;
    /**
     * Order id from the latest successful order request; m_weixin_pay and m_ali_pay read it, so it
     * must be set before either runs.
     */
    private String m_order_id = "";
    /**
     * Starts as "weixin", so confirming without tapping a route takes the WeChat path.
     */
    private String m_payment = "weixin";
    /**
     * In-flight guard: set on confirm and cleared by failure callbacks, by a non-success order
     * result, after the WeChat request is sent, and when the Alipay result is handled.
     */
    private boolean m_is_confirm = false;
    private TextView vip_protection;
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vippay);
        // Registers before any payment starts so that m_wxpayreturn can receive the WeChat result;
        // onDestroy pairs this with unregister.
        EventBus.getDefault().register(this);
        // Must run before the setText calls below, which use the views it looks up.
        m_initView();
        // A missing "info" extra is concatenated as the text "null".
        String info_text = "开通" + getIntent().getStringExtra("info") + "VIP";
        String money_str = getIntent().getStringExtra("money_str");
        m_money = getIntent().getIntExtra("money",0);
        m_package_id = getIntent().getIntExtra("id",0);
        m_vippay_info_txt.setText(info_text);
        m_vippay_info_money.setText(money_str);
    }
    private void m_initView(){
        m_vippay_info_txt = (TextView) findViewById(R.id.vippay_info_txt);
        m_vippay_info_money = (TextView) findViewById(R.id.vippay_info_money);
        m_vippay_alipay_check_img = (ImageView) findViewById(R.id.vippay_alipay_check_img);
        m_vippay_wechat_check_img = (ImageView) findViewById(R.id.vippay_wechat_check_img);
        m_vippay_other_check_img = (ImageView) findViewById(R.id.vippay_other_check_img);
        vip_protection = findViewById(R.id.vip_protection);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.vippay_confirm).setOnClickListener(this::m_confirm);
        findViewById(R.id.vippay_otherpay).setOnClickListener(this::m_otherPay);
        findViewById(R.id.vippay_alipay).setOnClickListener(this::m_aliPay);
        findViewById(R.id.vippay_wechat).setOnClickListener(this::m_wechatPay);
        findViewById(R.id.vip_protection).setOnClickListener(this::m_vipservice);
        vip_protection.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
    public void m_wechatPay(View view){
        // Index 0 is WeChat, 1 Alipay and 2 the third route, matching the switch in
        // m_selectPayStyle.
        m_selectPayStyle(0);
    }
    public void m_aliPay(View view){
        m_selectPayStyle(1);
    }
    public void m_otherPay(View view){
        m_selectPayStyle(2);
    }
    public void m_vipservice(View view) {
        Intent intent = new Intent(this, M_WebViewActivity.class);
        // Opens the member service agreement URL held in M_AppContext in the in-app web view, with
        // a fixed title.
        intent.putExtra("url", M_AppContext.m_vip_protection);
        intent.putExtra("title", "会员服务协议");
        intent.putExtra("is_change_title", false);
        startActivity(intent);
    }
    public void m_confirm(View view){
        // The flag is set before the first request, so taps during the network round trips skip
        // the whole chain.
        if(!m_is_confirm) {
            m_is_confirm = true;
            M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
                @Override
                public void onFailure(Exception e, Request request) {
                    m_is_confirm = false;
                }

                @Override
                public void onSuccess(String time) {
                    M_ZLog.log("time=" + time);
                    try {
                        // The server time is DES-encrypted by M_BaseUtil and then Base64-encoded;
                        // Base64.DEFAULT wraps long output and ends it with a newline.
                        time = Base64.encodeToString(M_BaseUtil.desEncrypt(time.getBytes()), Base64.DEFAULT);
                        // "weixin" is sent as "0"; any other route, including "wangyin", is sent
                        // as "1".
                        M_Doc88Api.m_get_vip_order_id(m_money, time, m_package_id + "", "weixin".equals(m_payment) ? "0" : "1", new M_RequestCallBack<String>() {
                            @Override
                            public void onFailure(Exception e, Request request) {
                                m_is_confirm = false;
                            }

                            @Override
                            public void onSuccess(String info) {
                                M_ZLog.log(info);
                                if (info != null) {
                                    try {
                                        JSONObject json = new JSONObject(info);
                                        // Only result 1 with an "order" field moves on; any other
                                        // result clears the guard and shows an order-failure
                                        // toast.
                                        if (json.has("result") && json.getInt("result") == 1) {
                                            if (json.has("order")) {
                                                String order_id = json.getString("order");
                                                if (order_id != null) {
                                                    // The id is kept both globally in M_AppContext and
                                                    // on this activity.
                                                    M_AppContext.m_order_id=order_id;
                                                    m_order_id = order_id;
                                                    // Every route other than "weixin" takes the Alipay
                                                    // branch.
                                                    if ("weixin".equals(m_payment)) {
                                                        m_weixin_pay();
                                                    } else {
                                                        m_ali_pay();
                                                    }
                                                }
                                            }
                                        } else {
                                            m_is_confirm = false;
                                            m_toast("订单生成失败，请稍候再试", Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The toast is shown on every tap, including taps the guard skips.
        M_Toast.showToast(this,"提交");
    }

    /**
     * Asks the server for WeChat prepay fields for the current order and, when result is 1 and a
     * prepayid is present, launches WeChat payment.
     */
    private void m_weixin_pay() {
        M_Doc88Api.m_get_weixin_prepay_id(m_order_id, "vip", new M_RequestCallBack<String>() {
            @Override
            public void onFailure(Exception e, Request request) {
                m_is_confirm = false;
            }

            @Override
            public void onSuccess(String string) {
                M_ZLog.log(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
                        if (jsonObject.has("prepayid")) {
                            // Each PayReq field is copied from the server JSON under a fixed key,
                            // so the server response must use these exact names.
                            IWXAPI msWeixin = WXAPIFactory.createWXAPI(M_VIPPayActivity.this, null);
                            msWeixin.registerApp(M_AppContext.wxAppId);
                            PayReq request = new PayReq();
                            request.appId = jsonObject.getString("appid");
                            request.partnerId = jsonObject.getString("partnerid");
                            request.prepayId = jsonObject.getString("prepayid");
                            request.nonceStr = jsonObject.getString("noncestr");
                            request.timeStamp = jsonObject.getString("timestamp");
                            request.packageValue = jsonObject.getString("package");
                            request.sign = jsonObject.getString("sign");
                            Toast.makeText(M_VIPPayActivity.this, "请稍候", Toast.LENGTH_SHORT).show();
                            msWeixin.sendReq(request);
                            // The guard is cleared as soon as the request is handed to WeChat; the
                            // payment outcome arrives later through m_wxpayreturn.
                            m_is_confirm = false;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the signed Alipay order string for the current order and runs the Alipay SDK with
     * it.
     */
    private void m_ali_pay() {
        M_Doc88Api.m_get_alipay_info(m_order_id, "vip", new M_RequestCallBack<String>() {
            @Override
            public void onFailure(Exception e, Request request) {
                m_is_confirm = false;
            }

            @Override
            public void onSuccess(String orderInfo) {
                M_ZLog.e("支付宝支付第一步：" + orderInfo);
                final String orderInfo2 = orderInfo;
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread rather than
                // the main thread; the true argument asks the SDK to show its loading indicator.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(M_VIPPayActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo2, true);
                        M_ZLog.i("msp", result.toString());
                        // The result map is posted to mHandler so that the UI work happens back on
                        // the main thread.
                        Message msg = new Message();
                        msg.what = ALI_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }

    /**
     * Resets all three marks to unchecked before checking one; an index outside 0 to 2 leaves all
     * unchecked and m_payment unchanged.
     */
    private void m_selectPayStyle(int index){
        m_vippay_wechat_check_img.setImageResource(R.mipmap.icon_check_circle);
        m_vippay_alipay_check_img.setImageResource(R.mipmap.icon_check_circle);
        m_vippay_other_check_img.setImageResource(R.mipmap.icon_check_circle);
        switch (index){
            case 0:
                m_vippay_wechat_check_img.setImageResource(R.mipmap.icon_check_circle_checked);
                m_payment="weixin";
                break;
            case 1:
                m_vippay_alipay_check_img.setImageResource(R.mipmap.icon_check_circle_checked);
                m_payment="alipay";
                break;
            case 2:
                m_vippay_other_check_img.setImageResource(R.mipmap.icon_check_circle_checked);
                m_payment="wangyin";
                break;
        }
    }
    public void m_goBack(View view){
        finish();
    }
    /**
     * Created without a Looper argument during activity construction, so it handles messages on
     * the main thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            M_ZLog.e("支付宝支付："+new Gson().toJson(msg));
            switch (msg.what) {
                case ALI_PAY_FLAG: {
                    // The guard is cleared whatever the outcome, so the user can confirm again
                    // after a failed payment.
                    m_is_confirm = false;
                    @SuppressWarnings("unchecked")
                    M_AliPayResult payResult = new M_AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success it notifies subscribers through EventBus, shows a toast, runs
                        // the base class order check and then closes the screen.
                        EventBus.getDefault().post(new M_AliPayToPersonalScoreA(0));
                        M_Toast.showToast(M_VIPPayActivity.this.getBaseContext(),"支付成功",Toast.LENGTH_SHORT);
                        m_checkOrder();
                        finish();
                    } else {
                        M_Toast.showToast(M_VIPPayActivity.this.getBaseContext(),"支付失败",Toast.LENGTH_SHORT);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Routes a clicked view id to the same handlers wired in m_initView; an id not listed here
     * does nothing.
     */
    private void m_onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            m_goBack(view);
        } else if (id == R.id.vippay_confirm) {
            m_confirm(view);
        } else if (id == R.id.vippay_otherpay) {
            m_otherPay(view);
        } else if (id == R.id.vippay_alipay) {
            m_aliPay(view);
        } else if (id == R.id.vippay_wechat) {
            m_wechatPay(view);
        }
    }

    /**
     * Receives the WeChat payment result: 0 refreshes the personal page info and closes, -2 is
     * shown as a cancellation, and any other value as a failure.
     */
    @Subscribe
    public void m_wxpayreturn(M_WXPayToPersonalScoreA pay) {
        if (pay.getResult() == 0) {
            M_Toast.showToast(this, "支付成功");
            M_PersonalFragment.getInstance().m_requestInfo();
            finish();
        } else if (pay.getResult() == -2) {
            M_Toast.showToast(this, "取消支付");
        } else {
            M_Toast.showToast(this, "支付失败，请重试");
        }
    }

    @Override
    public void m_onPaySuccessDo() {
        super.m_onPaySuccessDo();
        // After the base class behaviour runs, the personal fragment reloads its info so that the
        // new VIP state is shown.
        M_PersonalFragment.getInstance().m_requestInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so that EventBus stops delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
