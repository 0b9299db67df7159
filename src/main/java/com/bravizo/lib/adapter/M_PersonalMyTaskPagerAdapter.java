/*
 * Supplies the two tabs of the personal task screen, published tasks at position 0 and followed
 * tasks at position 1, from the fragments' shared singleton instances, and records an analytics
 * event whenever the visible tab changes. Any other position falls back to the published-tasks
 * fragment and title.
 */
package com.bravizo.lib.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravizo.lib.fragment.M_PersonalMyTaskCollectFragment;
import com.bravizo.lib.fragment.M_PersonalMyTaskCreateFragment;
import com.umeng.analytics.MobclickAgent;

public class M_PersonalMyTaskPagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts at -1 so the first page shown is always recorded; afterwards an event fires only when
     * the primary position changes, since the pager calls setPrimaryItem repeatedly for the same
     * page.
     */
    private int mTrackedPosition = -1;

    public M_PersonalMyTaskPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return M_PersonalMyTaskCreateFragment.getInstance();
            case 1:
                return M_PersonalMyTaskCollectFragment.getInstance();
        }

        return M_PersonalMyTaskCreateFragment.getInstance();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != mTrackedPosition) {
            mTrackedPosition = position;
            MobclickAgent.onEvent(container.getContext(), position == 1
                    ? "personal_my_task_collected_click" : "personal_my_task_created_click");
        }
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
