/*
 * Lists files queued for upload, one row each, showing a format icon from the extension, the file
 * name, an optional size line, and a status or percentage derived from the item's state and byte
 * counts. While binding, the adapter records for each file path the TextView now showing that
 * file's progress, so other code can write progress straight into that view without rebinding the
 * list. Rows are reused through a holder kept as the view's tag.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_FormatIconUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示上传附件列表的适配器
 */
public class M_DocTaskAttachmentViewAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context m_ctx;

    /**
     * 需要上传的文件
     */
    public List<M_FileToUpload> m_file_list;

    /**
     * 这里存放文件路径和进度控件
     */
    Map<String, TextView> m_progress_textviews;

    /**
     * Starts with an empty path-to-view map that fills as rows bind; the file list is stored by
     * reference.
     */
    public M_DocTaskAttachmentViewAdapter(Context ctx, List<M_FileToUpload> file_list) {
        this.m_ctx = ctx;
        this.m_file_list = file_list;
        this.m_progress_textviews = new HashMap<>();
    }


    @Override
    public int getCount() {
        if (m_file_list != null) {
            return m_file_list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int pos) {
        if (m_file_list != null) {
            return m_file_list.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int pos) {
        // Returns 0 for every row.
        return 0;
    }

    public void setM_file_list(List<M_FileToUpload> m_file_list) {
        // Replaces the list without notifying; call notifyDataSetChanged for the view to redraw.
        this.m_file_list = m_file_list;
    }

    public List<M_FileToUpload> getM_file_list() {
        return m_file_list;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // 获得需要显示的文件
        final M_FileToUpload task = m_file_list.get(pos);
        if (view == null) {
            LayoutInflater mInflater;
            mInflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.list_doc_task_attachment_item, null);
            m_holder = new ViewHolder();
            m_holder.m_list_doc_task_attachment_image = (ImageView) view.findViewById(R.id.list_doc_task_attachment_image);
            m_holder.m_list_doc_task_attachment_title = (TextView) view.findViewById(R.id.list_doc_task_attachment_title);
            m_holder.m_list_doc_task_attachment_page = (TextView) view.findViewById(R.id.list_doc_task_attachment_page);
            m_holder.m_list_doc_task_attachment_progress = (TextView) view.findViewById(R.id.list_doc_task_attachment_progress);
            m_holder.m_list_doc_task_attachment_delete = (ImageView) view.findViewById(R.id.list_doc_task_attachment_delete);
            view.setTag(m_holder);
        } else {
            m_holder = (ViewHolder) view.getTag();
        }
        // 图片赋值
        //根据具体的格式来设置图标
        int dot_indexj = task.m_file_path.lastIndexOf(".");
        // The extension is the text after the last dot anywhere in the path, not just in the name:
        // "/sd/a.pdf" gives "pdf", and a path with no dot gives the empty string.
        String docformat = "";
        if (dot_indexj != -1) {
            docformat = task.m_file_path.substring(dot_indexj + 1);
        }
        M_FormatIconUtil.m_setFormatIconRect(m_ctx, m_holder.m_list_doc_task_attachment_image, docformat);
        // 文件名赋值
        String file_name = new File(task.m_file_path).getName();
        m_holder.m_list_doc_task_attachment_title.setText(file_name);
        // 文件大小
        if (task.m_call == null) {
            // The size line appears only when the item has a call object; the length is read from
            // disk on each bind, and File.length gives 0 for a missing file.
            m_holder.m_list_doc_task_attachment_page.setVisibility(View.GONE);
        } else {
            m_holder.m_list_doc_task_attachment_page.setVisibility(View.VISIBLE);
            String file_size = "大小：" + M_FileManageTools.m_countSize(new File(task.m_file_path).length());
            m_holder.m_list_doc_task_attachment_page.setText(file_size);
        }
        // 进度赋值
        m_progress_textviews.put(task.m_file_path, m_holder.m_list_doc_task_attachment_progress);
        // The map entry for this path was just overwritten with this row's view. Pattern "###"
        // rounds the percentage to a whole number, so 1 of 3 bytes shows "33%" and 2 of 3 shows
        // "67%".
        DecimalFormat df = new DecimalFormat("###");
        // States 0 to 3 mean waiting, uploading, done and failed; any other value leaves whatever
        // text the reused row last showed.
        if (task.m_state == 0) {
            // 还没进行上传文件操作
            m_holder.m_list_doc_task_attachment_progress.setText("等待上传");
        } else if (task.m_state == 1) {
            // 正在上传
            if (task.m_total == 0) {
                // A zero total is not divided by; a fixed "0.0%" is shown instead.
                m_holder.m_list_doc_task_attachment_progress.setText("0" + ".0%");
            } else {
                m_holder.m_list_doc_task_attachment_progress.setText(df.format(((float) task.m_current * 100.0f) / (float) task.m_total) + "%");
            }
        } else if (task.m_state == 2) {
            // 上传完毕
            m_holder.m_list_doc_task_attachment_progress.setText("上传完成");
        } else if (task.m_state == 3) {
            // 上传失败
            m_holder.m_list_doc_task_attachment_progress.setText("上传失败,请重试");
        }
        return view;
    }

    class ViewHolder {
        ImageView m_list_doc_task_attachment_image;
        TextView m_list_doc_task_attachment_title;
        TextView m_list_doc_task_attachment_page;
        TextView m_list_doc_task_attachment_progress;
        ImageView m_list_doc_task_attachment_delete;
    }

    /**
     * Holds whichever row was bound last, overwritten on every getView call and used only during
     * binding.
     */
    private ViewHolder m_holder;
}
