/*
 * Shows the comments for the product named by the "product_id" intent extra and lets a logged-in
 * user post new ones. m_reloadAllComments fetches the list through M_Doc88Api, copies each object
 * into m_showArray, updates the count label and rebuilds the adapter. A successful post reloads
 * the comments and clears the input. A text watcher caps the input at 260 characters, and
 * M_EmojiManager is attached to the face button and the same input. A guest user sees a login
 * prompt instead of a request being sent.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_CommentAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.diyview.ChatEditText;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.diyview.M_MyScrollView;
import com.bravizo.lib.util.M_EmojiManager;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件评论
 */
public class M_CommentActivity extends M_BaseActivity implements View.OnClickListener {
    /**
     * Reassigned on every reload rather than appended to, which is why m_showComments builds a new
     * adapter each time.
     */
    public JSONArray m_showArray = new JSONArray();
    M_MyScrollView m_comment_sv;
    M_MyFixedListView m_comment_list;
    M_CommentAdapter m_adapter = null;
    TextView m_comments_count;
    ImageView m_private_message_face_btn;
    ChatEditText m_comments_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        m_comment_sv = (M_MyScrollView) findViewById(R.id.comments_sv);
        m_comment_list = (M_MyFixedListView) findViewById(R.id.comments_list);
        m_comments_count = (TextView) findViewById(R.id.comments_count);

        m_private_message_face_btn = (ImageView) findViewById(R.id.private_message_face_btn);
        m_comments_input = (ChatEditText) findViewById(R.id.comments_input);

        findViewById(R.id.comments_send_btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // The fetch is asynchronous, and its results arrive later through the callback.
        m_reloadAllComments();

        M_EmojiManager emojiManager = new M_EmojiManager(this);
        emojiManager.m_init(m_private_message_face_btn, m_comments_input);

        m_comments_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 评论最多260字，超出部分截断
                if (m_comments_input.getText().toString().length() > 260
                        ) {

                    String s1 = m_comments_input.getText().toString();

                    m_comments_input.setText(s1.substring(0, 260));


                    M_Toast.showToast(M_CommentActivity.this, "评论不能超过260字", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void m_reloadAllComments() {
        M_RequestCallBack call = new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                M_ZLog.log("comments++++++++" + result);
                // A null body is ignored. A body that is not a JSON array throws, is printed, and
                // leaves the list and count unchanged.
                if (result != null) {
                    JSONArray array;
                    try {
                        array = new JSONArray(result);
                        m_showArray = new JSONArray();
                        for (int i = 0; i < array.length(); i++) {
                            m_showArray.put(array.getJSONObject(i));
                        }
                        // The count label shows, for example, "(12)" for twelve comments.
                        m_comments_count.setText("(" + array.length() + ")");
                        m_showComments();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                M_Toast.showToast(M_CommentActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        };

        M_ZLog.log("comments product_id++++++++" + getIntent().getStringExtra("product_id"));
        M_Doc88Api.m_get_comments(getIntent().getStringExtra("product_id"), call);
    }

    private void m_showComments() {
        // A new adapter is built because m_showArray now refers to a different array than the old
        // adapter held.
        m_adapter = new M_CommentAdapter(M_CommentActivity.this, m_showArray);
        m_comment_list.setAdapter(m_adapter);
        m_adapter.notifyDataSetChanged();
    }

    /**
     * 发送评论
     */
    public void onSendClick(View v) {

        // The default user counts as not logged in, so the dialog replaces the request.
        if (M_AppContext.isDefaultUser()) {
            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(M_CommentActivity.this);
            builder.setMessage("您尚未登录\n登录后，可以进行评论");
            builder.create().show();
        } else {
            // 发表评论
            M_RequestCallBack send_call = new M_RequestCallBack<String>() {

                @Override
                public void onSuccess(String result) {

                    M_ZLog.log(result);
                    try {
                        // An empty body means failure. Otherwise a "result" field of 1 means
                        // success, and a missing or non-numeric field throws and is only printed,
                        // with no toast.
                        if (result == null || result.equals("")) {
                            M_Toast.showToast(M_CommentActivity.this, "评论失败", Toast.LENGTH_SHORT);
                        } else {
                            JSONObject obj = new JSONObject(result);
                            int success = obj.getInt("result");
                            if (success == 1) {
                                M_Toast.showToast(M_CommentActivity.this, "评论成功!", Toast.LENGTH_SHORT);
                                // The input is cleared only on success, so a failed comment stays
                                // in the box for another try.
                                m_reloadAllComments();
                                m_comments_input.setText("");
                            } else {
                                M_Toast.showToast(M_CommentActivity.this, "评论失败", Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Exception e, Request request) {
                    M_Toast.showToast(M_CommentActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                }
            };
            String m_product_id = getIntent().getStringExtra("product_id");
            String m_type = getIntent().getStringExtra("type");
            // Type "2" posts against the "p_code" extra instead of "product_id", while the reload
            // still reads comments by "product_id".
            if ("2".equals(m_type)) {
                m_product_id = getIntent().getStringExtra("p_code");
            }
            M_ZLog.log("m_product_id=" + m_product_id + "\tm_type=" + m_type + "\tcomtent=" + m_comments_input.getText().toString());
            M_Doc88Api.m_send_comment(m_product_id, m_type, m_comments_input.getText().toString(), send_call);
        }
    }

    public void onBackClick(View view) {
        M_CommentActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        // Routes the send and back buttons, both registered in onCreate, to their handlers.
        int id = v.getId();
        if (id == R.id.comments_send_btn) {
            onSendClick(v);
        } else if (id == R.id.back) {
            onBackClick(v);
        }
    }

}
