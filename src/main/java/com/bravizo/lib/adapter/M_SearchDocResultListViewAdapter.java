/*
 * Binds search-result documents to ListView rows that show a thumbnail or format icon, the title,
 * page count, upload date, uploader, view count and a collect toggle. The constructor reads the
 * cover-mode preference once; while it is on, rows show the format icon instead of loading the
 * document image. Images are loaded through Picasso. A row tap goes to M_OnDocClickListener, and a
 * collect-button tap goes to M_Doc88Operations.
 */
package com.bravizo.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_Doc88Operations;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

public class M_SearchDocResultListViewAdapter  extends BaseAdapter {
	private List<M_Doc> m_docs;
	private List<M_Lib> m_libs;
	private Context m_ctx;
	/**
	 * Cached COVER_MODE preference; only initCoverMode updates it, and getView reads only this
	 * copy.
	 */
	private boolean m_cover_mode;

	public M_SearchDocResultListViewAdapter(Context m_ctx, List<M_Doc> docs,List<M_Lib> libs) {
		this.m_ctx = m_ctx;
		this.m_docs = docs;
		this.m_libs = libs;
		initCoverMode();
	}

	@Override
	public int getCount() {
		if (m_docs != null) {
			return m_docs.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (m_docs != null) {
			return m_docs.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (m_docs != null) {
			m_docs.get(position).getP_id();
		}
		return 0;
	}
     /**
      * Replaces the list without calling notifyDataSetChanged, so the rows redraw only when the
      * adapter is notified some other way.
      */
     public void m_setDocs(List<M_Doc> m_docs){
		 this.m_docs = m_docs;
	 }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView is only reached for positions below getCount, which is 0 when the list is null.
		final M_Doc doc = m_docs.get(position);
		ViewHolder holder;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) m_ctx
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_doc_search_result_item,
					null);
			holder = new ViewHolder();
            holder.m_doc_list_ite_image = (ImageView) convertView.findViewById(R.id.doc_list_ite_image);
			holder.m_doc_list_ite_image_bg = (ImageView) convertView.findViewById(R.id.doc_list_ite_image_bg);
			holder.m_doc_list_ite_title = (TextView) convertView.findViewById(R.id.doc_list_ite_title);
			holder.m_doc_list_ite_page = (TextView) convertView.findViewById(R.id.doc_list_ite_page);
			holder.m_doc_list_ite_upload_date = (TextView) convertView.findViewById(R.id.doc_list_ite_upload_date);
			holder.m_doc_list_ite_upload_nickname = (TextView) convertView.findViewById(R.id.doc_list_ite_upload_nickname);
			holder.m_doc_list_ite_view_count = (TextView) convertView.findViewById(R.id.doc_list_ite_view_count);
			holder.m_doc_list_ite_collect_btn = convertView.findViewById(R.id.doc_list_ite_collect_btn);
			holder.m_doc_list_ite_collect_btn_text =  (ImageView)convertView.findViewById(R.id.doc_list_ite_collect_btn_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The format icon is used when cover mode is on or the image is null or empty. Otherwise
		// the image is loaded: a value starting with "http" (which covers "https") is loaded as
		// given, and any other value such as "a/b.png" is loaded as getPngRoot() + "a/b.png".
		if (m_cover_mode || doc.getImage() == null || doc.getImage().length() <= 0){
			M_FormatIconUtil.m_setFormatIconRect(m_ctx, holder.m_doc_list_ite_image, doc.getDocformat());
		}else {
			holder.m_doc_list_ite_image.setVisibility(View.VISIBLE);
			if (doc.getImage().startsWith("https") || doc.getImage().startsWith("http")) {
				Picasso.with(m_ctx).load(doc.getImage()).into(holder.m_doc_list_ite_image);
			}else {
				Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + doc.getImage()).into(holder.m_doc_list_ite_image);
			}
			// The background image view may be absent from the layout, hence the null check before
			// showing it.
			if (holder.m_doc_list_ite_image_bg != null) {
				holder.m_doc_list_ite_image_bg.setVisibility(View.VISIBLE);
			}
		}

		holder.m_doc_list_ite_title.setText(doc.getTitle());
		// Each label is a fixed prefix (pages, upload date, uploader, views) followed by the raw
		// value; the date is formatted as yyyy-MM-dd and is written only when the document has
		// one.
		holder.m_doc_list_ite_page.setText("页数：" + doc.getPagecount());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		if (doc.getDate() != null) {
			holder.m_doc_list_ite_upload_date.setText("上传日期：" + format.format(doc.getDate()));
		}
		holder.m_doc_list_ite_upload_nickname.setText("上传者：" + doc.getNickName());
		holder.m_doc_list_ite_view_count.setText("浏览量：" + doc.getM_view_count());
		m_setCollectBtn(doc,holder.m_doc_list_ite_collect_btn,holder.m_doc_list_ite_collect_btn_text);
		// A fresh click listener on each bind ties the row to the document it now shows.
		convertView.setOnClickListener(new M_OnDocClickListener(doc, m_ctx));
		return convertView;
	}

	class ViewHolder {
		ImageView m_doc_list_ite_image;
		ImageView m_doc_list_ite_image_bg;
		TextView m_doc_list_ite_title;
		TextView m_doc_list_ite_page;
		TextView m_doc_list_ite_upload_date;
		TextView m_doc_list_ite_upload_nickname;
		TextView m_doc_list_ite_view_count;
		View m_doc_list_ite_collect_btn;
		ImageView m_doc_list_ite_collect_btn_text;
	}

	/**
	 * The button state comes from m_is_added_to_lib. Exactly 1 means the document is already
	 * collected, so the collected icon is shown with a handler that cancels the collection. Any
	 * other value shows the collect icon with a handler that collects the document. Both handlers
	 * pass the document, the icon and the button to M_Doc88Operations.
	 */
	private void m_setCollectBtn(final M_Doc m_doc, final View m_btn, final ImageView m_btn_text ){
		if (m_doc.getM_is_added_to_lib() == 1){
			m_btn.setVisibility(View.VISIBLE);
			m_btn_text.setImageResource(R.mipmap.icon_list_doc_collected);
			m_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					M_Doc88Operations.m_cancelCollection_whiteBg(m_ctx,m_doc,m_btn_text,m_btn, null);
				}
			});
		}else{
			m_btn.setVisibility(View.VISIBLE);
			m_btn_text.setImageResource(R.mipmap.icon_list_doc_collect);
			m_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					M_Doc88Operations.m_collectDoc_whiteBg(m_ctx,m_doc,m_btn_text,m_btn, null);
				}
			});
		}
	}

	/**
	 * Reads the COVER_MODE flag from the private READER_SETTINGS preferences, defaulting to false;
	 * because it is public, the flag can be re-read after the setting changes.
	 */
	public void initCoverMode(){
		m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
	}
}
