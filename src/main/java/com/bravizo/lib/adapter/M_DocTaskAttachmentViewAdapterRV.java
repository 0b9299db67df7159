/*
 * RecyclerView counterpart of the upload attachment list, built on BaseQuickAdapter, which
 * inflates the item layout and calls convert for each item it binds. convert looks up the row's
 * child views afresh on every bind instead of caching them. It then fills a format icon from the
 * extension, the file name, an optional size line and state-based progress text. It also records
 * for each file path the progress TextView last bound for it, so progress can be written straight
 * into that view. The file list is handed to the base adapter and kept in a field, and the setter
 * updates both together.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_FormatIconUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M_DocTaskAttachmentViewAdapterRV extends BaseQuickAdapter<M_FileToUpload, BaseViewHolder> {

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
     * Reassigned on every convert call; it carries nothing from one bind to the next.
     */
    private ViewHolder m_holder;
    public M_DocTaskAttachmentViewAdapterRV(Context ctx, List<M_FileToUpload> file_list) {
        // The same list object becomes the base adapter's data, so m_file_list and what the
        // adapter shows start as one list.
        super(R.layout.list_doc_task_attachment_item, file_list);
        this.m_ctx = ctx;
        this.m_file_list = file_list;
        // The path-to-view map starts empty and gains an entry each time a row is bound; shown
        // code never removes entries.
        this.m_progress_textviews = new HashMap<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, M_FileToUpload task) {
        // 获得条目的视图
       View view = helper.convertView;

            // A new holder per bind, filled by findViewById on the row view rather than read from
            // a cache.
            m_holder = new ViewHolder();
            m_holder.m_list_doc_task_attachment_image = (ImageView) view.findViewById(R.id.list_doc_task_attachment_image);
            m_holder.m_list_doc_task_attachment_title = (TextView) view.findViewById(R.id.list_doc_task_attachment_title);
            m_holder.m_list_doc_task_attachment_page = (TextView) view.findViewById(R.id.list_doc_task_attachment_page);
            m_holder.m_list_doc_task_attachment_progress = (TextView) view.findViewById(R.id.list_doc_task_attachment_progress);
            m_holder.m_list_doc_task_attachment_delete = (ImageView) view.findViewById(R.id.list_doc_task_attachment_delete);

        // 图片赋值
        //根据具体的格式来设置图标
        int dot_indexj = task.m_file_path.lastIndexOf(".");
        // The extension comes from the last dot in the whole path: "/sd/a.pdf" gives "pdf", and a
        // path with no dot gives the empty string.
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
            // The size line appears only for items with a call object; the length comes from disk
            // at bind time and is 0 for a missing file.
            m_holder.m_list_doc_task_attachment_page.setVisibility(View.GONE);
        } else {
            m_holder.m_list_doc_task_attachment_page.setVisibility(View.VISIBLE);
            String file_size = "大小：" + M_FileManageTools.m_countSize(new File(task.m_file_path).length());
            m_holder.m_list_doc_task_attachment_page.setText(file_size);
        }
        // 进度赋值
        m_progress_textviews.put(task.m_file_path, m_holder.m_list_doc_task_attachment_progress);
        // The entry for this path now points at this row's progress view. The "###" pattern rounds
        // to a whole percent, so 1 of 3 bytes shows "33%" and 2 of 3 shows "67%".
        DecimalFormat df = new DecimalFormat("###");
        // States 0 to 3 mean waiting, uploading, done and failed; any other value leaves the text
        // the recycled row last held.
        if (task.m_state == 0) {
            // 还没进行上传文件操作
            m_holder.m_list_doc_task_attachment_progress.setText("等待上传");
        } else if (task.m_state == 1) {
            // 正在上传
            if (task.m_total == 0) {
                // A zero total skips the division and shows a fixed "0.0%".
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
    }


    /**
     * Reassigns this field and hands the new list to BaseQuickAdapter, which shows it.
     */
    public void setM_file_list(List<M_FileToUpload> m_file_list) {
        this.m_file_list = m_file_list;
        setNewData(m_file_list);
    }

    public List<M_FileToUpload> getM_file_list() {
        return m_file_list;
    }


    class ViewHolder {
        ImageView m_list_doc_task_attachment_image;
        TextView m_list_doc_task_attachment_title;
        TextView m_list_doc_task_attachment_page;
        TextView m_list_doc_task_attachment_progress;
        ImageView m_list_doc_task_attachment_delete;
    }

}
