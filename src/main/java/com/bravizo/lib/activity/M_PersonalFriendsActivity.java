/*
 * Shows two friend lists in tabs backed by a ViewPager, with page 0 for people the user follows
 * and page 1 for followers. An analytics event is logged when a tab is selected, and once on open.
 * The search button opens friend search only when a network is available. On destroy, a static
 * cleanup is called on both fragment classes.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalFriendsPagerAdapter;
import com.bravizo.lib.fragment.M_PersonalFriendsFollowMeFragment;
import com.bravizo.lib.fragment.M_PersonalFriendsMyFollowFragment;
import com.bravizo.lib.util.M_BaseUtil;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

/*
    个人中心-我的好友
 */
public class M_PersonalFriendsActivity extends M_BaseActivity {

    M_PersonalFriendsPagerAdapter m_friendsPagerAdapter;

    private ViewPager m_personal_friends_pager;

    private TabLayout m_personal_friends_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_friends);

        m_initView();

        // Uses the support FragmentManager, so the adapter manages the two list fragments.
        m_friendsPagerAdapter = new M_PersonalFriendsPagerAdapter(getSupportFragmentManager());
        m_personal_friends_pager.setAdapter(m_friendsPagerAdapter);

        m_personal_friends_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    MobclickAgent.onEvent(M_PersonalFriendsActivity.this, "personal_my_friend_my_follow_click");
                } else if (position == 1) {
                    MobclickAgent.onEvent(M_PersonalFriendsActivity.this, "personal_my_friend_follow_me_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Linked after the adapter is set, so the tabs are built from the adapter's pages.
        m_personal_friends_tab.setupWithViewPager(m_personal_friends_pager);

        // Logs the first tab by hand, because the pager opens on page 0 without firing
        // onPageSelected.
        MobclickAgent.onEvent(this, "personal_my_friend_my_follow_click");

    }

    /*
    初始化界面
    */
    private void m_initView() {

        m_personal_friends_tab = (TabLayout) findViewById(R.id.personal_friends_tab);
        m_personal_friends_pager = (ViewPager) findViewById(R.id.personal_friends_pager);

        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.friends_search).setOnClickListener(this::onSearchBtnClick);

    }

    private void m_goBack(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy on both fragment classes' static m_destory methods.
        M_PersonalFriendsFollowMeFragment.m_destory();
        M_PersonalFriendsMyFollowFragment.m_destory();
    }

    /*
        "搜索用户"按钮点击事件
    */
    private void onSearchBtnClick(View v) {
        // Without a network, only the error toast is shown and no event is logged.
        if (M_BaseUtil.isNetworkAvailable()) {
            MobclickAgent.onEvent(this, "personal_my_friend_search_click");
            Intent intent = new Intent(M_PersonalFriendsActivity.this, M_FriendSearchActivity.class);
            startActivity(intent);
        } else {
            m_toast(getString(R.string.network_error));
        }
    }
}
