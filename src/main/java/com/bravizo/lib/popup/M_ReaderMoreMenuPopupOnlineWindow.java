/*
 * Bottom popup of extra actions for a document read online in the reader; its buttons call methods
 * on the hosting M_MuPDFActivity and then close the popup. The constructor inflates the layout,
 * fills the view fields through m_initView, labels the scroll-mode toggle from the saved read mode
 * and wires the fixed actions. The caller sets up several parts after construction. m_initBuy sets
 * the download label, and m_initPrint or m_hidePrint decides whether print is offered. m_initCache
 * attaches the offline download handler, and setM_canUpload switches between upload and download.
 * Every close in this class goes through the overridden dismiss.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.reader.core.M_MuPDFActivity;

public class M_ReaderMoreMenuPopupOnlineWindow extends PopupWindow {

    private View m_moreView;
    private View m_popup_reader_change_text_direction, m_popup_reader_more_menu_add_to_group, m_popup_reader_more_menu_add_to_booklist,
            m_popup_txt_reader_more_menu_inform, m_popup_reader_more_menu_comment, m_popup_reader_more_menu_download, m_popup_reader_more_menu_upload, m_popup_reader_more_menu_download_xdf,
            m_popup_txt_reader_more_menu_print_image, m_popup_txt_reader_more_menu_print_image_holder,
            m_popup_reader_more_menu_cancel, m_popup_reader_more_menu_cancel_hover, m_popup_more_board_main_hover;
    private ImageView m_popup_reader_change_text_direction_image;
    private TextView m_popup_reader_change_text_direction_text;
    private TextView m_popup_reader_more_menu_download_text, m_popup_reader_more_menu_download_xdf_text;
    private View.OnClickListener m_onHideClickListener;
    private boolean m_canUpload = false;
    private Context  m_ctx;
    public M_ReaderMoreMenuPopupOnlineWindow(final M_BaseActivity ctx, boolean isAddToCollect) {
        super(ctx);
        this.m_ctx = ctx;
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        m_moreView = inflater.inflate(R.layout.popup_reader_more_online_menu, null);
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
                // A release above this top edge closes through dismiss, so the hide listener gets
                // a null view rather than the touched one. With the board top at 400, a release at
                // y 150 closes the popup and one at y 450 does not.
                int top = m_moreView.findViewById(R.id.popup_more_board).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
                    }
                }
                // All touches that reach the root are consumed, whatever their action.
                return true;
            }
        });
        // The mode is read only here, at construction, from the READER_SETTINGS preferences, with
        // 0 when nothing was saved. A popup kept after the mode changes keeps its original label
        // and icon.
        int mode = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getInt("READER_READ_MODE", 0);
        // Mode 0 gets the to-vertical icon and its label; any other stored value, not only 1, gets
        // the to-horizontal icon and the other label.
        if(mode == 0){
            m_popup_reader_change_text_direction_text.setText("垂直滚动");
            m_popup_reader_change_text_direction_image.setImageResource(R.mipmap.icon_reader_popup_to_vertical);
        } else{
            m_popup_reader_change_text_direction_text.setText("水平翻页");
            m_popup_reader_change_text_direction_image.setImageResource(R.mipmap.icon_reader_popup_to_horizontal);
        }
        // Like the other handlers, this casts the activity, so the popup must be hosted by an
        // M_MuPDFActivity; with another M_BaseActivity the click throws ClassCastException.
        m_popup_reader_change_text_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((M_MuPDFActivity)ctx).m_onChangeScrollModeClick();
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
        m_popup_reader_more_menu_add_to_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)ctx).m_addToGroup();
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
        m_popup_reader_more_menu_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)ctx).m_onCommentClick();
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
        m_popup_reader_more_menu_add_to_booklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)ctx).m_addToBooklistClick();
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
        m_popup_reader_more_menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
        m_popup_txt_reader_more_menu_inform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)ctx).m_toInformClick();
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
        m_popup_reader_more_menu_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)ctx).m_upload_to_doc88();
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
    }

    /**
     * Looks up every view the other methods use. It must run before any listener or visibility
     * change, because those act on these fields and would otherwise find them null.
     */
    private void m_initView(View v) {
        m_popup_reader_change_text_direction = v.findViewById(R.id.popup_reader_change_text_direction);
        m_popup_reader_change_text_direction_text = (TextView)v.findViewById(R.id.popup_reader_change_text_direction_text);
        m_popup_reader_change_text_direction_image = (ImageView)v.findViewById(R.id.popup_reader_change_text_direction_image);
        m_popup_reader_more_menu_add_to_group = v.findViewById(R.id.popup_reader_more_menu_add_to_group);
        m_popup_reader_more_menu_add_to_booklist = v.findViewById(R.id.popup_reader_more_menu_add_to_booklist);
        m_popup_reader_more_menu_comment = v.findViewById(R.id.popup_reader_more_menu_comment);
        m_popup_reader_more_menu_download = v.findViewById(R.id.popup_reader_more_menu_download);
        m_popup_reader_more_menu_upload = v.findViewById(R.id.popup_reader_more_menu_upload);
        m_popup_reader_more_menu_download_text = (TextView) v.findViewById(R.id.popup_reader_more_menu_download_text);
        m_popup_reader_more_menu_download_xdf = v.findViewById(R.id.popup_reader_more_menu_download_xdf);
        m_popup_reader_more_menu_download_xdf_text = (TextView) v.findViewById(R.id.popup_reader_more_menu_download_xdf_text);
        m_popup_txt_reader_more_menu_print_image = v.findViewById(R.id.popup_txt_reader_more_menu_print_image);
        m_popup_txt_reader_more_menu_inform = v.findViewById(R.id.popup_txt_reader_more_menu_inform);
        m_popup_txt_reader_more_menu_print_image_holder = v.findViewById(R.id.popup_txt_reader_more_menu_print_image_holder);

        m_popup_reader_more_menu_cancel = v.findViewById(R.id.popup_reader_more_menu_cancel);
        m_popup_more_board_main_hover = v.findViewById(R.id.popup_more_board_main_hover);
        m_popup_reader_more_menu_cancel_hover = v.findViewById(R.id.popup_reader_more_menu_cancel_hover);

    }

    public void setM_onHideClickListener(View.OnClickListener onHideClickListener) {
        this.m_onHideClickListener = onHideClickListener;
    }

    /**
     * Maps isBuy to the download label. 0 chooses between two texts by whether a cache exists, 1
     * has its own text, and 2 and 3 reuse the text that 0 shows without a cache. Any other value
     * leaves the label as the layout or an earlier call left it, so isBuy 5 changes nothing.
     */
    public void m_initBuy(String id, String title, final int isBuy, int isFree, boolean isHasCache) {
        if (isBuy == 0) {
            if (isHasCache) {
                m_popup_reader_more_menu_download_text.setText("不提供下载");
            } else {
                m_popup_reader_more_menu_download_text.setText("下载");
            }
        } else if (isBuy == 1) {
            m_popup_reader_more_menu_download_text.setText("免费下载");

        } else if (isBuy == 2) {
            m_popup_reader_more_menu_download_text.setText("下载");
        } else if(isBuy == 3){
            m_popup_reader_more_menu_download_text.setText("下载");

        }
    }

    /**
     * Shows the print action, hides its holder and attaches the print handler; until this runs,
     * the print view has no handler from this class. The handler casts the stored context, so that
     * context must be an M_MuPDFActivity.
     */
    public void m_initPrint(final String format) {
        m_popup_txt_reader_more_menu_print_image.setVisibility(View.VISIBLE);
        m_popup_txt_reader_more_menu_print_image_holder.setVisibility(View.GONE);
        m_popup_txt_reader_more_menu_print_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)m_ctx).m_printTheDocument();
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
    }

    /**
     * Reverses the visibility set by m_initPrint but keeps any handler already attached, so a
     * later m_initPrint shows print again with a working click.
     */
    public void m_hidePrint() {
        m_popup_txt_reader_more_menu_print_image.setVisibility(View.GONE);
        m_popup_txt_reader_more_menu_print_image_holder.setVisibility(View.VISIBLE);
    }

    /**
     * The superclass closes the window first, then the hide listener receives a null view and must
     * accept it. The navigation bar is hidden again only when the context is an M_MuPDFActivity,
     * so this close also works under another activity.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }

        if (m_ctx instanceof M_MuPDFActivity) {
            M_BaseUtil.m_hideNavigationBar((M_MuPDFActivity)m_ctx);
        }
    }

    /**
     * Attaches the offline download handler; until this is called, that view has no handler from
     * this class. On click the network is checked first. With a connection the activity starts the
     * download; without one, a short toast shows the network error string. The popup closes in
     * both cases.
     */
    public void m_initCache(final String pdfPath) {
        m_popup_reader_more_menu_download_xdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(M_BaseUtil.isNetworkAvailable()) {
                    ((M_MuPDFActivity)m_ctx).onDownloadXdfClick();
                }else{
                    M_Toast.showToast(m_ctx,
                            m_ctx.getString(R.string.network_error), Toast.LENGTH_SHORT);
                }
                M_ReaderMoreMenuPopupOnlineWindow.this.dismiss();
            }
        });
    }

    /**
     * Exactly one of upload and download is visible after each call: true shows upload and hides
     * download, and false does the reverse. The flag is also kept in m_canUpload.
     */
    public void setM_canUpload(boolean canUpload){
        m_canUpload = canUpload;
        if( canUpload){
            m_popup_reader_more_menu_upload.setVisibility(View.VISIBLE);
            m_popup_reader_more_menu_download.setVisibility(View.GONE);
        }else{
            m_popup_reader_more_menu_upload.setVisibility(View.GONE);
            m_popup_reader_more_menu_download.setVisibility(View.VISIBLE);
        }
    }
}
