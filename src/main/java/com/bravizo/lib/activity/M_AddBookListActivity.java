/*
 * Screen for creating a document booklist. It collects the documents passed in the launching
 * Intent and lets the user edit a title, a description, a public/private password and a two-level
 * category, then posts everything through M_Doc88Api.m_addBookList. Documents arrive at start from
 * the "lib", "my_docs" and "docs" extras, and more can be added through a picker activity chosen
 * by from_type, whose results return under request code 731. The category picker builds a
 * two-wheel popup from M_NewCategoryManager's list, and choosing a top category rebuilds the
 * second wheel. m_docs, m_category_1, m_category_2 and m_is_public are shared between the UI
 * callbacks and the submit step, while m_is_committing blocks repeat submits until a response
 * arrives.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DocBookViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.model.M_WheelData;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.popup.M_WheelBottomBoardPopupWindow;
import com.bravizo.lib.util.M_NewCategoryManager;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.leaking.slideswitch.SlideSwitch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the adapter's delete callback (m_deleteDoc) and as the single click listener for
 * the confirm, back, add-more and category views.
 */
public class M_AddBookListActivity extends M_BaseActivity implements M_DocBookViewAdapter.M_EditBookInterface, View.OnClickListener{

    //文档列表视图
    private M_MyFixedListView m_add_book_list_doc_list;

    //标题输入框
    private EditText m_add_book_list_title;

    //介绍输入框
    private EditText m_add_book_list_description;

    //介绍输入框输入数统计
    private TextView m_add_book_list_description_count;

    //输入的密码
    private EditText m_add_book_list_public_password;

    //密码区，设置公开的时候密码区要隐藏
    private View m_add_book_list_public_password_area;

    //设置公开/私密的滑动件
    private SlideSwitch m_add_book_list_public_switch;

    //当前是否为公开
    private boolean m_is_public = true;

    //展示分类文本
    private TextView m_add_book_list_category_text;

    //来源类型，决定添加更多按钮的显示以及添加更多文档的来源
    private int m_fro_type = 0;

    //是否正在提交
    private boolean m_is_committing = false;

    //添加更多按钮
    private View m_add_book_list_public_add_more;

    //列表适配器
    M_DocBookViewAdapter m_adapter;

    //文档列表
    List<M_Doc> m_docs = new ArrayList<>();

    /**
     * m_fro_type is read before m_initView runs, because m_initView uses it to decide whether the
     * add-more button is shown.
     */
    @Override
    protected void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        setContentView(R.layout.activity_add_book_list);
        //初始化控件
        m_add_book_list_doc_list = (M_MyFixedListView) findViewById(R.id.add_book_list_doc_list);
        m_add_book_list_title = (EditText) findViewById(R.id.add_book_list_title);
        m_add_book_list_description = (EditText) findViewById(R.id.add_book_list_description);
        m_add_book_list_description_count = (TextView) findViewById(R.id.add_book_list_description_count);
        m_add_book_list_public_password = (EditText) findViewById(R.id.add_book_list_public_password);
        m_add_book_list_public_password_area = findViewById(R.id.add_book_list_public_password_area);
        m_add_book_list_public_switch = (SlideSwitch) findViewById(R.id.add_book_list_public_switch);
        m_add_book_list_public_add_more = findViewById(R.id.add_book_list_public_add_more);
        m_add_book_list_category_text = (TextView) findViewById(R.id.add_book_list_category_text);
        findViewById(R.id.add_book_list_confirm).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_book_list_public_add_more).setOnClickListener(this);
        findViewById(R.id.add_book_list_category_parent).setOnClickListener(this);

        //获取数据
        m_fro_type = getIntent().getIntExtra("from_type", 0);
        //初始化视图
        m_initView();

        // Enforces the 20-character title limit while typing. The setText call fires this watcher
        // again, but the text is then exactly 20 characters long, so the nested call does nothing.
        m_add_book_list_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(m_add_book_list_title.length() > 20){
                    // For example, pasting 23 characters keeps only the first 20 and shows a
                    // toast.
                    m_add_book_list_title.setText(m_add_book_list_title.getText().toString().substring(0, 20));
                    m_toast("标题不能超过20字", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_add_book_list_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same truncation scheme applies with a 125-character limit, e.g. 130
                // characters are cut to 125.
                if(m_add_book_list_description.getText().toString().length() > 125){
                    m_add_book_list_description.setText(m_add_book_list_description.getText().toString().substring(0, 125));
                    m_toast("描述不能超过125字", Toast.LENGTH_SHORT);
                }
                // Runs on every change, including the nested call after truncation, so the counter
                // reads e.g. "37/125" or "125/125".
                m_add_book_list_description_count.setText(m_add_book_list_description.length() + "/125");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The switch starts in the "open" (public) state to match m_is_public's initial value of
        // true, so no password is sent unless the user slides it closed.
        m_add_book_list_public_switch.setState(true);
        // Only a closed (private) switch reveals the password area, and m_is_public decides later
        // whether the password text is submitted.
        m_add_book_list_public_switch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                m_is_public = true;
                m_add_book_list_public_password_area.setVisibility(View.GONE);
            }

            @Override
            public void close() {
                m_is_public = false;
                m_add_book_list_public_password_area.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化页面
     */
    private void m_initView(){
        // from_type 1 and 3 show the add-more button and 2 hides it; any other value leaves the
        // layout's default visibility.
        if(m_fro_type == 1){
            m_add_book_list_public_add_more.setVisibility(View.VISIBLE);
        }else if(m_fro_type == 2){
            m_add_book_list_public_add_more.setVisibility(View.GONE);
        }else if(m_fro_type == 3){
            m_add_book_list_public_add_more.setVisibility(View.VISIBLE);
        }

        //获取藏书馆里面的文章
        M_Lib p_lib = (M_Lib) getIntent().getSerializableExtra("lib");
        // Each entry of the library's document list is itself an M_Lib, and its inner document is
        // wrapped into a new M_Doc.
        if(p_lib != null){
            for(M_Lib p_l:p_lib.getM_docs()){
                m_docs.add(new M_Doc(p_l.getM_doc()));
            }
        }
        //获取我的文档
        ArrayList<M_Doc> p_my_docs = (ArrayList<M_Doc>) getIntent().getSerializableExtra("my_docs");
        // The three sources are appended in order (lib, my_docs, docs) without duplicate checks;
        // only documents added later through add-more are checked for duplicates.
        if(p_my_docs != null){
            for(M_Doc p_d:p_my_docs){
                m_docs.add(p_d);
            }
        }
        //获取传入的文档
        ArrayList<M_Doc> p_docs = (ArrayList<M_Doc>) getIntent().getSerializableExtra("docs");
        if(p_docs != null){
            for(M_Doc p_d:p_docs){
                m_docs.add(p_d);
            }
        }
        // Runs after all sources are merged, so the first call creates the adapter over the full
        // list.
        m_setDocsView();
        // Starts loading categories now so they are likely ready when the category row is tapped.
        m_initCategoryWheel();
    }

    /**
     * 确认按钮
     */
    public void m_addBookListConfirm(View v){
        MobclickAgent.onEvent(this, "personal_my_booklist_create_add_confir_click");
        // The title and description watchers already truncate to these limits, so these checks
        // repeat the same bounds at submit time.
        if(m_add_book_list_title.length() > 20){
            M_Toast.showToast(this, "文辑名不能超过20字", Toast.LENGTH_SHORT);
            return;
        }
        if(m_add_book_list_description.length() > 125){
            M_Toast.showToast(this, "描述不能超过125字", Toast.LENGTH_SHORT);
            return;
        }
        // A booklist needs at least three documents, so for example two documents are rejected
        // here before any request is made.
        if(m_docs.size() < 3){
            M_Toast.showToast(this, "请至少添加三篇文档", Toast.LENGTH_SHORT);
            return;
        }

        if(m_category_id == null){
            m_category_id = "";
        }


        // Only the second-level choice is checked. m_category_2 is set only inside the popup flow
        // after m_category_1, so m_category_1.m_id is available below.
        if (m_category_2 == null || m_category_2.m_id.equals("")) {
            M_Toast.showToast(this, "请选择分类", Toast.LENGTH_SHORT);
            return;
        }

        // Joins document ids with commas, e.g. ids "a", "b", "c" become "a,b,c".
        StringBuffer m_sb = new StringBuffer();
        for(M_Doc p_d:m_docs){
            if(m_sb.length() > 0){
                m_sb.append(",");
            }
            m_sb.append(p_d.getP_id());
        }


        // The guard comes after validation and id joining, so a tap made while a request is
        // pending still runs the checks but sends nothing.
        if(m_is_committing){
            return;
        }

        // Set before the request is issued and cleared in both onSuccess and onFailure, so only
        // one create request is in flight at a time.
        m_is_committing = true;
        // Argument order: title, description, top category id, second category id, password (an
        // empty string when public), and the joined document ids.
        M_Doc88Api.m_addBookList(m_add_book_list_title.getText().toString(), m_add_book_list_description.getText().toString(), m_category_1.m_id, m_category_2.m_id, m_is_public ? "" : m_add_book_list_public_password.getText().toString(), m_sb.toString(), new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String p_s) {
                M_ZLog.log(p_s);
                try {
                    JSONObject p_jo = new JSONObject(p_s);
                    // A result of 1 means success: the server's msg is shown, result code 1 is
                    // returned to the caller, and the screen closes.
                    if(p_jo.getInt("result") == 1){
                        m_toast(p_jo.getString("msg"),Toast.LENGTH_SHORT);
                        setResult(1);
                        MobclickAgent.onEvent(getBaseContext(), "personal_my_booklist_create_add_success_click");
                        finish();
                    }else{
                        // A failed response shows the server's msg if present, otherwise a generic
                        // failure text.
                        if(p_jo.has("msg")){
                            m_toast(p_jo.getString("msg"),Toast.LENGTH_SHORT);
                        }else{
                            m_toast("创建失败", Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    // Also reached when "result" is missing or the body is not JSON, and when a
                    // result-1 response lacks "msg", because getString throws.
                    m_toast("创建失败", Toast.LENGTH_SHORT);
                }
                // Cleared after every parsed or unparsed response, so the user can retry after a
                // failure.
                m_is_committing = false;
            }

            @Override
            public void onFailure(Exception p_e, Request p_request) {
                // A network failure re-enables submitting and shows a failure message.
                m_toast("创建失败", Toast.LENGTH_SHORT);
                m_is_committing = false;
            }
        });
    }

    /**
     * Returns m_category_id through string concatenation, so the result is never a null reference.
     */
    public String m_getCategory(){
         return "" + m_category_id;
    }


    /**
     * Creates the adapter on the first call. Later calls only notify, which works because the
     * adapter was given the same m_docs list that is mutated in place.
     */
    private void m_setDocsView(){
        // The adapter is built in edit mode (true) with this activity as the delete callback.
        if(m_adapter == null) {
            m_adapter = new M_DocBookViewAdapter(this, m_docs, true, this);
            m_add_book_list_doc_list.setAdapter(m_adapter);
        }else{
            m_adapter.notifyDataSetChanged();
        }
    }


    /**
     * 点击返回
     */
    public void m_goBack(View v){
        finish();
    }

    /**
     * 点击添加更多按钮
     * @param v
     */
    public void m_onAddMoreClick(View v){
        // from_type 1 opens the Doc88 picker and 3 opens the "my documents" picker, both in choose
        // mode; other types do nothing, matching the hidden button for type 2.
        if(m_fro_type == 1){
            Intent p_intent = new Intent(this, M_AddBookListFromDoc88Activity.class);
            p_intent.putExtra("is_choose", true);
            startActivityForResult(p_intent, 731);
        }else if(m_fro_type == 3){
            Intent p_intent = new Intent(this, M_AddBookListFromMyDocActivity.class);
            p_intent.putExtra("is_choose", true);
            startActivityForResult(p_intent, 731);
        }
    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);
        // 731 is the request code used by both pickers, and result code 1 means they returned a
        // selection.
        if(p_requestCode == 731){
            // The type read at creation decides which extra is read: "docs" for type 1, "my_docs"
            // for type 3. p_data is used without a null check.
            if(p_resultCode == 1){
                if(m_fro_type == 1){
                    ArrayList<M_Doc> p_docs = (ArrayList<M_Doc>) p_data.getSerializableExtra("docs");
                    if(p_docs != null){
                        for(M_Doc p_d:p_docs){
                            // Duplicates are skipped by id with a per-document toast, so
                            // re-picking an existing document leaves the list unchanged.
                            if(!m_isDocExist(p_d)) {
                                m_docs.add(p_d);
                            }else{
                                m_toast(p_d.getTitle() + " 已存在");
                            }
                        }
                    }
                    m_setDocsView();
                }else if(m_fro_type == 3){
                    ArrayList<M_Doc> p_my_docs = (ArrayList<M_Doc>) p_data.getSerializableExtra("my_docs");
                    if(p_my_docs != null){
                        for(M_Doc p_d:p_my_docs){
                            if(!m_isDocExist(p_d)) {
                                m_docs.add(p_d);
                            }else{
                                m_toast(p_d.getTitle() + " 已存在");
                            }
                        }
                    }
                    m_setDocsView();
                }
            }
        }
    }

    /**
     * Linear scan comparing ids with equals; it assumes every document has a non-null id.
     */
    private boolean m_isDocExist(M_Doc p_doc){
        for(M_Doc p_d:m_docs){
            // Compares ids rather than objects, because picked documents are new instances that
            // arrive through Intent extras.
            if(p_d.getP_id().equals(p_doc.getP_id())){
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_deleteDoc(M_Doc p_doc) {
        // Removes by List.remove(Object), so it relies on M_Doc equality to find the instance
        // shown by the adapter.
        m_docs.remove(p_doc);
        if(m_adapter != null){
            m_adapter.notifyDataSetChanged();
        }
    }

    /**********************************************************分类选择*********************************************************/
    //数据中返回的分类
    List<M_Category> m_categories;

    //显示的分类一
    List<M_WheelData> m_categorys_1;


    //显示的分类二
    List<M_WheelData> m_categorys_2;

    //当前第一个分类
    M_WheelData m_category_1;

    //当前的第二个分类
    M_WheelData m_category_2;

    //分类弹出框
    M_WheelBottomBoardPopupWindow m_category_popup_window;

    int m_category_index = 0;

    //分类id
    String m_category_id = "";

    /**
     * Uses the cached categories when present; otherwise it starts a load whose callback fills
     * m_categories, which stays null or empty until then.
     */
    private void m_initCategoryWheel(){
        m_categories = M_NewCategoryManager.m_getCategories();
        // An empty cached list is treated the same as a missing one and triggers a reload.
        if(m_categories == null || m_categories.size() == 0){
            M_NewCategoryManager.m_initCategory(new M_NewCategoryManager.OnCategoryReady() {
                @Override
                public void onReady() {
                    m_categories = M_NewCategoryManager.m_getCategories();
                }
            });
        }
    }

    private void m_category_click(View v){
        // Guards against tapping before the load finishes. An empty but non-null list passes this
        // check.
        if(m_categories == null){
            m_toast("请稍候");
            return;
        }
        // A new two-wheel popup is built on each tap, while the selections live in the activity
        // fields and are restored from them.
        m_category_popup_window = new M_WheelBottomBoardPopupWindow(this);
        m_category_popup_window.setM_wheel_num(2);
        m_category_popup_window.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_removeHideView();
            }
        });
        // Picking a top category stores it and rebuilds the second wheel from the matching
        // category's children, matched by id.
        m_category_popup_window.setListener(0, new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                m_category_1 = item;
                for(M_Category p_c:m_categories){
                    if(m_category_1.m_id.equals(p_c.m_id)){
                        m_initCategoryTwo(p_c);
                    }
                }
            }
        });

        // Second wheel selections only update m_category_2; the label is not changed until the
        // finish button is tapped.
        m_category_popup_window.setListener(1, new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                m_category_2 = item;
            }
        });


        m_category_popup_window.setM_onFinishClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is written only when both levels are chosen, e.g. "Science/Physics".
                if(m_category_1 != null && m_category_2 != null){
                    m_add_book_list_category_text.setText(m_category_1.m_name + "/" + m_category_2.m_name);
                }
            }
        });
        // Paired with m_removeHideView in the hide listener, so the overlay shown here is removed
        // when the popup is dismissed that way.
        m_showHideView();
        // Anchored to the first child of the content root at the bottom center, so the popup opens
        // as a bottom sheet.
        m_category_popup_window.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Filled after showAtLocation, so the data and the initial selection apply to a popup that
        // is already showing.
        m_initCategoryOne();
    }


    /**
     * Rebuilds the top wheel from m_categories. If a top category was chosen before, its new entry
     * replaces m_category_1 and is selected; otherwise index 0 is selected.
     */
    public void m_initCategoryOne(){
        m_categorys_1 = new ArrayList<M_WheelData>();
        for(M_Category p_c:m_categories){
            M_WheelData p_d = new M_WheelData();
            p_d.m_name = p_c.m_name;
            p_d.m_id = p_c.m_id;
            m_categorys_1.add(p_d);
        }
        m_category_popup_window.setData(0, m_categorys_1);
        if(m_category_1 != null){
            for(int i = 0; i < m_categorys_1.size(); ++i){
                // Matches by id, because the wheel items are new objects each time. If no id
                // matches, the loop ends with no selection applied.
                if(m_categorys_1.get(i).m_id.equals(m_category_1.m_id)){
                    m_category_1 = m_categorys_1.get(i);
                    int p_index = m_categorys_1.indexOf(m_category_1);
                    m_category_popup_window.setSeledtion(0, p_index);
                    m_category_popup_window.doSelection(0);
                    return;
                }
            }
        }else{
            // With no earlier choice, the first top category is selected and doSelection(0) is
            // called for the top wheel.
            m_category_popup_window.setSeledtion(0, 0);
            m_category_popup_window.doSelection(0);
        }
    }






    /**
     * Fills the second wheel with the children of p_c. An earlier choice is kept only if the new
     * list contains it; otherwise it resets to the first child.
     */
    public void m_initCategoryTwo(M_Category p_c){
        m_categorys_2 = new ArrayList<M_WheelData>();
        for(M_Category p_p_c:p_c.m_categories){
            M_WheelData p_d = new M_WheelData();
            p_d.m_name = p_p_c.m_name;
            p_d.m_id = p_p_c.m_id;
            m_categorys_2.add(p_d);
        }
        m_category_popup_window.setData(1, m_categorys_2);
        // contains uses M_WheelData equality, then the loop finds the entry by id and selects its
        // index.
        if(m_category_2 != null && m_categorys_2.contains(m_category_2)){
            for(int i = 0; i < m_categorys_2.size(); ++i){
                if(m_categorys_2.get(i).m_id.equals(m_category_2.m_id)){
                    m_category_2 = m_categorys_2.get(i);
                    int p_index = m_categorys_2.indexOf(m_category_2);
                    m_category_popup_window.setSeledtion(1, p_index);
                    return;
                }
            }
        }else{
            // Assumes p_c has at least one child, since get(0) throws on an empty list.
            m_category_2 = m_categorys_2.get(0);
        }
        // Reached after the default-to-first branch, and also when the contained entry's id
        // matched nothing in the loop.
        m_category_popup_window.setSeledtion(1, 0);
    }

    /**********************************************************控件点击事件*******************************************************/

    @Override
    public void onClick(View view) {

        // All four click targets route through this one listener by comparing view ids.
        if(view.getId() == R.id.add_book_list_confirm){
            m_addBookListConfirm(view);
        }else if(view.getId() == R.id.back){
            m_goBack(view);
        }else if(view.getId() == R.id.add_book_list_public_add_more){
            m_onAddMoreClick(view);
        }else if(view.getId() == R.id.add_book_list_category_parent){
            m_category_click(view);
        }
    }
}
