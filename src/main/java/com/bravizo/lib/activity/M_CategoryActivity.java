/*
 * Two-level category picker: a list of top categories on the left and a grid of the selected one's
 * subcategories, plus a "全部<name>" button for the whole top category. Categories come from
 * M_CategoryManager, and when its cache is empty they load asynchronously and the views are built
 * in the onReady callback. Picking a subcategory or the all button returns that category's name
 * and id with result code 1 and closes with a fade animation. Each top-category pick replaces
 * m_categories_two and rebinds the all button.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_CategoryAdapter;
import com.bravizo.lib.adapter.M_CategoryGridAdapter;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.util.M_CategoryManager;

import java.util.ArrayList;
import java.util.List;

public class M_CategoryActivity extends M_BaseActivity implements View.OnClickListener{
	
    M_CategoryAdapter m_adapter_one;
    M_CategoryGridAdapter m_adapter_two;
    private ListView m_category_one_list;
    private TextView m_category_show_all_text;
    private RelativeLayout m_category_show_all_btn;
    private GridView m_category_two_grid;
    
    List<M_Category> m_categories;
	
	/**
	 * Both lists start empty, so the click handlers' size checks hold before categories load; the
	 * lists are replaced later.
	 */
	List<M_Category> m_categories_one = new ArrayList<M_Category>();
	List<M_Category> m_categories_two = new ArrayList<M_Category>();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		m_category_one_list = (ListView) findViewById(R.id.category_one_list);
		m_category_show_all_text = (TextView) findViewById(R.id.category_show_all_text);
		m_category_show_all_btn = (RelativeLayout) findViewById(R.id.category_show_all_btn);
		m_category_two_grid = (GridView) findViewById(R.id.category_two_grid);
		
		
		findViewById(R.id.back).setOnClickListener(this);
		
		
		//界面初始化
		 m_initView();
		 m_initAllCategory();
	}
	private void m_initView() {

		m_category_one_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores clicks that come before the adapter exists or fall outside the list.
				if(m_adapter_one != null && m_categories_one.size() > position){
					m_initCategoryTwo(m_categories_one.get(position));
					m_adapter_one.setM_selectedCategory(m_categories_one.get(position));
					m_adapter_one.notifyDataSetChanged();
				}
			}
		});
		m_category_two_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same guard for the grid: no adapter or an out-of-range position does nothing.
				if(m_adapter_two != null && m_categories_two.size() > position) {
					// 结果
					m_to_category_result(m_categories_two.get(position));
				}
			}
		});
	}
	private void m_initAllCategory() {
		m_categories = M_CategoryManager.m_getCategories();
		// Null or empty means not loaded yet; onReady reads the manager again and then builds the
		// first level.
		if (m_categories == null || m_categories.size() == 0) {
			M_CategoryManager.m_initCategory(new M_CategoryManager.OnCategoryReady() {
				@Override
				public void onReady() {
					m_categories = M_CategoryManager.m_getCategories();
					m_initCategoryOne();
				}
			});
		} else
			m_initCategoryOne();
	}

	public void m_initCategoryOne() {

		// Assigns the same list object as m_categories, not a copy.
		m_categories_one = m_categories;
		 m_setCategoryOneView();
	}
	
	/**
	 * 设置主分类
	 */
	private void m_setCategoryOneView() {

		if(m_adapter_one == null) {
			m_adapter_one = new M_CategoryAdapter(this, m_categories_one);
			m_category_one_list.setAdapter(m_adapter_one);
		} else {
			m_adapter_one.m_setCategory(m_categories_one);
			m_adapter_one.notifyDataSetChanged();
		}
		//默认选择第一个
		if(m_categories_one.size() > 0 ){
			m_initCategoryTwo(m_categories_one.get(0));
			m_adapter_one.setM_selectedCategory(m_categories_one.get(0));
			m_adapter_one.notifyDataSetChanged();
		}
	}
	/**
	 * 子分类界面初始化
	 * @param m_category
	 */
	public void m_initCategoryTwo(final M_Category m_category) {
			// Rebound on every selection, so the all button always reports the current top
			// category; selecting "X" shows "全部X".
			m_category_show_all_text.setText("全部" + m_category.m_name);
			m_category_show_all_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//结果
					m_to_category_result(m_category);
				}
			});
			 m_categories_two = m_category.m_categories;
			 m_setCategoryTwoView();
	}
	/**
	 * 设置子列表
	 */
	private void m_setCategoryTwoView() {

		if(m_adapter_two == null) {
			m_adapter_two = new M_CategoryGridAdapter(this, m_categories_two);
			m_category_two_grid.setAdapter(m_adapter_two);
		} else {
			m_adapter_two.m_setCategory(m_categories_two);
			m_adapter_two.notifyDataSetChanged();
		}
	}

	
	private void m_to_category_result(M_Category m_category) {
		Intent data = new Intent();
		data.putExtra("pc_name", m_category.m_name);
		data.putExtra("pc_id", m_category.m_id);
		// The caller receives result code 1 with extras pc_name and pc_id.
		setResult(1, data);
		 m_goBack(null);
	}
	private void m_goBack(View v) {
		finish();
		// Called after finish so the exit uses the fade-out animation.
		overridePendingTransition(R.anim.stay, R.anim.fade_move_out);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
				 m_goBack(v);
		}
	}
}
