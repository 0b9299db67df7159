/*
 * Shows a full-width bottom popup with cancel and delete actions that also closes on a tap above
 * its board. The tap and both buttons notify the hide listener with the touched view and then call
 * PopupWindow's own dismiss directly, so the overridden dismiss does not notify a second time.
 * Only callers that use dismiss() get the null notification. Delete additionally forwards to its
 * own listener before closing.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;

public class M_UnBindingPhonePopupWindow extends PopupWindow {
    private M_BaseActivity m_ctx = null;
    private View m_unBindingPhoneView;

    public M_UnBindingPhonePopupWindow(M_BaseActivity context) {
        super(context);
        m_ctx = context;
        LayoutInflater layoutInflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_unBindingPhoneView = layoutInflater.inflate(R.layout.popup_unbinding_phone, null, false);
        m_initView(m_unBindingPhoneView);
        setContentView(m_unBindingPhoneView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.botto_popup_animation_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Returns true to consume every touch on the root. Only an ACTION_UP above the top offset
        // of popup_personal_my_booklist_board closes the popup.
        m_unBindingPhoneView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = m_unBindingPhoneView.findViewById(R.id.popup_personal_my_booklist_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {//点击透明区域，取消弹窗
                        if (m_onHideClickListener != null)
                            m_onHideClickListener.onClick(v);
                        // Qualified super calls PopupWindow.dismiss from inside the anonymous
                        // class, skipping this class's override so the hide listener is not called
                        // again with null.
                        M_UnBindingPhonePopupWindow.super.dismiss();
                    }
                }
                return true;
            }
        });
        m_unBindingPhoneView.findViewById(R.id.popup_personal_my_booklist_more_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_onHideClickListener != null)
                    m_onHideClickListener.onClick(view);
                M_UnBindingPhonePopupWindow.super.dismiss();
            }
        });
        m_unBindingPhoneView.findViewById(R.id.popup_personal_my_booklist_more_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order is hide listener, then delete listener, then dismiss.
                if (m_onHideClickListener != null)
                    m_onHideClickListener.onClick(view);
                // The delete listener receives the same clicked view, after the hide listener has
                // already run and before the window closes.
                if (m_onDeleteClickListener != null)
                    m_onDeleteClickListener.onClick(view);
                M_UnBindingPhonePopupWindow.super.dismiss();
            }
        });
    }

    /**
     * May be invoked with the clicked or root view, or with null when the close goes through the
     * overridden dismiss.
     */
    private View.OnClickListener m_onHideClickListener;

    public void setM_onHideClickListener(View.OnClickListener listener) {
        this.m_onHideClickListener = listener;
    }

    private void m_initView(View layout) {
    }

    private View.OnClickListener m_onEditClickListener;
    private View.OnClickListener m_onDeleteClickListener;

    public void setM_onEditClickListener(View.OnClickListener m_onEditClickListener) {
        this.m_onEditClickListener = m_onEditClickListener;
    }

    public void setM_onDeleteClickListener(View.OnClickListener m_onDeleteClickListener) {
        this.m_onDeleteClickListener = m_onDeleteClickListener;
    }

    /**
     * Closes that do not notify the hide listener themselves reach it here with a null view, so
     * the listener must accept null.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }
    }
}
