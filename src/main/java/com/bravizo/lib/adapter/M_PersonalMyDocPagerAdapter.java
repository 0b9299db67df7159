/*
 * Two-tab pager that shows M_PersonalMyDocPrivateFragment at position 0 and
 * M_PersonalMyDocShareFragment at any other position. The constructor calls getNewInstance on both
 * fragment classes, and after that getItem fetches them through getInstance.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_PersonalMyDocPrivateFragment;
import com.bravizo.lib.fragment.M_PersonalMyDocShareFragment;

public class M_PersonalMyDocPagerAdapter extends FragmentPagerAdapter {
    public M_PersonalMyDocPagerAdapter(FragmentManager fm) {
        super(fm);

        // These run before any getItem call, so creating the adapter comes before paging.
        M_PersonalMyDocPrivateFragment.getNewInstance();
        M_PersonalMyDocShareFragment.getNewInstance();
    }

    @Override
    public Fragment getItem(int pos) {
        // 在getItem方法中根据不同位置pos返回不同Fragment即可
        switch (pos) {
            case 0:
                return M_PersonalMyDocPrivateFragment.getInstance();
            default:
                return M_PersonalMyDocShareFragment.getInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // 在这里设置每个Item的标题
        switch (pos) {
            case 0:
                return "私有文档";
            default:
                return "公开文档";
        }
    }
}
