/*
 * Serves a single ViewPager page, the fragment from M_DiscoveryTaskFragment.getInstance(), for any
 * position. With a count of 1, only position 0 is requested, so it gets the first title.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_DiscoveryTaskFragment;

public class M_DiscoverPagerAdapter extends FragmentPagerAdapter {


    public M_DiscoverPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        return M_DiscoveryTaskFragment.getInstance();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position other than 1 gets "任务大厅".
        if(position != 1){
            return "任务大厅";
        }
        return "道客圈";
    }
}
