// STAND-IN for the Umeng share SDK (not served; no WeChat/QQ client or share service here).
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Umeng share's UMImage (the Umeng share SDK is not served): an image to share,
 * given as a drawable/mipmap resource id or as a file; it keeps what it was given.
 */
public class UMImage extends BaseMediaObject {

    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final int m_resId;
    private final File m_file;

    public UMImage(Context context, int resId) {
        m_resId = resId;
        m_file = null;
    }

    public UMImage(Context context, File file) {
        m_resId = 0;
        m_file = file;
    }

    /** The resource id given, or 0. */
    public int getResId() {
        return m_resId;
    }

    /** The file given, or null. */
    public File getFile() {
        return m_file;
    }
}
