/*
 * Binds a grid of image attachments that are being uploaded. Each cell loads its local file with
 * Picasso and sizes an overlay over the part of the image not yet uploaded, according to the
 * file's m_state. m_progress_views maps each file path to the overlay view currently bound to it,
 * so other code can reach a file's overlay by path. convert keeps that map in step as recycled
 * cells move from one file to another.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class M_NewsImageAttachmentViewAdapter extends BaseQuickAdapter<M_FileToUpload, BaseViewHolder> {

	private List<M_FileToUpload> m_files;
	private Context m_ctx;
	/**
	 * Public map from file path to the progress overlay shown for that file; convert updates it on
	 * every bind.
	 */
	public Map<String,View> m_progress_views;
	
	public M_NewsImageAttachmentViewAdapter(Context ctx,List<M_FileToUpload> files) {
		super(R.layout.grid_attachment_image,files);
		m_ctx = ctx;
		m_files = files;
		m_progress_views = new HashMap<String,View>();
	}
	
	@Override
	protected void convert(BaseViewHolder holder, M_FileToUpload file) {
		ImageView imageView = (ImageView) holder.convertView.findViewById(R.id.attachment_image);
		// m_file_path is a local filesystem path, so it is turned into a file URI for Picasso.
		Picasso.with(m_ctx).load("file://" + file.m_file_path).into(imageView);
		
		View upload_progress = holder.convertView.findViewById(R.id.attachment_image_upload_progress);
		
		// a recycled progress view may still be registered under another file's path
		String key = null;
		if(m_progress_views.containsValue(upload_progress)){
			// Scans the entries to find the path this recycled overlay was last stored under, so
			// that entry can be removed.
			Iterator<Entry<String, View>> entries = m_progress_views.entrySet().iterator();  
			while (entries.hasNext()) {  
			    Entry<String, View> entry = entries.next();  
			    if(entry.getValue().equals(upload_progress)){
			    	key = entry.getKey();
			    }
				
			}
		}
		if(key != null){
			m_progress_views.remove(key);
		}
		// Done after the removal above, so the old path no longer points at a view that now shows
		// this file; put replaces any earlier view stored for this path.
		m_progress_views.put(file.m_file_path, upload_progress);
		
		
		// the overlay covers the part of the image not yet uploaded
		if(file.m_state == 0){
			upload_progress.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upload_progress.getLayoutParams();
			// Full-height overlay: nothing counted as uploaded yet. getHeight is 0 before the
			// image view's first layout.
			params.height = imageView.getHeight();
			upload_progress.setLayoutParams(params);
		}else if(file.m_state == 1){
			// With no total known, the overlay stays full, and the division below is never reached
			// with zero.
			if(file.m_total == 0){
				upload_progress.setVisibility(View.VISIBLE);
			
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upload_progress.getLayoutParams();
				params.height = imageView.getHeight();
				upload_progress.setLayoutParams(params);
			}else{
				upload_progress.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upload_progress.getLayoutParams();
				// The 1.0f forces float division. For example, 30 of 120 sent on a 400-pixel image
				// gives (1 - 0.25) * 400 = 300 pixels still covered.
				params.height = (int) ((1 - (file.m_current * 1.0f / file.m_total)) * imageView.getHeight());
				upload_progress.setLayoutParams(params);
			}
		}else if(file.m_state == 2){
			// State 2 removes the overlay entirely.
			upload_progress.setVisibility(View.GONE);
		}else if(file.m_state == 3){
			// State 3 covers the whole image, as state 0 does.
			upload_progress.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upload_progress.getLayoutParams();
			params.height = imageView.getHeight();
			upload_progress.setLayoutParams(params);
		}
		
	}


	
}
