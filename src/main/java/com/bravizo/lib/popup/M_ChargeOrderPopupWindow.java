/*
 * Shows a bottom popup for buying points, creates a server order for it, and pays that order
 * through either WeChat or Alipay. m_initOrder formats the price and then calls m_get_order, which
 * sends a payment code derived from m_payment. A successful reply stores m_order_id and sets
 * m_isActive, and the confirm button does nothing until that happens. Confirm then reads m_payment
 * again: WeChat fetches prepay fields and sends a PayReq, while Alipay fetches an order string and
 * runs PayTask on a worker thread that reports back through mHandler. Call m_setPayment before
 * m_initOrder so the order and the payment use the same method.
 */
package com.bravizo.lib.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_AliPayResult;
import com.bravizo.lib.model.eventbus.M_AliPayToPersonalScoreA;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class M_ChargeOrderPopupWindow extends PopupWindow {
    /**
     * Value of Message.what that the Alipay worker thread posts and that mHandler switches on.
     */
    private static final int ALI_PAY_FLAG = 1 ;
    private Context m_ctx;
    private View m_chargeOrderView;
    private View.OnClickListener m_onHideClickListener;
    private TextView m_popup_charge_order_id;
    private TextView m_popup_charge_order_price;
    private TextView m_popup_charge_order_score;
    private TextView m_popup_charge_order_confirm;
    /**
     * Price as a count of hundredths: it is shown divided by 100 with 元, and the same raw number
     * is shown as the points bought.
     */
    private int m_price = 0 ;
    /**
     * Set to true only when an order request returns an order id; the confirm button checks it
     * before paying.
     */
    private boolean m_isActive = false ;
    private String m_p_id ;
    private String m_order_id ;
    boolean m_has_pay= false ;
    /**
     * The exact string "weixin" selects WeChat in both m_get_order and the confirm handler; any
     * other value, including null, selects Alipay.
     */
    private  String m_payment ="weixin";
    public M_ChargeOrderPopupWindow(final M_BaseActivity ctx) {
        super(ctx);
        this.m_ctx = ctx ;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        m_chargeOrderView = inflater.inflate(R.layout.popup_charge_order, null);
        m_initView(m_chargeOrderView);
        this.setContentView(m_chargeOrderView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setAnimationStyle(R.style.botto_popup_animation_style);

        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //使他屏蔽背景
        m_chargeOrderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of the popup_charge_order view marks where the visible panel
                // starts, so a release above it counts as a tap on the transparent area outside
                // the panel.
                int height = m_chargeOrderView.findViewById(R.id.popup_charge_order).getTop();
                int y = (int)event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                        if(m_onHideClickListener != null){
                            m_onHideClickListener.onClick(v);
                        }
                        // Uses super.dismiss to skip the overridden dismiss, so the hide listener
                        // runs once with the touched view rather than a second time with null.
                        M_ChargeOrderPopupWindow.super.dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including taps inside the
                // panel that reach it.
                return true;
            }
        });
        m_chargeOrderView.findViewById(R.id.popup_charge_order_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_onHideClickListener != null){
                    m_onHideClickListener.onClick(v);
                }
                // Closes through super.dismiss for the same reason: the listener has already been
                // called with the clicked view.
                M_ChargeOrderPopupWindow.super.dismiss();
            }
        });
        m_popup_charge_order_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged on every tap, even while no order exists and the
                // tap does nothing else.
                MobclickAgent.onEvent(ctx,"personal_score_charge_pay_confir_click");
                if (m_isActive){
                    if ("weixin".equals(m_payment)){
                        m_weixin_pay();
                    }
                    else{
                        m_alipay();
                    }
                }
            }
        });

    }

    /**
     * 初始化ui
     * @param view
     */
    private void m_initView(View view) {
        m_popup_charge_order_id = (TextView) view.findViewById(R.id.popup_charge_order_id) ;
        m_popup_charge_order_price = (TextView) view.findViewById(R.id.popup_charge_order_price) ;
        m_popup_charge_order_score = (TextView) view.findViewById(R.id.popup_charge_order_score) ;
        m_popup_charge_order_confirm = (TextView) view.findViewById(R.id.popup_charge_order_confirm) ;
    }

    /**
     * 关闭窗口的点击事件
     * @param m_onHideClickListener
     */
    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    /**
     * m_get_order reads this value to choose the server payment code, so set it before
     * m_initOrder.
     */
    public void m_setPayment(String payment){
        this.m_payment= payment;
    }

    /***
     * 弹窗退出
     */
    @Override
    public void dismiss() {
        // Every dismissal through this method, including the one after paying, notifies the hide
        // listener with a null view.
        super.dismiss();
        if (m_onHideClickListener!=null){
            m_onHideClickListener.onClick(null);
        }
    }

    /**
     * 初始化订单
     * @param price
     */
    public void m_initOrder(int price,String p_id){
        m_price = price ;
        // "0.0#" keeps one to two decimals: 1000 gives "10.0", 1234 gives "12.34", and 5 gives
        // "0.05".
        DecimalFormat df = new DecimalFormat("0.0#");
        m_popup_charge_order_score.setText("充值"+price+"积分");
        m_popup_charge_order_price.setText(df.format((double)price/100)+"元");
        m_popup_charge_order_confirm.setText("确认支付¥"+df.format((double)price/100));
        m_p_id = p_id ;
        // The order request starts as soon as the price is shown, and the confirm button stays
        // inactive until it succeeds.
        m_get_order();
    }
    /**
     * 请求订单
     */
    public void m_get_order(){
        // The server payment code is "0" when m_payment is "weixin" and "1" for anything else.
        String payment = "0";
        DecimalFormat df = new DecimalFormat("0.0#");
        if ("weixin".equals(m_payment)){
            payment = "0";
        }
        else{
            payment = "1";
        }
        // The amount is sent in the same formatted form as the display, so a price of 1000 goes
        // out as "10.0".
        M_Doc88Api.m_get_order_id(df .format((double)m_price/100), m_p_id, payment, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                if (s!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Success needs result equal to 1; a missing or different result shows the
                        // failure toast, while result 1 without an "order" key leaves the popup
                        // inactive with no message.
                        if (jsonObject.has("result") && jsonObject.getInt("result")==1){
                            if (jsonObject.has("order")){
                                String m_order = jsonObject.getString("order");
                                if (m_order!=null){
                                    m_order_id = m_order;
                                    m_popup_charge_order_id.setText(m_order);
                                    m_isActive= true ;
                                }
                            }
                        }
                        else{
                            M_Toast.showToast(m_ctx,"订单生成失败，请稍候再试",Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A network failure shows nothing and leaves m_isActive unchanged.
            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }
    /**
     * 微信支付
     */
    private  void m_weixin_pay(){
        // Copies the order id into the app-wide M_AppContext field before the prepay request is
        // made.
        M_AppContext.m_order_id = m_order_id;
        M_Doc88Api.m_get_weixin_prepay_id(m_order_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("result") && jsonObject.getInt("result")==1){
                        if (jsonObject.has("prepayid")){
                            // The API object is created with a null app id on each call, then
                            // registered with M_AppContext.wxAppId before the request is sent.
                            IWXAPI api = WXAPIFactory.createWXAPI(m_ctx, null);
                            api.registerApp(M_AppContext.wxAppId);
                            PayReq request = new PayReq();
                            // Each PayReq field is copied from the server reply; if any key is
                            // missing, getString throws JSONException and no request is sent.
                            request.appId = jsonObject.getString("appid");
                            request.partnerId = jsonObject.getString("partnerid");
                            request.prepayId= jsonObject.getString("prepayid");
                            request.nonceStr= jsonObject.getString("noncestr");
                            request.timeStamp= jsonObject.getString("timestamp");
                            request.packageValue = jsonObject.getString("package");
                            request.sign= jsonObject.getString("sign");
                            Toast.makeText(m_ctx, "请稍候", Toast.LENGTH_SHORT).show();
                            api.sendReq(request);
                            // The popup closes as soon as the request is handed to WeChat, not
                            // when a payment result arrives, and dismiss notifies the hide
                            // listener with null.
                            m_has_pay = true ;
                            M_ChargeOrderPopupWindow.this.dismiss();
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
     * 阿里支付
     */
    private void m_alipay(){
        M_AppContext.m_order_id = m_order_id;
        // The success body is passed unchanged to PayTask as the signed order string.
        M_RequestCallBack callBack = new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(final String orderInfo) {
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // PayTask needs an Activity, so m_ctx is cast here; payV2 blocks until
                            // the Alipay flow ends, which is why it runs on its own thread.
                            PayTask alipay = new PayTask((Activity) m_ctx);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            M_ZLog.i("msp", result.toString());

                            // The result map is posted to mHandler so that toasts and dismiss run
                            // on the looper of the thread that created the popup, not on the
                            // worker thread.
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
            M_Doc88Api.m_get_alipay_info(m_order_id, callBack);

    }

    /**
     * 支付宝支付监听
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Only ALI_PAY_FLAG messages are handled; any other what value is ignored.
            switch (msg.what) {
                case ALI_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    M_AliPayResult payResult = new M_AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success, an event with argument 0 is posted to the EventBus
                        // subscribers before the toast and before the popup closes.
                        EventBus.getDefault().post(new M_AliPayToPersonalScoreA(0));
                        M_Toast.showToast(m_ctx,"支付成功",Toast.LENGTH_SHORT);
                        M_AppContext.m_order_id = m_order_id;
                        dismiss();
                    } else {
                        // On any other status, the popup stays open with its order intact, so
                        // confirm can be tapped again.
                        M_Toast.showToast(m_ctx,"支付失败",Toast.LENGTH_SHORT);
                    }
                    break;
                }
             }
        }

    };
}
