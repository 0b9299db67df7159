/*
 * Binds upload records to list rows and opens finished uploads in a reader. convert draws each row
 * from the record's M_state (0 waiting, 1 uploading, 2 finished), and in normal mode its click
 * handlers move a record between states through the owning fragment; in select mode taps go to the
 * fragment's selection handler. Select mode, the selected list and the finished count are set from
 * outside and show on the next bind. m_startReader leads to m_openDoc, which picks the text or
 * MuPDF reader and builds the document URI, first fetching a p_code from the server when needed.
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
import com.bravizo.lib.fragment.M_DocUploadDetailsFragment;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_JsonUtil;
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

public class M_DocUploadListAdapter extends BaseQuickAdapter<M_DocUpload, BaseViewHolder> {


    /**
     * Plain holder for one row's views. convert creates a new one on every bind and fills it with
     * findViewById, so nothing is cached on the row view between binds.
     */
    class ViewHolder
    {
        ImageView m_doc_upload_list_ite_image; //图片
        ImageView m_doc_upload_list_ite_image_bg; //图片背景
        ImageView m_doc_upload_list_ite_error_img; //图片
        TextView m_doc_upload_list_ite_error_txt; // 文件类型和错误
        TextView m_doc_upload_list_ite_title; //标题
        ProgressBar m_doc_upload_ite_progressbar; //进度条
        TextView m_doc_upload_list_ite_state_txt;//下载状态文字
        TextView m_doc_upload_list_ite_doc_size;//文件大小
        TextView m_doc_upload_list_ite_upload_speed;//上传速度
        TextView m_doc_upload_list_ite_upload_count;//上传进度
        LinearLayout m_doc_upload_list_ite_check_box_area;//复选框区域
        LinearLayout m_doc_upload_list_ite_normal_parent;//正常的父view
        LinearLayout m_doc_upload_list_ite_error_parent;//错误的父
        ImageView m_doc_upload_list_ite_check_box;//复选框
        ImageView m_doc_upload_list_ite_state;
        View m_doc_upload_list_ite_main_area;//主区域
        TextView m_doc_upload_finish_text;//上传结束标
    }


    /**
     * Read both at bind time and inside click handlers, so a change through setM_selected_mode
     * alters how existing listeners react even before the rows are redrawn.
     */
    private  boolean m_select_mode=false;//是否多选模式
    Context m_ctx;//上下文
    /**
     * The list handed in by the fragment, not a copy; membership is checked with contains, so it
     * relies on M_DocUpload equality, and m_setSelectList swaps it out.
     */
    private List<M_DocUpload> m_select_docs;//选中的doc
    /**
     * Shown in the "上传完成" header of rows whose record is the first finished one; it only changes
     * through setM_upload_finish_count, so the caller must set it before the rows are bound.
     */
    private int m_uploadFinishCount=0;
    M_DocUploadDetailsFragment m_fragemnt;
    /**
     * When true, rows always show the format icon instead of the document image; loaded from
     * preferences by initCoverMode.
     */
    private boolean m_cover_mode;

    /**
     * The context is taken from the fragment at construction, so the fragment must already be
     * attached at this point, or getContext would give no context for the preference read in
     * initCoverMode.
     */
    public M_DocUploadListAdapter(M_DocUploadDetailsFragment fragment, List<M_DocUpload> data, List<M_DocUpload> select_docs)
    {
        super(R.layout.list_doc_upload_item,data);
        m_fragemnt=fragment;
        m_ctx=fragment.getContext();
        this.m_select_docs=select_docs;
        //初始化是否是封面模式
        this.initCoverMode();
    }
    @Override
    protected void convert(BaseViewHolder helper, M_DocUpload item) {
        // Final copies of the record, the helper and the holder are needed because the anonymous
        // click listeners below capture them.
        final  M_DocUpload m_doc = item;
        //如果文件几大小为0更新文件大小
        if(m_doc.getM_file_size()==0&&m_doc.getM_file_path()!=null)
        {
            File file =new File(m_doc.getM_file_path());
            if(file.exists())
            {
                m_doc.setM_file_size(file.length());
            }
        }
        final BaseViewHolder m_helper=helper;
        View convertView=helper.getConvertView();
        final ViewHolder m_holder = new ViewHolder();
        m_holder.m_doc_upload_list_ite_image = (ImageView) convertView.findViewById(R.id.doc_upload_list_ite_image);
        m_holder.m_doc_upload_list_ite_image_bg = (ImageView) convertView.findViewById(R.id.doc_upload_list_ite_image_bg);
        m_holder.m_doc_upload_list_ite_error_img= (ImageView) convertView.findViewById(R.id.doc_upload_list_ite_error_img);
        m_holder.m_doc_upload_list_ite_title = (TextView) convertView.findViewById(R.id.doc_upload_list_ite_title);
        m_holder.m_doc_upload_list_ite_error_txt= (TextView) convertView.findViewById(R.id.doc_upload_list_ite_error_txt);
        m_holder.m_doc_upload_ite_progressbar =  (ProgressBar) convertView.findViewById(R.id.doc_upload_ite_progressbar);
        m_holder.m_doc_upload_list_ite_state_txt = (TextView) convertView.findViewById(R.id.doc_upload_list_ite_state_txt);
        m_holder.m_doc_upload_list_ite_upload_speed = (TextView) convertView.findViewById(R.id.doc_upload_list_ite_upload_speed);
        m_holder.m_doc_upload_list_ite_upload_count = (TextView) convertView.findViewById(R.id.doc_upload_list_ite_upload_count);
        m_holder.m_doc_upload_list_ite_doc_size = (TextView) convertView.findViewById(R.id.doc_upload_list_ite_doc_size);
        m_holder.m_doc_upload_list_ite_check_box_area= (LinearLayout) convertView.findViewById(R.id.doc_upload_list_ite_check_box_area);
        m_holder.m_doc_upload_list_ite_normal_parent= (LinearLayout) convertView.findViewById(R.id.doc_upload_list_ite_normal_parent);
        m_holder.m_doc_upload_list_ite_error_parent= (LinearLayout) convertView.findViewById(R.id.doc_upload_list_ite_error_parent);
        m_holder.m_doc_upload_list_ite_check_box= (ImageView) convertView.findViewById(R.id.doc_upload_list_ite_check_box);
        m_holder.m_doc_upload_list_ite_state= (ImageView) convertView.findViewById(R.id.doc_upload_list_ite_state);
        //允许点击的区域
        m_holder.m_doc_upload_list_ite_main_area=convertView.findViewById(R.id.doc_upload_list_ite_main_area);
        //上传完成标志
        m_holder.m_doc_upload_finish_text=(TextView)convertView.findViewById(R.id.doc_upload_finish_text);

        // Only the record flagged as first finished shows the header, e.g. with a count of 3 it
        // reads "上传完成（3）".
        if(m_doc.isM_first_finished())
        {
            //设置上传完成标志
            m_holder.m_doc_upload_finish_text.setVisibility(View.VISIBLE);
            helper.setText(R.id.doc_upload_finish_text , "上传完成"+"（"+ m_uploadFinishCount+"）");
        }else
        {
            //不显示上传完成标志
           m_holder.m_doc_upload_finish_text.setVisibility(View.GONE);
        }

        // In select mode the state icon is swapped for the check box, whose image shows whether
        // this record is in m_select_docs; no listeners are set in this branch, so taps depend on
        // listeners set in an earlier normal-mode bind.
        if(m_select_mode) {
            m_holder.m_doc_upload_list_ite_state.setVisibility(View.GONE);
            m_holder.m_doc_upload_list_ite_check_box.setVisibility(View.VISIBLE);
            if (m_select_docs.contains(m_doc))//选中的doc
            {
                m_holder.m_doc_upload_list_ite_check_box.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                m_holder.m_doc_upload_list_ite_check_box.setImageResource(R.mipmap.icon_check_box);
            }
        }else
        {
            //复选框不显示
            m_holder.m_doc_upload_list_ite_check_box.setVisibility(View.GONE);
            //设置下载状态
            m_holder.m_doc_upload_list_ite_state.setVisibility(View.VISIBLE);
            //设置下载监听事件
            m_holder.m_doc_upload_list_ite_state.setOnClickListener(new View.OnClickListener()
            {
                // Also checks the mode at click time, since a row bound in normal mode keeps this
                // listener after select mode is switched on.
                @Override public void onClick(View view) {
                    if(m_select_mode)
                    {
                        m_fragemnt.m_onSelectBoxClick(m_helper.getAdapterPosition());
                    }else
                    {
                        //当前是等待状态，添加到队列
                        if(m_doc.getM_state()==0&&!M_AppContext.isClicking()&&!m_fragemnt.m_isNeedRequestPermission())
                        {
                            m_doc.setM_state(1);
                            m_fragemnt.m_addToUds(m_doc);
                            m_holder.m_doc_upload_list_ite_state.setImageResource(R.mipmap.icon_doc_download_pause);
                            //当前是正在上传，暂停上传
                        }else if(m_doc.getM_state()==1)
                        {
                            m_doc.setM_state(0);
                            m_fragemnt.m_removeFromUds(m_doc);
                            m_holder.m_doc_upload_list_ite_state.setImageResource(R.mipmap.icon_doc_download_start);
                        }else if(m_doc.getM_state()==2)
                        {
                            //需要打开编辑对话框
                            m_fragemnt.m_editDoc(m_doc);
                        }
                    }
                }

            });

            //主要区域
            m_holder.m_doc_upload_list_ite_main_area.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // As for the state icon, the mode is read at click time: a row bound here
                    // keeps this listener when it is rebound in select mode.
                    if(m_select_mode)
                    {
                        m_fragemnt.m_onSelectBoxClick(m_helper.getAdapterPosition());
                    }else if(m_doc.getM_state()==2)
                    {

                        m_startReader(m_doc);
                    }
                }
            });

        }

        //设置状态
        //如果是正在运行或则是等待状态
        if(m_doc.getM_state()==1||m_doc.getM_state()==0)
        {
            m_holder.m_doc_upload_list_ite_normal_parent.setVisibility(View.VISIBLE);
            m_holder.m_doc_upload_list_ite_error_parent.setVisibility(View.GONE);
            //显示进度条
            m_holder.m_doc_upload_list_ite_doc_size.setVisibility(View.GONE);
            m_holder.m_doc_upload_ite_progressbar.setVisibility(View.VISIBLE);
            //上传速度view可见
            m_holder.m_doc_upload_list_ite_upload_speed.setVisibility(View.VISIBLE);
            m_holder.m_doc_upload_list_ite_upload_count.setVisibility(View.VISIBLE);

            //正在上传或则准备上传
            if (m_doc.getM_state() == 1) {
                //当前进度字符串
                String m_count_size_txt=M_FileManageTools.m_countSize((long)(m_doc.getM_progress()*m_doc.getM_file_size()));
                String m_total_size_txt=M_FileManageTools.m_countSize(m_doc.getM_file_size());
                m_holder.m_doc_upload_list_ite_upload_count.setText(m_count_size_txt+"/"+m_total_size_txt);

                m_holder.m_doc_upload_list_ite_state_txt.setText("正在上传");
                m_holder.m_doc_upload_list_ite_state.setImageResource(R.mipmap.icon_doc_download_pause);

                m_holder.m_doc_upload_ite_progressbar.setMax(100);
                m_holder.m_doc_upload_ite_progressbar.setProgress((int) (m_doc.getM_progress() * 100f));

                String m_speed_txt = M_FileManageTools.m_countSize(m_doc.getM_speed());
                m_holder.m_doc_upload_list_ite_upload_speed.setText(m_speed_txt + "/s");
            } else {
                m_holder.m_doc_upload_list_ite_upload_speed.setText("");
                m_holder.m_doc_upload_list_ite_upload_count.setText("");
                m_holder.m_doc_upload_list_ite_state_txt.setText( "等待上传");
                m_holder.m_doc_upload_list_ite_state.setImageResource(R.mipmap.icon_doc_download_start);
                m_holder.m_doc_upload_ite_progressbar.setMax(100);
                m_holder.m_doc_upload_ite_progressbar.setProgress(0);
            }
        }

        //上传结束
        else if(m_doc.getM_state()==2)
        {
            //隐藏进度条
            m_holder.m_doc_upload_ite_progressbar.setVisibility(View.GONE);
            //隐藏上传速图啊和上传数量
            m_holder.m_doc_upload_list_ite_upload_speed.setVisibility(View.GONE);
            m_holder.m_doc_upload_list_ite_upload_count.setVisibility(View.GONE);
            //显示文件大小
            m_holder.m_doc_upload_list_ite_doc_size.setVisibility(View.VISIBLE);
            String m_doc_size_txt=M_FileManageTools.m_countSize(m_doc.getM_file_size());
            m_holder.m_doc_upload_list_ite_doc_size.setText(m_doc_size_txt);
            m_holder.m_doc_upload_list_ite_state_txt.setText("上传完成");
            m_holder.m_doc_upload_list_ite_state.setImageResource(R.mipmap.icon_doc_upload_edit);
        }

        //设置图片
        if(m_cover_mode==false&&m_doc.getImage()!=null&&m_doc.getImage().length()>0)
        {

            //图片显示
            if(m_holder.m_doc_upload_list_ite_image_bg!=null)
            {
                m_holder.m_doc_upload_list_ite_image_bg.setVisibility(View.VISIBLE);
            }

            m_holder.m_doc_upload_list_ite_image.setVisibility(View.VISIBLE);

            if(m_doc.getM_file_path()!=null&&m_doc.getM_file_path().length()>0&&!M_BaseUtil.m_need_analysis_of_network(m_doc.getDocformat()))
            {
                //说明是本地文件
                if( m_doc.getImage().startsWith("https")||m_doc.getImage().startsWith("http"))
                {
                    Picasso.with(m_ctx).load(m_doc.getImage()).into(m_holder.m_doc_upload_list_ite_image);
                }else
                {
                    Picasso.with(m_ctx).load("file://" + m_doc.getImage())
                            .into(m_holder.m_doc_upload_list_ite_image);
                }

            }else {
                //说明是网络文件
                if( m_doc.getImage().startsWith("https")||m_doc.getImage().startsWith("http"))
                {
                    Picasso.with(m_ctx).load( m_doc.getImage())
                            .into(m_holder.m_doc_upload_list_ite_image);
                }else
                {
                    Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + m_doc.getImage())
                            .into(m_holder.m_doc_upload_list_ite_image);
                }
            }
        }else
        {
            //设置格式图片
            M_FormatIconUtil.m_setFormatIconRect(m_ctx,m_holder.m_doc_upload_list_ite_image,m_doc.getDocformat());
            if(m_holder.m_doc_upload_list_ite_image_bg!=null)
            {
                m_holder.m_doc_upload_list_ite_image_bg.setVisibility(View.GONE);
            }

        }



        m_holder.m_doc_upload_list_ite_title.setText(m_doc.getTitle());
        // The size text is written on every bind, but it is only visible in the finished state.
        m_holder.m_doc_upload_list_ite_doc_size.setText(M_FileManageTools.m_countSize(m_doc.getM_file_size()));
    }




    /**
     * Takes effect only when rows are next bound; this setter does not refresh the list.
     */
    public void setM_upload_finish_count(int m_uploadFinishCount) {
        this.m_uploadFinishCount = m_uploadFinishCount;
    }
    public boolean isM_selected_mode() {
        return m_select_mode;
    }

    /**
     * Does not refresh the list; the caller has to trigger a redraw for check boxes and state
     * icons to switch.
     */
    public void setM_selected_mode(boolean m_selected_mode) {
        this.m_select_mode = m_selected_mode;
    }

    /**
     * Public so the setting can be reloaded after it changes; the new value is used on the next
     * bind.
     */
    public void initCoverMode()
    {
        m_cover_mode=m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

    //开始阅读
    public void  m_startReader(M_DocUpload m_doc)
    {
        this.m_startReader(m_doc,null);
    }
    // 开始一个reader activiy
    public void m_startReader(M_DocUpload m_doc, View clickEvent) {
        // The analytics event is recorded before the guard, so it is counted even when the open is
        // skipped because a click is in progress or a permission request is pending.
        MobclickAgent.onEvent(m_ctx,"docs_doc_click");
        if (M_AppContext.isClicking() || m_fragemnt.m_isNeedRequestPermission()) {
            return;
        }
        //打开本地文档
        m_openDoc(m_doc);

    }

    /**
     * Picks the reader first, then the URI. A txt document without a p_code goes to the text
     * reader, anything else to MuPDF; with a p_code, a finished pdf with a path opens from that
     * path and all others from the cached doc.ybs under the save path; without a p_code the p_id
     * is looked up first, or the local path is used when there is no p_id.
     */
    private void m_openDoc(final M_DocUpload doc) {
        final String path = doc.getM_file_path();
        String docFormat = doc.getDocformat();
        docFormat = docFormat.toLowerCase();
        M_ZLog.log("本地文件路径为：" + path);

        Intent intent;


        // 没有p_code的txt文档使用文本阅读器
        if (docFormat.toLowerCase().endsWith("txt") && !M_BaseUtil.m_isP_code(doc.getP_code())) {
            intent = new Intent(m_ctx, M_TxtReaderActivity.class);
        } else {
            // 各种文档阅读器
            intent = new Intent(m_ctx, M_MuPDFActivity.class);
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        M_ZLog.log("p_code=" + doc.getP_code());
        if (M_BaseUtil.m_isP_code(doc.getP_code())) { // 有p_code时打开ybs缓存

            Uri uri;
            //支持读取pdf
            if (doc.getM_file_path()!=null&&doc.getM_file_path().length()!=0&&doc.getDocformat().toLowerCase().equals("pdf") && doc.getM_state() == 2) {
                //如果是已经完成的pdf那么直接读取
                uri = Uri.parse(path);
            }else {
                // For example, with p_code "abc" the URI becomes <save
                // path>/doc88/cache/abc/doc.ybs.
                String ybsPath = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator
                        + doc.getP_code() + File.separator;
                uri = Uri.parse(ybsPath + "doc.ybs");
            }
            intent.setData(uri);
        } else {
            //说明当前还没有p_code，那么就通过p_id请求获取p_code
            if(doc.getP_id()!=null&&doc.getP_id().length()>0)
            {
                // Asynchronous: the reader is started from the callback, not from this method. The
                // callback always opens MuPDF with the cached doc.ybs of the new p_code, even for
                // a txt document, and then saves the updated p_code to the database.
                M_Doc88Api.m_pidToPcode(doc.getP_id(), new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONArray jar=new JSONArray(s);
                            // An empty array and a failed request both end without opening
                            // anything and without telling the user.
                            if(jar.length()>0)
                            {
                                JSONObject jObj=jar.getJSONObject(0);
                                //从服务器获取到的p_code
                                String p_code=M_JsonUtil.m_getString(jObj,"p_code");
                                //更新p_code
                                doc.setP_code(p_code);
                                Intent intent=new Intent(m_ctx, M_MuPDFActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                String ybsPath = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator
                                        + doc.getP_code() + File.separator;
                                Uri uri = Uri.parse(ybsPath + "doc.ybs");
                                intent.putExtra("p_id", doc.getP_id());
                                intent.putExtra("p_code", doc.getP_code());
                                intent.putExtra("local_path", path);
                                intent.setData(uri);
                                m_ctx.startActivity(intent);
                                try {
                                    M_AppContext.getDbUtils().update(doc);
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
                // Returning here keeps the intent built above from being started; the callback
                // sends its own intent with the same three extras.
                return;
            }else {
                //本doc没有p_id，直接打开本地文件
                Uri uri = Uri.parse(path);
                M_ZLog.log("uri解析之后，路径为" + uri.getPath());
                intent.setData(uri);
            }
        }
        // Both synchronous paths pass the same extras; local_path is always the record's own path,
        // even when the URI points at the cache file.
        intent.putExtra("p_id", doc.getP_id());
        intent.putExtra("p_code", doc.getP_code());
        intent.putExtra("local_path", path);
        m_ctx.startActivity(intent);
    }

    //更新选中的list
    public  void m_setSelectList(List<M_DocUpload> select_docs)
    {
        // Replaces the shared reference with the caller's list and rebinds every row so the check
        // boxes match it.
        m_select_docs=select_docs;
        this.notifyDataSetChanged();
    }



}
