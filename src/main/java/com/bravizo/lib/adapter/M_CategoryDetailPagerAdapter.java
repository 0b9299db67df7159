/*
 * Serves a fixed list of category detail fragments as ViewPager pages, with tab titles taken from
 * a parallel names list at the same index. The page count comes from the fragment list, so the
 * names list needs at least as many entries.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_CategoryDetailPagerFragment;

import java.util.List;

public class M_CategoryDetailPagerAdapter extends FragmentPagerAdapter {
    private List<M_CategoryDetailPagerFragment> m_fragments;
    private List<String> m_names;

    public M_CategoryDetailPagerAdapter(FragmentManager fm,
                                        List<M_CategoryDetailPagerFragment> fragments, List<String> names) {
        super(fm);
        this.m_fragments = fragments;
        this.m_names = names;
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
        // A null or empty name falls back to the fixed "全部" label instead of leaving the tab
        // blank.
        if (m_names.get(position) == null || m_names.get(position).length() == 0)
            return "全部";

        return m_names.get(position);
    }

}
