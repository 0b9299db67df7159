/*
 * Pages a caller-supplied list of fragments with titles from a parallel list. The page count comes
 * from the fragment list alone.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class M_PersonalMyDocInPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order, and the source of the count.
     */
    private List<Fragment> m_fragments;
    /**
     * Read by the same index as m_fragments, so it needs at least as many entries; a shorter list
     * makes get throw IndexOutOfBoundsException.
     */
    private List<String> m_strs;
    public M_PersonalMyDocInPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> strs) {
        super(fm);
        m_fragments=fragments;
        m_strs=strs;
    }

    @Override
    public Fragment getItem(int pos) {
        return m_fragments.get(pos);
    }

    @Override
    public int getCount() {
        return m_fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int pos) {

        // 在这里设置每个Item的标题

        return m_strs.get(pos);

    }
}
