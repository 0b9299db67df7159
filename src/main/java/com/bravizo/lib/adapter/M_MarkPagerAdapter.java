/*
 * Supplies a fixed two-page fragment pager, with M_IndicesFragment at position 0 and
 * M_MarkFragment at position 1, each with a fixed tab title.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_IndicesFragment;
import com.bravizo.lib.fragment.M_MarkFragment;

public class M_MarkPagerAdapter extends FragmentPagerAdapter {

    public M_MarkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return M_IndicesFragment.getInstance();
            case 1:
                return M_MarkFragment.getInstance();
            // Any position outside 0 and 1 falls back to M_IndicesFragment.
            default:
                return M_IndicesFragment.getInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The test is on position 1, so position 0 and any other value share the first label.
        return position == 1 ? "书签" : "目录";
    }
}
