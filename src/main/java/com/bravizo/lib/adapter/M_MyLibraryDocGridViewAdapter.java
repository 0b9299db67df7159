/*
 * Binds each M_Lib entry to a cell of a draggable grid adapter: document cells with a cover,
 * read-progress text and hidden transfer buttons; folder cells with up to four thumbnails; and a
 * tile for adding a new folder. While binding a document, convert records that cell's button and
 * progress widgets in six maps under one key (the p_code when the document has no local path,
 * otherwise the local path). updateProgress later uses those maps to redraw parse and upload
 * progress from M_BgUploadDocService, so a document only gets progress after convert has bound it.
 * Opening a document goes from m_startReader to m_openDoc. That path either converts mobi or md
 * first, starts a parse upload through M_DocGridOperation, or launches a reader activity chosen by
 * format and p_code. Selection and delete modes are plain flags that callers set and that take
 * effect at the next bind.
 */
package com.bravizo.lib.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_MobiToEpubLoadDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.mdtopdf.export.M_FileFactory;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_LibImage;
import com.bravizo.lib.service.M_BgUploadDocService;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CacheZipUtils;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.foobnix.libmobi.LibMobi;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_MyLibraryDocGridViewAdapter extends BaseItemDraggableAdapter<M_Lib, BaseViewHolder> {
    // 是否选中模式
    private boolean m_selected_mode = false;
    // 是否删除模式
    private boolean m_delete_mode = false;
    /**
     * Used for preferences, Picasso loads, toasts, starting activities and its support fragment
     * manager for dialogs; m_startReader does nothing unless this is also an M_BaseActivity.
     */
    FragmentActivity m_ctx;
    /**
     * When true, both m_setCoverView overloads draw the generated format cover even if an image is
     * present; it is read at construction and again only by initCoverMode.
     */
    private boolean m_cover_mode;
    /**
     * Same list instance handed to the base adapter; updateProgress walks this field, and
     * m_setLibs reassigns only this field, not the list the base class binds from.
     */
    private List<M_Lib> m_libs;
    /**
     * Owned by the caller; convert only calls contains on it to pick the checked or unchecked
     * icon, so membership follows M_Lib equality.
     */
    private List<M_Lib> m_selected_libs;
    /**
     * When null, convert binds only the delete and choose buttons and leaves every other view of
     * the cell as it was; m_startReader also calls m_startParse on it.
     */
    private M_DocGridOperation m_docGridOperation;
    /**
     * Keyed only by local file path, so only documents with a local file can show the parse button
     * from updateProgress.
     */
    private Map<String, ImageView> m_download_btn_parse_map;
    private boolean m_cound_share = true;

    /**
     * Parse progress frames, keyed by local file path like m_download_btn_parse_map;
     * updateProgress resizes these to show upload progress.
     */
    private Map<String,FrameLayout> m_parse_progress_bars_map;

    /**
     * This map, m_download_btn_map and m_download_btn_pause_map share one key per document cell:
     * the p_code when the document has no local path, else the local path.
     */
    private Map<String,FrameLayout> m_progress_bars_map;
    private Map<String,ImageView> m_download_btn_map;
    private Map<String,ImageView> m_download_btn_pause_map;
    /**
     * Root view of each registered cell under the same key; updateProgress uses it to decide
     * whether a document is bound and to measure the cover height.
     */
    private Map<String, View> m_parent_view_map;
    /**
     * Stays -1 when the SDK string cannot be parsed, and then every ">= LOLLIPOP" check below picks the
     * drawable background.
     */
    private int m_version = -1;
    


    /**
     * Stores both lists by reference and creates empty widget maps, which convert fills as cells
     * are bound.
     */
    public M_MyLibraryDocGridViewAdapter(FragmentActivity m_ctx, List<M_Lib> m_libs, List<M_Lib> m_selected_libs, M_DocGridOperation m_docGridOperation) {
        super(R.layout.grid_doc_lib_item,m_libs);
        this.m_libs = m_libs;
        this.m_selected_libs = m_selected_libs;
        this.m_ctx = m_ctx;
        this.m_docGridOperation = m_docGridOperation;
        this.m_parent_view_map = new HashMap<>();
        this.m_parse_progress_bars_map = new HashMap<>();
        this.m_download_btn_parse_map = new HashMap<>();
        this.m_progress_bars_map = new HashMap<>();
        this.m_download_btn_map = new HashMap<>();
        this.m_download_btn_pause_map = new HashMap<>();
        // Cover mode is a snapshot; a later change to COVER_MODE is only seen after initCoverMode
        // and a rebind.
        this.m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS",
                Activity.MODE_PRIVATE).getBoolean("COVER_MODE", false);
        //获取sdk的版本号
        try {
            // Build.VERSION.SDK is the string form of the API level; on a parse failure m_version
            // keeps -1.
            m_version = Integer.valueOf(android.os.Build.VERSION.SDK);;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void m_setCoundShare(boolean m_cound_share) {
        this.m_cound_share = m_cound_share;
    }

    /**
     * Returns the live list, so changes by the caller are seen by updateProgress.
     */
    public List<M_Lib> getDocs() {
        return m_libs;
    }

    /**
     * Changes only which list updateProgress scans and getDocs returns; the base adapter keeps the
     * list from the constructor.
     */
    public void m_setLibs(List<M_Lib> m_libs)
    {
        this.m_libs = m_libs;
    }
	@Override
	protected void convert(BaseViewHolder helper, final M_Lib lib) {
        View view = helper.getConvertView();
        ViewHolder holder = new ViewHolder();

        holder.m_doc_lib_ite_image_bg = (ImageView) helper.getView(R.id.doc_lib_ite_image_bg);
        holder.m_doc_lib_ite_image = (ImageView) helper.getView(R.id.doc_lib_ite_image);
        holder.m_doc_lib_ite_s_format = (ImageView) helper.getView(R.id.doc_lib_ite_s_format);
        holder.m_doc_lib_ite_date = (TextView) helper.getView(R.id.doc_lib_ite_date);
        holder.m_doc_lib_ite_state = (TextView) helper.getView(R.id.doc_lib_ite_state);
        holder.m_doc_lib_ite_title = (TextView) helper.getView(R.id.doc_lib_ite_title);
        holder.m_doc_lib_ite_title_on_cover = (TextView) helper.getView(R.id.doc_lib_ite_title_on_cover);
        holder.m_doc_lib_ite_title_on_cover_board = (TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_board);
        holder.m_doc_lib_ite_bottom = (LinearLayout) helper.getView(R.id.doc_lib_ite_bottom);
        holder.m_doc_lib_ite_choose_btn = (ImageView) helper.getView(R.id.doc_lib_ite_choose_btn);
        holder.m_doc_lib_ite_delete_btn = helper.getView(R.id.doc_lib_ite_delete_btn);
        holder.m_doc_lib_ite_add = helper.getView(R.id.doc_lib_ite_add);
        holder.m_doc_lib_ite_img_btn_download =(ImageView) helper.getView(R.id.doc_lib_ite_download);
        holder.m_doc_lib_ite_img_btn_download_parse = (ImageView) helper.getView(R.id.doc_lib_ite_download_parse);
        holder.m_doc_lib_ite_img_btn_download_pause =(ImageView) helper.getView(R.id.doc_lib_ite_download_pause);
        holder.m_doc_lib_ite_layout_download = (FrameLayout) helper.getView(R.id.doc_lib_ite_layout_download);
        holder.m_doc_lib_ite_layout_parse_download = (FrameLayout) helper.getView(R.id.doc_lib_ite_layout_parse_download);
        holder.m_doc_lib_ite_gird = (LinearLayout) helper.getView(R.id.doc_lib_ite_gird);
        holder.m_doc_lib_ite_pic_1=(RelativeLayout) helper.getView(R.id.doc_lib_ite_pic_1);
        holder.m_doc_lib_ite_image_bg_1=(ImageView) helper.getView(R.id.doc_lib_ite_image_bg_1);
        holder.m_doc_lib_ite_image_1  =(ImageView) helper.getView(R.id.doc_lib_ite_image_1);
        holder.m_doc_lib_ite_title_on_cover_1 =(TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_1);
        holder.m_doc_lib_ite_title_on_cover_board_1  =(TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_board_1);

        holder.m_doc_lib_ite_pic_2=(RelativeLayout) helper.getView(R.id.doc_lib_ite_pic_2);
        holder.m_doc_lib_ite_image_bg_2=(ImageView) helper.getView(R.id.doc_lib_ite_image_bg_2);
        holder.m_doc_lib_ite_image_2  =(ImageView) helper.getView(R.id.doc_lib_ite_image_2);
        holder.m_doc_lib_ite_title_on_cover_2 =(TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_2);
        holder.m_doc_lib_ite_title_on_cover_board_2  =(TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_board_2);

        holder.m_doc_lib_ite_pic_3=(RelativeLayout) helper.getView(R.id.doc_lib_ite_pic_3);
        holder.m_doc_lib_ite_image_bg_3=(ImageView) helper.getView(R.id.doc_lib_ite_image_bg_3);
        holder.m_doc_lib_ite_image_3  =(ImageView) helper.getView(R.id.doc_lib_ite_image_3);
        holder.m_doc_lib_ite_title_on_cover_3 =(TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_3);
        holder.m_doc_lib_ite_title_on_cover_board_3  =(TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_board_3);

        holder.m_doc_lib_ite_pic_4=(RelativeLayout) helper.getView(R.id.doc_lib_ite_pic_4);
        holder.m_doc_lib_ite_image_bg_4=(ImageView) helper.getView(R.id.doc_lib_ite_image_bg_4);
        holder.m_doc_lib_ite_image_4  =(ImageView) helper.getView(R.id.doc_lib_ite_image_4);
        holder.m_doc_lib_ite_title_on_cover_4 =(TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_4);
        holder.m_doc_lib_ite_title_on_cover_board_4  =(TextView) helper.getView(R.id.doc_lib_ite_title_on_cover_board_4);


        // The background is forced to the app-wide document size on every bind so all cells line
        // up, whatever the layout's own size.
        ViewGroup.LayoutParams lp = holder.m_doc_lib_ite_image_bg.getLayoutParams();
        lp.width = M_AppContext.m_doc_width;
        lp.height = M_AppContext.m_doc_height;
        holder.m_doc_lib_ite_image_bg.setLayoutParams(lp);

        // Set in both directions because a recycled cell may still show the button from an earlier
        // delete-mode bind.
        if (m_delete_mode && lib.getM_type() == M_Lib.TYPE_DOC) {
            holder.m_doc_lib_ite_delete_btn.setVisibility(View.VISIBLE);
        } else {
            holder.m_doc_lib_ite_delete_btn.setVisibility(View.GONE);
        }
        // Folders as well as documents can be chosen in selection mode; the add tile never shows
        // the choose button.
        if (m_selected_mode && (lib.getM_type() == M_Lib.TYPE_DOC || lib.getM_type() == M_Lib.TYPE_DIR)) {
            holder.m_doc_lib_ite_choose_btn.setVisibility(View.VISIBLE);
            if (m_selected_libs.contains(lib)) {
                holder.m_doc_lib_ite_choose_btn.setImageResource(R.mipmap.icon_check_circle_checked);
            } else {
                holder.m_doc_lib_ite_choose_btn.setImageResource(R.mipmap.icon_check_circle);
            }
        } else {
            holder.m_doc_lib_ite_choose_btn.setVisibility(View.GONE);
        }

        if (m_docGridOperation != null) {
            if (lib != null && lib.getM_type() == M_Lib.TYPE_DOC) {
                if (lib.getM_doc() != null) {
                    String m_file_path = lib.getM_doc().getM_file_path();//本地文件路径
                    final String p_code = lib.getM_doc().getP_code();

                    // Every branch here hides all five transfer widgets (m_handleOnlineLibState
                    // does the same), so at bind time they always end up hidden, and only
                    // updateProgress shows them again.
                    if (!m_selected_mode && !m_delete_mode) {
                        // For download state 4 or upload state 3, the parse button's click only
                        // checks connectivity and shows a network error toast when offline; when
                        // online the click does nothing.
                        if (lib.getM_download_state() == 4 || lib.getM_upload_state() == 3) {
                            m_hide_all_btn(holder.m_doc_lib_ite_img_btn_download,holder.m_doc_lib_ite_img_btn_download_pause,holder.m_doc_lib_ite_img_btn_download_parse,holder.m_doc_lib_ite_layout_download,holder.m_doc_lib_ite_layout_parse_download);
                            holder.m_doc_lib_ite_img_btn_download_parse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(!M_BaseUtil.isNetworkAvailable())
                                    {
                                        M_Toast.showToast(m_ctx, R.string.network_error,Toast.LENGTH_SHORT);
                                        return ;
                                    }
                                }
                            });
                        } else if (lib.getM_download_state() == 5) {
                            m_hide_all_btn(holder.m_doc_lib_ite_img_btn_download,holder.m_doc_lib_ite_img_btn_download_pause,holder.m_doc_lib_ite_img_btn_download_parse,holder.m_doc_lib_ite_layout_download,holder.m_doc_lib_ite_layout_parse_download);
                        } else {
                            m_handleOnlineLibState(lib,holder);
                        }
                    } else {
                        m_hide_all_btn(holder.m_doc_lib_ite_img_btn_download,holder.m_doc_lib_ite_img_btn_download_pause,holder.m_doc_lib_ite_img_btn_download_parse,holder.m_doc_lib_ite_layout_download,holder.m_doc_lib_ite_layout_parse_download);
                    }

                    // Chooses the registration key. A document with p_code "abc" and no local file
                    // registers under "abc". One with a local path registers under that path even
                    // if it also has a p_code, and a null path becomes a null HashMap key.
                    if(p_code != null && p_code.length() > 0 && ( m_file_path == null ||m_file_path.length() == 0 )){
                        String p_code_key = null ;

                        // A recycled cell's download button may still be registered under the key
                        // of the document it showed before. The reverse scan finds that key, and
                        // all six maps drop it so updateProgress does not draw the old document's
                        // progress into this cell. If several keys map to the button, the last one
                        // seen wins.
                        if(m_download_btn_map.containsValue(holder.m_doc_lib_ite_img_btn_download)) {

                            for (Map.Entry<String, ImageView> entry : m_download_btn_map.entrySet()) {
                                if (entry.getValue().equals(holder.m_doc_lib_ite_img_btn_download)) {
                                    p_code_key = entry.getKey();
                                }
                            }
                        }
                        if(p_code_key != null ) {//移除该控件之前绑定的旧键
                            m_download_btn_map.remove(p_code_key);
                            m_download_btn_pause_map.remove(p_code_key);
                            m_progress_bars_map.remove(p_code_key);
                            m_download_btn_parse_map.remove(p_code_key);
                            m_parse_progress_bars_map.remove(p_code_key);
                            m_parent_view_map.remove(p_code_key);
                        }

                        // Parse maps are not filled on this path because there is no local file to
                        // parse.
                        m_download_btn_map.put(p_code, holder.m_doc_lib_ite_img_btn_download);
                        m_download_btn_pause_map.put(p_code,holder.m_doc_lib_ite_img_btn_download_pause);
                        m_progress_bars_map.put(p_code, holder.m_doc_lib_ite_layout_download);
                        m_parent_view_map.put(p_code,view);
                    }
                    else{
                        String p_code_key = null ;
                        if(m_download_btn_map.containsValue(holder.m_doc_lib_ite_img_btn_download)) {
                            for (Map.Entry<String, ImageView> entry : m_download_btn_map.entrySet()) {
                                if (entry.getValue().equals(holder.m_doc_lib_ite_img_btn_download)) {
                                    p_code_key = entry.getKey();
                                }
                            }
                        }
                        // Same clean-up as the p_code branch, for a cell now keyed by its local
                        // path.
                        if(p_code_key != null ) {//移除该控件之前绑定的旧键
                            m_download_btn_map.remove(p_code_key);
                            m_download_btn_pause_map.remove(p_code_key);
                            m_progress_bars_map.remove(p_code_key);
                            m_download_btn_parse_map.remove(p_code_key);
                            m_parse_progress_bars_map.remove(p_code_key);
                            m_parent_view_map.remove(p_code_key);
                        }
                        m_progress_bars_map.put(m_file_path, holder.m_doc_lib_ite_layout_download);
                        m_download_btn_map.put(m_file_path, holder.m_doc_lib_ite_img_btn_download);
                        m_download_btn_pause_map.put(m_file_path,holder.m_doc_lib_ite_img_btn_download_pause);
                        m_parent_view_map.put(m_file_path,view);
                    }

                    // Parse widgets are registered only with a real path, so updateProgress finds
                    // no parse button for remote-only documents.
                    if(m_file_path != null && m_file_path.length() > 0)
                    {
                        m_download_btn_parse_map.put(m_file_path,holder.m_doc_lib_ite_img_btn_download_parse);
                        m_parse_progress_bars_map.put(m_file_path,holder.m_doc_lib_ite_layout_parse_download);
                    }
                    
                    // Document cells hide the add marker and the four-thumbnail grid that folder
                    // and add cells use.
                    holder.m_doc_lib_ite_add.setVisibility(View.GONE);
                    holder.m_doc_lib_ite_gird.setVisibility(View.INVISIBLE);
                    // Both branches set the same visibilities and make the same m_setCoverView
                    // call, which then decides whether the real image or the title overlay is
                    // shown.
                    if(m_file_path !=null && m_file_path.length() != 0) {
                        holder.m_doc_lib_ite_image.setVisibility(View.INVISIBLE);
                        holder.m_doc_lib_ite_title_on_cover.setVisibility(View.VISIBLE);
                        holder.m_doc_lib_ite_title_on_cover_board.setVisibility(View.INVISIBLE);
                        holder.m_doc_lib_ite_s_format.setVisibility(View.GONE);
                        m_setCoverView(lib.getM_doc(),holder.m_doc_lib_ite_image,holder.m_doc_lib_ite_image_bg,holder.m_doc_lib_ite_s_format,holder.m_doc_lib_ite_title_on_cover);

                    }
                    else{
                        holder.m_doc_lib_ite_image.setVisibility(View.INVISIBLE);
                        holder.m_doc_lib_ite_title_on_cover.setVisibility(View.VISIBLE);
                        holder.m_doc_lib_ite_title_on_cover_board.setVisibility(View.INVISIBLE);
                        holder.m_doc_lib_ite_s_format.setVisibility(View.GONE);

                        m_setCoverView(lib.getM_doc(),holder.m_doc_lib_ite_image,holder.m_doc_lib_ite_image_bg,holder.m_doc_lib_ite_s_format,holder.m_doc_lib_ite_title_on_cover);

                    }

                    // 设置状态
                    if (lib.getM_doc().getM_read_date() == null) {
                        holder.m_doc_lib_ite_date.setText("");
                        holder.m_doc_lib_ite_date.setVisibility(View.GONE);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        holder.m_doc_lib_ite_date.setText(sdf.format(lib.getM_doc().getM_read_date()));
                        holder.m_doc_lib_ite_date.setVisibility(View.VISIBLE);
                    }
                    // A page of -1 gives an unread label. Local txt files without a p_code label
                    // the count as characters (字数); everything else labels it as pages.
                    if (lib.getM_doc().getPage() == -1) {
                        if (lib.getM_doc().getPagecount() > 0) {
                            if ("txt".equalsIgnoreCase(lib.getM_doc().getDocformat()) && (p_code == null || p_code.length() == 0)) {
                                holder.m_doc_lib_ite_state.setText("字数:" + lib.getM_doc().getPagecount() + " 未读");
                            } else {
                                holder.m_doc_lib_ite_state.setText("页数:" + lib.getM_doc().getPagecount() + " 未读");
                            }
                        } else {
                            holder.m_doc_lib_ite_state.setText("未读");
                        }
                    } else {
                        if (lib.getM_doc().getPagecount() > 0) {
                            // Page is treated as zero-based: page 4 of 20 gives (4+1)*100/20 = 25,
                            // shown as "已读25.0%". With a page count of 0 the state text is left
                            // unchanged, so it keeps whatever the recycled cell showed.
                            float p = ((float) ((lib.getM_doc().getPage() + 1) * 100.0 / lib.getM_doc().getPagecount()));
                            String pp = new DecimalFormat("#0.0").format(p);
                            holder.m_doc_lib_ite_state.setText("页数:" + lib.getM_doc().getPagecount() + " 已读" + pp + "%");
                        }
                    }
                    holder.m_doc_lib_ite_title.setText(lib.getM_doc().getTitle());
                }

            } else if (lib != null && lib.getM_type() == M_Lib.TYPE_DIR) {//收藏夹分组

                // Folders never show transfer widgets, and their cell is unregistered below so
                // updateProgress skips it.
                holder.m_doc_lib_ite_img_btn_download.setVisibility(View.GONE);
                holder.m_doc_lib_ite_img_btn_download_parse.setVisibility(View.GONE);
                holder.m_doc_lib_ite_img_btn_download_pause.setVisibility(View.GONE);
                holder.m_doc_lib_ite_layout_download.setVisibility(View.GONE);
                holder.m_doc_lib_ite_layout_parse_download.setVisibility(View.GONE);

                String p_code_key = null ;
                if(m_download_btn_map.containsValue(holder.m_doc_lib_ite_img_btn_download)) {
                    for (Map.Entry<String, ImageView> entry : m_download_btn_map.entrySet()) {
                        if (entry.getValue().equals(holder.m_doc_lib_ite_img_btn_download)) {
                            p_code_key = entry.getKey();
                        }
                    }
                }
                if(p_code_key != null ) {//移除该控件之前绑定的旧键
                    m_download_btn_map.remove(p_code_key);
                    m_download_btn_pause_map.remove(p_code_key);
                    m_download_btn_parse_map.remove(p_code_key);
                    m_progress_bars_map.remove(p_code_key);
                    m_parse_progress_bars_map.remove(p_code_key);
                    m_parent_view_map.remove(p_code_key);
                }

                holder.m_doc_lib_ite_add.setVisibility(View.GONE);
                holder.m_doc_lib_ite_image.setVisibility(View.INVISIBLE);
                holder.m_doc_lib_ite_title_on_cover.setVisibility(View.INVISIBLE);
                holder.m_doc_lib_ite_title_on_cover_board.setVisibility(View.INVISIBLE);
                holder.m_doc_lib_ite_gird.setVisibility(View.VISIBLE);
                holder.m_doc_lib_ite_s_format.setVisibility(View.GONE);

                holder.m_doc_lib_ite_title.setText(lib.getM_name());
                holder.m_doc_lib_ite_date.setText("");
                holder.m_doc_lib_ite_state.setText("");
                // Folders always use the bordered drawable as background, with no API-level check,
                // unlike the add tile and real covers.
                Picasso.with(m_ctx).load(R.drawable.bg_gray_line_white_board).into(holder.m_doc_lib_ite_image_bg);


                // All four slots are hidden first, then one is shown per image for at most the
                // first four images, and extra images are ignored. With a null image list the
                // slots keep the visibility they had from the earlier bind.
                if(lib.getM_images()!=null)
                {
                    holder.m_doc_lib_ite_pic_1.setVisibility(View.INVISIBLE);
                    holder.m_doc_lib_ite_pic_2.setVisibility(View.INVISIBLE);
                    holder.m_doc_lib_ite_pic_3.setVisibility(View.INVISIBLE);
                    holder.m_doc_lib_ite_pic_4.setVisibility(View.INVISIBLE);
                    for(int i = 0 ; i < lib.getM_images().size() ; i++)
                    {
                        if(i==0)
                        {
                            holder.m_doc_lib_ite_pic_1.setVisibility(View.VISIBLE);
                            // Passes null as the format-icon view because thumbnails have no
                            // format badge.
                            m_setCoverView(lib.getM_images().get(i),holder.m_doc_lib_ite_image_1,holder.m_doc_lib_ite_image_bg_1,null,holder.m_doc_lib_ite_title_on_cover_1);
                        }
                        if(i==1)
                        {
                            holder.m_doc_lib_ite_pic_2.setVisibility(View.VISIBLE);
                            m_setCoverView(lib.getM_images().get(i),holder.m_doc_lib_ite_image_2,holder.m_doc_lib_ite_image_bg_2,null,holder.m_doc_lib_ite_title_on_cover_2);
                        }
                        if(i==2)
                        {
                            holder.m_doc_lib_ite_pic_3.setVisibility(View.VISIBLE);
                            m_setCoverView(lib.getM_images().get(i),holder.m_doc_lib_ite_image_3,holder.m_doc_lib_ite_image_bg_3,null,holder.m_doc_lib_ite_title_on_cover_3);
                        }
                        if(i==3)
                        {
                            holder.m_doc_lib_ite_pic_4.setVisibility(View.VISIBLE);
                            m_setCoverView(lib.getM_images().get(i),holder.m_doc_lib_ite_image_4,holder.m_doc_lib_ite_image_bg_4,null,holder.m_doc_lib_ite_title_on_cover_4);
                        }
                    }
                }

            } else if (lib != null && lib.getM_type() == 2) {//新建收藏夹
                // Add tile: only the add marker and an empty background; all text is cleared and
                // the thumbnail slots are hidden so nothing from a recycled folder cell remains.
                holder.m_doc_lib_ite_add.setVisibility(View.VISIBLE);
                holder.m_doc_lib_ite_image.setVisibility(View.INVISIBLE);
                // With the unparsed SDK case (m_version -1) this takes the drawable branch.
                if (m_version >= Build.VERSION_CODES.LOLLIPOP) {
                    Picasso.with(m_ctx).load(R.mipmap.icon_doc_bg_default).into(holder.m_doc_lib_ite_image_bg);
                } else {
                    Picasso.with(m_ctx).load(R.drawable.bg_gray_line_white_board).into(holder.m_doc_lib_ite_image_bg);

                }
                holder.m_doc_lib_ite_title_on_cover.setVisibility(View.INVISIBLE);
                holder.m_doc_lib_ite_title_on_cover_board.setVisibility(View.INVISIBLE);
                holder.m_doc_lib_ite_gird.setVisibility(View.VISIBLE);
                holder.m_doc_lib_ite_s_format.setVisibility(View.GONE);

                holder.m_doc_lib_ite_title.setText("");
                holder.m_doc_lib_ite_date.setText("");
                holder.m_doc_lib_ite_state.setText("");


                holder.m_doc_lib_ite_pic_1.setVisibility(View.INVISIBLE);
                holder.m_doc_lib_ite_pic_2.setVisibility(View.INVISIBLE);
                holder.m_doc_lib_ite_pic_3.setVisibility(View.INVISIBLE);
                holder.m_doc_lib_ite_pic_4.setVisibility(View.INVISIBLE);

            }
        }
	}


    private void m_handleOnlineLibState(M_Lib lib, ViewHolder holder) {
        // Hides all five transfer widgets and nothing else, the same result as the other
        // non-selected branches in convert.
        m_hide_all_btn(holder.m_doc_lib_ite_img_btn_download,holder.m_doc_lib_ite_img_btn_download_pause,holder.m_doc_lib_ite_img_btn_download_parse,holder.m_doc_lib_ite_layout_download,holder.m_doc_lib_ite_layout_parse_download);

    }

    /**
     * Re-reads COVER_MODE; the cells change only when the caller triggers a rebind.
     */
    public void initCoverMode(){
        this.m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS",
                Activity.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

    public boolean isM_selected_mode() {
        return m_selected_mode;
    }

    /**
     * Only stores the flag; the grid changes at the next bind, and updateProgress also checks it
     * to hide transfer widgets.
     */
    public void setM_selected_mode(boolean m_selected_mode) {
        this.m_selected_mode = m_selected_mode;
    }

    public boolean isM_delete_mode() {
        return m_delete_mode;
    }

    /**
     * Only stores the flag; delete buttons appear or disappear at the next bind.
     */
    public void setM_delete_mode(boolean m_delete_mode) {
        this.m_delete_mode = m_delete_mode;
    }

    /**
     * Matches by p_code rather than object identity; every entry in the list and lib itself must
     * have a non-null document and p_code.
     */
    private boolean m_isContains(List<M_Lib> list, M_Lib lib) {

        for (M_Lib l : list) {
            if (l.getM_doc().getP_code().equals(lib.getM_doc().getP_code())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置封面相关
     * @param doc
     * @param doc_lib_ite_image
     * @param doc_lib_ite_image_bg
     * @param doc_lib_ite_s_format
     * @param doc_lib_ite_title_on_cover
     */
    private void m_setCoverView(M_DocLib doc, ImageView doc_lib_ite_image, ImageView doc_lib_ite_image_bg, ImageView doc_lib_ite_s_format, TextView doc_lib_ite_title_on_cover) {

        // A null document leaves the cell unchanged. With cover mode on or no image, the real
        // image is hidden and a cover is generated from p_id, a format badge and the title. A
        // missing format is set to "pdf" on the document object itself, so it stays changed after
        // this call.
        if(doc != null)
        {
            if (m_cover_mode || doc.getImage() == null || doc.getImage().length() == 0) {
                doc_lib_ite_image.setVisibility(View.INVISIBLE);
                M_CoverUtil.m_setCover(m_ctx,doc.getP_id(),doc_lib_ite_image);
                if(doc.getDocformat() == null)
                {
                    doc.setDocformat("pdf");
                }
                M_FormatIconUtil.m_setFormatIconSquareS(m_ctx, doc_lib_ite_s_format, doc.getDocformat());
                M_FormatIconUtil.m_setFormatIconRectCover(m_ctx, doc_lib_ite_image_bg, doc.getDocformat());

                doc_lib_ite_title_on_cover.setText(doc.getTitle());
                doc_lib_ite_title_on_cover.setVisibility(View.VISIBLE);
            } else {
                doc_lib_ite_image.setVisibility(View.VISIBLE);
                // 设置真的封面
                if (doc.getM_file_path() != null && doc.getM_file_path().length() >0 && (!M_BaseUtil.m_need_analysis_of_network(doc.getDocformat()))) {
                    if (doc.getImage().startsWith("https") || doc.getImage().startsWith("http")) {
                        Picasso.with(m_ctx).load(doc.getImage()).into(doc_lib_ite_image);
                    } else {
                        Picasso.with(m_ctx).load("file://" + doc.getImage()).into(doc_lib_ite_image);
                    }

                } else {
                    if (doc.getImage().startsWith("https") || doc.getImage().startsWith("http")) {
                        Picasso.with(m_ctx).load(doc.getImage()).into(doc_lib_ite_image);
                    } else {
                        Picasso.with(m_ctx).load(M_AppContext.getPngRoot()+ doc.getImage()).into(doc_lib_ite_image);
                    }
                }

                doc_lib_ite_title_on_cover.setVisibility(View.GONE);
                // With a real cover, the format-coloured background from the generated branch is
                // replaced by the plain default background.
                if (m_version >= Build.VERSION_CODES.LOLLIPOP) {
                    Picasso.with(m_ctx).load(R.mipmap.icon_doc_bg_default).into(doc_lib_ite_image_bg);
                } else {
                    Picasso.with(m_ctx).load(R.drawable.bg_gray_line_white_board).into(doc_lib_ite_image_bg);

                }
            }
        }
    }
    /**
     * 设置封面相关(收藏夹中封面显示)
     * @param doc_lib
     * @param doc_lib_ite_image
     * @param doc_lib_ite_image_bg
     * @param doc_lib_ite_s_format
     * @param doc_lib_ite_title_on_cover
     */
    private void m_setCoverView(M_LibImage doc_lib, ImageView doc_lib_ite_image, ImageView doc_lib_ite_image_bg, ImageView doc_lib_ite_s_format, TextView doc_lib_ite_title_on_cover) {

        if(doc_lib != null)
        {
            // Same choice as the document overload, but with cover mode on and an image present it
            // still loads that image into the hidden view. The generated cover here is only the
            // format icons and the folder-item name.
            if (m_cover_mode || doc_lib.getM_image() == null || doc_lib.getM_image().length() == 0) {
                doc_lib_ite_image.setVisibility(View.INVISIBLE);
                Picasso.with(m_ctx).load(doc_lib.getM_image() == null || doc_lib.getM_image().length() == 0 ? null : doc_lib.getM_image()).into(doc_lib_ite_image);
                if(doc_lib.getM_docformat() == null)
                {
                    doc_lib.setM_docformat("pdf");
                }
                M_FormatIconUtil.m_setFormatIconSquareS(m_ctx, doc_lib_ite_s_format, doc_lib.getM_docformat());
                M_FormatIconUtil.m_setFormatIconRectCover(m_ctx, doc_lib_ite_image_bg, doc_lib.getM_docformat());

                doc_lib_ite_title_on_cover.setText(doc_lib.getM_name());
                doc_lib_ite_title_on_cover.setVisibility(View.VISIBLE);
            } else {
                // 设置真的封面
                doc_lib_ite_image.setVisibility(View.VISIBLE);
                Picasso.with(m_ctx).load(doc_lib.getM_image()).into(doc_lib_ite_image);
                doc_lib_ite_title_on_cover.setVisibility(View.GONE);
                if (m_version >= Build.VERSION_CODES.LOLLIPOP) {
                    Picasso.with(m_ctx).load(R.mipmap.icon_doc_bg_default).into(doc_lib_ite_image_bg);
                } else {
                    Picasso.with(m_ctx).load(R.drawable.bg_gray_line_white_board).into(doc_lib_ite_image_bg);

                }
            }
        }
    }


    public void m_startReader(M_DocLib m_doc) {
    	// Delegates to the two-argument form with a null view.
    	m_startReader(m_doc,null);
    }
    /**
     * 开始阅读
     *
     * @param m_doc
     */
    public void m_startReader(M_DocLib m_doc,View view) {
        // Checks in order: permission request pending, analytics event, click guard, null
        // document, empty format. Any of them stops here, so a context that is not an
        // M_BaseActivity never opens anything.
        if (m_ctx instanceof M_BaseActivity) {
            if (((M_BaseActivity) m_ctx).m_isNeedRequestPermission()) {//权限判断
                return;
            }
            MobclickAgent.onEvent(m_ctx, "docs_doc_click");//事件统计
            if (M_AppContext.isClicking()) {
                return;
            }
            if (m_doc == null) {
                M_Toast.showToast(m_ctx, "文档信息有误");
                return;
            }
            String m_file_path = m_doc.getM_file_path();//本地文件
            String docformat = m_doc.getDocformat();

            if (docformat == null || docformat.length() == 0) {
                M_Toast.showToast(m_ctx, "文档信息有误");
                return;
            }else{
                // Lower-cased here only for the network-analysis check; m_openDoc lower-cases the
                // format again on its own.
                docformat = docformat.toLowerCase();
            }

            // Opens directly when there is no local file or the format needs no online analysis.
            // Otherwise the local file needs server parsing, which requires login and then either
            // a known p_id or a new parse upload.
            if (m_file_path == null || m_file_path.length() == 0 ||!M_BaseUtil.m_need_analysis_of_network(docformat)) {
                m_openDoc(m_doc);
            }else{//本地文件需要在线解析
                if (M_AppContext.isDefaultUser()) {
                    M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(m_ctx);
                    builder.setMessage("您尚未登录\n登录后，可以使用在线文档解析功能");
                    builder.create().show();
                    return;
                }

                // A non-empty p_id means the server already knows the document, so it is opened
                // through m_show_doc_state instead of being uploaded again.
                if (m_doc.getP_id() != null && !"".equals(m_doc.getP_id())) {
                    m_show_doc_state(m_doc);
                    return;
                }
				M_ZLog.log("需要转码的文档，格式为：" + docformat);
                if (M_BaseUtil.isNetworkAvailable()) {
                    M_Toast.showToast(m_ctx, "文档正在解析，请稍候打开", Toast.LENGTH_SHORT);

                    if (m_doc != null) {
                        // Wraps the document as an M_Doc, copies its image and builds an upload
                        // record with the current user's name and the local path. It hands this to
                        // the host through m_startParse; the document is not opened here, only the
                        // toast tells the user to retry later.
                        M_Doc doc = new M_Doc(m_doc);
                        doc.setImage(m_doc.getImage());

                        MobclickAgent.onEvent(m_ctx, "reader_detail_download_click");// 点击下载
                        
                        M_DocUpload document = new M_DocUpload(doc);
                        document.setUsername(M_AppContext.getM_user().getUsername());
                        document.setM_file_path(m_doc.getM_file_path());
                        m_docGridOperation.m_startParse(document);
                    }
                }else{
                    M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * mobi转成epub
     * @param m_doc
     */
    private void mobiToEpub(M_DocLib m_doc) {
        // The output name comes from the title's hashCode. For a hash of 12345, f is
        // CACHE_BOOK_DIR/12345 and outUriPath is that path followed by "12345.epub", so
        // CACHE_BOOK_DIR/1234512345.epub. That file is both the cache check and the path passed to
        // the reader.
        String filePath = m_doc.getM_file_path();
        int fileName = m_doc.getTitle().hashCode();
        File f = new File(M_CacheZipUtils.CACHE_BOOK_DIR.getPath(), fileName + "");
        String outUriPath = f.getPath() + fileName + ".epub";

        File outFile = new File(outUriPath);

        Intent pdfIntent = new Intent(m_ctx, M_MuPDFActivity.class);
        pdfIntent.setAction(Intent.ACTION_VIEW);
        pdfIntent.putExtra("isMobiToEpub", true);//是否需要转码
        pdfIntent.putExtra("outUriPath", outUriPath);//转码后的路径
        pdfIntent.putExtra("format", "epub");
        pdfIntent.setData(Uri.parse(filePath));//原文件的路径
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pdfIntent.putExtra("p_id", m_doc.getP_id());
        pdfIntent.putExtra("p_code", m_doc.getP_code());
        pdfIntent.putExtra("local_path", filePath);

        // An existing output file is treated as a finished conversion and opened at once.
        if (!outFile.exists()) {

            // The wait dialog is only created when getM_last_modified() exceeds 18*1024*1024 =
            // 18,874,368; otherwise the field keeps whatever dialog it held before.
            if (m_doc.getM_last_modified() > 18 * 1024 * 1024) {//超过18M,显示转码的提示
                this.dialog = new M_MobiToEpubLoadDialog();
                this.dialog.show(m_ctx.getSupportFragmentManager(), "M_MobiToEpubLoadDialog");
            }


            // A background thread waits 800 ms, converts into the CACHE_BOOK_DIR/<hash> path and
            // then starts the reader and dismisses the dialog from that same thread. An interrupt
            // is rethrown unchecked and ends the thread without opening anything.
            Thread mThread = new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(800);
                        LibMobi.convertToEpub(filePath, new File(M_CacheZipUtils.CACHE_BOOK_DIR.getPath(), fileName + "").getPath());
                        m_ctx.startActivity(pdfIntent);
                        if (dialog != null) dialog.dismiss();

                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            mThread.start();
        } else {
            m_ctx.startActivity(pdfIntent);
        }
        M_ZLog.e("mobi 跳转了");

    }

    /**
     * Shared by both conversions: each stores the dialog it shows here, and the completion paths
     * dismiss whatever this field holds at that moment.
     */
    private M_MobiToEpubLoadDialog dialog;

    /**
     * Converts a markdown file to CACHE_BOOK_DIR/<title>.pdf and opens the result in the MuPDF
     * activity, with the same transcode flag as mobi plus isShowPostil and no format extra. An
     * existing PDF of that title is reused without converting.
     */
    private void mdToPdf(M_DocLib m_doc) {
        String filePath = m_doc.getM_file_path();
        String fileName = m_doc.getTitle();
        String outDir = new File(M_CacheZipUtils.CACHE_BOOK_DIR.getPath()).getPath();
        File f = new File(outDir + "/" + fileName + ".pdf");

        Intent pdfIntent = new Intent(m_ctx, M_MuPDFActivity.class);
        pdfIntent.setAction(Intent.ACTION_VIEW);
        pdfIntent.putExtra("isMobiToEpub", true);//是否需要转码
        pdfIntent.putExtra("isShowPostil", true);
        pdfIntent.putExtra("outUriPath", f.getPath());//转码后的路径
        pdfIntent.setData(Uri.parse(filePath));//原文件的路径
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pdfIntent.putExtra("p_id", m_doc.getP_id());
        pdfIntent.putExtra("p_code", m_doc.getP_code());
        pdfIntent.putExtra("local_path", filePath);

        //如果存在当前文件，就不需要进行运算了
        if (!f.exists()) {
            this.dialog = new M_MobiToEpubLoadDialog();
            this.dialog.show(m_ctx.getSupportFragmentManager(), "M_MobiToEpubLoadDialog");
            try {
                // The dialog is always shown for md. Success opens the reader and dismisses the
                // dialog; onException only dismisses it, so nothing opens.
                M_FileFactory.produce(m_ctx, new File(filePath), outDir, fileName, new M_FileFactory.OnFileCallBack() {
                    @Override
                    public void onSuccess(File file) {
                        m_ctx.startActivity(pdfIntent);
                        if (dialog != null) dialog.dismiss();
                    }

                    @Override
                    public void onException() {
                        if (dialog != null) dialog.dismiss();
                    }
                });
            } catch (FileNotFoundException e) {
                // Both checked exceptions from produce are rethrown unchecked on the caller's
                // thread.
                throw new RuntimeException(e);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

        } else {
            m_ctx.startActivity(pdfIntent);
        }
    }

	 /**
     * 打开文档
     * 
     * @param m_doc
     */
	private void m_openDoc(final M_DocLib m_doc) {
        String m_file_path = m_doc.getM_file_path();//本地文件
        // getDocformat must be non-null here; m_startReader checks that before calling, and other
        // callers of m_show_doc_state must do the same.
        String docformat = m_doc.getDocformat().toLowerCase();
        Gson gson = new Gson();
        String jsonStr = gson.toJson(m_doc);
        M_ZLog.e("M_DocLib------>"+jsonStr);
        M_ZLog.log("本地文件路径为：" + m_file_path);
        
        M_ZLog.e("刚进入openDoc");
        Intent intent;
        // Conversions run first and return, so mobi and md never reach the reader selection below;
        // the md test matches any format ending in "md".
        if(M_FileManageTools.isMobiToEpub(m_doc.getDocformat())) {
            mobiToEpub(m_doc);
            return;
        }else if(docformat.toLowerCase().endsWith("md")){
            mdToPdf(m_doc);
            return;
        }
		M_ZLog.e("刚进入openDoc2");
		// Only txt files without a valid p_code use the text reader; a txt with a p_code goes to
		// MuPDF like every other format.
		if(docformat.toLowerCase().endsWith("txt") && !M_BaseUtil.m_isP_code(m_doc.getP_code()))
		{
			intent = new Intent(m_ctx,M_TxtReaderActivity.class);
		}else{
			intent = new Intent(m_ctx,M_MuPDFActivity.class);
		}
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        M_ZLog.log("p_code="+m_doc.getP_code());
		// xdf opens its local path directly and is the only branch here that adds the format
		// extra.
		if("xdf".equalsIgnoreCase(m_doc.getDocformat()))
		{
			Uri uri = Uri.parse(m_doc.getM_file_path());
			intent.putExtra("format", m_doc.getDocformat());

			intent.setData(uri);
		}
		else if (M_BaseUtil.m_isP_code(m_doc.getP_code())) {//有p_code
            Uri uri = null;
        	// With a valid p_code, anything other than a local pdf opens the cached file. For a
        	// save path "/s" and p_code "abc", that is "/s/doc88/cache/abc/doc.ybs"; a local pdf
        	// opens its own path instead.
        	if(m_doc.getM_file_path()==null||m_doc.getM_file_path().length()==0|| !m_doc.getDocformat().toLowerCase().equals("pdf"))
			{
				String dest_dir = M_AppContext.getSavePath()+File.separator+"doc88"+File.separator+"cache"+File.separator+m_doc.getP_code()+File.separator;
				uri = Uri.parse(dest_dir+"doc.ybs");

			}else{
				uri = Uri.parse(m_file_path);
			}
            intent.setData(uri);

		}else if (m_doc.getP_id() != null && m_doc.getP_id().length()>0) {

            // Only a p_id is known, so the p_code is looked up over the network before opening.
            // The first returned object's p_code is stored on the document, the cached doc.ybs
            // path is opened, and the document row is updated in the database. An empty array, a
            // JSON error or a failed request opens nothing.
            M_Doc88Api.m_pidToPcode(m_doc.getP_id(), new M_RequestCallBack<String>() {

                @Override
                public void onSuccess(String content) {
                    try {
                        JSONArray jsonObjectList = new JSONArray(content);
                        if (jsonObjectList.length()>0) {
                           JSONObject jsonObject  =  jsonObjectList.getJSONObject(0);
                            m_doc.setP_code(M_JsonUtil.m_getString(jsonObject, "p_code"));
                            Intent intent = new Intent(m_ctx, M_MuPDFActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            String dest_dir = M_AppContext.getSavePath()+File.separator+"doc88"+File.separator+"cache"+File.separator+m_doc.getP_code()+File.separator;
                            Uri uri = Uri.parse(dest_dir+"doc.ybs");
                            intent.putExtra("p_id", m_doc.getP_id());
                            intent.putExtra("p_code", m_doc.getP_code());
                            intent.putExtra("local_path", m_file_path);
                            intent.setData(uri);
                            m_ctx.startActivity(intent);
                            try {
                                M_AppContext.getDbUtils().update(m_doc);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                }
            });
            // Returns before the shared extras and startActivity, because the callback builds and
            // starts its own intent.
            return;
        } else{
            // Fallback for a document with neither a valid p_code nor a p_id: the local path
            // becomes the intent data.
            Uri uri  = Uri.parse(m_file_path);
            M_ZLog.log("uri解析之后，路径为"+uri.getPath());
            intent.setData(uri);
        }
        // Shared by the xdf, p_code and local-path branches; the lookup branch adds the same three
        // extras itself.
        intent.putExtra("p_id", m_doc.getP_id());
        intent.putExtra("p_code", m_doc.getP_code());
		intent.putExtra("local_path", m_file_path);
        m_ctx.startActivity(intent);
	}
  
    /**
     * m_show_doc_state(打开文档)
     * 
     * @param m_doc
     */
    public void m_show_doc_state(M_DocLib m_doc) {
		// Forwards straight to m_openDoc with no extra check.
		m_openDoc(m_doc);
		return;
    }
  
	
    /**
     * Plain field bag filled anew on each convert call; it is not cached on the cell view.
     */
    class ViewHolder {
        ImageView m_doc_lib_ite_image_bg, m_doc_lib_ite_image,
        m_doc_lib_ite_s_format,m_doc_lib_ite_image_bg_1, m_doc_lib_ite_image_1,m_doc_lib_ite_image_bg_2, m_doc_lib_ite_image_2,m_doc_lib_ite_image_bg_3, m_doc_lib_ite_image_3,m_doc_lib_ite_image_bg_4, m_doc_lib_ite_image_4,m_doc_lib_ite_img_btn_download,m_doc_lib_ite_img_btn_download_parse,m_doc_lib_ite_choose_btn,m_doc_lib_ite_img_btn_download_pause;
        TextView m_doc_lib_ite_date, m_doc_lib_ite_state, m_doc_lib_ite_title,m_doc_lib_ite_title_on_cover,m_doc_lib_ite_title_on_cover_board,m_doc_lib_ite_title_on_cover_1, m_doc_lib_ite_title_on_cover_board_1,m_doc_lib_ite_title_on_cover_2, m_doc_lib_ite_title_on_cover_board_2,m_doc_lib_ite_title_on_cover_3, m_doc_lib_ite_title_on_cover_board_3,m_doc_lib_ite_title_on_cover_4, m_doc_lib_ite_title_on_cover_board_4;
        LinearLayout m_doc_lib_ite_bottom,m_doc_lib_ite_gird;
        FrameLayout m_doc_lib_ite_layout_download,m_doc_lib_ite_layout_parse_download;
        RelativeLayout m_doc_lib_ite_pic_1,m_doc_lib_ite_pic_2,m_doc_lib_ite_pic_3,m_doc_lib_ite_pic_4;
        View m_doc_lib_ite_delete_btn,m_doc_lib_ite_add;
    }

    /**
     * m_hide_all_btn(隐藏所有的按钮)
     *
     * @param download_btn
     * @param pause_btn
     * @param parse_btn
     * @param progress_bar
     * @param parse_progress_bar
     */
    private void m_hide_all_btn(ImageView download_btn,ImageView pause_btn,ImageView parse_btn,FrameLayout progress_bar,FrameLayout parse_progress_bar) {
        // Each widget is checked for null because updateProgress passes widgets that may not be
        // registered for the document.
        if (download_btn != null)
            download_btn.setVisibility(View.GONE);
        if (parse_btn != null)
            parse_btn.setVisibility(View.GONE);
        if (pause_btn != null)
            pause_btn.setVisibility(View.GONE);
        if (progress_bar != null)
            progress_bar.setVisibility(View.GONE);
        if (parse_progress_bar != null)
            parse_progress_bar.setVisibility(View.GONE);
    }

    /**
     * m_download_not_view_show(显示未开始 或等待中的view)
     *
     * @param btn
     * @param btn_pause
     * @param btn_parse
     * @param progress_bar
     * @param parse_progress_bar
     */
    private void m_download_not_view_show(ImageView btn,ImageView btn_pause,ImageView btn_parse,FrameLayout progress_bar,FrameLayout parse_progress_bar) {
        // Shows only the main download button and hides pause, parse and both progress frames;
        // null widgets are skipped.
        if (btn != null)
            btn.setVisibility(View.VISIBLE);
        if (btn_pause != null) {
            btn_pause.setVisibility(View.GONE);
        }
        if (btn_parse != null) {
            btn_parse.setVisibility(View.GONE);
        }
        if (parse_progress_bar != null) {
        	parse_progress_bar.setVisibility(View.GONE);
        }
        if (progress_bar != null) {
            progress_bar.setVisibility(View.GONE);
        }
    }

    /**
     * m_download_ing_view_show(下载中 或上传中的按钮和进度条)
     *
     * @param btn
     * @param btn_pause
     * @param btn_parse
     * @param progress_bar
     * @param parse_progress_bar
     */
    private void m_download_ing_view_show(ImageView btn,ImageView btn_pause,ImageView btn_parse,FrameLayout progress_bar,FrameLayout parse_progress_bar) {
        // Shows the pause button and the download progress frame and hides the rest; null widgets
        // are skipped.
        if (btn != null)
            btn.setVisibility(View.GONE);
        if (btn_pause != null) {
            btn_pause.setVisibility(View.VISIBLE);
        }
        if (btn_parse != null) {
            btn_parse.setVisibility(View.GONE);
        }
        if (parse_progress_bar != null) {
            parse_progress_bar.setVisibility(View.GONE);
        }
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Implemented by the host screen; in this adapter only m_startParse is called, from
     * m_startReader.
     */
    public interface M_DocGridOperation {

        public void m_stopDownload(String p_code);

        public void m_startDownload(String p_code);
        
        public void m_stopUpload(M_DocUpload doc);
        
        public void m_startParse(M_DocUpload doc);
        public boolean m_isTheDocDownloading(String p_code);

        public boolean m_isTheDocDownloadWaiting(String p_code);
        
        public boolean m_isTheDocUploading(String p_code);

        public boolean m_isTheDocUploadWaiting(String p_code);
    }
  
    /**
     * Walks every document entry, finds its registered widgets by the same key rule convert uses
     * and redraws them. It touches views, so per Android's view rules it belongs on the main
     * thread. Only documents in download state 5 can have their parse widgets shown again; every
     * other processed entry ends with its transfer widgets hidden.
     */
    public void updateProgress(M_BgUploadDocService service) {
        if(m_libs!=null){
            for(int position = 0 ; position < m_libs.size() ; position ++) {
                if(m_libs.get(position)!=null&&m_libs.get(position).getM_type()==M_Lib.TYPE_DOC&&m_libs.get(position).getM_doc()!=null){
                    final M_DocLib m_doc_lib = m_libs.get(position).getM_doc();
                    final M_Lib m_lib = m_libs.get(position);

                    View view = null;
                    String p_code = m_doc_lib.getP_code();//文档的ID
                    String m_file_path = m_doc_lib.getM_file_path();//本地的路径

                    FrameLayout progress_bar = null;

                    FrameLayout parse_progress_bar = null;

                    ImageView download_btn = null;

                    ImageView download_btn_parse = null;

                    ImageView download_btn_pause = null;

                    if(m_parent_view_map!=null&&m_parent_view_map.size()>0)
                    {
                        // Key choice mirrors convert: p_code when there is no local path, else the
                        // path, so the widgets found are those last bound for this document.
                        if(m_parent_view_map.containsKey(p_code) || m_parent_view_map.containsKey(m_file_path)){

                            if (p_code != null && p_code.length() > 0 && (m_file_path == null || m_file_path.length() == 0)) {
                                view = m_parent_view_map.get(p_code);

                                progress_bar = m_progress_bars_map.get(p_code);
                                download_btn = m_download_btn_map.get(p_code);
                                download_btn_pause = m_download_btn_pause_map.get(p_code);
                            }else{
                                view = m_parent_view_map.get(m_file_path);
                                progress_bar = m_progress_bars_map.get(m_file_path);
                                download_btn = m_download_btn_map.get(m_file_path);
                                download_btn_pause = m_download_btn_pause_map.get(m_file_path);
                            }
                        }
                    }

                    // Parse widgets are looked up by path on their own, so they can be found even
                    // when the other maps have no entry.
                    if(m_download_btn_parse_map.containsKey(m_file_path)) {
                        download_btn_parse = m_download_btn_parse_map.get(m_file_path);
                        parse_progress_bar = m_parse_progress_bars_map.get(m_file_path);
                    }

                    // In selection mode all found widgets are hidden, even for entries without
                    // registered progress frames.
                    if (m_selected_mode) {// 是否选中模式
                        // 隐藏下载相关按钮
                        m_hide_all_btn(download_btn,download_btn_pause,download_btn_parse,progress_bar,parse_progress_bar);
                    }else if(progress_bar ==null&&parse_progress_bar == null ){
                        // Entries with no registered progress frame at all, such as unbound
                        // documents, are skipped.
                        continue;
                    } else {
                        // 每次都隐藏其他按钮,只显示进度
                        m_hide_all_btn(download_btn,download_btn_pause,download_btn_parse,progress_bar,parse_progress_bar);
                        // Download state 4 or upload state 3 leaves everything hidden, matching
                        // what convert does for the same states.
                        if (m_lib.getM_download_state() == 4 || m_lib.getM_upload_state() == 3) {
                            if (download_btn_parse != null) {
                                download_btn_parse.setVisibility(View.GONE);
                            }
                            if (parse_progress_bar != null) {
                                parse_progress_bar.setVisibility(View.GONE);
                            }
                        } else if (m_lib.getM_download_state() == 5) {
                            Map<String,Float> m_progress_map = service.getM_upload_progress_map();
                            // A null or empty progress map leaves every widget hidden. A missing
                            // entry reads as -1 and shows the parse button again; 0 only logs and
                            // leaves everything hidden.
                            if(m_progress_map!=null&&m_progress_map.size()>0){
                                float upload_progress = -1;
                                if(m_progress_map.containsKey(m_file_path)){
                                    upload_progress =m_progress_map.get(m_file_path);
                                }
                                M_ZLog.log("upload_progress"+String.valueOf(upload_progress));
                                if(upload_progress == -1f){
                                    if(download_btn_parse!=null){
                                        download_btn_parse.setVisibility(View.VISIBLE);
                                    }
                                    if(parse_progress_bar!=null){
                                        parse_progress_bar.setVisibility(View.GONE);
                                    }
                                }else if(upload_progress == 0f){
                                    M_ZLog.log("上传完毕");
                                }
                                else{
                                    // 上传中
                                    if(download_btn_parse!=null){
                                        download_btn_parse.setVisibility(View.GONE);
                                    }

                                    if(parse_progress_bar!=null){
                                        parse_progress_bar.setVisibility(View.VISIBLE);
                                        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) parse_progress_bar.getLayoutParams();
                                        // The frame height is the cover height times the progress:
                                        // a 300 px cover at 0.4 gives 120 px. The frame's layout
                                        // params must be RelativeLayout.LayoutParams for this
                                        // cast.
                                        lp1.height = (int) (view.findViewById(R.id.doc_lib_ite_image).getHeight() * upload_progress);
                                        parse_progress_bar.setLayoutParams(lp1);
                                        parse_progress_bar.postInvalidate();

                                    }

                                    if(download_btn_parse!=null){
                                        // The parse button ends up hidden either way; the first
                                        // time it holds a non-animated drawable, parse_loading is
                                        // set and its animation started.
                                        if(download_btn_parse.getDrawable() instanceof AnimationDrawable){
                                            download_btn_parse.setVisibility(View.GONE);
                                        }else{
                                            download_btn_parse.setVisibility(View.GONE);
                                            // 引用资源
                                            download_btn_parse.setImageDrawable( ContextCompat.getDrawable(m_ctx,R.drawable.parse_loading));

                                            // 再次获取AnimationDrawable
                                            AnimationDrawable animationDrawable = (AnimationDrawable) download_btn_parse.getDrawable();

                                            //启动动画
                                            animationDrawable.start();

                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
