/*
 * Runs keyword searches for documents and book lists. A search goes out to six pager fragments,
 * one unfiltered and five filtered by format, and only the fragment on the visible tab searches
 * right away. A second path pages through document results and fetches the first page of book
 * lists. It marks documents whose p_id matches an entry in the static local-library list, then
 * feeds both lists to one expandable-list adapter. The inherited m_isGetting flag is shared by
 * document paging and by booklist detail loads, so only one of them runs at a time. An event-bus
 * handler expands or collapses a booklist group, fetching its documents the first time the group
 * is opened.
 */
package com.bravizo.lib.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.adapter.M_DocSearchSuggestionAdapter;
import com.bravizo.lib.adapter.M_SearchDocBookResultAdapter;
import com.bravizo.lib.adapter.M_SearchPagerAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.fragment.M_SearchPagerFragment;
import com.bravizo.lib.listener.M_OnBooklistItemClickListener;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.listener.M_OnDocClickItemListener;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.eventbus.M_ToSearchActivity_LoadBooklist;
import com.bravizo.lib.parser.M_BooklistJsonParser;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoader;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_SearchDocBookActivity extends M_SearchBaseActivity
		implements
		M_OnDocClickItemListener.M_ToStartActivity,
		M_OnBooklistItemClickListener.M_ToStartActivity {

	/**
	 * Documents gathered across pages. m_addDocView appends to it, m_clearList empties it, and the
	 * result adapter receives this same list object.
	 */
	private List<M_Doc> m_search_doc_list = new ArrayList<M_Doc>();

	/**
	 * Book lists shown with the document results. m_addBookView stops adding once the list holds
	 * three or more.
	 */
	private List<M_Booklist> m_search_booklists = new ArrayList<M_Booklist>();

	/**
	 * Static, so it is shared by every instance. M_LibLoader fills it in m_handleView, and a
	 * document whose p_id equals an entry's p_id is flagged as already added.
	 */
	public static List<M_Lib> m_list_libs = new ArrayList<M_Lib>();

	private M_SearchDocBookResultAdapter m_docBookAdapter;

	private M_DocSearchSuggestionAdapter m_suggest_adapter;

	/**
	 * True while a book-list request is in flight. Together with m_isGetting it holds back
	 * m_setSearchResultView until neither request is pending.
	 */
	private boolean m_isBookGetting = false;

	/**
	 * m_searchBook sends a request only while this is 1. After the first success it becomes 2, so
	 * no more book pages load until m_clearList resets it.
	 */
	private int m_book_curpage = 1;

	private M_SearchPagerAdapter m_pagerAdapter;

	/**
	 * Kept parallel to m_formats: entry i of m_formats is the tab title for fragment i.
	 */
	List<M_SearchPagerFragment> m_fragments = new ArrayList<M_SearchPagerFragment>();

	List<String> m_formats = new ArrayList<String>();

	/**
	 * Index of the last selected pager page, compared in onPageSelected so reselecting the same
	 * page does not search again.
	 */
	private int m_cur_fragment = 0;

	private String m_pc_id;

	private String m_pc_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_pc_id = getIntent().getStringExtra("pc_id");
		m_pc_name = getIntent().getStringExtra("pc_name");

		// m_handleView runs after this line and replaces this hint with m_pc_name when that extra
		// is present.
		m_search_doc_input.setHint("请输入要搜索的文档");
		m_handleView();
		String my_library_search_keywords = getIntent().getStringExtra(
				"my_library_search_keywords");
		// Keywords passed in by the launching screen start a fresh search: the page goes back to
		// 1, the lists are cleared, suggestions are hidden and m_isEnd is reset so paging can
		// continue.
		if (my_library_search_keywords != null
				&& my_library_search_keywords.length() > 0) {
			m_search_doc_input.setText(my_library_search_keywords);
			m_curpage = 1;
			m_clearList();
			m_setSearchResultView();
			m_hide_suggestion();
			m_isEnd = false;
			m_searchByKeywords(m_search_doc_input.getText().toString());
		}
	}

	private void m_handleView() {
		// Once local library data has been loaded into m_list_libs, the listener searches for the
		// "search_content" extra. A missing or empty extra does nothing.
		M_LibLoader.m_loadLocalData(m_list_libs, new M_LibLoader.M_LoaderListener() {
			@Override
			public void m_onPost() {
				String search_content = getIntent().getStringExtra(
						"search_content");
				if (search_content == null || search_content.length() == 0) {
					return;
				}
				m_search_doc_input.setText(search_content);
				m_searchByKeywords(search_content);
			}

		});
		if (m_pc_name != null) {
			m_search_doc_input.setHint(m_pc_name);
		}
		m_search_book_doc_list.setVisibility(View.GONE);
		m_search_book_doc_result.setVisibility(View.VISIBLE);
		m_initPager();

		// Reaching the bottom of the list reruns the current query to load the next page. After
		// m_clearList the query is null, so nothing is requested.
		m_search_book_doc_list.m_setOnBorderListener(new M_OnBorderListener() {
			@Override
			public void m_onTop() {

			}

			@Override
			public void m_onBottom() {
				if (m_cur_search_str != null && !m_cur_search_str.equals("")) {
					m_searchByKeywords(m_cur_search_str);
				}
			}
		});
	}

	/**
	 * Index 0 passes an empty format, which gives the unfiltered tab. Indexes 1 to 5 each filter
	 * by one format.
	 */
	private void m_initPager() {
		m_formats.clear();

		m_formats.add("全部");
		m_fragments.add(M_SearchPagerFragment.getNewInstance(""));

		m_formats.add("PDF");
		m_fragments.add(M_SearchPagerFragment.getNewInstance("PDF"));

		m_formats.add("DOC");
		m_fragments.add(M_SearchPagerFragment.getNewInstance("DOC"));

		m_formats.add("PPT");
		m_fragments.add(M_SearchPagerFragment.getNewInstance("PPT"));

		m_formats.add("XLS");
		m_fragments.add(M_SearchPagerFragment.getNewInstance("XLS"));

		m_formats.add("TXT");
		m_fragments.add(M_SearchPagerFragment.getNewInstance("TXT"));

		m_pagerAdapter = new M_SearchPagerAdapter(
				getSupportFragmentManager(), m_fragments, m_formats);
		m_search_book_doc_pager.setAdapter(m_pagerAdapter);

		m_search_book_doc_pager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Fragments already hold the keywords from m_searchByKeywords, so
						// selecting a new page only has to start that fragment's search.
						if (m_cur_fragment != position) {
							m_cur_fragment = position;
							m_fragments.get(position).m_doSearch();
						}

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
		m_search_book_doc_tab.setViewPager(m_search_book_doc_pager);
	}

	@Override
	public void m_onHistoryVisiable() {
		m_search_doc_book_no_data.setVisibility(View.GONE);
	}

	/**
	 * The no-data view comes back only when the input box is empty.
	 */
	@Override
	public void m_onHistoryInVisiable() {
		if (m_search_doc_input.length() == 0)
			m_search_doc_book_no_data.setVisibility(View.VISIBLE);
	}

	@Override
	public void m_onSuggestionVisiable() {
		m_search_doc_book_no_data.setVisibility(View.GONE);
	}

	@Override
	public void m_searchByKeywords(String str) {
		super.m_searchByKeywords(str);
		m_search_doc_book_no_data.setVisibility(View.GONE);

		for (int i = 0; i < m_fragments.size(); i++) {
			M_SearchPagerFragment f = m_fragments.get(i);
			f.m_setResearch(str);
			if (m_search_book_doc_tab.getCurrentTab() == i) {
				f.m_doSearch();
			}
		}
	}

	/**
	 * The view is refreshed only when neither request is pending. If the book request is still
	 * running, its own completion does the refresh.
	 */
	private void m_addDocView(List<M_Doc> docs) {
		if (docs.size() > 0) {
			for (M_Doc doc : docs) {
				m_search_doc_list.add(doc);
			}
		}
		if (!m_isBookGetting && !m_isGetting) {
			m_setSearchResultView();
		}
	}

	/**
	 * Each item is added before the size check. With one list already held and five arriving, two
	 * are added and the loop stops at three.
	 */
	private void m_addBookView(List<M_Booklist> booklists) {
		if (booklists.size() > 0) {
			for (M_Booklist booklist : booklists) {
				m_search_booklists.add(booklist);
				if (m_search_booklists.size() >= 3) {
					break;
				}
			}
		}
		if (!m_isBookGetting && !m_isGetting) {
			m_setSearchResultView();
		}
	}

	/**
	 * A null query becomes empty. A page is requested only when results have not ended and no
	 * request is pending. Once ended, the call just hides the waiting indicator, and offline it
	 * shows a toast instead.
	 */
	public void m_searchDoc(String str) {
		if (str == null) {
			str = "";
		}
		if (M_BaseUtil.isNetworkAvailable()) {
			if (!m_isEnd) {
				if (!m_isGetting) {
					m_isGetting = true;
					M_Doc88Api.m_search_doc(str, m_curpage,
							new M_RequestCallBack<String>() {

								@Override
								public void onFailure(Exception arg0,
										Request arg1) {
									// Clearing the flag without advancing m_curpage lets the next
									// bottom scroll retry the same page.
									m_isGetting = false;
								}

								@Override
								public void onSuccess(String arg0) {
									M_ZLog.log("m_searchDoc=" + arg0);
									m_isGetting = false;
									try {
										List<M_Doc> docs = m_getDocList(arg0);
										// An empty page marks the end so later bottom scrolls stop
										// requesting. A JSONException skips the page increment.
										if (docs.size() == 0) {
											m_isEnd = true;
										}
										m_checkDoc(docs);
										m_curpage++;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});
				}
			} else {
				m_hideWaiting();
			}
		} else {
			M_Toast.showToast(this, "请检查网络状态", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * The page argument is fixed at "1", and the m_book_curpage check means only the first book
	 * page is ever fetched per search.
	 */
	public void m_searchBook(String str) {
		if (M_BaseUtil.isNetworkAvailable()) {
			if (!m_isBookGetting) {
				if (m_book_curpage == 1) {
					m_isBookGetting = true;
					M_Doc88Api.m_selectBookList("1", str,
							new M_RequestCallBack<String>() {

								@Override
								public void onFailure(Exception arg0,
										Request arg1) {
									m_isBookGetting = false;
								}

								@Override
								public void onSuccess(String arg0) {
									M_ZLog.log("m_searchBook=" + arg0);
									m_isBookGetting = false;
									try {
										List<M_Booklist> booklists = M_BooklistJsonParser
												.m_getBooklists(arg0);
										m_addBookView(booklists);
										m_book_curpage++;
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
				}
			}
		} else {
			M_Toast.showToast(this, "请检查网络状态", Toast.LENGTH_SHORT);
		}
	}

	private void m_checkDoc(final List<M_Doc> docs) {
		// Library matching runs on a pool thread. Appending to the list and refreshing the view
		// happen in onPostExecute on the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {

				for (M_Doc doc : docs) {
					for (M_Lib lib : m_list_libs) {
						// The inner loop stops at the first library entry with the same p_id.
						if (doc.getP_id().equals(lib.getM_p_id())) {
							doc.setM_is_added_to_lib(1);
							M_ZLog.log(doc.getP_id() + "已存在");
							break;
						}
					}

				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				m_addDocView(docs);
				m_isGetting = false;
				m_hideWaiting();
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void m_setSearchResultView() {
		// The adapter is built once. Later calls hand it the current lists and notify it.
		if (m_docBookAdapter == null) {
			m_docBookAdapter = new M_SearchDocBookResultAdapter(
					M_SearchDocBookActivity.this, m_search_booklists,
					m_search_doc_list, m_list_libs);
			m_search_book_doc_list.setAdapter(m_docBookAdapter);
		} else {
			m_docBookAdapter.m_setData(m_search_booklists, m_search_doc_list,
					m_list_libs);
			m_docBookAdapter.notifyDataSetChanged();
		}
		m_hideWaiting();
	}

	@Override
	public void m_clearList() {
		m_cur_search_str = null;
		m_book_curpage = 1;
		m_search_booklists.clear();
		m_search_doc_list.clear();
	}

	private List<M_Doc> m_getDocList(String jsonString) throws JSONException {

		M_ZLog.log("ZCM_JSON1", jsonString);
		List<M_Doc> docs = new ArrayList<M_Doc>();
		// An empty string returns an empty list without a toast.
		if (jsonString.length() > 0) {
			// The text from the first '[' through the last ']' is parsed as an array. For example,
			// {"data":[{...}]} becomes [{...}]. Without such a pair the list stays empty and the
			// toast below is shown.
			int position = jsonString.indexOf("[");
			int position2 = jsonString.lastIndexOf("]") + 1;
			if (position < position2 && position >= 0 && position2 > 0) {
				jsonString = jsonString.substring(position, position2);

				JSONArray json_docs = new JSONArray(jsonString);
				int size = json_docs.length();
				M_ZLog.log("ZCM_JSON", "Size:" + size);
				for (int i = 0; i < size; i++) {
					// A missing key read with getString throws JSONException, which abandons the
					// whole page.
					JSONObject json_doc = json_docs.getJSONObject(i);
					M_Doc doc = new M_Doc();
					doc.setImage(json_doc.getString("thumburl"));
					doc.setTitle(json_doc.getString("title"));
					// A non-numeric pagecount throws NumberFormatException, which is not caught
					// here.
					doc.setPagecount(Integer.parseInt(json_doc
							.getString("pagecount")));
					doc.setP_code(json_doc.getString("id"));
					doc.setDocformat(json_doc.getString("docformat"));
					doc.setP_id(json_doc.getString("p_id"));
					doc.setM_view_count(json_doc.getString("viewnum"));

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// A parse failure leaves the date unset and the document is still added.
					try {
						doc.setDate(sdf
								.parse(json_doc.getString("uploadtime")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					doc.setNickName(json_doc.getString("nickname"));

					// Nested booklist entries become lightweight documents holding page count,
					// format, title and code. They are wrapped together with the bookid.
					JSONArray coupasas = M_JsonUtil.getJSONArray(json_doc,
							"booklist");
					List<M_Doc> docLists = new ArrayList<M_Doc>();
					for (int j = 0; j < coupasas.length(); j++) {
						JSONObject jsonpc = coupasas.getJSONObject(j);
						M_Doc docList = new M_Doc();
						docList.setPagecount(M_JsonUtil.m_getInt(jsonpc,
								"pagecount"));
						docList.setDocformat(M_JsonUtil.m_getString(jsonpc,
								"docformat"));
						docList.setTitle(M_JsonUtil.m_getString(jsonpc, "title"));
						docList.setP_code(M_JsonUtil.m_getString(jsonpc,
								"doccode"));
						docLists.add(docList);
					}
					M_Doc.BookListLite bookListLite = new M_Doc.BookListLite();
					bookListLite.setM_docs(docLists);
					bookListLite.setBookid(M_JsonUtil.m_getString(json_doc,
							"bookid"));
					doc.setM_book_list(bookListLite);
					docs.add(doc);

				}
			}
			M_ZLog.log("记录条数为：" + docs.size());
			if (docs.size() == 0) {
				m_toast("对不起，没有找到您需要的文档");
			}
		}
		return docs;

	}

	/**
	 * Delivered on the main thread. Events that arrive before the result adapter exists are
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void m_loadDocsInBooklist(M_ToSearchActivity_LoadBooklist data) {
		if (m_docBookAdapter == null) {
			return;
		}
		final M_Booklist booklist = data.m_booklist;
		final int position = data.m_position;
		// Documents are fetched only on the first open of a group. Because the guard is the same
		// m_isGetting used by document paging, a tap during a page request is dropped.
		if (booklist.getM_docs() == null) {
			if (!m_isGetting) {
				m_isGetting = true;
				m_showWaiting();
				M_RequestCallBack<String> callBack = new M_RequestCallBack<String>() {

					@Override
					public void onFailure(Exception arg0, Request arg1) {
						m_isGetting = false;
						m_hideWaiting();
					}

					@Override
					public void onSuccess(String arg0) {
						M_ZLog.log("m_getDocViewFromNet:" + arg0);
						m_hideWaiting();
						try {
							List<M_Doc> docLists = M_DocJsonParser
									.m_getBooklistDocList(arg0);
							// Applies the same library matching as m_checkDoc, but on the main
							// thread.
							for (M_Doc doc : docLists) {
								for (M_Lib lib : m_list_libs) {
									if (doc.getP_id().equals(lib.getM_p_id())) {
										doc.setM_is_added_to_lib(1);
										M_ZLog.log(doc.getP_id() + "已存在");
										break;
									}
								}
							}
							booklist.setM_docs(docLists);
							m_docBookAdapter.notifyDataSetChanged();

							// The group is expanded after the notify so it already has its
							// children.
							m_search_book_doc_list.expandGroup(position);

							booklist.m_is_child_visable = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						m_isGetting = false;
					}

				};
				M_Doc88Api.m_bookDetail(booklist.getM_book_id(),
						booklist.getM_book_code(), booklist.getM_password(),
						callBack);
			}
		} else {
			// Once documents are loaded, later taps only toggle the group and keep
			// m_is_child_visable in step with it.
			if (m_search_book_doc_list.isGroupExpanded(position)) {
				m_search_book_doc_list.collapseGroup(position);
				booklist.m_is_child_visable = false;
			} else {
				m_search_book_doc_list.expandGroup(position);
				booklist.m_is_child_visable = true;
			}
		}
	}
}
