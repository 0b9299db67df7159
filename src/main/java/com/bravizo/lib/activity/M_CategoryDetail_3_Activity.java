/*
 * Shows a tabbed pager of category detail pages, one M_CategoryDetailPagerFragment for each
 * M_CategoryDetailBean passed in the "showDetailBeans" extra. onCreate copies the beans and the
 * starting tab index, then m_init closes the screen if there are none. m_initData builds fragments
 * and tab names in matching order, and m_initView hands both lists to the pager adapter and binds
 * the tab strip. The search button opens M_SearchDocBookActivity in "doc" mode.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_CategoryDetailPagerAdapter;
import com.bravizo.lib.diyview.tablayout.M_SlidingTabLayout;
import com.bravizo.lib.fragment.M_CategoryDetailPagerFragment;
import com.bravizo.lib.model.M_CategoryDetailBean;

import java.util.ArrayList;
import java.util.List;

public class M_CategoryDetail_3_Activity extends M_BaseActivity implements View.OnClickListener{
    private M_SlidingTabLayout m_category_detail_tab;
    private ViewPager m_category_detail_pager;
    private M_CategoryDetailPagerAdapter m_pagerAdapter;
    /**
     * Filled in parallel with m_names, so the fragment at index i is shown under the tab name at
     * index i.
     */
    List<M_CategoryDetailPagerFragment> m_fragments=new ArrayList<M_CategoryDetailPagerFragment>();
    List<String> m_names=new ArrayList<String>();
    private TextView m_category_detail_title;
    private List<M_CategoryDetailBean> m_showDetailBeans=new ArrayList<M_CategoryDetailBean>();
    /**
     * Tab selected once the pager is bound; comes from the "curTabIndex" extra, defaulting to 0.
     */
    private int m_curTabIndex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail_3);

        m_category_detail_pager=(ViewPager)findViewById(R.id.category_detail_pager);
        m_category_detail_title = (TextView) findViewById(R.id.category_detail_title);
        m_category_detail_tab = (M_SlidingTabLayout) findViewById(R.id.category_detail_tab);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.category_detail_search).setOnClickListener(this);

        m_showDetailBeans.addAll(getIntent().getParcelableArrayListExtra("showDetailBeans"));
        // Read before m_init so m_initView can select this tab.
        m_curTabIndex=getIntent().getIntExtra("curTabIndex",0);
        m_init();
    }

    private void  m_init() {
        // With no beans there are no pages to show, so the activity finishes at once.
        if (m_showDetailBeans.size() == 0) {
            finish();
        } else {
            // The header title comes from the first bean, not from the bean of the selected tab.
            m_category_detail_title.setText(m_showDetailBeans.get(0).getTitle());
            // Must run before m_initView, because the pager adapter takes m_fragments and m_names
            // as they stand when it is created.
            m_initData();
            m_initView();
        }
    }
    private void m_initData() {

        for (M_CategoryDetailBean catDetailBean: m_showDetailBeans) {
            // Each fragment is keyed only by its bean's id; the bean's name becomes the tab label.
            m_fragments.add(M_CategoryDetailPagerFragment.getNewInstance(catDetailBean.getId()));
            m_names.add(catDetailBean.getName());
        }
    }

    private void m_initView() {
        m_pagerAdapter = new M_CategoryDetailPagerAdapter(getSupportFragmentManager(), m_fragments, m_names);
        m_category_detail_pager.setAdapter(m_pagerAdapter);
        m_category_detail_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int i) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        // The tab strip is bound to the pager before the starting tab is set from m_curTabIndex.
        m_category_detail_tab.setViewPager(m_category_detail_pager);
        m_category_detail_tab.setCurrentTab(m_curTabIndex);
    }

    public void onBackClick(View view) {
        finish();
    }
    public void onSearchClick(View view) {
        Intent intent=new Intent(this,M_SearchDocBookActivity.class);
        // The "doc" search type is passed to the search screen; this screen stays open underneath.
        intent.putExtra("search_type","doc");
        startActivity(intent);
    }
    @Override
    public void onClick(View view) {
        // Dispatches the two clickable views registered in onCreate: back and search.
        if (view.getId() == R.id.back) {
            onBackClick(view);
        } else if (view.getId() == R.id.category_detail_search) {
            onSearchClick(view);
        }
    }
}
