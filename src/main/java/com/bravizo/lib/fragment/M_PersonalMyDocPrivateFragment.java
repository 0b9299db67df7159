/*
 * Shows a member's private documents in two swipeable tabs, each backed by
 * M_PersonalMyDocPrivatePagerFragment. The "全部" tab has private type 1 and the "私密分享" tab has
 * private type 2. Each onCreateView builds fresh page fragments and a pager adapter on the child
 * fragment manager, then links the TabLayout to the pager. m_updateDocData forwards a changed
 * document to both pages. m_getPagerIndex turns the current page into its private type. Leaving a
 * tab posts a tab-change event on EventBus.
 */
package com.bravizo.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalMyDocInPagerAdapter;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.eventbus.M_ToPersonalMyDocAAndPMDPPF_TabChange;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class M_PersonalMyDocPrivateFragment extends M_BaseFragment implements TabLayout.OnTabSelectedListener {

    private TabLayout m_personal_my_doc_in_tab;
    private ViewPager m_personal_my_doc_in_pager;
    private View m_fragment_view;
    /**
     * Shared instance: getInstance creates it lazily, getNewInstance replaces it and m_destory
     * clears it.
     */
    public static M_PersonalMyDocPrivateFragment m_fragment = null;
    List<Fragment> m_fragments = new ArrayList<>();
    List<String> m_strs = new ArrayList<>();
    M_PersonalMyDocInPagerAdapter m_pagerAdapter;
    M_PersonalMyDocPrivatePagerFragment m_allFragment;
    M_PersonalMyDocPrivatePagerFragment m_sharedFragment;

    private M_ToPersonalMyDocAAndPMDPPF_TabChange m_ToPersonalMyDocA_AndPMDPPF_tabChange;
    public static M_PersonalMyDocPrivateFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_PersonalMyDocPrivateFragment();
        }
        return m_fragment;
    }

    public static M_PersonalMyDocPrivateFragment getNewInstance() {
        m_fragment = new M_PersonalMyDocPrivateFragment();
        return m_fragment;
    }

    public static void m_destory() {
        m_fragment = null;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused, but pages, adapter and tab wiring are rebuilt
        // on every call.
        if(m_fragment_view == null) {
            m_fragment_view =  inflater.inflate(R.layout.fragment_personal_my_doc, null);
        }
        m_personal_my_doc_in_tab = (TabLayout) m_bindView(getActivity(),m_fragment_view,R.id.personal_my_doc_in_tab);
        m_personal_my_doc_in_pager = (ViewPager) m_bindView(getActivity(),m_fragment_view,R.id.personal_my_doc_in_pager);

        m_allFragment = new M_PersonalMyDocPrivatePagerFragment();
        m_allFragment.setM_private_type(1);

        m_sharedFragment = new M_PersonalMyDocPrivatePagerFragment();
        m_sharedFragment.setM_private_type(2);


        // The lists are cleared first so repeated onCreateView calls do not stack duplicate pages.
        // The add order sets tab order, which m_getPagerIndex relies on.
        m_fragments.clear();
        m_strs.clear();
        m_fragments.add(m_allFragment);
        m_fragments.add(m_sharedFragment);
        m_strs.add("全部");
        m_strs.add("私密分享");
        // The pages are nested fragments, so they are managed by this fragment's child fragment
        // manager.
        m_pagerAdapter = new M_PersonalMyDocInPagerAdapter(getChildFragmentManager(),m_fragments,m_strs);

        m_personal_my_doc_in_pager.setAdapter(m_pagerAdapter);
        m_personal_my_doc_in_tab.setupWithViewPager(m_personal_my_doc_in_pager);
        m_personal_my_doc_in_tab.setOnTabSelectedListener(this);

        // One event object is created per view creation and posted again on every tab change.
        m_ToPersonalMyDocA_AndPMDPPF_tabChange = new M_ToPersonalMyDocAAndPMDPPF_TabChange();
        return m_fragment_view;
    }


    /**
     * Both page fields are set only in onCreateView, so this must be called after the view is
     * created. Each page receives the same document and private value.
     */
    public void m_updateDocData(M_Doc m_doc, int m_private){
        m_allFragment.m_updateDocData(m_doc, m_private);
        m_sharedFragment.m_updateDocData(m_doc, m_private);
    }

    /**
     * Maps pager position to its page's private type: 0→1, 1→2, 2→2, and any other position →0.
     */
    public int m_getPagerIndex(){
        int currentIndex = m_personal_my_doc_in_pager.getCurrentItem();
        int index = 0;
        switch (currentIndex){
            case 0:
                index = 1;

                break;
            case 1:
                index = 2;

                break;
            case 2:
                index = 2;
                break;
        }
        return index;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Switching tabs unselects the old tab, so each switch posts the event once. Reselecting
        // the current tab posts nothing.
        EventBus.getDefault().post(m_ToPersonalMyDocA_AndPMDPPF_tabChange);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
