/*
 * Hosts the personal booklist screen: a tab strip bound to a two-page pager of created and
 * collected lists, plus an add menu that fades in over an overlay view. onCreate builds new
 * fragment instances and hands one to each presenter, while the pager adapter fetches fragments
 * through their static getInstance accessors. Each add-from entry and the row edit action start
 * activities for a result, and onActivityResult reloads the created lists through the created
 * fragment's presenter when they return the matching result code. Both presenters are released in
 * onDestroy.
 */
package com.bravizo.lib.personalmybooklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_AddBookListFromDoc88Activity;
import com.bravizo.lib.activity.M_AddBookListFromGroupActivity;
import com.bravizo.lib.activity.M_AddBookListFromMyDocActivity;
import com.bravizo.lib.activity.M_BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

public class M_PersonalMyBooklistActivity_VP extends M_BaseActivity {



    /**
     * Created in onCreate after the views are bound; the tab strip reads its page titles from it.
     */
    M_PersonalMyBookListPagerAdapter_VP m_bookPagerAdapter;


    private TabLayout m_personal_my_booklist_tab;
    private ViewPager m_personal_my_booklist_pager;
    private View m_personal_my_booklist_menu;
    /**
     * Overlay shown behind the add menu; tapping it closes the menu while the menu is visible.
     */
    private View m_hide_view;

    private M_PersonalMyBooklist_CreatedPresenter m_createdPresenter;
    private M_PersonalMyBooklist_CollectedPresenter m_collectedPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragment state is not restored, so the pager always shows the fragments bound below.
        super.onCreate(null);
        setContentView(R.layout.activity_personal_my_booklist);
        // Must run before the pager and tab fields are used below, since it assigns them.
        m_initView();

        M_PersonalMyBooklistCreatedFragment_VP createpage_fragment = M_PersonalMyBooklistCreatedFragment_VP.getNewInstance();
        M_PersonalMyBooklistCollectedFragment_VP collectedpage_fragment = M_PersonalMyBooklistCollectedFragment_VP.getNewInstance();

        m_createdPresenter = new M_PersonalMyBooklist_CreatedPresenter(createpage_fragment);
        m_collectedPresenter = new M_PersonalMyBooklist_CollectedPresenter(collectedpage_fragment);

        m_bookPagerAdapter = new M_PersonalMyBookListPagerAdapter_VP(getSupportFragmentManager());
        // The adapter is set before setupWithViewPager so the tabs are built from its two page
        // titles straight away.
        m_personal_my_booklist_pager.setAdapter(m_bookPagerAdapter);

        m_personal_my_booklist_tab.setupWithViewPager(m_personal_my_booklist_pager);

    }

    private void m_initView() {
        m_personal_my_booklist_tab = findViewById(R.id.personal_my_booklist_tab);
        m_personal_my_booklist_pager = findViewById(R.id.personal_my_booklist_pager);
        m_hide_view = findViewById(R.id.hide_view);
        m_personal_my_booklist_menu = findViewById(R.id.personal_my_booklist_menu);
        findViewById(R.id.personal_my_booklist_add_fro_doc88).setOnClickListener(this::m_onAddFromDoc88);
        findViewById(R.id.personal_my_booklist_add_fro_mydoc).setOnClickListener(this::m_onAddFromMydoc);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.personal_my_booklist_add_booklist).setOnClickListener(this::m_show_menu);
        findViewById(R.id.personal_my_booklist_add_fro_group).setOnClickListener(this::m_onAddFromGroup);
    }

    private void m_goBack(View view) {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenters are torn down after the base class's destroy; onCreate always assigns both,
        // so neither is null here.
        m_createdPresenter.m_destory();
        m_collectedPresenter.m_destory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three add-from screens use request code 716 (result 1), the edit screen opened from a
        // row's more menu uses 715 (result 2); other results are ignored.
        if((requestCode==716&&resultCode==1)||(requestCode==715&&resultCode==2)){
//       创建文辑加入成功，刷新我创建的文辑
            M_PersonalMyBooklistCreatedFragment_VP.getInstance().get_Presenter().m_reloadBooklist_created();
        }
    }
    /**
     * Shows the overlay and menu and fades both in from transparent over 300 ms; the overlay's
     * click listener is set again on each show.
     */
    private void m_show_menu(View view) {
        m_hide_view.setVisibility(View.VISIBLE);
        //透明度渐变动画
        AlphaAnimation alphaAnimation=new AlphaAnimation(0,1);
        alphaAnimation.setDuration(300);
        m_hide_view.startAnimation(alphaAnimation);

        m_personal_my_booklist_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation1=new AlphaAnimation(0,1);
        alphaAnimation1.setDuration(300);
        m_personal_my_booklist_menu.startAnimation(alphaAnimation1);
        m_hide_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_personal_my_booklist_menu.getVisibility()==View.VISIBLE){
                    m_hide_menu();
                }
            }
        });
    }
    /**
     * Fades overlay and menu out over 300 ms and sets each to GONE only when its fade ends, so the
     * views stay on screen long enough for the animation to be seen.
     */
    public void m_hide_menu(){
        AlphaAnimation alphaAnimation=new AlphaAnimation(1,0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_hide_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_hide_view.startAnimation(alphaAnimation);

        // The menu is made visible first so the fade-out has something to draw even if it was
        // already hidden.
        m_personal_my_booklist_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation1=new AlphaAnimation(1,0);
        alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_personal_my_booklist_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation1.setDuration(300);
        m_personal_my_booklist_menu.startAnimation(alphaAnimation1);
    }


    /**
     * Each add entry logs its own event, closes the menu and starts its screen with request code
     * 716, which onActivityResult pairs with result 1.
     */
    public void m_onAddFromGroup(View view) {
        MobclickAgent.onEvent(this,"personal_my_booklist_create_add_fro_group_click");
        m_hide_menu();
        startActivityForResult(new Intent(this,M_AddBookListFromGroupActivity.class),716);
    }

    public void m_onAddFromDoc88(View view) {
        MobclickAgent.onEvent(this,"personal_my_booklist_create_add_fro_doc88_click");
        m_hide_menu();
        startActivityForResult(new Intent(this,M_AddBookListFromDoc88Activity.class),716);
    }
    public void m_onAddFromMydoc(View view) {
        MobclickAgent.onEvent(this,"personal_my_booklist_create_add_fro_my_doc_click");
        m_hide_menu();
        startActivityForResult(new Intent(this,M_AddBookListFromMyDocActivity.class),716);
    }

}
