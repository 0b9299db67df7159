/*
 * Shows a list of scanned pages passed in the "pages" extra in a horizontal paging RecyclerView,
 * one page per screen, with an "n/total" label. The paging helper reports page changes that update
 * m_curIndex and the label. Delete removes the current page's file and list entry, and edit mode
 * locks scrolling while the adapter edits the current page. Back returns the possibly shortened
 * list, with HAD_DELETE once a delete succeeded and HAD_EDIT otherwise.
 */
package com.bravizo.pdfscan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.adapter.M_DOC88PaperMultResultRVAdapter;
import com.bravizo.pdfscan.application.M_DOC88Scan;
import com.bravizo.pdfscan.layoutmanager.M_DOC88HorizontalPageLayoutManager;
import com.bravizo.pdfscan.layoutmanager.M_DOC88PagingScrollHelper;
import com.bravizo.pdfscan.model.M_Doc88Paper;
import com.bravizo.pdfscan.utils.M_DOC88Log;
import com.bravizo.pdfscan.utils.M_DOC88Toast;
import com.bravizo.pdfscan.view.M_DOC88LinearProgressBar;

import java.io.File;
import java.util.ArrayList;

public class M_DOC88PaperScannerCropMultActivity extends M_DOC88BaseActivity {


    private Context m_context;

    private M_DOC88LinearProgressBar m_loading_progress;

    private LinearLayout m_paper_scanner_mult_result_waiting;
    private RecyclerView m_paper_scanner_mult_result_rv;
    private M_DOC88PaperMultResultRVAdapter m_adapter;
    private M_DOC88HorizontalPageLayoutManager m_layoutManager;
    private TextView m_paper_scanner_mult_result_page_num;

    private ArrayList<M_Doc88Paper> m_pages;

    /**
     * Snaps scrolling to whole pages and reports the page index after each change.
     */
    M_DOC88PagingScrollHelper scrollHelper = new M_DOC88PagingScrollHelper();

    /**
     * Zero-based index of the shown page, kept by the page-change listener and by m_deleteClick.
     */
    private int m_curIndex = 0;

    /**
     * Result code sent back with the pages; it switches to HAD_DELETE after a successful delete.
     */
    private int m_edit_result = M_DOC88Scan.HAD_EDIT;

    /**
     * 编辑图片模式
     */
    boolean m_editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_scanner_mult_result);
        m_context = this;
        m_pages = (ArrayList<M_Doc88Paper>) getIntent().getSerializableExtra("pages");
        // The adapter must exist before m_initView, because m_initRV attaches it to the
        // RecyclerView; m_initData then needs the label view bound.
        m_initRVAdapter();
        m_initView();
        m_initData();
    }

    private void m_initRVAdapter(){
        m_adapter = new M_DOC88PaperMultResultRVAdapter(this,m_pages);
        m_adapter.setOnItemClickListener(new M_DOC88PaperMultResultRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    private void m_initData(){
        for(int i = 0 ; i < m_pages.size(); i++) {
            M_Doc88Paper m_Doc88Paper = m_pages.get(i);
            // Pages are renumbered from 0 in list order, and each style mode is reset to 0 before
            // the adapter shows them.
            m_Doc88Paper.setM_pageNum(i);
            m_Doc88Paper.setM_styleMode(0);
        }
        m_adapter.setNewData(m_pages);
        // The label always starts at page 1, for example "1/3".
        m_paper_scanner_mult_result_page_num.setText("1/" + m_pages.size());
    }

    private void m_initView(){
        m_paper_scanner_mult_result_rv = (RecyclerView) findViewById(R.id.paper_scanner_mult_result_rv);
        m_paper_scanner_mult_result_page_num = (TextView) findViewById(R.id.paper_scanner_mult_result_page_num);
        m_loading_progress = (M_DOC88LinearProgressBar) findViewById(R.id.loading_progress);
        m_paper_scanner_mult_result_waiting = (LinearLayout) findViewById(R.id.paper_scanner_mult_result_waiting);
        m_loading_progress.setMax(100);
        this.m_initRV();
    }

    private void m_initRV(){
        scrollHelper.setUpRecycleView(m_paper_scanner_mult_result_rv);
        scrollHelper.setOnPageChangeListener(new M_DOC88PagingScrollHelper.onPageChangeListener() {
            @Override
            public void onPageChange(int index) {
                int _index = 0;
                if (m_pages.size()>0){
                    // The helper's index is zero-based and the label is one-based; an empty list
                    // shows "0/0".
                    _index = index + 1;
                    m_curIndex = index;
                }else{
                    m_curIndex = 0;
                }
                M_DOC88Log.log("setOnPageChangeListener");
                m_paper_scanner_mult_result_page_num.setText(_index + "/" + m_pages.size());
            }
        });
        m_paper_scanner_mult_result_rv.setAdapter(m_adapter);
        // One row and one column, so each page fills the view.
        m_layoutManager = new M_DOC88HorizontalPageLayoutManager(1, 1);
        m_paper_scanner_mult_result_rv.setLayoutManager(m_layoutManager);
        // The helper is refreshed after the layout manager is set, then jumps to the first page.
        scrollHelper.updateLayoutManger();
        scrollHelper.scrollToPosition(0);
    }

    public void m_backClick(View view){
        Intent i = new Intent();
        //将存储数据添加到Intent中
        i.putExtra("pages",m_pages);
        // The caller receives the current list even when pages were deleted.
        setResult(m_edit_result, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        //将存储数据添加到Intent中
        i.putExtra("pages",m_pages);
        setResult(m_edit_result, i);
        super.onBackPressed();
        System.out.println("按下了back键   onBackPressed()");
    }


    public void m_deleteClick(View view){
        // 没有可删除的页面
        if (m_pages.isEmpty()) {
            return;
        }
        File curFile = new File(m_pages.get(m_curIndex).getM_pagePath());
        // The list entry is removed only when the file deletion succeeds; otherwise a toast
        // appears and nothing changes.
        boolean delete = curFile.delete();
        if (delete) {
            m_pages.remove(m_curIndex);
            m_adapter.setNewData(m_pages);
            int _index = m_curIndex + 1;
            if (m_pages.size() >= 0) {
                // Clamps to the new last page. For example, deleting page 3 of 3 leaves index 1
                // and "2/2", and deleting the only page gives index -1 and "0/0".
                if (m_curIndex >= m_pages.size() - 1) {
                    m_curIndex = m_pages.size() - 1;
                    _index = m_curIndex + 1;
                }
            }else{
                _index = 0;
            }
            m_paper_scanner_mult_result_page_num.setText(_index + "/" + m_pages.size());
            scrollHelper.scrollToPosition(m_curIndex);
            m_edit_result = M_DOC88Scan.HAD_DELETE;
        }else{
            M_DOC88Toast.showToast(this,"删除失败，请稍后再试");
        }
    }

    public void m_editClick(View view){
        // The index is read before toggling, so the view returns to the same page after the layout
        // manager is refreshed.
        int pageIndex = scrollHelper.getPageIndex();
        if (!m_editMode){
            m_editMode = true;
            m_layoutManager.setScrollEnabled(false);
            m_adapter.setEditCurrentPageMode(true);
        }else{
            m_editMode = false;
            m_layoutManager.setScrollEnabled(true);
            m_adapter.setEditCurrentPageMode(false);
        }
        scrollHelper.updateLayoutManger();
        scrollHelper.scrollToPosition(pageIndex);
    }

    /**
     * 通过路径获取本地的图片
     *
     * @param url
     * @return
     */
    private Bitmap getDiskBitmap(String url) {
        // Returns null when the file is missing or decoding throws.
        Bitmap bm = null;
        try {
            File file = new File(url);
            if (file.exists()) {
                bm = BitmapFactory.decodeFile(url);
            }
        } catch (Exception e) {
        }
        return bm;
    }

}
