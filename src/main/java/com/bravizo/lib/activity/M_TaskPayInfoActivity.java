/*
 * Shows a task's price and the user's balance, both as points at 100 per yuan, and pays for the
 * task. The balance comes from the server in m_getMoney; until it arrives, confirm only asks the
 * user to wait and fetches again. If the balance covers the price, m_doPay pays through m_payTask.
 * Otherwise M_TaskPayChargeActivity is started with request code 724 to charge the difference. Any
 * non-cancelled result from it closes this screen with result 1.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_TaskPayInfoActivity extends M_BaseActivity {

    private TextView m_task_pay_info_title;
    private TextView m_task_pay_info_cost;
    private TextView m_task_pay_info_account_score;
    String m_title;
    String m_task_id;
    String m_money;
    String m_my_money = "0.0";
    boolean m_has_get_money = false;
    /**
     * Blocks repeated pay requests; each failure path of m_payTask clears it.
     */
    boolean m_is_confirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_pay_info);
        m_initView();
        // The money extra must be a numeric string, since it is parsed right away.
        m_task_id = getIntent().getStringExtra("task_id");
        m_money = getIntent().getStringExtra("money");
        m_title = getIntent().getStringExtra("title");
        Float money = Float.parseFloat(m_money);
        m_task_pay_info_cost.setText(Math.round(money * 100) + "积分");
        m_task_pay_info_title.setText(m_title);
        m_getMoney();
    }

    private void m_initView() {
        m_task_pay_info_title = (TextView) findViewById(R.id.task_pay_info_title);
        m_task_pay_info_cost = (TextView) findViewById(R.id.task_pay_info_cost);
        m_task_pay_info_account_score = (TextView) findViewById(R.id.task_pay_info_account_score);

        findViewById(R.id.task_pay_info_not_pay).setOnClickListener(this::m_onClick);
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_pay_info_pay).setOnClickListener(this::m_onClick);
    }

    public void m_getMoney() {
        // The response body is the balance itself, a decimal string in yuan; only once it has
        // arrived can confirm choose between paying and charging.
        M_Doc88Api.m_getMoney(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                m_my_money = s;
                Float my_money = Float.parseFloat(m_my_money);
                m_task_pay_info_account_score.setText(Math.round(my_money * 100) + "积分");
                m_has_get_money = true;
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }

    public void m_onConfirmClick(View v) {
        // Example: balance 5.0 and price 3.5 pays directly; balance 1.2 and price 3.5 opens the
        // charge screen with both amounts, the task id and the title.
        if (m_has_get_money) {
            if (Float.parseFloat(m_my_money) >= Float.parseFloat(m_money)) {
                m_doPay();
            } else {
                Intent intent = new Intent(M_TaskPayInfoActivity.this, M_TaskPayChargeActivity.class);
                intent.putExtra("my_money", m_my_money);
                intent.putExtra("task_id", m_task_id);
                intent.putExtra("money", m_money);
                intent.putExtra("title", m_title);
                startActivityForResult(intent, 724);
            }
        } else {
            m_toast("请稍候");
            m_getMoney();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The charge screen sets 1 after paying the task and 0 on failure. 0 is RESULT_CANCELED,
        // as is leaving with back, so only a completed payment closes this screen with 1.
        if (requestCode == 724 && resultCode != RESULT_CANCELED) {
            setResult(1);
            finish();
        }
    }

    public void m_goBack(View v) {
        finish();
    }

    public void m_cancel(View v) {
        m_goBack(v);
    }

    public void m_doPay() {
        if (m_is_confirm) return;
        m_is_confirm = true;
        Float money = Float.parseFloat(m_money);
        Float my_money = Float.parseFloat(m_my_money);
        int need = 0;
        if (money >= my_money) {
            need = (int) Math.ceil(money - my_money);
        }
        m_payTask();
    }

    /**
     * Same task payment request as in M_TaskPayChargeActivity, but parse errors and network
     * failures here also release m_is_confirm so the user can try again.
     */
    public void m_payTask() {
        M_Doc88Api.m_pay_task(m_task_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                try {
                    JSONObject jo = new JSONObject(s);
                    int result = jo.getInt("result");
                    if (result == 1) {
                        m_toast("支付成功", Toast.LENGTH_SHORT);
                        setResult(1);
                        finish();
                    } else {
                        setResult(0);
                        m_toast("支付失败", Toast.LENGTH_SHORT);
                        m_is_confirm = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    m_toast("支付失败", Toast.LENGTH_SHORT);
                    m_is_confirm = false;
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                M_Toast.showToast(M_TaskPayInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
                m_is_confirm = false;
            }
        });
    }


    public void m_onClick(View v) {
        int id = v.getId();
        if (id == R.id.task_pay_info_not_pay) {
            m_cancel(v);
        } else if (id == R.id.back) {
            m_goBack(v);
        } else if (id == R.id.task_pay_info_pay) {
            m_onConfirmClick(v);
        }
    }
}
