/*
 * Declares a view contract that is generic in its presenter type and includes showing and hiding a
 * waiting indicator.
 */
package com.bravizo.lib;

public interface BaseView<T> {
    /**
     * 设置view对应的presenter
     * @param p_presenter
     */
    void setPresenter(T p_presenter);

    /**
     * 显示等待框
     */
    void m_showWaitting();

    /**
     * 隐藏等待框
     */
    void m_hideWaitting();
}
