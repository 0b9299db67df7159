/*
 * Shows a full-width bottom popup for picking a public or private document type, starting an
 * upload and then displaying its progress. Tapping public or private restyles the two choices
 * through setM_docType and forwards the click, while start only forwards its click. None of these
 * three closes the popup. The close button and a tap above the board notify the hide listener with
 * the touched view and then close through m_dismiss. That path skips the overridden dismiss, which
 * would notify again with null.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.diyview.M_LinearProgressBar;

public class M_UploadDocChoosePopupWindow extends PopupWindow {
    private M_BaseActivity m_ctx = null;
    private View m_uploadDocChooseView;
    private TextView m_upload_doc_choose_public;
    private TextView m_upload_doc_choose_private;
    private TextView m_upload_doc_choose_start;
    private M_LinearProgressBar m_upload_doc_choose_progress;
    private View m_upload_doc_choose_close;

    public M_UploadDocChoosePopupWindow(M_BaseActivity context) {
        super(context);
        m_ctx = context;
        LayoutInflater layoutInflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_uploadDocChooseView = layoutInflater.inflate(R.layout.popup_upload_doc_choose, null, false);
        m_initView(m_uploadDocChooseView);
        setContentView(m_uploadDocChooseView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.botto_popup_animation_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Consumes every touch on the root. Only an ACTION_UP above the board's top offset
        // notifies the hide listener and closes the popup.
        m_uploadDocChooseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = m_uploadDocChooseView.findViewById(R.id.popup_personal_my_booklist_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {//点击透明区域，取消弹窗
                        if (m_onHideClickListener != null)
                            m_onHideClickListener.onClick(v);
                        m_dismiss();
                    }
                }
                return true;
            }
        });
        m_upload_doc_choose_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_onHideClickListener != null)
                    m_onHideClickListener.onClick(view);
                m_dismiss();
            }
        });
        // Restyles before forwarding, so the public choice already shows as selected when the
        // listener runs. The popup stays open.
        m_upload_doc_choose_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setM_docType(false);
                if (m_onPublicClickListener != null)
                    m_onPublicClickListener.onClick(view);

            }
        });
        m_upload_doc_choose_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setM_docType(true);
                if (m_onPrivateClickListener != null)
                    m_onPrivateClickListener.onClick(view);

            }
        });
        // Does not change the view itself. The start button is only replaced by the progress bar
        // when the caller invokes m_updateProgress.
        m_upload_doc_choose_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_onStartClickListener != null)
                    m_onStartClickListener.onClick(view);

            }
        });
    }


    private void m_initView(View layout) {
        m_upload_doc_choose_public = layout.findViewById(R.id.upload_doc_choose_public);
        m_upload_doc_choose_private = layout.findViewById(R.id.upload_doc_choose_private);
        m_upload_doc_choose_start = layout.findViewById(R.id.upload_doc_choose_start);
        m_upload_doc_choose_progress = layout.findViewById(R.id.upload_doc_choose_progress);
        m_upload_doc_choose_close = layout.findViewById(R.id.upload_doc_choose_close);

    }


    private View.OnClickListener m_onHideClickListener;

    public void setM_onHideClickListener(View.OnClickListener listener) {
        m_onHideClickListener = listener;
    }

    private View.OnClickListener m_onPublicClickListener, m_onPrivateClickListener, m_onStartClickListener;

    public void setM_onPublicClickListener(View.OnClickListener onPublicClickListener) {
        m_onPublicClickListener = onPublicClickListener;
    }

    public void setM_onPrivateClickListener(View.OnClickListener onPrivateClickListener) {
        m_onPrivateClickListener = onPrivateClickListener;
    }

    public void setM_onStartClickListener(View.OnClickListener onStartClickListener) {
        m_onStartClickListener = onStartClickListener;
    }


    /**
     * Runs for external dismiss calls and notifies the hide listener with null. The popup's own
     * close paths use m_dismiss instead.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }
    }

    /**
     * Closes without notifying the hide listener. The close button and the outside tap use it
     * because they have already notified with the tapped view.
     */
    public void m_dismiss() {
        super.dismiss();
    }

    /**
     * Swaps the selected and unselected backgrounds and text colours between the two choices. The
     * selected one gets the selected background and white text, the other gets the unselected
     * background and the blue text colour.
     */
    public void setM_docType(boolean b) {//true:私有；false:公开
        if (b) {
            m_upload_doc_choose_public.setBackgroundResource(R.drawable.bg_upload_choose_btn_unselected);
            m_upload_doc_choose_public.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
            m_upload_doc_choose_private.setBackgroundResource(R.drawable.bg_upload_choose_btn_selected);
            m_upload_doc_choose_private.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
        } else {
            m_upload_doc_choose_public.setBackgroundResource(R.drawable.bg_upload_choose_btn_selected);
            m_upload_doc_choose_public.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
            m_upload_doc_choose_private.setBackgroundResource(R.drawable.bg_upload_choose_btn_unselected);
            m_upload_doc_choose_private.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
        }
    }

    /**
     * Hides the start button and shows the bar, which is set to 100 minus the given value. For
     * example, 30 gives 70 and 100 gives 0.
     */
    public void m_updateProgress(int progress) {

        m_upload_doc_choose_start.setVisibility(View.GONE);
        m_upload_doc_choose_progress.setVisibility(View.VISIBLE);
        m_upload_doc_choose_progress.setProgress(100 - progress);
    }
}
