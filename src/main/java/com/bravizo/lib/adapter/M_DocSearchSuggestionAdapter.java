/*
 * Feeds an auto-complete suggestion list in which each row shows one suggestion string and paints
 * every occurrence of the current key words in blue. The key words can be changed through the
 * setter between bindings, and rows pick up the new value only when they are rebound. getIndexs is
 * a static helper that supplies the start offsets for the coloured spans.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档搜索建议的适配器，自动完成
 */
public class M_DocSearchSuggestionAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private M_BaseActivity m_ctx;
    /**
     * 提示符列表
     */
    private List<String> m_suggestions;

    private String m_key_words;

    /**
     * The suggestion list is stored by reference and must be non-null, because getCount and
     * getItem read it unguarded.
     */
    public M_DocSearchSuggestionAdapter(List<String> suggestions, String key_words, M_BaseActivity ctx) {
        this.m_suggestions = suggestions;
        this.m_ctx = ctx;
        this.m_key_words = key_words;
    }

    public String getM_key_words() {
        return m_key_words;
    }

    public void setM_key_words(String m_key_words) {
        this.m_key_words = m_key_words;
    }

    @Override
    public int getCount() {
        return m_suggestions.size();
    }

    @Override
    public Object getItem(int pos) {
        return m_suggestions.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position itself serves as the row id.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null) {
            LayoutInflater mInflater;
            mInflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates once per new row and keeps the single text view in the tag-held holder for
            // reuse.
            view = mInflater.inflate(R.layout.list_suggestion_ite_search, null);
            holder = new ViewHolder();
            holder.m_suggestion_item = (TextView) view.findViewById(R.id.suggestion_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String suggestion = m_suggestions.get(pos);
        // Plain text is set first, so a recycled row never keeps spans from an earlier suggestion
        // when no key word matches.
        holder.m_suggestion_item.setText(suggestion);
        // m_key_words must be non-null here; an empty string passes contains but yields no
        // offsets, so no span is added.
        if (suggestion.contains(m_key_words)) {
            // Spans are built over the text just set, so offsets from getIndexs line up with it;
            // for key "ab" found at 3, characters 3 to 5 are coloured.
            SpannableStringBuilder spannable = new SpannableStringBuilder(holder.m_suggestion_item.getText().toString());
            for (int index : getIndexs(suggestion, m_key_words)) {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(m_ctx, R.color.doc88_blue)), index, index + m_key_words.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.m_suggestion_item.setText(spannable);
        }

        return view;
    }

    class ViewHolder {
        TextView m_suggestion_item;
    }

    public static List<Integer> getIndexs(String source, String target) {
        List<Integer> list = new ArrayList<>();
        // 空串会在每个位置匹配，循环无法前进
        if (target.isEmpty()) {
            return list;
        }
        // Matches never overlap, because after a hit the search resumes past its end. For "abcab"
        // with "ab" it adds 0, jumps to 2, finds 3, jumps to 5 and stops, giving [0, 3]; "aaa"
        // with "aa" gives only [0].
        for (int i = 0; source.indexOf(target, i) != -1; i = source.indexOf(target, i) + target.length()) {
            list.add(source.indexOf(target, i));
        }
        return list;
    }

}
