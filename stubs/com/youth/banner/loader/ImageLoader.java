// REPLACEMENT for youth-banner 1.x ImageLoader (not served in this package).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Replacement for youth-banner 1.x's image loader type (com.youth.banner, not served in this
 * package): how a banner puts the image at a path into an ImageView. The app implements it.
 */
public interface ImageLoader {
    void displayImage(Context context, Object path, ImageView imageView);
}
