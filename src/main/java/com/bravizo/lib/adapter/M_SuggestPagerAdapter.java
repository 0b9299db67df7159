/*
 * Supplies a two-tab pager: tab 0 holds the fragment from M_SuggestDocsFragment.getInstance and
 * tab 1 the one from M_SuggestBooksFragment.getInstance. getItem and getPageTitle fall back to the
 * tab-0 fragment and title for any other position, while getCount fixes the tab count at two.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_SuggestBooksFragment;
import com.bravizo.lib.fragment.M_SuggestDocsFragment;

public class M_SuggestPagerAdapter extends FragmentPagerAdapter {

    public M_SuggestPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return M_SuggestDocsFragment.getInstance();
            case 1:
                return M_SuggestBooksFragment.getInstance();
            default:
                return M_SuggestDocsFragment.getInstance();
        }
    }

    @Override
    public int getCount() {

        // Must match the cases handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "推荐文档";
            case 1:
                return "推荐文辑";
            default:
                return "推荐文档";
        }
    }
}
