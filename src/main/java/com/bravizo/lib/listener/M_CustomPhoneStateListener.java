/*
 * Watches telephony events. Service state changes are only logged. When a call starts ringing, it
 * stops text-to-speech on the reader activity if that activity's static instance exists.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.util.M_ZLog;

public class M_CustomPhoneStateListener extends PhoneStateListener {

    private Context mContext;
    public M_CustomPhoneStateListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        M_ZLog.log("M_CustomPhoneStateListener onServiceStateChanged: " + serviceState);
    }

    /**
     *
     * void onCallStateChanged(int state,String incomingNumber)
     * 电话状态改变时的回调函数
     * 来电号码
     * 三种状态：
     * 1、CALL_STATE_RINGING 响铃
     * 2、CALL_STATE_OFFHOOK 摘机（拨打、接听、通话）
     * 3 、CALL_STATE_IDLE  挂机 ;
     *
     * 参数String incomingNumber是来电号码，但要加上权限
     * <uses-permission android:name="android.permission.READ_PHONE_STATE" />
     * */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        M_ZLog.log("M_CustomPhoneStateListener state: " + state + " incomingNumber: " + incomingNumber);
        // Only the ringing state acts; off-hook and idle are logged and ignored, so speech is not
        // resumed when the call ends.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // 响铃
            M_ZLog.log("M_CustomPhoneStateListener onCallStateChanged endCall");
            // getInstance is checked first because it can return null, which avoids a
            // NullPointerException on the stop call.
            if (M_TxtReaderActivity.getInstance() != null) {
                M_TxtReaderActivity.getInstance().m_baiduTTSStop();
            }
        }
    }
}
