/*
 * Lets the user pick a destination folder for moving a number of documents, or name a new one, and
 * hands the choice back on the launching intent with result code 2. For the default user, folders
 * come from the local database on a background task. For other users they come from the paged
 * folder-list API. Both paths fill m_libs, which backs the grid adapter, and put a new-folder tile
 * (type 2) at the front, plus a shelf tile when the caller asks for one. The m_lib_loading flag
 * allows only one load at a time, and m_curpage tracks the next API page. Tapping a folder returns
 * its ids; tapping the new-folder tile opens an input bar, and the confirmed name is made unique
 * against the loaded names and returned as lib_name.
 */
package com.bravizo.lib.activity;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_LibParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 文件夹列表页面
 */
public class M_MyLibGroupsActivity extends M_BaseActivity implements M_MyLibraryDocGridViewAdapter.M_DocGridOperation {

    /**
     * Shared database handle from M_AppContext, assigned in onCreate; the local loaders read M_Lib
     * and M_DocLib rows through it.
     */
    DbUtils m_dbUtils;
    private RecyclerView m_my_lib_groups_grid;
    private View m_my_library_groups_operation_bar;
    M_MyLibraryDocGridViewAdapter m_adapter;
    /**
     * Backing list for the grid. Page 1 of the network load clears and refills it in place, while
     * the local load swaps in a new list and passes it to the adapter with setNewData.
     */
    List<M_Lib> m_libs = new ArrayList<>();
    private EditText m_my_library_groups_operation_title_input;
    /**
     * Handed to the adapter as its selection list; nothing in this screen adds to it.
     */
    List<M_Lib> m_selected_libs = new ArrayList<>();
    private View m_hv;
    private TextView my_library_groups_groups_title_txt;
    private int m_select_size;
    List<M_Lib> m_uncached_doc_list = new ArrayList<>();
    /**
     * When true, a shelf tile with online and public id "0" is placed first, so choosing it
     * returns parent_id "0".
     */
    private boolean m_is_shelf_visable;
    /**
     * Next API page to request. Page 1 rebuilds the list, later pages append, and the counter
     * advances after every parsed response, including an empty one.
     */
    private int m_curpage = 1;
    /**
     * Set while a load runs, so a load-more request arriving during it is dropped; every finish
     * path of both loaders clears it.
     */
    private boolean m_lib_loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_lib_groups);

        m_my_lib_groups_grid = (RecyclerView) findViewById(R.id.my_lib_groups_grid);
        m_my_library_groups_operation_bar = findViewById(R.id.my_library_groups_operation_bar);
        m_my_library_groups_operation_title_input = (EditText) findViewById(R.id.my_library_groups_operation_title_input);
        m_hv = findViewById(R.id.hide_view);
        my_library_groups_groups_title_txt = (TextView) findViewById(R.id.groups_title_txt);

        findViewById(R.id.my_library_groups_operation_bar_ok).setOnClickListener(this::m_onOkClick);
        findViewById(R.id.my_library_groups_operation_bar_cancel).setOnClickListener(this::m_onCancelClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);

        // Extras from the caller: whether to offer the shelf, and how many documents are being
        // moved. The count only feeds the title, so 3 gives "移动3个文档到...".
        m_is_shelf_visable = getIntent().getBooleanExtra("is_shelf_visable", false);
        m_select_size = getIntent().getIntExtra("select_size", 0);

        my_library_groups_groups_title_txt.setText("移动" + m_select_size + "个文档到...");

        // The base class's hide view acts as the backdrop behind the operation bar, and tapping it
        // closes the bar.
        m_setHideView(m_hv);
        m_setOnHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_hideAdd();
            }
        });

        if (m_dbUtils == null) {
            m_dbUtils = M_AppContext.getDbUtils();
        }

        // The adapter must exist before the RecyclerView is set up, because m_initRecyclerView
        // attaches m_adapter as it stands.
        m_initGridAdapter();

        m_initRecyclerView();

        // The keyboard's Done action submits the folder name the same way the OK button does.
        m_my_library_groups_operation_title_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m_my_library_groups_operation_title_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    m_end_edit();
                    return true;
                }
                return false;
            }
        });

        // Consuming every touch on the bar keeps taps from passing through to the grid or the
        // backdrop behind it.
        m_my_library_groups_operation_bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The waiting indicator stays up until a load finishes or fails; each path calls
        // m_hideWaiting.
        m_showWaiting();
        m_loadData();
    }

    /**
     * Builds a fresh GridLayoutManager on each call, so calling it again after a configuration
     * change picks up the current M_AppContext.m_document_grid_column.
     */
    private void m_initRecyclerView() {
        if (m_my_lib_groups_grid != null) {
            m_my_lib_groups_grid.setLayoutManager(new GridLayoutManager(this, M_AppContext.m_document_grid_column));
            m_my_lib_groups_grid.setNestedScrollingEnabled(false);
            m_my_lib_groups_grid.setAdapter(m_adapter);
            m_my_lib_groups_grid.setHasFixedSize(true);//固定大小不刷新，滚动流畅
        }
    }

    /**
     * While the bar is open, any tile tap only closes it. Otherwise a folder tile returns its
     * online and public ids as parent_id and public_id, the type 2 tile opens the bar, and other
     * tiles do nothing.
     */
    private void m_initGridAdapter() {
        m_adapter = new M_MyLibraryDocGridViewAdapter(this, m_libs, m_selected_libs, this);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (m_my_library_groups_operation_bar.getVisibility() == View.VISIBLE) {
                    m_hideAdd();
                } else if (m_libs.get(position).getM_type() == M_Lib.TYPE_DIR) {
                    // The extras go onto the launching intent itself, so the result handed back
                    // with code 2 also carries the caller's original extras.
                    getIntent().putExtra("parent_id", m_libs.get(position).getM_online_id());
                    getIntent().putExtra("public_id", m_libs.get(position).getM_public_id());
                    setResult(2, getIntent());
                    m_goBack(null);
                } else if (m_libs.get(position).getM_type() == 2) {
                    m_showAdd();
                }
            }
        });

        // Load-more fetches only when the network is up; otherwise it shows a toast and starts no
        // load.
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                if (M_BaseUtil.isNetworkAvailable()) {
                    m_loadData();
                } else {
                    m_toast("当前网络状态不良，请检查网络环境");
                }
            }
        }, m_my_lib_groups_grid);
    }

    /**
     * Passes the typed name through M_StringUtils.m_replaceBlank. An empty result becomes the
     * default "新建文件夹" and skips the emoji and illegal-character checks. A failing check shows a
     * toast and returns with the bar still open.
     */
    private void m_end_edit() {
        String n = m_my_library_groups_operation_title_input.getText().toString();
        n = M_StringUtils.m_replaceBlank(n, "");

        if (n.length() == 0) {
            n = "新建文件夹";
        } else {

            if (M_StringUtils.m_containsEmoji(n)) {
                M_Toast.showToast(this, "亲~不支持表情输入哦");
                return;
            }
            if (M_StringUtils.m_isIllegalString(n)) {
                M_Toast.showToast(this, "亲~文件夹名称含有不正确的字符");
                return;
            }
        }

        // Searches for the smallest suffix c that makes the name unique; each clash raises c and
        // restarts the scan. With loaded names "A" and "A1", c goes from 0 to 1 to 2 and the
        // result is "A2". With an empty list the loop exits at once with c at 0.
        boolean find = false;
        int c = 0;
        while (!find) {
            int i = 0;
            for (i = 0; i < m_libs.size(); i++) {
                String name = n;
                if (c != 0) {
                    name+=c;
                }
                if (name.equals(m_libs.get(i).getM_name())) {
                    //name冲突了
                    c++;
                    break;
                }
            }

            if (i == m_libs.size()) {
                find = true;
            }
        }
        if (c != 0) {
            n = n + c;
        }
        // The chosen name goes back as lib_name under result code 2, the same code a folder pick
        // uses; the two differ only in which extras are set.
        getIntent().putExtra("lib_name", n);
        setResult(2, getIntent());

        m_goBack(null);
    }

    /**
     * Shows the backdrop and the name bar together, which m_hideAdd undoes.
     */
    public void m_showAdd() {
        m_showHideView();
        m_my_library_groups_operation_bar.setVisibility(View.VISIBLE);
        // The bar slides up from one bar-height below its place while fading in over 300 ms.
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        localTranslateAnimation.setDuration(300L);
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        localAlphaAnimation.setDuration(300L);
        // The true flag makes both animations share the set's interpolator.
        AnimationSet localAnimationSet = new AnimationSet(true);
        localAnimationSet.addAnimation(localTranslateAnimation);
        localAnimationSet.addAnimation(localAlphaAnimation);
        m_my_library_groups_operation_bar.startAnimation(localAnimationSet);

    }

    /**
     * Reverses m_showAdd. It removes the backdrop, drops the keyboard, clears the typed name so
     * the next opening starts empty, and plays a slide-down fade before hiding the bar.
     */
    public void m_hideAdd() {
        m_removeHideView();
        hideSoftInputView();
        m_my_library_groups_operation_title_input.setText("");

        TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        localTranslateAnimation.setDuration(300L);
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        localAlphaAnimation.setDuration(300L);
        AnimationSet localAnimationSet = new AnimationSet(true);
        localAnimationSet.addAnimation(localTranslateAnimation);
        localAnimationSet.addAnimation(localAlphaAnimation);
        m_my_library_groups_operation_bar.startAnimation(localAnimationSet);
        m_my_library_groups_operation_bar.setVisibility(View.GONE);
    }

    /**
     * Asks the input method to hide only when the window's soft input mode isn't already
     * SOFT_INPUT_STATE_HIDDEN and some view holds focus, since the window token comes from the
     * focused view.
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void m_onOkClick(View view) {
        m_end_edit();
    }

    private void m_onCancelClick(View view) {
        m_hideAdd();
    }

    /**
     * A call made while m_lib_loading is set returns at once, so at most one load runs.
     */
    public void m_loadData() {
        if (!m_lib_loading) {
            m_lib_loading = true;
        } else {
            return;
        }
        // The default user's folders come from the local database on a pool thread; other users'
        // folders come from the paged API.
        if (M_AppContext.isDefaultUser()) {
            new AsyncTask<Void, Void, String>() {
                // Starts as the current list, so a DbException in the background leaves the old
                // contents in place.
                List<M_Lib> m_loaded = m_libs;

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The loaded list is swapped in on the main thread. Because findAll may return
                    // null, a null becomes an empty list so m_setDocs can still add its tiles.
                    m_libs = m_loaded;
                    if (m_libs == null) {
                        m_libs = new ArrayList<>();
                    }
                    m_setDocs();
                    m_hideWaiting();
                    m_lib_loading = false;
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        m_loaded = m_loadGroups("0");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The page number is sent as a string. On failure, load-more is marked failed and the
            // flag is released.
            M_Doc88Api.m_folder_folderListOverall(m_curpage + "", new M_RequestCallBack<String>() {
                @Override
                public void onFailure(Exception ex, Request request) {
                    m_lib_loading = false;
                    m_adapter.loadMoreFail();
                    m_hideWaiting();
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray js = new JSONArray(s);
                        List<M_Lib> m_root_libs = M_LibParser.m_getRootLibs(js);
                        // An empty page ends paging: load-more is shown as ended and switched off.
                        if (m_root_libs.size() == 0) {
                            m_adapter.loadMoreEnd(true);
                            m_adapter.setEnableLoadMore(false);
                        }
                        // Page 1 rebuilds the list with the new-folder tile and, when the shelf is
                        // shown, the shelf ahead of it. The shelf's documents are this page's root
                        // entries of type TYPE_DOC.
                        if (m_curpage == 1) {
                            m_libs.clear();
                            M_Lib new_folder_tile = new M_Lib();
                            new_folder_tile.setM_type(2);
                            m_libs.add(new_folder_tile);
                            if (m_is_shelf_visable) {
                                M_Lib shelf = new M_Lib();
                                shelf.setM_type(M_Lib.TYPE_DIR);
                                shelf.setM_online_id("0");
                                shelf.setM_public_id(shelf.getM_online_id());
                                List<M_Lib> list = new ArrayList<M_Lib>();// 书架
                                for (M_Lib lib : m_root_libs) {
                                    if (lib.getM_type() == M_Lib.TYPE_DOC) {
                                        list.add(lib);
                                    }
                                }
                                shelf.setM_docs(list);
                                shelf.setM_name("书架");
                                m_libs.add(0, shelf);
                            }
                            m_libs.addAll(m_root_libs);
                        } else {
                            m_libs.addAll(m_root_libs);
                        }
                        m_curpage++;
                        // Passing m_libs back to setNewData makes the grid redraw with the
                        // appended rows.
                        m_adapter.setNewData(m_libs);

                        m_lib_loading = false;
                        if (m_root_libs.size() == 0) {
                            m_adapter.loadMoreEnd(true);
                        } else {
                            m_adapter.loadMoreComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m_lib_loading = false;
                        m_adapter.loadMoreFail();
                    }
                    m_hideWaiting();
                }
            });
        }
    }

    /**
     * Loads the user's entries with the given parent and type "1", ordered on sort_d, then fills
     * in each one. A TYPE_DOC entry gets its M_DocLib; any other entry gets its whole subtree
     * through m_loadLibs.
     */
    private List<M_Lib> m_loadGroups(String m_parent_id) throws DbException {
        M_ZLog.log("m_parent_id=" + m_parent_id);
        List<M_Lib> _list = m_dbUtils.findAll(Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("parent_id", "=",
                m_parent_id).and("type", "=", "1").orderBy("sort_d", true));
        if (_list != null)
            for (M_Lib l : _list) {
                if (l.getM_type() == M_Lib.TYPE_DOC) {
                    l.setM_doc(m_loadDocLib(l));
                } else {
                    // Children are keyed by public id when M_AppContext.m_is_hd is set, and by
                    // online id otherwise.
                    l.setM_docs(m_loadLibs(M_AppContext.m_is_hd ? l.getM_public_id() : l.getM_online_id()));
                }
            }
        return _list;
    }

    /**
     * Works like m_loadGroups but with no type filter, recursing until an entry has no children.
     * Any DbException aborts the whole load.
     */
    private List<M_Lib> m_loadLibs(String m_parent_id) throws DbException {
        M_ZLog.log("m_parent_id=" + m_parent_id);
        List<M_Lib> _list = m_dbUtils.findAll(Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("parent_id", "=",
                m_parent_id).orderBy("sort_d", true));
        if (_list != null)
            for (M_Lib l : _list) {
                if (l.getM_type() == M_Lib.TYPE_DOC) {
                    l.setM_doc(m_loadDocLib(l));
                } else {
                    l.setM_docs(m_loadLibs(M_AppContext.m_is_hd ? l.getM_public_id() : l.getM_online_id()));
                }
            }
        return _list;
    }

    /**
     * Matches the document row by file path when the entry has one, and by p_id otherwise; returns
     * null when no row matches.
     */
    private M_DocLib m_loadDocLib(M_Lib l) throws DbException {
        M_DocLib _doc = null;
        if (l.getM_file_path() != null && l.getM_file_path().length() > 0) {
            _doc = (M_DocLib) m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("file_path", "=", l.getM_file_path()));
        } else {
            _doc = (M_DocLib) m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_id", "=", l.getM_p_id()));
        }
        return _doc;
    }

    /**
     * Inserting at index 0 twice leaves the shelf first and the new-folder tile second, matching
     * the page-1 layout of the network load. The shelf collects the TYPE_DOC entries of the loaded
     * list.
     */
    private void m_setDocs() {
        M_Lib new_folder_tile = new M_Lib();
        new_folder_tile.setM_type(2);
        m_libs.add(0, new_folder_tile);
        if (m_is_shelf_visable) {
            M_Lib shelf = new M_Lib();
            shelf.setM_type(M_Lib.TYPE_DIR);
            shelf.setM_online_id("0");
            shelf.setM_public_id(shelf.getM_online_id());
            List<M_Lib> list = new ArrayList<M_Lib>();// 书架
            for (M_Lib lib : m_libs) {
                if (lib.getM_type() == M_Lib.TYPE_DOC) {
                    list.add(lib);
                }
            }
            shelf.setM_docs(list);
            shelf.setM_name("书架");
            m_libs.add(0, shelf);
        }
        if (m_adapter != null) {
            m_adapter.setNewData(m_libs);
        }
    }

    /**
     * Every exit, including both result paths, goes through here so the fade-out transition plays;
     * this path sets no result of its own.
     */
    private void m_goBack(View view) {
        finish();
        this.overridePendingTransition(R.anim.stay, R.anim.fade_move_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through m_goBack so it ends with the same transition, and sets no
        // result when nothing was picked.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            m_goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The grid here shows only destinations, so every transfer query answers false and the start
     * and stop callbacks do nothing.
     */
    @Override
    public boolean m_isTheDocDownloadWaiting(String d_id) {
        return false;
    }

    @Override
    public boolean m_isTheDocDownloading(String d_id) {
        return false;
    }

    @Override
    public boolean m_isTheDocUploadWaiting(String file_path) {
        return false;
    }

    @Override
    public boolean m_isTheDocUploading(String file_path) {
        return false;
    }

    @Override
    public void m_startDownload(String doc_id) {

    }

    @Override
    public void m_stopDownload(String d_id) {
    }

    @Override
    public void m_startParse(M_DocUpload du) {

    }

    @Override
    public void m_stopUpload(M_DocUpload du) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid layout so the column count is read again after rotation or a size
        // change.
        m_initRecyclerView();
    }
}
