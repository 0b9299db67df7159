/*
 * Lists bookmarks as rows. A tap jumps to the bookmark's page, or, once selection mode is on, adds
 * the bookmark to a checked list or removes it. A long press on any row turns selection mode on
 * for the whole adapter, redraws every row and asks the callback to show its buttons. The first
 * constructor takes the checked list from the caller, so the caller sees what the user ticks. The
 * second creates its own list and switches the row label to a read percentage. Rows are recycled
 * through a ViewHolder, and listeners are attached again on each bind so they close over the
 * bookmark now shown.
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
import java.util.ArrayList;
import java.util.List;

public class M_MarksAdapter extends BaseAdapter {


    /**
     * Host callback: m_turnToPosition receives the bookmark's stored page, and m_showBtn runs when
     * a long press enters selection mode.
     */
    public interface M_DoSelected {

        public void m_turnToPosition(int position);

        public void m_showBtn();
    }

    int             m_count         = 1;
    /**
     * Divisor for the read percentage; it stays 1 unless the progress constructor replaces it with
     * its count argument.
     */
    private             int         m_total=1;
    /**
     * When true, rows show the percentage label and the content line instead of the plain page
     * label.
     */
    private             boolean     isTxt   =false;
    private List<M_Bookmark> m_bookmarks;
    /**
     * Bookmarks ticked in selection mode; toggled with contains, remove and add, so membership
     * follows M_Bookmark equality.
     */
    private List<M_Bookmark> m_checkedMarkd;
    /**
     * Selection mode flag; setIsSelecter changes it, but rows only show the change after the list
     * is redrawn.
     */
    public boolean     isSelecter      =false;
    private Context m_ctx;
    M_DoSelected    m_callback;

    int             m_selectedPosition;

    /**
     * Page-label form: the checkList argument is changed in place as rows are ticked or unticked.
     */
    public M_MarksAdapter(List<M_Bookmark> bookmark, M_DoSelected selected, List<M_Bookmark> checkList) {
        m_bookmarks = bookmark;
        m_ctx = M_AppContext.getAppctx();
        m_callback = selected;
        m_checkedMarkd=checkList;
    }
    /**
     * Progress form: count is the divisor for the percentage. This form keeps its own empty check
     * list, which the selection paths in getView read through m_checkedMarkd.
     */
    public M_MarksAdapter(List<M_Bookmark> bookmark, M_DoSelected selected, boolean isTxt,int count) {
        m_bookmarks = bookmark;
        m_ctx = M_AppContext.getAppctx();
        m_callback = selected;
        this.isTxt=isTxt;
        m_total=count;
        m_checkedMarkd=new ArrayList<M_Bookmark>();
    }

    public void setIsSelecter(boolean isSelecter){
        this.isSelecter=isSelecter;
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
        // Returns null for a null or empty list instead of indexing; with a non-empty list, an
        // out-of-range position still reaches get.
        if (m_bookmarks != null && m_bookmarks.size() > 0) {
            return m_bookmarks.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final M_Bookmark m_bookmark = m_bookmarks.get(position);
        ViewHolder holder;
        // Captured for the tap listener, so a tap jumps to the page of the bookmark bound to this
        // row.
        final int   m_page   =m_bookmarks.get(position).getPage();
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_mark_item, null);
            holder = new ViewHolder();
            holder.m_mark_nmae = (TextView) convertView.findViewById(R.id.mark_name);
            holder.m_mark_content = (TextView) convertView.findViewById(R.id.mark_content);
            holder.m_select_btn =(ImageView)convertView.findViewById(R.id.mark_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder m_holder=holder;

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                isSelecter = true;
                // Redraws every visible row so each shows its check box, not just the pressed one.
                notifyDataSetChanged();
                m_callback.m_showBtn();
                // Returning false reports the long press as not consumed, so Android may still
                // deliver a click to the row when the finger lifts.
                return false;

            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the tap toggles this bookmark and updates its icon directly,
                // without a redraw; outside it, a toast shows and the host turns to m_page.
                if (isSelecter) {
                    if(m_checkedMarkd.contains(m_bookmark)){
                        m_holder.m_select_btn.setImageResource(R.mipmap.icon_check_box);
                        m_checkedMarkd.remove(m_bookmark);
                    }else{
                        m_holder.m_select_btn.setImageResource(R.mipmap.icon_check_box_checked);
                        m_checkedMarkd.add(m_bookmark);
                    }
                } else {
                    M_Toast.showToast(m_ctx, "点击跳转", Toast.LENGTH_LONG);
                    m_callback.m_turnToPosition(m_page);

                }
            }
        });

        // The check box toggles the bookmark whether or not selection mode is on, though it can
        // only be seen in selection mode.
        holder.m_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_checkedMarkd.contains(m_bookmark)){
                    m_holder.m_select_btn.setImageResource(R.mipmap.icon_check_box);
                    m_checkedMarkd.remove(m_bookmark);
                }else{
                    m_holder.m_select_btn.setImageResource(R.mipmap.icon_check_box_checked);
                    m_checkedMarkd.add(m_bookmark);
                }
            }
        });

        // Sets the icon again from the checked list on each bind, since a recycled row may still
        // carry the icon of another bookmark.
        if(isSelecter){
            if(m_checkedMarkd.contains(m_bookmark)){
                holder.m_select_btn.setImageResource(R.mipmap.icon_check_box_checked);
            }else{
                holder.m_select_btn.setImageResource(R.mipmap.icon_check_box);
            }
            holder.m_select_btn.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the box's space in the layout, so the row layout does not shift when
            // selection mode changes.
            holder.m_select_btn.setVisibility(View.INVISIBLE);
        }

        if(isTxt){
            DecimalFormat decimalFormat=new DecimalFormat("0.00");
            // Pages are 0-based, so page 49 with m_total 200 gives (49 + 1) * 100 / 200 = 25.00.
            // The float cast keeps the fraction: page 0 with m_total 3 gives 33.33.
            holder.m_mark_nmae.setText("已读"+decimalFormat.format((float)(m_bookmarks.get(position).getPage()+1)*100/m_total)+"％");
            holder.m_mark_content.setVisibility(View.VISIBLE);
            holder.m_mark_content.setText(m_bookmarks.get(position).getM_content());

        }else{
            // Shows the stored page plus one, so page 0 appears as page 1.
            holder.m_mark_nmae.setText("第" + (m_bookmarks.get(position).getPage() + 1) + "页");
        }

        return convertView;
    }

    class ViewHolder {
        TextView  m_mark_nmae;
        TextView  m_mark_content;
        ImageView m_select_btn;

    }

}
