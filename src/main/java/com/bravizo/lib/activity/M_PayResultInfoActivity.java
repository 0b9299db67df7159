/*
 * Reacts to a payment result code passed in the "errCode" extra. A value of 0 closes the screen at
 * once. A value of -2 queries the order held in M_AppContext.m_order_id and shows the cancel text
 * and icon. Any other value, including a missing extra, shows the failure text and icon. Both
 * non-zero branches show a toast and call finish() inside m_init, so the order query's callback
 * runs after finishing has been requested.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 支付结果界面, 用于显示支付错误的结果
 */
public class M_PayResultInfoActivity extends M_BaseActivity {

    private TextView m_pay_result_info_top_score;
    private TextView m_pay_result_info_top_price;
    private TextView m_pay_result_info_top_date;
    private TextView m_pay_result_info_text;
    private ImageView m_pay_result_info_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result_info);
        m_pay_result_info_top_score = findViewById(R.id.pay_result_info_top_score);
        m_pay_result_info_top_price = findViewById(R.id.pay_result_info_top_price);
        m_pay_result_info_top_date = findViewById(R.id.pay_result_info_top_date);
        m_pay_result_info_text = findViewById(R.id.pay_result_info_text);
        m_pay_result_info_icon = findViewById(R.id.pay_result_info_icon);
        // 添加响应
        findViewById(R.id.pay_result_info_back).setOnClickListener(this::m_onBackBtnClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        m_init();
    }

    public void m_init() {
        Intent intent = getIntent();
        // -1 is the default when the extra is absent, so a missing code falls through to the
        // failure branch.
        int errCode = intent.getIntExtra("errCode", -1);
        // 0: 支付成功, -2: 用户取消
        if(errCode == 0) {
            finish();
        } else if(errCode == -2) {
            M_Doc88Api.m_check_order(M_AppContext.m_order_id, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    M_ZLog.log(result);
                    // Each guard returns silently: a null body, no "money" key or an empty money
                    // string leave the score, price and date views unchanged.
                    if(result == null) return;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(!jsonObject.has("money")) return;
                        String money = jsonObject.getString("money");
                        if(money.length()<=0) return;
                        double cost_money_d = Double.parseDouble(money);
                        // The score is the amount times 100, truncated toward zero, so "12.5"
                        // gives 1250 points. Non-numeric text throws NumberFormatException, which
                        // is caught below and shows the same toast as bad JSON.
                        int score = (int) (cost_money_d * 100);
                        m_pay_result_info_top_score.setText(score + "积分");

                        m_pay_result_info_top_price.setText(money + "元");

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // The date shown is the device's current date when the response
                            // arrives, not a date taken from the response.
                            m_pay_result_info_top_date.setText(sdf.format(new Date()));
                        } catch (Exception e) {
                        }

                    } catch (JSONException e) {
                        // Malformed JSON and any other failure in this block both show one toast
                        // asking the user to check the top-up result themselves.
                        M_Toast.showToast(M_PayResultInfoActivity.this, "服务器繁忙，请自行核对充值结果", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        M_Toast.showToast(M_PayResultInfoActivity.this, "服务器繁忙，请自行核对充值结果", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Exception e, Request requests) {
                }
            });
            // These updates run right after the request is queued, without waiting for its
            // response.
            m_pay_result_info_text.setText("支付未成功");
            m_pay_result_info_icon.setImageResource(R.drawable.icon_pay_result_cancel);
            m_toast("取消支付");
            finish();
        } else {
            m_pay_result_info_text.setText("支付失败");
            m_pay_result_info_icon.setImageResource(R.drawable.icon_pay_result_error);
            m_toast("支付失败");
            finish();
        }

    }
    /**
     * Both the in-page back button and the title-bar back button only finish the activity.
     */
    public void m_onBackBtnClick(View view) {
        finish();
    }

    public void m_goBack(View view) {
        finish();
    }
}
