/*
 * Binds each stored download record to one row of a download list and turns taps on that row into
 * start, pause, transfer or open actions. convert reads the record's state (0 idle or paused, 1
 * downloading, 2 done) to pick which progress, speed, size and status views are shown, and whether
 * the row acts as a selectable checkbox or as a live control. Queueing, permission checks,
 * selection clicks and transfer are passed to the fragment given to the constructor. The selection
 * list is held by reference, and m_setSelectList swaps it and rebinds. Opening a finished row goes
 * through m_startReader to m_openDoc, which picks a reader activity and builds its data Uri,
 * sometimes only after a network lookup.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.fragment.M_DocDownloadDetailsFragment;
import com.bravizo.lib.model.db.M_DocDownload;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_DocDownloadListAdapter extends BaseQuickAdapter<M_DocDownload, BaseViewHolder>{


    /**
     * Taken from the fragment at construction; used for toasts, image loading, the preferences
     * read and starting reader activities.
     */
    Context m_ctx;
    private boolean m_select_mode = false;  //是否是批量处理模式

    /**
     * Rows whose record is found in this list by List.contains (so by equals) draw a checked box
     * in select mode; the adapter itself never adds to or removes from it.
     */
    private List<M_DocDownload> m_select_docs;
    /**
     * Set by initCoverMode; when true, every row shows the format icon and no image is loaded.
     */
    private boolean m_cover_mode;   //是否是封面模式
    /**
     * Only used in the header text of a row flagged first-finished; it is set from outside and
     * never recomputed here, so callers must update it before rows are rebound.
     */
    private int m_downloadFinishCount = 0;

    M_DocDownloadDetailsFragment m_fragemnt;

    /**
     * The fragment must already have a context, since it is read here and used at once by
     * initCoverMode to open preferences.
     */
    public M_DocDownloadListAdapter(M_DocDownloadDetailsFragment fragemnt, List<M_DocDownload> data, List<M_DocDownload> select_docs){
        super(R.layout.list_doc_download_item, data);
        m_fragemnt = fragemnt;
        m_ctx = fragemnt.getContext();
        m_select_docs = select_docs;
        initCoverMode();
    }


    /**
     * Called by the base adapter for each bound row. Every view is looked up again on each call,
     * so the inner ViewHolder is a local bundle, not a cache. Recycled views keep what an earlier
     * row set, which is why the state branches below set visibility both ways.
     */
    @Override
    protected void convert(final BaseViewHolder m_helper, final M_DocDownload m_doc) {

        View view = m_helper.getConvertView();
        ViewHolder m_holder = new ViewHolder();
        m_holder.m_doc_download_list_ite_image = (ImageView)view.findViewById(R.id.doc_download_list_ite_image);
        m_holder.m_doc_download_list_ite_image_bg= (ImageView)view.findViewById(R.id.doc_download_list_ite_image_bg);
        m_holder.m_doc_download_list_ite_title = (TextView)view.findViewById(R.id.doc_download_list_ite_title);
        m_holder.m_doc_download_ite_progressbar = (ProgressBar)view.findViewById(R.id.doc_download_ite_progressbar);
        m_holder.m_doc_download_list_ite_state_txt = (TextView)view.findViewById(R.id.doc_download_list_ite_state_txt);
        m_holder.m_doc_download_list_ite_download_speed = (TextView)view.findViewById(R.id.doc_download_list_ite_download_speed);
        m_holder.m_doc_download_list_ite_download_count = (TextView)view.findViewById(R.id.doc_download_list_ite_download_count);
        m_holder.m_doc_download_list_ite_doc_size = (TextView)view.findViewById(R.id.doc_download_list_ite_doc_size);

        m_holder.m_doc_download_list_ite_check_box_area = (LinearLayout) view.findViewById(R.id.doc_download_list_ite_check_box_area);
        m_holder.m_doc_download_list_ite_check_box =   (ImageView)view.findViewById(R.id.doc_download_list_ite_check_box);
        m_holder.m_doc_download_list_ite_state =   (ImageView)view.findViewById(R.id.doc_download_list_ite_state);

        m_holder.m_doc_download_list_ite_image = (ImageView)view.findViewById(R.id.doc_download_list_ite_image);
        m_holder.m_doc_download_list_ite_image_bg= (ImageView)view.findViewById(R.id.doc_download_list_ite_image_bg);
        m_holder.m_doc_download_list_ite_title = (TextView)view.findViewById(R.id.doc_download_list_ite_title);
        m_holder.m_doc_download_list_ite_main_area = view.findViewById(R.id.doc_download_list_ite_main_area);

        m_holder.m_doc_download_finish_text = (TextView)view.findViewById(R.id.doc_download_finish_text);
        // Only a record flagged first-finished shows the header; with m_downloadFinishCount at 5
        // it reads 下载完成（5）.
        if(m_doc.isM_first_finished()) {

            m_holder.m_doc_download_finish_text.setVisibility(View.VISIBLE);
            m_helper.setText(R.id.doc_download_finish_text, "下载完成（" + m_downloadFinishCount + "）");
        } else {
            m_holder.m_doc_download_finish_text.setVisibility(View.GONE);
        }

        // 状态：0 未下载/暂停，1 下载中，2 下载完成
        if(m_doc.getM_state() != 2) {
            m_holder.m_doc_download_list_ite_doc_size.setVisibility(View.GONE);
            m_holder.m_doc_download_ite_progressbar.setVisibility(View.VISIBLE);
            m_holder.m_doc_download_list_ite_download_speed.setVisibility(View.VISIBLE);
            m_holder.m_doc_download_list_ite_download_count.setVisibility(View.VISIBLE);

            if(m_doc.getM_state() == 1) {
                // Shows "<current>/<total>", where current is the size of the partial file at
                // m_file_path and total is the recorded m_file_size, both formatted by
                // M_FileManageTools.
                String current__download_size = M_FileManageTools.m_countFileSize(m_doc.getM_file_path());
                String total_size = M_FileManageTools.m_countSize(m_doc.getM_file_size());
                m_holder.m_doc_download_list_ite_download_count.setText(current__download_size + "/" + total_size);
                m_holder.m_doc_download_list_ite_state_txt.setText("正在下载");
            } else {
                // Speed and count are blanked so a recycled row cannot show another download's
                // numbers while waiting.
                m_holder.m_doc_download_list_ite_download_speed.setText("");
                m_holder.m_doc_download_list_ite_download_count.setText("");
                m_holder.m_doc_download_list_ite_state_txt.setText("等待下载");
            }
        } else if (m_doc.getM_state() == 2) {
            // Finished rows swap progress, speed and count for the file size set at the end of
            // convert, and clear the status text.
            m_holder.m_doc_download_ite_progressbar.setVisibility(View.GONE);
            m_holder.m_doc_download_list_ite_download_speed.setVisibility(View.GONE);
            m_holder.m_doc_download_list_ite_download_count.setVisibility(View.GONE);
            m_holder.m_doc_download_list_ite_doc_size.setVisibility(View.VISIBLE);
            m_holder.m_doc_download_list_ite_state_txt.setText("");
        }

        if(m_select_mode) {
            // The state button is hidden and the checkbox is drawn from membership in
            // m_select_docs.
            m_holder.m_doc_download_list_ite_state.setVisibility(View.GONE);
            m_holder.m_doc_download_list_ite_check_box.setVisibility(View.VISIBLE);
            if(m_select_docs.contains(m_doc)) {
                m_holder.m_doc_download_list_ite_check_box.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                m_holder.m_doc_download_list_ite_check_box.setImageResource(R.mipmap.icon_check_box);
            }
            // Cleared and not clickable, so a tap on the row body reaches the item click that selects it.
            m_holder.m_doc_download_list_ite_main_area.setOnClickListener(null);
            m_holder.m_doc_download_list_ite_main_area.setClickable(false);
        } else {
            m_holder.m_doc_download_list_ite_check_box.setVisibility(View.GONE);
            m_holder.m_doc_download_list_ite_state.setVisibility(View.VISIBLE);
            // Only finished rows get the send icon here; rows in states 0 and 1 get their icons
            // from the checks after this if/else, which run in both modes.
            if(m_doc.getM_state() == 2) {
                m_holder.m_doc_download_list_ite_state.setImageResource(R.mipmap.icon_doc_download_send_doc);
            }
            // Captures this row's record and holder. The m_select_mode test inside covers a mode
            // switch made after this row was bound but before it was rebound.
            m_holder.m_doc_download_list_ite_state.setOnClickListener(new View.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(View v) {
                                                                              if(m_select_mode) { //在选择模式下
                                                                                  m_fragemnt.m_onSelectBoxClick(m_helper.getAdapterPosition()); //响应选择框的点击事件
                                                                              } else {
                                                                                  // A finished document is handed to the fragment for
                                                                                  // transfer instead of being downloaded again.
                                                                                  if(m_doc.getM_state() == 2) {
                                                                                      m_fragemnt.m_transfer(m_doc);
                                                                                  } else {
                                                                                      // Offline, any tap on an unfinished row, pause
                                                                                      // included, only shows the network error toast.
                                                                                      if(M_BaseUtil.isNetworkAvailable()) {
                                                                                          // Starting needs state 0, isClicking() false and no
                                                                                          // pending permission request; otherwise a tap on an
                                                                                          // idle row does nothing. The state is set on the
                                                                                          // record before the fragment queues it, and the icon
                                                                                          // changes at once without a rebind.
                                                                                          if (m_doc.getM_state() == 0 && !M_AppContext.isClicking() && !m_fragemnt.m_isNeedRequestPermission()) //加入下载队列
                                                                                          {
                                                                                              m_doc.setM_state(1);
                                                                                              m_fragemnt.m_addToDds(m_doc);
                                                                                              m_holder.m_doc_download_list_ite_state.setImageResource(R.mipmap.icon_doc_download_pause);
                                                                                          } else if (m_doc.getM_state() == 1) //处于下载状态，那么暂停下载
                                                                                          {
                                                                                              // Pausing sets state 0 first, then removes the
                                                                                              // record from the fragment's queue and restores the
                                                                                              // start icon.
                                                                                              m_doc.setM_state(0);
                                                                                              m_fragemnt.m_removeFromDds(m_doc);
                                                                                              m_holder.m_doc_download_list_ite_state.setImageResource(R.mipmap.icon_doc_download_start);
                                                                                          }
                                                                                      } else {
                                                                                          M_Toast.showToast(m_ctx, m_ctx.getText(R.string.network_error));
                                                                                      }


                                                                                  }
                                                                              }

                                                                          }
                                                                      }

            );

// 处理节点点击事件
            m_holder.m_doc_download_list_ite_main_area.setOnClickListener(new View.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(View v) {
                                                                                  // Only finished rows open on a body tap; rows in
                                                                                  // state 0 or 1 ignore it.
                                                                                  if(m_doc.getM_state() == 2) {
                                                                                      m_startReader(m_doc);
                                                                                  }
                                                                              }
                                                                          }

            );
        }
        // Runs in both modes, after the branch above, so the state icon is set even while hidden
        // in select mode.
        if (m_doc.getM_state() == 0) {
            m_holder.m_doc_download_list_ite_state.setImageResource(R.mipmap.icon_doc_download_start);
            m_holder.m_doc_download_ite_progressbar.setMax(100);
            m_holder.m_doc_download_ite_progressbar.setProgress(0);
        }
        if (m_doc.getM_state() == 1) {
            m_holder.m_doc_download_list_ite_state.setImageResource(R.mipmap.icon_doc_download_pause);

            m_holder.m_doc_download_ite_progressbar.setMax(100);
            // Progress is a fraction; 0.375 times 100 becomes 37 on the 0 to 100 bar, since the
            // int cast truncates rather than rounds.
            m_holder.m_doc_download_ite_progressbar.setProgress((int) (m_doc.getM_progress() * 100));
            String speed = M_FileManageTools.m_countSize(m_doc.getM_speed()); //当前的下载速度

            m_holder.m_doc_download_list_ite_download_speed.setText(speed + "/s");
        }


        // Shows the record's image only when cover mode is off and the image string is non-empty;
        // otherwise the format icon is drawn instead.
        if (!m_cover_mode && (m_doc.getImage() != null && m_doc.getImage().length() > 0)) {
            m_holder.m_doc_download_list_ite_image.setVisibility(View.VISIBLE);
            // An http prefix also matches https; any other string is taken as relative to
            // M_AppContext.getPngRoot().
            if(m_doc.getImage().startsWith("https") || m_doc.getImage().startsWith("http")) {
                Picasso.with(m_ctx).load(m_doc.getImage()).into(m_holder.m_doc_download_list_ite_image);
            } else {
                Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + m_doc.getImage()).into(m_holder.m_doc_download_list_ite_image);
            }
            // The background view may be absent from the layout, hence the null checks here and
            // below.
            if(m_holder.m_doc_download_list_ite_image_bg != null)
                m_holder.m_doc_download_list_ite_image_bg.setVisibility(View.VISIBLE);
        } else {
            M_FormatIconUtil.m_setFormatIconRect(m_ctx, m_holder.m_doc_download_list_ite_image, m_doc.getDocformat());
            if(m_holder.m_doc_download_list_ite_image_bg != null)
                m_holder.m_doc_download_list_ite_image_bg.setVisibility(View.GONE);
        }
        m_holder.m_doc_download_list_ite_title.setText(m_doc.getTitle());
        // Set in every state, but visible only for finished rows, as set above.
        m_holder.m_doc_download_list_ite_doc_size.setText(M_FileManageTools.m_countSize(m_doc.getM_file_size()));
    }

    /**
     * Read only in convert, so a new value shows after the next rebind.
     */
    public void setM_download_finish_count(int m_download_finish_count) {
        this.m_downloadFinishCount = m_download_finish_count;
    }

    /* 返回是否处于批量模式 */
    public boolean isM_selected_mode() {
        return m_select_mode;
    }

    /* 修改批量模式*/
    public void setM_selected_mode(boolean m_selected_mode) {
        this.m_select_mode = m_selected_mode;
    }
    /**
     * Public so the owner can reread the preference after it changes; rows use the new value only
     * when they are bound again.
     */
    public void initCoverMode() {
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }
    /**
     * Filled fresh on each convert call and not stored on the view.
     */
    class ViewHolder {
        LinearLayout m_doc_download_list_ite_check_box_area;
        ImageView m_doc_download_list_ite_check_box;
        ImageView m_doc_download_list_ite_state;
        ImageView m_doc_download_list_ite_image;
        ImageView m_doc_download_list_ite_image_bg;
        TextView m_doc_download_list_ite_title;
        ProgressBar m_doc_download_ite_progressbar;
        TextView m_doc_download_list_ite_state_txt;
        TextView m_doc_download_list_ite_download_speed;
        TextView m_doc_download_list_ite_download_count;
        TextView m_doc_download_list_ite_doc_size;
        View m_doc_download_list_ite_main_area;

        TextView m_doc_download_finish_text;
    }



    /**
     * Logs an analytics event on every call, then opens the document only when isClicking() is
     * false and no permission request is needed; otherwise the tap is counted but nothing opens.
     */
    public void m_startReader(M_DocDownload doc) {

        MobclickAgent.onEvent(m_ctx, "docs_doc_click");
        if (!M_AppContext.isClicking()&& !m_fragemnt.m_isNeedRequestPermission()) {
            m_openDoc(doc); //打开文档
        }
    }
    /**
     * Picks the text reader for txt documents without a valid p_code and the PDF reader otherwise,
     * then sets the data Uri by case: xdf uses the file path plus a format extra; a p_code record
     * uses its file if it is a finished pdf, else a doc.ybs file in a cache folder named after the
     * p_code; a record with only a p_id first asks the server for its p_code and returns early;
     * anything else opens the stored path.
     */
    private void m_openDoc(final M_DocDownload m_doc) {
        final String m_file_path = m_doc.getM_file_path();
        // getDocformat must not be null here, or toLowerCase throws before any intent is built.
        String format  = m_doc.getDocformat().toLowerCase();
        M_ZLog.log("本地文件路径为：" + m_file_path);

        Intent intent;
        if(format.toLowerCase().endsWith("txt") && !M_BaseUtil.m_isP_code(m_doc.getP_code())) { //如果是txt文档，而且不是p_code下载，那么使用txt阅读器来打开
            intent = new Intent(m_ctx, M_TxtReaderActivity.class);
        } else {
            intent = new Intent(m_ctx, M_MuPDFActivity.class);
        }

        Uri uri;

        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        M_ZLog.log("p_code=" + m_doc.getP_code());

        // Checked before the p_code test, so an xdf record that also has a p_code still opens from
        // its file path.
        if ("xdf".equalsIgnoreCase(m_doc.getDocformat())) {
            uri = Uri.parse(m_doc.getM_file_path());
            intent.putExtra("format", m_doc.getDocformat());
            intent.setData(uri);
        } else if(M_BaseUtil.m_isP_code(m_doc.getP_code())) { //检测是否为p_code 文件
            // A pdf in state 2 with a non-empty path opens that file; the same pdf in state 1
            // falls through to .../cache/<p_code>/doc.ybs under M_AppContext.getSavePath().
            if(m_doc.getM_file_path() != null && m_doc.getM_file_path().length() != 0 &&
                    m_doc.getDocformat().toLowerCase().equals("pdf") && m_doc.getM_state() == 2) { //检测是否为已下载完成的pdf文件
                uri = Uri.parse(m_file_path);
            } else {
                String p_code_dir =  M_AppContext.getSavePath()
                        + File.separator + "doc88"
                        + File.separator  + "cache"
                        + File.separator + m_doc.getP_code() + File.separator;
                uri = Uri.parse(p_code_dir + "doc"+ "." + "ybs");
            }
            intent.setData(uri);
        } else {

            // The lookup is asynchronous and this method returns right after starting it, so the
            // shared extras at the end are never reached on this path; the callback builds its own
            // intent and always targets the PDF reader, even for txt.
            if(m_doc.getP_id() != null && m_doc.getP_id().length() > 0) {

                M_Doc88Api.m_pidToPcode(m_doc.getP_id(), new M_RequestCallBack<String>(){

                    @Override
                    public void onSuccess(String ret) {
                        try {
                            // Only the first element of the reply array is used; an empty array
                            // opens nothing, and a parse error is only printed.
                            JSONArray jsonArray = new JSONArray(ret);
                            if(jsonArray.length() > 0) {
                                JSONObject result = jsonArray.getJSONObject(0);


                                // The p_code is stored on the record before the cache path is
                                // built from it, and the record is saved to the database after the
                                // reader starts, so later opens can take the p_code branch.
                                m_doc.setP_code(M_JsonUtil.m_getString(result, "p_code"));

                                Intent intent;
                                intent = new Intent(m_ctx, M_MuPDFActivity.class);

                                Uri uri;

                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                String p_code_dir =  M_AppContext.getSavePath()
                                        + File.separator + "doc88"
                                        + File.separator  + "cache"
                                        + File.separator + m_doc.getP_code() + File.separator;
                                uri = Uri.parse(p_code_dir + "doc"+ "." + "ybs");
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
                }) ;
                return;
            }
            // Reached only when p_id is null or empty; the stored path becomes the Uri as is.
            uri = Uri.parse(m_file_path);
            M_ZLog.log("uri解析之后，路径为" + uri.getPath());

            intent.setData(uri);
        }

        // Shared by every branch that does not return early; the reader gets the stored path as
        // local_path even when the data Uri points at the cache file.
        intent.putExtra("p_id", m_doc.getP_id());
        intent.putExtra("p_code", m_doc.getP_code());
        intent.putExtra("local_path", m_file_path);
        m_ctx.startActivity(intent);
    }

    /**
     * Replaces the selection reference and rebinds all rows so their checkboxes follow the new
     * list; later edits to that list show only after another notify.
     */
    public void m_setSelectList(List<M_DocDownload> m_selected_docs) {
        m_select_docs = m_selected_docs;
        notifyDataSetChanged();
    }
}
