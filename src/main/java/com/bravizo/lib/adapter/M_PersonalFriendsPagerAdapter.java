/*
 * Fixed two-tab pager for the friends screen: position 0 shows M_PersonalFriendsMyFollowFragment
 * and position 1 shows M_PersonalFriendsFollowMeFragment, each taken from its getInstance. Titles
 * follow the same order.
 */
package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_PersonalFriendsFollowMeFragment;
import com.bravizo.lib.fragment.M_PersonalFriendsMyFollowFragment;

public class M_PersonalFriendsPagerAdapter extends FragmentPagerAdapter {
    public M_PersonalFriendsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        // 在getItem方法中根据不同位置pos返回不同Fragment即可
        switch (pos) {
            case 0:
                return M_PersonalFriendsMyFollowFragment.getInstance();
            case 1:
                return M_PersonalFriendsFollowMeFragment.getInstance();
            // getCount is 2, so this branch runs only for a position outside 0 and 1, which then
            // gets the first tab's fragment.
            default:
                return M_PersonalFriendsMyFollowFragment.getInstance();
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
            // Position 0 and any other value except 1 get the first tab's title.
            case 1:
                return "关注我的";
            default:
                return "我关注的";
        }
    }
}
