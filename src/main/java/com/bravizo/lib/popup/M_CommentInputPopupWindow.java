/*
 * Shows a bottom popup with an emoji-capable input for posting a comment. m_init stores the target
 * id, the type and the parent code. A send click posts the text, using the m_is_send flag to drop
 * repeat clicks until the request answers. A reply with result 1 shows a toast, notifies the send
 * listener, clears the input and closes the popup. Any other result shows a login prompt for the
 * default user or a failure toast. A tap above the input panel, or the overridden dismiss,
 * notifies the hide listener.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.diyview.ChatEditText;
import com.bravizo.lib.util.M_EmojiManager;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_CommentInputPopupWindow extends PopupWindow {

		private M_BaseActivity m_ctx;
		private View m_commentInputView;
		private String m_product_id;
		private String m_type;
		private View.OnClickListener m_onHideClickListener;
		private View.OnClickListener m_onSendClickListener;
    private ChatEditText m_popup_comment_input_input;
    private ImageView m_popup_comment_input_face_btn;
    private boolean m_is_send = false;
    /**
     * Used in place of the product id when the type is "2".
     */
    private String m_p_code ; //父code
    public ChatEditText getM_popup_comment_input_input() {
        return m_popup_comment_input_input;
    }

    public M_CommentInputPopupWindow(final M_BaseActivity ctx) {
        super(ctx);
        this.m_ctx = ctx ;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        m_commentInputView = inflater.inflate(R.layout.popup_comment_input, null);
        m_initView(m_commentInputView);
        this.setContentView(m_commentInputView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setAnimationStyle(R.style.botto_popup_animation_style);

        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //使他屏蔽背景
        m_commentInputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the popup_comment_input_bottom view marks where the panel starts, so
                // a release above it counts as a tap outside the panel.
                int height = m_commentInputView.findViewById(R.id.popup_comment_input_bottom).getTop();
                int y = (int)event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                        if(m_onHideClickListener != null){
                            m_onHideClickListener.onClick(v);
                        }
                        // super.dismiss skips the override, so the hide listener runs once with
                        // the touched view instead of again with null.
                        M_CommentInputPopupWindow.super.dismiss();
                    }
                }
                // Every touch on the root view is consumed.
                return true;
            }
        });

        // Wires the emoji button to insert into the same input field that the send click reads.
        new M_EmojiManager(ctx, m_commentInputView).m_init(m_popup_comment_input_face_btn, m_popup_comment_input_input);
    }

    public void m_init(String product_id, String type,String p_code) {
        this.m_product_id = product_id;
        this.m_type = type;
        this.m_p_code = p_code;
    }

    /**
     * 初始化ui
     * @param view
     */
    private void m_initView(View view) {
        m_popup_comment_input_face_btn = (ImageView) view.findViewById(R.id.popup_comment_input_face_btn) ;
        m_popup_comment_input_input = (ChatEditText) view.findViewById(R.id.popup_comment_input_input);

        // Focus is requested once, when the views are first looked up.
        m_popup_comment_input_input.requestFocus();
        view.findViewById(R.id.popup_comment_input_send_btn).setOnClickListener(this::onSendClick);
    }
	
		/**
		 * 点击发送
		 * @param v
		 */
    public void onSendClick(final View v){
		// While a request is pending, further clicks return at once; the flag is cleared in
		// onSuccess before parsing and in onFailure.
		if(m_is_send){
		    return;
        }
		else{
		    m_is_send = true;
		}
        M_RequestCallBack callBack = new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                try {
                    // Cleared first so that a reply that fails to parse still allows another send.
                    m_is_send = false;
                    JSONObject jObj = new JSONObject(s);
                    if (jObj.getInt("result") == 1) {
                        M_Toast.showToast(m_ctx, "评论成功!", Toast.LENGTH_SHORT);
                        if (m_onSendClickListener != null) {
                            m_onSendClickListener.onClick(v);
                        }
                        m_popup_comment_input_input.setText("");
                        // This dismiss is the override, so the hide listener also runs with a null
                        // view after the send listener.
                        M_CommentInputPopupWindow.this.dismiss();
                    } else {
                        // show default user
                        if (M_AppContext.isDefaultUser()) {
                            // The default user gets a login dialog instead of the failure toast.
                            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(m_ctx);
                            builder.setMessage("收藏文档数量已封顶\n登录后，可以继续收藏文档");
                            builder.create().show();
                        } else {
                            M_Toast.showToast(m_ctx, "评论失败", Toast.LENGTH_SHORT);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_is_send = false;
                M_Toast.showToast(m_ctx,m_ctx.getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
            }
        };
        if("2".equals(m_type)){ //类型为2时以父code作为评论对象
            // The overwrite lasts: after a type "2" send, m_product_id keeps the parent code until
            // m_init is called again.
            m_product_id = m_p_code ;
        }
        M_ZLog.log("m_product_id="+m_product_id+"\tm_type="+m_type+"\tcomtent="+m_popup_comment_input_input.getText().toString());
		// The text is sent exactly as typed; this method makes no length or empty check.
		M_Doc88Api.m_send_comment(m_product_id, m_type, m_popup_comment_input_input.getText().toString(), callBack);
	}

    public View.OnClickListener getM_onHideClickListener() {
        return m_onHideClickListener;
    }

    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    public void setM_onSendClickListener(View.OnClickListener m_onSendClickListener) {
        this.m_onSendClickListener = m_onSendClickListener;
    }

    @Override
    public void dismiss() {
        // Notifies the hide listener with null after closing, which the outside tap avoids by
        // calling super.dismiss directly.
        super.dismiss();
        if (m_onHideClickListener!=null){
            m_onHideClickListener.onClick(null);
        }
    }
}
