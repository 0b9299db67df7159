/*
 * Base search screen. When the input is empty it shows the user's recent searches and a set of hot
 * words. As the user types, it fetches suggestions. A search starts when the user picks a hot
 * word, a history row, a suggestion row or the suggestion title, or presses the keyboard search
 * key. Each of these paths resets paging state, hides the history, hot and suggestion panels, and
 * calls m_searchByKeywords, which records the term in the local history table. Subclasses supply
 * result-view setup and list clearing through two abstract methods, and collection messages arrive
 * over EventBus as a fading tip.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DocSearchSuggestionAdapter;
import com.bravizo.lib.adapter.M_SearchDocHistoryAdapter;
import com.bravizo.lib.adapter.M_SearchHotAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_MyExpandableListView;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.diyview.M_TagLayout;
import com.bravizo.lib.diyview.tablayout.M_SlidingTabLayout;
import com.bravizo.lib.listener.M_OnBooklistItemClickListener;
import com.bravizo.lib.listener.M_OnDocClickItemListener;
import com.bravizo.lib.model.db.M_SearchHistory;
import com.bravizo.lib.model.eventbus.M_SeachDocResultListViewAdapterToSearchActivity_Collection;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_FixedLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class M_SearchBaseActivity extends M_BaseActivity implements M_OnDocClickItemListener.M_ToStartActivity, M_OnBooklistItemClickListener.M_ToStartActivity, M_SearchDocHistoryAdapter.M_HistoryOperation {

	//联想相关start
    public List<String> m_suggestArray = new ArrayList<String>();
	public M_DocSearchSuggestionAdapter m_suggest_adapter;
	public ListView m_search_doc_suggestion_list;
	public DbUtils m_dbUtils;

	public TextView m_search_doc_suggestion_title_content;
	public RelativeLayout m_search_doc_suggestion_title;
	public TextView m_collect_tip;
	// 联想相关end

	public EditText m_search_doc_input;
	View m_input_clean;
	public RecyclerView m_search_doc_lv;
	public M_MyExpandableListView m_search_book_doc_list;
	public View m_search_book_doc_result;

	public M_SlidingTabLayout m_search_book_doc_tab;
	public ViewPager m_search_book_doc_pager;

	/**
	 * Page number for the current results; it is reset to 1 on every new search and on every text
	 * change.
	 */
	public int m_curpage = 1;

	/**
	 * The term most recently passed to m_searchByKeywords.
	 */
	public String m_cur_search_str;

	public M_TagLayout m_search_doc_history_hot;
	public TextView m_search_doc_history_hot_title;

	public M_MyFixedListView m_search_doc_history_list;
	public TextView m_search_doc_history_list_clear_btn;

	public View m_search_doc_history;
	public View m_search_doc_history_area;

	public M_SearchHotAdapter m_hot_adapter;
	public M_SearchDocHistoryAdapter m_history_adapter;
	public List<M_SearchHistory> m_history_list;

	public View m_search_doc_book_no_data;
	/**
	 * True while a suggestion request is in flight; m_getDocSuggestion sends no new request until
	 * the callback sets this back to false.
	 */
	public boolean m_isSuggestion = false;

	/**
	 * Hot words loaded from the API; this same list is given to the hot adapter, and hot word
	 * clicks index into it by position.
	 */
	List<String> m_hot_words = new ArrayList<>();

	public boolean m_isGetting = false;
	/**
	 * Set to false just before a search starts, and to true on every text change or empty submit.
	 */
	public boolean m_isEnd = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before m_initView looks up views, and m_dbUtils must be fetched
		// before m_show_history queries it.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_doc);
		m_initView();
		// Registration lets m_showTips_collection receive collection events.
		EventBus.getDefault().register(this);
		m_dbUtils = M_AppContext.getDbUtils();
		m_show_history();
		// At this point m_hot_words is still empty, so the hot panel stays hidden until
		// m_getHotwords succeeds.
		m_show_hot();
		m_handleView();
	}

	private void m_initView() {
		m_search_doc_suggestion_title = (RelativeLayout) findViewById(R.id.search_doc_suggestion_title);
		m_search_doc_suggestion_title_content = (TextView) findViewById(R.id.search_doc_suggestion_title_content);
		m_search_doc_suggestion_list = (ListView) findViewById(R.id.search_doc_suggestion_list);
		m_search_doc_input = (EditText) findViewById(R.id.search_doc_input);
		m_search_doc_lv = (RecyclerView) findViewById(R.id.search_doc_list);
		m_search_book_doc_list = (M_MyExpandableListView) findViewById(R.id.search_book_doc_list);

		m_search_book_doc_result = findViewById(R.id.search_book_doc_result);
		m_search_book_doc_tab = (M_SlidingTabLayout) findViewById(R.id.search_book_doc_tab);
		m_search_book_doc_pager = (ViewPager) findViewById(R.id.search_book_doc_pager);

		m_search_doc_history_hot =(M_TagLayout)findViewById(R.id.search_doc_history_hot);
		m_search_doc_history_hot_title =(TextView)findViewById(R.id.search_doc_history_hot_title);
		m_search_doc_history_list =(M_MyFixedListView)findViewById(R.id.search_doc_history_list);
		m_search_doc_history_list_clear_btn = (TextView) findViewById(R.id.search_doc_history_list_clear_btn);

		m_search_doc_history_area = findViewById(R.id.search_doc_history_area);
		m_search_doc_history = findViewById(R.id.search_doc_history);
		m_collect_tip = (TextView) findViewById(R.id.collect_tip);
		m_input_clean=findViewById(R.id.input_clean);

		m_search_doc_book_no_data =findViewById(R.id.search_doc_book_no_data);
		// Every click listener routes through m_onClick, which dispatches by view id.
		findViewById(R.id.input_clean).setOnClickListener(M_SearchBaseActivity.this::m_onClick);
		findViewById(R.id.search_doc_cancel).setOnClickListener(M_SearchBaseActivity.this::m_onClick);
		findViewById(R.id.search_doc_history_list_clear_btn).setOnClickListener(M_SearchBaseActivity.this::m_onClick);
		findViewById(R.id.search_doc_suggestion_title).setOnClickListener(M_SearchBaseActivity.this::m_onClick);
	}

	/**
	 * Wires the hot word list, the history list, the suggestion list and the input field, and
	 * starts the hot word request.
	 */
	private void m_handleView() {
		m_hot_adapter = new M_SearchHotAdapter(this.getBaseContext(),m_hot_words);
		m_search_doc_history_hot.setAdapter(m_hot_adapter);
		m_search_doc_history_hot.setLayoutManager(new M_FixedLinearLayoutManager(this, OrientationHelper.VERTICAL,false));
		m_search_doc_history_hot.setNestedScrollingEnabled(false);
		m_getHotwords();
		// A hot word click hides the keyboard, puts the word in the input, moves the cursor to the
		// end and searches it.
		m_hot_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				InputMethodManager m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (m_imm.isActive()) {
					m_imm.hideSoftInputFromWindow(m_search_doc_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				m_search_doc_input.setText(m_hot_words.get(position)); // 点中
				Editable m_etext = m_search_doc_input.getText(); // 将光标移动到EditText文本的尾部
				if (m_etext instanceof Spannable) {
					Selection.setSelection(m_etext, m_etext.length());
				}
				m_curpage = 1;
				m_cur_search_str = m_hot_words.get(position);
				 // This is set after setText because the TextWatcher fired by setText sets m_isEnd
				 // to true and requests suggestions.
				 m_isEnd = false;
				m_searchByKeywords(m_cur_search_str); // 根据条件搜索

				m_hide_history();
				m_hide_hot();
				// The TextWatcher fired by setText shows the suggestion title, so it is hidden
				// again last. A suggestion response arriving later sees the title GONE and hides
				// the list as well.
				m_hide_suggestion(); // 隐藏suggestion
			}
		});
		// Follows the same flow as a hot word click, taking the term from the clicked history
		// record.
		m_search_doc_history_list.setOnItemClickListener((parent, view, position, id) -> {
			InputMethodManager m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (m_imm.isActive()) {
				m_imm.hideSoftInputFromWindow(m_search_doc_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			m_search_doc_input.setText(m_history_list.get(position).getM_content()); // 点中
			Editable m_etext = m_search_doc_input.getText(); // 将光标移动到EditText文本的尾部
			if (m_etext instanceof Spannable) {
				Selection.setSelection(m_etext, m_etext.length());
			}
			m_curpage = 1;
			m_cur_search_str = m_history_list.get(position).getM_content();
			m_isEnd = false;
			m_searchByKeywords(m_cur_search_str); // 根据条件搜索

			m_hide_history();
			m_hide_hot();
			m_hide_suggestion(); // 隐藏suggestion
		});
		// Unlike a hot word or history click, this also clears old results and resets the result
		// view before searching. The input text it searches equals the chosen suggestion.
		m_search_doc_suggestion_list.setOnItemClickListener((parent, view, position, id) -> {
			InputMethodManager m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (m_imm.isActive()) {
				m_imm.hideSoftInputFromWindow(m_search_doc_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			m_search_doc_input.setText(m_suggestArray.get(position)); // 点中
			Editable m_etext = m_search_doc_input.getText(); // 将光标移动到EditText文本的尾部
			if (m_etext instanceof Spannable) {
				Selection.setSelection(m_etext, m_etext.length());
			}
			m_curpage = 1;
            m_isEnd = false;
			m_clearList(); // 清空搜索list
			m_setSearchResultView(); // 设置搜索结果view
			m_searchByKeywords(m_search_doc_input.getText().toString()); // 根据条件搜索

			m_hide_history();
			m_hide_hot();
			m_hide_suggestion(); // 隐藏suggestion
		});

		m_search_doc_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty input restores the initial state: results cleared, history and hot
				// words shown, suggestions hidden.
				if (s.toString().length() == 0) {
					m_isEnd = true;
					m_curpage = 1;
					m_clearList();
					m_setSearchResultView();
					m_show_history();
					m_show_hot();
					m_hide_suggestion();
					m_input_clean.setVisibility(View.GONE);
				} else {
					m_isEnd=true;
                    m_curpage = 1;
					m_getDocSuggestion(s.toString());
					m_hide_history();
					m_hide_hot();
					m_input_clean.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// 出现软键盘时,键盘中有些键是文字显示,有些键有图标显示,这个是图标显示样式的键(如：完成，下一步,搜索)的监听处理
		m_search_doc_input.setOnEditorActionListener(new  TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for the keyboard's search action or for an Enter key event; the event is
				// null for a pure IME action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// A key press sends both down and up events, so only ACTION_DOWN goes on; the
					// other events are still consumed so that one press runs one search.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					InputMethodManager m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (m_imm.isActive()) {
						m_imm.hideSoftInputFromWindow(m_search_doc_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
                    m_isEnd=true;
                    m_curpage=1;
					// Submitting empty text behaves like clearing the input.
					if (m_search_doc_input.getText().toString().toString().length() == 0) {
						m_curpage = 1;
						m_clearList();
						m_setSearchResultView();
						m_show_history();
						m_show_hot();
						m_hide_suggestion();
					} else {
						m_curpage = 1;
						m_clearList();
						m_setSearchResultView();
						m_hide_suggestion();
						// m_isEnd becomes false only in the branch that actually searches.
						m_isEnd=false;
                        m_searchByKeywords(m_search_doc_input.getText().toString());
					}
					// Returning true consumes the action, so the editor does not also run its
					// default handling.
					return true;
				}
				return false;
			}

		});
		m_search_doc_input.requestFocus();
	}



	// 获取热词
	public void m_getHotwords() {
		// Expects the body to be a JSON array of strings, for example ["a","b"] gives m_hot_words
		// [a, b].
		M_Doc88Api.m_hot_words(new M_RequestCallBack<String>() {


			@Override
			public void onSuccess(String s) {
				try {
					// The array is parsed before clear(), so a body that is not a JSON array
					// leaves the previous words in place.
					JSONArray array=new JSONArray(s);
					m_hot_words.clear();
					for (int i = 0; i < array.length(); i++) {
						m_hot_words.add(array.getString(i));
					}
					m_hot_adapter.setNewData(m_hot_words);
					m_show_hot();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure m_hot_words and the hot panel are left as they were.
			@Override
			public void onFailure(Exception e, Request request) {

			}

		});
	}

	// 设置热词  显示
	public void m_show_hot() {
		// The hot panel's visibility is driven only by whether any hot words are loaded.
		if (m_hot_words.size() > 0) {	// 热词大于0个，显示热词
			m_search_doc_history_hot_title.setVisibility(View.VISIBLE);
			m_search_doc_history_hot.setVisibility(View.VISIBLE);
		} else {
			m_search_doc_history_hot_title.setVisibility(View.GONE);
			m_search_doc_history_hot.setVisibility(View.GONE);
		}
	}

	public void m_hide_hot() {
		m_search_doc_history_hot_title.setVisibility(View.GONE);
		m_search_doc_history_hot.setVisibility(View.GONE);
	}
	/**
	 * 根据关键字搜索
	 * @param search
	 */
	public void m_searchByKeywords(String search) {
		// Within this method only the waiting indicator, m_cur_search_str and the history table
		// are changed.
		m_showWaiting();
		m_cur_search_str=search;
		try {
			// Any earlier row with the same user and content is deleted, and then a fresh row is
			// saved, so the term becomes the newest entry. For example, history [c, b, a] followed
			// by a search for b gives [b, c, a].
			M_SearchHistory record=m_dbUtils.findFirst(Selector.from(M_SearchHistory.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("content", "=", search).orderBy("id",true));
			if(record!=null){
				m_dbUtils.delete(record);
			}
			M_SearchHistory item=new M_SearchHistory();
			item.setM_content(search);
			item.setM_username(M_AppContext.getM_user().getUsername());
			m_dbUtils.save(item);
		} catch (DbException e) {
			e.printStackTrace();

			// On a database error, tries to add two columns to the history table. Each ALTER runs
			// in its own try so that one failing does not skip the other, and the history save is
			// not retried in this call.
			try {
				m_dbUtils.execNonQuery("ALTER TABLE t_search_history ADD COLUMN p_id DOC_DOWNLOADING_ITEM");
			} catch (DbException e2) {
				e2.printStackTrace();
			}
			try {
				m_dbUtils.execNonQuery("ALTER TABLE t_search_history ADD COLUMN p_code DOC_DOWNLOADING_ITEM");
			} catch (DbException e2) {
				e2.printStackTrace();
			}
		}

	}

	/**
	 * 点击联想条目上面的title直接跳转到搜索结果
	 * @param view
	 */
	private void m_onSuggestTitleClick(View view){
		// Searches the raw typed text. The input text is not set here, so the TextWatcher does not
		// fire.
		InputMethodManager m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (m_imm.isActive()) {
			m_imm.hideSoftInputFromWindow(m_search_doc_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		Editable m_etext = m_search_doc_input.getText(); // 将光标移动到EditText文本的尾部
		if (m_etext instanceof Spannable) {
			Selection.setSelection(m_etext, m_etext.length());
		}
        m_isEnd = false;
		m_curpage = 1;
		m_clearList(); // 清空搜索list
		m_setSearchResultView(); // 设置搜索结果view
		m_searchByKeywords(m_search_doc_input.getText().toString()); // 根据条件搜索

		m_hide_history();
		m_hide_hot();
		m_hide_suggestion(); // 隐藏suggestion
	}



	/**
	 * 返回按钮
	 *
	 */
	public void m_goBack(View view) {
        finish();
	}

	private void m_show_history() {
		// The outer history container is made visible even when no rows exist; only the list and
		// clear button follow the row count.
		m_search_doc_history.setVisibility(View.VISIBLE);
		try {
			// Loads at most the 5 newest rows for the current user, ordered by id descending.
			m_history_list = m_dbUtils.findAll(Selector.from(M_SearchHistory.class).where("username", "=", M_AppContext
					.getM_user()
					.getUsername()).orderBy("id",true).limit(5));
			if(m_history_list!=null&&m_history_list.size()>0){
				m_search_doc_history_list_clear_btn.setVisibility(View.VISIBLE);
				m_search_doc_history_list.setVisibility(View.VISIBLE);
				m_search_doc_history_area.setVisibility(View.VISIBLE);
				m_onHistoryVisiable();
			}else {
				m_search_doc_history_list_clear_btn.setVisibility(View.GONE);
				m_search_doc_history_list.setVisibility(View.GONE);
				m_onHistoryInVisiable();
			}
			// The adapter is created once and given this activity for row deletion; later calls
			// only hand it the new list.
			if (m_history_adapter == null) {
				m_history_adapter = new M_SearchDocHistoryAdapter(this);
				m_history_adapter.setM_historyOperation(this);
				m_history_adapter.m_setSearchHistories(m_history_list);
				m_search_doc_history_list.setAdapter(m_history_adapter);
			} else {
				m_history_adapter.m_setSearchHistories(m_history_list);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public void m_hide_history(){
		m_search_doc_history_list.setVisibility(View.GONE);
		m_search_doc_history_list_clear_btn.setVisibility(View.GONE);
		m_search_doc_history_area.setVisibility(View.GONE);
		m_search_doc_history.setVisibility(View.GONE);
	}

	/**
	 * Empty hook that subclasses can override to react when history rows become visible.
	 */
	public void m_onHistoryVisiable(){

	}
	public void m_onHistoryInVisiable(){

	}


	/**
	 * 清除历史纪录
	 * @param view
	 */
	public void m_onCleanHistoryBtnClick(View view){
		try {
			m_history_list = m_dbUtils.findAll(Selector.from(M_SearchHistory.class).where("username", "=", M_AppContext
					.getM_user()
					.getUsername()).orderBy("id",true));
			m_dbUtils.deleteAll(m_history_list);
			m_show_history(); 				// 展示搜索历史
			m_show_hot();							// 展示热词
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	public void m_hide_suggestion() {
		m_search_doc_suggestion_title.setVisibility(View.GONE);
		m_search_doc_suggestion_list.setVisibility(View.GONE);
	}

	/**
	 * Empty hooks that subclasses can override for changes in suggestion list visibility.
	 */
	public void m_onSuggestionVisiable(){
	}
	public void m_onSuggestionInVisiable(){

	}

	/**
	 * 取消按钮
	 *
	 */
	public void m_onCancelClick(View view) {
		this.finish();
	}

	/**
	 * Called before each fresh search and whenever the input is emptied.
	 */
	public abstract void m_setSearchResultView();

	public abstract void m_clearList();

	@Subscribe
	public void m_showTips_collection(M_SeachDocResultListViewAdapterToSearchActivity_Collection event) {

		// Any collection event posted on the default EventBus is shown as a tip.
		m_showTips(event.getM_message());

	}

	/**
	 * The tip fades in over 500 ms, stays about 1000 ms because of the fade-out offset, fades out
	 * over 500 ms, and then is set GONE.
	 */
	private void m_showTips(String text) {
		m_collect_tip.setText(text);
		m_collect_tip.setVisibility(View.VISIBLE);
		AlphaAnimation m_aa1 = new AlphaAnimation(0, 1);
		final AlphaAnimation m_aa2 = new AlphaAnimation(1, 0);
		m_aa1.setDuration(500);
		m_aa2.setDuration(500);
		m_aa2.setStartOffset(1000);
		m_aa1.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				m_collect_tip.startAnimation(m_aa2);
			}
		});
		m_aa2.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				m_collect_tip.setVisibility(View.GONE);
			}
		});
		m_collect_tip.startAnimation(m_aa1);
	}

	/**
	 * 动态获取联想文档
	 *
	 * @param keyWord
	 */

	public void m_getDocSuggestion(final String keyWord) {
		// The keyword is URL-encoded as UTF-8, for example "a b" becomes "a+b". If encoding
		// throws, the raw keyword is used.
		String url;
		try {
			url = "https://www.baidu.com/su?ie=utf-8&wd=" + URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			url = "https://www.baidu.com/su?ie=utf-8&wd=" + keyWord;
		}
		// The title updates on every call, even when a request is already in flight and no new one
		// is sent.
		m_search_doc_suggestion_title_content.setText(keyWord);
		m_search_doc_suggestion_title.setVisibility(View.VISIBLE);
		if (!m_isSuggestion) {  //若正在联想，返回
            m_isSuggestion = true;
            M_AppContext.getOkHttpUtils().m_getAsyn(url, new M_RequestCallBack<String>() {

                @Override
                public void onSuccess(String s) {
                    m_suggestArray = new ArrayList<String>();
                    try {
                        m_suggestArray = m_getSuggestionList(s);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The list is shown only if the title is still visible, meaning the user has
                    // not picked, submitted or cleared the input while the request ran.
                    if (m_search_doc_suggestion_title.getVisibility() == View.VISIBLE) {
                        if (m_suggestArray.size() > 0) {
                            m_suggest_adapter = new M_DocSearchSuggestionAdapter(m_suggestArray, keyWord, M_SearchBaseActivity.this);
                            m_search_doc_suggestion_list.setAdapter(m_suggest_adapter);
                            m_search_doc_suggestion_list.setVisibility(View.VISIBLE);
							m_onSuggestionVisiable();
                        } else {
                            m_search_doc_suggestion_list.setVisibility(View.GONE);
							m_onSuggestionInVisiable();
                        }
                    } else {
                        m_hide_suggestion();
                    }
                    // Cleared on success and on failure so that the next keystroke can send a
                    // request.
                    m_isSuggestion = false;
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_isSuggestion = false;
                }
            });
        }

	}

	/**
	 * Keeps the text from the first "{" through the last "}" and reads the "s" array. For example,
	 * cb({"q":"ab","s":["abc","abd"]}); gives [abc, abd]. A body with no "{" gives an empty list.
	 */
	private List<String> m_getSuggestionList(String json) throws JSONException, UnsupportedEncodingException {
		List<String> list = new ArrayList<String>();
		int start = json.indexOf("{");
		int end = json.lastIndexOf("}") + 1;
		if ((start >= 0) && (end < json.length())) {
			json = json.substring(start, end);
			M_ZLog.log("ZCM_JSON", json);
			JSONObject jsonObj = new JSONObject(json);
			JSONArray array = jsonObj.getJSONArray("s");
			int size = array.length();
			M_ZLog.log("ZCM_JSON", "Size:" + size);
			for (int i = 0; i < size; i++) {
				String tag = array.getString(i);
				list.add(tag);
			}
			M_ZLog.log("提示条数为：" + list.size());
		}
		return list;
	}


	@Override
	public void m_deleteItem(M_SearchHistory item) {
		try {
			// The row leaves the in-memory list before the database delete. If the delete throws,
			// the row is already out of m_history_list and the adapter is not notified.
			m_history_list.remove(item);
			m_dbUtils.delete(item);

			m_history_adapter.notifyDataSetChanged();
			// When the last row is removed, the whole history block is hidden.
			if(m_history_list.size()==0){
				m_hide_history();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清空按钮
	 */
	public void m_onCleanClick(View view){
		m_input_clean.setVisibility(View.GONE);
		// Clearing the text fires the TextWatcher's empty branch, which restores history and hot
		// words and hides the clear button again.
		m_search_doc_input.setText("");
	}

	/**
	 * Dispatches the clicks registered in m_initView by view id; ids not matched here are ignored.
	 */
	public void m_onClick(View view){
		int id=view.getId();
		if(id==R.id.input_clean){
			m_onCleanClick(view);
		}else if(id==R.id.search_doc_cancel){
			m_onCancelClick(view);
		}else if(id==R.id.search_doc_history_list_clear_btn){
			m_onCleanHistoryBtnClick(view);
		}else if(id==R.id.back){
			m_goBack(view);
		}else if(id==R.id.search_doc_suggestion_title){
			m_onSuggestTitleClick(view);
		}
	}
}
