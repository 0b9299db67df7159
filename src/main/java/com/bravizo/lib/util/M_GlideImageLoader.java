/*
 * Adapts the banner library's ImageLoader to Picasso: each slide's path is cast to String and
 * loaded into its view.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

public class M_GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Picasso.with(context).load((String) path).into(imageView);
    }
}
