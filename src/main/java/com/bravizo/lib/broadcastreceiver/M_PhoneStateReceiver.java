/*
 * Pauses, stops and resumes the reader activity's text-to-speech playback around phone calls,
 * doing nothing when M_TxtReaderActivity.getInstance() returns null. An outgoing-call broadcast
 * stops playback, and any other broadcast reads the current call state. Static flags record that a
 * ringing or off-hook state was seen. A later idle state resumes playback only if one of them is
 * set, then clears both.
 */
package com.bravizo.lib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.util.M_ZLog;

public class M_PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStatReceiver";
    /**
     * Static, so the number and flags are shared by every instance of this receiver and persist
     * between broadcasts.
     */
    private static String incoming_number;
    private static boolean incomingFlag = false;
    private static boolean outcomingFlag = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        //捕获电话的各种状态
        //如果是拨打电话
        String ac = intent.getAction();
        M_ZLog.log("M_PhoneStateReceiver action: " + intent.getAction());
        M_ZLog.log("M_PhoneStateReceiver getResultData: " + this.getResultData());
        if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){

            incomingFlag = false;
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            M_ZLog.log(TAG, "call OUT:" + phoneNumber);
            if (M_TxtReaderActivity.getInstance() != null) {
                // This path stops playback rather than pausing it; if an off-hook state follows,
                // the later idle state still calls resume.
                M_TxtReaderActivity.getInstance().m_baiduTTSStop();
            }

        }
        //如果是来电
        else {
            // The call state comes from TelephonyManager at delivery time, not from the intent's
            // extras.
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            M_ZLog.log("电话状态" + tManager.getCallState());
            switch (tManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingFlag = true;//来电
                    incoming_number = intent.getStringExtra("incoming_number");
                    M_ZLog.log(TAG, "RINGING :" + incoming_number);
                    if (M_TxtReaderActivity.getInstance() != null) {
                        M_TxtReaderActivity.getInstance().m_baiduTTSPause();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    outcomingFlag = true;
                    if (M_TxtReaderActivity.getInstance() != null) {
                        M_TxtReaderActivity.getInstance().m_baiduTTSPause();
                    }
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    // An idle state with neither flag set, for example one that follows no call,
                    // leaves playback alone.
                    if (incomingFlag || outcomingFlag) {
                        M_ZLog.log(TAG, "incoming IDLE");
                        incomingFlag = false;
                        outcomingFlag = false;
                        if (M_TxtReaderActivity.getInstance() != null) {
                            M_TxtReaderActivity.getInstance().m_baiduTTSResume();
                        }
                    }
                    break;
            }
        }
    }
}
