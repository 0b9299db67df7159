/*
 * Shows two fragment pages in a ViewPager with matching tabs, paged by M_InformPagerAdapter over
 * the support fragment manager. On destroy it calls the static m_destory of M_InformDocFragment
 * and M_InformRightFragment after the superclass teardown.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_InformPagerAdapter;
import com.bravizo.lib.fragment.M_InformDocFragment;
import com.bravizo.lib.fragment.M_InformRightFragment;
import com.google.android.material.tabs.TabLayout;

public class M_InformActivity extends M_BaseActivity{

	ViewPager m_infor_pager;
	M_InformPagerAdapter m_informPagerAdapter;
	TabLayout m_infor_tab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
		m_infor_pager = (ViewPager) findViewById(R.id.infor_pager);
		m_infor_tab = (TabLayout) findViewById(R.id.infor_tab);
		findViewById(R.id.back).setOnClickListener(this::back);
		m_informPagerAdapter = new M_InformPagerAdapter(this.getSupportFragmentManager());
		m_infor_pager.setAdapter(m_informPagerAdapter);
		// Tab titles and count come from the pager adapter, so the adapter has to be set before
		// this call.
		m_infor_tab.setupWithViewPager(m_infor_pager);
	}
	public void back(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		M_InformDocFragment.m_destory();
		M_InformRightFragment.m_destory();
	}
}
