/*
 * Shows a two-page discovery screen. It inflates its layout once, connects a ViewPager fed by a
 * child-fragment adapter to a sliding tab strip, and switches which action icons are shown as the
 * page changes. Selecting page 0 shows the add-task and search buttons. Any other page shows the
 * add-circle button instead. Each page change logs an analytics event and asks the host activity
 * for a guide picture, and the search button opens the task search activity. Both factory methods
 * share one static field that holds the most recently created instance.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_SearchTaskActivity;
import com.bravizo.lib.adapter.M_DiscoverPagerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.tablayout.M_SlidingTabLayout;
import com.bravizo.lib.util.M_ZLog;
import com.umeng.analytics.MobclickAgent;

public class M_DiscoveryFragment extends M_BaseFragment {
	private View m_fragment_view;
	private M_SlidingTabLayout m_discover_tab;
	private ViewPager m_discover_pager;
	private ImageView m_discover_add_task;
	private ImageView m_discover_add_circle;
	private ImageButton m_discover_task_search;
	
	private M_DiscoverPagerAdapter m_discoverPagerAdapter;


	/**
	 * Always replaces the shared static instance with a new fragment, while getInstance keeps an
	 * existing one.
	 */
	public static M_DiscoveryFragment getNewInstance() {
		m_fragment = new M_DiscoveryFragment();
		return m_fragment;
	}
	
	/**
	 * Creates the shared instance only on the first call and then returns that same object until
	 * getNewInstance replaces it.
	 */
	public static M_DiscoveryFragment getInstance() {
		if (m_fragment==null) {
			m_fragment = new M_DiscoveryFragment();
		}
		return m_fragment;
	}
	
	public static M_DiscoveryFragment m_fragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		M_ZLog.log("\u521d\u59cb\u5316doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		// The inflated view is kept in a field, so a later call returns the same view tree and
		// only the bindings and listeners below are set up again.
		if (m_fragment_view == null) {
			m_fragment_view = inflater.inflate(R.layout.fragment_discover, null);
		}
		
		m_discover_tab = m_bindView(getActivity(), m_fragment_view, R.id.discover_tab);
		m_discover_pager = m_bindView(getActivity(), m_fragment_view, R.id.discover_pager);
		m_discover_add_task = m_bindView(getActivity(), m_fragment_view, R.id.discover_add_task);
		m_discover_add_circle = m_bindView(getActivity(), m_fragment_view, R.id.discover_add_circle);
		m_discover_task_search = m_bindView(getActivity(), m_fragment_view, R.id.discover_task_search);
		
		// The search button is looked up again here only to attach m_search; it is the same view
		// stored in m_discover_task_search.
		m_bindView(getActivity(), m_fragment_view, R.id.discover_task_search).setOnClickListener(this::m_search);
		
		// Clearing first keeps a repeated onCreateView on the cached view from adding a second
		// page listener to the pager.
		m_discover_pager.clearOnPageChangeListeners();
		m_discover_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				// Page 0 is the task page and every other index counts as the circle page, so
				// tasks use guide picture entry 2 and circles use entry 1.
				if(i == 0){
					MobclickAgent.onEvent(getActivity(), "discover_task");
					m_discover_add_task.setVisibility(View.VISIBLE);
					m_discover_add_circle.setVisibility(View.GONE);
					m_discover_task_search.setVisibility(View.VISIBLE);
					((M_BaseActivity)getActivity()).m_showGuidePic(M_AppContext.INTRODUCE_PICTURE[2], M_AppContext.INTRODUCE_PICTURE_KEY[2]);
				}else{
					MobclickAgent.onEvent(getActivity(), "discover_circle");
					m_discover_add_circle.setVisibility(View.VISIBLE);
					m_discover_add_task.setVisibility(View.GONE);
					m_discover_task_search.setVisibility(View.GONE);
					((M_BaseActivity)getActivity()).m_showGuidePic(M_AppContext.INTRODUCE_PICTURE[1], M_AppContext.INTRODUCE_PICTURE_KEY[1]);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		m_discoverPagerAdapter = new M_DiscoverPagerAdapter(getChildFragmentManager());
		m_discover_pager.setAdapter(m_discoverPagerAdapter);

		m_discover_tab.setViewPager(m_discover_pager);

		return m_fragment_view;
	}
	
	/**
	 * Handles clicks on the search button: it logs an analytics event, then starts the task search
	 * activity from the host activity.
	 */
	public void m_search(View v) {
		MobclickAgent.onEvent(getActivity(), "discover_task_search");
		Intent intent = new Intent(getActivity(), M_SearchTaskActivity.class);
		getActivity().startActivity(intent);
	}
}
