/*
 * Callback that receives two int positions when a scroll occurs.
 */
package com.bravizo.lib.listener;

public interface M_OnScrollListener {
    void onScrollDo(int pos1, int pos2);
}
