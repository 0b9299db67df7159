/*
 * Feeds a two-page pager. Page 0 holds the suggested-documents fragment and page 1 the
 * suggested-booklists fragment, each obtained from its getInstance.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_HomeSuggestBooksFragment;
import com.bravizo.lib.fragment.M_HomeSuggestDocsFragment;

public class M_HomeSuggestPagerAdapter extends FragmentPagerAdapter {

    public M_HomeSuggestPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return M_HomeSuggestDocsFragment.getInstance();
            case 1:
                return M_HomeSuggestBooksFragment.getInstance();
        }
        // Any position other than 0 or 1 falls back to the documents fragment.
        return M_HomeSuggestDocsFragment.getInstance();

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order: position 1 is the booklists tab and every other position
        // is the documents tab.
        if (position == 1) {
            return "推荐文辑";
        }
        return "推荐文档";
    }

}
