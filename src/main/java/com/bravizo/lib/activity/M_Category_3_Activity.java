/*
 * Shows a two-pane category browser: a vertical list of first-level names on the left and a
 * two-column grid of second-level items on the right, with the selection kept in step both ways.
 * Tapping a left row computes where that group starts in the grid and scrolls the grid there. The
 * grid's header decoration gets this activity as its M_LinkageListener, so it can move the left
 * selection through m_linkage with isLeft false. Data comes from M_CategoryManager, either at once
 * or after its ready callback. Tapping a grid item collects the items sharing its tag and opens
 * M_CategoryDetail_3_Activity at that item's index.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_CategoryOneRVAdapter;
import com.bravizo.lib.adapter.M_CategoryTwoRVAdapter;
import com.bravizo.lib.diyview.categoryrv.M_LinkageListener;
import com.bravizo.lib.diyview.categoryrv.M_RVItemHeaderDecoration;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.model.M_CategoryDetailBean;
import com.bravizo.lib.util.M_CategoryManager;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类管理样式三
 */
public class M_Category_3_Activity extends M_BaseActivity implements M_LinkageListener, View.OnClickListener {

    private RecyclerView m_category_one_rv; //一级分类列表
    private RecyclerView m_category_two_rv; //二级分类列表
    
    /**
     * The left adapter holds this same list object, so the list is cleared and refilled in place
     * rather than reassigned.
     */
    private List<String> m_categories_one = new ArrayList<>();
    /**
     * The right adapter, the span lookup and the header decoration all read this one list, so
     * reassigning it would leave them on stale data; m_initCategoryTwo refills it in place.
     */
    private List<M_CategoryDetailBean> m_categories_two = new ArrayList<>();
    private M_CategoryOneRVAdapter m_adapter_one;
    private M_CategoryTwoRVAdapter m_adapter_two;
    private LinearLayoutManager m_oneRvLinearLayoutManager;
    private GridLayoutManager m_twoRvGridLayoutManager;
    private M_RVItemHeaderDecoration m_decoration;
    /**
     * Entry i's m_categories size is the number of grid items in group i, which m_doLinkage adds
     * up to find grid offsets.
     */
    private List<M_Category> m_categories = new ArrayList<>();
    private int m_onePosition = 0;
    /**
     * The previously checked left row, passed to setCheckedPosition together with the new one; it
     * starts at 0.
     */
    private int m_oneLastPosition;
    /**
     * Target grid position of the latest move, read again by RecyclerViewListener when a move
     * needs a second pass.
     */
    private int m_twoIndex = 0;/*记录右边的索引值*/
    /**
     * Set only when the target lies below the visible range, so the scroll listener can finish
     * bringing it to the top.
     */
    private boolean m_move = false; //是否需要移动到RecyclerView的某个位置
    private M_LinkageListener m_linkageListener = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_category_3);

        m_category_one_rv = findViewById(R.id.category_one_rv);
        m_category_two_rv = findViewById(R.id.category_two_rv);

        findViewById(R.id.back).setOnClickListener(this);

        // Both lists must be found before adapters and layout managers are attached;
        // m_initCategory runs last because it notifies the adapters.
        m_initView();

        m_initCategory();
    }

    private void m_initView() {
        m_initAdapter();

        m_category_one_rv.setAdapter(m_adapter_one);
        m_oneRvLinearLayoutManager = new M_MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        m_category_one_rv.setLayoutManager(m_oneRvLinearLayoutManager);

        m_category_two_rv.setAdapter(m_adapter_two);
        m_category_two_rv.addOnScrollListener(new RecyclerViewListener());
        m_twoRvGridLayoutManager = new GridLayoutManager(this, 2);
        m_twoRvGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type-1 items fill both columns as a full-width row, and the rest take one column
                // each. So a type-1 item followed by two others gives one full row and then a row
                // of two.
                return m_categories_two.get(position).getItemType() == 1 ? 2 : 1;
            }
        });
        m_category_two_rv.setLayoutManager(m_twoRvGridLayoutManager);

        m_decoration = new M_RVItemHeaderDecoration(this, m_categories_two);
        m_category_two_rv.addItemDecoration(m_decoration);
        m_decoration.setCheckListener(m_linkageListener);
    }

    private void m_initAdapter() {
        m_adapter_one = new M_CategoryOneRVAdapter(this, m_categories_one);
        m_adapter_one.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignored until grid data exists, because the offset loop in m_doLinkage indexes
                // m_categories.
                if (m_categories_two.size() > 0){
                    m_onePosition = position;
                    m_doLinkage(position, m_oneLastPosition, true);
                }
            }
        });

        m_adapter_two = new M_CategoryTwoRVAdapter(this, m_categories_two);
        m_adapter_two.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                M_CategoryDetailBean detailBean = (M_CategoryDetailBean) adapter.getItem(position);
                ArrayList<M_CategoryDetailBean> detailBeans = new ArrayList<>();
                /*偏移量*/
                int departure = 0;
                int curTabIndex = 0;
                for (int i = 0; i < m_categories_two.size(); i++){
                    M_CategoryDetailBean bean = m_categories_two.get(i);
                    if (bean.getName() == null || bean.getName().length() == 0)
                        departure = i;
                    // Only the first unbroken run of items with the tapped tag is collected; the
                    // loop stops at the first other tag after that run. Example: if an empty-name
                    // row at 3 and items at 4 and 5 share a tag, tapping 5 gives departure 3 and
                    // curTabIndex 2, which is its index in the collected list.
                    if (TextUtils.equals(bean.getTag(), detailBean.getTag())){
                        detailBeans.add(bean);
                        if (TextUtils.equals(bean.getName(), detailBean.getName()))
                            curTabIndex = i - departure;
                    }else if (detailBeans.size() > 0)
                        break;
                }

                Intent intent = new Intent(M_Category_3_Activity.this, M_CategoryDetail_3_Activity.class);
                intent.putExtra("showDetailBeans", detailBeans);
                intent.putExtra("curTabIndex", curTabIndex);
                startActivity(intent);
            }
        });
    }

    private void m_initCategory() {
        // Cached categories are used when present and non-empty; otherwise the manager is asked to
        // load them and they are read again in onReady.
        m_categories = M_CategoryManager.m_getCategories();
        if (m_categories != null && m_categories.size() != 0) {
            m_initCategoryOne();
        } else {
            M_CategoryManager.m_initCategory(new M_CategoryManager.OnCategoryReady() {
                @Override
                public void onReady() {
                    m_categories = M_CategoryManager.m_getCategories();
                    m_initCategoryOne();
                }
            });
        }
    }

    /**
     * 一级分类
     */
    public void m_initCategoryOne() {
        m_categories_one.clear();
        m_categories_one.addAll(M_CategoryManager.m_getCategoriesOne(m_categories));
        // The grid is filled before the left adapter is notified. When there are no first-level
        // names, both lists stay cleared and nothing is notified.
        if (m_categories_one.size() > 0) {
            m_initCategoryTwo();
            m_adapter_one.notifyDataSetChanged();
        }
    }

    /**
     * 联动处理
     *
     * @param position     左边选中的位置
     * @param lastPosition 左边上一次的位置
     * @param isLeft       左边是否滑动
     */
    private void m_doLinkage(int position, int lastPosition, boolean isLeft) {
        if (isLeft) {
            m_adapter_one.setCheckedPosition(position, lastPosition);
            m_oneLastPosition = position;
            // The target is position plus all grid items in earlier groups, which counts one
            // full-width row per earlier group. Example: groups of 3 and 4 items and a tap on left
            // row 2 give pos 7 and target 9.
            int pos = 0;
            for (int i = 0; i < position; i++){
                pos += m_categories.get(i).m_categories.size();
            }
            // The flag is raised before the grid moves, so the decoration can tell a left tap from
            // a scroll that began in the grid.
            M_RVItemHeaderDecoration.setM_isClickLeft(true);
            m_rvTwoMoveTo(position + pos);   //右边联动上去
            M_RVItemHeaderDecoration.setM_currentTag(String.valueOf(m_onePosition));
        } else {
            // The grid is already where the user scrolled it, so only the left check state and the
            // current tag change.
            m_adapter_one.setCheckedPosition(position, lastPosition);
            m_oneLastPosition = position;
            M_RVItemHeaderDecoration.setM_currentTag(String.valueOf(position));
        }
        m_moveToCenter(position);
    }

    /**
     * 让选中的Left itemView 居中
     *
     * @param position 要居中itemView 的位置
     */
    private void m_moveToCenter(int position) {
        // The row is looked up by adapter position. When it is not laid out the result is null
        // and no centering happens.
        View childAt = m_oneRvLinearLayoutManager.findViewByPosition(position);
        if (childAt != null) {
            // Scrolls so the row's top lands at the list's vertical middle. Example: top 600 in a
            // list 1000 high gives a scroll of 100.
            int y = (childAt.getTop()) - m_category_one_rv.getHeight() / 2;
            m_category_one_rv.smoothScrollBy(0, y);
        }
    }

    /**
     * 二级分类
     */
    public void m_initCategoryTwo() {
        m_categories_two.clear();
        m_categories_two.addAll(M_CategoryManager.m_getCategoriesTwo(m_categories));
        if (m_categories_two.size() > 0) {
            m_adapter_two.notifyDataSetChanged();
        }
    }

    /**
     * 二级分类滚动到指定位置
     */
    public void m_rvTwoMoveTo(int n) {
        m_twoIndex = n;
        // Stops any running fling first so that it cannot carry the grid past the target.
        m_category_two_rv.stopScroll();
        smoothMoveToPosition(n);
    }

    /**
     * 滑动到指定位置
     */
    private void smoothMoveToPosition(int n) {
        // 获取第一个可见view的位置
        int firstItem = m_twoRvGridLayoutManager.findFirstVisibleItemPosition();
        // 获取最后一个可见view的位置
        int lastItem = m_twoRvGridLayoutManager.findLastVisibleItemPosition();
        // A target above or at the first visible item is brought to the top by scrollToPosition.
        if (n <= firstItem) {
            m_category_two_rv.scrollToPosition(n);
        } else if (n <= lastItem) {
            // Children are laid out in adapter order, so n - firstItem is the target's child
            // index. Example: first 10 and n 15 gives child 5, and scrolling by its top aligns it
            // with the top.
            int top = m_category_two_rv.getChildAt(n - firstItem).getTop();
            m_category_two_rv.scrollBy(0, top);
        } else {
            // A target below the visible range is only scrolled into view, which usually leaves it
            // at the bottom, so m_move asks the listener to finish the move.
            m_category_two_rv.scrollToPosition(n);
            m_move = true;
        }
    }

    @Override
    public void m_linkage(int leftCurrent, int leftLast, boolean left) {
        m_doLinkage(leftCurrent, leftLast, left);
    }

    private class RecyclerViewListener extends RecyclerView.OnScrollListener{
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Finishes a pending move with a smooth scroll once scrolling settles; the flag is
            // cleared first so the move runs only once.
            if (m_move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                m_move = false;
                int n = m_twoIndex - m_twoRvGridLayoutManager.findFirstVisibleItemPosition();
                // The target may still not be laid out, in which case the move is dropped.
                if ( 0 <= n && n < m_category_two_rv.getChildCount()) {
                    int top = m_category_two_rv.getChildAt(n).getTop();
                    m_category_two_rv.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs after the jump from scrollToPosition. Clearing m_move before scrollBy keeps
            // that scroll's own onScrolled call from repeating the move.
            if (m_move) {
                m_move = false;
                int n = m_twoIndex - m_twoRvGridLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < m_category_two_rv.getChildCount()) {
                    int top = m_category_two_rv.getChildAt(n).getTop();
                    m_category_two_rv.scrollBy(0, top);
                }
            }
        }
    }

    public void onBackClick(View view) {
        this.finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackClick(view);
        }
    }
}
