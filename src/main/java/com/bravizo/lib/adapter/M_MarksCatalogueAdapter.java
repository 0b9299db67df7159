/*
 * Shows bookmarks as rows with a read percentage worked out against pdfPageCount, the bookmark's
 * content and its saved time. A tap makes the host turn to the bookmark's page, or, in selection
 * mode, adds the bookmark to the caller's checked list or removes it. A long press turns selection
 * mode on for all rows and asks the host to show its buttons. Rows are reused without a holder:
 * each bind looks up the child views again and replaces every listener, so each listener closes
 * over the bookmark at the current position.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Bookmark;
import com.bravizo.lib.util.M_Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class M_MarksCatalogueAdapter extends BaseAdapter {

    /**
     * Host callback: m_toTurnPage gets the bookmark's stored page, and m_showBtn runs when a long
     * press enters selection mode.
     */
    public interface M_DoSelected {

        public void m_toTurnPage(int position);

        public void m_showBtn();
    }

    int                 m_count     = 1;
    /**
     * Divisor for the read percentage, taken from pdfPageCount at construction.
     */
    private int         m_total     = 1;
    private List<M_Bookmark>    m_bookmarks;
    /**
     * Owned by the caller, who reads it to learn which bookmarks are ticked; membership follows
     * M_Bookmark equality.
     */
    private List<M_Bookmark>    m_checkedMarkd;
    public boolean      isSelecter  = false;
    private Context     m_ctx;
    M_DoSelected        m_callback;

    int                 m_selectedPosition;

    public M_MarksCatalogueAdapter(List<M_Bookmark> bookmark, M_DoSelected selected, int pdfPageCount, List<M_Bookmark> checkList) {
        m_bookmarks = bookmark;
        m_ctx = M_AppContext.getAppctx();
        m_callback = selected;
        m_total = pdfPageCount;
        m_checkedMarkd = checkList;
    }

    public void setIsSelecter(boolean isSelecter) {
        this.isSelecter = isSelecter;
    }

    @Override
    public int getCount() {
        if (m_bookmarks == null) {
            return 0;
        } else {
            return m_bookmarks.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return m_bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when there is no view to reuse; later binds overwrite its text, icon,
            // visibility and listeners.
            convertView = inflater.inflate(R.layout.list_mark_ite_txt, null);

        }

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                isSelecter = true;
                // Redraws all rows so each shows its check box; the long press stays unconsumed,
                // as with the return below.
                notifyDataSetChanged();
                m_callback.m_showBtn();
                return false;

            }
        });
        final int m_page = m_bookmarks.get(position).getPage();
        final M_Bookmark m_bookmark = m_bookmarks.get(position);
        TextView m_mark_nmae = (TextView) convertView.findViewById(R.id.mark_name);
        TextView m_mark_content = (TextView) convertView.findViewById(R.id.mark_content);
        TextView mark_date  =(TextView) convertView.findViewById(R.id.mark_date);

        // The pattern gives year/month/day and then 24-hour time with seconds, in the device's
        // default locale and time zone.
        SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        mark_date.setText(format.format(m_bookmark.getDate()));
        final ImageView select_btn = (ImageView) convertView.findViewById(R.id.mark_checked);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the tap does the same toggle as the check box; otherwise a
                // toast shows and the host turns to m_page.
                if (isSelecter) {
                    if (m_checkedMarkd.contains(m_bookmark)) {
                        select_btn.setImageResource(R.mipmap.icon_check_box);
                        m_checkedMarkd.remove(m_bookmark);
                    } else {
                        select_btn.setImageResource(R.mipmap.icon_check_box_checked);
                        m_checkedMarkd.add(m_bookmark);
                    }
                } else {
                    M_Toast.showToast(m_ctx, "点击跳转", Toast.LENGTH_LONG);
                    m_callback.m_toTurnPage(m_page);

                }
            }
        });

        // Toggles even outside selection mode, though the box is removed from the layout then.
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_checkedMarkd.contains(m_bookmark)) {
                    select_btn.setImageResource(R.mipmap.icon_check_box);
                    m_checkedMarkd.remove(m_bookmark);
                } else {
                    select_btn.setImageResource(R.mipmap.icon_check_box_checked);
                    m_checkedMarkd.add(m_bookmark);
                }
            }
        });

        // Works out the icon again from the checked list, because a reused row may still show
        // another bookmark's state.
        if (isSelecter) {
            if (m_checkedMarkd.contains(m_bookmark)) {
                select_btn.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                select_btn.setImageResource(R.mipmap.icon_check_box);
            }
            select_btn.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the box out of the layout entirely, so the text can use its space outside
            // selection mode.
            select_btn.setVisibility(View.GONE);
        }


            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Page 9 with m_total 40 gives (9 + 1) * 100 / 40 = 25.00. The float cast keeps the
            // fraction until DecimalFormat rounds it to two places.
            m_mark_nmae.setText("已读" + decimalFormat.format((float) (m_bookmarks.get(position).getPage() + 1) * 100 / m_total) + "％");
            m_mark_content.setVisibility(View.VISIBLE);
            m_mark_content.setText(m_bookmarks.get(position).getM_content());


        View m_divi_view=convertView.findViewById(R.id.mark_ite_div);
        // the last item has no divider
        if(position == m_bookmarks.size() - 1){
            m_divi_view.setVisibility(View.GONE);
        }else {
            m_divi_view.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
