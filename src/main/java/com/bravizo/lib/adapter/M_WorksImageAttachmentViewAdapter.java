/*
 * Shows a grid of local image files queued for upload, each with an overlay view sized from a
 * numeric state and progress. While binding, it keeps m_progress_views, a map from each file path
 * to the item root view currently showing it, so a view recycled for another file is moved to the
 * new path. The overlay height is derived from the image view's current height and the file's
 * m_current and m_total.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.M_FileToUpload;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class M_WorksImageAttachmentViewAdapter extends BaseQuickAdapter<M_FileToUpload, BaseViewHolder> {

    /**
     * Holds one entry per bound view: rebinding a view removes its earlier path, and binding the
     * same path again replaces its view.
     */
    public Map<String, View> m_progress_views;
    private Context m_ctx;

    public M_WorksImageAttachmentViewAdapter(Context aCtx, List<M_FileToUpload> aList) {
        super(R.layout.grid_works_attachment_image, aList);
        m_ctx = aCtx;
        m_progress_views = new HashMap<>();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, M_FileToUpload aFile) {
        ImageView aImageView = baseViewHolder.convertView.findViewById(R.id.attachment_image);
        // The file path is turned into a file URI so Picasso reads it from local storage.
        Picasso.with(m_ctx).load("file://" + aFile.m_file_path).into(aImageView);

        final View aProgressView = baseViewHolder.convertView.findViewById(R.id.attachment_image_upload_progress);
        // A recycled view may still be stored under its previous file's path; that entry is
        // dropped before the view is stored under the new path.
        if (m_progress_views.containsValue(baseViewHolder.convertView)) {
            String old_key = null;
            for (Map.Entry entry : m_progress_views.entrySet()) {
                if (entry.getValue().equals(baseViewHolder.convertView)) {
                    old_key = (String) entry.getKey();
                }
            }
            if (old_key != null) {
                m_progress_views.remove(old_key);
            }
        }
        m_progress_views.put(aFile.m_file_path, baseViewHolder.convertView);

        if (aFile.m_state == 0) {
            aProgressView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams aP = (RelativeLayout.LayoutParams) aProgressView.getLayoutParams();
            aP.height = aImageView.getHeight();
            aProgressView.setLayoutParams(aP);
        } else if (aFile.m_state == 1) {
            // With a zero total no fraction can be formed, so the overlay covers the whole image.
            if(aFile.m_total == 0) {
                aProgressView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams aP = ( RelativeLayout.LayoutParams) aProgressView.getLayoutParams();
                aP.height = aImageView.getHeight();
                aProgressView.setLayoutParams(aP);
            } else {
                aProgressView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams aP = (RelativeLayout.LayoutParams) aProgressView.getLayoutParams();
                // The overlay shrinks as progress grows: with a 300-pixel image, current 75 and
                // total 100, the height is 300 × (1 − 0.75) = 75.
                aP.height = (int) (aImageView.getHeight() * ( 1 - aFile.m_current * 1.0f / aFile.m_total));
                aProgressView.setLayoutParams(aP);
            }


        } else if (aFile.m_state == 2) {
            // Only this state hides the overlay; states other than 0 to 3 leave its visibility and
            // size as the recycled view had them.
            aProgressView.setVisibility(View.GONE);
        } else if (aFile.m_state == 3) {
            aProgressView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams aP = (RelativeLayout.LayoutParams) aProgressView.getLayoutParams();
            aP.height = aImageView.getHeight();
            aProgressView.setLayoutParams(aP);
        }
    }
}
