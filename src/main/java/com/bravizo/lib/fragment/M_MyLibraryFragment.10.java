package com.bravizo.lib.fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_AddLibFromDoc88Activity;
import com.bravizo.lib.activity.M_AddLibFromLocalActivity;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_SearchDocBookActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.eventbus.M_PersonalSettingAToSuggestDocsF_CoverModeChanged;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ZLog;
import java.lang.ref.WeakReference;
import java.util.Timer;
import org.greenrobot.eventbus.Subscribe;

public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation
{
    private View m_download_service_state_point;

    private View m_download_service_state_point_in_menu;

    private View m_hide_view;

    View m_input_clean;

    private ImageButton m_my_library_edit;

    private View m_my_library_more;

    private ImageView m_my_library_import_feb;

    private EditText m_my_library_search_input;

    private ImageView m_my_library_scan_f;

    private View m_mylib_import_close;

    private View m_mylib_import_download_doc;

    private View m_mylib_import_local_doc;

    private View m_mylib_import_mydoc_btn;

    public boolean m_isAnimation = false;

    public Timer m_Timer = new Timer();

    public M_MyLibraryDocGridViewAdapter m_adapter;

    private void m_to_doc_search(View view)
    {
        if(M_BaseUtil.isNetworkAvailable())
        {
            Intent doc_search_intent = new Intent(getActivity(), M_SearchDocBookActivity.class);
            doc_search_intent.putExtra("search_type","doc");
            doc_search_intent.putExtra("search_content",m_my_library_search_input.getText().toString());
            getActivity().startActivity(doc_search_intent);
            m_onCancelSearchClick();
        }
        else
        {
            // getString needs the fragment attached to an activity, so the toast is shown only
            // while isAdded().
            if(isAdded())
                m_toast(getString(R.string.network_error));//未连接到网络
        }
    }

    /**
     * 无搜索结果时跳转到络网库搜索
     * */
    private void m_no_result_to_doc_search(View view)
    {
        m_to_doc_search(view);
    }

    private void m_clickToRefresh(View view)
    {
        if(M_BaseUtil.isNetworkAvailable())
        {
            // The refresh view is hidden and the waiting indicator shown only when the network is
            // up; offline, the view stays for another tap.
            m_reload();
            view.setVisibility(View.GONE);
            ((M_BaseActivity)getActivity()).m_showWaiting();
        }
        else
        {
            if(isAdded())
                m_toast(getString(R.string.network_error));//未连接到网络
        }
    }

    /**
     * EventBus subscriber; it uses all three adapters without null checks, so they must all exist
     * before this event is posted.
     */
    @Subscribe
    public void m_coverModeChanged(M_PersonalSettingAToSuggestDocsF_CoverModeChanged event)
    {
        m_adapter.initCoverMode();
        m_adapter.notifyDataSetChanged();

        m_listAdapter.initCoverMode();
        m_listAdapter.notifyDataSetChanged();

        m_recentDocAdapter.initCoverMode();
        m_recentDocAdapter.notifyDataSetChanged();
    }

    public void m_enable_this()
    {
        // Views may not be bound yet, so each is checked before being enabled.
        if(m_my_library_edit!=null)
            m_my_library_edit.setEnabled(true);
        if(m_my_library_scan_f!=null)
            m_my_library_scan_f.setEnabled(true);
        if(m_my_library_more!=null)
            m_my_library_more.setEnabled(true);
    }

    public void m_disable_this()
    {
        if(m_my_library_edit!=null)
            m_my_library_edit.setEnabled(false);
        if(m_my_library_scan_f!=null)
            m_my_library_scan_f.setEnabled(false);
        if(m_my_library_more!=null)
            m_my_library_more.setEnabled(false);
    }

    private void m_click_title(View view)
    {
        M_ZLog.log("SingleClick");
    }

    M_MyLibraryDocListViewAdapter m_listAdapter;

    /**
     * 清除搜索内容
     * */
    public void m_onCleanClick(View view)
    {
        // Hides the clear button, then empties the search text.
        m_input_clean.setVisibility(View.GONE);
        m_my_library_search_input.setText("");
    }
    /**
     * 点击开启我的库Feb
     * */
    public void m_onImportFebClick(View view)
    {
        // m_isAnimation blocks a second open or close until the backdrop fade of the running one
        // ends; open and close share this flag.
        if(!m_isAnimation)
        {

            m_isAnimation = true;
            m_mylib_import_close.setVisibility(View.VISIBLE);
            m_mylib_import_mydoc_btn.setVisibility(View.VISIBLE);
            m_mylib_import_download_doc.setVisibility(View.VISIBLE);
            m_mylib_import_local_doc.setVisibility(View.VISIBLE);

            m_hide_view.setVisibility(View.VISIBLE);
            // Tapping the backdrop closes the panel the same way the close button does.
            m_hide_view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_onImportCloseClick(v);
                }
            });


            m_my_library_import_feb.setVisibility(View.GONE);


            showFebAnim(1f, 280, m_mylib_import_mydoc_btn);
            showFebAnim(2f, 200, m_mylib_import_download_doc);
            showFebAnim(3f, 120, m_mylib_import_local_doc);

            AlphaAnimation ani = new AlphaAnimation(0, 1);
            ani.setDuration(180);
            ani.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Clears the flag after the 180 ms backdrop fade, which is shorter than the
                    // 280 ms button slide, so a close can begin while the first button is still
                    // moving.
                    m_isAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            m_hide_view.startAnimation(ani);
        }
    }

    public void showFebAnim(float y, int duration, final View m_v)
    {
        // y is an offset in multiples of the button's own height, so the three buttons start 1, 2
        // and 3 heights below and slide up to their layout place; the nearest one gets the longest
        // duration (280, 200, 120 ms).
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, y,
                Animation.RELATIVE_TO_SELF, 0);

        // Scales from zero around the right edge at mid-height, so each button grows out toward
        // the left while it slides.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);

        // true makes the scale and translate share one interpolator, and the set's duration
        // overrides both children.
        AnimationSet as = new AnimationSet(true);

        as.addAnimation(scaleAnimation);
        as.addAnimation(transAnim);

        as.setDuration(duration);

        m_v.startAnimation(as);
    }

    public void hideFebAnim(float y, final View m_v)
    {
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y);

        transAnim.setDuration(180);

        transAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The view stays VISIBLE while it slides down and turns GONE only when the
                // animation ends.
                m_v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        m_v.startAnimation(transAnim);
    }
    /**
     * 关闭我的库Feb
     * */
    private void m_onImportCloseClick(View view)
    {
        // Same guard as opening; the flag is cleared only when the 200 ms backdrop fade ends.
        if(!m_isAnimation)
        {
            m_isAnimation = true;
            hideFebAnim(1f, m_mylib_import_mydoc_btn);
            hideFebAnim(2f, m_mylib_import_download_doc);
            hideFebAnim(3f, m_mylib_import_local_doc);

            // Fades over 200 ms, longer than the 180 ms button slides, so the flag resets only
            // after every button is gone.
            AlphaAnimation ani = new AlphaAnimation(1, 0);
            ani.setDuration(200);
            ani.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    m_mylib_import_close.setVisibility(View.GONE);
                    m_hide_view.setVisibility(View.GONE);
                    m_isAnimation = false;
                }
                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            m_hide_view.startAnimation(ani);

            // The floating button comes back at once, while the close button and backdrop stay
            // until the 200 ms fade ends.
            m_my_library_import_feb.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 我的文档 导入
     * */
    private void m_onImportMydocClick(View view)
    {
        if(M_AppContext.isDefaultUser())
        {
            M_BaseUtil.m_show_login_alert(getActivity(), "您尚未登录\n登录后，可以添加文档到我的文库");
        }
        else
        {
            Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
            intent.putExtra("mode", "my_doc");
            // All import screens use request code 717.
            getActivity().startActivityForResult(intent, 717);
            // The view argument is unused by the close handler, so null is passed.
            m_onImportCloseClick(null);
        }
    }
    /**
     * 下载文档 导入
     * */
    private void m_onImportDownloadClick(View view)
    {
        if(M_AppContext.isDefaultUser())
        {
            M_BaseUtil.m_show_login_alert(getActivity(), "您尚未登录\n登录后，可以添加文档到我的文库");
        }
        else
        {
            Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
            intent.putExtra("mode", "download");
            getActivity().startActivityForResult(intent, 717);
            m_onImportCloseClick(null);
        }
    }

    /**
     * 我的收藏 导入
     * */
    private void m_onImportClollectClick(View view)
    {
        if(M_AppContext.isDefaultUser())
        {
            M_BaseUtil.m_show_login_alert(getActivity(), "您尚未登录\n登录后，可以添加文档到我的文库");
        }
        else
        {
            Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
            intent.putExtra("mode", "collect");
            getActivity().startActivityForResult(intent, 717);
            m_onImportCloseClick(null);
        }
    }
    /**
     * 本地文档 导入
     * */
    private void m_onImportLoacalClick(View view)
    {
        // Nothing happens when the fragment is unavailable, a click is already in progress, or
        // permission still has to be requested.
        if(m_isNotAvailable() || M_AppContext.isClicking() || m_isNeedRequestPermission())
        {

        }
        else
        {
            Intent intent = new Intent(getActivity(),M_AddLibFromLocalActivity.class);
            getActivity().startActivityForResult(intent, 717);
            m_onImportCloseClick(null);
        }
    }

    /**登录提示条*/
    View m_my_library_login_tip_bar;

    /**关闭登录提示条*/
    public void m_onLoginTipCloseClick(View view)
    {
        if(m_my_library_login_tip_bar!=null)
            m_my_library_login_tip_bar.setVisibility(View.GONE);
    }

    /**激活登录提示条*/
    private void m_onLoginTipBtnClick(View view)
    {
        // The tip bar is hidden whether or not the user is logged in; the login screen opens only
        // for the default user.
        m_my_library_login_tip_bar.setVisibility(View.GONE);
        if(M_AppContext.isDefaultUser())
        {
            Intent intent = new Intent(getActivity(), M_LoginMainActivity.class);
            getActivity().startActivity(intent);
        }
    }

    public void onConfigurationChanged()
    {
        // Rebuilds the grid first, then refreshes each adapter that exists; they may not yet
        // exist.
        m_initGridRecyclerView();

        if(m_adapter!=null)
            m_adapter.notifyDataSetChanged();

        if(m_recentDocAdapter!=null)
            m_recentDocAdapter.notifyDataSetChanged();

        if(m_downloadDocAdapter!=null)
            m_downloadDocAdapter.notifyDataSetChanged();
    }

    private void m_binderService()
    {

    }

    private M_MyLibraryDocGridViewAdapter m_downloadDocAdapter;

    private M_MyLibraryDocGridViewAdapter m_recentDocAdapter;

    boolean m_is_list_mode = false;

    boolean m_is_doc_downloading = false;

    /**
     * This fragment reports no document as uploading, waiting or downloading; the grid adapter
     * gets false for every id.
     */
    @Override
    public boolean m_isTheDocUploading(String m_doc_id)
    {
        return false;
    }

    @Override
    public boolean m_isTheDocUploadWaiting(String m_doc_id)
    {
        return false;
    }

    @Override
    public boolean m_isTheDocDownloadWaiting(String m_doc_id)
    {
        return false;
    }

    @Override
    public boolean m_isTheDocDownloading(String m_doc_id)
    {
        return false;
    }

    @Override
    public void onScrollDo(int dx, int dy)
    {

    }

    /**
     * Holds the fragment weakly; every case reads it through m_Fragment.get().
     */
    private class MyHandler extends Handler {
        private final WeakReference<M_MyLibraryFragment> m_Fragment;

        public MyHandler(M_MyLibraryFragment activity) {
            m_Fragment = new WeakReference<M_MyLibraryFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (m_isNotAvailable())
                return;


            switch (msg.what) {
                /** 停止计时器 */
                case 2:
                    if (m_Fragment.get().m_Timer != null) {
                        m_Fragment.get().m_Timer.cancel();
                        m_Fragment.get().m_Timer = null;
                    }

                    break;
                case 3: {
                    // Clears the cache-changed flag before reloading.
                    M_AppContext.m_cache_data_change = false;
                    m_Fragment.get().m_reload();
                    break;
                }
                // 更新上传进度
                case 1: {
                    // Upload progress goes to the grid adapter only; in list mode the message is
                    // ignored.
                    if (m_Fragment.get() != null && !m_Fragment.get().m_is_list_mode && m_Fragment.get().m_adapter != null)
                    {
                        M_AppContext.getM_uds(getActivity().getApplication(), m_doc_service -> m_Fragment.get().m_adapter.updateProgress(m_doc_service));
                    }
                    break;
                }
                // 更新下载状态
                case 4:
                    M_AppContext.getM_dds(getActivity().getApplication(), m_doc_service ->
                    {
                        if(m_doc_service!=null)
                        {
                            if(m_doc_service.getM_downloadRuns().size()>0)
                            {
                                // m_is_doc_downloading lets the dots be shown only on the change
                                // from idle to downloading.
                                if(!m_is_doc_downloading)
                                {
                                    m_is_doc_downloading = true;

                                    m_download_service_state_point.setVisibility(View.VISIBLE);

                                    m_download_service_state_point_in_menu.setVisibility(View.VISIBLE);
                                }
                            }
                            else if(m_is_doc_downloading)
                            {
                                m_is_doc_downloading = false;
                            }
                        }
                    });
                    M_AppContext.getM_uds(getActivity().getApplication(), m_doc_service ->
                    {
                        // Running uploads also light the same dots, whatever the download state.
                        if(m_doc_service!=null && m_doc_service.getM_uploadRuns().size()>0)
                        {
                            m_download_service_state_point.setVisibility(View.VISIBLE);

                            m_download_service_state_point_in_menu.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                case 5:
                    M_AppContext.getM_dds(getActivity().getApplication(), m_doc_service ->
                    {
                        if(m_doc_service!=null)
                        {
                            if(m_doc_service.getM_downloadRuns().size()>0)
                            {
                                if(!m_is_doc_downloading)
                                {
                                    m_is_doc_downloading = true;
                                    m_download_service_state_point.setVisibility(View.VISIBLE);

                                    m_download_service_state_point_in_menu.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                m_download_service_state_point.setVisibility(View.GONE);

                                m_download_service_state_point_in_menu.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
