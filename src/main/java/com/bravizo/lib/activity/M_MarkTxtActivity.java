package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.adapter.M_MarkPagerAdapter;
import com.bravizo.lib.fragment.M_IndicesFragment;
import com.bravizo.lib.fragment.M_MarkFragment;

/**
 * Contents and bookmarks of a TXT book, as the two pages of M_MarkPagerAdapter. The chapter list
 * gets "md5" and "pagePosition", the bookmark list "isTxt", "total" and "p_code"; each page sets
 * the result (1) and closes the screen.
 */
public class M_MarkTxtActivity extends M_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle indexArgs = new Bundle();
        indexArgs.putString("md5", intent.getStringExtra("md5"));
        indexArgs.putInt("pagePosition", intent.getIntExtra("pagePosition", 0));
        M_IndicesFragment.getNewInstance().setArguments(indexArgs);
        Bundle markArgs = new Bundle();
        markArgs.putBoolean("isTxt", intent.getBooleanExtra("isTxt", true));
        markArgs.putInt("total", intent.getIntExtra("total", 1));
        markArgs.putString("p_code", intent.getStringExtra("p_code"));
        M_MarkFragment.getNewInstance().setArguments(markArgs);

        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        PagerTabStrip tabs = new PagerTabStrip(this);
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        pager.addView(tabs, lp);
        pager.setAdapter(new M_MarkPagerAdapter(getSupportFragmentManager()));
        setContentView(pager);
    }
}
