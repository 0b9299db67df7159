/*
 * Lists a category's documents, page by page, for the "pc_id" and "pc_name" intent extras.
 * onCreate first has M_LibLoader fill m_list_libs from local data, and only its m_onPost callback
 * requests page 1. After that, reaching the bottom of the scroll view requests the next page.
 * Parsed documents are appended to m_search_doc_list and shown through
 * M_SearchDocResultListViewAdapter, which also gets m_list_libs. The category button opens
 * M_Category_3_Activity with request code 721. A result code of 1 replaces pc_id and pc_name and
 * reloads from page 1. m_isGetting keeps requests from overlapping.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_SearchDocResultListViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.diyview.M_MyScrollView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_LibLoader;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_CategoryResultActivity extends M_BaseActivity implements View.OnClickListener {
    private M_MyFixedListView m_category_result_list;
    private TextView m_category_result_title;
    private M_MyScrollView m_category_result_sv;
    /**
     * Accumulates all loaded pages; a page-1 response swaps in a new list, so earlier results are
     * dropped.
     */
    List<M_Doc> m_search_doc_list=new ArrayList<M_Doc>();
    /**
     * Filled from local data by M_LibLoader and shared with the adapter when it is created.
     */
    List<M_Lib> m_list_libs=new ArrayList<M_Lib>();
    M_SearchDocResultListViewAdapter m_adapter;
    /**
     * Next page to request; advanced after a parsed response and reset to 1 when the category
     * changes.
     */
    private int m_page=1;
    /**
     * True while a request is in flight; bottom-scroll and category-change loads are ignored until
     * a callback clears it.
     */
    private boolean m_isGetting=false;
    private String m_pc_id;
    private String m_pc_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_result);
        m_category_result_list=(M_MyFixedListView) findViewById(R.id.category_result_list);
        m_category_result_sv=(M_MyScrollView) findViewById(R.id.category_result_sv);
        m_category_result_title=(TextView)findViewById(R.id.category_result_title);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.category_result_category_btn).setOnClickListener(this);
        findViewById(R.id.category_result_search).setOnClickListener(this);

        m_pc_id=getIntent().getStringExtra("pc_id");
        m_pc_name=getIntent().getStringExtra("pc_name");
        // Reaching the bottom of the scroll view requests the next page; repeat triggers during a
        // request are dropped by m_isGetting.
        m_category_result_sv.m_setOnBorderListener(new M_OnBorderListener() {
            @Override
            public void m_onBottom() {
                m_loadDoc();
            }

            @Override
            public void m_onTop() {

            }
        });
        m_category_result_title.setText(m_pc_name);
        // The first page is requested from the loader's m_onPost callback, so documents are
        // fetched only after the local library load reports completion.
        M_LibLoader.m_loadLocalData(m_list_libs, new M_LibLoader.M_LoaderListener() {
            @Override
            public void m_onPost() {
                m_loadDoc();
            }
        });

    }
    private void m_loadDoc(){
        if(!m_isGetting){
            m_isGetting=true;
            M_Doc88Api.m_getCategoryResult(m_pc_id, m_page, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String m_searchDoc) {
                    M_ZLog.log("m_searchDoc="+m_searchDoc);
                    // Page 1 starts a fresh list; m_setDocView later gives it to the adapter
                    // through m_setDocs.
                    if(m_page==1){
                        m_search_doc_list=new ArrayList<M_Doc>();
                    }
                    try {
                        // Example: page 1 yields 20 documents, so the list holds 20 and m_page
                        // becomes 2; the next bottom scroll appends page 2.
                        List<M_Doc> list = M_DocJsonParser.m_getCategoryDocList(m_searchDoc);
                        m_addDocView(list);
                        m_isGetting=false;
                        m_hideWaiting();
                        m_page++;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Cleared here as well, so a parse error does not block further loads; the
                    // page number stays the same.
                    m_isGetting=false;
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // A failed request only releases the guard, so the next bottom scroll retries
                    // the same page.
                    m_isGetting=false;
                }
            });
        }
    }
    private void m_checkDoc(List<M_Doc> lmd) {
        // In the background, each document whose P_id matches a library entry's p_id is flagged
        // with 1, and the inner search stops at the first match.
        new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... params) {
                for (M_Doc doc: lmd) {
                    for (M_Lib lib: m_list_libs) {
                        if(doc.getP_id().equals(lib.getM_p_id())){
                            doc.setM_is_added_to_lib(1);
                            M_ZLog.log(doc.getP_id()+"已存在");
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        }.execute();
    }

    private void m_addDocView(List<M_Doc> list) {
        // An empty page leaves both the list and the adapter untouched.
        if(list.size()>0){
            for (M_Doc doc:list) {
                m_search_doc_list.add(doc);
            }
            m_setDocView();
        }
    }
    private void m_setDocView() {
        // The first non-empty page creates and attaches the adapter. Later pages pass the current
        // list, which may be a new instance after a page-1 reset, and then notify.
        if(m_adapter==null){
            m_adapter=new M_SearchDocResultListViewAdapter(this,m_search_doc_list,m_list_libs);
            m_category_result_list.setAdapter(m_adapter);
        }else{
            m_adapter.m_setDocs(m_search_doc_list);
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back){
            m_goBack(v);
        }else if(v.getId()==R.id.category_result_category_btn){
            m_onCategoryClick(v);
        }else if(v.getId()==R.id.category_result_search){
            m_onSearchClick(v);
        }
    }
    private void m_goBack(View v) {
        finish();
    }

    private void m_onCategoryClick(View v) {
        // Request code 721 is the one onActivityResult checks for a category change.
        startActivityForResult(new Intent(this,M_Category_3_Activity.class),721);
        overridePendingTransition(R.anim.fade_move_in,R.anim.stay);
    }

    /**
     * Opens search scoped to the current category and then closes this screen.
     */
    private void m_onSearchClick(View v) {
        Intent intent=new Intent(this,M_SearchDocBookActivity.class);
        intent.putExtra("pc_id",m_pc_id);
        intent.putExtra("pc_name",m_pc_name);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_move_in,R.anim.stay);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 1 from the category picker switches category, taking the new pc_id and
        // pc_name from the returned intent.
        if(requestCode==721&&resultCode==1){
            m_pc_id=data.getStringExtra("pc_id");
            m_pc_name=data.getStringExtra("pc_name");
            m_category_result_title.setText(m_pc_name);
            // Resetting to page 1 makes the next response replace the old category's documents
            // rather than append to them.
            m_page=1;
            m_loadDoc();
        }
    }
}
