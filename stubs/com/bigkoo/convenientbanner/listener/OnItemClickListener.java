// REPLACEMENT for ConvenientBanner 2.x (com.bigkoo.convenientbanner, not served).
package com.bigkoo.convenientbanner.listener;

/**
 * Replacement for ConvenientBanner 2.x's OnItemClickListener (not served): hears a tap on the page
 * at this position of the banner's data.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
