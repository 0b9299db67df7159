/*
 * Bottom popup of extra actions for a locally opened document in the reader, offering upload, add
 * to group, print and cancel. The constructor inflates the layout, fills the view fields through
 * m_initView and then wires each button. The action buttons call the hosting activity and close
 * through the overridden dismiss, which passes a null view to the hide listener. Cancel and a
 * release above the board pass the tapped view to the listener instead and close through
 * m_dismiss, which does not notify again. m_setFormat chooses which upload view is shown for the
 * document format.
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
import com.bravizo.reader.core.M_MuPDFActivity;

public class M_ReaderMoreMenuPopupLocalWindow extends PopupWindow {

    private View m_moreView;
    private View m_popup_reader_more_menu_add_to_group, m_popup_reader_more_menu_upload,
    m_popup_txt_reader_more_menu_print_image, m_popup_reader_more_menu_upload_holder
    ,m_popup_reader_more_menu_cancel, m_popup_reader_more_menu_cancel_hover, m_popup_more_board_main_hover;
    private Context m_ctx;
    private View.OnClickListener m_onHideClickListener;

    public M_ReaderMoreMenuPopupLocalWindow(M_BaseActivity ctx){
        this(ctx, false);
    }

    public M_ReaderMoreMenuPopupLocalWindow(final M_BaseActivity ctx, boolean isAddToCollect) {
        super(ctx);
        m_ctx = ctx;
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_moreView = inflater.inflate(R.layout.popup_reader_more_local_menu, null);
        // This must run before the listeners below are attached, because they are set on the
        // fields it fills; without it the upload, group, print and cancel fields are still null.
        m_initView(m_moreView);
        this.setContentView(m_moreView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.botto_popup_animation_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap released above the board closes the popup
        m_moreView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Top edge of the board at event time; with the top at 400, a release at y 150
                // closes the popup and one at y 450 is ignored.
                int top = m_moreView.findViewById(R.id.popup_more_board).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        if (m_onHideClickListener != null) {
                            m_onHideClickListener.onClick(v);
                        }
                        // m_dismiss closes through the superclass, so the listener, already called
                        // above with v, is not called a second time.
                        M_ReaderMoreMenuPopupLocalWindow.this.m_dismiss();
                    }
                }
                // All touches that reach the root are consumed, whatever their action.
                return true;
            }
        });
        m_popup_reader_more_menu_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)ctx).m_upload_to_doc88();
                // Uses dismiss rather than m_dismiss, so the hide listener also learns of this
                // close, with a null view.
                M_ReaderMoreMenuPopupLocalWindow.this.dismiss();
            }
        });
        m_popup_reader_more_menu_add_to_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)ctx).m_addToGroup();
                M_ReaderMoreMenuPopupLocalWindow.this.dismiss();
            }
        });
        m_popup_txt_reader_more_menu_print_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)ctx).m_printTheDocument();
                M_ReaderMoreMenuPopupLocalWindow.this.dismiss();
            }
        });
        m_popup_reader_more_menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called here with the view; m_dismiss() then closes without calling the listener
                // again, so it sees one call per cancel.
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_ReaderMoreMenuPopupLocalWindow.this.m_dismiss();
            }
        });

    }

    private void m_initView(View v) {
        m_popup_reader_more_menu_upload = v.findViewById(R.id.popup_reader_more_menu_upload);
        m_popup_reader_more_menu_add_to_group = v.findViewById(R.id.popup_reader_more_menu_add_to_group);
        m_popup_txt_reader_more_menu_print_image = v.findViewById(R.id.popup_txt_reader_more_menu_print_image);
        m_popup_reader_more_menu_upload_holder = v.findViewById(R.id.popup_reader_more_menu_upload_holder);
        m_popup_reader_more_menu_cancel = v.findViewById(R.id.popup_reader_more_menu_cancel);
        m_popup_more_board_main_hover = v.findViewById(R.id.popup_more_board_main_hover);
        m_popup_reader_more_menu_cancel_hover = v.findViewById(R.id.popup_reader_more_menu_cancel_hover);
    }

    public void setM_onHideClickListener(View.OnClickListener onHideClickListener) {
        this.m_onHideClickListener = onHideClickListener;
    }

    /**
     * Closes without notifying the hide listener; callers that want the notification must send it
     * themselves, as the cancel and outside-tap handlers do.
     */
    public void m_dismiss() {
        super.dismiss();
    }

    /**
     * The listener receives null here, so a listener shared with the cancel path must handle both
     * a view and null.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }
    }

    public void m_setFormat(String format){
        // The format check ignores case, so "EPUB" and "epub" both hide upload and show its
        // holder. Null or any other format shows upload and hides the holder, so exactly one of
        // the two is visible after each call.
        if (format != null && "epub".equals(format.toLowerCase())) {
            m_popup_reader_more_menu_upload.setVisibility(View.GONE);
            m_popup_reader_more_menu_upload_holder.setVisibility(View.VISIBLE);
        }else{
            m_popup_reader_more_menu_upload.setVisibility(View.VISIBLE);
            m_popup_reader_more_menu_upload_holder.setVisibility(View.GONE);
        }
    }
}
