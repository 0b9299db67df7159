// STAND-IN for the XG push SDK (not served; no push service here).
package com.tencent.android.tpush;

/** Stand-in for XG push's XGPushTextMessage (the SDK is not served): a pass-through (in-app) message. */
public class XGPushTextMessage {

    private final String m_title;
    private final String m_content;
    private final String m_customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        m_title = title;
        m_content = content;
        m_customContent = customContent;
    }

    public String getTitle() {
        return m_title;
    }

    public String getContent() {
        return m_content;
    }

    public String getCustomContent() {
        return m_customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + m_title + ", content=" + m_content + ", customContent=" + m_customContent + "]";
    }
}
