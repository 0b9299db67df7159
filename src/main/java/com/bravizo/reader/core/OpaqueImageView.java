package com.bravizo.reader.core;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view for page bitmaps, which always cover their whole area. m_needHQ is set once a
 * sharper patch has been drawn into it.
 */
public class OpaqueImageView extends ImageView {
    public boolean m_needHQ;

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
