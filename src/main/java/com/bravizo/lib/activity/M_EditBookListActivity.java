/*
 * Lets the owner edit an existing document list: its title, description, public or password state,
 * a two-level category and the documents it holds. onCreate reads the list id, code and password
 * from the intent and then starts two independent requests. One fetches the list's details, which
 * fill the form and prepare the category data; the other fetches its documents. Documents removed
 * or picked on the screen are tracked in two pending lists. Confirm then sends the edit, the
 * removals and the additions as three requests, and closes with result code 2 only when all three
 * succeed.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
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
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.model.M_WheelData;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.popup.M_BottomMenuPopupWindow;
import com.bravizo.lib.popup.M_WheelBottomBoardPopupWindow;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_NewCategoryManager;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.leaking.slideswitch.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_EditBookListActivity extends M_BaseActivity implements M_DocBookViewAdapter.M_EditBookInterface {

    /**
     * Created on the first m_setDocsView call and reused after that; it is bound to the m_docs
     * list object itself.
     */
    M_DocBookViewAdapter m_adapter;
    /**
     * Documents currently shown. The adapter holds this same list object, so every change is made
     * in place rather than by assigning a new list.
     */
    List<M_Doc> m_docs = new ArrayList<>();
    /**
     * Documents removed on this screen and sent as comma-joined p_ids on confirm; removing a
     * document also drops any pending add with the same p_id.
     */
    List<M_Doc> m_docs_to_delete = new ArrayList<>();
    /**
     * Documents picked on this screen and sent as comma-joined p_ids on confirm; picking a
     * document also drops any pending removal with the same p_id.
     */
    List<M_Doc> m_docs_to_add = new ArrayList<>();
    private M_MyFixedListView m_edit_book_list_doc_list;
    private EditText m_edit_book_list_title;
    private EditText m_edit_book_list_description;
    private TextView m_edit_book_list_description_count;
    private EditText m_edit_book_list_public_password;
    private View m_edit_book_list_public_password_area;
    private SlideSwitch m_edit_book_list_public_switch;
    private View m_edit_book_list_public_add_more;
    private String m_book_id;
    private String m_book_code;
    /**
     * Starts as the password passed in the intent, which both loads send with their requests; the
     * details response then replaces it with the stored password, which prefills the password
     * field.
     */
    private String m_password;
    private String m_title;
    private String m_description;
    private String m_member_id;
    private String m_create_time;
    private String m_check_time;
    private String m_check_state;
    private String m_check_update_time;
    private String m_image;
    private String m_collect_num;
    private String m_nick_name;
    private String m_login_name;
    private String m_face;
    /**
     * Guard for the details request; set before sending and cleared on success, on a parse error,
     * or on failure, so a repeated call while one is in flight is ignored.
     */
    private boolean m_isInfoGetting;
    /**
     * Same guard for the document list request.
     */
    private boolean m_isGetting;
    /**
     * Number of confirm requests that have not yet answered; set to 3 per confirm and counted down
     * by m_onConfirmPartDone.
     */
    private int m_confirm_left;
    /**
     * Sticky for one confirm round: any part that fails sets it, and it stops the screen from
     * closing even after the other parts succeed.
     */
    private boolean m_confirm_failed;

    private TextView m_add_book_list_category_text;
    List<M_Category> m_categories;
    /**
     * Current first- and second-level category choice; set from the details response, then by the
     * wheels, and their ids are sent by confirm.
     */
    M_WheelData m_category_1;
    M_WheelData m_category_2;
    M_WheelBottomBoardPopupWindow m_category_popup_window;
    int m_category_index = 0;
    List<M_WheelData> m_categorys_1;
    List<M_WheelData> m_categorys_2;
    String m_category_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_book_list);
        m_book_id = getIntent().getStringExtra("book_id");
        m_book_code = getIntent().getStringExtra("book_code");
        m_password = getIntent().getStringExtra("book_list_password");
        m_initView();
        m_loadInfo();
        m_loadDocs();
    }

    /**
     * Binds the views and click handlers, caps the title at 20 and the description at 200
     * characters while typing, and ties the password area to the public switch.
     */
    private void m_initView() {
        m_edit_book_list_doc_list = (M_MyFixedListView) findViewById(R.id.edit_book_list_doc_list);
        m_edit_book_list_title = (EditText) findViewById(R.id.edit_book_list_title);
        m_edit_book_list_description = (EditText) findViewById(R.id.edit_book_list_description);
        m_edit_book_list_description_count = (TextView) findViewById(R.id.edit_book_list_description_count);
        m_edit_book_list_public_password = (EditText) findViewById(R.id.edit_book_list_public_password);
        m_edit_book_list_public_password_area = findViewById(R.id.edit_book_list_public_password_area);
        m_edit_book_list_public_switch = (SlideSwitch) findViewById(R.id.edit_book_list_public_switch);
        m_edit_book_list_public_add_more = findViewById(R.id.edit_book_list_public_add_more);
        m_add_book_list_category_text = (TextView) findViewById(R.id.add_book_list_category_text);

        findViewById(R.id.add_book_list_category_parent).setOnClickListener(this::m_category_click);
        findViewById(R.id.edit_book_list_confirm).setOnClickListener(this::m_editBookListConfirm);
        findViewById(R.id.edit_book_list_public_add_more).setOnClickListener(this::m_onAddMoreClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);

        m_edit_book_list_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trims to the first 20 characters. setText fires this watcher again, but the new
                // length is exactly 20, so the second call stops; pasting 25 characters keeps the
                // first 20.
                if (m_edit_book_list_title.length() > 20) {
                    m_edit_book_list_title.setText(m_edit_book_list_title.getText().toString().substring(0, 20));
                    m_toast("标题不能超过20字", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_edit_book_list_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same trimming at 200. The counter below runs on every change, including the
                // re-entrant call after a trim, so it ends at "200/200".
                if (m_edit_book_list_description.getText().toString().length() > 200) {
                    m_edit_book_list_description.setText(m_edit_book_list_description.getText().toString().substring(0, 200));
                    m_toast("描述不能超过200字", Toast.LENGTH_SHORT);
                }
                m_edit_book_list_description_count.setText(m_edit_book_list_description.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Open means public: the password area is hidden and emptied, so confirm sends an empty
        // password; closing shows the area for typing one.
        m_edit_book_list_public_switch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                m_edit_book_list_public_password_area.setVisibility(View.GONE);
                m_edit_book_list_public_password.setText("");
            }

            @Override
            public void close() {
                m_edit_book_list_public_password_area.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the list details. On success it copies every field, shows the category and fills the
     * form. A JSON error leaves the form untouched but still clears the guard.
     */
    private void m_loadInfo() {
        if (m_isInfoGetting) return;
        m_isInfoGetting = true;
        M_RequestCallBack cb = new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject j = new JSONObject(s);
                    m_title = M_JsonUtil.m_getString(j, "title");
                    m_description = M_JsonUtil.m_getString(j, "description");
                    m_member_id = M_JsonUtil.m_getString(j, "member_id");
                    m_password = M_JsonUtil.m_getString(j, "password");
                    m_create_time = M_JsonUtil.m_getString(j, "create_time");
                    m_check_time = M_JsonUtil.m_getString(j, "check_time");
                    m_check_state = M_JsonUtil.m_getString(j, "check_state");
                    m_check_update_time = M_JsonUtil.m_getString(j, "check_update_time");
                    m_image = M_JsonUtil.m_getString(j, "image");
                    m_collect_num = M_JsonUtil.m_getString(j, "collect_num");
                    m_nick_name = M_JsonUtil.m_getString(j, "nick_name");
                    m_login_name = M_JsonUtil.m_getString(j, "login_name");
                    m_face = M_JsonUtil.m_getString(j, "face");
                    m_category_1 = new M_WheelData();
                    m_category_1.m_id = M_JsonUtil.m_getString(j, "classify_id");
                    m_category_1.m_name = M_JsonUtil.m_getString(j, "classify_name");
                    m_category_2 = new M_WheelData();
                    m_category_2.m_id = M_JsonUtil.m_getString(j, "classify_sub_id");
                    m_category_2.m_name = M_JsonUtil.m_getString(j, "classify_sub_name");
                    if (m_category_1 == null || m_category_2 == null) ;
                    else {
                        // A first-level id of "0" shows only the second-level name; for example,
                        // ids "0" and "15" with sub name "X" show "X", while a real first level
                        // "A" shows "A/X".
                        if ("0".equals(m_category_1.m_id)) {
                            m_add_book_list_category_text.setText(m_category_2.m_name);
                        } else {
                            m_add_book_list_category_text.setText(m_category_1.m_name + "/" + m_category_2.m_name);
                        }
                    }
                    // Runs after the category fields are set, because it also starts loading the
                    // category tree used by the wheels.
                    m_initBooklistInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared after the try block, so a malformed response does not block a later
                // call.
                m_isInfoGetting = false;
            }

            @Override
            public void onFailure(Exception e, Request r) {
                m_isInfoGetting = false;
            }
        };
        M_Doc88Api.m_bookDetailTop(m_book_id, m_book_code, m_password, cb);
    }

    private void m_initBooklistInfo() {
        m_edit_book_list_title.setText(m_title);
        m_edit_book_list_description.setText(m_description);
        // A non-empty stored password means private: the switch is turned off and the field
        // prefilled. A null or empty one turns the switch on, which is public.
        if (m_password != null && m_password.length() > 0) {
            m_edit_book_list_public_switch.setState(false);
            m_edit_book_list_public_password.setText(m_password);
        } else {
            m_edit_book_list_public_switch.setState(true);
        }
        // Category data is prepared only once the details arrive, so tapping the category row
        // before then shows the wait message.
        m_initCategoryWheel();
    }

    /**
     * Fetches the documents already in the list and merges them into m_docs.
     */
    private void m_loadDocs() {
        if (m_isGetting) return;
        m_isGetting = true;
        M_RequestCallBack cb = new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                M_ZLog.log("m_getDocViewFromNet:" + s);
                try {
                    // Fills the existing list in place and keeps documents picked before the load,
                    // so an adapter already bound to this list shows the loaded documents.
                    List<M_Doc> picked = new ArrayList<>(m_docs);
                    List<M_Doc> loaded = M_DocJsonParser.m_getBooklistDocList(s);
                    m_docs.clear();
                    // A null parse result leaves only the documents picked before the load.
                    if (loaded != null) m_docs.addAll(loaded);
                    // Picked documents whose p_id is already among the loaded ones are skipped;
                    // for example, loaded [A, B] and picked [B, C] give [A, B, C].
                    for (M_Doc d : picked) {
                        if (!m_isDocExist(d)) m_docs.add(d);
                    }
                    // Creates the adapter on the first call; otherwise it only refreshes the rows.
                    m_setDocsView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared after the try block, like the details guard.
                m_isGetting = false;
            }

            @Override
            public void onFailure(Exception e, Request r) {
                m_isGetting = false;
            }
        };
        M_Doc88Api.m_bookDetail(m_book_id, m_book_code, m_password, cb);
    }

    /**
     * Checks run in order and the first failure shows a toast and sends nothing: title length,
     * description length, a chosen second-level category, and at least three documents.
     */
    public void m_editBookListConfirm(View v) {
        if (m_edit_book_list_title.length() > 20) {
            M_Toast.showToast(this, "文辑名不能超过20字", Toast.LENGTH_SHORT);
            return;
        }
        if (m_edit_book_list_description.length() > 200) {
            M_Toast.showToast(this, "描述不能超过200字", Toast.LENGTH_SHORT);
            return;
        }
        if (m_category_id == null) m_category_id = "";
        // A category counts as chosen only when the second level has a non-empty id, so a list
        // whose details carried an empty classify_sub_id must be re-categorised through the wheel
        // first.
        if (m_category_2 == null || m_category_2.m_id.equals("")) {
            M_Toast.showToast(this, "请选择分类", Toast.LENGTH_SHORT);
            return;
        }
        // With two documents shown, confirm stops here; three is the minimum.
        if (m_docs != null && m_docs.size() < 3) {
            M_Toast.showToast(this, "请至少添加三篇文档", Toast.LENGTH_SHORT);
            return;
        }
        // The edit, delete and add requests all go out at once without waiting for one another.
        // The screen sets result code 2 and closes only when all three succeed. A failed edit
        // shows the server message or "编辑失败".
        m_confirm_left = 3;
        // Reset per confirm so a failure in an earlier attempt does not affect this one. Each of
        // the three callbacks below reaches m_onConfirmPartDone exactly once, even when reading
        // the reply throws, which keeps the count of three correct.
        m_confirm_failed = false;
        // Sends the current field texts and both category ids; the password is the field text,
        // which is empty when the switch is public.
        M_Doc88Api.m_editBookList(
                m_book_id,
                m_edit_book_list_title.getText().toString(),
                m_edit_book_list_description.getText().toString(),
                m_category_1.m_id,
                m_category_2.m_id,
                m_edit_book_list_public_password.getText().toString(),
                new M_RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String s) {
                        M_ZLog.log(s);
                        try {
                            JSONObject j = new JSONObject(s);
                            // A result of 1 is success, and its msg is shown as well. Any other
                            // result shows msg if present, or a generic failure text.
                            if (j.getInt("result") == 1) {
                                m_toast(j.getString("msg"), Toast.LENGTH_SHORT);
                                m_onConfirmPartDone(true);
                            } else {
                                if (j.has("msg")) {
                                    m_toast(j.getString("msg"), Toast.LENGTH_SHORT);
                                } else {
                                    m_toast("编辑失败", Toast.LENGTH_SHORT);
                                }
                                m_onConfirmPartDone(false);
                            }
                        } catch (JSONException e) {
                            m_toast("编辑失败", Toast.LENGTH_SHORT);
                            m_onConfirmPartDone(false);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, Request r) {
                        m_toast("编辑失败", Toast.LENGTH_SHORT);
                        m_onConfirmPartDone(false);
                    }
                }
        );
        // Joins p_ids with commas; p_ids 11 and 12 give "11,12". An empty pending list still sends
        // a request with an empty string.
        StringBuffer delete_list = new StringBuffer();
        for (M_Doc d : m_docs_to_delete) {
            if (delete_list.length() > 0) delete_list.append(",");
            delete_list.append(d.getP_id());
        }

        StringBuffer add_list = new StringBuffer();
        for (M_Doc d : m_docs_to_add) {
            if (add_list.length() > 0) add_list.append(",");
            add_list.append(d.getP_id());
        }

        // For the removal and add requests, any reply body counts as success; only a transport
        // failure marks the round as failed.
        M_Doc88Api.m_delDocInBook(
                delete_list.toString(),
                m_book_id,
                new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        m_onConfirmPartDone(true);
                    }

                    @Override
                    public void onFailure(Exception e, Request r) {
                        m_toast("编辑失败", Toast.LENGTH_SHORT);
                        m_onConfirmPartDone(false);
                    }
                }
        );

        M_Doc88Api.m_addDocInBook(
                add_list.toString(),
                m_book_id,
                new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        m_onConfirmPartDone(true);
                    }

                    @Override
                    public void onFailure(Exception e, Request r) {
                        m_toast("编辑失败", Toast.LENGTH_SHORT);
                        m_onConfirmPartDone(false);
                    }
                }
        );
    }

    /**
     * Records one finished part. For example, if the edit succeeds, the removal fails and the add
     * succeeds, the count goes 2, 1, 0 but the failed flag keeps the screen open. The pending
     * lists are kept, so a retry sends them again.
     */
    private void m_onConfirmPartDone(boolean ok) {
        if (!ok) m_confirm_failed = true;
        if (--m_confirm_left == 0 && !m_confirm_failed) {
            setResult(2);
            finish();
        }
    }

    public String m_getCategory() {
        // Appending "" turns the id into a string, including a null id, which becomes "null".
        return m_category_id + "";
    }

    private void m_setDocsView() {
        if (m_adapter == null) {
            // Passes m_docs itself and this activity as the handler the adapter calls for
            // removals.
            m_adapter = new M_DocBookViewAdapter(this, m_docs, true, this);
            m_edit_book_list_doc_list.setAdapter(m_adapter);
        } else {
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void m_deleteDoc(M_Doc m_doc) {
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("确定从文辑中移除该文档吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_docs.remove(m_doc);
                        m_docs_to_delete.add(m_doc);
                        m_deleteDocFromAdd(m_doc);
                        // The adapter may not exist yet if the document list has not loaded.
                        if (m_adapter != null) m_adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setPositiveButtonColor(R.color.doc88_gray_99)
                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(R.color.doc88_blue);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 731 && resultCode == 1) {
            M_Doc md = (M_Doc) data.getSerializableExtra("doc");
            if (md != null) {
                if (!m_isDocExist(md)) {
                    m_docs.add(md);
                    m_docs_to_add.add(md);
                    // A document removed and then picked again leaves the removal queue and also
                    // enters the add queue.
                    m_deleteDocFromDelete(md);
                } else {
                    m_toast(md.getTitle() + " 已存在");
                }
            }
            ArrayList<M_Doc> myDocs = (ArrayList<M_Doc>) data.getSerializableExtra("my_docs");
            if (myDocs != null) {
                {
                    for (M_Doc doc : myDocs
                    ) {
                        if (!m_isDocExist(doc)) {
                            m_docs.add(doc);
                            m_docs_to_add.add(doc);
                            m_deleteDocFromDelete(doc);
                        } else {
                            m_toast(doc.getTitle() + " 已存在");
                        }
                    }
                }
            }
            ArrayList<M_Doc> docs = (ArrayList<M_Doc>) data.getSerializableExtra("docs");
            if (docs != null) {
                for (M_Doc doc : docs
                ) {
                    if (!m_isDocExist(doc)) {
                        m_docs.add(doc);
                        m_docs_to_add.add(doc);
                        m_deleteDocFromDelete(doc);
                    } else {
                        m_toast(doc.getTitle() + " 已存在");
                    }
                }
            }
            m_setDocsView();
        }
    }


    /**
     * Linear search of the shown list by p_id, stopping at the first match; the p_id of each shown
     * document is dereferenced, so it must be non-null.
     */
    private boolean m_isDocExist(M_Doc md) {
        boolean r = false;
        for (M_Doc d : m_docs
        ) {
            if (d.getP_id().equals(md.getP_id())) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * Scans the whole add queue by p_id, keeps the last match, and removes only that one entry.
     */
    private void m_deleteDocFromAdd(M_Doc md) {
        M_Doc md_to_delete = null;
        for (M_Doc d : m_docs_to_add
        ) {
            if (d.getP_id().equals(md.getP_id())) {
                md_to_delete = d;
            }
        }
        if (md_to_delete != null) {
            m_docs_to_add.remove(md_to_delete);
        }
    }

    /**
     * Same as m_deleteDocFromAdd, applied to the removal queue.
     */
    private void m_deleteDocFromDelete(M_Doc md) {
        M_Doc md_to_delete = null;
        for (M_Doc d : m_docs_to_delete
        ) {
            if (d.getP_id().equals(md.getP_id())) {
                md_to_delete = d;
            }
        }
        if (md_to_delete != null) {
            m_docs_to_delete.remove(md_to_delete);
        }
    }

    /**
     * Shows a bottom menu with two entries. Each entry starts a picker with "is_choose" set and
     * request code 731, whose result is handled in onActivityResult.
     */
    private void m_onAddMoreClick(View v) {
        M_BottomMenuPopupWindow pop = new M_BottomMenuPopupWindow(this);
        pop.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_removeHideView();
            }
        });
        pop.m_addMenu("道客文库", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(M_EditBookListActivity.this, M_AddBookListFromDoc88Activity.class);
                intent.putExtra("is_choose", true);
                startActivityForResult(intent, 731);
            }
        });
        pop.m_addMenu("我的文库", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(M_EditBookListActivity.this, M_AddBookListFromMyDocActivity.class);
                intent.putExtra("is_choose", true);
                startActivityForResult(intent, 731);
            }
        });
        // Paired with m_removeHideView in the popup's hide listener.
        m_showHideView();
        // Anchored to the first child of the content view, at the bottom centre of the screen.
        pop.showAtLocation(((ViewGroup) (findViewById(android.R.id.content))).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void m_goBack(View view) {
        finish();
    }


    //初始化分类
    private void m_initCategoryWheel() {
        // Uses the cached category tree; if it is null or empty, it asks for initialisation and
        // reads the tree again when the ready callback fires.
        m_categories = M_NewCategoryManager.m_getCategories();
        if (m_categories == null || m_categories.size() == 0) {
            M_NewCategoryManager.m_initCategory(new M_NewCategoryManager.OnCategoryReady() {
                @Override
                public void onReady() {
                    m_categories = M_NewCategoryManager.m_getCategories();
                }
            });
        }
    }

    //分类按钮点击事件
    private void m_category_click(View v) {

        // Only null is checked here; an empty tree passes through to the wheels.
        if (m_categories == null) {
            m_toast("请稍候");
            return;
        }
        // A new two-wheel popup is built on each tap. A pick on wheel 0 rebuilds wheel 1 from the
        // matching category's children, a pick on wheel 1 sets m_category_2, and the finish button
        // writes "first/second" into the category text.
        m_category_popup_window = new M_WheelBottomBoardPopupWindow(this);
        m_category_popup_window.setM_wheel_num(2);
        m_category_popup_window.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_removeHideView();
            }
        });
        m_category_popup_window.setListener(0, new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, M_WheelData data) {
                m_category_1 = data;
                for (M_Category c : m_categories
                ) {
                    // Matched by id against each top-level category, so a first-level id absent
                    // from the tree leaves wheel 1 unchanged.
                    if (m_category_1.m_id.equals(c.m_id)) {
                        m_initCategoryTwo(c);
                    }
                }
            }
        });
        m_category_popup_window.setListener(1, new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, M_WheelData data) {
                m_category_2 = data;
            }
        });
        m_category_popup_window.setM_onFinishClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_category_1 == null || m_category_2 == null) ;
                else {
                    m_add_book_list_category_text.setText(m_category_1.m_name + "/" + m_category_2.m_name);
                }
            }
        });
        m_showHideView();
        m_category_popup_window.showAtLocation(((ViewGroup) (findViewById(android.R.id.content))).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Filled after the popup is shown, so the wheel data and selection are set on a visible
        // popup.
        m_initCategoryOne();
    }

    /**
     * Builds wheel 0 from the top-level categories. When a first-level choice exists, it is
     * replaced by the wheel's own entry with the same id, and that index is selected; with no
     * choice, index 0 is selected. If no id matches, no selection is made.
     */
    public void m_initCategoryOne() {
        m_categorys_1 = new ArrayList<>();
        for (M_Category c : m_categories
        ) {
            M_WheelData d = new M_WheelData();
            d.m_name = c.m_name;
            d.m_id = c.m_id;
            m_categorys_1.add(d);
        }
        m_category_popup_window.setData(0, m_categorys_1);
        if (m_category_1 != null) {
            for (int i = 0; i < m_categorys_1.size(); i++) {
                if (m_categorys_1.get(i).m_id.equals(m_category_1.m_id)) {
                    m_category_1 = m_categorys_1.get(i);
                    // indexOf finds the object just taken from index i, so tmp_index equals i.
                    int tmp_index = m_categorys_1.indexOf(m_category_1);
                    m_category_popup_window.setSeledtion(0, tmp_index);
                    m_category_popup_window.doSelection(0);
                    break;
                }
            }
        } else {
            m_category_popup_window.setSeledtion(0, 0);
            m_category_popup_window.doSelection(0);
        }
    }

    //初始化分类第二层
    public void m_initCategoryTwo(M_Category m_category) {
        m_categorys_2 = new ArrayList<>();
        for (M_Category c : m_category.m_categories
        ) {
            M_WheelData d = new M_WheelData();
            d.m_name = c.m_name;
            d.m_id = c.m_id;
            m_categorys_2.add(d);
        }
        m_category_popup_window.setData(1, m_categorys_2);
        if (m_category_2 != null && m_categorys_2.contains(m_category_2)) {
            for (int i = 0; i < m_categorys_2.size(); i++) {
                if (m_categorys_2.get(i).m_id.equals(m_category_2.m_id)) {
                    m_category_2 = m_categorys_2.get(i);
                    int tmp_index = m_categorys_2.indexOf(m_category_2);
                    m_category_popup_window.setSeledtion(1, tmp_index);
                    return;
                }
            }
        } else {
            m_category_2 = m_categorys_2.get(0);
        }
        m_category_popup_window.setSeledtion(1, 0);
    }
}
