/*
 * Keeps category data in a cached JSON file under the app save path. m_initCategory downloads all
 * categories, writes the raw response to doc88/cache/category.ini and then calls the callback;
 * m_getCategories reads and parses that file. Two helpers flatten the parsed tree, one into
 * top-level names and one into a list of header and child rows. Reading before a successful init
 * gives an empty list.
 */
package com.bravizo.lib.util;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.model.M_CategoryDetailBean;
import com.bravizo.lib.parser.M_CategoryParser;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_CategoryManager {
	
	/**
	 * 获取所有的分类信息
	 */
	public static List<M_Category> m_getCategories() {
		M_FileService fs = new M_FileService();
		String json = fs.readFromWhere(M_AppContext
				.getSavePath() + File.separator + "doc88/cache" + File.separator + "category.ini");
		List<M_Category> list = null;
		if (json.length() == 0) {// 缓存为空时返回空列表
			return list = new ArrayList<>();
		} else {
			try {
				list = M_CategoryParser.m_getAllCategory(json);
			} catch (JSONException e) {
				e.printStackTrace();
				list = new ArrayList<>();
			}
		}
		return list;
	}

	public static void m_initCategory(final OnCategoryReady ready) {
		M_Doc88Api.m_getAllCategory(new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				M_FileService fs = new M_FileService();
				fs.saveToWhere(M_FileService.makeFileDir(M_AppContext
						.getSavePath() + File.separator + "doc88/cache" + File.separator + "category.ini"), t);
				M_ZLog.log(t);
				// onReady runs only after the file is written, so m_getCategories called from it
				// sees the new data.
				ready.onReady();
			}

			@Override
			public void onFailure(Exception e, Request request) {
				// A network failure shows a toast, and onReady is never called.
				M_Toast.showToast(M_AppContext.getAppctx(), R.string.network_error, 0);
			}
		});
	}

	/**
	 * 返回一级分类列表
	 */
	public static List<String> m_getCategoriesOne(List<M_Category> all) {
		List<String> one = new ArrayList<>();
		for (M_Category category : all) {
			one.add(category.m_name);
		}
		return one;
	}

	/**
	 * 返回二级分类列表
	 */
	public static List<M_CategoryDetailBean> m_getCategoriesTwo(List<M_Category> all) {
		List<M_CategoryDetailBean> two = new ArrayList<>();
		for (int i = 0; i < all.size(); i++) {
            // One header row per top-level category; its tag is the category's index, which its
            // child rows share.
            M_CategoryDetailBean bean = new M_CategoryDetailBean(1, 2);
            bean.setTitle(all.get(i).m_name);
            bean.setId(all.get(i).m_id);
            bean.setTag(String.valueOf(i));
            two.add(bean);
            List<M_Category> categories = all.get(i).m_categories;
            for (int i1 = 0; i1 < categories.size(); i1++) {
                // For example, if the first category has three children, the rows are its header
                // with tag "0", then three children with tag "0", then the next header with tag
                // "1". Each child row repeats its parent's name as title and carries its own name
                // and id.
                M_CategoryDetailBean bean1 = new M_CategoryDetailBean(2, 1);
                bean1.setTitle(all.get(i).m_name);
                bean1.setTag(String.valueOf(i));
                bean1.setName(categories.get(i1).m_name);
                bean1.setId(categories.get(i1).m_id);
                two.add(bean1);
            }
        }
		return two;	
	}
	
	public interface OnCategoryReady {
		public void onReady();
	}


}
