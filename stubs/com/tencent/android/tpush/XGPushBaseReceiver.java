// STAND-IN for the XG push SDK (not served; no push service here).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for XG push's XGPushBaseReceiver (the XG/TPNS SDK and its push service are not served).
 * No push service runs here, so nothing calls this receiver unless something on the device sends
 * it a broadcast; it then hands the broadcast to the callbacks:
 * - action PUSH_MESSAGE: onTextMessage, extras "title", "content", "custom_content";
 * - action FEEDBACK: extra "type" = "register" (extras "errorCode", "token"), "unregister",
 *   "set_tag"/"delete_tag" (extra "tag"), "clicked" (extras "action_type", "custom_content") or
 *   "showed" (extras "msg_id", "title", "content", "activity", "notification_action_type").
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
            return;
        }
        if (!ACTION_FEEDBACK.equals(intent.getAction())) return;
        String type = intent.getStringExtra("type");
        int errorCode = intent.getIntExtra("errorCode", SUCCESS);
        if ("register".equals(type)) {
            onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
        } else if ("unregister".equals(type)) {
            onUnregisterResult(context, errorCode);
        } else if ("set_tag".equals(type)) {
            onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
        } else if ("delete_tag".equals(type)) {
            onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
        } else if ("clicked".equals(type)) {
            onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra("action_type", 0L),
                    intent.getStringExtra("custom_content")));
        } else if ("showed".equals(type)) {
            onNotifactionShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msg_id", 0L),
                    intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getStringExtra("activity"), intent.getIntExtra("notification_action_type", 0)));
        }
    }
}
