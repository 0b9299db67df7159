/*
 * Supplies the two tabs of the personal booklist pager: position 0 returns the created-lists
 * fragment singleton and any other position the collected-lists singleton, each logging an
 * analytics event.
 */
package com.bravizo.lib.personalmybooklist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.umeng.analytics.MobclickAgent;

public class M_PersonalMyBookListPagerAdapter_VP extends FragmentPagerAdapter {

    public M_PersonalMyBookListPagerAdapter_VP(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                MobclickAgent.onEvent(M_PersonalMyBooklistCreatedFragment_VP.getInstance().getContext(),"personal_my_booklist_created_click");
                fragment = M_PersonalMyBooklistCreatedFragment_VP.getInstance();
                break;
            default:
                MobclickAgent.onEvent(M_PersonalMyBooklistCollectedFragment_VP.getInstance().getContext(),"personal_my_booklist_collected_click");
                fragment = M_PersonalMyBooklistCollectedFragment_VP.getInstance();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with getItem and getPageTitle, where every position from 1 up maps to
        // the collected page.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "我创建的";

            default:
                return "我收藏的";
        }
    }
}
