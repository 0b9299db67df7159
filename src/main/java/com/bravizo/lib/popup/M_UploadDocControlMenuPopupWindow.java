/*
 * Shows a full-width, fade-animated popup offering continue, pause and cancel for an upload. Each
 * action button calls its optional listener and then the overridden dismiss, so the hide listener
 * runs afterwards with null. A click handled by the root view instead notifies the hide listener
 * with that view and closes through m_dismiss, which avoids a second notification. Unlike the
 * touch-coordinate checks in the sibling popups, closing from outside the buttons here depends
 * only on the root receiving a click.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;

public class M_UploadDocControlMenuPopupWindow extends PopupWindow {
    private M_BaseActivity m_ctx = null;
    private View m_uploadDocChooseView;

    private View m_uploading_image_btn_img_continue;
    private View m_uploading_image_btn_img_pause;
    private View m_uploading_image_btn_img_cancel;

    public M_UploadDocControlMenuPopupWindow(M_BaseActivity context) {
        super(context);
        m_ctx = context;
        LayoutInflater layoutInflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_uploadDocChooseView = layoutInflater.inflate(R.layout.popup_upload_doc_control_menu, null, false);
        m_initView(m_uploadDocChooseView);
        setContentView(m_uploadDocChooseView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.fade_popup_animation_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The hide listener is called before the window closes and gets the root view. m_dismiss
        // then skips the null notification from the override.
        m_uploadDocChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                m_dismiss();
            }
        });
        // Continue, pause and cancel all end with dismiss(), so the hide listener runs after the
        // action listener, with null.
        m_uploading_image_btn_img_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_onContinueClickListener != null) {
                    m_onContinueClickListener.onClick(view);
                }
                dismiss();
            }
        });
        m_uploading_image_btn_img_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_onPauseClickListener != null) {
                    m_onPauseClickListener.onClick(view);
                }
                dismiss();
            }
        });
        m_uploading_image_btn_img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_onCancelClickListener != null) {
                    m_onCancelClickListener.onClick(view);
                }
                dismiss();
            }
        });
    }


    private void m_initView(View layout) {
        m_uploading_image_btn_img_continue = layout.findViewById(R.id.uploading_image_btn_img_continue);
        m_uploading_image_btn_img_pause = layout.findViewById(R.id.uploading_image_btn_img_pause);
        m_uploading_image_btn_img_cancel = layout.findViewById(R.id.uploading_image_btn_img_cancel);

    }


    private View.OnClickListener m_onHideClickListener;

    public void setM_onHideClickListener(View.OnClickListener listener) {
        m_onHideClickListener = listener;
    }

    private View.OnClickListener m_onContinueClickListener, m_onPauseClickListener, m_onCancelClickListener;

    public void setM_onContinueClickListener(View.OnClickListener onContinueClickListener) {
        m_onContinueClickListener = onContinueClickListener;
    }

    public void setM_onPauseClickListener(View.OnClickListener onPauseClickListener) {
        m_onPauseClickListener = onPauseClickListener;
    }

    public void setM_onCancelClickListener(View.OnClickListener onCancelClickListener) {
        m_onCancelClickListener = onCancelClickListener;
    }

    /**
     * Used by the three action buttons and by external callers. The window closes first and the
     * hide listener is then passed null.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }
    }

    /**
     * Closes without the hide notification. Only the root click uses it, since that handler has
     * already notified the hide listener with the clicked view.
     */
    public void m_dismiss() {
        super.dismiss();
    }
}
