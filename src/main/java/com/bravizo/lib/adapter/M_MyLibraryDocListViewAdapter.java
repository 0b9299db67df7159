/*
 * Binds a two-level, expandable list of library entries, where top-level rows are folders or
 * documents and child rows are documents shown under an expanded folder. Each bind runs through
 * convert, which sends document rows to m_handle_doc and fills folder rows with a title, an expand
 * toggle, up to four cover thumbnails and a selection checkbox. Tapping a folder's toggle expands
 * from its cached children, or first loads them on a background thread. The children come from
 * local storage when M_AppContext.isDefaultUser() is true; otherwise they are fetched page by page
 * from the folder API, merged with the stored entries and saved. Selection mode, the caller-owned
 * selection list and the cover-mode preference are shared by every row.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_LibImage;
import com.bravizo.lib.parser.M_LibParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

public class M_MyLibraryDocListViewAdapter extends BaseMultiItemQuickAdapter<M_Lib, BaseViewHolder> {

    private Context  m_ctx;
    private List<M_Lib> m_libs;
    /**
     * Caller-owned list of selected entries. A row shows the checked icon when contains() finds
     * its entry, so the match follows M_Lib's equals.
     */
    private List<M_Lib> m_select_libs;
    /**
     * When true, every folder and document row shows the checkbox. The setter only stores the
     * flag, so rows change only when they are bound again.
     */
    private boolean m_selected_mode = false;

    /**
     * Loaded from the COVER_MODE preference. When true, thumbnails are never loaded: document rows
     * show a format icon, folder rows show a single book icon, and both m_setCoverView overloads
     * return at once.
     */
    private boolean m_cover_mode;

    /**
     * View-type ids that the constructor maps to the top-level row layout and the child row
     * layout.
     */
    public final static int TYPE_LEVEL_0 = 0;
    public final static int TYPE_LEVEL_1 = 1;

    /**
     * The libs list passed to super is the data the base adapter displays and expands into.
     * select_libs is kept by reference, so the caller's later changes show up on the next bind.
     */
    public M_MyLibraryDocListViewAdapter( Context ctx , List<M_Lib> libs , List<M_Lib> select_libs) {
        super(libs );
        m_ctx = ctx;
        m_libs = libs;
        m_select_libs = select_libs;

        addItemType(TYPE_LEVEL_0, R.layout.list_doc_my_lib_item);
        addItemType(TYPE_LEVEL_1, R.layout.list_doc_my_lib_ite_level1);

        // Must run after m_ctx is assigned, because it reads shared preferences through the
        // context.
        initCoverMode();
    }

    public void m_setLibs(List<M_Lib> libs) {
        m_libs = libs;
    }

    @Override
    protected void convert(final BaseViewHolder m_helper , final M_Lib m_lib) {
        View convertView = m_helper.getConvertView();

        // Rebuilt on every bind rather than cached on the view. findViewById returns null for ids
        // missing from the current layout, which is why m_handle_doc null-checks two of these
        // views.
        ViewHolder holder = new ViewHolder();
        {
            holder.m_doc_list_ite_parent = (LinearLayout) convertView.findViewById(R.id.doc_list_ite_parent);
            holder.m_doc_list_ite_image = (ImageView) convertView.findViewById(R.id.doc_list_ite_image);
            holder.m_doc_list_ite_image_bg = (ImageView) convertView.findViewById(R.id.doc_list_ite_image_bg);
            holder.m_doc_list_ite_title = (TextView) convertView.findViewById(R.id.doc_list_ite_title);
            holder.m_doc_list_ite_page = (TextView) convertView.findViewById(R.id.doc_list_ite_page);
            holder.m_doc_list_ite_date = (TextView) convertView.findViewById(R.id.doc_list_ite_date);
            holder.m_doc_list_ite_state = (TextView) convertView.findViewById(R.id.doc_list_ite_state);
            holder.m_my_libs_list_doc_delete  = (ImageView) convertView.findViewById(R.id.doc_list_ite_delete);

            holder.m_doc_list_ite_btn = (LinearLayout) convertView.findViewById(R.id.doc_list_ite_btn);
            holder.m_doc_list_ite_btn_text = (ImageView) convertView.findViewById(R.id.doc_list_ite_btn_text);
            holder.m_doc_list_ite_bottom = convertView.findViewById(R.id.doc_list_ite_bottom);

            holder.m_doc_lib_ite_gird = (LinearLayout) convertView.findViewById(R.id.list_doc_lib_ite_gird);

            holder.m_doc_lib_ite_pic_1 = (RelativeLayout) convertView.findViewById(R.id.list_doc_lib_ite_pic_1);
            holder.m_doc_lib_ite_image_bg_1 = (ImageView) convertView.findViewById(R.id.list_doc_lib_ite_image_bg_1);
            holder.m_doc_lib_ite_image_1 = (ImageView) convertView.findViewById(R.id.list_doc_lib_ite_image_1);
            holder.m_doc_lib_ite_title_on_cover_1 = (TextView) convertView.findViewById(R.id.list_doc_lib_ite_title_on_cover_1);
            holder.m_doc_lib_ite_title_on_cover_board_1 = (TextView) convertView.findViewById(R.id.list_doc_lib_ite_title_on_cover_board_1);

            holder.m_doc_lib_ite_pic_2 = (RelativeLayout) convertView.findViewById(R.id.list_doc_lib_ite_pic_2);
            holder.m_doc_lib_ite_image_bg_2 = (ImageView) convertView.findViewById(R.id.list_doc_lib_ite_image_bg_2);
            holder.m_doc_lib_ite_image_2 = (ImageView) convertView.findViewById(R.id.list_doc_lib_ite_image_2);
            holder.m_doc_lib_ite_title_on_cover_2 = (TextView) convertView.findViewById(R.id.list_doc_lib_ite_title_on_cover_2);
            holder.m_doc_lib_ite_title_on_cover_board_2 = (TextView) convertView.findViewById(R.id.list_doc_lib_ite_title_on_cover_board_2);

            holder.m_doc_lib_ite_pic_3 = (RelativeLayout) convertView.findViewById(R.id.list_doc_lib_ite_pic_3);
            holder.m_doc_lib_ite_image_bg_3 = (ImageView) convertView.findViewById(R.id.list_doc_lib_ite_image_bg_3);
            holder.m_doc_lib_ite_image_3 = (ImageView) convertView.findViewById(R.id.list_doc_lib_ite_image_3);
            holder.m_doc_lib_ite_title_on_cover_3 = (TextView) convertView.findViewById(R.id.list_doc_lib_ite_title_on_cover_3);
            holder.m_doc_lib_ite_title_on_cover_board_3 = (TextView) convertView.findViewById(R.id.list_doc_lib_ite_title_on_cover_board_3);

            holder.m_doc_lib_ite_pic_4 = (RelativeLayout) convertView.findViewById(R.id.list_doc_lib_ite_pic_4);
            holder.m_doc_lib_ite_image_bg_4 = (ImageView) convertView.findViewById(R.id.list_doc_lib_ite_image_bg_4);
            holder.m_doc_lib_ite_image_4 = (ImageView) convertView.findViewById(R.id.list_doc_lib_ite_image_4);
            holder.m_doc_lib_ite_title_on_cover_4 = (TextView) convertView.findViewById(R.id.list_doc_lib_ite_title_on_cover_4);
            holder.m_doc_lib_ite_title_on_cover_board_4 = (TextView) convertView.findViewById(R.id.list_doc_lib_ite_title_on_cover_board_4);

        }

        // Reset first because a recycled view may have been hidden by the type-2 branch below and
        // would otherwise stay invisible.
        convertView.setVisibility(View.VISIBLE);
        switch (m_helper.getItemViewType()) {
            case TYPE_LEVEL_0:

                // The thumbnail grid starts hidden on every bind. It is shown again only for a
                // folder with images while cover mode is off, so a recycled row does not keep
                // another folder's thumbnails.
                holder.m_doc_lib_ite_gird.setVisibility(View.INVISIBLE);

                // A top-level entry that carries a document is drawn exactly like a child document
                // row.
                if(m_lib.getM_doc() != null){
                    m_handle_doc(m_helper, m_lib, holder);
                }else{

                    // Entries of type 2 without a document are hidden with INVISIBLE, so the row
                    // keeps its space in the list.
                    if(m_lib.getM_type() == 2){
                        convertView.setVisibility(View.INVISIBLE);
                    }else {

                        // Folder row: date, state and delete views are hidden, and the toggle icon
                        // reflects the current expanded state.
                        m_helper.setText(R.id.doc_list_ite_title, m_lib.getM_name())
                                .setVisible(R.id.doc_list_ite_date, false)
                                .setVisible(R.id.doc_list_ite_state, false)
                                .setVisible(R.id.doc_list_ite_delete, false)
                                .setVisible(R.id.doc_list_ite_btn, true)
                                .setVisible(R.id.doc_list_ite_btn_text, true)
                                .setImageResource(R.id.doc_list_ite_btn_text, m_lib.isExpanded() ? R.mipmap.icon_list_doc_close : R.mipmap.icon_list_doc_open);

                        // A new listener is created on each bind, so its paging fields and loading
                        // flag start fresh whenever the row is bound again. A load that is still
                        // running keeps using the state of the listener that started it.
                        m_helper.setOnClickListener(R.id.doc_list_ite_btn_text, new View.OnClickListener() {

                            // Sort value of the last entry gathered so far, sent as the cursor for
                            // the next page; 0 for the first request.
                            private double m_endSort = 0;
                            // 1 while the first page is being processed. The merge step widens its
                            // window on the first page and on an empty later page.
                            private int m_listGroupCurPage = 1;
                            // Page size is the grid column count times six; with 3 columns each
                            // request asks for 18 entries.
                            private int m_number = M_AppContext.m_document_grid_column*6;
                            // Repeated taps while a load is running are ignored. The flag is
                            // cleared at the end of a load, on a parse failure or on a request
                            // failure.
                            private boolean m_haveLoaded ;//这个标记是判断当前的folder有没有正在下载contents数据
                            @Override
                            public void onClick(View v) {
                                // Read at tap time only for the synchronous expand and collapse
                                // calls. The async callbacks look the position up again because
                                // rows may shift while loading.
                                final int pos = m_helper.getAdapterPosition();
                                if (m_lib.isExpanded()) {
                                    //如果某个节点是扩展的
                                    if(m_lib.getM_docs()!=null&&m_lib.getM_docs().size()>0){//注意这里我包了一层size>0的判断所以如果数据是空依然会不去缓存
                                        // Children are set before collapsing so the base adapter
                                        // knows which rows to remove. With an empty cache, a tap
                                        // on an expanded folder does nothing.
                                        m_lib.setSubItems(m_lib.getM_docs());
                                        collapse(pos,false);
                                    }
                                } else {
                                    //如果某个节点是非扩展的

                                    if(M_AppContext.isDefaultUser()){
                                        //如果是defaultUser
                                        if(m_lib.getM_docs()!=null&&m_lib.getM_docs().size()!=0){
                                            //如果有缓存
                                            m_lib.setSubItems(m_lib.getM_docs());
                                            // With a cache, the folder expands at once without
                                            // touching storage.
                                            expand(pos,false);
                                        }else{
                                            if(!m_haveLoaded){
                                                //如果没有缓存并且没有正在下载
                                                m_haveLoaded = true;
                                                // Loads the children from local storage off the main
                                                // thread and expands the folder when done.
                                                m_loadDefaultUserFolderLib(pos,m_lib);
                                            }
                                        }
                                    }else{
                                        //如果是网络用户
                                        if(M_BaseUtil.isNetworkAvailable()){
                                            //如果网络正常
                                            if(m_lib.getM_docs()!=null&&m_lib.getM_docs().size()!=0){
                                                //如果有缓存
                                                m_lib.setSubItems(m_lib.getM_docs());
                                                expand(pos,false);
                                            }else{
                                                //如果没有缓存
                                                final List<M_Lib> cur_libs = new ArrayList<>();//存放当前正在下载的data
                                                final List<M_Lib> m_listGroupLibs = new ArrayList<>();
                                                if(!m_haveLoaded){
                                                    //如果没有正在下载
                                                    m_haveLoaded = true;
                                                    m_loadFolderLib(pos,m_lib,cur_libs,m_listGroupLibs);
                                                }
                                            }
                                        }else{
                                            //如果网络不正常
                                            M_Toast.showToast(m_ctx, m_ctx.getResources().getString(R.string.network_error));
                                            // Offline, a toast is shown and the folder expands
                                            // only from a cache. No load is tried, so an uncached
                                            // folder stays closed.
                                            if (m_lib.getM_docs() != null && m_lib.getM_docs().size() > 0) {
                                                m_lib.setSubItems(m_lib.getM_docs());
                                                expand(pos, false);
                                            }
                                        }
                                    }
                                }
                            }

                            // Lists the parent's stored children in the window Double.MAX_VALUE to
                            // -1.0, the widest window this file passes, merges them into the empty
                            // cur_libs, and expands on the main thread.
                            private void m_loadDefaultUserFolderLib(final int pos, final M_Lib m_parentLib) {
                                new AsyncTask<Void,Void,String>(){
                                    List<M_Lib> cur_libs = new ArrayList<>();
                                    @Override
                                    protected String doInBackground(Void... params) {
                                        List<M_Lib> curSubs = M_LibLoadHelper.m_listBySort(m_parentLib, Double.MAX_VALUE, -1.0);
                                        cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, curSubs);
                                        return "do";
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        super.onPostExecute(s);
                                        //加载完毕 展开的回调
                                        m_lib.setM_docs(cur_libs);
                                        m_lib.setSubItems(cur_libs);
                                        // Looked up again because the row may have moved or been
                                        // removed during the load. At -1 nothing expands.
                                        int cur = m_adapterPositionOf(m_lib);
                                        // notifyItemChanged redraws the row so the toggle icon
                                        // switches. The check skips folders already expanded by
                                        // another path.
                                        if(!m_lib.isExpanded() && cur >= 0){
                                            notifyItemChanged(cur, 0);
                                            expand(cur,false);
                                        }
                                        m_haveLoaded = false;
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            // Requests one page starting after m_endSort. On success, parsing and
                            // merging run off the main thread; if the page was not the last,
                            // onPostExecute calls this method again. So every page is gathered
                            // before the folder expands.
                            private void m_loadFolderLib(final int pos, final M_Lib m_parentLib, final List<M_Lib> cur_libs, final List<M_Lib> m_listGroupLibs) {

                                //从网络取数据
                                M_Doc88Api.m_folder_folderDocListNew(m_parentLib.getM_online_id(), m_endSort + "", m_number + "", "1", new M_RequestCallBack<String>() {
                                    // Set when a page parses to no entries. The last page is known
                                    // only from an empty response, so even a folder of 5 entries
                                    // costs two requests. A new callback is created per request,
                                    // so both flags start false.
                                    boolean m_is_last_page;
                                    boolean m_parse_failed;
                                    @Override
                                    public void onSuccess(final String m_response) {
                                        new AsyncTask<Void,Void,String>(){
                                            @Override
                                            protected String doInBackground(Void... params) {
                                                try {
                                                    JSONArray jsonArray = new JSONArray(m_response);
                                                    // The page's parent id comes from m_getParentId, so
                                                    // the parsed entries match what m_listBySort later
                                                    // reads.
                                                    cur_libs.clear();
                                                    cur_libs.addAll(M_LibParser.m_getFolderLibs(M_LibLoadHelper.m_getParentId(m_parentLib),jsonArray));
                                                    if (cur_libs.size() == 0) {
                                                        m_is_last_page = true;
                                                    }
                                                    double min;
                                                    double max;
                                                    double maxLocal;
                                                    // For a non-empty page, the window runs from the
                                                    // first entry's sort to the last. Stored entries in
                                                    // that window are pruned and listed before the page
                                                    // is saved, so curSubs holds only entries that were
                                                    // already stored. They are then merged with the page
                                                    // into cur_libs.
                                                    if (cur_libs.size() > 0) {
                                                        min = cur_libs.get(0).getM_sort();
                                                        max = cur_libs.get(cur_libs.size() - 1).getM_sort();
                                                        M_LibLoadHelper.m_deleteAllNotLocalDoc(m_parentLib, min, max);
                                                        M_LibLoadHelper.m_deleteAllEmptyFolder(m_parentLib, min, max);
                                                        List<M_Lib> curSubs = M_LibLoadHelper.m_listBySort(m_parentLib, min, max);
                                                        M_LibLoadHelper.m_saveLibs(cur_libs);
                                                        curSubs = M_LibLoadHelper.m_mergeAndSort(cur_libs, curSubs);
                                                        cur_libs.clear();
                                                        cur_libs.addAll(curSubs);
                                                    }
                                                    // The first page also covers the window from
                                                    // Double.MAX_VALUE down to its first sort, or to -1
                                                    // when empty. Stored entries placed ahead of the
                                                    // first server entry are pruned and merged too; an
                                                    // empty first page therefore spans the whole folder.
                                                    if (m_listGroupCurPage == 1) {
                                                        max = Double.MAX_VALUE;
                                                        if (cur_libs.size() > 0) {
                                                            maxLocal = cur_libs.get(0).getM_sort();
                                                        } else {
                                                            maxLocal = -1f;
                                                        }
                                                        M_LibLoadHelper.m_deleteAllNotLocalDoc(m_parentLib, max, maxLocal);
                                                        M_LibLoadHelper.m_deleteAllEmptyFolder(m_parentLib, max, maxLocal);
                                                        List<M_Lib> curSubs = M_LibLoadHelper.m_listBySort(m_parentLib, max, maxLocal);
                                                        curSubs = M_LibLoadHelper.m_mergeAndSort(cur_libs, curSubs);
                                                        cur_libs.clear();
                                                        cur_libs.addAll(curSubs);
                                                    } else if (cur_libs.size() == 0) {
                                                        if (m_listGroupLibs != null && m_listGroupLibs.size() > 0) {
                                                            min = m_listGroupLibs.get(m_listGroupLibs.size() - 1).getM_sort();
                                                        } else {
                                                            min = Double.MAX_VALUE;
                                                        }
                                                        M_LibLoadHelper.m_deleteAllNotLocalDoc(m_parentLib, min, -1f);
                                                        M_LibLoadHelper.m_deleteAllEmptyFolder(m_parentLib, min, -1f);
                                                        List<M_Lib> curSubs = M_LibLoadHelper.m_listBySort(m_parentLib, min, -1f);
                                                        curSubs = M_LibLoadHelper.m_mergeAndSort(cur_libs, curSubs);
                                                        cur_libs.clear();
                                                        cur_libs.addAll(curSubs);
                                                    }
                                                } catch (JSONException e) {
                                                    // Only JSON errors are caught here. onPostExecute
                                                    // then drops the gathered pages without expanding.
                                                    m_parse_failed = true;
                                                    e.printStackTrace();
                                                }
                                                return "do";
                                            }

                                            @Override
                                            protected void onPostExecute(String s) {
                                                super.onPostExecute(s);
                                                // Paging is reset, so the next tap starts again from
                                                // the first page with new lists.
                                                if (m_parse_failed) {
                                                    m_listGroupCurPage = 1;
                                                    m_endSort = 0;
                                                    m_haveLoaded = false;
                                                    return;
                                                }
                                                // The first page replaces the gathered list; later
                                                // pages are appended after it.
                                                if (m_listGroupCurPage == 1) {
                                                    m_listGroupLibs.clear();
                                                    m_listGroupLibs.addAll(cur_libs);
                                                } else {
                                                    m_listGroupLibs.addAll(m_listGroupLibs.size(), cur_libs);
                                                }
                                                // The next request's cursor is the sort of the last
                                                // gathered entry. For example, after a first page
                                                // ending at sort 40, page 2 is requested with
                                                // endSort "40.0".
                                                if (m_is_last_page == false) {
                                                    m_listGroupCurPage = m_listGroupCurPage + 1;
                                                    if (m_listGroupLibs.size() > 0) {
                                                        m_endSort = m_listGroupLibs.get(m_listGroupLibs.size() - 1).getM_sort();
                                                    }
                                                    m_loadFolderLib(pos,m_parentLib, cur_libs, m_listGroupLibs);
                                                } else {
                                                    // The cache is filled only once the last page has
                                                    // arrived and at least one item was gathered. An
                                                    // empty folder keeps no cache, so the next tap
                                                    // fetches it again.
                                                    if (m_listGroupLibs.size() > 0) {
                                                        m_lib.setM_docs(m_listGroupLibs);
                                                        m_lib.setSubItems(m_listGroupLibs);
                                                    }
                                                    // Looked up again because the position captured at
                                                    // tap time may be stale after the network round
                                                    // trips.
                                                    int cur = m_adapterPositionOf(m_lib);
                                                    if (!m_lib.isExpanded() && cur >= 0) {
                                                        notifyItemChanged(cur, 0);
                                                        expand(cur,false);
                                                    }
                                                    m_haveLoaded = false;
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                    @Override
                                    public void onFailure(Exception e, Request request) {
                                        // On failure the paging state and the flag are cleared, so
                                        // nothing expands and the next tap retries from the first page.
                                        m_listGroupCurPage = 1;
                                        m_endSort = 0;
                                        m_haveLoaded = false;
                                    }
                                });
                            }
                        });

                        // The bottom view is shown only under an expanded folder.
                        if(m_lib.isExpanded()){
                            holder.m_doc_list_ite_bottom.setVisibility(View.VISIBLE);
                        }else{
                            holder.m_doc_list_ite_bottom.setVisibility(View.GONE);
                        }

                        // Cleared because a recycled document row may have left page text in this
                        // view.
                        m_helper.setText(R.id.doc_list_ite_page, "");

                        // In cover mode, folders show a fixed book icon and the grid stays hidden.
                        if(m_cover_mode){
                            m_helper.setVisible(R.id.doc_list_ite_image, true).setVisible(R.id.doc_list_ite_image_bg, false)
                                    .setImageResource(R.id.doc_list_ite_image, R.mipmap.icon_book);
                        }else{

                            // The images fill at most four slots in order; any image beyond the
                            // fourth is skipped by the index checks. With 6 images, slots 1 to 4
                            // show images 1 to 4.
                            if (m_lib.getM_images() != null && m_lib.getM_images().size() > 0) {

                                holder.m_doc_list_ite_image.setVisibility(View.INVISIBLE);
                                holder.m_doc_lib_ite_gird.setVisibility(View.VISIBLE);

                                // All four slots are hidden first, so a folder with 2 images does
                                // not keep slots 3 and 4 from a previous bind.
                                holder.m_doc_lib_ite_pic_1.setVisibility(View.INVISIBLE);
                                holder.m_doc_lib_ite_pic_2.setVisibility(View.INVISIBLE);
                                holder.m_doc_lib_ite_pic_3.setVisibility(View.INVISIBLE);
                                holder.m_doc_lib_ite_pic_4.setVisibility(View.INVISIBLE);

                                for (int i = 0; i < m_lib.getM_images().size(); i++) {
                                    if (i == 0) {
                                        holder.m_doc_lib_ite_pic_1.setVisibility(View.VISIBLE);
                                        m_setCoverView(m_lib.getM_images().get(i), holder.m_doc_lib_ite_image_1, holder.m_doc_lib_ite_image_bg_1, null, holder.m_doc_lib_ite_title_on_cover_1);
                                    }
                                    if (i == 1) {
                                        holder.m_doc_lib_ite_pic_2.setVisibility(View.VISIBLE);
                                        m_setCoverView(m_lib.getM_images().get(i), holder.m_doc_lib_ite_image_2, holder.m_doc_lib_ite_image_bg_2, null, holder.m_doc_lib_ite_title_on_cover_2);
                                    }
                                    if (i == 2) {
                                        holder.m_doc_lib_ite_pic_3.setVisibility(View.VISIBLE);
                                        m_setCoverView(m_lib.getM_images().get(i), holder.m_doc_lib_ite_image_3, holder.m_doc_lib_ite_image_bg_3, null, holder.m_doc_lib_ite_title_on_cover_3);
                                    }
                                    if (i == 3) {
                                        holder.m_doc_lib_ite_pic_4.setVisibility(View.VISIBLE);
                                        m_setCoverView(m_lib.getM_images().get(i), holder.m_doc_lib_ite_image_4, holder.m_doc_lib_ite_image_bg_4, null, holder.m_doc_lib_ite_title_on_cover_4);
                                    }

                                }
                            }
                        }

                        // Same checkbox logic as in m_handle_doc, repeated for folder rows.
                        if(m_selected_mode){
                            holder.m_my_libs_list_doc_delete.setVisibility(View.VISIBLE);

                            if(m_select_libs.contains(m_lib)){
                                holder.m_my_libs_list_doc_delete.setImageResource(R.mipmap.icon_check_box_checked);
                            }else{
                                holder.m_my_libs_list_doc_delete.setImageResource(R.mipmap.icon_check_box);
                            }

                        }else{
                            holder.m_my_libs_list_doc_delete.setVisibility(View.GONE);
                        }

                    }
                }

                break;

            case TYPE_LEVEL_1:
                // A child row without a document gets no binding beyond the visibility reset
                // above.
                if(m_lib.getM_doc() == null){
                    break;
                }
                m_handle_doc(m_helper, m_lib, holder);

                break;

        }
    }

    private void m_setCoverView(M_DocLib m_doc , ImageView m_doc_lib_ite_image_view, ImageView m_doc_lib_ite_image_bg , ImageView m_doc_list_ite_image_default,TextView doc_lib_ite_title_on_cover) {

        if (m_cover_mode) {
            return;
        }

        if (m_doc.getImage() == null || m_doc.getImage().length() == 0) {
            return;
        }
        m_doc_lib_ite_image_view.setVisibility(View.VISIBLE);
        if (m_doc.getM_file_path() != null && m_doc.getM_file_path().length() > 0 && M_BaseUtil.m_need_analysis_of_network(m_doc.getDocformat()) == false) {
            Picasso.with(m_ctx).load("file://" + m_doc.getImage()).into(m_doc_lib_ite_image_view);

        } else {
            if(m_doc.getImage().startsWith("https") || m_doc.getImage().startsWith("http")) {
                Picasso.with(m_ctx).load(m_doc.getImage()).into(m_doc_lib_ite_image_view);
            }else {
                Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + m_doc.getImage()).into(m_doc_lib_ite_image_view);
            }
        }


        // Once a thumbnail is loaded, the title overlay is hidden and the slot's background gets
        // the default document image.
        doc_lib_ite_title_on_cover.setVisibility(View.GONE);
        Picasso.with(m_ctx).load(R.mipmap.icon_doc_bg_default).into(m_doc_lib_ite_image_bg);
    }

    /**
     * Loads the folder image string exactly as stored, with no local-file or root prefixing, then
     * hides the overlay and sets the default background like the document overload.
     */
    private void m_setCoverView(M_LibImage m_image , ImageView m_doc_lib_ite_image_view, ImageView m_doc_lib_ite_image_bg , ImageView m_doc_list_ite_image_default,TextView doc_lib_ite_title_on_cover) {

        if (m_cover_mode) {
            return;
        }

        if (m_image.getM_image() == null || m_image.getM_image().length() == 0) {
            return;
        }
        m_doc_lib_ite_image_view.setVisibility(View.VISIBLE);
        Picasso.with(m_ctx).load(m_image.getM_image()).into(m_doc_lib_ite_image_view);

        doc_lib_ite_title_on_cover.setVisibility(View.GONE);
        Picasso.with(m_ctx).load(R.mipmap.icon_doc_bg_default).into(m_doc_lib_ite_image_bg);
    }

    /**
     * Binds one document row; both top-level document entries and child rows use it. The entry's
     * getM_doc() must be non-null, as both callers check.
     */
    private void m_handle_doc(BaseViewHolder m_helper, M_Lib m_lib, ViewHolder holder) {
        m_helper.setVisible(R.id.doc_list_ite_state, true);

        // Null-checked, so a layout without the toggle view is tolerated; document rows never show
        // the toggle.
        if(holder.m_doc_list_ite_btn_text!=null){
            holder.m_doc_list_ite_btn_text.setVisibility(View.GONE);
        }

        final M_DocLib m_doc = m_lib.getM_doc();

        holder.m_doc_list_ite_image.setVisibility(View.VISIBLE);

        // A format icon is used in cover mode or when there is no image string. Its background
        // view is hidden so no empty frame shows.
        if (m_cover_mode || m_doc.getImage()==null || m_doc.getImage().length() == 0) {
            M_FormatIconUtil.m_setFormatIconRect(m_ctx, holder.m_doc_list_ite_image, m_doc.getDocformat());
            if (holder.m_doc_list_ite_image_bg != null)
                holder.m_doc_list_ite_image_bg.setVisibility(View.GONE);
        }else{
            if(holder.m_doc_list_ite_image_bg!=null){
                holder.m_doc_list_ite_image_bg.setVisibility(View.VISIBLE);
            }
            // Same source order as the M_DocLib m_setCoverView: local file, then absolute http
            // URL, then a name relative to getPngRoot().
            if (m_doc.getM_file_path() != null && m_doc.getM_file_path().length() > 0 && M_BaseUtil.m_need_analysis_of_network(m_doc.getDocformat()) == false) {
                Picasso.with(m_ctx).load("file://" + m_doc.getImage()).into(holder.m_doc_list_ite_image);
            } else {
                if(m_doc.getImage().startsWith("https") || m_doc.getImage().startsWith("http")) {
                    Picasso.with(m_ctx).load(m_doc.getImage()).into(holder.m_doc_list_ite_image);
                }else {
                    Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + m_doc.getImage()).into(holder.m_doc_list_ite_image);
                }
            }
        }

        holder.m_doc_list_ite_title.setText(m_doc.getTitle());

        String m_code = m_doc.getP_code();
        // A page of -1 marks an unread document. Unencrypted txt files (no p_code) show the count
        // under the character label; all others show it under the page label.
        if (m_doc.getPage() == -1) {
            if ("txt".equalsIgnoreCase(m_lib.getM_doc().getDocformat()) && (m_code == null || m_code.length() == 0)) {//如已加密则按页数显示
                holder.m_doc_list_ite_page.setText("字数:" + m_doc.getPagecount() + "/" + "未读");
            }else{
                holder.m_doc_list_ite_page.setText("页数:" + m_doc.getPagecount() + "/" + "未读");
            }

        } else {

            if(m_doc.getPagecount() > 0 ){
                // Progress counts the current page as read: page 4 of 10 gives (4+1)*100/10 = 50.0
                // and shows as "50.0%"; page 0 of 3 gives 33.33 and shows as "33.3%".
                float pt = (float) ((m_doc.getPage() + 1) * 100.0 / m_doc.getPagecount());
                DecimalFormat df = new DecimalFormat("#0.0");
                String pert = df.format(pt);
                holder.m_doc_list_ite_page.setText("页数:" + m_doc.getPagecount() + "/" + "已读:" + pert + "%");

            }else{
                // A page count of 0 or less shows no text, which also avoids dividing by zero.
                holder.m_doc_list_ite_page.setText("");
            }

        }

        // The date view is hidden when there is no read date; otherwise it shows the date as
        // year-month-day.
        if (m_doc.getM_read_date() == null) {
            holder.m_doc_list_ite_date.setText("");
            holder.m_doc_list_ite_date.setVisibility(View.GONE);
        } else {
            SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");

            holder.m_doc_list_ite_date.setText(dateformat1.format(m_doc.getM_read_date()));
            holder.m_doc_list_ite_date.setVisibility(View.VISIBLE);
        }

        if (m_doc.getM_file_path() != null) {
            holder.m_doc_list_ite_state.setVisibility(View.GONE);
        } else {
            holder.m_doc_list_ite_state.setVisibility(View.GONE);
        }

        // The checkbox shows only in selection mode. Its icon depends on whether the caller's
        // selection list contains this entry.
        if(m_selected_mode){
            holder.m_my_libs_list_doc_delete.setVisibility(View.VISIBLE);

            if(m_select_libs.contains(m_lib)) {
                holder.m_my_libs_list_doc_delete.setImageResource(R.mipmap.icon_check_box_checked);
            }else {
                holder.m_my_libs_list_doc_delete.setImageResource(R.mipmap.icon_check_box);
            }
        }else{
            holder.m_my_libs_list_doc_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Turns an entry's index in the data into an adapter position by adding the header count:
     * index 3 with 1 header gives 4. Returns -1 when the entry is no longer in the data, which
     * makes the load callbacks skip expanding.
     */
    private int m_adapterPositionOf(M_Lib lib) {
        int index = getData().indexOf(lib);
        return index < 0 ? -1 : index + getHeaderLayoutCount();
    }

    public boolean isM_selected_mode() {
        return m_selected_mode;
    }

    /**
     * Rows pick up the new mode only when they are bound again, so the caller has to refresh the
     * list.
     */
    public void setM_selected_mode(boolean m_selected_mode) {
        this.m_selected_mode = m_selected_mode;
    }

    /**
     * Plain holder of view references, filled anew on each bind and not attached to the view.
     */
    static class ViewHolder{
        LinearLayout m_doc_list_ite_parent;
        ImageView m_doc_list_ite_image;
        ImageView m_doc_list_ite_image_bg;
        TextView m_doc_list_ite_title;
        TextView m_doc_list_ite_page;
        TextView m_doc_list_ite_date;
        TextView m_doc_list_ite_state;
        ImageView m_my_libs_list_doc_delete;

        LinearLayout m_doc_list_ite_btn;
        ImageView m_doc_list_ite_btn_text;
        View m_doc_list_ite_bottom;

        LinearLayout m_doc_lib_ite_gird;
        RelativeLayout m_doc_lib_ite_pic_1;
        ImageView m_doc_lib_ite_image_bg_1;
        ImageView m_doc_lib_ite_image_1;
        TextView m_doc_lib_ite_title_on_cover_1;
        TextView m_doc_lib_ite_title_on_cover_board_1;

        RelativeLayout m_doc_lib_ite_pic_2;
        ImageView m_doc_lib_ite_image_bg_2;
        ImageView m_doc_lib_ite_image_2;
        TextView m_doc_lib_ite_title_on_cover_2;
        TextView m_doc_lib_ite_title_on_cover_board_2;

        RelativeLayout m_doc_lib_ite_pic_3;
        ImageView m_doc_lib_ite_image_bg_3;
        ImageView m_doc_lib_ite_image_3;
        TextView m_doc_lib_ite_title_on_cover_3;
        TextView m_doc_lib_ite_title_on_cover_board_3;

        RelativeLayout m_doc_lib_ite_pic_4;
        ImageView m_doc_lib_ite_image_bg_4;
        ImageView m_doc_lib_ite_image_4;
        TextView m_doc_lib_ite_title_on_cover_4;
        TextView m_doc_lib_ite_title_on_cover_board_4;
    }

    /**
     * Defaults to false when the preference is unset. Calling it again re-reads the preference,
     * but rows change only when bound again.
     */
    public void initCoverMode() {
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS",Context.MODE_PRIVATE).getBoolean("COVER_MODE",false);
    }
}
