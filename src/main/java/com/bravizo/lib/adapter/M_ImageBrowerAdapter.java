/*
 * Backs an image-picker grid over an array of files, showing each file as a 250 by 250 thumbnail
 * with a check box and a selected overlay. The selection lives in the caller's m_select_image
 * list, which this adapter edits in place on each tap, so the caller sees the picks directly.
 * m_need_file_num caps how many files can be selected, and -1 means no cap. The file array can be
 * replaced through setM_image_paths, after which getCount and getView read the new array.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.transform.M_CropSquareTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class M_ImageBrowerAdapter extends BaseAdapter {

    Context m_ctx;
    private File[] m_image_paths;
    private List<File> m_select_image;
    /**
     * Maximum number of selected files; -1 turns the limit off.
     */
    private int m_need_file_num;

    public M_ImageBrowerAdapter(Context ctx, File[] image_paths, List<File> select_image, int need_file_num) {
        super();
        m_ctx = ctx;
        m_image_paths = image_paths;
        m_select_image = select_image;
        m_need_file_num = need_file_num;
    }

    public File[] getM_image_paths() {
        return m_image_paths;
    }

    public void setM_image_paths(File[] image_paths) {
        m_image_paths = image_paths;
    }

    @Override
    public int getCount() {
        return m_image_paths != null ? m_image_paths.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return m_image_paths[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final File m_file = m_image_paths[position];
        ViewHolder viewHolder;

        // New views get a holder stored in their tag; recycled views reuse it.
        if (convertView == null) {
            convertView = ((LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.grid_image_brower_item, null);
            viewHolder = new ViewHolder();

            viewHolder.m_grid_image_brower_ite_image = (ImageView) convertView
                    .findViewById(R.id.grid_image_brower_ite_image);
            viewHolder.m_grid_image_brower_ite_hide = convertView.findViewById(R.id.grid_image_brower_ite_hide);
            viewHolder.m_grid_image_brower_ite_check_box = (ImageView) convertView
                    .findViewById(R.id.grid_image_brower_ite_check_box);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        M_ZLog.log("position " + position + " load m_file " + m_file.getPath());

        final ViewHolder m_holder = viewHolder;

        // Thumbnails are decoded as RGB_565, skip lookup in Picasso's memory cache, and are
        // resized and center-cropped to 250 by 250.
        Picasso.with(m_ctx)
                .load(m_file)
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE)
                .resize(250, 250)
                .centerCrop()
                .into(viewHolder.m_grid_image_brower_ite_image, new Callback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        // If the resized load fails, the file is loaded again without resize and
                        // cut to a square by M_CropSquareTransform at 250 by 250.
                        Picasso.with(m_ctx)
                                .load(m_file)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE)
                                .transform(new M_CropSquareTransform(250, 250))
                                .config(Bitmap.Config.RGB_565)
                                .into(m_holder.m_grid_image_brower_ite_image);
                    }
                });

        // The check icon and overlay follow whether the file is already in the shared selection
        // list, so recycled views show the correct state.
        if (m_select_image.contains(m_file)) {
            Picasso.with(m_ctx)
                    .load(R.mipmap.icon_check_box_checked)
                    .into(viewHolder.m_grid_image_brower_ite_check_box);
            viewHolder.m_grid_image_brower_ite_hide.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(m_ctx).load(R.mipmap.icon_check_box).into(viewHolder.m_grid_image_brower_ite_check_box);
            viewHolder.m_grid_image_brower_ite_hide.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a limit set, a new file is added only while fewer than m_need_file_num are
                // selected. For example, with a limit of 3 and 3 picked, tapping a fourth shows
                // the over-limit toast and leaves the list unchanged. Tapping a picked file always
                // removes it.
                if (m_need_file_num != -1) {
                    if (m_select_image.contains(m_file)) {
                        m_select_image.remove(m_file);
                    } else {
                        if (m_select_image.size() < m_need_file_num) {
                            m_select_image.add(m_file);
                        } else {
                            M_Toast.showToast(m_ctx, "附件超过限制", Toast.LENGTH_SHORT);
                        }

                    }
                } else {
                    // With no limit, every tap toggles the file.
                    if (m_select_image.contains(m_file)) {
                        m_select_image.remove(m_file);
                    } else {
                        m_select_image.add(m_file);
                    }
                }
                // Only the tapped cell's check box and overlay are redrawn, reading the list after
                // the change; the grid as a whole is not refreshed.
                if (m_select_image.contains(m_file)) {
                    Picasso.with(m_ctx)
                            .load(R.mipmap.icon_check_box_checked)
                            .into(m_holder.m_grid_image_brower_ite_check_box);
                    m_holder.m_grid_image_brower_ite_hide.setVisibility(View.VISIBLE);
                } else {
                    Picasso.with(m_ctx).load(R.mipmap.icon_check_box).into(m_holder.m_grid_image_brower_ite_check_box);
                    m_holder.m_grid_image_brower_ite_hide.setVisibility(View.GONE);
                }
            }
        });

        return convertView;
    }

    /**
     * Holder for the thumbnail, the selected overlay and the check box image of one grid cell.
     */
    class ViewHolder {
        ImageView m_grid_image_brower_ite_image;
        View m_grid_image_brower_ite_hide;
        ImageView m_grid_image_brower_ite_check_box;
    }

}
