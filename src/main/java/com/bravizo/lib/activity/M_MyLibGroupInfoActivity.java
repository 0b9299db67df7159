/*
 * Shows one library folder as a draggable grid whose items can be opened, reordered, renamed,
 * deleted and regrouped. m_loadData fills m_libs from the local database for the default user, or
 * page by page from the server with the last item's sort as cursor, merging each page with stored
 * rows of the same sort range. m_libs and m_selected_libs are given to the adapter once and then
 * changed in place. A 500 ms timer posts to the static m_Handler, which refreshes document states
 * on the main thread and reloads when M_AppContext.m_cache_data_change is set. Subfolders open in
 * new instances.
 */
package com.bravizo.lib.activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmCheckDialog;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.parser.M_LibParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BitMapUtils;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_FastBlurUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is passed to the adapter constructor and implements M_DocGridOperation, forwarding
 * its download, parse and upload-stop requests to the background services obtained from
 * M_AppContext.
 */
public class M_MyLibGroupInfoActivity extends M_BaseActivity implements M_MyLibraryDocGridViewAdapter.M_DocGridOperation {

    /**
     * Static, so one handler is shared by every instance of this activity. onCreate and onResume
     * each replace it with a MyHandler bound to the current instance, and the timer task reads
     * this field on every tick, so it posts to whichever handler is stored at that moment.
     */
    private static Handler m_Handler;
    /**
     * 更新进度
     */
    public static final int UPDATE_PROGRESS = 1;
    /**
     * 停止计时器
     */
    public static final int STOP_TIMER = 2;
    /**
     * 刷新文档列表
     */
    public static final int RELOAD_DOC = 3;
    /**
     * Taken from the "is_select_mode" intent extra; m_selectLib sets that extra to true when it
     * opens a subfolder.
     */
    private boolean m_is_select_mode = false;
    /**
     * Items shown in the grid, index 0 at the front. The loader takes the first item's sort as the
     * page maximum and the last as the minimum, and opening a document moves it to index 0 with
     * the largest sort plus one, so higher sort values sit nearer the front; the drag handler
     * keeps that order when it moves an item.
     */
    List<M_Lib> m_libs = new ArrayList<>();
    /**
     * Documents picked in selection mode. In this class only m_selectLib and
     * m_group_info_edit_select_all add to it, and both add only TYPE_DOC items, so folders are not
     * counted here.
     */
    List<M_Lib> m_selected_libs = new ArrayList<>();
    /**
     * Database handle from M_AppContext; onCreate and onResume fill it when null, and the
     * background tasks below use it off the main thread.
     */
    DbUtils m_dbUtils;
    private View m_my_lib_group_info_main;
    private RecyclerView m_my_lib_group_info_grid;
    private ItemTouchHelper m_itemTouchHelper;
    /**拖动或删除的工具*/
    private ItemDragAndSwipeCallback m_itemDragAndSwipeCallback;
    /**
     * Built in m_initGridAdapter; its selected mode decides whether a tap selects an item or opens
     * it.
     */
    M_MyLibraryDocGridViewAdapter m_adapter;
    private RelativeLayout m_my_library_operation_bar;
    private LinearLayout m_my_library_botto_operation_bar;
    private RelativeLayout m_scroll_parent;
    private EditText m_my_lib_group_info_title_edit;
    private TextView m_my_lib_group_info_title,m_my_library_operation_bar_delete,m_my_library_operation_bar_group;
    private View m_my_library_operation_bar_div;
    /**标题*/
    private String m_title,m_parent_id,m_public_id;
    private LinearLayout m_my_lib_group_info_top;

    /**
     * Views are looked up first because the listeners, adapter and grid setup below use them;
     * m_initGridAdapter attaches the touch helper to m_my_lib_group_info_grid, which must already
     * be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lib_group_info);
        m_my_lib_group_info_main = findViewById(R.id.my_lib_group_info_main);
        m_my_lib_group_info_title_edit = (EditText) findViewById(R.id.my_lib_group_info_title_edit);
        m_my_lib_group_info_title= (TextView) findViewById(R.id.my_lib_group_info_title);
        m_my_lib_group_info_grid=(RecyclerView)findViewById(R.id.my_lib_group_info_grid);
        m_my_library_operation_bar=(RelativeLayout)findViewById(R.id.my_lib_group_info_operation_bar);
        m_my_library_botto_operation_bar=(LinearLayout)findViewById(R.id.my_lib_group_info_botto_operation_bar);
        m_my_library_operation_bar_group=(TextView) findViewById(R.id.my_lib_group_info_operation_bar_group);
        m_my_library_operation_bar_delete=(TextView) findViewById(R.id.my_lib_group_info_operation_bar_delete);
        m_my_library_operation_bar_div=findViewById(R.id.my_lib_group_info_operation_bar_div);
        m_my_lib_group_info_top=(LinearLayout) findViewById(R.id.my_lib_group_info_top);
        m_my_lib_group_info_selected_text=(TextView)findViewById(R.id.my_lib_group_info_selected_text);
        m_my_lib_group_info_select_all=(TextView)findViewById(R.id.my_lib_group_info_select_all);
        m_my_library_group_close=(ImageView)findViewById(R.id.back);
        m_scroll_parent=(RelativeLayout)findViewById(R.id.scroll_parent);
        // 设置操作事件
        findViewById(R.id.back).setOnClickListener(this::m_onCloseClick);
        findViewById(R.id.my_lib_group_info_title_edit).setOnClickListener(this::m_editTitle);
        findViewById(R.id.my_lib_group_info_main).setOnClickListener(this::m_on_bg_click);
        findViewById(R.id.my_lib_group_info_operation_bar_delete).setOnClickListener(this::m_delete);
        findViewById(R.id.my_lib_group_info_operation_bar_group).setOnClickListener(this::m_on_group_click);
        findViewById(R.id.my_lib_group_info_cancel).setOnClickListener(this::m_group_info_edit_cancel);
        findViewById(R.id.my_lib_group_info_select_all).setOnClickListener(this::m_group_info_edit_select_all);
        // The waiting view is hidden when a server page arrives or, for the default user, once the
        // local list has loaded, or when a load fails.
        m_showWaiting();
        // The "parent_id" extra is what this screen sends to the server for listing and renaming,
        // while local database queries use "public_id" instead when M_AppContext.m_is_hd is set.
        m_parent_id=getIntent().getStringExtra("parent_id");
        m_public_id=getIntent().getStringExtra("public_id");
        m_title=getIntent().getStringExtra("name");
        m_is_select_mode=getIntent().getBooleanExtra("is_select_mode",false);
        // The "name" extra may be absent: m_selectLib opens subfolders without it, leaving m_title
        // null, and then the checks in m_editTitle, m_on_bg_click, onKeyDown and m_onCloseClick
        // treat the title as not being edited.
        m_setTitle();
        if (m_dbUtils == null) {
            m_dbUtils = M_AppContext.getDbUtils();
        }
        // m_bg_bitmap is set by m_selectLib just before it opens a subfolder. The blurred copy
        // from M_FastBlurUtil.doBlur with 8 and true is used only while the soft reference still
        // holds a bitmap that has not been recycled.
        if (m_bg_bitmap != null && m_bg_bitmap.get() != null && !m_bg_bitmap.get().isRecycled()) {
            m_my_lib_group_info_main.setBackground(new BitmapDrawable(getResources(),
                    M_FastBlurUtil.doBlur(m_bg_bitmap.get(), 8, true)));
        }
        // Tapping the top bar only gives focus to the title field; the focus listener below then
        // fills the text, widens the field and shows the keyboard.
        m_my_lib_group_info_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabla_title=m_my_lib_group_info_title_edit.isEnabled();
                m_my_lib_group_info_title_edit.setFocusable(true);
                m_my_lib_group_info_title_edit.setFocusableInTouchMode(true);
                m_my_lib_group_info_title_edit.requestFocus();
            }
        });
        // Enter ends editing and the event is consumed; the key action is not checked, so this
        // runs for every Enter key event the field receives.
        m_my_lib_group_info_title_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //处理事件
                    m_endEditTitle(null);
                    return  true;
                }

                return false;
            }
        });
        // Gaining focus restores the saved title and grows the field with changeEditWidth type 0;
        // losing focus shrinks it with type 1.
        m_my_lib_group_info_title_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    m_my_lib_group_info_title_edit. setText(m_title);
                    changeEditWidth(m_my_lib_group_info_title_edit, 0);
                    showSoftInputView();
                } else {
                    changeEditWidth(m_my_lib_group_info_title_edit, 1);
                }

            }
        });
        // Tapping the plain title hides it and moves editing to the field; m_endEditTitle shows it
        // again only when the field's parent is no wider than the text.
        m_my_lib_group_info_title.setOnClickListener(v->{
            m_my_lib_group_info_title.setVisibility(View.GONE);
            m_my_lib_group_info_title_edit.setText(m_title);
            m_my_lib_group_info_title_edit.setFocusable( true);
            m_my_lib_group_info_title_edit.setFocusableInTouchMode( true);
            m_my_lib_group_info_title_edit.requestFocus();
            showSoftInputView();

        });
        // The adapter is created before m_initRecyclerView sets it on the grid and before
        // m_loadData, which calls adapter methods without a null check in both its default-user
        // and server paths.
        m_initGridAdapter();
        m_initRecyclerView();
        m_loadData();
        m_binderService();
        // m_Handler is assigned at the end of onCreate, before onResume starts the timer that
        // posts to it. It is static, so onResume assigns it again for the instance that is shown.
        m_Handler = new M_MyLibGroupInfoActivity.MyHandler(this);
    }
    /**
     * Installs a GridLayoutManager whose column count is read from
     * M_AppContext.m_document_grid_column on each call, which is why onConfigurationChanged can
     * simply call it again.
     */
    private void m_initRecyclerView() {
        if (m_my_lib_group_info_grid != null) {
            m_my_lib_group_info_grid.setLayoutManager(new GridLayoutManager(this, M_AppContext.m_document_grid_column));
            m_my_lib_group_info_grid.setNestedScrollingEnabled(false);
            m_my_lib_group_info_grid.setAdapter(m_adapter);
            m_my_lib_group_info_grid.setHasFixedSize(true);
        }
    }
    /**
     * Wires drag support: an ItemDragAndSwipeCallback built on the adapter is wrapped in an
     * ItemTouchHelper attached to the grid and handed back with enableDragItem. m_to_edit disables
     * dragging and m_group_info_edit_cancel re-enables it with the same helper.
     */
    private void m_initGridAdapter() {
        m_adapter = new M_MyLibraryDocGridViewAdapter(this, m_libs, m_selected_libs,this);
        m_itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(m_adapter);
        m_itemTouchHelper = new ItemTouchHelper(m_itemDragAndSwipeCallback);
        m_itemTouchHelper.attachToRecyclerView(m_my_lib_group_info_grid);
        // 开启拖拽
        m_adapter.enableDragItem(m_itemTouchHelper);

        // In selection mode a tap goes to m_selectLib, which toggles a document or opens a folder;
        // outside it only documents react, by opening the reader and then moving the document to
        // the front.
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (m_adapter. isM_selected_mode()) {
                    m_selectLib(position);
                } else {
                    if (m_libs.get(position).getM_type()==M_Lib.TYPE_DOC) {
                        m_adapter.m_startReader(m_libs.get(position).getM_doc());
                        // The reader is started first; the sort update then runs on the thread
                        // pool and the list is reordered on the main thread in onPostExecute.
                        new AsyncTask<String, Integer, Integer>() {
                            // The item is fetched while the task is constructed on the main
                            // thread, so later changes to m_libs cannot change which item is
                            // moved.
                            M_Lib lib = m_libs.get(position);
                            /**
                             * 后台更新排序，将打开的文档移到最前
                             */
                            @Override
                            protected Integer doInBackground(String... params) {
                                try {
                                    // One more than the largest stored sort puts the document
                                    // ahead of every other item; with a largest sort of 12.0 the
                                    // opened document gets 13.0.
                                    double max_sort = M_LibLoadHelper.m_getLargestSort() + 1;
                                    lib.setM_sort(max_sort);
                                    m_dbUtils.update(lib);
                                    return 1;
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                // A null result means the database update threw, so the order is
                                // left as is, though the grid is still refreshed.
                                if (result != null) {
                                    m_libs.remove(lib);
                                    m_libs.add(0, lib);
                                }
                                m_adapter.notifyDataSetChanged();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }
            }
        });
        m_adapter.setOnItemDragListener(new OnItemDragListener() {
            // Position where the current drag began, compared with the drop position in
            // onItemDragEnd.
            int m_oldIndex;
            //开始拖拽
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                m_oldIndex=pos;
            }

            //移动到了某个位置
            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int pos) {
                MobclickAgent.onEvent(getBaseContext(), "my_lib_move_click");
                for(M_Lib lib:m_libs){
                    M_ZLog.log("online_id="+lib.getM_online_id()+"\tsort="+lib.getM_sort());
                }
                // Moves the dragged item by shifting sort values rather than renumbering: each
                // item between target and source takes its neighbour's sort, and the dragged item
                // takes the target's old sort. With sorts 10, 9, 8, 7 and a move from 3 to 1, the
                // items at 1 and 2 get 8 and 7, the item from 3 gets 9, and after the list move
                // the order reads 10, 9, 8, 7 again.
                if (from!=pos) {
                    try {
                        M_Lib f_lib=m_libs.get(from);
                        double tmp_sort=m_libs.get(pos).getM_sort();
                        // The loop runs upward from pos to from - 1 when moving toward the front
                        // and downward from pos to from + 1 when moving back, each time copying
                        // from the neighbour on the source side, which has not been overwritten
                        // yet. Moving from 1 to 3 with 10, 9, 8, 7: item 3 gets 8, item 2 gets 9,
                        // and item 1 then gets 7.
                        for (int i=pos;pos<from?i<from:i>from;i+=(pos<from)?1:(-1)) {
                            M_Lib lib=m_libs.get(i);
                            lib.setM_sort(m_libs.get(i+((pos<from)?1:-1)).getM_sort());
                            m_dbUtils.update(m_libs.get(i));
                        }
                        // m_libs.get(from) is still f_lib here, since the list itself is reordered
                        // only below.
                        m_libs.get(from).setM_sort(tmp_sort);
                        m_dbUtils.update(f_lib);
                        // Called before the list is reordered, so the recorder sees items at their
                        // old positions but with the new sort values already set.
                        M_ShelfRecordUtilOld.m_recordMove(m_libs,from,pos);
                        m_libs.remove(f_lib);
                        m_libs.add(pos,f_lib);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Tells the caller through result code 1 that this folder changed; it is set on
                // every drag step, even when from equals pos or a database update threw.
                setResult(1);
            }

            //结束拖拽
            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Releasing an item where its drag began starts selection mode and passes that
                // item to m_selectLib, which selects a document or opens a folder.
                if(m_oldIndex==pos){
                    m_to_edit();
                    m_selectLib(pos);
                }
            }
        });
        // Load more fetches the next server page only when the network is available; the
        // default-user path turns load more off.
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Without network only a toast is shown; the adapter's load-more state is not
                // changed here.
                if (M_BaseUtil.isNetworkAvailable()) {
                    m_loadData();
                } else {
                    m_toast("当前网络状态不良，请检查网络环境", Toast.LENGTH_SHORT);
                }
            }
        }, m_my_lib_group_info_grid);

    }
    private ImageView m_my_library_group_close;
    private TextView m_my_lib_group_info_selected_text;
    private TextView m_my_lib_group_info_select_all;

    /**
     * Animates the title field's width between the text width and the screen width less the back
     * button. The animated value covers only the spare room and the listener adds the text width
     * back. For a 1080 px screen, a 120 px back button and 300 px of text, the spare room is 660
     * and expanding animates the width from 300 to 960.
     */
    private void changeEditWidth(final EditText target, final int type_switch) {
        //标题文字宽度
        final int tsize = m_getEditTextTsize();
        Display localDisplay = getWindowManager().getDefaultDisplay();
        int max_width = localDisplay.getWidth();
        int close_width=m_my_library_group_close.getWidth();
        final int place_holder=50;
        max_width=max_width-close_width-(tsize);

        ValueAnimator valueAnimator;

        // With 50 px or less of spare room the animator runs from 0 to 0, so the width stays at
        // the text width, but the text is still fully selected.
        if(max_width<=place_holder){
            valueAnimator=ValueAnimator.ofInt(0,0);
            m_my_lib_group_info_title_edit.setSelectAllOnFocus(true);//使在editText上的点击事件可以全选
            m_my_lib_group_info_title_edit.setSelection(m_my_lib_group_info_title_edit.getText().length());
            Selection.selectAll(m_my_lib_group_info_title_edit.getText());
        }else {
            // Type 0 grows the field and selects its text so typing replaces the title, type 1
            // shrinks it, and any other value keeps the text width.
            switch (type_switch) {
                case 0:
                    valueAnimator = ValueAnimator.ofInt(0, max_width);
                    m_my_lib_group_info_title_edit.setSelectAllOnFocus(true);//使在editText上的点击事件可以全选
                    m_my_lib_group_info_title_edit.setSelection(m_my_lib_group_info_title_edit.getText().length());
                    Selection.selectAll(m_my_lib_group_info_title_edit.getText());
                    break;
                case 1:
                    valueAnimator = ValueAnimator.ofInt(max_width, 0);
                    break;
                default:
                    valueAnimator = ValueAnimator.ofInt(0, 0);
                    break;
            }
        }

        valueAnimator.setEvaluator(new IntEvaluator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int j=(int) animation.getAnimatedValue();
                // Width is spare room plus text width, so a type 1 shrink ends at exactly the text
                // width.
                target.setWidth(j+tsize);
            }
        });
        valueAnimator.setDuration(200).start();
    }

    /**
     * For a document, toggles it in m_selected_libs and updates the count label and the select-all
     * label, which offers cancelling once every document in m_libs is selected. For a folder,
     * opens it in a new instance of this activity with request code 720 and leaves the selection
     * unchanged. The operation bar is refreshed in every case.
     */
    public void m_selectLib(int index) {
        if(m_libs.get(index).getM_type()==M_Lib.TYPE_DOC){
            if (m_selected_libs.contains(m_libs.get(index))) {
                m_selected_libs.remove(m_libs.get(index));
            } else {
                m_selected_libs.add(m_libs.get(index));
            }
            m_my_lib_group_info_selected_text.setText("已选择"+m_selected_libs.size()+"个文档");
            if(m_selected_libs.size()==m_countDocs()){
                m_my_lib_group_info_select_all.setText("取消全选");
            }else {
                m_my_lib_group_info_select_all.setText("全选");
            }
            m_adapter.notifyDataSetChanged();
        }else if (m_libs.get(index).getM_type()==M_Lib.TYPE_DIR) {
            // The screenshot is held statically for the next instance, so the previous bitmap is
            // recycled and the reference cleared before a new one is taken.
            if(m_bg_bitmap!=null&&m_bg_bitmap.get()!=null) {
                m_bg_bitmap.get().recycle();
                m_bg_bitmap.clear();
            }
            m_bg_bitmap = new SoftReference<>(M_BitMapUtils.shotWindowToSmallBitmap(this));
            Intent intent = new Intent(this, M_MyLibGroupInfoActivity.class);
            intent.putExtra("parent_id", m_libs.get(index).getM_online_id());
            intent.putExtra("public_id",  m_libs.get(index).getM_public_id());
            intent.putExtra("is_select_mode", true);
            startActivityForResult(intent, 720);
            overridePendingTransition(R.anim.fade_move_in, R.anim.stay);
        }
        // With nothing selected, group and delete are greyed and disabled; otherwise they turn
        // blue and are enabled.
        if(m_selected_libs.size()==0){
            m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(this,R.color.doc88_gray_66));
            m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(this,R.color.doc88_gray_66));
            m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_gray_dd));
            m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_gray_dd));
            m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_gray_aa));
            m_my_library_operation_bar_delete.setEnabled(false);
            m_my_library_operation_bar_group.setEnabled(false);
        }else {
            m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(this,R.color.white));
            m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(this,R.color.white));
            m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_blue));
            m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_blue));
            m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_light_green));
            m_my_library_operation_bar_group.setEnabled(true);
            m_my_library_operation_bar_delete.setEnabled(true);
        }
    }

    /**
     * Gives the title field focus only when a title is known; the focus listener then does the
     * rest.
     */
    private void m_editTitle(View view) {
        if(m_title!=null) {
            boolean enabla_title=m_my_lib_group_info_title_edit.isEnabled();
            m_my_lib_group_info_title_edit.setFocusable( true);
            m_my_lib_group_info_title_edit.setFocusableInTouchMode( true);
            m_my_lib_group_info_title_edit.requestFocus();
        }
    }

    /**
     * Toggles the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_VISIBLE
     * and some view has focus; toggleSoftInput switches state, so it shows the keyboard only when
     * it is hidden.
     */
    public void showSoftInputView() {
        InputMethodManager _inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode!= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
            if(getCurrentFocus()!=null) {
                _inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Finishes a title edit. A title of 20 characters or fewer is accepted: an empty one becomes
     * the default folder name, focus moves to the plain title or the back button, and a rename is
     * sent for m_parent_id. A longer title is not sent. Either way the field then shrinks to its
     * text and stops being focusable.
     */
    private void m_endEditTitle(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(m_my_lib_group_info_title_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        boolean enabla_title=false;
        // A 25-character title fails this check, shows the range message and is still stored in
        // m_title as typed; a 35-character one is first cut to 30.
        if(m_my_lib_group_info_title_edit.getText().toString().length()<=20) {
            // An empty title falls back to the default folder name, set in both m_title and the
            // field.
            if(m_my_lib_group_info_title_edit.getText().toString().equals("")){
                m_title="新建文件夹";
                m_my_lib_group_info_title_edit.setText("新建文件夹");
            }else {
                m_title=m_my_lib_group_info_title_edit.getText().toString();
            }
            ViewGroup parent_edit=(ViewGroup)m_my_lib_group_info_title_edit.getParent();
            if(parent_edit!=null){
                // When the field's container is no wider than the text, the plain title view is
                // shown and focused again; otherwise focus goes to the back button so the field
                // loses it.
                if(parent_edit.getWidth()<=m_getEditTextTsize()){
                    m_my_lib_group_info_title.setVisibility(View.VISIBLE);
                    boolean is_focusable=m_my_lib_group_info_title.isFocusable();
                    m_my_lib_group_info_title.setFocusable( true);
                    m_my_lib_group_info_title.setFocusableInTouchMode( true);
                    m_my_lib_group_info_title.requestFocus();
                    m_my_lib_group_info_title.setText(m_title);
                }else {
                    boolean is_focusable=m_my_library_group_close.isEnabled();
                    m_my_library_group_close.setFocusable( true);
                    m_my_library_group_close.setFocusableInTouchMode( true);
                    m_my_library_group_close.requestFocus();
                }
            }
            // A JSON "result" of 0 from the server produces a warning toast, but m_title keeps the
            // new name; a failed request is ignored and an unparsable response is only printed.
            M_Doc88Api.m_folder_renameFolder(m_parent_id, m_title, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String m_response) {
                    M_ZLog.log(m_response);
                    try {
                        JSONObject jb = new JSONObject(m_response);
                        int m_result = M_JsonUtil.m_getInt(jb, "result");
                        if(m_result==0){
                            M_Toast.showToast(M_MyLibGroupInfoActivity.this,"文件夹名称含有不正确的字符");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {

                }
            });
            // The caller is told through result code 1 as soon as the request is sent, before its
            // outcome is known.
            setResult(1);

        }else {
            M_Toast.showToast(this,"标题范围为0-20，请重新设置");
            // Only titles longer than 30 characters are cut; 21 to 30 characters are kept whole.
            if(m_my_lib_group_info_title_edit.getText().toString().length()>30) {
                m_my_lib_group_info_title_edit.setText(m_my_lib_group_info_title_edit.getText().toString().substring(0, 30));
            }
            m_title=m_my_lib_group_info_title_edit.getText().toString();
        }
        // Shrinks the field to its text and removes focusability, so a later tap has to go through
        // m_editTitle, the top bar or the plain title, which make it focusable again.
        m_my_lib_group_info_title_edit.setWidth(m_getEditTextTsize());
        m_my_lib_group_info_title_edit.clearFocus();
        m_my_lib_group_info_title_edit.setFocusableInTouchMode(false);
        m_my_lib_group_info_title_edit.setFocusable(false);
        enabla_title=m_my_lib_group_info_title_edit.isEnabled();
    }

    /**
     * Pixel width of the field's current text, measured with the field's own Paint; used as the
     * collapsed width and as the base of the expanded one.
     */
    private int m_getEditTextTsize() {
        return  (int)m_my_lib_group_info_title_edit.getPaint().measureText(m_my_lib_group_info_title_edit.getText().toString());
    }

    /**
     * A background tap ends a title edit in progress; otherwise it closes the screen.
     */
    private void m_on_bg_click(View view) {
        if(m_title!=null&&m_my_lib_group_info_title_edit.hasFocus()) {
            m_endEditTitle(null);
        }else {
            m_goBack(view);
        }
    }
    /**
     * Reads, on a worker thread, the M_Lib row of the current user whose online_id is m_parent_id
     * and, if one is found, refreshes the title view from m_title. A database error is only
     * printed, leaving m_parent_lib as it was.
     */
    public  void m_loadLib() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    m_parent_lib=(M_Lib)m_dbUtils.findFirst(Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername())
                            .and("online_id", "=", m_parent_id));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(m_parent_lib!=null){
                    m_setTitle();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void m_setTitle() {
        m_my_lib_group_info_title.setText(m_title);
    }

    /**
     * Page counter starting at 1: page 1 replaces m_libs and later pages are appended; m_reload
     * resets it.
     */
    private int m_curpage = 1;
    /**
     * Sort of the last item in m_libs after each server page, sent in the next request after
     * formatting with M_BaseUtil.m_formatNum; 0 before the first page.
     */
    private double m_endSort = 0;
    /**
     * Page size sent to the server, six grid rows: with 3 columns that is 18. Computed once when
     * the activity is created.
     */
    private int m_number = M_AppContext.m_document_grid_column * 6;
    /**
     * Set only by m_loadLib.
     */
    M_Lib m_parent_lib;

    /**
     * Restarts paging at page 1 with cursor 0, so the next server page replaces m_libs instead of
     * being appended; m_delete calls it after a successful server delete.
     */
    public void m_reload() {
        m_curpage = 1;
        m_endSort = 0;
        // Load more is enabled again because an earlier last page may have switched it off.
        m_adapter.setEnableLoadMore(true);
        m_adapter.loadMoreComplete();
        m_loadData();
    }
    /**
     * Prevents overlapping loads from onResume, load more and the timer's RELOAD_DOC; a call made
     * while a load runs is dropped, not queued. Each completion path below clears it.
     */
    private boolean m_lib_loading = false;

    public void m_loadData() {
        if(!m_lib_loading)  {
            m_lib_loading = true;
            // The default user gets everything stored locally for this folder in one query
            // covering the whole sort range, from Double.MAX_VALUE down to -1, so paging is
            // switched off at once and the task's m_is_last_page stays true.
            if(M_AppContext.isDefaultUser())
            {
                m_adapter.loadMoreComplete();
                m_adapter.loadMoreEnd();
                m_adapter.setEnableLoadMore(false);
                // m_libs is emptied before the query, so even when m_curpage is past 1 and the
                // append branch runs, the list ends up holding just this query's rows.
                m_libs.clear();
                m_adapter.notifyDataSetChanged();
                new AsyncTask<Void, Void, String>() {
                    List<M_Lib> cur_libs = new ArrayList<>();
                    boolean m_is_last_page = true;

                    @Override
                    protected String doInBackground(Void... voids) {
                        //查询书架中全部排序范围内的文档
                        List<M_Lib> libs = M_LibLoadHelper.m_listBySort(M_AppContext.m_is_hd?m_public_id:m_parent_id,
                                Double.MAX_VALUE ,-1);
                        // cur_libs is still empty here, so the merge only passes the stored rows
                        // through M_LibLoadHelper.m_mergeAndSort.
                        cur_libs =M_LibLoadHelper.m_mergeAndSort(cur_libs,libs);
                        return "do";
                    }

                    @Override
                    protected void onPostExecute(String str) {
                        super.onPostExecute(str);
                        // m_is_last_page is never changed in this task, so only this branch runs.
                        if (m_is_last_page) {
                            m_adapter.setEnableLoadMore(false);
                            m_adapter.loadMoreEnd();
                            M_ZLog.log("书架最后一页");
                            m_hideWaiting();
                        } else {
                            m_adapter.setEnableLoadMore(true);
                            m_adapter.loadMoreComplete();
                        }
                        m_checkCacheDoc(cur_libs);
                        if (m_curpage == 1) {//第一页 直接刷新
                            m_libs.clear();
                            m_libs.addAll(cur_libs);
                            m_adapter.notifyDataSetChanged();
                        } else {
                            m_libs.addAll(m_libs.size(), cur_libs);
                        }
                        m_curpage++;
                        m_lib_loading = false;
                        if (m_adapter != null) {
                            m_adapter.notifyDataSetChanged();
                        }
                        m_lib_loading = false;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (M_BaseUtil.isNetworkAvailable()) {
                // The server is sent m_parent_id, the formatted cursor m_endSort, the page size
                // m_number and the fixed text "1".
                String request="1";
                M_Doc88Api.m_folder_folderDocListNew(m_parent_id, M_BaseUtil.m_formatNum(m_endSort), m_number + "",
                        request, new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(final String m_response) {
                        // Load more is marked complete and the waiting view hidden as soon as a
                        // response arrives, before parsing.
                        m_adapter.loadMoreComplete();
                        m_hideWaiting();
                        new AsyncTask<Void, Void, String>() {
                            List<M_Lib> cur_libs = new ArrayList<>();
                            // False by default; set only when the parsed page is empty, which ends
                            // paging below.
                            boolean m_is_last_page ;

                            @Override
                            protected String doInBackground(Void... voids) {
                                try {
                                    // The response body is parsed as a JSON array by
                                    // M_LibParser.m_getFolderLibs together with the local folder
                                    // id, the public id in HD mode.
                                    JSONArray docs = new JSONArray(m_response);
                                    cur_libs = M_LibParser.m_getFolderLibs(M_AppContext.m_is_hd? m_public_id: m_parent_id,docs);
                                    if (cur_libs.size() == 0) {//已是最后一页
                                        m_is_last_page = true;
                                    }
                                    // The page spans sorts from its first item, the largest, to
                                    // its last, the smallest. Within that span
                                    // M_LibLoadHelper.m_deleteAllNotLocalDoc and
                                    // m_deleteAllEmptyFolder are run, the remaining stored rows
                                    // are listed, the page is saved, and page and stored rows are
                                    // merged. Listing happens before m_saveLibs, so it holds only
                                    // rows stored before this page.
                                    if (cur_libs.size() > 0) {
                                        double max_sort = cur_libs.get(0).getM_sort();
                                        double min_sort = cur_libs.get(cur_libs.size() - 1).getM_sort();
                                        M_LibLoadHelper.m_deleteAllNotLocalDoc(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort);
                                        M_LibLoadHelper.m_deleteAllEmptyFolder(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort);
                                        List<M_Lib> libs = M_LibLoadHelper.m_listBySort(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort);
                                        M_LibLoadHelper.m_saveLibs(cur_libs);
                                        cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, libs);
                                    }
                                    // The first page also takes in everything above its top, from
                                    // Double.MAX_VALUE down to the first item's sort, with ">"
                                    // passed to m_deleteAllNotLocalDoc. If the first item's sort
                                    // is 50, stored rows above 50 are cleaned up and merged in; an
                                    // empty page widens the range down to -1.
                                    if (m_curpage == 1) {
                                        double max_sort = Double.MAX_VALUE;
                                        double min_sort = -1;
                                        if (cur_libs.size() > 0) {
                                            min_sort = cur_libs.get(0).getM_sort();
                                        }
                                        M_LibLoadHelper.m_deleteAllNotLocalDoc(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort, ">");
                                        M_LibLoadHelper.m_deleteAllEmptyFolder(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort);
                                        List<M_Lib> libs = M_LibLoadHelper.m_listBySort(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort);
                                        cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, libs);
                                    } else {
                                        // An empty later page ends paging, so stored rows from the
                                        // last shown item's sort down to -1 are cleaned up and
                                        // merged in at the end; if the last shown sort is 12, that
                                        // range is 12 to -1.
                                        if(cur_libs.size()==0){
                                            double max_sort = Double.MAX_VALUE;
                                            double min_sort = -1;
                                            // With m_libs empty the range stays Double.MAX_VALUE
                                            // to -1.
                                            if (m_libs != null && m_libs.size() > 0) {
                                                max_sort = m_libs.get(m_libs.size() - 1).getM_sort();
                                            }
                                            M_LibLoadHelper.m_deleteAllNotLocalDoc(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort);
                                            M_LibLoadHelper.m_deleteAllEmptyFolder(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort);
                                            List<M_Lib> libs = M_LibLoadHelper.m_listBySort(M_AppContext.m_is_hd? m_public_id: m_parent_id, max_sort, min_sort);
                                            cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, libs);
                                        }
                                    }

                                } catch (JSONException e) {
                                    // On a JSON error cur_libs keeps whatever was assigned before
                                    // the failure, m_is_last_page stays false, and onPostExecute
                                    // still runs and clears m_lib_loading.
                                    e.printStackTrace();
                                }
                                return "do";
                            }

                            @Override
                            protected void onPostExecute(String str) {
                                super.onPostExecute(str);
                                // Download and upload states are set on the new items before they
                                // are shown.
                                m_checkCacheDoc(cur_libs);
                                if (m_curpage == 1) {//第一页 直接刷新
                                    m_libs.clear();
                                    m_libs.addAll(cur_libs);
                                    m_adapter.notifyDataSetChanged();
                                } else {
                                    m_libs.addAll(m_libs.size(), cur_libs);
                                }
                                // After page 1 the counter moves on, so the next response is
                                // appended.
                                m_curpage++;
                                // The cursor is taken from the last item of the whole list, merged
                                // stored rows included, not from the server page alone.
                                if (m_libs.size() > 0) {
                                    m_endSort = m_libs.get(m_libs.size() - 1).getM_sort();
                                }
                                m_lib_loading = false;
                                if (m_adapter != null) {
                                    // An empty page ends paging; otherwise the adapter is told
                                    // more may follow.
                                    if (m_is_last_page) {
                                        m_adapter.loadMoreEnd();
                                        m_adapter.setEnableLoadMore(false);
                                    } else {
                                        m_adapter.loadMoreComplete();
                                        m_adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        // Cursor and page counter are unchanged, so the next attempt asks for the
                        // same page.
                        m_lib_loading = false;
                        m_hideWaiting();
                    }

                });
            } else {
                // Without network nothing is requested; the flag is cleared so a later call can
                // try again.
                m_lib_loading = false;
                m_hideWaiting();
                m_toast(getResources().getString(R.string.network_error));
            }
        }
    }

    /**
     * Finds the current user's M_DocLib row for lib, by file path when lib has one and by p_id
     * otherwise, copies page and page count into it from the M_ReadingLog matched by that row's
     * file path or p_code, and saves it. Without a reading log the row is returned unchanged.
     * Database errors go to the caller.
     */
    private M_DocLib m_loadDocLib(M_Lib lib) throws DbException {
        M_DocLib doclib = null;
        if (lib.getM_file_path() != null && lib.getM_file_path().length() > 0) {
            doclib = (M_DocLib) m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername()).and("file_path", "=", lib.getM_file_path()));
            M_ReadingLog mrl = (M_ReadingLog) this.m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername()).and("file_path", "=", doclib.getM_file_path()));
            if (mrl != null) {
                doclib.setPage(mrl.getPage());
                doclib.setPagecount(mrl.getPagecount());
                m_dbUtils.saveOrUpdate(doclib);
            }
            return doclib;
        } else {

            doclib = (M_DocLib) m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername()).and("p_id", "=", lib.getM_p_id()));
            M_ReadingLog mrl = (M_ReadingLog) this.m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername()).and("p_code", "=", doclib.getP_code()));
            if (mrl != null) {

                doclib.setPage(mrl.getPage());
                doclib.setPagecount(mrl.getPagecount());
                m_dbUtils.saveOrUpdate(doclib);
            }
            return doclib;
        }
    }

    /**
     * Enters selection mode: the adapter shows selection with dragging disabled, the top and
     * bottom bars slide in, and the grid gets a bottom margin as tall as the bottom bar so its
     * last row is not covered.
     */
    public void m_to_edit() {
        if(m_adapter!=null) {
            m_adapter.setM_selected_mode(true);
            m_adapter.notifyDataSetChanged();
            m_adapter.disableDragItem();
        }
        m_show_operation_bar();

        //重新定义bottomMargin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_my_lib_group_info_grid.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) getResources().getDimension(R.dimen.bottombar_height));
        m_my_lib_group_info_grid.setLayoutParams(params);
        m_my_lib_group_info_grid.postInvalidate();
    }
    private void m_show_operation_bar() {
        // The bottom bar slides up from one own height below, and the top bar slides down from
        // one height above.
        TranslateAnimation localTranslateAnimationUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        localTranslateAnimationUp.setDuration(300);
        localTranslateAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });
        // Each bar is made visible before its animation starts so it is drawn while sliding in.
        m_my_library_botto_operation_bar.setVisibility(View.VISIBLE);
        m_my_library_botto_operation_bar.startAnimation(localTranslateAnimationUp);
        TranslateAnimation localTranslateAnimationDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        localTranslateAnimationDown.setDuration(300);
        localTranslateAnimationDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });
        m_my_library_operation_bar.setVisibility(View.VISIBLE);
        m_my_library_operation_bar.startAnimation(localTranslateAnimationDown);
    }

    /**
     * The bottom bar slides down and the top bar up, each by its own height; both stay visible
     * while sliding and become GONE in onAnimationEnd. The grid's bottom margin is removed at
     * once.
     */
    private void m_hide_operation_bar() {//隐藏顶部和底部操作栏
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        localTranslateAnimation.setDuration(300);
        localTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                m_my_library_botto_operation_bar.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });

        //重新定义bottomMargin

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_my_lib_group_info_grid.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
        m_my_lib_group_info_grid.setLayoutParams(params);
        m_my_lib_group_info_grid.postInvalidate();

        m_my_library_botto_operation_bar.startAnimation(localTranslateAnimation);
        TranslateAnimation localTranslateAnimationDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
        localTranslateAnimationDown.setDuration(300);
        localTranslateAnimationDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                m_my_library_operation_bar.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });
        m_my_library_operation_bar.startAnimation(localTranslateAnimationDown);
    }

    /**
     * Back first ends a title edit, then leaves selection mode when the bottom bar is showing, and
     * only then closes the screen; the key is consumed in all three cases so the default handling
     * does not also finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(m_title!=null&&m_my_lib_group_info_title_edit.hasFocus()) {
                m_endEditTitle(null);
            }else if(m_my_library_botto_operation_bar.getVisibility()==View.VISIBLE){
                m_group_info_edit_cancel(null);
            }else {
                m_goBack(null);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back button acts like the back key except that it does not leave selection mode.
     */
    private void m_onCloseClick(View view) {
        if(m_title!=null&&m_my_lib_group_info_title_edit.hasFocus()) {
            m_endEditTitle(null);
        }else {
            m_goBack(null);
        }
    }

    /**
     * The exit animation is set right after finish so it applies to this transition.
     */
    private void m_goBack(View view) {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.fade_move_out);
    }

    /**
     * Asks for confirmation, then deletes the selection. Selected items with a non-empty file path
     * are removed from the local database at once. The ids of all selected items go to the server
     * with the dialog's checkbox sent as "1" or "0". Success clears the selection, leaves
     * selection mode and reloads from page 1; failure clears and leaves without reloading.
     */
    public void m_delete(View view) {
        M_ConfirmCheckDialog.Builder builder = new M_ConfirmCheckDialog.Builder(this);
        builder.setTitle("提示").setMessage("确定删除所选中的文档吗？").setOnConfirmClickListener("删除", new M_ConfirmCheckDialog.M_OnConfirmClickListener() {
            @Override
            public void onClick(final Dialog dialog, boolean isChecked) {
                // The waiting view stays until one of the server callbacks below hides it.
                m_showWaiting();
                m_my_lib_group_info_grid.getVisibility();
                List<M_Lib> libs = new ArrayList<M_Lib>();
                for (int index = 0; index < m_selected_libs.size(); index++) {
                    if (m_selected_libs.get(index).getM_file_path() != null && m_selected_libs.get(index).getM_file_path().length() > 0) {
                        libs.add(m_selected_libs.get(index));
                    }
                }
                // Built before m_group_info_edit_cancel can run below, since that method clears
                // m_selected_libs and ids built afterwards would see an empty selection.
                String ids = M_LibParser.m_getLibIds(m_selected_libs);
                if (libs.size() > 0) {
                    try {
                        M_AppContext.getDbUtils().deleteAll(libs);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Selection mode ends here only when every selected item had a file path;
                    // otherwise it ends in the server callbacks.
                    if (libs.size() == m_selected_libs.size()) {
                        m_group_info_edit_cancel(null);
                    }
                }
                M_Doc88Api.m_folder_delete(ids, isChecked ? "1" : "0", new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String m_response) {
                        M_ZLog.log(m_response);
                        m_hideWaiting();
                        m_selected_libs.clear();
                        m_group_info_edit_cancel(null);
                        // m_libs is not edited by the delete itself, so reloading from page 1 is
                        // what removes the deleted items from the grid.
                        m_reload();
                    }
                    @Override
                    public void onFailure(Exception e, Request request) {
                        m_hideWaiting();
                        m_selected_libs.clear();
                        m_group_info_edit_cancel(null);
                    }
                });
                dialog.dismiss();
            }
        }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the group picker with the selection size; its result arrives in onActivityResult under
     * request code 719.
     */
    public void m_on_group_click(View view) {
        Intent intent = new Intent(this, M_MyLibGroupsActivity.class);
        intent.putExtra("select_size", m_selected_libs.size());
        intent.putExtra("is_shelf_visable", true);
        startActivityForResult(intent, 719);
        overridePendingTransition(R.anim.fade_move_in, R.anim.stay);
    }

    /**
     * Handles only request 719 with result 2, a finished grouping. If the target folder differs
     * from this one, the selected items get the new parent and leave m_libs. A "lib_name" extra
     * means a new group of that name; otherwise the items move to the target id, "0" when none
     * came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 719) {
            if (resultCode == 2) {//分组完成
                String parent_id;
                // In HD mode folders are compared by public id, the same id this screen uses for
                // local queries.
                if(M_AppContext.m_is_hd){
                    parent_id = data.getStringExtra("public_id");
                }else {
                    parent_id = data.getStringExtra("parent_id");
                }
                // A null target id never equals this folder's id, so it is handled as a move away.
                if(!(M_AppContext.m_is_hd?m_public_id:m_parent_id).equals(parent_id)){
                    for (M_Lib lib:m_selected_libs){
                        lib.setM_parent_id(parent_id);
                        m_libs.remove(lib);
                    }
                    m_adapter.m_setLibs(m_libs);
                    m_adapter.notifyDataSetChanged();
                }
                String group_name = data.getStringExtra("lib_name");
                if(group_name!=null) {
                    M_MyLibraryFragment.getInstance().m_groupNew(group_name, m_selected_libs);
                }else {
                    String target_id = parent_id == null ? "0" : parent_id;
                    M_MyLibraryFragment.getInstance().m_group(m_parent_id, target_id,m_selected_libs);
                }
                // The fragment calls above receive m_selected_libs before m_group_info_edit_cancel
                // clears it, so this order has to be kept; both the fragment and this screen then
                // leave selection mode.
                M_MyLibraryFragment.getInstance().m_edit_cancel(null);
                m_group_info_edit_cancel(null);
                //将书架页面刷新
                setResult(1);
                m_selected_libs.clear();
            }
        }
    }

    /****************************************************Service 处理*****************************************************************/
    private void m_binderService() {

    }

    /**
     * Screenshot of this window taken when a subfolder is opened and read by the new instance in
     * onCreate. As a SoftReference it may be cleared by the garbage collector under memory
     * pressure, which onCreate checks for.
     */
    public static SoftReference<Bitmap> m_bg_bitmap;

    /**
     * Shows a toast and passes the p_code to the download service that M_AppContext hands over
     * through a callback.
     */
    @Override
    public void m_startDownload(final String p_code) {//标识：文档列表下载
        M_Toast.showToast(this, "正在下载", Toast.LENGTH_SHORT);
        M_AppContext.getM_bgds(this.getApplication(), m_bgds -> m_bgds.m_download(p_code));
    }

    @Override
    public void m_stopDownload(final String p_code) {
        M_AppContext.getM_bgds(this.getApplication(), m_bgds ->   m_bgds.m_stopDownload(p_code));
    }

    @Override
    public void m_startParse(final M_DocUpload m_doc) {//标识：文档列表转换
        M_AppContext.getM_uds(this.getApplication(), m_uds ->   m_uds.m_parse(m_doc));
    }

    /**
     * These four status queries answer false here; this activity records each document's state on
     * the M_Lib itself through m_checkCacheDoc.
     */
    @Override
    public boolean m_isTheDocDownloading(String p_code) {
        return false;
    }

    @Override
    public boolean m_isTheDocDownloadWaiting(String p_code) {
        return false;
    }

    @Override
    public void m_stopUpload(final M_DocUpload m_doc) {//标识：文档列表图片上传按钮
        M_AppContext.getM_uds(this.getApplication(), m_uds ->   m_uds.m_stopUpload(m_doc.getM_file_path()));
    }

    @Override
    public boolean m_isTheDocUploading(String p_code) {
        return false;
    }

    @Override
    public boolean m_isTheDocUploadWaiting(String p_code) {
        return false;
    }

    /**
     * Reloads unless the adapter is in selection mode, so a selection in progress is not replaced;
     * right after onCreate this call is dropped if the first load is still running. A cancelled
     * java.util.Timer cannot schedule again, so the old one is cancelled and a new one created
     * before timerTask.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (m_dbUtils == null) {
            m_dbUtils = M_AppContext.getDbUtils();
        }
        if(m_adapter==null||!m_adapter.isM_selected_mode()) {
            m_loadData();
        }
        if (m_Timer != null) {
            m_Timer.cancel();
        }
        m_Handler = new M_MyLibGroupInfoActivity.MyHandler(this);
        m_Timer = new Timer();
        m_isTimerRunning = true;
        timerTask();
    }

    /**
     * 计时器刷新进度开始的方法
     */
    public Timer m_Timer = new Timer();
    /**
     * Read on the timer thread each tick; once onStop sets it false, a remaining tick posts
     * STOP_TIMER instead of UPDATE_PROGRESS.
     */
    public boolean m_isTimerRunning = true;
    /**
     * Schedules a task on m_Timer's own thread with no delay and a 500 ms period. The task only
     * posts messages, so list and view work happens on the main thread in MyHandler. RELOAD_DOC is
     * posted on every tick while M_AppContext.m_cache_data_change stays true.
     */
    public void timerTask() {
        M_ZLog.log("启动local cache fragment计时器");
        m_Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (m_isTimerRunning) {
                    m_Handler.sendEmptyMessage(UPDATE_PROGRESS);
                } else {
                    m_Handler.sendEmptyMessage(STOP_TIMER);
                }
                if(M_AppContext.m_cache_data_change){
                    M_ZLog.log("更新cache列表");
                    m_Handler.sendEmptyMessage(RELOAD_DOC);
                }
            }
        }, 0, 500);
    }

    /**
     * This is called on the main thread, the same thread that changes m_libs.
     */
    private void m_checkCacheDoc(List<M_Lib> libList) {
        // A null list is ignored.
        if(libList!=null) {
            for (int i = 0; i < libList.size(); i++) {
                M_Lib m_lib = libList.get(i);
                try {
                    // Only documents get a state: a document with a non-empty file path is handled
                    // as a local file, the rest as cloud files. Folders are left unchanged.
                    if (m_lib.getM_type() == M_Lib.TYPE_DOC) {
                        if (m_lib.getM_doc().getM_file_path() != null && m_lib.getM_doc().getM_file_path().length() != 0) {
                            // 本地文件逻辑
                            m_handleLocalLibState(m_lib);
                        } else {
                            // 云上文件逻辑
                            m_handleOnlineLibState(m_lib);
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理本地文档的状态
     *
     * @param m_lib
     */
    private void m_handleLocalLibState(M_Lib m_lib){
        // The state is set in the callback passed to M_AppContext.getM_uds, so it takes effect
        // whenever that callback runs.
        M_AppContext.getM_uds(this.getApplication(), m_uds -> {
            if (m_uds != null) {
                Map<String, String> m_upload_lib_id_map = m_uds.getM_upload_lib_id_map();
                if (m_upload_lib_id_map.size() > 0) {
                    // When the upload service holds an entry for this file path, the lib's p_id
                    // and its document's p_id and p_code are copied from the service's two maps.
                    if (m_upload_lib_id_map.containsKey(m_lib.getM_file_path())) {//服务中存在该文档
                        //设置本地库和本地临时文档的p_id
                        m_lib.setM_p_id(m_upload_lib_id_map.get(m_lib.getM_file_path()));
                        m_lib.getM_doc().setP_code(m_uds.getM_upload_doc_code_map().get(m_lib.getM_file_path()));
                        m_lib.getM_doc().setP_id(m_upload_lib_id_map.get(m_lib.getM_file_path()));
                    }
                }
            }
            // Without a p_code the state is 5 while the upload service reports the file uploading
            // and 4 otherwise. With a p_code, formats for which
            // M_BaseUtil.m_need_analysis_of_network returns true go through the cloud-file checks;
            // other formats get 2.
            if (m_lib.getM_doc().getP_code() == null || m_lib.getM_doc().getP_code().length() == 0) {
                //该文档没有p_code  可能加入队列  可能正在上传  可能上传遇到问题
                if (m_uds.m_isTheDocUploading(m_lib.getM_file_path())) {
                    m_lib.setM_download_state(5);
                } else {
                    m_lib.setM_download_state(4);
                }
            } else {
                if (M_BaseUtil.m_need_analysis_of_network(m_lib.getM_doc().getDocformat())) {
                    m_handleOnlineLibState(m_lib);
                } else {
                    m_lib.setM_download_state(2);
                }
            }
        });
    }

    /**
     * 处理云文档状态
     *
     * @param m_lib
     */
    private void m_handleOnlineLibState(M_Lib m_lib){
        // Checks run in order and the first match wins: 2 when M_DocSrcStateUtil.m_isDownloadOk
        // accepts the p_code, 1 when the download service reports it downloading, 3 when it
        // reports it waiting, and 9 otherwise.
        M_AppContext.getM_bgds(this.getApplication(),m_bgds ->{
            if (M_DocSrcStateUtil.m_isDownloadOk(m_lib.getM_doc().getP_code())) {
                m_lib.setM_download_state(2);
            } else if (m_bgds.m_isTheDocDownloading(m_lib.getM_doc().getP_code())){
                m_lib.setM_download_state(1);
            } else if (m_bgds.m_isTheDocDownloadWaiting(m_lib.getM_doc().getP_code())) {
                m_lib.setM_download_state(3);
            } else {
                // 9代表等待下载状态
                m_lib.setM_download_state(9);
            }
        });
    }

    /**
     * Stops the ticks while the screen is hidden; onResume builds a new timer.
     */
    @Override
    protected void onStop() {
        if (m_Timer != null) {
            m_isTimerRunning = false;
            m_Timer.cancel();
        }
        super.onStop();
    }



    /**
     * Leaves selection mode: the adapter shows normal items with dragging re-enabled through the
     * same touch helper, the selection and its labels are reset, and the bars slide out.
     */
    public void m_group_info_edit_cancel(View view) {
        if(m_adapter!=null) {
            m_adapter.setM_selected_mode(false);
            m_adapter.enableDragItem(m_itemTouchHelper);
            m_adapter.notifyDataSetChanged();
        }
        m_selected_libs.clear();
        m_my_lib_group_info_selected_text.setText("已选择"+m_selected_libs.size()+"个文档");
        m_my_lib_group_info_select_all.setText("全选");
        m_hide_operation_bar();
    }
    /**
     * Number of documents in m_libs, folders excluded; the select-all checks compare the selection
     * size with it. With 5 items of which 2 are folders it returns 3, so selecting those 3
     * documents switches the label to cancelling.
     */
    private int m_countDocs() {
        int count = 0;
        for (M_Lib lib : m_libs) {
            if (lib.getM_type() == M_Lib.TYPE_DOC) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selects every document in m_libs, or clears the selection if all are already selected, then
     * refreshes the labels and the operation bar.
     */
    public void m_group_info_edit_select_all(View view) {
        if(m_adapter!=null) {
            // The label switches between the two texts when the selected count equals the number
            // of documents in the list.
            if (m_selected_libs.size() == m_countDocs()) {//取消全选
                m_selected_libs.clear();
                m_my_lib_group_info_select_all.setText("全选");
            } else {
                // Clearing first means the selection is rebuilt from m_libs without duplicates.
                m_selected_libs.clear();
                for(M_Lib lib:m_libs){
                    if(lib.getM_type()==M_Lib.TYPE_DOC) {
                        m_selected_libs.add(lib);
                    }
                }
                m_my_lib_group_info_select_all.setText("取消全选");
            }
            m_my_lib_group_info_selected_text.setText("已选择"+m_selected_libs.size()+"个文档");
            // Same rule as in m_selectLib: greyed and disabled with nothing selected, blue and
            // enabled otherwise.
            if(m_selected_libs.size()==0){
                m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(this,R.color.doc88_gray_66));
                m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(this,R.color.doc88_gray_66));
                m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_gray_dd));
                m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_gray_dd));
                m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_gray_aa));
                m_my_library_operation_bar_delete.setEnabled(false);
                m_my_library_operation_bar_group.setEnabled(false);
            }else {
                m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(this,R.color.white));
                m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(this,R.color.white));
                m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_blue));
                m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_blue));
                m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(this,R.color.doc88_light_blue));
                m_my_library_operation_bar_group.setEnabled(true);
                m_my_library_operation_bar_delete.setEnabled(true);
            }
            m_adapter.notifyDataSetChanged();

        }
    }

    /**
     * Hides the waiting view before the activity is destroyed, since a load may still be running.
     */
    @Override
    protected void onDestroy() {
        m_hideWaiting();
        super.onDestroy();
    }

    /**
     * Only the grid's layout manager is rebuilt, with the column count read again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        m_initRecyclerView();
    }

    /**
     * 以弱引用持有Activity的handler
     */
    private class MyHandler extends Handler {
        /**
         * The activity the messages act on; UPDATE_PROGRESS checks that it is still set and has an
         * adapter, while STOP_TIMER and RELOAD_DOC use it without a check.
         */
        private final WeakReference<M_MyLibGroupInfoActivity> m_Activity;

        public MyHandler(M_MyLibGroupInfoActivity activity) {
            m_Activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Recomputes every item's state and passes the upload service to the adapter's
                // updateProgress, twice a second while the timer runs.
                case UPDATE_PROGRESS:
                    if(m_Activity.get()!=null&&m_Activity.get().m_adapter!=null) {
                        m_Activity.get().m_checkCacheDoc(m_Activity.get().m_libs);
                        M_AppContext.getM_uds(M_MyLibGroupInfoActivity.this.getApplication(),m_uds -> m_Activity.get().m_adapter.updateProgress(m_uds));
                    }
                    break;
                // Cancels and drops the timer; onResume creates a new one.
                case STOP_TIMER:
                    if (m_Activity.get().m_Timer != null) {
                        m_Activity.get().m_Timer.cancel();
                        m_Activity.get().m_Timer = null;
                    }
                    break;
                case RELOAD_DOC://刷新文档列表

                    // The global flag is cleared before loading so the next tick does not post
                    // RELOAD_DOC again. m_loadData continues from the current m_curpage and
                    // m_endSort and does not restart at page 1 the way m_reload does.
                    M_AppContext.m_cache_data_change=false;
                    m_Activity.get().m_loadData();
                    break;

            }
            super.handleMessage(msg);
        }
    }
    /****************************************************Service 处理*****************************************************************/
}
