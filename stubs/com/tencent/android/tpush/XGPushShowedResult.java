// STAND-IN for the XG push SDK (not served; no push service here).
package com.tencent.android.tpush;

/** Stand-in for XG push's XGPushShowedResult (the SDK is not served): a notification that was shown. */
public class XGPushShowedResult {

    private final long m_msgId;
    private final String m_title;
    private final String m_content;
    private final String m_activity;
    private final int m_notificationActionType;

    public XGPushShowedResult(long msgId, String title, String content, String activity, int notificationActionType) {
        m_msgId = msgId;
        m_title = title;
        m_content = content;
        m_activity = activity;
        m_notificationActionType = notificationActionType;
    }

    public long getMsgId() {
        return m_msgId;
    }

    public String getTitle() {
        return m_title;
    }

    public String getContent() {
        return m_content;
    }

    public String getActivity() {
        return m_activity;
    }

    public int getNotificationActionType() {
        return m_notificationActionType;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + m_msgId + ", title=" + m_title + ", content=" + m_content
                + ", activity=" + m_activity + ", notificationActionType=" + m_notificationActionType + "]";
    }
}
