/*
 * Single-amount charge sheet. It shows a price, lets the user switch between the payment strings
 * "weixin" and "alipay", and on confirm hands the price, m_p_id and the payment choice to an order
 * popup. The price starts at 100 and m_setPrice can replace it. The close button and taps above
 * the panel call the hide listener with the view and use the base dismiss. Every other dismiss
 * goes through the override, which calls the listener with null.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class M_ChargeBoard2PopupWindow extends PopupWindow {
    private View.OnClickListener m_onHideClickListener;
    private View m_chargeBoardView;
    private Context m_ctx;
    /**
     * Defaults to "weixin". The two payment areas switch this value and their check icons
     * together.
     */
    private String m_payment;

    private View m_popup_charge_board;
    private TextView m_popup_charge_board_price;
    private TextView m_popup_charge_board_score;

    private View m_choose_payment_weixin_area;
    private View m_choose_payment_alipay_area;

    private ImageView m_popup_charge_board_weixin_select_btn;
    private ImageView m_popup_charge_board_alipay_select_btn;

    /**
     * Divided by 100 for display, so 100 shows as 1.0 and 250 as 2.5. The value itself is what the
     * order popup receives.
     */
    private int m_price;
    private String m_p_id;

    public M_ChargeBoard2PopupWindow(final M_BaseActivity ctx) {
        super(ctx);

        m_ctx = ctx;

        m_price = 100;

        m_payment = "weixin";

        LayoutInflater i = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        m_chargeBoardView = i.inflate(R.layout.popup_charge_board2, null);

        // The views must be looked up here because the texts and listeners below use them.
        m_initView(m_chargeBoardView);

        setContentView(m_chargeBoardView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        setAnimationStyle(R.style.botto_popup_animation_style);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_chargeBoardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the panel's top, in the root's coordinates, counts as an outside
                // tap. Every touch on the root is consumed.
                int height = m_chargeBoardView.findViewById(R.id.popup_charge_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        if (m_onHideClickListener != null) {
                            m_onHideClickListener.onClick(v);
                        }
                        // Calls the base dismiss rather than the override, so the hide listener
                        // fires once with the view and not a second time with null.
                        M_ChargeBoard2PopupWindow.super.dismiss();
                    }
                }
                return true;
            }
        });

        DecimalFormat decimalFormat=new DecimalFormat("0.0#");//至少保留1位小数,最多2位.
        // With the default of 100, the price reads 1.0 and the score 100 * 100 = 10000.
        m_popup_charge_board_price.setText(decimalFormat.format(((double)m_price) / 100) + "元");
        m_popup_charge_board_score.setText("(" + (m_price * 100) + "积分)");

        m_chargeBoardView.findViewById(R.id.popup_charge_board_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_ChargeBoard2PopupWindow.super.dismiss();
            }
        });

        m_chargeBoardView.findViewById(R.id.popup_charge_board_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the override, so the hide listener runs with null before the
                // order popup is created and shown.
                dismiss();
                M_ChargeOrderPopupWindow chargeOrderPopupWindow = new M_ChargeOrderPopupWindow(ctx);
                // The order popup gets its own hide listener, which calls m_removeHideView on the
                // activity.
                chargeOrderPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctx.m_removeHideView();
                    }
                });
                chargeOrderPopupWindow.m_initOrder(m_price, m_p_id);
                chargeOrderPopupWindow.m_setPayment(m_payment);
                // Anchored to the first child of the activity's content view, at the bottom and
                // centred horizontally.
                chargeOrderPopupWindow.showAtLocation(((ViewGroup) ctx.findViewById(android.R.id.content))
                        .getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                // 充值确定
                MobclickAgent.onEvent(ctx, "download_doc_src_charge_click");
            }
        });

        m_choose_payment_weixin_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popup_charge_board_weixin_select_btn.setImageResource(R.mipmap.icon_check_box_checked);
                m_popup_charge_board_alipay_select_btn.setImageResource(R.mipmap.icon_check_box);
                m_payment = "weixin";
            }
        });
        m_choose_payment_alipay_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popup_charge_board_weixin_select_btn.setImageResource(R.mipmap.icon_check_box);
                m_popup_charge_board_alipay_select_btn.setImageResource(R.mipmap.icon_check_box_checked);
                m_payment = "alipay";
            }
        });
    }

    private void m_initView(View chargeBoardView) {
        m_popup_charge_board = chargeBoardView.findViewById(R.id.popup_charge_board);
        m_popup_charge_board_price = (TextView) chargeBoardView.findViewById(R.id.popup_charge_board_price);
        m_popup_charge_board_score = (TextView) chargeBoardView.findViewById(R.id.popup_charge_board_score);
        m_choose_payment_weixin_area = chargeBoardView.findViewById(R.id.choose_payment_weixin_area);
        m_choose_payment_alipay_area = chargeBoardView.findViewById(R.id.choose_payment_alipay_area);
        m_popup_charge_board_weixin_select_btn = (ImageView) chargeBoardView.findViewById(R.id.popup_charge_board_weixin_select_btn);
        m_popup_charge_board_alipay_select_btn = (ImageView) chargeBoardView.findViewById(R.id.popup_charge_board_alipay_select_btn);
    }

    /**
     * Changes only the texts and the amount sent on confirm. It must be called before the user
     * confirms to take effect.
     */
    public void m_setPrice(int price) {
        m_price = price;
        DecimalFormat decimalFormat=new DecimalFormat("0.0#");//至少保留1位小数,最多2位.
        m_popup_charge_board_price.setText(decimalFormat.format(((double)m_price) / 100) + "元");
        // Here the score is the price itself, so m_setPrice(250) shows 2.5 and a score of 250.
        m_popup_charge_board_score.setText("(" + (price) + "积分)");
    }

    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    /**
     * Dismissals through this method call the hide listener with a null view. Close and outside
     * taps call it themselves with the view instead, so the listener must tolerate a null argument.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }
    }
}
