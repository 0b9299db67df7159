/*
 * Serves a fixed list of M_SearchPagerFragment pages to a ViewPager, with each tab title taken
 * from a parallel titles list at the same index.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_SearchPagerFragment;

import java.util.List;

public class M_SearchPagerAdapter extends FragmentPagerAdapter {

    private List<String> m_titles;
    private List<M_SearchPagerFragment> m_fragments;

    public M_SearchPagerAdapter(FragmentManager fm, List<M_SearchPagerFragment> fragments, List<String> titles) {
        super(fm);
        this.m_fragments = fragments;
        this.m_titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return m_fragments.get(position);
    }

    @Override
    public int getCount() {
        return m_fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty title falls back to "全部" (all), so titles null and "Docs" give the tabs
        // "全部" and "Docs". The titles list needs at least as many entries as there are fragments.
        if (m_titles.get(position) == null || m_titles.get(position).length() == 0) {
            return "全部";
        }
        return m_titles.get(position);
    }
}
