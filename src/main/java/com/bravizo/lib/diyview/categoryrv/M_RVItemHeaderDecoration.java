package com.bravizo.lib.diyview.categoryrv;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.model.M_CategoryDetailBean;

import java.util.List;

/**
 * Sticky group header over the second-level category grid: draws the title of the group of the
 * first visible row at the top (pushed up by the next group's title), and reports through
 * M_LinkageListener when the user's scrolling brings another group to the top. While a scroll
 * started by a click on the left list runs (m_isClickLeft), nothing is reported; the next drag by
 * the user ends that.
 */
public class M_RVItemHeaderDecoration extends RecyclerView.ItemDecoration {
	private static String m_currentTag = "0";
	private static boolean m_isClickLeft = false;

	private List<M_CategoryDetailBean> m_datas;
	private LayoutInflater m_inflater;
	private View m_titleView;
	private M_LinkageListener m_checkListener;

	public M_RVItemHeaderDecoration(Context context, List<M_CategoryDetailBean> datas) {
		this.m_datas = datas;
		this.m_inflater = LayoutInflater.from(context);
	}

	public static void setM_currentTag(String currentTag) {
		m_currentTag = currentTag;
	}

	public static void setM_isClickLeft(boolean isClickLeft) {
		m_isClickLeft = isClickLeft;
	}

	public void setCheckListener(M_LinkageListener checkListener) {
		this.m_checkListener = checkListener;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
		LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
		int pos = manager == null ? RecyclerView.NO_POSITION : manager.findFirstVisibleItemPosition();
		if (pos == RecyclerView.NO_POSITION || pos >= m_datas.size()) {
			return;
		}
		String tag = m_datas.get(pos).getTag();

		if (m_titleView == null) {
			m_titleView = m_inflater.inflate(R.layout.list_category_two_title, parent, false);
		}
		((TextView) m_titleView.findViewById(R.id.category_two_title)).setText(m_datas.get(pos).getTitle());
		m_titleView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int titleHeight = m_titleView.getMeasuredHeight();
		m_titleView.layout(0, 0, parent.getWidth(), titleHeight);

		// The last row of a group pushes the header up as the next group's title arrives.
		boolean translated = false;
		RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(pos);
		if (holder != null && pos + 1 < m_datas.size() && !TextUtils.equals(tag, m_datas.get(pos + 1).getTag())) {
			View child = holder.itemView;
			if (child.getHeight() + child.getTop() < titleHeight) {
				c.save();
				translated = true;
				c.translate(0, child.getHeight() + child.getTop() - titleHeight);
			}
		}
		m_titleView.draw(c);
		if (translated) {
			c.restore();
		}

		if (parent.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
			m_isClickLeft = false;
		}
		if (!m_isClickLeft && tag != null && !TextUtils.equals(tag, m_currentTag)) {
			int last = Integer.parseInt(m_currentTag);
			m_currentTag = tag;
			if (m_checkListener != null) {
				m_checkListener.m_linkage(Integer.parseInt(tag), last, false);
			}
		}
	}
}
