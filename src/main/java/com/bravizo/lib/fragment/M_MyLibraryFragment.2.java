package com.bravizo.lib.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_AddLibFromDoc88Activity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_MyLibGroupInfoActivity;
import com.bravizo.lib.activity.M_PersonalFootprintActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BitMapUtils;
import com.bravizo.lib.util.M_DensityUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 我的文库
 */
public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {

    public static M_MyLibraryFragment m_fragment;
    private M_MyLibraryDocGridViewAdapter m_downloadDocAdapter;
    M_MyLibraryDocListViewAdapter m_listAdapter;
    private BaseQuickAdapter.RequestLoadMoreListener m_loadMoreListener;
    private LinearLayout m_main_bottom_bar;
    private RecyclerView m_my_library_grid;
    private RecyclerView m_my_library_list;
    public RelativeLayout m_my_library_search_input_area;
    private M_MyLibraryDocGridViewAdapter m_recentDocAdapter;
    List<M_Lib> m_grid_libs = new ArrayList<>();
    List<M_Lib> m_list_selected_libs = new ArrayList<>();
    DbUtils m_dbUtils;
    int m_lastReadPosition = -1;
    M_Lib m_lastReadLib = null;

    List<M_Lib> m_latest_doc_list = new ArrayList<>();
    List<M_Lib> m_download_doc_list = new ArrayList<>();


    private void m_initListAdapter() {
        m_listAdapter = new M_MyLibraryDocListViewAdapter(getActivity(), m_grid_libs, m_list_selected_libs);
        m_listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (m_listAdapter.isM_selected_mode()) {
                    m_selectListLib(position);
                } else {
                    MobclickAgent.onEvent(getActivity(), "my_lib_read_click");
                    // While the search area is showing, positions index the filtered m_show_libs;
                    // otherwise they index m_grid_libs.
                    List<M_Lib> m_current_libs = m_my_library_search_input_area.getVisibility()!=View.GONE? m_show_libs:m_grid_libs;
                    // Only type 0 entries open the reader from the list view; other types do
                    // nothing on click here.
                    if (m_current_libs.get(position).getM_type() == 0) {
                        m_adapter.m_startReader(m_current_libs.get(position).getM_doc());
                    }
                }
            }
        });
        // A long press outside selection mode enters edit mode before selecting, and returns true
        // so no click follows. In selection mode it returns false.
        m_listAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (!m_listAdapter.isM_selected_mode()) {
                    m_to_edit(null);
                    m_selectListLib(position);
                    return true;
                }
                return false;
            }
        });
        // Loads the next page only when the network is up; otherwise it shows a toast and does not
        // call m_loadData.
        m_loadMoreListener  = () -> {
            if (M_BaseUtil.isNetworkAvailable()) {
                m_loadData();
            } else {
                M_Toast.showToast(getContext(), "当前网络状态不良，请检查网络环境", Toast.LENGTH_SHORT);
            }
        };
        m_listAdapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_list);
    }

    /**
     * Starts as the same list object as m_grid_libs, so both names see the same entries until
     * m_show_libs is given another list.
     */
    List<M_Lib> m_show_libs = m_grid_libs;
    List<M_Lib> m_selected_libs = new ArrayList<>();
    public M_MyLibraryDocGridViewAdapter m_adapter;

    private ItemTouchHelper m_itemTouchHelper;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;


    private void m_initGridAdapter() {
        m_adapter = new M_MyLibraryDocGridViewAdapter(getActivity(), m_show_libs, m_selected_libs, this);
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(m_adapter);

        m_itemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        m_itemTouchHelper.attachToRecyclerView(m_my_library_grid);

        m_adapter.enableDragItem(m_itemTouchHelper);

        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                M_ZLog.log("my library doc Click");
                if (m_adapter.isM_selected_mode()) {
                    // Times the selection step for the log only.
                    long t = System.currentTimeMillis();
                    m_selectLib(position);
                    M_ZLog.log("select time:"+(System.currentTimeMillis()-t));
                } else {
                    MobclickAgent.onEvent(getActivity(), "my_lib_read_click");
                    // Type 0 opens the reader, type 1 opens the group page, and type 2 hands off
                    // to the main activity. Any other type is ignored.
                    if (m_show_libs.get(position).getM_type() == 0) {
                        m_lastReadPosition = position;
                        m_lastReadLib = m_show_libs.get(position);
                        m_adapter.m_startReader(m_show_libs.get(position).getM_doc(), view);
                    } else if (m_show_libs.get(position).getM_type() == 1) {

                        // The previous background shot is recycled before it is replaced. Because
                        // it is held softly, get() can return null even when the reference exists.
                        if (M_MyLibGroupInfoActivity.m_bg_bitmap!=null
                                &&M_MyLibGroupInfoActivity.m_bg_bitmap.get()!=null){
                            M_MyLibGroupInfoActivity.m_bg_bitmap.get().recycle();
                            M_MyLibGroupInfoActivity.m_bg_bitmap.clear();
                        }
                        M_MyLibGroupInfoActivity.m_bg_bitmap = new SoftReference<>(M_BitMapUtils.shotWindowToSmallBitmap(getActivity()));

                        Intent intent = new Intent(getActivity(), M_MyLibGroupInfoActivity.class);
                        intent.putExtra("parent_id", m_show_libs.get(position).getM_online_id());
                        intent.putExtra("public_id", m_show_libs.get(position).getM_public_id());
                        intent.putExtra("name", m_show_libs.get(position).getM_name());
                        // Request code 720 is passed so the result comes back through the
                        // activity.
                        getActivity().startActivityForResult(intent, 720);
                        getActivity().overridePendingTransition(R.anim.fade_move_in, R.anim.stay);
                    } else if (m_show_libs.get(position).getM_type() == 2) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof M_MainActivity){
                            ((M_MainActivity)activity).m_onDoc88LibraryClick(null);
                        }
                    }
                }
            }
        });
        m_adapter.setOnItemDragListener(new OnItemDragListener() {
            // Start position of the current drag, compared with the end position to tell a real
            // move from a press.
            int m_oldIndex;

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, final int pos) {
                m_printSort("dragStart");
                m_oldIndex = pos;
                // The bottom bar stays disabled for the whole drag; in this class it is re-enabled
                // only on the no-move path below.
                m_main_bottom_bar.setEnabled(false);
                RelativeLayout rl = viewHolder.itemView.findViewById(R.id.doc_lib_ite_pic);

                //动画
                AnimationSet animationSet = new AnimationSet(true);
                // Scales about the centre of the cover from 0.9 to 1.05 while fading to half
                // opacity over 500 ms. Fill-after keeps the last frame on screen until
                // clearAnimation in onItemDragEnd.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.05f, 0.9f, 1.05f,
                        rl.getWidth()/2, rl.getHeight()/2);
                scaleAnimation.setDuration(500);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                alphaAnimation.setDuration(500);

                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setFillEnabled(true);//是否使用fillBefore
                animationSet.setFillAfter(true);//是否使用fillAfter，默认为false

                rl.clearAnimation();
                rl.startAnimation(animationSet);

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

                // This runs on every move step, so one drag can log the event several times.
                MobclickAgent.onEvent(getActivity(), "my_lib_move_click");

                for(M_Lib lib : m_grid_libs){
                    M_ZLog.log("online_id="+lib.getM_online_id()+"\tsort="+lib.getM_sort());
                }
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                //移动了位置才提交到服务器
                if (m_oldIndex != pos){
                    final int newIndex = pos;
                    M_Lib changedFolder = m_grid_libs.get(pos);
                    // Direction decides the neighbour: moved up (pos < m_oldIndex) pairs with the
                    // item now below it and sends "0", moved down pairs with the item above and
                    // sends "1". Since pos differs from m_oldIndex, pos+1 or pos-1 always stays in
                    // range; e.g. dragging from 4 to 1 sends the item at 1 and the item at 2 with
                    // "0".
                    M_Lib downNextFolder = m_grid_libs.get(pos + (pos<m_oldIndex ? 1 : -1));
                    M_Doc88Api.m_folder_rank(changedFolder.getM_online_id(), downNextFolder.getM_online_id(), (pos<m_oldIndex ? 0:1)+"", new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                //修改排序
                                double firstSort = m_grid_libs.get(newIndex).getM_sort();
                                // The loop walks from newIndex toward m_oldIndex, stepping +1 when
                                // the item moved up and -1 when it moved down, and each visited
                                // item takes the sort value of its neighbour one step closer to
                                // the old slot. m_oldIndex is read when the response arrives, not
                                // when the request is sent.
                                for (int i = newIndex; newIndex<m_oldIndex ? (i < m_oldIndex) : (i > m_oldIndex); i = i + (newIndex<m_oldIndex ? 1 : -1)) {
                                    m_grid_libs.get(i).setM_sort(m_grid_libs.get(i + (newIndex<m_oldIndex ? 1 : -1)).getM_sort());

                                    //修改数据库
                                    if (m_grid_libs.get(i).getM_type() == 0 || m_grid_libs.get(i).getM_type() == 1) {
                                        m_dbUtils.update(m_grid_libs.get(i));
                                    }
                                }
                                changedFolder.setM_sort(firstSort);
                                m_dbUtils.update(changedFolder);

                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e, Request request) {

                        }
                    });
                }

                // A drag that ends where it started counts as a long press: enter edit mode, then
                // select that item. This reads the static m_fragment, so it must be set before any
                // drag can end, and it does nothing while the page is hidden.
                if (m_oldIndex == pos){
                    M_ZLog.log("MY_LIBRARY"+m_fragment.isVisible());
                    if (m_fragment.getUserVisibleHint() && m_fragment.isVisible()){
                        m_to_edit(null);
                        m_selectLib(pos);
                        m_main_bottom_bar.setEnabled(true);
                    }

                }

                RelativeLayout rl = viewHolder.itemView.findViewById(R.id.doc_lib_ite_pic);
                rl.clearAnimation();
            }
        });
        // This replaces the list's listener in the field. Each adapter already registered its own
        // lambda, so both keep working.
        m_loadMoreListener = () -> {
            if (M_BaseUtil.isNetworkAvailable()) {
                m_loadData();
            } else {
                M_Toast.showToast(getContext(), "当前网络状态不良，请检查网络环境", Toast.LENGTH_SHORT);
            }
        };
        m_adapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_grid);
    }

    /**
     * Debug dump of the grid order. Entries whose id starts with "doc88_" are marked local and
     * show a file path instead of a name. An empty list logs nothing.
     */
    private void m_printSort(String str){
        if(m_grid_libs!=null && m_grid_libs.size()>0) {
            StringBuilder sb = new StringBuilder();
            for(M_Lib l: m_grid_libs) {
                if(sb.length()>0){
                    sb.append("\n");
                }
                if(l.getM_online_id().startsWith("doc88_")){
                    sb.append("local:");
                }
                sb.append(l.getM_sort());
                sb.append(":");
                if(l.getM_online_id().startsWith("doc88_")){
                    sb.append(l.getM_file_path());
                } else {
                    sb.append(l.getM_name());
                }
            }
            M_ZLog.log("lib sort:"+str+"\n"+sb.toString());
        }

    }

    private void m_initRecentRVAdapter(){
        // Each strip gets its own empty selection list, so selecting here never touches
        // m_selected_libs.
        m_recentDocAdapter = new M_MyLibraryDocGridViewAdapter(getActivity(), m_latest_doc_list, new ArrayList<M_Lib>(), this);
        m_downloadDocAdapter = new M_MyLibraryDocGridViewAdapter(getActivity(), m_download_doc_list, new ArrayList<M_Lib>(), this);
        m_recentDocAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In delete mode a tap on a recent item deletes it. The download strip ignores
                // taps in that mode.
                if (m_recentDocAdapter.isM_delete_mode()){
                    m_deleteRecentLib(position);
                } else {
                    if (m_latest_doc_list.get(position).getM_type() == 0) {
                        m_recentDocAdapter.m_startReader(m_latest_doc_list.get(position).getM_doc(), view);
                    }
                }
            }
        });

        m_downloadDocAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (m_downloadDocAdapter.isM_delete_mode()){
                    //删除模式下不处理点击
                } else {
                    if (m_download_doc_list.get(position).getM_type() == 0) {
                        m_downloadDocAdapter.m_startReader(m_download_doc_list.get(position).getM_doc(), view);
                    }
                }
            }
        });

        // A long press on either strip only enters edit mode; nothing is selected.
        m_recentDocAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                m_to_edit(null);
                return true;
            }
        });

        m_downloadDocAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                m_to_edit(null);
                return true;
            }
        });
    }

    private LinearLayout m_getGoToPersonReadingLogLayout(){
        LinearLayout linearLayout = new LinearLayout(getContext());

        TextView textView = new TextView(getContext());
        ImageView imageView = new ImageView(getContext());

        LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The dimension is converted from px to dip and truncated to an int before being used as
        // the text size.
        int textSize = M_DensityUtil.px2dip(getContext(),getResources().getDimension(R.dimen.txt_mid_size));

        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.doc88_gray_66));
        // A width of one em makes the label wrap one character per line, so it reads vertically.
        textView.setEms(1);
        textView.setText("查看更多");
        textView.setTextSize(textSize);
        textView.setLayoutParams(text_param);

        img_param.gravity = Gravity.CENTER;
        imageView.setImageResource(R.mipmap.icon_goto_arrow_right_black);
        imageView.setLayoutParams(text_param);
        // This second call replaces text_param, so the arrow ends up centred with img_param.
        imageView.setLayoutParams(img_param);

        //组合父布局
        linearLayout.addView(textView);
        linearLayout.addView(imageView);

        linearLayout.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, so its size varies with screen density.
        linearLayout.setPadding(30,0,30,0);
        linearLayout.setLayoutParams(text_param);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the fragment is detached getActivity() can be null, so clicks are ignored
                // then.
                if(isAdded()) {
                    // The default user is sent to login instead of the target page.
                    if (M_AppContext.isDefaultUser()){
                        Intent i = new Intent(getActivity(), M_LoginMainActivity.class);
                        getActivity().startActivity(i);
                    } else {
                        getActivity().startActivity(new Intent(getContext(), M_PersonalFootprintActivity.class));
                    }
                }
            }
        });
        return linearLayout;

    }

    private LinearLayout m_getGoToPersonDownloadDocLayout(){
        LinearLayout linearLayout = new LinearLayout(getContext());

        TextView textView = new TextView(getContext());
        ImageView imageView = new ImageView(getContext());

        LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams text_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        int textSize = M_DensityUtil.px2dip(getContext(),getResources().getDimension(R.dimen.txt_mid_size));

        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.doc88_gray_66));
        textView.setEms(1);
        textView.setText("查看更多");
        textView.setTextSize(textSize);
        textView.setLayoutParams(text_param);

        img_param.gravity = Gravity.CENTER;
        imageView.setImageResource(R.mipmap.icon_goto_arrow_right_black);
        imageView.setLayoutParams(text_param);
        imageView.setLayoutParams(img_param);

        //组合父布局
        linearLayout.addView(textView);
        linearLayout.addView(imageView);

        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(30,0,30,0);
        linearLayout.setLayoutParams(text_param);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdded()) {
                    if (M_AppContext.isDefaultUser()){
                        Intent i = new Intent(getActivity(), M_LoginMainActivity.class);
                        getActivity().startActivity(i);
                    } else {
                        Intent intent = new Intent(getActivity(), M_AddLibFromDoc88Activity.class);
                        intent.putExtra("mode", "download");
                        // Request code 717 with mode "download". The import panel is closed right
                        // after the launch.
                        getActivity().startActivityForResult(intent, 717);
                        m_onImportCloseClick(null);
                    }
                }
            }
        });
        return linearLayout;

    }



}
