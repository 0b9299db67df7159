/*
 * Receives WeChat Pay results from the SDK, posts the result code on the default EventBus as
 * M_WXPayToPersonalScoreA, and closes itself. A cancel or any other non-OK code also shows a toast
 * before closing. Responses of any other type are ignored and leave the activity open.
 */
package com.bravizo.reader.hd.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.eventbus.M_WXPayToPersonalScoreA;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends M_BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty);

        // Unlike the login handler, the SDK is created here without the signature-check argument,
        // and registerApp is not called.
        api = WXAPIFactory.createWXAPI(this, M_AppContext.wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int codeInt = resp.errCode;
            // Posted before the code is examined, so subscribers receive every pay result,
            // failures and cancels included, and must check the code themselves.
            EventBus.getDefault().post(new M_WXPayToPersonalScoreA(codeInt));
            if (codeInt == BaseResp.ErrCode.ERR_OK) {
                finish();
            } else if (codeInt == BaseResp.ErrCode.ERR_USER_CANCEL) {
                m_toast("取消支付");
                finish();
            } else {
                m_toast("支付失败");
                finish();
            }
        }
    }
}
