// REPLACEMENT for ConvenientBanner 2.x (com.bigkoo.convenientbanner, not served).
package com.bigkoo.convenientbanner.holder;

/**
 * Replacement for ConvenientBanner 2.x's CBViewHolderCreator (not served): makes a new Holder for
 * each banner page.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
