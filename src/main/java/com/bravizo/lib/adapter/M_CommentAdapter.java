/*
 * Shows comments held in a JSONArray as list rows with a face image, display name, content and a
 * short date. Each face URL is the web root from M_AppContext, then the comment's face value, then
 * "b.jpg", loaded through Picasso; the content goes through M_ImageSpanUtil.handler, and the time
 * is a seconds value shown as MM-dd HH:mm. m_getCommentDisplayName picks the name from several
 * fields in a fixed order. One static SimpleDateFormat is shared by formatDate and parseDate
 * across all instances.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_ImageSpanUtil;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_CommentAdapter extends BaseAdapter{
    Context m_ctx;
    //comments json array.
    JSONArray m_comments_array;

    public M_CommentAdapter (Context context, JSONArray array){
        super();
        m_ctx = context;
        m_comments_array = array;
        // A null array becomes an empty one, so getCount and getView never see null.
        if(m_comments_array == null)
            m_comments_array = new JSONArray();
    }

    @Override
    public int getCount() {
        return m_comments_array.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the entry is missing or is not an object, after printing the stack
        // trace.
        try {
            return m_comments_array.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)m_ctx.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root's layout_ attributes from the XML are not applied.
            convertView = inflater.inflate(R.layout.list_comment_item, null);
            holder = new ViewHolder();
            holder.m_list_comment_ite_face = (ImageView) convertView.findViewById(R.id.list_comment_ite_face);
            holder.m_list_comment_ite_nickname = (TextView) convertView.findViewById(R.id.list_comment_ite_nickname);
            holder.m_list_comment_ite_content = (TextView) convertView.findViewById(R.id.list_comment_ite_content);
            holder.m_list_comment_ite_date = (TextView) convertView.findViewById(R.id.list_comment_ite_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing key throws at that point: setters before it have run and later ones are
        // skipped, so the row can still show values from a recycled view.
        try{
            JSONObject objectComment = m_comments_array.getJSONObject(position);
            // Example: a face value of "u/7" gives the web root followed by "u/7b.jpg".
            Uri uri = Uri.parse(M_AppContext.getWebRoot() + objectComment.getString("face") + "b.jpg");
            Picasso.with(m_ctx).load(uri).into(holder.m_list_comment_ite_face);
            holder.m_list_comment_ite_nickname.setText(m_getCommentDisplayName(objectComment));
            holder.m_list_comment_ite_content.setText(M_ImageSpanUtil.
                    handler(m_ctx, holder.m_list_comment_ite_content, objectComment.getString("message_content")));
            // message_time is in seconds
            holder.m_list_comment_ite_date.setText(formatDate(new Date(objectComment.getLong("message_time") * 1000)));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * A non-empty remark wins; otherwise nick_name is used, replaced by true_name when member_type
     * is 3 or 4; if that is still empty, login_name. remark may be absent, but nick_name and
     * member_type must exist, as must true_name for types 3 and 4 and login_name when it is
     * reached, or getString or getInt throws to the caller. Example: an empty remark, member_type
     * 4 and an empty true_name give login_name.
     */
    public String m_getCommentDisplayName(JSONObject objectComment)throws JSONException {
        String m_name = null;
        if(objectComment.has("remark")){
            m_name = objectComment.getString("remark");
        }
        if(m_name == null || m_name.length() == 0){
            m_name = objectComment.getString("nick_name");
            int member_type = objectComment.getInt("member_type");
            if(member_type == 3){
                m_name = objectComment.getString("true_name");
            }
            else if(member_type == 4){
                m_name = objectComment.getString("true_name");
            }
        }
        if(m_name == null || m_name.length() == 0){
            m_name = objectComment.getString("login_name");
        }
        return m_name;
    }

    /**
     * The pattern has no year, so shown dates omit it, and formatting uses the default time zone.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Parses with the same shared pattern and rethrows any ParseException unchanged.
     */
    public static Date parseDate(String human_friendly_date_notation) throws ParseException {
        try{
            return dateFormat.parse(human_friendly_date_notation);
        }catch (ParseException e){
            throw e;
        }
    }
    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    class ViewHolder{
        ImageView m_list_comment_ite_face;
        TextView m_list_comment_ite_nickname;
        TextView m_list_comment_ite_content;
        TextView m_list_comment_ite_date;
    }

}
