// REPLACEMENT for ConvenientBanner 2.x (com.bigkoo.convenientbanner, not served).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Replacement for ConvenientBanner 2.x's Holder (com.bigkoo.convenientbanner, not served): makes
 * the view of one banner page and fills it with that page's data.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
