// STAND-IN for the Umeng share SDK (not served; no WeChat/QQ client or share service here).
package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's SHARE_MEDIA (the Umeng share SDK is not served): the share targets
 * the app names.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, MORE
}
