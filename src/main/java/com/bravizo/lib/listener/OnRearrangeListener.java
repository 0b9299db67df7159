/*
 * Callback taking the from and to positions of an item that is moved.
 */
package com.bravizo.lib.listener;

/**
 * @Description 重新排列
 */

public interface OnRearrangeListener {
    void onRearrange(int fromPosition, int toPosition);
}
