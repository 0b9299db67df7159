/*
 * Defines the start and destroy lifecycle hooks that presenter implementations must provide.
 */
package com.bravizo.lib;

public interface BasePresenter {
    /**
     * 启动
     */
    void m_start();

    /**
     * 销毁
     */
    void m_destory();
}
