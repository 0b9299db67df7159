// STAND-IN for the Umeng share SDK (not served; no WeChat/QQ client or share service here).
package com.umeng.socialize.media;

/**
 * Stand-in for Umeng share's BaseMediaObject (the Umeng share SDK is not served): the title and
 * description that UMImage and UMWeb carry.
 */
public abstract class BaseMediaObject {

    private String m_title;
    private String m_description;

    public void setTitle(String title) {
        m_title = title;
    }

    public String getTitle() {
        return m_title;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getDescription() {
        return m_description;
    }
}
