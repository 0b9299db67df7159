/*
 * Shows the welcome guide as pages in a ViewPager and, as soon as the screen is created, records
 * in shared preferences that the guide has been seen for this version code. The back_to_main
 * Intent extra, true by default, is passed on to the pager adapter.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_WelcomeGuidePagerAdapter;
import com.bravizo.lib.application.M_AppContext;

/**
 * 欢迎引导页
 */
public class M_WelcomeGuideActivity extends M_BaseActivity {

	private ViewPager m_welcome_guide;
	private M_WelcomeGuidePagerAdapter m_adapter;
	
	private boolean m_back_to_main = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_guide);
		
		setGuided();
		
	
		m_welcome_guide = (ViewPager) findViewById(R.id.welcome_guide);
		m_back_to_main = this.getIntent().getBooleanExtra("back_to_main", true);
		m_adapter = new M_WelcomeGuidePagerAdapter(getSupportFragmentManager(),m_back_to_main);
		m_welcome_guide.setAdapter(m_adapter);

	}

	private void setGuided() {
		SharedPreferences settings = getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key includes the version code, so each new version code starts with no entry; commit
        // writes the change before returning.
        editor.putBoolean("ISFIRSTINTHEVERSION" + M_AppContext.VERSIONCODE, false);
        editor.commit();
	}
}
