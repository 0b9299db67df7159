package com.bravizo.lib.holder;

import android.view.View;
import android.widget.ImageView;

import com.bravizo.lib.diyview.M_TxtChooseView;

/**
 * The views of one TXT reader page (txt_reader_page): the page root, the image the page is drawn
 * into, and the overlay that shades chosen text.
 */
public class TxtPageViewHolder {
    public View m_contentView;
    public ImageView m_content;
    public M_TxtChooseView m_choose;
}
