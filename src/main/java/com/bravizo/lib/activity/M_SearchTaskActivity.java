/*
 * Runs a task search screen where a change in the input text, the keyboard search action, a
 * history row or the suggestion title starts a paged request through M_Doc88Api.m_getTaskList, and
 * the parsed M_Task list fills a RecyclerView that asks for the next page when scrolled to its
 * end. Every search shares m_curpage, m_cur_search_str, m_isLoadMore, m_isGetting and
 * m_request_gen. Callers reset m_curpage to 1 and go through m_searchTask_notLoadMore, which bumps
 * the generation so that replies to older searches are dropped. Past keywords are kept per user in
 * the M_SearchTaskHistory table, and the newest five are shown while the input is empty. An
 * EventBus event shows a short fading tip below the input.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DocSearchSuggestionAdapter;
import com.bravizo.lib.adapter.M_SearchTaskHistoryAdapter;
import com.bravizo.lib.adapter.M_TaskListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.listener.M_OnBooklistItemClickListener;
import com.bravizo.lib.listener.M_OnDocClickItemListener;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_SearchTaskHistory;
import com.bravizo.lib.model.eventbus.M_SeachDocResultListViewAdapterToSearchActivity_Collection;
import com.bravizo.lib.parser.M_TaskParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * 这是搜索 资料，返回的结果是 一个任务的集合。
 */
public class M_SearchTaskActivity extends M_BaseActivity implements
        M_OnDocClickItemListener.M_ToStartActivity,
        M_OnBooklistItemClickListener.M_ToStartActivity,
        M_SearchTaskHistoryAdapter.M_HistoryOperation{

    private EditText m_search_doc_input;//输入框
    View m_input_clean;//清除按钮

    RecyclerView m_search_doc_lv;//搜索以后显示的结果列表

    /**
     * Backing list for m_taskAdapter. A page-1 reply clears it and later pages append to it, and
     * item clicks index into it by adapter position.
     */
    private List<M_Task> m_search_tasklists = new ArrayList<M_Task>();//Task列表
    private M_TaskListAdapter m_taskAdapter;//task适配器

    public RelativeLayout m_search_doc_suggestion_title;//搜索提示（搜文档）
    public TextView m_search_doc_suggestion_title_content;//搜索提示的关键词内容
    public ListView m_search_doc_suggestion_list;//输入框下面的提示描述ListView
    public List<String> m_suggestArray = new ArrayList<String>();//存放所有提示的文本
    private M_DocSearchSuggestionAdapter m_suggest_adapter;//提示框adapter
    /**
     * Page number sent with the next request. Each new search sets it to 1 first, and each reply
     * that parses adds 1, so after a page-1 reply a load more asks for page 2.
     */
    public int m_curpage = 1;// 当前页数

    public boolean m_isSuggestion = false;
    /**
     * Rows behind the history list, indexed by click position. m_show_history fills it with at
     * most five rows, while m_onCleanHistoryBtnClick briefly holds every row of the user.
     */
    private List<M_SearchTaskHistory> m_history_list;
    public View m_search_doc_history;//输入框下面的内容，历史搜索记录。
    public M_MyFixedListView m_search_doc_history_list;//搜索历史记录
    private M_SearchTaskHistoryAdapter m_history_adapter;//搜索历史记录适配器
    public TextView m_search_doc_history_list_clear_btn;//搜索历史，清除记录按钮
    public TextView m_collect_tip;//日志类型,对应提示收藏成功或失败,显示在输入框下面


    /**
     * Term of the current search, reused by load more. The TextWatcher compares new input against
     * it to skip a repeat search, and it is set to empty when the input is cleared.
     */
    public String m_cur_search_str;

    DbUtils m_dbUtils;

    /**
     * Only one task request runs at a time. A load-more call to m_searchTask while this is true is
     * dropped, not queued; a new search clears it and starts its own request.
     */
    private boolean m_isGetting = false;//是否正在取数据
    /**
     * Example: typing "a" then "ab" makes generations 1 and 2. When the reply for "a" arrives it
     * carries gen 1, which differs from 2, so it is dropped.
     */
    private int m_request_gen = 0;//搜索的次数，旧搜索的结果不再显示

    List<M_Lib> m_list_libs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_task);
        // Views are looked up first because the history, adapter and listener setup below all use
        // them.
        m_initView();


        // Registers for the collect-tip event handled by m_showTips_collection; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        // Set before m_show_history, which reads the history table through it.
        m_dbUtils = M_AppContext.getDbUtils();//获得数据库操作工具
        m_show_history();//加载历史记录
        // The adapter must exist before m_handleView attaches it to the RecyclerView and before
        // the load-more listener can fire.
        m_initRVAdapter();//初始化Task列表适配器
        m_handleView();//输入框的输入监听，和键盘上的搜索监听
    }

    /**
     * 一部分视图初始化
     */
    private void m_initView(){
        m_search_doc_input = (EditText) findViewById(R.id.search_doc_input) ;
        m_search_doc_suggestion_title = (RelativeLayout) findViewById(R.id.search_doc_suggestion_title) ;
        m_search_doc_suggestion_title_content = (TextView) findViewById(R.id.search_doc_suggestion_title_content) ;
        m_search_doc_suggestion_list = (ListView) findViewById(R.id.search_doc_suggestion_list) ;
        m_search_doc_history = findViewById(R.id.search_doc_history);
        m_search_doc_history_list = (M_MyFixedListView) findViewById(R.id.search_doc_history_list);
        m_search_doc_history_list_clear_btn = (TextView) findViewById(R.id.search_doc_history_list_clear_btn);
        m_collect_tip = (TextView) findViewById(R.id.collect_tip);
        m_search_doc_lv = (RecyclerView) findViewById(R.id.search_doc_list) ;
        m_input_clean = findViewById(R.id.input_clean);

        //设置点击监听
        findViewById(R.id.search_doc_history_list_clear_btn).setOnClickListener(this::m_onClick);
        findViewById(R.id.search_doc_cancel).setOnClickListener(this::m_onClick);
        findViewById(R.id.input_clean).setOnClickListener(this::m_onClick);
        findViewById(R.id.search_doc_suggestion_title).setOnClickListener(this::m_onClick);
    }

    /**
     * 这是列表的设置，包括：列表加载更多，每个item的点击跳转；
     */
    private void m_initRVAdapter() {
        // The adapter is given m_search_tasklists itself, so a clicked position maps straight into
        // that list.
        m_taskAdapter = new M_TaskListAdapter(M_SearchTaskActivity.this, m_search_tasklists);
        m_taskAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the task detail screen with the clicked task's id under the key task_id
                // and request code 777.
                Intent intent = new Intent(M_SearchTaskActivity.this, M_TaskDetailActivity.class);
                intent.putExtra("task_id", m_search_tasklists.get(position).m_task_id);
                startActivityForResult(intent, 777);
            }
        });
        // The adapter calls this when the list reaches its end. The next page comes from m_curpage
        // and m_cur_search_str, and m_isLoadMore makes an empty reply read as end of results
        // rather than as no match. The call is dropped while another request is running.
        m_taskAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                m_isLoadMore = true;//这个 这个点击加载更多的变量，是用来标识，当前加载的是 更多资料，而不是第一次搜索
                if (M_BaseUtil.isNetworkAvailable()) {//如果网络可用，则搜索加载
                    m_searchTask(m_cur_search_str);
                } else {
                    m_toast(getString(R.string.network_error));
                    //结束加载
                    m_taskAdapter.loadMoreEnd();
                }
            }
        }, m_search_doc_lv);
    }

    /**
     * 这里是 输入框的输入监听，以及键盘上的搜索——输入确认
     */
    private void m_handleView(){
        // 点击搜索历史中的某一条
        m_search_doc_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(methodManager.isActive()) {//隐藏键盘
                    methodManager.hideSoftInputFromWindow(m_search_doc_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // setText fires the TextWatcher, which may start a search before the lines below
                // run. The search below then replaces it, and its reply is ignored.
                m_search_doc_input.setText(m_history_list.get(position).getM_content());
                Editable etext = m_search_doc_input.getText();
                if (etext instanceof Spannable) {
                    // Moves the cursor to the end of the inserted history text.
                    Selection.setSelection(etext, etext.length());
                }
                // m_searchTask_notLoadMore does not reset the page, so it is reset here first.
                m_curpage = 1;
                m_cur_search_str = m_history_list.get(position).getM_content();
                m_searchTask_notLoadMore(m_history_list.get(position).getM_content());//搜索
                m_hide_history();//隐藏 搜索历史搜索
                m_hide_suggestion();//隐藏搜索建议。（就是 搜索框下面的搜索建议一栏）
            }
        });

        m_search_doc_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 搜索 输入框内容监听，如果输入框没文字则直接不搜索
                if (s.toString().length() == 0) {
                    // Clearing the input bumps the generation so that any reply still in flight is
                    // ignored. It also empties m_cur_search_str, so typing the same term again
                    // counts as new.
                    m_curpage = 1;
                    m_request_gen++;
                    m_search_tasklists.clear();
                    //刷新数据
                    m_cur_search_str = "";
                    m_setTaskView();
                    // Must come after m_setTaskView, which hides the history; in the other order
                    // the history would end up hidden.
                    m_show_history();
                    m_hide_suggestion();
                    m_input_clean.setVisibility(View.GONE);// 隐藏删除按钮
                } else {
                    m_hide_history();
                    m_curpage = 1;
                    if (!s.toString().equals(m_cur_search_str)) {//输入内容与当前搜索词不同时重新搜索
                        m_cur_search_str = s.toString();
                        // Every differing edit starts a search, so typing "abc" one key at a time
                        // sends three requests and only the reply for "abc" is kept.
                        m_searchTask_notLoadMore(m_cur_search_str);
                    }
                    
                    m_input_clean.setVisibility(View.VISIBLE);// 显示删除按钮
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // 搜索 键盘 回车键事件
        m_search_doc_input
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Handles the IME search action and a hardware Enter key. Returning true
                        // consumes the event; other actions fall through with false.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(methodManager.isActive()) {//隐藏键盘
                                methodManager.hideSoftInputFromWindow(m_search_doc_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            m_curpage =1;
                            String input = m_search_doc_input.getText().toString();
                            //关键词是空
                            if (input.toString().length() == 0) {
                                // An empty input clears the results and shows history without
                                // sending any request.
                                m_curpage = 1;
                                m_search_tasklists.clear();
                                m_setTaskView();//刷新列表
                                m_show_history();
                            } else {
                                // 增加历史记录表中的数据
                                try {//保存输入文本记录
                                    // Any earlier row with the same user and text is deleted and a
                                    // new row is saved, so each keyword is stored once per user.
                                    com.lidroid.xutils.db.sqlite.Selector selector = com.lidroid.xutils.db.sqlite.Selector
                                            .from(M_SearchTaskHistory.class)
                                            .where("username", "=",
                                                    M_AppContext.getM_user()
                                                            .getUsername())
                                            .and("content", "=",
                                                    input)
                                            .orderBy("id", true);
                                    M_SearchTaskHistory logEntity = m_dbUtils
                                            .findFirst(selector);
                                    if (logEntity != null) {
                                        m_dbUtils.delete(logEntity);
                                    }
                                    M_SearchTaskHistory log = new M_SearchTaskHistory();
                                    log.setM_content(input);
                                    log.setM_username(M_AppContext.getM_user()
                                            .getUsername());
                                    m_dbUtils.save(log);
                                } catch (DbException e) {
                                    // A database failure is only logged, and the search below
                                    // still runs.
                                    e.printStackTrace();
                                }
                                // Runs even when the TextWatcher has already searched this text,
                                // starting a fresh page-1 request under a new generation.
                                m_searchTask_notLoadMore(m_search_doc_input.getText().toString());//搜索
                            }


                            return true;
                        }
                        return false;
                    }
                });

        //设置列表 和列表布局管理器
        m_search_doc_lv.setAdapter(m_taskAdapter);
        m_search_doc_lv.setLayoutManager(new M_MyLinearLayoutManager(M_SearchTaskActivity.this, M_MyLinearLayoutManager.VERTICAL, false));

        // 输入框获得焦点时的监听
        m_search_doc_input.requestFocus();
        m_search_doc_input
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Shows history on focus only while the input is empty.
                        if (hasFocus) {// 获得焦点
                            if (m_search_doc_input.getText() != null) {
                                if (m_search_doc_input.getText().length() == 0) {
                                    m_show_history();
                                }
                            } else {
                                m_show_history();
                            }
                        }
                    }
                });

    }

    /**
     * 勾选提示搜索
     * @param v
     */
    private void m_onSuggestTitleClick(View v) {
        // Searches the current input text and records it in history.
        m_search_doc_book_by_keywords(m_search_doc_input.getText().toString());
        m_hide_suggestion();
    }

    /**
     * 按关键词搜索，并保存到搜索历史
     * @param content
     */
    public void m_search_doc_book_by_keywords(String content) {

        // Page and term are reset before the history write, so a later load more continues this
        // keyword.
        m_curpage = 1;
        m_cur_search_str = content;
        // 增加历史记录表中的数据
        try {
            com.lidroid.xutils.db.sqlite.Selector selector = com.lidroid.xutils.db.sqlite.Selector
                    .from(M_SearchTaskHistory.class)
                    .where("username", "=",
                            M_AppContext.getM_user()
                                    .getUsername())
                    .and("content", "=",
                            content)
                    .orderBy("id", true);
            M_SearchTaskHistory logEntity = m_dbUtils
                    .findFirst(selector);
            if (logEntity != null) {
                m_dbUtils.delete(logEntity);
            }
            M_SearchTaskHistory log = new M_SearchTaskHistory();
            log.setM_content(content);
            log.setM_username(M_AppContext.getM_user()
                    .getUsername());
            m_dbUtils.save(log);
        } catch (DbException e) {
            // Failure is only logged, and the search still runs.
            e.printStackTrace();
        }
        m_searchTask_notLoadMore(content);
    }

    /**
     * 这是进行搜索，且更新数据的时候 标志位—更新模式
     * @param str
     */
    public void m_searchTask_notLoadMore(String str) {
        // Entry point for every new search. It marks the request as a first search, invalidates
        // replies to earlier requests, and clears m_isGetting so a request still in flight does
        // not block this one. Callers must set m_curpage to 1 beforehand.
        m_isLoadMore = false;//是否分页加载
        m_request_gen++;
        m_isGetting = false;
        m_searchTask(str);
    }

    /**
     * 这是向列表中添加Task ,这是列表加载之前的处理，是针对不同状态下的
     */
    private void m_addTaskView(List<M_Task> taskList) {
        // A non-empty page is appended and pushed to the adapter. An empty page ends load-more,
        // and what it means depends on m_isLoadMore.
        if (taskList.size() > 0) {
            for (M_Task t : taskList) {
                m_search_tasklists.add(t);
            }
            m_setTaskView();
            m_remove_placeholder_view();//删除搜索不到的图片显示
        } else {//task数量为空
            m_taskAdapter.loadMoreEnd();//设置 状态为list 底部标志，不在继续加载
            if (m_isLoadMore) {//加载 分页——刷新
                M_Toast.showToast(this, "已经加载完所有结果了", Toast.LENGTH_SHORT);
                m_remove_placeholder_view();//删除搜索不到的提示
            } else {//第一次点击
                // On a first search, an empty reply shows the no-result placeholder and an empty
                // list.
                M_Toast.showToast(this, "没有找到相关内容，请尝试搜索其他内容",
                        Toast.LENGTH_SHORT);
                m_show_placeholder_no_data_view("没有找到相关的任务");//向列表中动态添加图片提示没有加载到数据
                m_search_tasklists.clear();
                m_setTaskView();
            }

        }
    }

    //向服务器请求task的加载数据
    public void m_searchTask(String str) {
        // A null or empty term never sends a request, so load more after the input is cleared does
        // nothing.
        if (str == null || str.length() == 0) {
            return;
        }
        if (M_BaseUtil.isNetworkAvailable()) {
            // A call while a request is running is dropped. m_searchTask_notLoadMore clears the
            // flag before calling here, so only load more is blocked.
            if (!m_isGetting) {
                m_isGetting = true;
                m_hide_history();
                // Captures the generation at send time for the stale check in both callbacks.
                final int gen = m_request_gen;
                M_Doc88Api.m_getTaskList(m_curpage + "", str, "0","0", new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        M_ZLog.log("m_searchTask=" + s);
                        if (gen != m_request_gen) return;//旧搜索的结果
                        if (m_curpage == 1) {//第一页时清空旧的结果
                            m_search_tasklists.clear();
                        }
                        try {
                            List<M_Task> v = M_TaskParser.m_getTaskList(s);
                            m_addTaskView(v);
                            // The page advances only after the reply parses, even when it held no
                            // tasks. A parse failure leaves it unchanged, so a retry asks for the
                            // same page.
                            m_curpage+=1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m_setTaskView();
                            // A parse failure shows the current list and puts the footer into its
                            // failed state.
                            m_taskAdapter.loadMoreFail();
                            m_isGetting = false;
                        }
                        m_isGetting = false;
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        // Stale failures are ignored. Otherwise the flag is cleared so load more
                        // can retry, and the footer shows the failure.
                        if (gen != m_request_gen) return;
                        m_isGetting = false;
                        m_taskAdapter.loadMoreFail();
                    }

                });
            }
        } else {
            // No request is made, and m_isGetting keeps its value.
            M_Toast.showToast(this, "请检查网络状态", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 更新列表适配器的数据
     */
    private void m_setTaskView() {
        if (m_taskAdapter != null) {
            // Hands the same list object back to the adapter, then hides history because a result
            // list is now shown.
            m_taskAdapter.setNewData(m_search_tasklists);
            m_hide_history();
        }
    }

    public void m_goBack(View v) {
        finish();
    }

    /**
     * 显示搜索历史
     */
    private void m_show_history() {
        try {
            // Reads at most five rows for the current user, highest id first. The history block is
            // shown only when at least one row comes back.
            com.lidroid.xutils.db.sqlite.Selector selector = com.lidroid.xutils.db.sqlite.Selector
                    .from(M_SearchTaskHistory.class).where("username", "=", M_AppContext.getM_user().getUsername()).orderBy("id", true).limit(5);
            m_history_list = m_dbUtils.findAll(selector);
            if (m_history_list != null && m_history_list.size() > 0) {
                m_search_doc_history_list_clear_btn.setVisibility(View.VISIBLE);
                m_search_doc_history_list.setVisibility(View.VISIBLE);
                m_search_doc_history.setVisibility(View.VISIBLE);
            } else {
                m_search_doc_history_list_clear_btn.setVisibility(View.GONE);
                m_search_doc_history_list.setVisibility(View.GONE);
                m_search_doc_history.setVisibility(View.GONE);
            }
            //设置适配器
            if (m_history_adapter == null) {
                m_history_adapter = new M_SearchTaskHistoryAdapter(
                        M_SearchTaskActivity.this);
                m_history_adapter.setM_historyOperation(this);
                m_history_adapter.m_setSearchHistories(m_history_list);
                m_search_doc_history_list.setAdapter(m_history_adapter);
            } else {
                m_history_adapter.m_setSearchHistories(m_history_list);
            }

        } catch (DbException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 隐藏搜索历史的一排
     */
    public void m_hide_history() {
        m_search_doc_history.setVisibility(View.GONE);
        m_search_doc_history_list.setVisibility(View.GONE);
        m_search_doc_history_list_clear_btn.setVisibility(View.GONE);
    }

    /**清除历史搜索记录按钮
     * @param v
     */
    public void m_onCleanHistoryBtnClick(View v) {
        try {
            // Loads every history row of the current user, not just the five shown, deletes them
            // all, then reloads so the empty history block is hidden.
            com.lidroid.xutils.db.sqlite.Selector selector = com.lidroid.xutils.db.sqlite.Selector
                    .from(M_SearchTaskHistory.class)
                    .where("username", "=",
                            M_AppContext.getM_user().getUsername())
                    .orderBy("id", true);
            m_history_list = m_dbUtils.findAll(selector);
            //删除记录
            m_dbUtils.deleteAll(m_history_list);
            m_show_history();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void m_hide_suggestion() {
        m_search_doc_suggestion_title.setVisibility(View.GONE);
        m_search_doc_suggestion_list.setVisibility(View.GONE);
    }

    /**
     * 点击取消
     *
     * @param v
     */
    public void m_onCancelClick(View v) {
        //这里做简单的返回处理
        finish();


    }

    /**
     * True when the current request comes from scrolling to the end, and false for a new search.
     * m_addTaskView reads it to tell end of results from no match.
     */
    private boolean m_isLoadMore;//是否是 分页

    @Subscribe
    public void m_showTips_collection(M_SeachDocResultListViewAdapterToSearchActivity_Collection event) {
        // The same tip is shown whether m_result is 1 or not.
        if (event.getM_result() != 1) {
            m_showTips(event.getM_message());
        } else {
            m_showTips(event.getM_message());
        }
    }

    private void m_showTips(String text) {
        m_collect_tip.setText(text);
        m_collect_tip.setVisibility(View.VISIBLE);
        // Fades in over 500 ms. The fade-out starts after its own 1000 ms offset and lasts 500 ms,
        // so the tip stays about 2 seconds before it is set to GONE.
        AlphaAnimation m_aa1 = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation m_aa2 = new AlphaAnimation(1.0f, 0.0f);
        m_aa1.setDuration(500);
        m_aa2.setDuration(500);
        m_aa2.setStartOffset(1000);
        m_aa1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the fade-out after the fade-in.
                m_collect_tip.startAnimation(m_aa2);
            }
        });
        m_aa2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // GONE rather than invisible, so the tip no longer takes space in the layout.
                m_collect_tip.setVisibility(View.GONE);
            }
        });
        m_collect_tip.startAnimation(m_aa1);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void m_deleteItem(M_SearchTaskHistory history) {
        try {
            // The row is dropped from the list before the database delete, so if the delete
            // throws, the row leaves the screen but stays stored.
            m_history_list.remove(history);
            m_dbUtils.delete(history);
            m_history_adapter.notifyDataSetChanged();
            // Hides the history block once its last row is removed.
            if (m_history_list.size() == 0) {
                m_hide_history();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void m_onCleanClick(View v){
        m_input_clean.setVisibility(View.GONE);
        // Clearing the text runs the TextWatcher's empty branch, which resets the results and
        // shows history.
        m_search_doc_input.setText("");
    }

    public void m_onClick(View v){
        // Dispatches clicks by view id to the handlers above.
        int id = v.getId();
        if (id == R.id.back) {
            m_goBack(v);
        } else if (id == R.id.search_doc_history_list_clear_btn) {
            m_onCleanHistoryBtnClick(v);
        } else if (id == R.id.search_doc_cancel) {
            m_onCancelClick(v);
        } else if (id == R.id.input_clean) {
            m_onCleanClick(v);
        } else if (id == R.id.search_doc_suggestion_title) {
            m_onSuggestTitleClick(v);
        }
    }
}
