package com.bravizo.lib.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_AddLibFromDoc88Activity;
import com.bravizo.lib.activity.M_AddLibFromLocalActivity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.pdfscan.activity.M_DOC88PaperToPDFActivity;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Request;

/**
 * Library screen with a grid and a list view of the same documents, only one visible at a time. It
 * also drives the options and import menus over a shared backdrop view, and the edit-mode bars.
 */
public class M_MyLibraryFragment extends M_BaseFragment  implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation{
    private LinearLayout m_main_bottom_bar;
    private LinearLayout m_my_library_operation_bar;

    private LinearLayout m_my_library_botto_operation_bar;
    private RelativeLayout m_my_library_default_bar;
    public RelativeLayout m_my_library_search_input_area;
    private ImageView m_back_to_top;

    private ImageView m_my_library_import_feb;

    private ImageView m_my_library_list_mode_icon;
    private TextView m_my_library_list_mode_text;
    private LinearLayout m_my_library_menu;
    private View m_my_library_import_menu;
    private View m_hide_view;


    /**
     * True when the list view is the active mode. It is also saved under READER_MY_LIB_LIST_MODE.
     */
    boolean m_is_list_mode=false;

    private RecyclerView m_my_library_grid ;
    public M_MyLibraryDocGridViewAdapter m_adapter;


    private RecyclerView m_my_library_list;
    M_MyLibraryDocListViewAdapter m_listAdapter;


    /**
     * Scroll totals per view, used to choose between the back-to-top button and the import button.
     */
    private int m_list_totalDy=0;
    private int m_grid_totalDy=0;

    /**
     * Fades in the backdrop and the options menu together over 500 ms. The mode entry names the
     * mode to switch to, not the current one.
     */
    public  void  m_show_menu(View sender){
        m_hide_view.setVisibility(View.VISIBLE);
        //显示背景view
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(500);
        m_hide_view.startAnimation(alphaAnimation);

        m_my_library_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0,1);
        alphaAnimation2.setDuration(500);
        m_my_library_menu.startAnimation(alphaAnimation2);


        // Grid showing means the entry offers list mode, and the other way round.
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            m_my_library_list_mode_icon.setImageResource(R.mipmap.icon_my_library_list_mode);
            m_my_library_list_mode_text.setText("列表模式");
        } else
        {
            m_my_library_list_mode_icon.setImageResource(R.mipmap.icon_my_library_doc_mode);
            m_my_library_list_mode_text.setText("封面模式");

        }

        // Tapping the backdrop closes whichever menu is open. The import menu sets the same
        // listener.
        m_hide_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_my_library_menu.getVisibility() == View.VISIBLE)
                {
                    m_hide_menu();
                }

                if( m_my_library_import_menu.getVisibility() == View.VISIBLE)
                {
                    m_hide_import_menu();
                }
            }
        });
    }


    /**
     * Fades out the backdrop and the options menu. Each goes GONE only when its own fade ends, so
     * it stays clickable during the 500 ms.
     */
    public void m_hide_menu(){

        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(500);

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


        // Forced visible first so the fade-out plays on a shown view. The end listener then sets
        // it GONE.
        m_my_library_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation2.setDuration(500);
        m_my_library_menu.startAnimation(alphaAnimation2);

    }


    public void m_on_import_click(View sender)
    {
        MobclickAgent.onEvent(getActivity(),"my_lib_import_doc_click");
        //隐藏menu
        m_my_library_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation2.setDuration(500);
        m_my_library_menu.startAnimation(alphaAnimation2);

        // The import menu replaces the options menu over the same backdrop.
        m_show_import_menu();
    }

    /**
     * Switches between grid and list, saves the choice, and closes the menu and the backdrop.
     */
    public void  m_on_list_mode_click(View sender){
        MobclickAgent.onEvent(getActivity(),"my_lib_list_mode_click");
        SharedPreferences sp = getActivity().getSharedPreferences("READER_SETTINGS", getActivity().MODE_PRIVATE);

        m_my_library_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation2.setDuration(500);
        m_my_library_menu.startAnimation(alphaAnimation2);

        // The current mode comes from which view is visible, not from m_is_list_mode. The flag is
        // only written here and saved.
        if(m_my_library_list.getVisibility() == View.VISIBLE){
            m_my_library_list.setVisibility(View.GONE);
            m_my_library_grid.setVisibility(View.VISIBLE);
            m_is_list_mode = false;

            // commit() writes synchronously, so the chosen mode is on disk before this method
            // returns.
            sp.edit().putBoolean("READER_MY_LIB_LIST_MODE", m_is_list_mode).commit();

            // Each view keeps its own scroll total, so the check uses the total of the view being
            // shown. The shift doubles its height: at 800 px the back-to-top button replaces the
            // import button only past 1600 px of scroll.
            if(m_grid_totalDy > (m_my_library_grid.getHeight() << 1) ){
                m_back_to_top.setVisibility(View.VISIBLE);
                m_my_library_import_feb.setVisibility(View.GONE);
            }else
            {
                m_back_to_top.setVisibility(View.GONE);
                m_my_library_import_feb.setVisibility(View.VISIBLE);
            }

        } else{
            m_my_library_list.setVisibility(View.VISIBLE);
            m_my_library_grid.setVisibility(View.GONE);
            m_is_list_mode = true;

            sp.edit().putBoolean("READER_MY_LIB_LIST_MODE", m_is_list_mode).commit();
            // Same two-screen rule as the grid branch, using the list's own scroll total and
            // height.
            if(m_list_totalDy > (m_my_library_list.getHeight() << 1)){
                m_back_to_top.setVisibility(View.VISIBLE);
                m_my_library_import_feb.setVisibility(View.GONE);
            }else
            {
                m_back_to_top.setVisibility(View.GONE);
                m_my_library_import_feb.setVisibility(View.VISIBLE);
            }
        }


        // 隐藏背景
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(500);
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

    }


    public void m_on_import_cancel_click(View sender)
    {
       m_hide_import_menu();
    }

    public void m_on_import_from_local_click(View sender)
    {
        // Three guards run in order: the fragment must be available, repeat clicks are dropped,
        // and a pending permission request stops the flow. Any of them returns without closing the
        // import menu.
        if(m_isNotAvailable()) return;
        if(M_AppContext.isClicking()) return;
        //需要请求读写权限时不继续
        if (m_isNeedRequestPermission()) {
           return;
        }

        MobclickAgent.onEvent(getActivity(),"my_lib_import_doc_fro_local_click");
        Intent intent = new Intent(getActivity(), M_AddLibFromLocalActivity.class);
        // Started from the hosting activity, so the result with code 717 goes to that activity's
        // onActivityResult. The Doc88 import uses the same code.
        getActivity().startActivityForResult(intent,717);
        m_hide_import_menu();

    }

    public void m_on_import_from_doc88_click(View sender)
    {
        if(m_isNotAvailable()) return;
        MobclickAgent.onEvent(getActivity(),"my_lib_import_doc_fro_doc88_click");
        // A default user is sent to login (request code 777) instead of the Doc88 import screen.
        if(M_AppContext.isDefaultUser()){
            Intent intent = new Intent(getActivity(), M_LoginMainActivity.class);
            getActivity().startActivityForResult(intent, 777);
            m_hide_import_menu();

        }

        else{


            Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
            getActivity().startActivityForResult(intent,717);
            m_hide_import_menu();

        }
    }

    public void m_on_pic_to_pdf_click(View sender)
    {
        if(m_isNotAvailable()) return;
        //防止 重复点击
        if(M_AppContext.isClicking()) return;
        if (m_isNeedRequestPermission()) {
            return;
        }

        MobclickAgent.onEvent(getActivity(),"scanner_use");

        // The import menu closes at once. The scanner opens only after the VIP request answers.
        m_hide_import_menu();

        final SharedPreferences m_sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", getActivity().MODE_PRIVATE);

        final Intent m_intent = new Intent(getActivity(), M_DOC88PaperToPDFActivity.class);
        M_Doc88Api.getVipStatus(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The extra comes from the stored VIP_STATE preference, not from the response
                // string. A missing key counts as not VIP.
                m_intent.putExtra("is_doc88_vip",m_sp.getBoolean("VIP_STATE",false));
                // These flags let an existing scanner activity be reused, with anything above it
                // cleared, instead of stacking a second one.
                m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(m_intent);

            }
            @Override
            public void onFailure(Exception e, Request request) {
                M_Toast.showToast(getActivity(),"获取会员状态失败");
            }
        });

    }

    /**
     * Enters edit mode. All moves are in multiples of each bar's own height. The main bottom bar
     * slides down by one height and the default top bar slides up by one height, and both then go
     * GONE. The two operation bars are set visible and slide in from those same edges.
     */
    private void m_show_operation_bar(){

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_main_bottom_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_main_bottom_bar.startAnimation(translateAnimation);

        TranslateAnimation translateAnimationDefaultBar = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1);
        translateAnimationDefaultBar.setDuration(500);
        translateAnimationDefaultBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_default_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_default_bar.startAnimation(translateAnimationDefaultBar);



        TranslateAnimation translateAnimationOper = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationOper.setDuration(500);
        translateAnimationOper.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Must be visible before the animation starts, or the slide-in is not drawn.
        m_my_library_botto_operation_bar.setVisibility(View.VISIBLE);
        m_my_library_botto_operation_bar.startAnimation(translateAnimationOper);


        TranslateAnimation translateAnimationEditOper = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationEditOper.setDuration(500);
        translateAnimationEditOper.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_operation_bar.setVisibility(View.VISIBLE);
        m_my_library_operation_bar.startAnimation(translateAnimationEditOper);

    }

    /**
     * Leaves edit mode, reversing the moves of m_show_operation_bar with the same 500 ms duration.
     */
    private void m_hide_operation_bar(){

        TranslateAnimation translateAnimationOperShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1);
        translateAnimationOperShow.setDuration(500);
        translateAnimationOperShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_botto_operation_bar.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_botto_operation_bar.startAnimation(translateAnimationOperShow);



        TranslateAnimation translateAnimationDeleteOper = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1);
        translateAnimationDeleteOper.setDuration(500);
        translateAnimationDeleteOper.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

                m_my_library_operation_bar.setVisibility(View.GONE);



            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_operation_bar.startAnimation(translateAnimationDeleteOper);


        TranslateAnimation translateAnimationDefaultBarShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationDefaultBarShow.setDuration(500);
        translateAnimationDefaultBarShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible as the slide-in starts, so the bar is drawn while moving into place
                // rather than appearing at the end.
                m_main_bottom_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_main_bottom_bar.startAnimation(translateAnimationDefaultBarShow);


        TranslateAnimation translateAnimationDefaultBarDefault = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1, Animation.RELATIVE_TO_SELF,0);
        translateAnimationDefaultBarDefault.setDuration(500);
        translateAnimationDefaultBarDefault.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                m_my_library_default_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_default_bar.startAnimation(translateAnimationDefaultBarDefault);

    }


    /**
     * Slides the import menu up from one height below while fading it in. The shared interpolator
     * keeps both parts in step.
     */
    private void m_show_import_menu(){

        m_hide_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_my_library_menu.getVisibility() == View.VISIBLE)
                {
                    m_hide_menu();
                }

                if( m_my_library_import_menu.getVisibility() == View.VISIBLE)
                {
                    m_hide_import_menu();
                }
            }
        });
        m_my_library_import_menu.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
        translateAnimation.setDuration(500);


        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        m_my_library_import_menu.startAnimation(animationSet);

    }


    /**
     * The menu goes GONE when the fade part of the set ends. Both parts last 500 ms, so the slide
     * has finished by then.
     */
    private void m_hide_import_menu(){

        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(500);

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


        // Forced visible so the slide and fade play even if the menu was already hidden.
        m_my_library_import_menu.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1);
        translateAnimation.setDuration(500);


        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1,0);
        alphaAnimation2.setDuration(500);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_import_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation2);

        m_my_library_import_menu.startAnimation(animationSet);
    }


    /**
     * Back-key handling. Returns true when it consumed the key, false to let the caller handle it.
     * Only one layer closes per press, in this order: options menu, import menu, grid selection
     * mode, list selection mode, search. The null checks allow a call before the views are bound.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //隐藏背景view
        if(m_hide_view != null && m_hide_view.getVisibility() == View.VISIBLE){
            AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(500);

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
        }

        if(m_my_library_menu != null && m_my_library_menu.getVisibility() == View.VISIBLE)
        {
            m_hide_menu();
            return true;
        }
        else if(m_my_library_import_menu != null && m_my_library_import_menu.getVisibility() == View.VISIBLE)
        {
            m_hide_import_menu();
            return true;
        }
        else if (m_adapter != null && m_adapter.isM_selected_mode() == true) {
            m_edit_cancel(null);
            return true;
        } else if (m_listAdapter != null && m_listAdapter.isM_selected_mode() == true) {
            m_edit_cancel(null);
            return true;
        }
        // 判断搜索状态
        else if (m_my_library_search_input_area != null && m_my_library_search_input_area.getVisibility() == View.VISIBLE) {
            m_onCancelSearchClick(null);
            return true;
        }
        return false;
    }
}
