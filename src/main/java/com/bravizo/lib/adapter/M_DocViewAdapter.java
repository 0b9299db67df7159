/*
 * Binds a list of M_Doc records to grid cells built from one item layout, caching each cell's
 * child views in a ViewHolder kept as the view tag. Each bind sizes the background image from
 * M_AppContext's document width and height. It then shows either the document image with a title
 * below it or, in cover mode, a cover drawn on the background with the title placed on it. Cover
 * mode comes from the READER_SETTINGS preferences or the setter, and cells only pick up a change
 * when they are bound again.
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
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_DocOperationListener;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_FaceUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class M_DocViewAdapter extends BaseAdapter {
	Context m_ctx;
	List<M_Doc> m_docs;
	private boolean isTripleColumn = false;
	private boolean m_cover_mode;
	private M_DocOperationListener.M_DocOperationInterface m_doc_operation_interface;
	private boolean m_cound_share = true;
	public M_DocViewAdapter( Context ctx, List<M_Doc> docs, M_DocOperationListener.M_DocOperationInterface i) {
		m_docs = docs;
		m_ctx = ctx;
		this.m_doc_operation_interface = i;
		// Cover mode is read once here from the COVER_MODE preference, and is false when the key
		// is absent.
		this.m_cover_mode = ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
	}

	/**
	 * This constructor does not read the preference, so cover mode stays false until initCoverMode
	 * or setM_cover_mode is called.
	 */
	public M_DocViewAdapter(Context ctx, List<M_Doc> docs, boolean isTripleColumn, M_DocOperationListener.M_DocOperationInterface i) {
		m_docs = docs;
		m_ctx = ctx;
		this.isTripleColumn = isTripleColumn;
		this.m_doc_operation_interface = i;
	}

	public void setM_cover_mode(boolean m_cover_mode) {
		this.m_cover_mode = m_cover_mode;
	}

	public void m_setCoundShare(boolean cound_share) {
		this.m_cound_share = cound_share;
	}

	public List<M_Doc> getDocs() {
		return m_docs;
	}

	/**
	 * Replaces the backing list without notifying observers, so the caller has to trigger a
	 * refresh for the grid to show the new list.
	 */
	public void m_setDocs(List<M_Doc> docs) {
		this.m_docs = docs;
	}
	/**
	 * Re-reads COVER_MODE so a settings change can be applied; cells already on screen keep their
	 * old layout until getView binds them again.
	 */
	public void initCoverMode(){
		this.m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
	}
	@Override
	public int getCount() {
		if (isTripleColumn){
			// In triple-column mode the count drops the remainder so only full rows of three
			// appear; for example 7 docs give 7 - 1 = 6 cells, and the seventh doc is never
			// requested.
			int rest = m_docs.size() % 3;
			return m_docs.size() - rest;
		}else{
			return m_docs.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return m_docs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Positions index the list directly, so the list must hold at least getCount items.
		final M_Doc doc = m_docs.get(position);
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) m_ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.grid_doc_item, null);
			holder = new ViewHolder();
			holder.m_doc_ite_image_bg = (ImageView) view
					.findViewById(R.id.doc_ite_image_bg);
			holder.m_doc_ite_image = (ImageView) view
					.findViewById(R.id.doc_ite_image);
			holder.m_doc_ite_user_face = (ImageView) view
					.findViewById(R.id.doc_ite_user_face);
			holder.m_doc_ite_user_nickname = (TextView) view
					.findViewById(R.id.doc_ite_user_nickname);
			holder.m_doc_ite_pages = (TextView) view
					.findViewById(R.id.doc_ite_pages);
			holder.m_doc_ite_title = (TextView) view
					.findViewById(R.id.doc_ite_title);
			holder.m_doc_ite_user_face_nickname = (TextView) view
					.findViewById(R.id.doc_ite_user_face_nickname);
			holder.m_doc_lib_ite_title_on_cover_board = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_board);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The background is resized on every bind, not only when the cell is inflated, so recycled
		// cells also take the current M_AppContext dimensions.
		ViewGroup.LayoutParams alp = holder.m_doc_ite_image_bg.getLayoutParams();
		alp.width = M_AppContext.m_doc_width;
		alp.height = M_AppContext.m_doc_height;
		holder.m_doc_ite_image_bg.setLayoutParams(alp);

		if (!m_cover_mode) {
			holder.m_doc_ite_image.setVisibility(View.VISIBLE);
			Picasso.with(m_ctx).load(doc.getImage()).into(holder.m_doc_ite_image);
			holder.m_doc_ite_title.setVisibility(View.VISIBLE);
			holder.m_doc_ite_title.setText(doc.getTitle());
			holder.m_doc_lib_ite_title_on_cover_board.setVisibility(View.GONE);
		}else{
			// INVISIBLE rather than GONE keeps the image's place in the layout while the cover,
			// chosen by p_id, is drawn onto the background view.
			holder.m_doc_ite_image.setVisibility(View.INVISIBLE);
			M_CoverUtil.m_setCover(m_ctx, doc.getP_id(), holder.m_doc_ite_image_bg);
			holder.m_doc_ite_title.setVisibility(View.GONE);
			holder.m_doc_lib_ite_title_on_cover_board.setVisibility(View.VISIBLE);
			holder.m_doc_lib_ite_title_on_cover_board.setText(doc.getTitle());
		}
		// A new listener is attached on each bind so a recycled cell opens the document it
		// currently shows; the analytics event is logged before the base class handles the click.
		holder.m_doc_ite_image_bg.setOnClickListener(new M_OnDocClickListener(doc, m_ctx) {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(m_ctx, "recommend_doc_click_item");
				super.onClick(v);
			}
		});
		
		holder.m_doc_ite_user_nickname.setText(doc.getNickName());
		// Face, nickname listeners and page text are only set when p_id is non-empty, and are
		// cleared otherwise. The cast needs m_ctx to be an M_BaseActivity.
		if (doc.getP_id() != null && doc.getP_id().length() > 0) {

			M_FaceUtil.m_setFace(m_ctx, doc.getFace(), doc.getNickName(),
					doc.getMemberId(), holder.m_doc_ite_user_face,
					holder.m_doc_ite_user_face_nickname);
			M_FaceUtil.m_setSuggestDocFaceToIndexListener(
					holder.m_doc_ite_user_face, (M_BaseActivity) m_ctx,
					doc.getMemberId());
			M_FaceUtil.m_setNewsNicknameToIndexListener(
					holder.m_doc_ite_user_nickname, (M_BaseActivity) m_ctx,
					doc.getMemberId());
			
			// The line is the upper-cased format, a slash, the page count and a page suffix;
			// format pdf with 12 pages starts with PDF/12.
			holder.m_doc_ite_pages.setText(doc.getDocformat().toUpperCase() + "/"
					+ doc.getPagecount() + "页");
		} else {
			// Resetting every field the other branch fills keeps a recycled cell from showing a
			// previous document's face, nickname, click target or page line.
			Picasso.with(m_ctx).cancelRequest(holder.m_doc_ite_user_face);
			holder.m_doc_ite_user_face.setImageDrawable(null);
			holder.m_doc_ite_user_face_nickname.setText("");
			holder.m_doc_ite_user_face.setOnClickListener(null);
			holder.m_doc_ite_user_nickname.setOnClickListener(null);
			holder.m_doc_ite_pages.setText("");
		}

		return view;
	}

	public View getEmptyView(View view) {
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) m_ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.grid_doc_item, null);
			holder = new ViewHolder();
			holder.m_doc_ite_image_bg = (ImageView) view
					.findViewById(R.id.doc_ite_image_bg);
			holder.m_doc_ite_image = (ImageView) view
					.findViewById(R.id.doc_ite_image);
			holder.m_doc_ite_user_face = (ImageView) view
					.findViewById(R.id.doc_ite_user_face);

			holder.m_doc_ite_user_nickname = (TextView) view
					.findViewById(R.id.doc_ite_user_nickname);
			holder.m_doc_ite_pages = (TextView) view
					.findViewById(R.id.doc_ite_pages);
			holder.m_doc_ite_title = (TextView) view
					.findViewById(R.id.doc_ite_title);
			holder.m_doc_ite_user_face_nickname = (TextView) view
					.findViewById(R.id.doc_ite_user_face_nickname);
			holder.m_doc_lib_ite_title_on_cover_board = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_board);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	class ViewHolder {
		TextView m_doc_lib_ite_title_on_cover_board;
		ImageView m_doc_ite_image_bg,m_doc_ite_image, m_doc_ite_user_face;
		TextView m_doc_ite_user_nickname, m_doc_ite_pages, m_doc_ite_title, m_doc_ite_user_face_nickname;
	}

}
