/*
 * Pairs the View and Presenter interfaces for news publishing; both add nothing to their base
 * types.
 */
package com.bravizo.lib.news.publish;

import com.bravizo.lib.BasePresenter;
import com.bravizo.lib.BaseView;

public class NewsPublishContract {

    public interface View extends BaseView<Presenter> {

    }

    public interface Presenter extends BasePresenter {

    }
}
