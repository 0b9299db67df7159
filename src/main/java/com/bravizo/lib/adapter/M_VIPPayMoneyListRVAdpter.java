/*
 * Binds each VIP price option to a row showing its duration, its total price and, when present, a
 * per-month price.
 */
package com.bravizo.lib.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.M_VipPrice;

import java.util.List;

public class M_VIPPayMoneyListRVAdpter extends BaseQuickAdapter<M_VipPrice, BaseViewHolder> {

    public M_VIPPayMoneyListRVAdpter(List<M_VipPrice> aList) {
        super(R.layout.list_vip_price_ite, aList);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, M_VipPrice aVipPrice) {
        // Appending an empty string turns the value into text; a null reference would show as the
        // word null.
        baseViewHolder.setText(R.id.vip_pay_month, aVipPrice.m_keep_time + "");
        baseViewHolder.setText(R.id.vip_pay_total_price, aVipPrice.m_money_str + "");
        // Both null and empty per-month text hide the annotation; the per-month view's old text is
        // left in place, only hidden.
        if (aVipPrice.m_per_month != null && aVipPrice.m_per_month.length() > 0) {
            baseViewHolder.setVisible(R.id.vip_pay_price_annotation, true);
            baseViewHolder.setText(R.id.vip_pay_each_price, aVipPrice.m_per_month);
        } else {
            baseViewHolder.setVisible(R.id.vip_pay_price_annotation, false);
        }
    }
}
