// REPLACEMENT for BaseRecyclerViewAdapterHelper 2.9.x (not served): a small working version with the members the app calls.
package com.chad.library.adapter.base;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Replacement for BaseRecyclerViewAdapterHelper 2.9.x's BaseViewHolder (the library is not
 * served): caches the views of one row by id, has chainable setters, and reports clicks on child
 * views registered with addOnClickListener to the adapter's OnItemChildClickListener with the
 * data position (the layout position less the header row).
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> m_views = new SparseArray<View>();
    private BaseQuickAdapter m_adapter;

    /** The row's view (the same as getConvertView()), a public field as in the library. */
    public View convertView;

    public BaseViewHolder(View view) {
        super(view);
        convertView = view;
    }

    void setAdapter(BaseQuickAdapter adapter) {
        m_adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = m_views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            m_views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setText(int viewId, int strId) {
        TextView view = getView(viewId);
        view.setText(strId);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /** VISIBLE or INVISIBLE (the view keeps its space). */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    public BaseViewHolder addOnClickListener(int... viewIds) {
        for (int viewId : viewIds) {
            View view = getView(viewId);
            if (view == null) continue;
            if (!view.isClickable()) {
                view.setClickable(true);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_adapter == null || m_adapter.getOnItemChildClickListener() == null) return;
                    int position = getLayoutPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    int headers = m_adapter.getHeaderLayoutCount();
                    m_adapter.getOnItemChildClickListener().onItemChildClick(m_adapter, v,
                            position >= headers ? position - headers : 0);
                }
            });
        }
        return this;
    }
}
