// REPLACEMENT for ToxicBakery DefaultTransformer (served build targets the old support library).
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Replacement for ToxicBakery's DefaultTransformer (the served build implements the old support
 * library's PageTransformer, not androidx's): the plain slide. Each page is reset to no rotation,
 * scale 1 and no translation, and pages wholly off screen are hidden (alpha 0), as the library's
 * base transformer does before the default (empty) transform.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        page.setTranslationX(0);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
