/*
 * Binds recommended book-list categories, each row showing the category name, a link to the full
 * category and up to three or four book-list tiles. Tiles are laid out in one or two LinearLayout
 * rows. They come from a throwaway M_BookViewAdapter over the category's m_booklists and reuse the
 * rows' existing children, adding children or removing trailing ones to match the list. A
 * three-column grid fills one row with up to three tiles; any other setting fills two rows of two.
 * The change button fetches the category's next page, swaps in the matching category's book lists
 * and redraws the whole list.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.activity.M_CategoryBooksActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_BooklistCategory;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.parser.M_BooklistCategoryJsonParser;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_BookCategoryViewAdapter extends BaseQuickAdapter<M_BooklistCategory,BaseViewHolder> {
    /**
     * Must be an M_BaseActivity, since the click handlers cast it to start activities.
     */
    Context m_ctx;
    List<M_BooklistCategory> m_booklistCategoryList = new ArrayList<M_BooklistCategory>();
    @Override
    protected void convert(BaseViewHolder baseViewHolder,final M_BooklistCategory m_booklistCategory) {
        // A new holder is built per bind; the row children left from an earlier bind of this
        // recycled view are what get reused below.
        View convertView = baseViewHolder.convertView;
        final ViewHolder holder = new ViewHolder();
        holder.m_list_book_category_group_ite_name = (TextView) convertView.findViewById(R.id.list_book_category_group_ite_name);
        holder.m_list_book_category_group_ite_more = convertView.findViewById(R.id.list_book_category_group_ite_more);
        holder.m_list_book_category_group_ite_books_1 = (LinearLayout) convertView.findViewById(R.id.list_book_category_group_ite_books_1);
        holder.m_list_book_category_group_ite_books_2 = (LinearLayout) convertView.findViewById(R.id.list_book_category_group_ite_books_2);
        holder.m_list_book_category_group_ite_change = convertView.findViewById(R.id.list_book_category_group_ite_change);
        holder.m_list_book_category_group_ite_name.setText(m_booklistCategory.m_category_name);
        // Opens the category screen with the category's id and name.
        holder.m_list_book_category_group_ite_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_ctx, M_CategoryBooksActivity.class);
                intent.putExtra("category_id",m_booklistCategory.m_category_id);
                intent.putExtra("category_name",m_booklistCategory.m_category_name);
                ((M_BaseActivity)m_ctx).startActivity(intent);
            }
        });

        // Each tap moves this category's page counter on by one and requests that page; e.g.
        // m_curpage 1 asks for page "2".
        holder.m_list_book_category_group_ite_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_booklistCategory.m_curpage++;
                M_Doc88Api.m_recommendBookNew(""+m_booklistCategory.m_curpage, m_booklistCategory.m_category_id, new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            // The response can hold several categories; only the one whose id
                            // matches this row replaces its book lists, and the others are
                            // ignored.
                            List<M_BooklistCategory> booklistCategoryList = M_BooklistCategoryJsonParser.m_getBooklistCategories(s);
                            for (M_BooklistCategory category:booklistCategoryList){

                                if(category.m_category_id != null && category.m_category_id.equals(m_booklistCategory.m_category_id)){
                                    m_booklistCategory.m_booklists = category.m_booklists;
                                }
                            }
                            // Redraws every row, which rebuilds this row's tiles from the new
                            // list.
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request leaves the shown tiles as they were.
                    @Override
                    public void onFailure(Exception e, Request request) {

                    }
                });
            }
        });

        // Used only to build or refill tile views by position; it is never set on an AdapterView.
        M_BookViewAdapter m_book_view_adapter = new M_BookViewAdapter(m_ctx,m_booklistCategory.m_booklists);

        // Three-column mode: a single row of up to three tiles.
        if(M_AppContext.m_document_grid_column == 3){
            int count = 0;
            int index = 0;
            // Children already in the row, left from an earlier bind of this recycled item view.
            int booklists_count = holder.m_list_book_category_group_ite_books_1.getChildCount();
            while(index < m_booklistCategory.m_booklists.size() && index < M_AppContext.m_document_grid_column){
                final M_Booklist m_booklist = m_booklistCategory.m_booklists.get(index);
                index++;
                View view;
                // index was already incremented, so it is the 1-based tile position. If the row
                // has fewer children than that, a new tile is added with weight 1 so tiles share
                // the width; otherwise child count is refilled. E.g. with 2 children and 3 lists,
                // tiles 1 and 2 reuse children 0 and 1 and tile 3 is added.
                if(booklists_count < index) {
                    view = m_book_view_adapter.getView(count, null, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    holder.m_list_book_category_group_ite_books_1.addView(view,params);
                } else {
                    view = m_book_view_adapter.getView(count, holder.m_list_book_category_group_ite_books_1.getChildAt(count), null);
                }
                count ++;
                // Each tile logs an analytics event, then opens the detail screen for its own book
                // id; the final local pins the right item to each tile.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        MobclickAgent.onEvent(m_ctx, "recommend_booklist_click_item");
                        Intent intent = new Intent(m_ctx, M_BookListDetailActivity.class);
                        intent.putExtra("book_id", m_booklist.getM_book_id() + "");
                        intent.putExtra("from", "M_SuggestBooksFragment");
                        ((M_BaseActivity)m_ctx).startActivity(intent);
                    }
                });
            }
            // Removes trailing children the list no longer covers; e.g. 3 children and 1 book list
            // remove two, leaving one.
            while(m_booklistCategory.m_booklists.size() < booklists_count){
                holder.m_list_book_category_group_ite_books_1.removeViewAt(booklists_count-1);
                booklists_count --;
            }
        } else {
            // Two-column mode: two rows of up to two tiles each, with count running across both
            // rows.
            int count = 0;
            int index = 0;
            // first row
            int booklists_count = holder.m_list_book_category_group_ite_books_1.getChildCount();
            // Same add-or-reuse rule as above, capped at two tiles for the first row.
            while(index < m_booklistCategory.m_booklists.size() && index < 2){
                final M_Booklist m_booklist = m_booklistCategory.m_booklists.get(index);
                index++;
                View view;
                if(booklists_count < index) {
                    view = m_book_view_adapter.getView(count, null, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    holder.m_list_book_category_group_ite_books_1.addView(view,params);
                } else {
                    view = m_book_view_adapter.getView(count, holder.m_list_book_category_group_ite_books_1.getChildAt(count), null);
                }
                count ++;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        MobclickAgent.onEvent(m_ctx, "recommend_booklist_click_item");
                        Intent intent = new Intent(m_ctx, M_BookListDetailActivity.class);
                        intent.putExtra("book_id", m_booklist.getM_book_id() + "");
                        intent.putExtra("from", "M_SuggestBooksFragment");
                        ((M_BaseActivity)m_ctx).startActivity(intent);
                    }
                });
            }
            // Trims the first row only when the list is shorter than its child count; with two or
            // more book lists nothing is removed.
            while(m_booklistCategory.m_booklists.size() < booklists_count){
                holder.m_list_book_category_group_ite_books_1.removeViewAt(booklists_count-1);
                booklists_count --;
            }
            // second row
            booklists_count = holder.m_list_book_category_group_ite_books_2.getChildCount();
            // The second row continues from index 2 up to 4, so it only gets tiles when the list
            // has three or more items.
            while(index < m_booklistCategory.m_booklists.size() && index < 4){
                final M_Booklist m_booklist = m_booklistCategory.m_booklists.get(index);
                index++;
                View view;
                // count starts at 2 here, so count-1 is the 1-based slot in this row and count-2
                // the 0-based child. E.g. for the third book list count is 2: an empty row gets a
                // new tile, otherwise child 0 is refilled.
                if(booklists_count <  count - 1) {
                    view = m_book_view_adapter.getView(count, null, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    holder.m_list_book_category_group_ite_books_2.addView(view,params);
                } else {
                    view = m_book_view_adapter.getView(count, holder.m_list_book_category_group_ite_books_2.getChildAt(count - 2), null);
                }
                count ++;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        MobclickAgent.onEvent(m_ctx, "recommend_booklist_click_item");
                        Intent intent = new Intent(m_ctx, M_BookListDetailActivity.class);
                        intent.putExtra("book_id", m_booklist.getM_book_id() + "");
                        intent.putExtra("from", "M_SuggestBooksFragment");
                        ((M_BaseActivity)m_ctx).startActivity(intent);
                    }
                });
            }
            // Keeps as many second-row children as there are lists beyond the first two; e.g. 3
            // lists and 2 children remove one. With fewer than two lists the loop never runs.
            while(m_booklistCategory.m_booklists.size() >= 2 && (m_booklistCategory.m_booklists.size()-2) < booklists_count){
                holder.m_list_book_category_group_ite_books_2.removeViewAt(booklists_count-1);
                booklists_count --;
            }
        }
    }

    /**
     * Hands the list to the base adapter as its data and also keeps its own reference.
     */
    public M_BookCategoryViewAdapter(Context ctx, List<M_BooklistCategory> m_booklistCategoryList){
        super(R.layout.list_book_category_group_item,m_booklistCategoryList);
        m_ctx = ctx;
        this.m_booklistCategoryList = m_booklistCategoryList;
    }

    public void m_setBooklistCategoryList(List<M_BooklistCategory> m_booklistCategoryList){
        this.m_booklistCategoryList = m_booklistCategoryList;
    }

    @Override
    public long getItemId(int index){
        return index;
    }

    /**
     * Views of one category row, looked up again on each bind.
     */
    class ViewHolder{
        TextView m_list_book_category_group_ite_name;
        View m_list_book_category_group_ite_more;
        LinearLayout m_list_book_category_group_ite_books_1;
        LinearLayout m_list_book_category_group_ite_books_2;
        View m_list_book_category_group_ite_change;
    }

}
