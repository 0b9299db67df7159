/*
 * Shows the user's reward tasks in tabbed pages and lets them create new ones. onCreate gives the
 * ViewPager its adapter and links the TabLayout to it. The add button fades in a menu over a
 * backdrop. Each menu item logs an analytics event, fades the menu out and opens
 * M_TaskPublishActivity with a type extra under request 723. A successful publish reloads the
 * create fragment's list and opens the payment screen under request 724, and a successful payment
 * reloads the list again.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalMyTaskPagerAdapter;
import com.bravizo.lib.fragment.M_PersonalMyTaskCollectFragment;
import com.bravizo.lib.fragment.M_PersonalMyTaskCreateFragment;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 积分悬赏界面
 */
public class M_PersonalMyTaskActivity extends M_BaseActivity {
	private TabLayout m_personal_my_task_tab;
	private ViewPager m_personal_my_task_pager;
	M_PersonalMyTaskPagerAdapter m_friendsPagerAdapter;
	private View m_hide_view;
	private View m_personal_my_task_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_my_task);
		m_initView();
		m_friendsPagerAdapter = new M_PersonalMyTaskPagerAdapter(getSupportFragmentManager());
		m_personal_my_task_pager.setAdapter(m_friendsPagerAdapter);
		m_personal_my_task_tab.setupWithViewPager(m_personal_my_task_pager);
	
	}
	private void m_initView() {
		m_personal_my_task_tab = (TabLayout)findViewById(R.id.personal_my_task_tab);
		m_personal_my_task_pager = (ViewPager)findViewById(R.id.personal_my_task_pager);
		m_hide_view = findViewById(R.id.hide_view);
		m_personal_my_task_menu = findViewById(R.id.personal_my_task_menu);
		findViewById(R.id.personal_my_task_add_others).setOnClickListener(M_PersonalMyTaskActivity.this::m_onAddOthersClick);
		findViewById(R.id.personal_my_task_add_find).setOnClickListener(M_PersonalMyTaskActivity.this::m_onAddFindClick);
		findViewById(R.id.personal_my_task_add_task).setOnClickListener(M_PersonalMyTaskActivity.this::m_show_menu);
		findViewById(R.id.back).setOnClickListener(M_PersonalMyTaskActivity.this::m_goBack);
	}
	private void m_goBack(View v){
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 724: payment finished
		if(requestCode == 724 && resultCode == 1){
			M_PersonalMyTaskCreateFragment.getInstance().m_reloadTask();
		}
		// 723: task published
		if(requestCode == 723 && resultCode == 1){
			M_PersonalMyTaskCreateFragment.getInstance().m_reloadTask();
		}
		
		// Runs after the reload above, so a published task shows in the list before payment; the
		// payment result comes back here as 724.
		if(requestCode == 723 && resultCode == 1){
			Intent intent = new Intent(M_PersonalMyTaskActivity.this, M_TaskPayInfoActivity.class);
			intent.putExtra("task_id", data.getStringExtra("task_id"));
			intent.putExtra("money", data.getStringExtra("money"));
			intent.putExtra("title", data.getStringExtra("title"));
			M_PersonalMyTaskActivity.this.startActivityForResult(intent, 724);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Fades the backdrop and the menu in over 300 ms each. A tap on the backdrop hides them, but
	 * only while the menu is visible.
	 */
	public void m_show_menu(View view){
		m_hide_view.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(300);
		m_hide_view.startAnimation(alphaAnimation);
		m_personal_my_task_menu.setVisibility(View.VISIBLE);
		alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(300);
		m_personal_my_task_menu.startAnimation(alphaAnimation);
		m_hide_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_personal_my_task_menu.getVisibility() == View.VISIBLE){
					m_hide_menu();
				}
			}
		});
	}
	
	/**
	 * Fades both views out over 300 ms. Each becomes GONE only when its own fade ends, so both
	 * stay laid out during the fade.
	 */
	public void m_hide_menu(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				m_hide_view.setVisibility(View.GONE);
			}
		});
		m_hide_view.startAnimation(alphaAnimation);
		
		// Makes the menu visible before its fade-out runs; onAnimationEnd then sets it GONE.
		m_personal_my_task_menu.setVisibility(View.VISIBLE);
		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				m_personal_my_task_menu.setVisibility(View.GONE);
			}
		});
		alphaAnimation.setDuration(300);
		m_personal_my_task_menu.startAnimation(alphaAnimation);
	
	}
	
	/**
	 * Opens the publish screen with type "find" under request 723, which onActivityResult handles.
	 */
	public void m_onAddFindClick(View view){
		MobclickAgent.onEvent(M_PersonalMyTaskActivity.this, "personal_my_task_create_task_find_doc_click");
		m_hide_menu();
		Intent intent = new Intent(M_PersonalMyTaskActivity.this, M_TaskPublishActivity.class);
		intent.putExtra("type", "find");
		startActivityForResult(intent, 723);
	}

	/**
	 * Same flow as m_onAddFindClick, but with type "other" and its own analytics event.
	 */
	public void m_onAddOthersClick(View view){
		MobclickAgent.onEvent(M_PersonalMyTaskActivity.this, "personal_my_task_create_task_other_doc_click");
		m_hide_menu();
		Intent intent = new Intent(M_PersonalMyTaskActivity.this, M_TaskPublishActivity.class);
		intent.putExtra("type", "other");
		startActivityForResult(intent, 723);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls each fragment class's m_destory once the activity is torn down, since getInstance
		// is reached through the class rather than the adapter.
		M_PersonalMyTaskCreateFragment.m_destory();
		M_PersonalMyTaskCollectFragment.m_destory();
	}
}
