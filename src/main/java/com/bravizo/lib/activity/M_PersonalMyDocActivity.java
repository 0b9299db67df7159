/*
 * Hosts two document tabs, private and shared, in a ViewPager and drives their edit mode from the
 * title bar. Edit, select-all and delete requests go out as EventBus event objects that are
 * created once and posted again each time, with the private or shared variant picked from the
 * selected tab index, 0 or 1. Edit mode shows up here as the edit and cancel buttons swapping and
 * a bottom operation bar sliding in. It ends through cancel, the back key, a confirmed delete,
 * onPause, a pager scroll-state change or a tab-change event. Registration with EventBus happens
 * in onCreate and is undone in onDestroy.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalMyDocPagerAdapter;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.fragment.M_PersonalMyDocPrivateFragment;
import com.bravizo.lib.fragment.M_PersonalMyDocShareFragment;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocAToPersonalMyDocPrivatePagerF_Edit;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocAToPersonalMyDocSharePagerF_Edit;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocActivityToPersonalMyDocPrivatePagerF_SelectAll;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocActivityToPersonalMyDocSharePagerF_SelectAll;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocActivity_Delete;
import com.bravizo.lib.model.eventbus.M_ToPersonalMyDocAAndPMDPPF_TabChange;
import com.bravizo.lib.model.eventbus.M_ToPersonalMyDocAAndPMDSPF_TabChange;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class M_PersonalMyDocActivity extends M_BaseActivity{

    private TabLayout m_personal_my_doc_tab;
    private ViewPager m_personal_my_doc_pager;
    private ImageButton m_personal_my_doc_search_btn;
    private ImageButton m_img_btn_edit;
    private TextView m_img_btn_edit_cancel;

    private LinearLayout m_personal_my_doc_botto_operation_bar;
    public TextView m_select_all;
    public View m_div;
    public TextView m_delete;

    /**
     * Search type passed to M_SearchMyDocActivity; it keeps its last value when the selected tab
     * is neither 0 nor 1, starting from "private".
     */
    private String m_mode = "private";
    M_PersonalMyDocPagerAdapter m_pagerAdapter;

    /**
     * Each edit event carries a mutable check flag that is set just before the object is posted.
     */
    private M_PersonalMyDocAToPersonalMyDocPrivatePagerF_Edit m_private_edit_check;
    private M_PersonalMyDocAToPersonalMyDocSharePagerF_Edit m_share_edit_check;

    private M_PersonalMyDocActivityToPersonalMyDocSharePagerF_SelectAll m_personalMyDocActivity_ToPersonalMyDocSharePagerF_selectAll;
    private M_PersonalMyDocActivityToPersonalMyDocPrivatePagerF_SelectAll m_personalMyDocActivity_ToPersonalMyDocPrivatePagerF_selectAll;
    private M_PersonalMyDocActivity_Delete m_personalMyDocActivity_delete;

    private M_ToPersonalMyDocAAndPMDPPF_TabChange m_ToPersonalMyDocA_AndPMDPPF_tabChange;
    private M_ToPersonalMyDocAAndPMDSPF_TabChange m_personalMyDocShareFragment_tabChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_my_doc);
        m_initView();

        // Paired with unregister in onDestroy; from here on, the two @Subscribe methods below
        // receive tab-change events.
        EventBus.getDefault().register(this);

        m_pagerAdapter = new M_PersonalMyDocPagerAdapter(getSupportFragmentManager());
        m_personal_my_doc_pager.setAdapter(m_pagerAdapter);

        m_personal_my_doc_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change, including the start of a swipe, leaves edit mode. The
                // private flag, buttons and bar are reset here, then both tab-change events are
                // posted.
                m_private_edit_check.setM_is_check(false);
                m_img_btn_edit.setVisibility(View.VISIBLE);
                m_img_btn_edit_cancel.setVisibility(View.GONE);
                m_personal_my_doc_botto_operation_bar.setVisibility(View.GONE);

                EventBus.getDefault().post(m_ToPersonalMyDocA_AndPMDPPF_tabChange);
                EventBus.getDefault().post(m_personalMyDocShareFragment_tabChange);
            }
        });

        // The tabs take their titles and selection from the pager, so getSelectedTabPosition gives
        // the page index used by the handlers below.
        m_personal_my_doc_tab.setupWithViewPager(m_personal_my_doc_pager);

        //初始化私有文档页和分享页的事件
        m_private_edit_check = new  M_PersonalMyDocAToPersonalMyDocPrivatePagerF_Edit(false);
        m_share_edit_check = new M_PersonalMyDocAToPersonalMyDocSharePagerF_Edit(false);
        m_personalMyDocActivity_ToPersonalMyDocSharePagerF_selectAll = new M_PersonalMyDocActivityToPersonalMyDocSharePagerF_SelectAll();
        m_personalMyDocActivity_ToPersonalMyDocPrivatePagerF_selectAll = new M_PersonalMyDocActivityToPersonalMyDocPrivatePagerF_SelectAll();
        m_personalMyDocActivity_delete = new M_PersonalMyDocActivity_Delete();
        m_ToPersonalMyDocA_AndPMDPPF_tabChange = new M_ToPersonalMyDocAAndPMDPPF_TabChange();
        m_personalMyDocShareFragment_tabChange = new M_ToPersonalMyDocAAndPMDSPF_TabChange();
    }

    private void m_initView(){
        m_personal_my_doc_tab = findViewById(R.id.personal_my_doc_tab);
        m_personal_my_doc_pager = findViewById(R.id.personal_my_doc_pager);
        m_personal_my_doc_search_btn = findViewById(R.id.personal_my_doc_search_btn);
        m_img_btn_edit = findViewById(R.id.edit);
        m_img_btn_edit_cancel = findViewById(R.id.edit_cancel);

        m_personal_my_doc_botto_operation_bar = findViewById(R.id.personal_my_doc_botto_operation_bar);
        m_select_all = findViewById(R.id.personal_my_doc_operation_bar_select_all);
        m_div = findViewById(R.id.personal_my_doc_operation_bar_div);
        m_delete = findViewById(R.id.personal_my_doc_operation_bar_delete);

        findViewById(R.id.edit_cancel).setOnClickListener(this::m_edit_cancel);
        findViewById(R.id.edit).setOnClickListener(this::m_edit);
        findViewById(R.id.personal_my_doc_search_btn).setOnClickListener(this::m_search);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.personal_my_doc_operation_bar_select_all).setOnClickListener(this::m_select_all);
        findViewById(R.id.personal_my_doc_operation_bar_delete).setOnClickListener(this::m_delete);
    }

    private void m_goBack(View view){
        this.finish();
    }

    private void m_search(View view){
        // When offline, the search is refused with a toast before the mode or intent is touched.
        if (! M_BaseUtil.isNetworkAvailable()){
            M_Toast.showToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent(this, M_SearchMyDocActivity.class);
        int index = m_personal_my_doc_tab.getSelectedTabPosition();

        // Tab 0 maps to "private" and tab 1 to "share"; any other index, such as -1 when no tab is
        // selected, reuses the previous m_mode.
        switch (index){
            case 0:
                m_mode = "private";
                break;
            case 1:
                m_mode = "share";
                break;
        }
        intent.putExtra("search_type", m_mode);
        startActivity(intent);
    }

    private void m_edit(View view){
        int index = m_personal_my_doc_tab.getSelectedTabPosition();

        switch (index){
            case 0:
                m_private_edit_check.setM_is_check(true);
                // view is the edit button itself; INVISIBLE keeps its space in the layout while
                // cancel takes over.
                view.setVisibility(View.INVISIBLE);
                m_img_btn_edit_cancel.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(m_private_edit_check);

                break;
            case 1:
                m_share_edit_check.setM_is_check(true);
                view.setVisibility(View.INVISIBLE);
                m_img_btn_edit_cancel.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(m_share_edit_check);

                break;
        }
        // The bar is shown and animated after the switch whatever the index, so it appears even
        // when no edit event was posted.
        m_personal_my_doc_botto_operation_bar.setVisibility(View.VISIBLE);
        m_show_operation_bar();

    }

    private void m_show_operation_bar() {
        // Slides the bar up from one bar-height below its resting place (Y from 1.0 to 0.0 of its
        // own height) over 300 ms; X stays at 0.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,  0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        m_personal_my_doc_botto_operation_bar.startAnimation(animation);
    }

    private void m_edit_cancel(View View){
        m_cancel_edit();
    }


    /**
     * Resets the same private flag, buttons and bar as the pager listener, without posting an edit
     * event.
     */
    @Subscribe
    public void getSharePagerFragmentTabChange(M_ToPersonalMyDocAAndPMDSPF_TabChange pfTabChange){
        m_private_edit_check.setM_is_check(false);
        m_img_btn_edit.setVisibility(View.VISIBLE);
        m_img_btn_edit_cancel.setVisibility(View.GONE);
        m_personal_my_doc_botto_operation_bar.setVisibility(View.GONE);
    }

    @Subscribe
    public void getPrivatePagerFragmentTabChange(M_ToPersonalMyDocAAndPMDPPF_TabChange pf_tabChange){
        m_private_edit_check.setM_is_check(false);
        m_img_btn_edit.setVisibility(View.VISIBLE);
        m_img_btn_edit_cancel.setVisibility(View.GONE);
        m_personal_my_doc_botto_operation_bar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        // Cancelling here posts edit-off for the current tab, so the screen is out of edit mode
        // whenever it is paused.
        m_cancel_edit();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The fragments' static teardown runs before unregistering and before the base class's
        // onDestroy.
        M_PersonalMyDocPrivateFragment.m_destory();
        M_PersonalMyDocShareFragment.m_destory();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void m_select_all(View view){
        // Only index 0 goes to the private tab; every other index, including -1, posts the shared
        // select-all event.
        if (m_personal_my_doc_tab.getSelectedTabPosition() == 0){
            EventBus.getDefault().post(m_personalMyDocActivity_ToPersonalMyDocPrivatePagerF_selectAll);
        } else {
            EventBus.getDefault().post(m_personalMyDocActivity_ToPersonalMyDocSharePagerF_selectAll);
        }
    }

    private void m_delete(View view){



        // Nothing is deleted until the positive button is pressed. That button posts the delete
        // event first and then cancels edit mode; the negative button only dismisses.
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("确定删除所选中的文档吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(m_personalMyDocActivity_delete);
                m_cancel_edit();
                dialog.dismiss();
            }
        })
        .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair refreshes both tabs, through their static
        // getInstance accessors with the arguments shown.
        if(requestCode == 730 && resultCode == 1){
            M_PersonalMyDocPrivateFragment.getInstance().m_updateDocData(null,-1);

            M_PersonalMyDocShareFragment.getInstance().m_updateDocData(null,"");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The visibility of the cancel button serves as the edit-mode test.
        if (m_img_btn_edit_cancel.getVisibility() == View.VISIBLE){
             /*编辑文档时不响应系统返回键*/
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                m_cancel_edit();
            }
            // While editing, every key returns false without reaching super, so back leaves edit
            // mode instead of finishing the activity.
            return false;
        } else {
            return super.onKeyDown(keyCode,event);
        }
    }


    /**
     * Clears edit mode for the selected tab: its flag is reset and its edit event posted, so the
     * matching fragment can leave selection mode.
     */
    private void m_cancel_edit(){
        int index = m_personal_my_doc_tab.getSelectedTabPosition();

        // Buttons and flags change only for index 0 or 1, but the bar below is hidden for any
        // index.
        switch (index){
            case 0:
                m_private_edit_check.setM_is_check(false);
                m_img_btn_edit_cancel.setVisibility(View.GONE);
                m_img_btn_edit.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(m_private_edit_check);

                break;
            case 1:
                m_share_edit_check.setM_is_check(false);
                m_img_btn_edit_cancel.setVisibility(View.GONE);
                m_img_btn_edit.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(m_share_edit_check);

                break;
        }

        m_personal_my_doc_botto_operation_bar.setVisibility(View.GONE);
    }
}
