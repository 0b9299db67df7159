/*
 * Puts a three-item BaseQuickAdapter with one header row into a RecyclerView on a bare activity,
 * lays it out at a fixed size, clicks a row and a child view, removes an item, and checks the
 * click log. Because the header holds adapter position 0, each listener should get the adapter
 * position minus one.
 */
package com.chad.library.adapter.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The BaseQuickAdapter rule the list screens rest on: with a header row, item and child clicks
 * report data positions (the adapter position less the header), also after a remove.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseQuickAdapterTest {

    @Test
    public void headerShiftsPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        final List<String> clicks = new ArrayList<String>();
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(
                android.R.layout.simple_list_item_2, new ArrayList<String>(Arrays.asList("a", "b", "c"))) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Registers text2 for the child-click listener, so tapping it is logged as "child"
                // and not as an item click.
                helper.setText(android.R.id.text1, item).addOnClickListener(android.R.id.text2);
            }
        };
        adapter.setHeaderView(new TextView(activity));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                clicks.add("item " + position + " " + a.getItem(position));
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                clicks.add("child " + position);
            }
        });
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        m_layout(rv);

        // There are four rows: one header and three items. Position 0 has the header's view type.
        assertEquals(4, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.HEADER_VIEW, adapter.getItemViewType(0));
        // Adapter position 2 is data index 1, so the row shows "b". Both its row click and its
        // text2 click log position 1.
        BaseViewHolder row = (BaseViewHolder) rv.findViewHolderForAdapterPosition(2);
        assertEquals("b", ((TextView) row.getView(android.R.id.text1)).getText().toString());
        row.itemView.performClick();
        row.getView(android.R.id.text2).performClick();

        // Removing data index 0 ("a") moves "b" to data index 0, at adapter position 1 behind the
        // header, which gives "item 0 b".
        adapter.remove(0);
        m_layout(rv);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("[item 1 b, child 1, item 0 b]", clicks.toString());
    }

    /**
     * Measures and lays out at exactly 480 by 800 pixels so the RecyclerView binds its rows.
     * Before this, there are no view holders to find by position.
     */
    private static void m_layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }
}
