/*
 * Handles the Tencent XG push SDK's callbacks: registration, unregistration, tag set and delete
 * results, notification shown and clicked events, and pass-through text messages. Most callbacks
 * build a status text from the error code or the SDK result, log it under LogTag and pass it to
 * show. onTextMessage is the one callback that posts a system notification itself. Tapping that
 * notification broadcasts the message's custom content to M_PushActionReceiver, and each
 * notification takes its request code and id from the static counter.
 */
package com.bravizo.lib.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bravizo.lib.R;
import com.bravizo.lib.po.XGNotification;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_JPushReceiver extends XGPushBaseReceiver {
	// 以下是Log Tag
	public static final String LogTag = "TPushReceiver";

	/**
	 * One intent is reused by every onNotifactionShowedResult call, and it carries only the action
	 * string with no extras.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	
	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        // Copies the shown notification's id, title, content, action type and activity into a
        // record, stamped with the current local time in a 24-hour "yyyy-MM-dd HH:mm:ss" pattern.
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
        notific.setActivity(notifiShowedRlt.getActivity());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        notific.setUpdate_time(format.format(Calendar.getInstance().getTime()));
        context.sendBroadcast(intent);
        
        String show = "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString();
        show(context,show);
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		
		// Any code other than SUCCESS is appended to the failure text unchanged.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
		
	}

	// 设置tag
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		// The tag name is wrapped in double quotes, so an empty or null tag still shows up visibly
		// in the log text.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	// 删除tag
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

		
	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action types other than 0 and 2 leave text empty, so only the custom-content lookup
		// below runs and an empty line is logged.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
			String customContentString=message.getCustomContent();
			if(customContentString!=null&&customContentString.length()>0){
				JSONObject parserJson;
				try {
					parserJson=new JSONObject(customContentString);
				} catch (JSONException e) {
					e.printStackTrace();	
				}
			}
			
		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
			
		}
		
		// 获取自定义key-value
		String customContentString = message.getCustomContent();
		// isNull is true both when "key" is absent and when it holds JSON null, so getString only
		// runs on a real value. Malformed JSON is printed and skipped, and the status text is
		// still logged.
		if (customContentString != null && customContentString.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContentString);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
		
	}

	// 注册回调，注册成功或者失败都调用
	// context上下文
	// errorCode错误码，0表示注册成功，非0表示有错误发生
	// message注册结果
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// errorCode 0 means success; both texts start with the SDK result's string form.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			//---register success get token-----
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	    show(context, text);

		
	}

	
	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text ="收到消息:" + message.toString();
		//在info 里面获取custom传的数据
		String customContentString = message.getCustomContent();
		// Same lookup as in the click callback; a parse failure here does not stop the
		// notification below from being posted.
		if (customContentString != null && customContentString.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContentString);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
        NotificationManager noticeManager  = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // Android 8 起通知须属于一个渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the user's settings, so repeating
            // this for every message is harmless.
            noticeManager.createNotificationChannel(new NotificationChannel("XINGE", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("XINGE");
        }
        // The action matches M_PushActionReceiver.ON_DOC88_NOTIFICATION_CLICK, so a tap reaches
        // that receiver's onReceive with the raw custom-content JSON under "data", which may be
        // null or empty.
        Intent clickIntent = new Intent(M_PushActionReceiver.ON_DOC88_NOTIFICATION_CLICK);
        // Android 8 起隐式广播不再送达清单中注册的接收者，限定本应用
        clickIntent.setPackage(context.getPackageName());
        clickIntent.putExtra("data",customContentString);
        // 每条通知使用独立的请求码，避免点击旧通知时拿到新消息的数据
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,m_notification_id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(message.getTitle());
        builder.setContentText(message.getContent());
        builder.setTicker(message.getTitle());
        
        // With auto-cancel, the notification is removed when tapped, as the click broadcast fires.
        builder.setSmallIcon(R.mipmap.ic_launcher)
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true);
        
        Notification notification = builder.getNotification();
        // The tag "XINGE" together with the counter identifies the notification. The id changes
        // for each message, for example 1 then 2, so a second message adds a new entry instead of
        // replacing the first.
        noticeManager.notify("XINGE",m_notification_id, notification);
        m_notification_ids.add(m_notification_id);
        // The counter is incremented only after notify, so each message's request code and
        // notification id are the same number.
        m_notification_id++;
	}
	/**
	 * The counter is static, so all instances of this receiver in the process share it, and it
	 * starts again at 1 when the process restarts.
	 */
	private static int m_notification_id = 1;
	
	private List<Integer> m_notification_ids = new ArrayList<Integer>();

	private void show(Context context, String text) {
	}

}
