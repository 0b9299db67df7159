/*
 * Bottom popup whose menu rows are added at run time. The constructor inflates a shell with an
 * item container and a cancel button, and m_addMenu appends one tappable row per call. A row tap,
 * the cancel button and a tap above the menu panel all close it the same way: the optional hide
 * listener runs first, then the popup dismisses.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;

public class M_BottomMenuPopupWindow extends PopupWindow {
    private View m_menuView;
    private Context m_ctx;
    private LinearLayout m_popup_botto_items;
    private View.OnClickListener m_onHideClickListener;

    public M_BottomMenuPopupWindow(M_BaseActivity ctx) {
        super(ctx);
        m_ctx = ctx;

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Content, size, animation and listeners are set up only when the inflater service is
        // returned; otherwise the window gets no content view.
        if (inflater != null) {
            m_menuView = inflater.inflate(R.layout.popup_botto_menu, null);
            m_popup_botto_items = (LinearLayout) m_menuView.findViewById(R.id.popup_botto_items);

            setContentView(m_menuView);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            setFocusable(true);

            setAnimationStyle(R.style.botto_popup_animation_style);

            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // A release whose y, in the root's coordinates, lies above the panel's top counts as
            // an outside tap. With the panel top at 400, a release at y 120 closes the popup and
            // one at 450 does not. Returning true consumes every touch on the root, including
            // those that do not close.
            m_menuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = m_menuView.findViewById(R.id.popup_botto_menu).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            if (m_onHideClickListener != null) {
                                m_onHideClickListener.onClick(v);
                            }
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            m_menuView.findViewById(R.id.popup_botto_menu_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_onHideClickListener != null) {
                        m_onHideClickListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Each call inflates a fresh row and adds it after the earlier ones, so rows keep call order.
     * Duplicate texts are not checked.
     */
    public void m_addMenu(String text,final View.OnClickListener mOnclick) {
        LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View m_menuItem = inflater.inflate(R.layout.popup_botto_menu_item, null);

        TextView menu_text = (TextView) m_menuItem.findViewById(R.id.popup_botto_menu_ite_text);

        menu_text.setText(text);

        // The caller's action runs before the hide listener and the dismissal, so the popup is
        // still showing while it runs.
        m_menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnclick.onClick(v);
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                dismiss();
            }
        });

        m_popup_botto_items.addView(m_menuItem);
    }

    /**
     * Used by every later close path; null turns the callback off.
     */
    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }
}
