/*
 * Shows download and upload detail fragments in a two-tab pager under an action bar. The bar's
 * edit button puts the current tab's fragment into edit mode and slides the bar out of view.
 * m_which tracks the current tab. It starts from the "which" intent extra, defaulting to DOWNLOAD,
 * and is updated on each page change. Changing pages slides the bar back in and cancels edit mode
 * in both fragments. The back button and system back both just finish the activity.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DownloadUploadManagerPagerAdapter;
import com.bravizo.lib.fragment.M_DocDownloadDetailsFragment;
import com.bravizo.lib.fragment.M_DocUploadDetailsFragment;
import com.google.android.material.tabs.TabLayout;

public class M_DownloadUploadManagerActivity extends M_BaseActivity implements View.OnClickListener {
    private View m_download_upload_manager_hide_view;
    private View m_container;
    private M_DownloadUploadManagerPagerAdapter m_pagerAdapter;
    private ViewPager m_download_upload_manager_pager;
    private TabLayout m_download_upload_manager_tab;
    /**
     * m_which is passed to setCurrentItem as the page index, so these constants double as pager
     * positions.
     */
    public static final int DOWNLOAD=0;
    public static final int UPLOAD=1;
    private int m_which;
    private RelativeLayout m_action_bar_area;
    private M_DocDownloadDetailsFragment m_download_fragment;
    private M_DocUploadDetailsFragment m_upload_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_upload_manager);
        m_container = findViewById(R.id.container);
        m_action_bar_area = (RelativeLayout) findViewById(R.id.action_bar_area);
        m_download_upload_manager_hide_view=findViewById(R.id.download_upload_manager_hide_view);
        m_download_upload_manager_pager = (ViewPager) findViewById(R.id.download_upload_manager_pager);
        m_download_upload_manager_tab =  (TabLayout) findViewById(R.id.download_upload_manager_tab);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.action_bar_edit_text_btn).setOnClickListener(this);
        // These references come from getInstance. The page listener calls getInstance again rather
        // than using these fields.
        m_download_fragment=M_DocDownloadDetailsFragment.getInstance();
        m_upload_fragment=M_DocUploadDetailsFragment.getInstance();
        m_which=getIntent().getIntExtra("which",DOWNLOAD);
        m_init();
    }

    private void m_init(){
        m_pagerAdapter=new M_DownloadUploadManagerPagerAdapter(getSupportFragmentManager());
        m_download_upload_manager_pager.setAdapter(m_pagerAdapter);
        m_download_upload_manager_tab.setupWithViewPager(m_download_upload_manager_pager);
        // Passing false jumps to the page without a smooth scroll. The listener is added after
        // this call, so the initial selection does not run onPageSelected.
        m_download_upload_manager_pager.setCurrentItem(m_which, false);
        m_download_upload_manager_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as UPLOAD.
                if(position==DOWNLOAD){
                    m_which=DOWNLOAD;
                }else{
                    m_which=UPLOAD;
                }
                m_showTopBar();
                // Both fragments leave edit mode, so a tab left mid-edit is reset whichever page
                // is selected.
                M_DocDownloadDetailsFragment.getInstance().m_edit_cancel(null);
                M_DocUploadDetailsFragment.getInstance().m_edit_cancel(null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    private void m_goBack(View v){
        finish();
    }

    /**
     * An m_which outside the two constants changes no fragment, but the bar is still hidden.
     */
    private void m_edit(View v) {
        switch (m_which){
            case DOWNLOAD:
                m_download_fragment.m_edit();
                break;
            case UPLOAD:
                m_upload_fragment.m_edit();
                break;
            default:
                break;
        }
        m_hideTopBar();
    }

    private void m_hideTopBar() {
        // Slides the bar from its place up by its own full height, from 0 to -1 relative to
        // itself, over 300 ms.
        TranslateAnimation hide_action_bar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        hide_action_bar.setDuration(300);
        hide_action_bar.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only when the animation ends, so the bar stays drawn while it slides
                // away.
                m_action_bar_area.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_action_bar_area.startAnimation(hide_action_bar);

    }

    /**
     * top bar由隐藏到显示
     */
    public void m_showTopBar() {
        int y = m_action_bar_area.getVisibility();
        // Animates only when the bar is GONE. While a hide animation is still running the bar is
        // still VISIBLE, so this call does nothing.
        if (y == View.GONE) {
            TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);

            show.setDuration(300);
            show.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    m_action_bar_area.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The bar is made visible before the animation starts so it is drawn while it slides
            // from -1 back to 0.
            m_action_bar_area.setVisibility(View.VISIBLE);
            m_action_bar_area.startAnimation(show);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the back and edit handlers registered in onCreate.
        if(v.getId()==R.id.back){
            m_goBack(v);
        }else if(v.getId()==R.id.action_bar_edit_text_btn){
            m_edit(v);
        }
    }
}
