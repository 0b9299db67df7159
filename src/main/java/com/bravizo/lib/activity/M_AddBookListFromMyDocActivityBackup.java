/*
 * Lists the user's document libraries and lets the user pick some to build a book list from.
 * Loading runs on a thread-pool task and fills m_libs, which the adapter then shows. The selection
 * list is handed to the adapter at construction and read again on confirm, so the same instance
 * must stay in place. On confirm, the picked libraries become M_Doc objects that are either
 * returned to the caller or passed on to M_AddBookListActivity.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_AddBookFromMyDocLibListViewAdapterBackup;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class M_AddBookListFromMyDocActivityBackup extends M_BaseActivity implements View.OnClickListener {
    private RecyclerView m_fro_my_doc_list;
    private List<M_Lib> m_libs;
    private List<M_Lib> m_selected_libs = new ArrayList<>();
    M_AddBookFromMyDocLibListViewAdapterBackup m_adapter;
    private boolean m_isGetting = false;
    private boolean m_is_choose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book_list_fro_my_doc);
        m_fro_my_doc_list = findViewById(R.id.fro_my_doc_list);
        findViewById(R.id.from_my_doc_confirm_btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        m_init();
        // The adapter must exist before the RecyclerView is wired to it. m_libs is still null
        // here, so the real data arrives later through m_setDocView.
        m_initAdapter();
        m_initRecyclerView();
        m_loadDocs();
    }

    private void m_initAdapter() {
        m_adapter = new M_AddBookFromMyDocLibListViewAdapterBackup(this, m_libs, true, m_selected_libs);
    }

    private void m_initRecyclerView() {
        m_fro_my_doc_list.setAdapter(m_adapter);
        m_fro_my_doc_list.setLayoutManager(new M_MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void m_init() {
        m_is_choose = getIntent().getBooleanExtra("is_choose", false);
    }

    private void m_loadDocs() {
        // The flag is never reset, so each activity instance loads at most once, and repeat calls
        // return early.
        if (m_isGetting == false) {
            m_isGetting = true;
        } else {
            return;
        }
        m_showWaiting();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // A fresh list is built on the background thread. It is passed to the loader, and
                // the loader's returned items are appended to it as well.
                m_libs = new ArrayList<>();
                List<M_Lib> libs = new M_LibLoadHelper().m_loadAllDocLib(m_libs);
                for (M_Lib lib : libs) {
                    m_libs.add(lib);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                m_hideWaiting();
                // Runs on the main thread after loading. With no libraries it only shows a toast,
                // and the adapter keeps its initial data.
                if (m_libs.size() > 0) {
                    m_setDocView();
                } else {
                    M_Toast.showToast(getApplicationContext(), "您目前没有文档，请使用其他方式创建文辑", Toast.LENGTH_SHORT);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void m_setDocView() {
        if (m_adapter != null) {
            // The docs are given to the adapter, and the adapter is also told to show the same
            // list.
            m_adapter.m_setDocs(m_libs);
            m_adapter.setNewData(m_libs);
        }
    }

    private void m_onConfirmClick(View v) {
        MobclickAgent.onEvent(this, "personal_my_booklist_create_add_fro_my_doc_confir_click");
        // With nothing selected, a toast is shown and no result or navigation happens.
        if (m_selected_libs.size() == 0) {
            m_toast("请选择文档");
            return;
        }
        ArrayList<M_Doc> docs = new ArrayList<M_Doc>();
        for (M_Lib lib: m_selected_libs ) {
            // Each selected library's document is wrapped in a new M_Doc, so the extra carries
            // M_Doc objects rather than the libraries.
            docs.add(new M_Doc(lib.getM_doc()));
            M_ZLog.log(docs.get(docs.size() - 1).getDocformat());
        }
        // In choose mode the documents go straight back to the caller with result code 1.
        // Otherwise the next screen is opened with from_type 3.
        if (m_is_choose) {
            Intent intent = new Intent();
            intent.putExtra("my_docs", docs);
            this.setResult(1, intent);
            this.finish();
        } else {
            Intent intent = new Intent(this, M_AddBookListActivity.class);
            intent.putExtra("my_docs", docs);
            intent.putExtra("from_type", 3);
            this.startActivityForResult(intent, 716);
        }
    }

    public void m_goBack(View v) {
        this.finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 1 for request 716 closes this screen too, passing result 1 upward
        // without data.
        if (requestCode == 716 && resultCode == 1) {
            this.setResult(1);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id.
        if (v.getId() == R.id.from_my_doc_confirm_btn) {
            m_onConfirmClick(v);
        } else if (v.getId() == R.id.back) {
            m_goBack(v);
        }
    }
}
