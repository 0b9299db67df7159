/*
 * Callbacks fired when a scroll reaches its bottom or top edge.
 */
package com.bravizo.lib.listener;

public interface M_OnBorderListener {

    /**
     * 滑到底部
     */
    void m_onBottom();

    /**
     * 滑到顶部
     */
    void m_onTop();
}
