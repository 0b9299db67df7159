/*
 * Shows a full-width bottom menu over the text reader with upload, add-to-group, print-image and
 * cancel entries. Upload and add-to-group call methods on the hosting M_TxtReaderActivity, and
 * print-image only shows a toast. All four entries, like a release above the menu board, close
 * through the overriding dismiss(). That method calls the hide listener with a null view, then
 * hides the navigation bar again when the host is an M_TxtReaderActivity.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;

public class M_TxtReaderMoreMenuPopupLocalWindow extends PopupWindow {

    private Context m_ctx;
    private View m_moreView;
    private View m_popup_txt_reader_more_menu_upload, m_popup_txt_reader_more_menu_add_to_group,
            m_popup_txt_reader_more_menu_print_image,
            m_popup_txt_reader_more_menu_cancel;
    private View.OnClickListener m_onHideClickListener;

    public M_TxtReaderMoreMenuPopupLocalWindow(final M_BaseActivity ctx) {
        // Same as passing false.
        this(ctx, false);
    }

    /**
     * ctx must be an M_TxtReaderActivity for the upload and add-to-group entries: they cast it
     * when tapped and throw ClassCastException otherwise.
     */
    public M_TxtReaderMoreMenuPopupLocalWindow(final M_BaseActivity ctx, boolean fromTxtReader) {
        super(ctx);
        m_ctx = ctx;
        final LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_moreView = inflater.inflate(R.layout.popup_txt_reader_more_local_menu, null);
        // Must run before the listeners below are set, because they use the fields it fills.
        m_initView(m_moreView);
        setContentView(m_moreView);

        setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        setAnimationStyle(R.style.botto_popup_animation_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // An ACTION_UP above the top of popup_more_board closes the menu. Returning true consumes
        // every touch on the root.
        m_moreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = m_moreView.findViewById(R.id.popup_more_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // Calls the override, so an outside tap also notifies the hide listener
                        // and restores the hidden navigation bar.
                        dismiss();
                    }
                }
                return true;
            }
        });

        m_popup_txt_reader_more_menu_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_TxtReaderActivity) ctx).m_upload_to_doc88();
                // The popup closes only after the activity call returns.
                M_TxtReaderMoreMenuPopupLocalWindow.this.dismiss();
            }
        });

        m_popup_txt_reader_more_menu_add_to_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_TxtReaderActivity) ctx).m_addToGroup();

                M_TxtReaderMoreMenuPopupLocalWindow.this.dismiss();
            }
        });

        m_popup_txt_reader_more_menu_print_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a toast in place of an action, and still closes the menu.
                M_Toast.showToast(ctx, "开发人员正在赶工"  , Toast.LENGTH_SHORT);
                M_TxtReaderMoreMenuPopupLocalWindow.this.dismiss();
            }
        });

        m_popup_txt_reader_more_menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_TxtReaderMoreMenuPopupLocalWindow.this.dismiss();
            }
        });
    }

    /**
     * Fills the four entry fields that the constructor attaches listeners to.
     */
    private void m_initView(View v){
        m_popup_txt_reader_more_menu_upload = v.findViewById(R.id.popup_txt_reader_more_menu_upload);
        m_popup_txt_reader_more_menu_add_to_group = v.findViewById(R.id.popup_txt_reader_more_menu_add_to_group);
        m_popup_txt_reader_more_menu_print_image = v.findViewById(R.id.popup_txt_reader_more_menu_print_image);
        m_popup_txt_reader_more_menu_cancel = v.findViewById(R.id.popup_txt_reader_more_menu_cancel);
    }

    /**
     * Replaces any earlier listener. It is always called with a null view.
     */
    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }


    @Override
    public void dismiss() {
        // Every close path in this class ends here, so the listener never receives the tapped
        // view. The navigation bar is hidden only after the popup is gone.
        super.dismiss();
        if (null != m_onHideClickListener) {
            m_onHideClickListener.onClick(null);
        }
        if (m_ctx instanceof M_TxtReaderActivity) {
            M_BaseUtil.m_hideNavigationBar((M_TxtReaderActivity) m_ctx);
        }
    }
}
