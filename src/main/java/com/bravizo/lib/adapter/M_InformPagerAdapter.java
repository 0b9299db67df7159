/*
 * Supplies a fixed two-page fragment pager: position 0 shows M_InformDocFragment.getInstance() and
 * position 1 shows M_InformRightFragment.getInstance(), each with its own fixed title.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_InformDocFragment;
import com.bravizo.lib.fragment.M_InformRightFragment;

public class M_InformPagerAdapter extends FragmentPagerAdapter {

    public M_InformPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return M_InformDocFragment.getInstance();

            // Every position other than 0 maps here, which covers position 1 given getCount of 2.
            default:
                return M_InformRightFragment.getInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same split: position 0 gets the first label and every other position
        // the second.
        return position == 0 ? "举报文档" : "侵权举报";
    }
}
