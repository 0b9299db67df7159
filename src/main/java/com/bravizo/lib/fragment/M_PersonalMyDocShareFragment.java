/*
 * Hosts four share-status pages, all M_PersonalMyDocSharePagerFragment instances each given a
 * classify id, in a ViewPager linked to a TabLayout. A static field holds the instance returned by
 * getInstance; getNewInstance replaces it and m_destory clears it. m_updateDocData passes a
 * refresh to all four pages, m_getPagerIndex maps the current page back to its classify id, and
 * leaving a tab posts a tab-change event on EventBus.
 */
package com.bravizo.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalMyDocInPagerAdapter;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.eventbus.M_ToPersonalMyDocAAndPMDSPF_TabChange;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class M_PersonalMyDocShareFragment extends M_BaseFragment implements TabLayout.OnTabSelectedListener{

    public static M_PersonalMyDocShareFragment m_fragment = null;
    /**
     * Creates the instance on first use; after getNewInstance, later calls return that newer
     * instance until m_destory sets the field to null.
     */
    public static M_PersonalMyDocShareFragment getInstance() {
        if(m_fragment == null)
            m_fragment = new M_PersonalMyDocShareFragment();
        return m_fragment;
    }

    public static M_PersonalMyDocShareFragment getNewInstance() {
        m_fragment = new M_PersonalMyDocShareFragment();
        return m_fragment;
    }

    public static void m_destory() {
        m_fragment = null;
    }

    private View m_fragment_view;
    private TabLayout m_personal_my_doc_in_share_tab;
    private ViewPager m_personal_my_doc_in_share_pager;
    private M_PersonalMyDocInPagerAdapter m_pagerAdapter;
    M_PersonalMyDocSharePagerFragment m_allFragment,m_passFragment,m_waitForCheckFragment,m_unpassFragment;
    List<Fragment> m_fragments = new ArrayList<>();
    List<String> m_strs = new ArrayList<>();
    private M_ToPersonalMyDocAAndPMDSPF_TabChange m_personalMyDocShareFragment_tabChange;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the layout is kept across view recreations; the four pages and the pager adapter
        // are created anew on every call.
        if(m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_personal_my_doc_share,null);
        }

        m_personal_my_doc_in_share_tab = m_bindView(getActivity(),m_fragment_view,R.id.personal_my_doc_in_share_tab);
        m_personal_my_doc_in_share_pager = m_bindView(getActivity(),m_fragment_view,R.id.personal_my_doc_in_share_pager);

        m_allFragment = new M_PersonalMyDocSharePagerFragment();
        m_allFragment.setM_classify_id("all");

        m_waitForCheckFragment = new M_PersonalMyDocSharePagerFragment();
        m_waitForCheckFragment.setM_classify_id("checking");

        m_unpassFragment = new M_PersonalMyDocSharePagerFragment();
        m_unpassFragment.setM_classify_id("checkfail");

        m_passFragment = new M_PersonalMyDocSharePagerFragment();
        m_passFragment.setM_classify_id("sharesuccess");

        // m_fragments, the titles in m_strs and the cases in m_getPagerIndex share one order:
        // position 0 is "all", 1 "checking", 2 "checkfail", 3 "sharesuccess".
        m_fragments.clear();
        m_fragments.add(m_allFragment);
        m_fragments.add(m_waitForCheckFragment);
        m_fragments.add(m_unpassFragment);
        m_fragments.add(m_passFragment);

        m_strs.clear();
        m_strs.add("全部");
        m_strs.add("分享中");
        m_strs.add("分享失败");
        m_strs.add("分享成功");

        m_pagerAdapter = new M_PersonalMyDocInPagerAdapter(getChildFragmentManager(),m_fragments,m_strs);

        m_personal_my_doc_in_share_pager.setAdapter(m_pagerAdapter);
        m_personal_my_doc_in_share_tab.setupWithViewPager(m_personal_my_doc_in_share_pager);
        // Setting this listener makes onTabUnselected below run on every switch, so the tab-change
        // event is posted.
        m_personal_my_doc_in_share_tab.setOnTabSelectedListener(this);

        // One event object is created per view and reused for every post.
        m_personalMyDocShareFragment_tabChange = new M_ToPersonalMyDocAAndPMDSPF_TabChange();

        return  m_fragment_view;
    }

    /**
     * Requires onCreateView to have run, since the four page fields are assigned there; every page
     * is refreshed whichever tab is visible.
     */
    public void m_updateDocData(M_Doc doc_new, String m_private_type) {
        m_allFragment.m_updateDocData(doc_new,m_private_type);
        m_waitForCheckFragment.m_updateDocData(doc_new,m_private_type);
        m_unpassFragment.m_updateDocData(doc_new,m_private_type);
        m_passFragment.m_updateDocData(doc_new,m_private_type);
    }

    public String m_getPagerIndex() {
        String index = "";
        //all 全部 checking 分享中 checkfail 分享失败 sharesuccess 分享成功
        switch (m_personal_my_doc_in_share_pager.getCurrentItem()) {
            case 0: {
                index = "all";
                break;
            }
            case 1: {
                index = "checking";
                break;
            }
            case 2: {
                index = "checkfail";
                break;
            }
            case 3: {
                index = "sharesuccess";
                break;
            }
        }

        return index;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Fires once per switch, for the tab being left, so subscribers can drop state tied to the
        // previous page.
        EventBus.getDefault().post(m_personalMyDocShareFragment_tabChange);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
