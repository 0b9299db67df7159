// STAND-IN for the Umeng share SDK (not served; no WeChat/QQ client or share service here).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng share's ShareAction (the Umeng share SDK is not served, and no WeChat/QQ
 * client is reachable): share() hands nothing to a network. It records the share as the last one
 * (getLastShare(): target and media) for whoever needs to see what was shared, then tells the
 * callback onStart and onResult for the target, as the SDK does after a share went through.
 */
public class ShareAction {

    private static volatile ShareAction s_lastShare;

    private final Activity m_activity;
    private SHARE_MEDIA m_platform;
    private BaseMediaObject m_media;
    private UMShareListener m_listener;

    public ShareAction(Activity activity) {
        m_activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        m_platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        m_media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        m_media = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        m_listener = listener;
        return this;
    }

    public void share() {
        s_lastShare = this;
        if (m_listener != null) {
            m_listener.onStart(m_platform);
            m_listener.onResult(m_platform);
        }
    }

    /** The last ShareAction that was shared, or null. */
    public static ShareAction getLastShare() {
        return s_lastShare;
    }

    public Activity getActivity() {
        return m_activity;
    }

    public SHARE_MEDIA getPlatform() {
        return m_platform;
    }

    /** The UMWeb or UMImage shared. */
    public BaseMediaObject getMedia() {
        return m_media;
    }
}
