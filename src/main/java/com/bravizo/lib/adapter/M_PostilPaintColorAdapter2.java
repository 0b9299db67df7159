/*
 * Binds each PaintSettingsBean into an adapter_paintcolor_settings2 swatch: the card is tinted
 * with the bean's color string, and the image overlay marks the selected bean.
 */
package com.bravizo.lib.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.PaintSettingsBean;

import java.util.List;

public class M_PostilPaintColorAdapter2 extends BaseQuickAdapter<PaintSettingsBean, BaseViewHolder> {

    public M_PostilPaintColorAdapter2(List<PaintSettingsBean> datas) {
        super(R.layout.adapter_paintcolor_settings2, datas);
    }


    @Override
    protected void convert(BaseViewHolder helper, PaintSettingsBean item) {
        CardView m_bg_cv = helper.getView(R.id.bgCV);
        ImageView m_img = helper.getView(R.id.image);

        m_img.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
        // Color.parseColor throws IllegalArgumentException on an unparseable string, so each
        // bean's color must be a valid color string.
        m_bg_cv.setCardBackgroundColor(Color.parseColor(item.getColor()));
    }
}
