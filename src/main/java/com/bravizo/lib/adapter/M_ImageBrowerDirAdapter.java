/*
 * Builds one list row per image folder: a cover taken from the folder's first image, the folder
 * name, its image count, and a check icon that marks the row at m_folder_index. Callers replace
 * the folder list and the selection through setM_image_folders, and the adapter never calls
 * notifyDataSetChanged itself, so the caller must refresh the list. Rows are recycled through a
 * ViewHolder kept in the view tag. Every bound view is set again on every call, so a reused row
 * keeps nothing from the folder it showed before.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.model.M_ImageFolder;
import com.bravizo.lib.util.transform.M_CropSquareTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class M_ImageBrowerDirAdapter extends BaseAdapter{
	
	/**
	 * May be null, and getCount then reports zero; getItem and getView index it directly, so they
	 * assume a non-null list and an in-range position.
	 */
	private List<M_ImageFolder>	m_image_folders;

	Context		m_ctx;
	
	/**
	 * Position of the chosen folder; only the row at this position gets the checked icon, and a
	 * value outside the list range leaves every row unchecked.
	 */
	private int m_folder_index;
	
	public M_ImageBrowerDirAdapter(Context ctx, List<M_ImageFolder> folders, int folder_index){
		m_ctx						= ctx;
		m_image_folders				= folders;
		m_folder_index				= folder_index;
	}
	
	/**
	 * The one-argument form resets the selection to the first folder, position 0.
	 */
	public void setM_image_folders(List<M_ImageFolder> image_folders){
		setM_image_folders(image_folders, 0);
	}
	
	public void setM_image_folders(List<M_ImageFolder> image_folders,int folder_index){
		m_image_folders 			= image_folders;
		m_folder_index				= folder_index;
	}
	
	@Override
	public int getCount() {
		if(m_image_folders != null){
			return m_image_folders.size();
		}
		else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return m_image_folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final M_ImageFolder m_folder			= m_image_folders.get(position);
		
		ViewHolder holder;
		if(convertView == null){
			
			LayoutInflater inflater 	= (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView 			= inflater.inflate(R.layout.list_image_brower_dir_item, null);
			holder					= new ViewHolder();
			holder.m_list_image_brower_dir_ite_image= (ImageView)convertView.findViewById(R.id.list_image_brower_dir_ite_image);
			holder.m_list_image_brower_dir_ite_title= (TextView)convertView.findViewById(R.id.list_image_brower_dir_ite_title);
			holder.m_list_image_brower_dir_ite_count= (TextView)convertView.findViewById(R.id.list_image_brower_dir_ite_count);
			holder.m_list_image_brower_dir_ite_check= (ImageView)convertView.findViewById(R.id.list_image_brower_dir_ite_check);
			convertView.setTag(holder);
		}
		else{
			holder	= (ViewHolder)convertView.getTag();
		}
		
		// Folders with no images skip the cover load. Their cover is cleared so a recycled row
		// does not keep the cover it showed before.
		if(m_folder.m_images.length > 0){
			// Decodes the cover at 250x250 and center-crops it so the square is filled without
			// distortion.
			Picasso.with(m_ctx)
			.load(m_folder.m_images[0])
			.resize(250, 250)
			.centerCrop()
			.into(holder.m_list_image_brower_dir_ite_image);
			
			// Final copy of the holder, so the anonymous callback can reach this row's image view.
			final ViewHolder m_holder = holder;
			// Same load, but the memory cache is neither read nor written, so the image is always
			// decoded from its source; a failure triggers the fallback in onError.
			Picasso.with(m_ctx)
					.load(m_folder.m_images[0])
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE)
					.resize(250, 250)
					.centerCrop()
					.into(holder.m_list_image_brower_dir_ite_image, new Callback() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onError() {
							// fall back to a square-cropped RGB_565 decode
							Picasso.with(m_ctx)
									.load(m_folder.m_images[0])
									.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE)
									.transform(new M_CropSquareTransform(250, 250))
									.config(Bitmap.Config.RGB_565)
									.into(m_holder.m_list_image_brower_dir_ite_image);
						}
					});
		}
		else{
			// Cancels any cover load still pending on this recycled view, so it cannot finish
			// after the image has been cleared.
			Picasso.with(m_ctx).cancelRequest(holder.m_list_image_brower_dir_ite_image);
			holder.m_list_image_brower_dir_ite_image.setImageDrawable(null);
		}
		holder.m_list_image_brower_dir_ite_title.setText(m_folder.m_name);
		// The count is the array length followed by a fixed unit suffix; a folder with 12 images
		// shows 12 and then the suffix.
		holder.m_list_image_brower_dir_ite_count.setText(m_folder.m_images.length + "张");
		// With m_folder_index 2, only the third row loads the green checked icon and every other
		// row loads the plain circle.
		if(m_folder_index == position){
			Picasso.with(m_ctx)
					.load(R.mipmap.icon_check_circle_checked_green)
					.into(holder.m_list_image_brower_dir_ite_check);
		}
		else{
			Picasso.with(m_ctx)
					.load(R.mipmap.icon_check_circle)
					.into(holder.m_list_image_brower_dir_ite_check);
		}
		
		
		return convertView;
	}
	
	/**
	 * Holds the four child views found once at inflation, so reused rows skip findViewById.
	 */
	class ViewHolder{
		ImageView	m_list_image_brower_dir_ite_image;
		TextView	m_list_image_brower_dir_ite_title;
		TextView	m_list_image_brower_dir_ite_count;
		ImageView	m_list_image_brower_dir_ite_check;
	}

}
