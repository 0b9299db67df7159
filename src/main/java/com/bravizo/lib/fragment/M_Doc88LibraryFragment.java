/*
 * Builds a two-tab library screen for documents and book lists, with a ViewPager, a TabLayout
 * whose tabs use custom icon-and-title views, and buttons for category, search and scanning.
 * Selecting a tab recolors its custom view from the paired icon arrays. onScrollDo, called through
 * M_OnScrollListener, slides the tab area up with scrolling and fades it out or back in, keeping
 * the state in m_isTabVisable. setupTabIcons must run after setupWithViewPager because it needs
 * the tabs to exist, and it also installs the tab selection listener.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_CategoryActivity;
import com.bravizo.lib.activity.M_SearchDocBookActivity;
import com.bravizo.lib.adapter.M_SuggestPagerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.scanner.M_CaptureActivity;
import com.bravizo.lib.util.M_ZLog;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

public class M_Doc88LibraryFragment extends M_BaseFragment implements M_OnScrollListener {

  private View m_fragment_view;
  private M_SuggestPagerAdapter m_adapter;

  private ViewPager m_doc88_library_pager;
  private TabLayout m_doc88_library_tab;
  private View m_doc88_library_tab_area;
  private TextView m_doc88_library_search_text;
  /**
   * True while the tab area is shown; onScrollDo and the tab listener check it so that each fade
   * starts only when the state changes.
   */
  public boolean m_isTabVisable = true;
  /**
   * These arrays are indexed by tab position: m_tabIcons holds unselected icons, m_tabIconsPressed
   * selected icons, and m_titles labels, with two entries each.
   */
  private int[] m_tabIcons = {R.mipmap.icon_home_suggest_doc_dark, R.mipmap.icon_home_suggest_book_dark};
  private int[] m_tabIconsPressed = {R.mipmap.icon_home_suggest_doc, R.mipmap.icon_home_suggest_book};
  private String[] m_titles = {"推荐文档", "精选文辑"};
  /**
   * These two animations are reused for every fade: alpha 1 to 0 hides the tab area and 0 to 1
   * shows it.
   */
  Animation m_hide_animation = new AlphaAnimation(1, 0);
  Animation m_show_animation = new AlphaAnimation(0, 1);

  public static M_Doc88LibraryFragment getNewInstance() {
    m_fragment = new M_Doc88LibraryFragment();
    return m_fragment;
  }

  public static M_Doc88LibraryFragment getInstance() {
    if (m_fragment == null) {
      m_fragment = new M_Doc88LibraryFragment();
    }
    return m_fragment;
  }

  /**
   * Creating this fragment also makes sure the shared document and book suggestion fragment
   * instances exist.
   */
  public M_Doc88LibraryFragment() {
    M_SuggestDocsFragment.getInstance();
    M_SuggestBooksFragment.getInstance();
  }

  public static M_Doc88LibraryFragment m_fragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Points the static field at the instance the system actually created, so getInstance returns
    // the live fragment.
    m_fragment = this;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    M_ZLog.log("\u521d\u59cb\u5316doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
    if (m_fragment_view == null) {
      m_fragment_view = inflater.inflate(R.layout.fragment_doc88_library, null);
    }
    m_doc88_library_pager = m_bindView(getActivity(), m_fragment_view, R.id.doc88_library_pager);
    m_doc88_library_tab = m_bindView(getActivity(), m_fragment_view, R.id.doc88_library_tab);
    m_doc88_library_tab_area = m_bindView(getActivity(), m_fragment_view, R.id.doc88_library_tab_area);
    m_doc88_library_search_text = m_bindView(getActivity(), m_fragment_view, R.id.doc88_library_search_text);

    m_bindView(getActivity(), m_fragment_view, R.id.doc88_library_category).setOnClickListener(this::m_onCategoryClick);
    m_bindView(getActivity(), m_fragment_view, R.id.doc88_library_to_search).setOnClickListener(this::m_onToSearchClick);
    m_bindView(getActivity(), m_fragment_view, R.id.doc88_library_scan).setOnClickListener(this::m_to_scanner);

    m_adapter = new M_SuggestPagerAdapter(getChildFragmentManager());

    m_doc88_library_pager.setAdapter(m_adapter);
    // setupWithViewPager creates the tabs from the adapter; without them getTabAt in setupTabIcons
    // would find no tab to customize.
    m_doc88_library_tab.setupWithViewPager(m_doc88_library_pager);
    setupTabIcons();
    m_doc88_library_pager.setOffscreenPageLimit(0);
    // Only logs analytics: index 0 is the document page and 1 the book-list page.
    m_doc88_library_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int arg0) {

      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {

      }

      @Override
      public void onPageSelected(int arg0) {
        if (arg0 == 0) {
          MobclickAgent.onEvent(getActivity(), "recommend_doc");
        }
        if (arg0 == 1) {
          MobclickAgent.onEvent(getActivity(), "recommend_booklist");
        }
      }

    });

    return m_fragment_view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void initEvent() {
    // When a tab is picked while the tab area is scrolled away, the area fades back in and returns
    // to the top bar height; if it is already visible, only the colors change.
    m_doc88_library_tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        changeTabSelect(tab);
        if (m_isTabVisable) {
          return;
        }
        m_isTabVisable = true;
        m_show_animation.setDuration(180);
        m_show_animation.setFillAfter(true);
        m_doc88_library_tab_area.startAnimation(m_show_animation);
        int y = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        // offsetTopAndBottom takes a delta, so subtracting the current top puts the top exactly at
        // y; with a top of 20 and y of 120, the area moves by 100.
        m_doc88_library_tab_area.offsetTopAndBottom(y - m_doc88_library_tab_area.getTop());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        changeTabNormal(tab);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
  }

  private void changeTabSelect(TabLayout.Tab tab) {
    View view = tab.getCustomView();
    // Expects the custom view made by getTabView, which holds img_title and txt_title.
    ImageView imageView = view.findViewById(R.id.img_title);
    TextView textView = view.findViewById(R.id.txt_title);
    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
    imageView.setImageResource(m_tabIconsPressed[tab.getPosition()]);
  }

  private void changeTabNormal(TabLayout.Tab tab) {
    View view = tab.getCustomView();
    ImageView imageView = view.findViewById(R.id.img_title);
    TextView textView = view.findViewById(R.id.txt_title);
    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_dark_green));
    imageView.setImageResource(m_tabIcons[tab.getPosition()]);
  }

  /**
   * Custom views are set only for positions 0 and 1, matching the two-entry icon and title arrays.
   */
  private void setupTabIcons() {
    m_doc88_library_tab.getTabAt(0).setCustomView(getTabView(0));
    m_doc88_library_tab.getTabAt(1).setCustomView(getTabView(1));
    initEvent();
  }

  /**
   * Position 0 starts in the selected style because the first tab starts selected; every other
   * position starts in the normal style.
   */
  public View getTabView(int position) {
    View v = LayoutInflater.from(getActivity()).inflate(R.layout.tablayout_item, null);
    TextView textView = v.findViewById(R.id.txt_title);
    ImageView imageView = v.findViewById(R.id.img_title);
    imageView.setImageResource(m_tabIcons[position]);
    textView.setText(m_titles[position]);
    if (position == 0) {
      textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
      imageView.setImageResource(m_tabIconsPressed[position]);
    } else {
      textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_dark_green));
      imageView.setImageResource(m_tabIcons[position]);
    }
    return v;
  }

  /**
   * Moves the tab area top by y - x, keeping it between 0 and the top bar height, and does nothing
   * when x equals y. With height 100 and top 100: x=30, y=10 gives 80, so it moves by -20; x=150,
   * y=10 gives -40, so the top is set to 0; x=0 snaps the top back to 100.
   */
  @Override
  public void onScrollDo(int x, int y) {
    int height = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
    if (x != y) {
      if (m_doc88_library_tab_area.getTop() + y - x < height && x > 0) {
        if (m_doc88_library_tab_area.getTop() + y - x <= 0) {
          m_doc88_library_tab_area.offsetTopAndBottom(0 - m_doc88_library_tab_area.getTop());
        } else {
          m_doc88_library_tab_area.offsetTopAndBottom(y - x);
        }
      } else {
        m_doc88_library_tab_area.offsetTopAndBottom(height - m_doc88_library_tab_area.getTop());
      }
      // height minus top is how far the area has moved up. With height 100, an area height of 48
      // and a top of 40, 60 > 48, so it fades out. A value below the area height fades it back in,
      // and an equal value leaves it as it is.
      if (height - m_doc88_library_tab_area.getTop() > m_doc88_library_tab_area.getHeight()) {
        if (m_isTabVisable) {
          m_isTabVisable = false;
          m_hide_animation.setDuration(180);
          m_hide_animation.setFillAfter(true);
          m_doc88_library_tab_area.startAnimation(m_hide_animation);
        }
      } else if (height - m_doc88_library_tab_area.getTop() < m_doc88_library_tab_area.getHeight()) {
        if (m_isTabVisable == false) {
          m_isTabVisable = true;
          m_show_animation.setDuration(180);
          m_show_animation.setFillAfter(true);
          m_doc88_library_tab_area.startAnimation(m_show_animation);
        }
      }
    }

  }

  private void m_onCategoryClick(View v) {
    MobclickAgent.onEvent(getActivity(), "recommend_doc_category_click");
    Intent intent = new Intent(getActivity(), M_CategoryActivity.class);
    // The activity, not this fragment, starts the category screen, so the result with code 721
    // arrives in the activity's onActivityResult.
    getActivity().startActivityForResult(intent, 721);
    getActivity().overridePendingTransition(R.anim.fade_move_in, R.anim.stay);
  }

  private void m_onToSearchClick(View v) {
    MobclickAgent.onEvent(getActivity(), "recommend_doc_search_click");
    Intent intent = new Intent(getActivity(), M_SearchDocBookActivity.class);
    // Sends search_type "doc" or "book" according to the selected tab; any other position adds no
    // extra.
    switch (m_doc88_library_tab.getSelectedTabPosition()) {
      case 0:
        intent.putExtra("search_type", "doc");
        break;
      case 1:
        intent.putExtra("search_type", "book");
        break;
      default:
        break;
    }
    getActivity().startActivity(intent);
  }

  /**
   * Returns early when m_isNotAvailable(), M_AppContext.isClicking() or
   * m_isNeedRequestPermission() is true; otherwise it starts the scanner from the activity with
   * request code 713.
   */
  public void m_to_scanner(View v) {
    if (m_isNotAvailable()) return;
    if (M_AppContext.isClicking()) {
      return;
    }
    if (m_isNeedRequestPermission()) return;
    MobclickAgent.onEvent(getActivity(), "my_lib_scanner_click");
    Intent intent = new Intent();
    intent.setClass(getActivity(), M_CaptureActivity.class);
    getActivity().startActivityForResult(intent, 713);
  }

}
