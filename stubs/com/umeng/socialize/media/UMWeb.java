// STAND-IN for the Umeng share SDK (not served; no WeChat/QQ client or share service here).
package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share's UMWeb (the Umeng share SDK is not served): a web page link to share,
 * with title, description and thumbnail.
 */
public class UMWeb extends BaseMediaObject {

    private final String m_url;
    private UMImage m_thumb;

    public UMWeb(String url) {
        m_url = url;
    }

    public String toUrl() {
        return m_url;
    }

    public void setThumb(UMImage thumb) {
        m_thumb = thumb;
    }

    public UMImage getThumbImage() {
        return m_thumb;
    }
}
