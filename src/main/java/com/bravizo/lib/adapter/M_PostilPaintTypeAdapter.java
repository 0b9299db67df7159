/*
 * Binds each PaintSettingsBean into an adapter_paintsettings cell. The cell's icon is chosen by
 * the bean's type string and loaded into the image view through Glide. The bgCV background is
 * visible only while the bean is selected. Selection and data live entirely in the beans the
 * caller passes in.
 */
package com.bravizo.lib.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.PaintSettingsBean;

import java.util.List;

public class M_PostilPaintTypeAdapter extends BaseQuickAdapter<PaintSettingsBean, BaseViewHolder> {

    public M_PostilPaintTypeAdapter(List<PaintSettingsBean> datas) {
        super(R.layout.adapter_paintsettings, datas);
    }


    @Override
    protected void convert(BaseViewHolder helper, PaintSettingsBean item) {
        ImageView m_img = helper.getView(R.id.image);
        View m_bg_cv = helper.getView(R.id.bgCV);
        // Visibility is set in both directions on every bind, so a recycled holder never keeps the
        // previous bean's highlight.
        m_bg_cv.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);

        // A null type throws NullPointerException from the string switch. A type matching no case
        // skips the Glide call, so the image view keeps whatever a recycled row loaded last.
        switch (item.getType()) {
            case "square"://方框
                Glide.with(mContext)
                        .load(R.drawable.icon_square)
                        .into(m_img);
                break;
            case "circle"://圆形
                Glide.with(mContext)
                        .load(R.drawable.icon_circle)
                        .into(m_img);
                break;
            case "indicate_line"://指示线
                Glide.with(mContext)
                        .load(R.drawable.icon_indicateline)
                        .into(m_img);
                break;
            case "line"://直线
                Glide.with(mContext)
                        .load(R.drawable.icon_line)
                        .into(m_img);
                break;
            case "shapePencil"://画笔
                Glide.with(mContext)
                        .load(R.drawable.icon_shape)
                        .into(m_img);
                break;
        }

    }
}
