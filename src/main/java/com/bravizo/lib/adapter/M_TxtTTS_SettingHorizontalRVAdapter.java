/*
 * Lists text-to-speech setting choices as text rows and colours the chosen row differently from
 * the rest. The selection is one stored adapter position, and setting it redraws every row so the
 * old choice loses its colour.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;

import java.util.List;

public class M_TxtTTS_SettingHorizontalRVAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context m_ctx;
    /**
     * -1 means nothing is chosen, so every row gets the plain colour.
     */
    private int m_select_position = -1;

    public M_TxtTTS_SettingHorizontalRVAdapter(Context ctx, List<String> aList) {
        super(R.layout.list_txt_tts_setting_rv_item, aList);
        m_ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String str) {
        View rootView =  baseViewHolder.convertView;
        baseViewHolder.setText(R.id.tts_setting_rv_ite_txt, str);

        TextView m_txt = (TextView) rootView.findViewById(R.id.tts_setting_rv_ite_txt);
        // Compares with the holder's adapter position rather than the item's index in the list, so
        // the value passed to setM_select_position must be in the same position terms.
        if (m_select_position != -1 && m_select_position == baseViewHolder.getAdapterPosition()) {
            m_txt.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
        } else {
            m_txt.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
        }
    }

    public void setM_select_position(int m_select_position) {
        this.m_select_position = m_select_position;
        // 刷新数据
        notifyDataSetChanged();
    }
}
