/*
 * Pairs a view with a presenter for each of the two booklist lists, created and collected, whose
 * members mirror each other. The presenter drives loading and paging. The view receives rows, the
 * end of the list, a network failure or a parse exception, and clears its rows when asked.
 */
package com.bravizo.lib.personalmybooklist;

import com.bravizo.lib.BasePresenter;
import com.bravizo.lib.BaseView;
import com.bravizo.lib.model.db.M_Booklist;

import java.util.List;

/**
 * 抽象管理类，定义加载书单需要实现的功能
 */
public interface M_PersonalMyBooklist_Contract {
    interface ViewCreated extends BaseView<PresenterCreated> {
        //显示书单
        void m_showCreatedList(List<M_Booklist> MBooklists);
        void m_clearCreatedList();
        //异常
        void m_showCreatedException(Exception e);
        //失败处理
        void m_showCreatedFailure();
        void m_showCreatedLoadEnd();

        void m_destroy_created();

    }

    interface PresenterCreated extends BasePresenter {
        void m_initCreated();

        void m_loadBooklist_created();

        void m_reloadBooklist_created();

    }

    interface ViewCollected extends BaseView<PresenterCollected> {//书单是一个列表
        void m_showCollectedList(List<M_Booklist> M_booklists);
        void m_clearCollectedList();
        //异常
        void m_showCollectedException(Exception e);
        //失败处理
        void m_showCollectedFailure();
        void m_showCollectedLoadEnd();

        void m_destroy_collected();

    }

    /**
     * In the collected presenter, m_initCollected only resets paging, while
     * m_reloadBooklist_collected also clears the view's rows and loads page 1 again.
     */
    interface PresenterCollected extends  BasePresenter{
        void m_initCollected();

        void m_loadBooklist_collected();

        void m_reloadBooklist_collected();

    }
}
