/*
 * Builds a home screen fragment with a header and a tab pager below it. The header holds search, a
 * QR scanner, a daily check-in row, fixed category shortcuts and an auto-turning banner; the pager
 * shows suggested docs and books. onCreateView binds views and click handlers and registers with
 * EventBus. It then runs m_initCategory to fill the second-level category list and m_initView to
 * wire the pager, banner and pull-to-refresh. A pull calls m_refresh, and the banner response ends
 * the spinner through m_finishRefreshHome. The flags m_isBannerLoading and m_checking stop the
 * banner request and the check-in chain from overlapping.
 */
package com.bravizo.lib.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.activity.M_CategoryDetail_3_Activity;
import com.bravizo.lib.activity.M_Category_3_Activity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_SearchDocBookActivity;
import com.bravizo.lib.activity.M_SpecialDetailActivity;
import com.bravizo.lib.activity.M_TaskDetailActivity;
import com.bravizo.lib.activity.M_WebViewActivity;
import com.bravizo.lib.adapter.M_HomeSuggestPagerAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToBuyVipConfirmDialog;
import com.bravizo.lib.diyview.listener.M_AppBarStateChangeListener;
import com.bravizo.lib.diyview.tablayout.M_SlidingTabLayout;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.model.M_CategoryDetailBean;
import com.bravizo.lib.model.M_DocBannerModel;
import com.bravizo.lib.model.eventbus.M_FinishRefreshHome;
import com.bravizo.lib.parser.M_DocBannerModelParser;
import com.bravizo.lib.scanner.M_CaptureActivity;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CategoryManager;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class M_HomeFragment extends M_BaseFragment {
    /**
     * Points at the live instance: getInstance reuses it, getNewInstance and onCreate overwrite
     * it, and onDestroy clears it only if it still refers to the destroyed fragment.
     */
    public static M_HomeFragment m_fragment;
    private ViewPager m_doc88_home_pager;
    private M_SlidingTabLayout m_doc88_home_tab;
    private View m_fragment_view;
    public boolean m_isTabVisable=true;
    private View m_doc88_library_tab_area;
    private TextView m_doc88_library_search_text;
    List<M_Category> m_categories =new ArrayList<>();
    private M_HomeSuggestPagerAdapter m_pagerAdapter;
    private String[] m_titles={"推荐文档","精选文辑"};
    private ConvenientBanner m_home_banner;
    private TextView m_home_welfare;
    /**
     * True while a banner request is in flight so m_loadBanner skips new requests. It is reset on
     * success, on failure and when a pull-to-refresh is cancelled.
     */
    public boolean m_isBannerLoading=false;
    private List<M_DocBannerModel> m_bookBannerModels=new ArrayList<>();
    /**
     * Guards the check-in chain in m_onWelfareClick against repeated taps until the request ends.
     */
    private boolean m_checking=false;
    /**
     * Second-level categories from M_CategoryManager. m_gotoCategoryDetail scans this list to find
     * the tabs for a shortcut.
     */
    private List<M_CategoryDetailBean> m_categories_two=new ArrayList<>();
    /**
     * Both child fragments come from their getInstance methods when this fragment is built, so
     * m_refresh reloads those shared instances.
     */
    private final M_HomeSuggestDocsFragment m_homeSuggestDocsFragment =M_HomeSuggestDocsFragment.getInstance();
    private final M_HomeSuggestBooksFragment m_homeSuggestBooksFragment = M_HomeSuggestBooksFragment.getInstance();
    private PullToRefreshView m_doc88_home_refresh;
    private AppBarLayout m_doc88_home_app_bar;

    /**
     * Lazily creates the shared instance on first call and returns the same object after that.
     */
    public static M_HomeFragment getInstance() {
        if (m_fragment == null) m_fragment = new M_HomeFragment();
        return m_fragment;
    }
    /**
     * Always builds a fresh fragment and makes it the one later getInstance calls return.
     */
    public static M_HomeFragment getNewInstance(){
        return m_fragment=new M_HomeFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-points the static field at this object, so an instance the system recreates on its
        // own still becomes the one getInstance returns.
        m_fragment=this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        M_ZLog.log("初始化doc88fragment View +++++++++++++————————————————————————————————————————————");
        // The inflated view is kept across view recreation and inflated only once. The lookups
        // below still run on every call so that the fields and listeners point at this view.
        if(m_fragment_view==null){
            // Inflated with a null parent, so layout params from the container are not applied to
            // the root.
            m_fragment_view = inflater.inflate(R.layout.fragment_home, null);
        }

        m_doc88_home_pager = m_bindView(getActivity(),m_fragment_view, R.id.doc88_home_pager);
        m_doc88_home_tab = m_bindView(getActivity(),m_fragment_view, R.id.doc88_home_tab);
        m_doc88_library_tab_area = m_bindView(getActivity(),m_fragment_view, R.id.doc88_library_tab_area);
        m_doc88_library_search_text = m_bindView(getActivity(),m_fragment_view, R.id.doc88_library_search_text);
        m_home_banner = m_bindView(getActivity(),m_fragment_view, R.id.home_banner);
        m_home_welfare = m_bindView(getActivity(),m_fragment_view, R.id.home_welfare);
        m_doc88_home_refresh = m_bindView(getActivity(),m_fragment_view, R.id.doc88_home_refresh);
        m_doc88_home_app_bar = m_bindView(getActivity(),m_fragment_view, R.id.doc88_home_app_bar);
        m_bindView(getActivity(),m_fragment_view,R.id.home_welfare_area).setOnClickListener(M_HomeFragment.this::m_onWelfareClick);
        m_bindView(getActivity(),m_fragment_view,R.id.doc88_library_to_search).setOnClickListener(M_HomeFragment.this::m_onToSearchClick);
        m_bindView(getActivity(),m_fragment_view,R.id.doc88_library_scan).setOnClickListener(M_HomeFragment.this::m_to_scanner);

        m_bindView(getActivity(),m_fragment_view,R.id.home_academic_paper).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_industry_data).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_education).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_professional_exam).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_report).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_apply_for_job).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_standard).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_table_template).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_party_works).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        m_bindView(getActivity(),m_fragment_view,R.id.home_all_category).setOnClickListener(M_HomeFragment.this::m_categroiesClick);
        // onCreateView can run more than once for one fragment, and registering twice with
        // EventBus throws. The isRegistered check avoids that. The matching unregister is in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The categories are loaded before m_initView so that the shortcut clicks have data to
        // match against.
        m_initCategory();
        m_initView();
        return m_fragment_view;
    }

    /**
     * Reads cached categories from M_CategoryManager. When none are cached, it asks the manager to
     * load them and fills m_categories_two in the onReady callback. Until that callback runs,
     * m_categories_two stays empty and the category shortcuts show the network toast.
     */
    private void m_initCategory(){
        List<M_Category> categories=M_CategoryManager.m_getCategories();
        m_categories =categories;
        if (categories == null || categories.size() == 0) {
            M_CategoryManager.m_initCategory(new M_CategoryManager.OnCategoryReady() {
                @Override
                public void onReady() {
                    m_categories = M_CategoryManager.m_getCategories();
                    // This callback appends to m_categories_two without clearing it first. The
                    // cached branch below clears the list before it appends.
                    m_categories_two.addAll(M_CategoryManager.m_getCategoriesTwo(m_categories));
                }
            });
        } else {
            // Clearing first keeps a refresh from adding the same categories to the list twice.
            m_categories_two.clear();
            m_categories_two.addAll(M_CategoryManager.m_getCategoriesTwo(m_categories));
        }
    }


    private void m_initView() {
        // The child fragment manager ties the pager's pages to this fragment's lifecycle and not
        // to the activity's.
        m_pagerAdapter = new M_HomeSuggestPagerAdapter(getChildFragmentManager());
        m_doc88_home_pager.setAdapter(m_pagerAdapter);
        // The tab strip reads its tabs from the pager, so the pager needs its adapter before it is
        // attached here.
        m_doc88_home_tab.setViewPager(m_doc88_home_pager);
        m_doc88_home_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 match the docs and books tabs. Each selection logs an
                // analytics event, and other positions log nothing.
                if(position==0){
                    MobclickAgent.onEvent(getActivity(),"recommend_doc");
                }
                if(position==1){
                    MobclickAgent.onEvent(getActivity(),"recommend_booklist");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //banner
        if(M_BaseUtil.isNetworkAvailable()){
            m_loadBanner();
        }
        // Builds the welfare row as HTML: a plain word, then a highlighted word, then a grey
        // separator and a caption. Html.fromHtml turns it into styled text.
        String html = String.format("%s<font color=\"#ff9900\">%s</font>%s","每日","福利","&nbsp;&nbsp;<font size=\"20px\" color=\"#efefef\">|</font>&nbsp;&nbsp;<font size=\"24px\">每日签到领取积分豆</font>");
        m_home_welfare.setText(Html.fromHtml(html));
        m_doc88_home_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The work waits 1000 ms before it starts. The spinner is then checked again, so a
                // refresh cancelled during the wait does no reload.
                m_doc88_home_refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(M_BaseUtil.isNetworkAvailable()){
                            if(m_doc88_home_refresh.getRefreshing()){
                                m_refresh();
                            }
                        }else{
                            m_doc88_home_refresh.setRefreshing(false);
                            // getString and the toast need an attached fragment. After a detach
                            // within the delay, only the spinner is stopped.
                            if(isAdded()){
                                m_toast(getString(R.string.network_error));
                            }

                        }
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {
                // A cancelled pull clears the loading flag so the next refresh can request the
                // banner again.
                m_isBannerLoading=false;
            }
        });

        m_doc88_home_app_bar.addOnOffsetChangedListener(new M_AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Pull-to-refresh works only when the app bar is fully expanded, so a downward
                // drag in a collapsed or half-collapsed state scrolls the bar and does not start a
                // refresh.
                m_doc88_home_refresh.setEnabled(state==State.EXPANDED);
                if(state!=State.EXPANDED){
                    if(state==State.COLLAPSED){

                    }else {
                    }
                }else {

                }
            }
        });
    }

    /**
     * Reloads all four data sources. Only the banner callback stops the spinner, through
     * m_finishRefreshHome.
     */
    private void m_refresh() {
        m_initCategory();
        m_loadBanner();
        m_homeSuggestDocsFragment.m_reload();
        m_homeSuggestBooksFragment.m_reload();
    }

    private void m_loadBanner() {
        // A request already in flight makes this call do nothing. This covers a refresh that
        // starts while the first load is still running.
        if(!m_isBannerLoading){
            m_isBannerLoading=true;
            M_Doc88Api.m_topRecommendBook(new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        //保存top文件
                        M_FileService fileService=new M_FileService();
                        // The raw response is saved to recommendBookTop.ini under the init save
                        // path before it is parsed. The file is written even if parsing then
                        // fails.
                        String filePath=M_FileService.makeFileDir(M_AppContext.getInitFileSavePath()+"recommendBookTop.ini");
                        fileService.saveToWhere(filePath,result);
                        // On a JSONException this assignment is skipped and the previous models
                        // stay in place, so m_setBanner redraws the old banner.
                        m_bookBannerModels=M_DocBannerModelParser.m_getDocBannerModel(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    m_isBannerLoading=false;
                    // m_setBanner runs 1000 ms later on the view's handler. The flag is already
                    // cleared by then, so a second request can start in the meantime.
                    m_fragment_view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_setBanner();
                        }
                    },1000);
                    // Calls the EventBus handler directly with a null event to stop the refresh
                    // spinner. The handler ignores its argument.
                    m_finishRefreshHome(null);
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // The waiting indicator is hidden only while this fragment is visible to the
                    // user.
                    if(M_HomeFragment.this.getUserVisibleHint()){
                        m_hideWaiting();
                    }
                    m_isBannerLoading=false;
                }
            });
        }
    }

    /**
     * Turns each banner model into a full image URL by prefixing the web root to its picture path.
     * For example, a picture "a.png" becomes getWebRoot() + "a.png". A null model list gives an
     * empty banner. The click handler then opens a screen chosen by the model's m_push value.
     */
    private void m_setBanner() {
        List<String> list=new ArrayList<>();
        if(m_bookBannerModels!=null){
            for(M_DocBannerModel model:m_bookBannerModels){
                list.add(M_AppContext.getWebRoot()+model.m_picture);
            }
        }
        // The holder creator makes one LocalImageHolderView per page. The list order sets the page
        // order, so banner position n maps to m_bookBannerModels index n.
        m_home_banner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, list)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                //设置翻页的效果，不需要翻页效果可用不设
                .setPageTransformer(new DefaultTransformer())
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // This event is logged on every click. The second event below is logged
                        // only when the position falls inside the current model list.
                        MobclickAgent.onEvent(getActivity(),"recommend_doc_top_click");
                        // The bounds check matters because m_bookBannerModels can be replaced by a
                        // later load while the banner still shows the old pages.
                        if(m_bookBannerModels!=null&&position<m_bookBannerModels.size()){
                            MobclickAgent.onEvent(getActivity(),"booklist_banner_click");
                            // A "booklist" push opens the book list detail screen with book_id.
                            // Values that match none of the four branches do nothing.
                            if("booklist".equals(m_bookBannerModels.get(position).m_push)){
                                Intent intent=new Intent(getActivity(),M_BookListDetailActivity.class);
                                intent.putExtra("book_id",m_bookBannerModels.get(position).m_book_id);
                                getActivity().startActivity(intent);
                            }else
                            if("task".equals(m_bookBannerModels.get(position).m_push)){
                                Intent intent=new Intent(getActivity(),M_TaskDetailActivity.class);
                                intent.putExtra("task_id",m_bookBannerModels.get(position).m_task_id);
                                getActivity().startActivity(intent);
                            }else
                                if("H5".equals(m_bookBannerModels.get(position).m_push)){
                                    // An "H5" push opens the web view with the URL, the title, the
                                    // share and login values, and the share text and title taken
                                    // from the model.
                                    Intent intent=new Intent(getActivity(),M_WebViewActivity.class);
                                    intent.putExtra("url",m_bookBannerModels.get(position).m_url);
                                    intent.putExtra("title",m_bookBannerModels.get(position).m_title);
                                    intent.putExtra("share",m_bookBannerModels.get(position).m_share);
                                    intent.putExtra("login",m_bookBannerModels.get(position).m_login);
                                    intent.putExtra("share_content",m_bookBannerModels.get(position).m_share_content);
                                    intent.putExtra("share_title",m_bookBannerModels.get(position).m_share_title);
                                    startActivity(intent);
                                }else
                                    if("special".equals(m_bookBannerModels.get(position).m_push)){
                                        Intent intent=new Intent(getActivity(), M_SpecialDetailActivity.class);
                                        intent.putExtra("special_id",m_bookBannerModels.get(position).m_spetial_id);
                                        getActivity().startActivity(intent);
                                    }
                        }
                    }
                }).startTurning(5000);

         }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 每日福利
     * @param view
     */
    private void m_onWelfareClick(View view) {
        // Users who are not logged in go to the login screen. The request is started from the
        // activity, so the 777 result reaches the activity and not this fragment.
        if(M_AppContext.isDefaultUser()){
            Intent intent = new Intent(getActivity(), M_LoginMainActivity.class);
            getActivity().startActivityForResult(intent, 777);
        }else {
            // While a check-in is in progress, further taps are ignored.
            if(!m_checking)
            {
                m_checking=true;
                MobclickAgent.onEvent(getActivity(),"personal_check_in_click");
                M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        M_ZLog.log("time="+result);
                        try {
                            // Check-in is a two-step chain. The server time string is passed
                            // through M_BaseUtil.desEncrypt, the bytes are Base64-encoded, and
                            // that token is sent to m_check_in_log. Base64.DEFAULT adds line
                            // breaks to long output.
                            byte[] bytes=M_BaseUtil.desEncrypt(result.getBytes());
                            M_Doc88Api.m_check_in_log(Base64.encodeToString(bytes,Base64.DEFAULT),new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    M_ZLog.log(result);
                                    try {
                                        JSONObject jsonObject=new JSONObject(result);
                                        // Both branches show the server's msg, so success and
                                        // refusal both toast whatever text the server returns.
                                        if(jsonObject.has("result")&&jsonObject.getInt("result")==1){
                                            m_toast(jsonObject.getString("msg"),Toast.LENGTH_SHORT);
                                        }else {
                                            m_toast(jsonObject.getString("msg"),Toast.LENGTH_SHORT);
                                        }
                                        // Every branch in this chain clears m_checking: success,
                                        // JSON error, request failure and a thrown exception. Any
                                        // of them lets the user tap again.
                                        m_checking=false;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        m_checking=false;
                                    }
                                }

                                @Override
                                public void onFailure(Exception e, Request request) {
                                    m_toast("签到失败",Toast.LENGTH_SHORT);
                                    m_checking=false;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            m_toast("签到失败",Toast.LENGTH_SHORT);
                            m_checking=false;
                        }

                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        m_toast("签到失败",Toast.LENGTH_SHORT);
                        m_checking=false;
                    }
                });
            }
        }

    }

    /**
     * Opens search with search_type set from the selected tab: "doc" for tab 0 and "book" for tab
     * 1. Any other index sends no search_type extra.
     */
    private void m_onToSearchClick(View view) {
        MobclickAgent.onEvent(getActivity(),"recommend_doc_search_click");
        Intent intent=new Intent(getActivity(),M_SearchDocBookActivity.class);
        int current_position= m_doc88_home_tab.getCurrentTab();

        switch(current_position){
            case 0://推荐文档
                intent.putExtra("search_type","doc");
                break;
            case 1://推荐文集
                intent.putExtra("search_type","book");
                break;
        }
        getActivity().startActivity(intent);
    }

    public void m_to_scanner(View view) {
        // Returns early when m_isNotAvailable reports the fragment cannot act, or when
        // M_AppContext.isClicking reports a click is already being handled.
        if(this.m_isNotAvailable())return;
        if(M_AppContext.isClicking())return;
        // Runtime camera permission exists only from API 23 (Build.VERSION_CODES.M). Older devices
        // grant it at install, so they go straight to the scanner.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                M_ToBuyVipConfirmDialog.Builder builder=new M_ToBuyVipConfirmDialog.Builder(getActivity());
                builder.setTitle("申请权限");
                builder.setMessage("此功能需要相机权限，用于扫描二维码");
                // The dialog's positive button calls toCapture directly.
                builder.setPositiveButton("前往申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toCapture();
                    }
                });
                builder.create().show();
            } else {
                toCapture();
            }
        }else {
            toCapture();
        }
    }
    public void toCapture(){
        MobclickAgent.onEvent(getActivity(), "my_lib_scanner_click");
        Intent intent=new Intent();
        intent.setClass(getActivity(), M_CaptureActivity.class);
        // The scanner starts from the host activity with request code 713, so the scan result goes
        // to the activity's onActivityResult.
        getActivity().startActivityForResult(intent,713);
    }

    /**
     * Maps each shortcut view to a category bean with a fixed title and id. The first five set
     * only a title and land on the first tab. The next four also set a name, which selects a tab
     * inside that title's group in m_gotoCategoryDetail. The all-categories shortcut opens the
     * full category screen instead.
     */
    public void m_categroiesClick(View view){
        int id = view.getId();
        if (id == R.id.home_academic_paper) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setTitle("学术论文");
            bean.setId("440");
            m_gotoCategoryDetail(bean);
        } else if (id == R.id.home_industry_data) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setTitle("行业资料");
            bean.setId("593");
            m_gotoCategoryDetail(bean);
        } else if (id == R.id.home_education) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setTitle("教学课件");
            bean.setId("441");
            m_gotoCategoryDetail(bean);
        } else if (id == R.id.home_professional_exam) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setTitle("考试资料");
            bean.setId("442");
            m_gotoCategoryDetail(bean);
        } else if (id == R.id.home_report) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setTitle("研究报告");
            bean.setId("445");
            m_gotoCategoryDetail(bean);
        } else if (id == R.id.home_apply_for_job) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setName("求职简历");
            bean.setTitle("企业档案");
            bean.setId("740");
            m_gotoCategoryDetail(bean);
        } else if (id == R.id.home_standard) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setName("企业标准");
            bean.setTitle("管理文献");
            bean.setId("639");
            m_gotoCategoryDetail(bean);
        } else if (id == R.id.home_table_template) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setName("合同范本");
            bean.setTitle("法律文献");
            bean.setId("511");
            m_gotoCategoryDetail(bean);
        } else if (id == R.id.home_party_works) {
            M_CategoryDetailBean bean = new M_CategoryDetailBean();
            bean.setName("红头文件");
            bean.setTitle("法律文献");
            bean.setId("667");
            m_gotoCategoryDetail(bean);
        }  else if (id == R.id.home_all_category) {
            // Guarded by isAdded because startActivity on a detached fragment throws.
            if (isAdded()) {
                MobclickAgent.onEvent(getActivity(), "recommend_doc_category_click");
                startActivity(new Intent(getActivity(), M_Category_3_Activity.class));
            }
        }
    }

    /**
     * Gathers the contiguous run of entries in m_categories_two whose title equals the bean's
     * title, and stops at the first mismatch after the run. The tab index is the matching entry's
     * position minus the index of the latest blank-name entry. For example, blank-name entry at 5,
     * titled entries at 5, 6 and 7, bean name equal to entry 7: curTabIndex = 7 - 5 = 2, the third
     * collected entry.
     */
    private void m_gotoCategoryDetail(M_CategoryDetailBean bean) {
        List<M_CategoryDetailBean> showDetailBeans = new ArrayList<>();

        int curTabIndex = 0;
        // Despite the name, this holds the index of the most recent entry with a null or empty
        // name, not a count. The code assumes such an entry opens each title group.
        int nameBlankCount = 0;
        for (int i = 0; i < m_categories_two.size(); i++) {
            M_CategoryDetailBean categoryDetailBean = m_categories_two.get(i);
            if (categoryDetailBean.getName() == null || categoryDetailBean.getName().length() == 0)
                nameBlankCount = i;
            if (TextUtils.equals(categoryDetailBean.getTitle(), bean.getTitle())) {
                showDetailBeans.add(categoryDetailBean);
                // For a title-only bean, TextUtils.equals(null, null) is true only for an entry
                // whose name is also null, giving i - i = 0. Otherwise curTabIndex keeps its
                // starting 0.
                if (TextUtils.equals(categoryDetailBean.getName(), bean.getName()))
                    curTabIndex = i - nameBlankCount;
            } else if (showDetailBeans.size() > 0) break;
        }
        if (isAdded()) {
            // An empty run means categories have not loaded or no title matched, so the user is
            // asked to check the network and refresh.
            if (showDetailBeans.size() > 0) {
                Intent intent = new Intent(getContext(), M_CategoryDetail_3_Activity.class);
                // The list is cast to Serializable because the intent extra needs it. The detail
                // activity receives all beans of the group and the tab to open.
                intent.putExtra("showDetailBeans", (Serializable) showDetailBeans);
                intent.putExtra("curTabIndex", curTabIndex);

                startActivity(intent);
            } else {
                m_toast("请检查网络,尝试刷新看看");
            }
        }
    }

    /**
     * EventBus handler that stops the pull-to-refresh spinner. It is also called directly with
     * null from the banner callback, and it does not read the event.
     */
    @Subscribe
    public void m_finishRefreshHome(M_FinishRefreshHome homeEvent) {
        m_doc88_home_refresh.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView so the bus holds no reference after
        // destroy.
        EventBus.getDefault().unregister(this);
        // Clears the static field only if a newer instance has not already replaced it.
        if (m_fragment == this) {
            m_fragment = null;
        }
    }

    /**
     * Inner class so UpdateUI can reach the fragment's context. One holder is made per banner
     * page, and each holds its own ImageView.
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView=new ImageView(context);
            // FIT_XY stretches each banner image to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Loads the image URL with Glide using the fragment's context, not the context
            // parameter, so the load follows the fragment's lifecycle.
            Glide.with(M_HomeFragment.this.getContext()).load(data).into(imageView);
        }
    }
}
