/*
 * Binds each PaintSettingsBean into an adapter_postil row of a BaseQuickAdapter list. Selected
 * beans show the highlight card and the round tappable area. The swatch card is tinted with the
 * bean's color string. The bean's type string picks the label text and the Glide-loaded icon.
 */
package com.bravizo.lib.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.PaintSettingsBean;

import java.util.List;

public class M_PostilAdapter extends BaseQuickAdapter<PaintSettingsBean, BaseViewHolder> {

    public M_PostilAdapter(List<PaintSettingsBean> selectedList) {
        super(R.layout.adapter_postil, selectedList);
    }


    @Override
    protected void convert(BaseViewHolder helper, PaintSettingsBean item) {
        View m_bg_cv = helper.getView(R.id.bgCV);
        View m_round_ll = helper.getView(R.id.roundLl);
        CardView bgRound = helper.getView(R.id.bgRound);
        TextView m_name_tv = helper.getView(R.id.textTv);
        ImageView m_img = helper.getView(R.id.image);

        // Registering roundLl lets the hosting screen receive taps on it through the adapter's
        // item-child-click listener. The next lines make it GONE for unselected beans, so only a
        // selected row exposes it.
        helper.addOnClickListener(R.id.roundLl);
        m_bg_cv.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
        m_round_ll.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one missing the leading '#', so every bean needs a valid color string.
        bgRound.setCardBackgroundColor(Color.parseColor(item.getColor()));
        // A null type throws NullPointerException from the string switch. A type matching no case
        // leaves the label and icon that a recycled row last showed.
        switch (item.getType()) {
            case "strikeout"://删除线
                m_name_tv.setText("删除线");
                Glide.with(mContext)
                        .load(R.drawable.ic_sc)
                        .into(m_img);
                break;
            case "squiggly"://波浪线
                m_name_tv.setText("波浪线");
                Glide.with(mContext)
                        .load(R.drawable.ic_blx)
                        .into(m_img);
                break;
            case "highlight"://高亮
                m_name_tv.setText("高亮");
                Glide.with(mContext)
                        .load(R.drawable.ic_gl)
                        .into(m_img);
                break;
            case "underline"://下划线
                m_name_tv.setText("下划线");
                Glide.with(mContext)
                        .load(R.drawable.ic_xhx)
                        .into(m_img);
                break;
            case "shapePencil"://画笔
                m_name_tv.setText("画笔");
                Glide.with(mContext)
                        .load(R.drawable.ic_hb)
                        .into(m_img);
                break;
        }

    }
}
