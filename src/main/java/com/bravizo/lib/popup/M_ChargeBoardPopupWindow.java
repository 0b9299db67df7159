/*
 * Charge sheet that offers nine fixed amounts plus a choice of "weixin" or "alipay", and on
 * confirm opens an order popup for the selected amount. Four parallel arrays, indexed alike, give
 * each option its tile id, price-text id, score-text id and amount. A tile's click passes its
 * index's entries to m_select_price, which stores the amount and repaints all tiles so that just
 * the chosen one is highlighted. Confirming clears m_need_hide before dismissing, so the override
 * skips the hide listener and the order popup's own listener takes over. The close button and
 * outside taps call the listener with the view and bypass the override.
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

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class M_ChargeBoardPopupWindow extends PopupWindow {
    private View.OnClickListener m_onHideClickListener;
    private View m_chargeBoardView;
    private Context m_ctx;

    /**
     * The four arrays must keep the same length and order, because index k in each one describes
     * the same option.
     */
    private int[] m_price_ids;
    private int[] m_price_text_ids;
    private int[] m_score_text_ids;
    /**
     * These are the amounts sent to the order popup. Index 1, which is 2000, is selected while the
     * sheet is built.
     */
    private int[] m_prices;

    private View m_popup_charge_board_10;
    private View m_popup_charge_board_20;
    private View m_popup_charge_board_30;
    private View m_popup_charge_board_50;
    private View m_popup_charge_board_100;
    private View m_popup_charge_board_200;
    private View m_popup_charge_board_300;
    private View m_popup_charge_board_500;
    private View m_popup_charge_board_1000;

    private View m_choose_payment_weixin_area;
    private View m_choose_payment_alipay_area;

    private ImageView m_popup_charge_board_weixin_select_btn;
    private ImageView m_popup_charge_board_alipay_select_btn;

    private String m_payment;

    /**
     * Replaced by the m_select_price call during construction.
     */
    private int m_price = 2000;

    /**
     * Only the confirm handler changes this. After confirm has run, every later dismiss of this
     * instance skips the hide listener.
     */
    private boolean m_need_hide;


    public M_ChargeBoardPopupWindow(final M_BaseActivity ctx) {
        super(ctx);

        m_price_ids = new int[] {
                R.id.popup_charge_board_10,
                R.id.popup_charge_board_20,
                R.id.popup_charge_board_30,
                R.id.popup_charge_board_50,
                R.id.popup_charge_board_100,
                R.id.popup_charge_board_200,
                R.id.popup_charge_board_300,
                R.id.popup_charge_board_500,
                R.id.popup_charge_board_1000
        };

        m_price_text_ids = new int[] {
                R.id.popup_charge_board_10_price,
                R.id.popup_charge_board_20_price,
                R.id.popup_charge_board_30_price,
                R.id.popup_charge_board_50_price,
                R.id.popup_charge_board_100_price,
                R.id.popup_charge_board_200_price,
                R.id.popup_charge_board_300_price,
                R.id.popup_charge_board_500_price,
                R.id.popup_charge_board_1000_price
        };

        m_score_text_ids = new int[] {
                R.id.popup_charge_board_10_score,
                R.id.popup_charge_board_20_score,
                R.id.popup_charge_board_30_score,
                R.id.popup_charge_board_50_score,
                R.id.popup_charge_board_100_score,
                R.id.popup_charge_board_200_score,
                R.id.popup_charge_board_300_score,
                R.id.popup_charge_board_500_score,
                R.id.popup_charge_board_1000_score
        };

        m_prices = new int[] {
                1000,
                2000,
                3000,
                5000,
                10000,
                20000,
                30000,
                50000,
                100000
        };

        m_need_hide = true;

        m_payment = "weixin";

        m_ctx = ctx;

        LayoutInflater i = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        m_chargeBoardView = i.inflate(R.layout.popup_charge_board, null);

        m_initView(m_chargeBoardView);

        setContentView(m_chargeBoardView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        setAnimationStyle(R.style.botto_popup_animation_style);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Same outside-tap rule as the close button: a release above the panel's top calls the
        // listener with the view, then the base dismiss. Every touch on the root is consumed.
        m_chargeBoardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = m_chargeBoardView.findViewById(R.id.popup_charge_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        if (m_onHideClickListener != null) {
                            m_onHideClickListener.onClick(v);
                        }
                        M_ChargeBoardPopupWindow.super.dismiss();
                    }
                }
                return true;
            }
        });

        // One listener per tile. priceIndex is a final copy, so each anonymous listener keeps its
        // own index instead of the loop variable. Tapping the fourth tile, index 3, selects 5000.
        for (int i1 = 0; i1 < m_price_ids.length; i1++) {
            final int priceIndex = i1;
            m_chargeBoardView.findViewById(m_price_ids[i1]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_select_price(m_prices[priceIndex], m_price_ids[priceIndex],
                            m_price_text_ids[priceIndex], m_score_text_ids[priceIndex]);
                }
            });
        }

        // Needs only the looked-up views. It highlights the 2000 tile as the default and sets
        // m_price to match.
        m_select_price(m_prices[1], m_price_ids[1], m_price_text_ids[1], m_score_text_ids[1]);

        m_chargeBoardView.findViewById(R.id.popup_charge_board_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                // Calls the base dismiss so the hide listener, already called with the view, does
                // not run again with null.
                M_ChargeBoardPopupWindow.super.dismiss();
            }
        });

        m_chargeBoardView.findViewById(R.id.popup_charge_board_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded before the sheet closes.
                MobclickAgent.onEvent(ctx, "personal_score_charge_confir_click");
                // Cleared before dismiss so the override does not call the hide listener; the
                // order popup created next gets its own listener.
                m_need_hide = false;
                dismiss();
                M_ChargeOrderPopupWindow chargeOrderPopupWindow = new M_ChargeOrderPopupWindow(ctx);
                chargeOrderPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctx.m_removeHideView();
                    }
                });
                // The order receives the selected amount and a null id.
                chargeOrderPopupWindow.m_initOrder(m_price, null);
                chargeOrderPopupWindow.m_setPayment(m_payment);
                chargeOrderPopupWindow.showAtLocation(((ViewGroup) ctx.findViewById(android.R.id.content))
                        .getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Each payment area sets both check icons so just one is checked, and stores the matching
        // string that confirm passes to the order.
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
        m_popup_charge_board_10 = chargeBoardView.findViewById(R.id.popup_charge_board_10);
        m_popup_charge_board_20 = chargeBoardView.findViewById(R.id.popup_charge_board_20);
        m_popup_charge_board_30 = chargeBoardView.findViewById(R.id.popup_charge_board_30);
        m_popup_charge_board_50 = chargeBoardView.findViewById(R.id.popup_charge_board_50);
        m_popup_charge_board_100 = chargeBoardView.findViewById(R.id.popup_charge_board_100);
        m_popup_charge_board_200 = chargeBoardView.findViewById(R.id.popup_charge_board_200);
        m_popup_charge_board_300 = chargeBoardView.findViewById(R.id.popup_charge_board_300);
        m_popup_charge_board_500 = chargeBoardView.findViewById(R.id.popup_charge_board_500);
        m_popup_charge_board_1000 = chargeBoardView.findViewById(R.id.popup_charge_board_1000);
        m_choose_payment_weixin_area = chargeBoardView.findViewById(R.id.choose_payment_weixin_area);
        m_choose_payment_alipay_area = chargeBoardView.findViewById(R.id.choose_payment_alipay_area);
        m_popup_charge_board_weixin_select_btn = (ImageView) chargeBoardView.findViewById(R.id.popup_charge_board_weixin_select_btn);
        m_popup_charge_board_alipay_select_btn = (ImageView) chargeBoardView.findViewById(R.id.popup_charge_board_alipay_select_btn);
    }

    /**
     * Takes the amount plus the tile, price-text and score-text ids of the chosen option. Every
     * other tile is reset to white with gray texts, and the chosen tile is painted blue with white
     * texts, so after any call exactly one tile is highlighted. For example, tapping the last tile
     * sets m_price to 100000 and resets the other eight.
     */
    private void m_select_price(int price, int priceId, int price_id, int score_id) {
        m_price = price;
        for (int i = 0; i < m_price_ids.length; i++) {
            // Tiles are matched by tile id, so the chosen tile is skipped here and painted once
            // below.
            if (priceId != m_price_ids[i]) {
                m_chargeBoardView.findViewById(m_price_ids[i]).setBackgroundColor(
                        ContextCompat.getColor(m_ctx, R.color.white));
                ((TextView) m_chargeBoardView.findViewById(m_price_text_ids[i]))
                        .setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_33));
                ((TextView) m_chargeBoardView.findViewById(m_score_text_ids[i]))
                        .setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_99));
            }
        }
        m_chargeBoardView.findViewById(priceId).setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
        ((TextView) m_chargeBoardView.findViewById(price_id))
                .setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
        ((TextView) m_chargeBoardView.findViewById(score_id))
                .setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
    }

    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The confirm path skips the listener through m_need_hide. The close button and outside
        // taps never reach this override because they call the base dismiss.
        if (m_onHideClickListener != null && m_need_hide) {
            m_onHideClickListener.onClick(null);
        }
    }
}
