package com.bravizo.lib.po;

/**
 * A push notification as shown: message id, title, content, the activity to open, the action
 * type and the time it was shown.
 */
public class XGNotification {
	private long msg_id;
	private String title;
	private String content;
	private String activity;
	private int notificationActionType;
	private String update_time;

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setNotificationActionType(int notificationActionType) {
		this.notificationActionType = notificationActionType;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
