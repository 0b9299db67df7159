/*
 * Lets the user cover the gap between a task's price and their balance by WeChat Pay or Alipay,
 * then pays for the task. The gap is rounded up to whole yuan; if there is none, m_onConfirmClick
 * goes straight to m_payTask, otherwise m_get_order fetches the server time, signs it, requests an
 * order id and hands off to m_weixin_pay or m_ali_pay. The order id is kept both in m_order_id and
 * in the shared M_AppContext.m_order_id. m_has_pay marks that a payment app was invoked, so
 * onResume or the Alipay handler then call m_checkOrder. m_is_confirm blocks repeated taps while a
 * request is in flight.
 */
package com.bravizo.lib.activity;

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
import com.bravizo.lib.model.M_AliPayResult;
import com.bravizo.lib.model.eventbus.M_AliPayToPersonalScoreA;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class M_TaskPayChargeActivity extends M_BaseActivity {
    private TextView m_task_pay_charge_pay;
    private TextView m_task_pay_charge_title;
    private TextView m_task_pay_charge_cost;
    private TextView m_task_pay_charge_account_score;
    private TextView m_task_pay_charge_need_pay;
    private TextView m_task_pay_charge_need_pay_score;
    String m_title;
    String m_task_id;
    String m_money;
    /**
     * Balance in yuan as a decimal string; onCreate replaces this default with the my_money extra,
     * and m_initView parses it with Float.parseFloat, so the extra must be numeric.
     */
    String m_my_money  = "0.0";
    /**
     * Set when confirm starts so further taps return early; cleared on the failure paths, after
     * the WeChat request is sent, and when the Alipay result arrives.
     */
    boolean m_is_confirm = false;
    /**
     * True once a payment app has been invoked or Alipay reported success; onResume reads it to
     * check the order when the user returns.
     */
    boolean m_has_pay = false;
    String m_order_id;

    private ImageView m_task_pay_charge_method_weixin_select_btn;
    private ImageView m_task_pay_charge_method_alipay_select_btn;
    private View m_task_pay_charge_method_weixin_area;
    private View m_task_pay_charge_method_alipay_area;

    /**
     * Starts as WeChat; m_get_order treats any value other than "weixin" as Alipay.
     */
    private String m_payment = "weixin";
    private static final int ALI_PAY_FLAG = 1;
    /**
     * Created during construction on the main thread, so it delivers the Alipay result posted from
     * the payment thread back onto the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case ALI_PAY_FLAG: {
                    m_is_confirm = false;
                    // m.obj is the map returned by PayTask.payV2 in m_ali_pay.
                    M_AliPayResult result = new M_AliPayResult((Map<String, String>) m.obj);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    // Only status "9000" counts as success; any other status shows the failure
                    // toast and leaves m_has_pay unchanged, while m_is_confirm was already
                    // released above.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        EventBus.getDefault().post(new M_AliPayToPersonalScoreA(0));
                        M_Toast.showToast(getBaseContext(), "支付成功", Toast.LENGTH_SHORT);
                        m_has_pay = true;
                        m_is_confirm = false;
                        if(m_has_pay){
                            m_checkOrder();
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        M_Toast.showToast(getBaseContext(), "支付失败", Toast.LENGTH_SHORT);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_pay_charge);
        // M_TaskPayInfoActivity supplies these four extras; money and my_money must be numeric
        // strings because m_initView parses them at once.
        m_task_id = getIntent().getStringExtra("task_id");
        m_money = getIntent().getStringExtra("money");
        m_my_money = getIntent().getStringExtra("my_money");
        m_title = getIntent().getStringExtra("title");
        m_initView();
    }

    private void m_initView(){
        m_task_pay_charge_pay = (TextView) findViewById(R.id.task_pay_charge_pay);
        m_task_pay_charge_title = (TextView) findViewById(R.id.task_pay_charge_title);
        m_task_pay_charge_cost = (TextView) findViewById(R.id.task_pay_charge_cost);
        m_task_pay_charge_account_score = (TextView) findViewById(R.id.task_pay_charge_account_score);
        m_task_pay_charge_need_pay = (TextView) findViewById(R.id.task_pay_charge_need_pay);
        m_task_pay_charge_need_pay_score = (TextView) findViewById(R.id.task_pay_charge_need_pay_score);
        m_task_pay_charge_method_weixin_area = findViewById(R.id.task_pay_charge_method_weixin_area);
        m_task_pay_charge_method_alipay_area = findViewById(R.id.task_pay_charge_method_alipay_area);
        m_task_pay_charge_method_weixin_select_btn = (ImageView) findViewById(R.id.task_pay_charge_method_weixin_select_btn);
        m_task_pay_charge_method_alipay_select_btn = (ImageView) findViewById(R.id.task_pay_charge_method_alipay_select_btn);
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_pay_charge_not_pay).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_pay_charge_pay).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_pay_charge_method_alipay_area).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_pay_charge_method_weixin_area).setOnClickListener(this::m_onClick);
        // Amounts are in yuan and are shown as points at 100 per yuan. Example: money 3.5 and
        // my_money 1.2 show 350 and 120 points, and need is ceil(2.3) = 3 yuan, shown as 300
        // points and "¥ 3".
        Float money = Float.parseFloat(m_money);
        Float my_money = Float.parseFloat(m_my_money);
        m_task_pay_charge_cost.setText(Math.round(money*100)+"积分");
        m_task_pay_charge_account_score.setText(Math.round(my_money*100)+"积分");
        int need = 0;
        // need stays 0 when the balance already covers the price, and confirm then pays without
        // charging.
        if(money>my_money) {
            need = (int) Math.ceil(money - my_money);
        }
        m_task_pay_charge_need_pay.setText(need+"元");
        m_task_pay_charge_need_pay_score.setText("("+need*100+"积分)");
        m_task_pay_charge_title.setText(m_title);
        m_task_pay_charge_pay.setText("确认支付 ¥ "+need);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With m_has_pay set the user is coming back from a payment app. A remaining order id
        // leads to m_checkOrder; an id cleared by m_onPaySuccessDo or m_onPayFalseDo closes the
        // screen instead.
        if(m_has_pay){
            if(M_AppContext.m_order_id!=null) {
                m_checkOrder();
            }else{
                finish();
            }
        }
    }

    @Override
    public void m_onPaySuccessDo() {
        super.m_onPaySuccessDo();
        m_payTask();
        M_AppContext.m_order_id = null;
        M_AppContext.m_is_paid_success = false;
    }
    @Override
    public void m_onPayFalseDo() {
        super.m_onPayFalseDo();
        m_toast("支付失败");
        M_AppContext.m_order_id = null;
        M_AppContext.m_is_paid_success = false;
    }

    /**
     * Updates both check boxes and records the choice that m_get_order and its order callback
     * read.
     */
    public void m_onWeiXinPayClick(View v){
        m_task_pay_charge_method_weixin_select_btn.setImageResource(R.mipmap.icon_check_box_checked);
        m_task_pay_charge_method_alipay_select_btn.setImageResource(R.mipmap.icon_check_box);
        m_payment =  "weixin";
    }

    public void m_onAliPayClick(View v){
        m_task_pay_charge_method_weixin_select_btn.setImageResource(R.mipmap.icon_check_box);
        m_task_pay_charge_method_alipay_select_btn.setImageResource(R.mipmap.icon_check_box_checked);
        m_payment = "alipay";
    }

    /**
     * Recomputes the shortfall exactly as m_initView does, so the amount charged matches the
     * amount on the button.
     */
    public void m_onConfirmClick(View v){
        if(m_is_confirm) return;
        m_is_confirm = true;
        Float money = Float.parseFloat(m_money);
        Float my_money = Float.parseFloat(m_my_money);
        int need = 0;
        if(money>my_money) {
            need = (int) Math.ceil(money - my_money);
        }
        if(need==0){
            m_payTask();
        }else{
            m_get_order(need);
        }
    }

   /**
    * Asks the server to pay for the task from the balance. Result 1 finishes with result code 1,
    * which M_TaskPayInfoActivity treats as paid; a network failure only shows a toast.
    */
   public void m_payTask(){
        M_Doc88Api.m_pay_task(m_task_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                try {
                    JSONObject jo = new JSONObject(s);
                    // getInt throws JSONException when "result" is missing, and that case only
                    // logs the stack trace.
                    int result = jo.getInt("result");
                    if(result==1){
                        m_toast("支付成功",Toast.LENGTH_SHORT);
                        setResult(1);
                        finish();
                    }else{
                        // 0 equals RESULT_CANCELED, so the caller does not treat this outcome as
                        // paid.
                        setResult(0);
                        m_toast("支付失败",Toast.LENGTH_SHORT);
                        m_is_confirm = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                M_Toast.showToast(M_TaskPayChargeActivity.this,R.string.network_error, Toast.LENGTH_SHORT);
            }
        });
   }

   /**
    * price is the shortfall in whole yuan. The server time string, passed through
    * M_BaseUtil.desEncrypt and Base64-encoded, is sent as the sign along with the order request.
    */
   public void m_get_order(int price){
       M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
           @Override
           public void onSuccess(String s) {
               M_ZLog.log("time="+s);
               try {
                   byte[] data = M_BaseUtil.desEncrypt(s.getBytes());
                   String sign = Base64.encodeToString(data, Base64.DEFAULT);
                   M_ZLog.log("price="+price+"\tm_p_id="+null);
                   final String payMethod;
                   // The order API takes "0" for WeChat and "1" for Alipay.
                   if ("weixin".equals(m_payment)) {
                       payMethod = "0";
                   } else {
                       payMethod = "1";
                   }
                   M_Doc88Api.m_get_task_order_id(price, sign, payMethod, new M_RequestCallBack<String>() {
                       @Override
                       public void onSuccess(String s) {
                           M_ZLog.log(s);
                           if(s!=null){
                               try {
                                   JSONObject jo = new JSONObject(s);
                                   // An order is used only when result is 1 and an "order" key
                                   // exists; result 1 without that key neither pays nor shows a
                                   // toast.
                                   if(jo.has("result") && jo.getInt("result")==1){
                                       if(jo.has("order")) {
                                           String order = jo.getString("order");
                                           if (order != null) {
                                               // The global copy is what onResume checks; the field
                                               // is what m_weixin_pay and m_ali_pay send to the
                                               // server.
                                               M_AppContext.m_order_id = order;
                                               m_order_id = order;
                                               if ("weixin".equals(m_payment)) {
                                                   m_weixin_pay();
                                               } else {
                                                   m_ali_pay();
                                               }
                                           }
                                       }
                                   }else{
                                       m_toast("订单生成失败，请稍候再试",Toast.LENGTH_SHORT);
                                   }
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                       @Override
                       public void onFailure(Exception e, Request request) {

                       }
                   });
               } catch (Exception e) {
                   // Any exception while signing or issuing the order request lands here and gets
                   // the same toast as a failed time request.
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

    private void m_weixin_pay() {
        // Fetches prepay parameters for m_order_id and copies them unchanged into a WeChat PayReq;
        // the outcome is picked up later in onResume through m_has_pay.
        M_Doc88Api.m_get_weixin_prepay_id(m_order_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                try {
                    JSONObject jo = new JSONObject(s);
                    if(jo.has("result")) {
                        int result = jo.getInt("result");
                        if (result == 1) {
                            if(jo.has("prepayid")) {
                                IWXAPI msgApi = WXAPIFactory.createWXAPI(M_TaskPayChargeActivity.this, null);
                                // The API is registered with M_AppContext.wxAppId, while the
                                // request's appId comes from the server response.
                                msgApi.registerApp(M_AppContext.wxAppId);
                                PayReq request = new PayReq();
                                request.appId = jo.getString("appid");
                                request.partnerId = jo.getString("partnerid");
                                request.prepayId = jo.getString("prepayid");
                                request.nonceStr = jo.getString("noncestr");
                                request.timeStamp = jo.getString("timestamp");
                                request.packageValue = jo.getString("package");
                                request.sign = jo.getString("sign");
                                Toast.makeText(M_TaskPayChargeActivity.this, "请稍候", Toast.LENGTH_SHORT).show();
                                msgApi.sendReq(request);
                                // Set once the request is sent so onResume checks the order on
                                // return; m_is_confirm is released because the flow now continues
                                // in WeChat.
                                m_has_pay = true;
                                m_is_confirm = false;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }

    /**
     * Fetches the signed order string for m_order_id and runs PayTask.payV2 on a new thread, since
     * the call drives the Alipay screens and returns only with the outcome. The result map reaches
     * mHandler as ALI_PAY_FLAG.
     */
    private void m_ali_pay() {

        M_RequestCallBack<String> callback = new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                final String orderInfo = s;   // 订单信息
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(M_TaskPayChargeActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        M_ZLog.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = ALI_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        };
        M_Doc88Api.m_get_alipay_info(m_order_id, callback);
    }

    public void m_notPay(View v) {
        m_goBack(v);
    }

    public void m_goBack(View v) {
        finish();
    }


    /**
     * Single listener for the five views registered in m_initView, dispatching on view id.
     */
    public void m_onClick(View v) {
        int id = v.getId();
        if(id==R.id.back){
            m_goBack(v);
        }else if(id==R.id.task_pay_charge_not_pay){
            m_notPay(v);
        }else if(id==R.id.task_pay_charge_pay){
            m_onConfirmClick(v);
        }else if(id==R.id.task_pay_charge_method_alipay_area){
            m_onAliPayClick(v);
        }else if(id==R.id.task_pay_charge_method_weixin_area){
            m_onWeiXinPayClick(v);
        }
    }

}
