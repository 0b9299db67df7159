/*
 * Fixed three-tab pager for the personal index page: position 0 shows the holdings fragment,
 * position 1 the recent-reading fragment, and any other position the state fragment, each from its
 * getInstance. getPageTitle uses the same order, with 馆藏, 最近阅读 and 动态 as the titles, so a change
 * to one switch must be matched in the other.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_PersonalIndexHoldingsFragment;
import com.bravizo.lib.fragment.M_PersonalIndexRecentFragment;
import com.bravizo.lib.fragment.M_PersonalIndexStateFragment;

public class M_PersonalIndexPagerAdapter extends FragmentPagerAdapter {

    public M_PersonalIndexPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {

        // 在getItem方法中根据不同位置pos返回不同Fragment即可

        switch (pos) {

            case 0:
                return M_PersonalIndexHoldingsFragment.getInstance();

            case 1:

                return M_PersonalIndexRecentFragment.getInstance();

            // With a count of 3, only position 2 reaches this branch in normal paging.
            default:

                return M_PersonalIndexStateFragment.getInstance();
        }

    }

    @Override

    public int getCount() {

        return 3;

    }


    @Override

    public CharSequence getPageTitle(int pos) {

        // 在这里设置每个Item的标题

        switch (pos) {

            case 0:

                return "馆藏";

            case 1:

                return "最近阅读";

            default:

                return "动态";

        }

    }
}
