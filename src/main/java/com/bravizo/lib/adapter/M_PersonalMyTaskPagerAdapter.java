package com.bravizo.lib.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_PersonalMyTaskCollectFragment;
import com.bravizo.lib.fragment.M_PersonalMyTaskCreateFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Two tabs: position 0 is the user's published tasks and position 1 is followed tasks. getCount
 * and getPageTitle must match getItem.
 */
public class M_PersonalMyTaskPagerAdapter extends FragmentPagerAdapter {

    public M_PersonalMyTaskPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                MobclickAgent.onEvent(M_PersonalMyTaskCreateFragment.getInstance().getContext(),
                        "personal_my_task_created_click");
                return M_PersonalMyTaskCreateFragment.getInstance();
            case 1:
                MobclickAgent.onEvent(M_PersonalMyTaskCollectFragment.getInstance().getContext(),
                        "personal_my_task_collected_click");
                return M_PersonalMyTaskCollectFragment.getInstance();
        }

        MobclickAgent.onEvent(M_PersonalMyTaskCreateFragment.getInstance().getContext(),
                "personal_my_task_created_click");
        return M_PersonalMyTaskCreateFragment.getInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "我发布的";
            case 1:
                return "我关注的";
        }
        return "我发布的";
    }

}
