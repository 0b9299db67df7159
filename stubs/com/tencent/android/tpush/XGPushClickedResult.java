// STAND-IN for the XG push SDK (not served; no push service here).
package com.tencent.android.tpush;

/**
 * Stand-in for XG push's XGPushClickedResult (the SDK is not served): a tap on a notification;
 * action type 0 is a click, 2 a dismissal.
 */
public class XGPushClickedResult {

    private final long m_actionType;
    private final String m_customContent;

    public XGPushClickedResult(long actionType, String customContent) {
        m_actionType = actionType;
        m_customContent = customContent;
    }

    public long getActionType() {
        return m_actionType;
    }

    public String getCustomContent() {
        return m_customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + m_actionType + ", customContent=" + m_customContent + "]";
    }
}
