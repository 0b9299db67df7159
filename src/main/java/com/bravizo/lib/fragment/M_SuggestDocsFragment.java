/*
 * Shows a recommendation page: an auto-turning image banner, a paged "likes" carousel with dots,
 * and a list of recommended sections, all inside a scroll view with pull-to-refresh. On start it
 * reads cached JSON from two files in the background and renders it. When the network is up it
 * also requests the top and category recommendations, saving each raw response to the same file
 * before parsing it. The parsed data sits in shared fields that the background task and network
 * callbacks overwrite and m_initRecommentTop and m_initRecommentDoc read to rebuild the views. Two
 * loading flags make sure only the callback that finishes last stops the spinner and schedules the
 * rebuild.
 */
package com.bravizo.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.activity.M_TaskDetailActivity;
import com.bravizo.lib.activity.M_WebViewActivity;
import com.bravizo.lib.adapter.M_SuggestDocsLikesPagerAdapter;
import com.bravizo.lib.adapter.M_SuggestDocsListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.diyview.M_MyScrollView;
import com.bravizo.lib.diyview.M_WrapContentViewPager;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.M_DocBannerModel;
import com.bravizo.lib.model.M_SuggestDocs;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.eventbus.M_PersonalSettingAToSuggestDocsF_CoverModeChanged;
import com.bravizo.lib.parser.M_DocBannerModelParser;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class M_SuggestDocsFragment extends M_BaseFragment{
    /**
     * Static reference to an instance; getNewInstance, getInstance (when null) and onCreate all
     * assign it, so it points at whichever of these ran last.
     */
    public static M_SuggestDocsFragment m_fragment;
    /**
     * Root view kept across onCreateView calls; it is inflated only while null, so a rebuilt view
     * hierarchy reuses the same root and the same child views.
     */
    private View m_fragment_view;
    private M_WrapContentViewPager m_suggest_docs_like_pager;//推荐图集
    private LinearLayout m_suggest_docs_like_dot;//推荐点
    private M_SuggestDocsLikesPagerAdapter m_likesAdapter;//推荐适配器
    /**
     * Documents of the first parsed section. Across this class, an empty list means the page has
     * no data, which decides whether the disconnect or no-data layout is shown.
     */
    private List<M_Doc> m_likeDocs = new ArrayList<M_Doc>();
    /**
     * The first section removed from the parsed list; it supplies the carousel title and icon. It
     * is only replaced when a parse returns at least one section.
     */
    private M_SuggestDocs m_likeDocses =new M_SuggestDocs();
    /**
     * Banner entries parsed from the top response or its cache; m_initRecommentTop tolerates null
     * here.
     */
    private List<M_DocBannerModel> m_docBannerModels = new ArrayList<M_DocBannerModel>();
    private M_MyFixedListView m_suggest_docs_list;
    private M_SuggestDocsListAdapter m_suggestDocsAdapter;

    /**
     * Sections left after the first one has been removed; shown by the list adapter.
     */
    private List<M_SuggestDocs> m_suggestDocses = new ArrayList<M_SuggestDocs>();
    private ImageView m_back_to_top;

    private ConvenientBanner m_suggest_docs_banner;
    private FrameLayout m_disconnect_internet_layout;
    private FrameLayout m_no_data_layout;
    private TextView m_suggest_docs_like_title_text;
    private ImageView m_suggest_docs_like_title_image;
    private View m_suggest_docs_like_title;

    private M_MyScrollView m_suggest_docs_sv;

    private PullToRefreshView m_pull_to_refresh;
    /**
     * Each loader sets its own flag before its request and refuses to start while it is set. Both
     * flags are cleared by the callbacks and by the pull-to-refresh cancel.
     */
    public boolean m_isTopLoading =false;//是否正在加载推荐顶部
    public boolean m_isDocLoading=false;//是否正在加载推荐分类
    /**
     * Always replaces the static reference with a fresh instance, unlike getInstance.
     */
    public static M_SuggestDocsFragment getNewInstance() {
        m_fragment = new M_SuggestDocsFragment();
        return m_fragment;
    }
    /**
     * Lazily creates the shared instance on first use and returns the same one afterwards.
     */
    public static M_SuggestDocsFragment getInstance() {
        if(m_fragment == null) {
            m_fragment = new M_SuggestDocsFragment();
        }
        return m_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the static reference at the instance the system actually created, so later
        // getInstance calls reach this one. The EventBus registration here is paired with the
        // unregister in onDestroy.
        m_fragment = this;
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M_ZLog.log("\u521d\u59cb\u5316doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        // Inflates only once; later calls rebind the fields to the views of the cached root.
        if (m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_suggest_docs, null);
        }
        m_suggest_docs_like_pager = (M_WrapContentViewPager) m_bindView(getActivity(), m_fragment_view, R.id.suggest_docs_like_pager);
        m_suggest_docs_like_dot = (LinearLayout) m_bindView(getActivity(),m_fragment_view,R.id.suggest_docs_like_dot);
        m_suggest_docs_list = (M_MyFixedListView) m_bindView(getActivity(),m_fragment_view, R.id.suggest_docs_list);
        m_suggest_docs_sv = (M_MyScrollView) m_bindView(getActivity(),m_fragment_view,R.id.suggest_docs_sv);
        m_suggest_docs_banner = (ConvenientBanner) m_bindView(getActivity(),m_fragment_view,R.id.suggest_docs_banner);
        m_suggest_docs_like_title = m_bindView(getActivity(),m_fragment_view ,R.id.suggest_docs_like_title);
        m_disconnect_internet_layout = (FrameLayout)m_bindView(getActivity(),m_fragment_view,R.id.doc_disconnect_internet_layout);
        m_no_data_layout = (FrameLayout)m_bindView(getActivity(),m_fragment_view ,R.id.doc_no_data_layout);
        m_pull_to_refresh = (PullToRefreshView)m_bindView(getActivity(),m_fragment_view ,R.id.suggest_docs_pull_to_refresh);
        m_suggest_docs_like_title_image = (ImageView)m_bindView(getActivity(),m_fragment_view ,R.id.suggest_docs_like_title_image);
        m_suggest_docs_like_title_text = (TextView)m_bindView(getActivity(),m_fragment_view ,R.id.suggest_docs_like_title_text);
        m_back_to_top = (ImageView)m_bindView(getActivity(),m_fragment_view ,R.id.back_to_top);
        // Binds the disconnect layout again just to attach a click handler; the tapped view is
        // passed to m_clickToRefresh, which hides it.
        m_bindView(getActivity(),m_fragment_view ,R.id.doc_disconnect_internet_layout).setOnClickListener(this::m_clickToRefresh);
        // Created before m_initView and on the thread running onCreateView, so handleMessage runs
        // on that thread's looper.
        m_suggestDocHandler = new SuggestDocHandler();
        m_initView();
        return m_fragment_view;
    }

    //初始化页面
    public void m_initView() {
        // Cached data is loaded in both branches. When online, the cache is shown first while the
        // two network requests are still in flight.
        if (M_BaseUtil.isNetworkAvailable()) {
            //有网络的情况下,获取缓存
            m_loadLocalData();
            //加载顶部推荐
            m_loadRecommendTop();
            //加载分类推荐
            m_loadRecommendCategory();
        } else {
            //无网络,获取缓存
            m_loadLocalData();
        }
        //根据屏幕宽度设置banner高度
        Point p = M_ScreenUtils.getScreenSize(getContext());
        // The banner height is 0.28 of the screen width; for a 1080-pixel width, 1080 * 0.28 =
        // 302.4, which is cast down to 302.
        if(p!=null){
            int width =p.x;
            ViewGroup.LayoutParams layoutParams = m_suggest_docs_banner.getLayoutParams();
            int height =(int)(width*0.28);
            layoutParams.height= height;
            m_suggest_docs_banner.setLayoutParams(layoutParams);
        }
        m_pull_to_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs one second after the pull. Online, it loads only if the control is still
                // refreshing, so a refresh cancelled during the delay starts no request. Offline,
                // it stops the spinner, shows the disconnect layout only when there is no data,
                // and hides the no-data layout so the two do not overlap.
                m_pull_to_refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (M_BaseUtil.isNetworkAvailable()) {
                            if (m_pull_to_refresh.getRefreshing()) {
                                m_loadRecommendCategory();
                                m_loadRecommendTop();
                            }
                        } else {
                            m_pull_to_refresh.setRefreshing(false);
                            if (m_likeDocs.size() == 0) {
                                m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                                if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                    m_no_data_layout.setVisibility(View.GONE);
                                }
                            }
                            // getString needs an attached fragment, so the toast is skipped once
                            // the fragment is detached.
                            if(isAdded()) {
                                m_toast(getString(R.string.network_error));
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {
                // Clearing both flags lets the next pull start new requests, even though the
                // earlier ones have not reported back.
                m_isDocLoading=false;
                m_isTopLoading =false;
            }
        });
        m_suggest_docs_sv.m_setOnScrollListener(new M_OnScrollListener() {
            @Override
            public void onScrollDo(int dx, int dy) {
                // Every scroll is first forwarded to the library fragment's shared instance. The
                // first scroll value is then passed on as the offset that controls the back-to-top
                // button.
                M_Doc88LibraryFragment.getInstance().onScrollDo(dx, dy);
                m_list_scroll_do(dx);
            }
        });
        m_back_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_suggest_docs_sv.scrollTo(0, 0);
            }
        });
    }

    /*
    * 页面滚动监听
    * */
    public void m_list_scroll_do(int scrollY){
        // The button appears once the offset is more than twice the scroll view's height; with a
        // height of 800 it shows above 1600 and hides at 1600 or less.
        if (scrollY > m_suggest_docs_sv.getHeight() * 2){
            m_back_to_top.setVisibility(View.VISIBLE);
        }else{
            m_back_to_top.setVisibility(View.GONE);
        }

    }

    /**
     * Called through EventBus when the cover mode changes. It rebuilds both sections from the data
     * already held, without reading the cache or the network again.
     */
    @Subscribe
    public void m_coverModeChanged(M_PersonalSettingAToSuggestDocsF_CoverModeChanged m_personalSettingAToSuggestDocsF_coverModeChanged) {
        m_initRecommentTop();
        m_initRecommentDoc();
    }

    private void m_loadLocalData() {
        // Runs on the thread pool executor so it does not wait behind other AsyncTasks on the
        // serial executor. File reading and parsing happen off the main thread, and the rendering
        // happens in onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                M_FileService fileService = new M_FileService();
                try {
                    // Each file is parsed inside its own try, so a malformed banner cache does not
                    // stop the document cache from loading.
                    String top = fileService.readFromWhere(M_AppContext.getInitFileSavePath() + "recommendTop.ini");
                    m_docBannerModels = M_DocBannerModelParser.m_getDocBannerModel(top);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    List<M_SuggestDocs> m_suggestdocs = M_DocJsonParser.m_getSuggestDocsList(fileService.readFromWhere(M_AppContext.getInitFileSavePath() + "recommendDoc.ini"));
                    // When the cache has no sections, the likes fields keep their previous values,
                    // while the remaining-section list becomes the empty result.
                    if(m_suggestdocs.size()>0)
                    {
                        // Splits the first section off to act as the carousel; for three parsed
                        // sections, one goes to the likes fields and two stay in the list.
                        m_likeDocses  = m_suggestdocs.remove(0);
                        m_likeDocs= m_likeDocses.getM_docs();
                    }
                    m_suggestDocses = m_suggestdocs;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                m_initRecommentTop();
                m_initRecommentDoc();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ignored while a category request is pending, so repeated pulls or taps do not stack
     * requests.
     */
    public void m_loadRecommendCategory() {
        if(!m_isDocLoading) {
            m_isDocLoading=true;
            M_Doc88Api.m_indexRecommendCategory(new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String obj) {
                    M_ZLog.log("m_indexRecommendCategory="+obj);
                    try {
                        M_FileService fileService = new M_FileService();
                        // The raw response is written before parsing, so the next m_loadLocalData
                        // reads it even if the parse here throws.
                        fileService.saveToWhere(M_FileService.makeFileDir(M_AppContext.getInitFileSavePath() + "recommendDoc.ini"), obj);
                        List<M_SuggestDocs> m_suggestdocs = M_DocJsonParser.m_getSuggestDocsList(obj);
                        if(m_suggestdocs.size()>0)
                        {
                            m_likeDocses = m_suggestdocs.remove(0);
                            m_likeDocs=m_likeDocses.getM_docs();
                        }
                        m_suggestDocses = m_suggestdocs;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    m_isDocLoading = false;
                    // This callback has just cleared its own flag, so the test comes down to
                    // whether the top request has finished. If the category request finishes
                    // first, nothing happens here, and the top callback later stops the spinner
                    // and schedules the rebuild.
                    if (!m_isTopLoading&&!m_isDocLoading) {
                        m_pull_to_refresh.setRefreshing(false);//停止刷新
                        // After one second the network is checked again. Offline, it toasts and
                        // then either shows the disconnect layout (no data) or hides it and
                        // rebuilds. Online, it hides the disconnect layout and then either shows
                        // the no-data layout (no documents) or hides it and rebuilds.
                        m_pull_to_refresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!M_BaseUtil.isNetworkAvailable()) {
                                    if(isAdded()){
                                        m_toast(getString(R.string.network_error));
                                    }
                                    if (m_likeDocs.size() == 0) {
                                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                                    }else{
                                        if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                                            m_disconnect_internet_layout.setVisibility(View.GONE);
                                        }
                                        m_initRecommentTop();
                                        m_initRecommentDoc();
                                    }
                                }else {
                                    if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                                        m_disconnect_internet_layout.setVisibility(View.GONE);
                                    }
                                    if (m_likeDocs.size() == 0) {
                                        m_no_data_layout.setVisibility(View.VISIBLE);
                                        // The waiting indicator is hidden only while the page is
                                        // visible to the user.
                                        if (getUserVisibleHint()) {
                                            m_hideWaiting();
                                        }
                                    } else {
                                        if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                            m_no_data_layout.setVisibility(View.GONE);
                                        }
                                        m_initRecommentTop();
                                        m_initRecommentDoc();
                                    }
                                }
                            }
                        },1000);
                    }
                }

                @Override
                public void onFailure(Exception error, Request request) {
                    // On failure there is no rebuild. The disconnect layout appears only if
                    // nothing is shown yet, and the spinner stops only if the top request is also
                    // done.
                    if (getUserVisibleHint()) {
                        m_hideWaiting();
                    }
                    m_isDocLoading=false;
                    if (m_likeDocs.size() == 0) {
                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                    }
                    if (!m_isTopLoading&&!m_isDocLoading) {
                        m_pull_to_refresh.setRefreshing(false);//停止刷新
                    }
                }
            });
        }
    }

    /**
     * With no documents it only hides the waiting indicator, adding the disconnect layout when
     * offline. Otherwise it hides both overlays, fills the title and icon from the first section,
     * and builds new carousel and list adapters on every call.
     */
    private void m_initRecommentDoc(){
        if (m_likeDocs.size() == 0) {
            if (M_BaseUtil.isNetworkAvailable()) {
                m_hideWaiting();
            } else {
                m_hideWaiting();
                m_disconnect_internet_layout.setVisibility(View.VISIBLE);
            }
        } else {
            if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                m_no_data_layout.setVisibility(View.GONE);
            }
            if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                m_disconnect_internet_layout.setVisibility(View.GONE);
            }
            m_suggest_docs_like_title.setVisibility(View.VISIBLE);
            m_suggest_docs_like_title_text.setText(m_likeDocses.getM_title());
            // A null or empty icon URL falls back to the bundled default icon.
            if(m_likeDocses.getM_icon()!=null&&m_likeDocses.getM_icon().length()>0){
                Picasso.with(getActivity()).load(m_likeDocses.getM_icon()).into(m_suggest_docs_like_title_image);
            }else {
                Picasso.with(getActivity()).load(R.mipmap.icon_suggest_doc_like).into(m_suggest_docs_like_title_image);
            }
            m_likesAdapter = new M_SuggestDocsLikesPagerAdapter(getActivity(), m_likeDocs);
            m_suggest_docs_like_pager.setAdapter(m_likesAdapter);
            // Links the dot row to the pager through the adapter.
            m_likesAdapter.m_setupDot(m_suggest_docs_like_pager,m_suggest_docs_like_dot);
            // Starts at 100 times the adapter's real count; with a real count of 5 the first page
            // shown is item 500.
            m_suggest_docs_like_pager.setCurrentItem(m_likesAdapter.getRealCount() * 100);
            m_suggestDocsAdapter = new M_SuggestDocsListAdapter(getActivity(),m_suggestDocses);
            m_suggest_docs_list.setAdapter(m_suggestDocsAdapter);
        }
        // Runs after either branch, so the waiting indicator is also cleared when data was
        // rendered.
        if (getUserVisibleHint()) {
            m_hideWaiting();
        }
    }
    /**
     * Follows the same steps as m_loadRecommendCategory but for the banner data, with its own flag
     * and cache file.
     */
    public void m_loadRecommendTop() {
        if(!m_isTopLoading) {
            m_isTopLoading=true;
            M_Doc88Api.m_topRecommendDoc(new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String obj) {
                    try {
                        M_FileService fileService = new M_FileService();
                        // The response is saved before parsing so the cache read at next start
                        // matches the last server reply.
                        fileService.saveToWhere(M_FileService.makeFileDir(M_AppContext.getInitFileSavePath() + "recommendTop.ini"), obj);
                        m_docBannerModels = M_DocBannerModelParser.m_getDocBannerModel(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    m_isTopLoading=false;
                    // Mirrors the category callback. Whichever of the two requests finishes last
                    // stops the spinner and schedules the delayed rebuild.
                    if (!m_isTopLoading&&!m_isDocLoading) {
                        m_pull_to_refresh.setRefreshing(false);//停止刷新
                        m_pull_to_refresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!M_BaseUtil.isNetworkAvailable()) {
                                    if(isAdded()){
                                        m_toast(getString(R.string.network_error));
                                    }
                                    if (m_likeDocs.size() == 0) {
                                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                                    }else{
                                        if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                                            m_disconnect_internet_layout.setVisibility(View.GONE);
                                        }
                                        m_initRecommentTop();
                                        m_initRecommentDoc();
                                    }
                                }else {
                                    if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                                        m_disconnect_internet_layout.setVisibility(View.GONE);
                                    }
                                    if (m_likeDocs.size() == 0) {
                                        m_no_data_layout.setVisibility(View.VISIBLE);
                                        if (getUserVisibleHint()) {
                                            m_hideWaiting();
                                        }
                                    } else {
                                        if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                            m_no_data_layout.setVisibility(View.GONE);
                                        }
                                        m_initRecommentTop();
                                        m_initRecommentDoc();
                                    }
                                }

                            }
                        },1000);
                    }
                }

                @Override
                public void onFailure(Exception error, Request request) {
                    // Same failure handling as the category request, with the flag for this
                    // request.
                    if (getUserVisibleHint()) {
                        m_hideWaiting();
                    }
                    m_isTopLoading = false;
                    if (m_likeDocs.size() == 0) {
                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                    }
                    if (!m_isTopLoading&&!m_isDocLoading) {
                        m_pull_to_refresh.setRefreshing(false);//停止刷新
                    }
                }
            });
        }

    }

    /**
     * Builds one image URL per banner entry by prefixing the web root to its picture path. A null
     * model list yields an empty URL list.
     */
    private void m_initRecommentTop(){
        List<String> url= new ArrayList<String>();
        if(m_docBannerModels!=null)
        {
            for(M_DocBannerModel model:m_docBannerModels){
                url.add(M_AppContext.getWebRoot()+model.m_picture);
            }
        }
        // Each page gets a new LocalImageHolderView. The indicator uses the unfocused and focused
        // drawables, and the banner turns pages every 5000 ms.
        m_suggest_docs_banner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, url)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageTransformer(new DefaultTransformer())
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                // The click is counted before any checks, so it is recorded even when no screen
                // opens.
                MobclickAgent.onEvent(getActivity(), "recommend_doc_top_click"); //统计banner点击次数
                // The position is checked against the model list because the URL list was built
                // from it. The push value picks the target: "booklist" opens the book list detail
                // with book_id, "task" opens the task detail with task_id, and "H5" opens the web
                // view with the URL, title and share settings. Any other value opens nothing.
                if(m_docBannerModels!=null&&position<m_docBannerModels.size()) {
                    //若是前往书单详情
                    if ("booklist".equals(m_docBannerModels.get(position).m_push)) {
                        Intent intent = new Intent(getActivity(), M_BookListDetailActivity.class);
                        intent.putExtra("book_id", m_docBannerModels.get(position).m_book_id);
                        getActivity().startActivity(intent);
                        //若是前往任务详情
                    } else if ("task".equals(m_docBannerModels.get(position).m_push)) {
                        Intent intent = new Intent(getActivity(), M_TaskDetailActivity.class);
                        intent.putExtra("task_id", m_docBannerModels.get(position).m_task_id);
                        getActivity().startActivity(intent);
                    } else if ("H5".equals(m_docBannerModels.get(position).m_push)) {
                        Intent intent = new Intent(getActivity(), M_WebViewActivity.class);
                        intent.putExtra("url", m_docBannerModels.get(position).m_url);
                        intent.putExtra("title", m_docBannerModels.get(position).m_title);
                        intent.putExtra("share", m_docBannerModels.get(position).m_share);
                        intent.putExtra("login", m_docBannerModels.get(position).m_login);
                        intent.putExtra("share_content", m_docBannerModels.get(position).m_share_content);
                        intent.putExtra("share_title", m_docBannerModels.get(position).m_share_title);
                        startActivity(intent);
                    }
                }
            }
        })
        .startTurning(5000);
    }

    /**
     * Page view for the banner. Each page is a single ImageView stretched with FIT_XY, and
     * UpdateUI loads the URL into it with Glide using the fragment's context rather than the one
     * passed in.
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            Glide.with(getContext()).load(data).into(imageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts page turning on resume with a 3000 ms interval, which differs from the 5000 ms
        // set when the pages are built.
        m_suggest_docs_banner.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops turning while the fragment is paused.
        m_suggest_docs_banner.stopTurning();
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus here, matching the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Click handler for the disconnect layout. Online, it starts both loads, which are skipped if
     * already pending, hides the tapped layout and shows the waiting indicator. Offline, it only
     * toasts while the fragment is attached.
     */
    private void m_clickToRefresh(View view){
        if (M_BaseUtil.isNetworkAvailable()) {
            m_loadRecommendCategory();
            m_loadRecommendTop();
            view.setVisibility(View.GONE);
            m_showWaiting();
        } else if(isAdded()){
            m_toast(getString(R.string.network_error));
        }
    }

    /**
     * Message code that handleMessage checks.
     */
    int REFRESH_DOC_VIEW =1;
    public SuggestDocHandler m_suggestDocHandler;

    /**
     * Lets other code ask for a rebuild by sending a message with what equal to 1. Both sections
     * are then rebuilt on the handler's looper; messages with any other code are ignored.
     */
    class SuggestDocHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_DOC_VIEW) {
                m_initRecommentTop();
                m_initRecommentDoc();
            }
        }
    }

}
