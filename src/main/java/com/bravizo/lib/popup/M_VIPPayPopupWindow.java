/*
 * A bottom popup for buying VIP membership: it loads the list of paid packages and the current
 * member's VIP status, and shows them under the user's avatar and name. The constructor inflates
 * the layout, finds the views, binds the adapter and starts both network requests. Each request's
 * callback fills shared state: the price list, which the adapter and its click handler both read,
 * or m_vipExpire, which m_setUserInfo reads. Picking a package opens the payment screen with that
 * package's fields and closes the popup. Closing, by any route, goes through dismiss, which
 * notifies the hide listener.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_VIPActivity;
import com.bravizo.lib.activity.M_VIPPayActivity;
import com.bravizo.lib.adapter.M_VIPPayMoneyListRVAdpter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_VipPrice;
import com.bravizo.lib.parser.M_VipPriceParce;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付会员弹窗
 * */
public class M_VIPPayPopupWindow extends PopupWindow{

    /**
     * Callbacks to the host: m_login runs when a user who is not logged in taps the user-info
     * area, and m_isShow runs once, 500 ms after construction.
     */
    public interface M_VIPPayPopupListener{
        void m_login();
        void m_isShow();
    }

    private Context m_ctx;
    private M_VIPPayPopupListener m_VIPPayListener;

    private View m_vipPopupView;
    private ImageView m_popup_vip_close_btn;
    private ImageView m_popup_vip_face_img;
    private TextView  m_popup_vip_face_text;
    private ImageView m_popup_vip_state_img;
    private TextView m_popup_vip_user_name;
    private TextView m_popup_vip_user_state_txt;
    private TextView m_popup_vip_time;
    private RecyclerView m_popup_vip_rv;
    private RelativeLayout m_popup_vip_user_info_layout;

    private M_VIPPayMoneyListRVAdpter m_rvAdapter;
    private List<M_VipPrice> m_vipPriceList = new ArrayList<>();

    /**
     * Stays null unless the info response reports is_vip == 1; m_setUserInfo treats null or empty
     * as "not VIP".
     */
    private String m_vipExpire;  // 会员过期时间

    public M_VIPPayPopupWindow(M_BaseActivity ctx, M_VIPPayPopupListener listener) {
        super(ctx);
        this.m_ctx = ctx;
        this.m_VIPPayListener = listener;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_vipPopupView = inflater.inflate(R.layout.popup_vip_pay_menu, null);
        m_initView(m_vipPopupView);
        // 设置View
        this.setContentView(m_vipPopupView);
        // 设置弹出窗体宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置能否接受焦点
        this.setFocusable(true);
        // 设置动画样式
        this.setAnimationStyle(R.style.botto_popup_animation_style);
        // 设置背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The root view takes every touch (it returns true), but it closes the popup only on
        // ACTION_UP above the board's top edge. For example, with the board's top at 600 px, a
        // release at y = 400 dismisses and a release at y = 700 does nothing.
        m_vipPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //指定区域外点击返回事件
                int height = m_vipPopupView.findViewById(R.id.popup_vip_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // The adapter must exist before initView hands it to the RecyclerView, and initData's
        // callbacks call setNewData on it.
        initRVAdapter();
        initView();
        initData();

        // Runs after 500 ms whether or not the popup has been shown yet; the listener passed in
        // must not be null.
        m_vipPopupView.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_VIPPayListener.m_isShow();
            }
        }, 500);

    }

    private void m_initView(View view){
        m_popup_vip_close_btn = view.findViewById(R.id.popup_vip_close_btn);
        m_popup_vip_face_img = view.findViewById(R.id.popup_vip_face_img);
        m_popup_vip_face_text = view.findViewById(R.id.popup_vip_face_text);
        m_popup_vip_state_img = view.findViewById(R.id.popup_vip_state_img);
        m_popup_vip_user_name = view.findViewById(R.id.popup_vip_user_name);
        m_popup_vip_user_state_txt = view.findViewById(R.id.popup_vip_user_state_txt);
        m_popup_vip_time = view.findViewById(R.id.popup_vip_time);
        m_popup_vip_rv = view.findViewById(R.id.popup_vip_rv);
        m_popup_vip_user_info_layout = view.findViewById(R.id.popup_vip_user_info_layout);
    }


    private void initRVAdapter(){
        // The adapter is built on the same list instance that initData later clears and refills,
        // so click positions index the data that is displayed.
        m_rvAdapter = new M_VIPPayMoneyListRVAdpter(m_vipPriceList);

        m_rvAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The extras are read by position from m_vipPriceList under the keys "info",
                // "money_str", "money" and "id". The dismiss that follows also fires the hide
                // listener.
                Intent intent = new Intent(m_ctx, M_VIPPayActivity.class);
                intent.putExtra("info", m_vipPriceList.get(position).m_keep_time);
                intent.putExtra("money_str", m_vipPriceList.get(position).m_money_str);
                intent.putExtra("money", m_vipPriceList.get(position).m_money);
                intent.putExtra("id", m_vipPriceList.get(position).m_id);
                m_ctx.startActivity(intent);
                M_VIPPayPopupWindow.this.dismiss();
            }
        });
    }

    /**
     * Sends two independent requests, one for package prices and one for the member's info; each
     * updates its own part of the UI, and failures of either leave that part unchanged.
     */
    private void initData(){
        
        M_Doc88Api.m_vipPackage(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Clear runs before parsing, so if the parser throws, the list is left empty,
                    // and setNewData below still shows that empty list.
                    m_vipPriceList.clear();
                    m_vipPriceList.addAll(M_VipPriceParce.m_getVipPriceList(s));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                m_rvAdapter.setNewData(m_vipPriceList);
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });

        M_Doc88Api.m_requestInfo(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                M_ZLog.log(response);
                try {
                    JSONObject objAll = new JSONObject(response);
                    JSONObject obj = M_JsonUtil.getJSONObject(objAll, "member_info");
                    // A missing member_info object skips the VIP check, but m_setUserInfo still
                    // runs and shows the logged-in or not-logged-in state.
                    if (obj != null){
                        if (M_JsonUtil.m_getInt(obj, "is_vip") == 1){
                            m_vipExpire = M_JsonUtil.m_getString(obj, "vip_expire");
                        }
                    }
                    m_setUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }

    private void initView(){
        m_popup_vip_rv.setAdapter(m_rvAdapter);
        m_popup_vip_rv.setLayoutManager(new M_MyLinearLayoutManager(m_ctx, RecyclerView.VERTICAL, false));
        m_popup_vip_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_VIPPayPopupWindow.this.dismiss();
            }
        });
        m_popup_vip_user_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does something only for the default (not logged-in) user, and leaves the
                // login itself to the host.
                if (M_AppContext.isDefaultUser()){
                    m_VIPPayListener.m_login();
                }
            }
        });
    }

    /**
     * Public so the host can refresh the header, for example after m_login completes. Which branch
     * runs depends on M_AppContext.isDefaultUser, and the VIP part depends on m_vipExpire from the
     * info request.
     */
    public void m_setUserInfo(){
        if (M_AppContext.isDefaultUser()){
            m_popup_vip_user_name.setText("点击登录");
            m_popup_vip_user_state_txt.setText("一秒登录，查看我的会员特权");
            Picasso.with(m_ctx).load(R.mipmap.icon_default_face)
                    .into(m_popup_vip_face_img);

        }else{
            M_FaceUtil.m_setFace(m_ctx, M_AppContext.getM_user().getHead_icon(), M_AppContext.getM_user().getNickname(), M_AppContext.getM_user().getM_member_id(), m_popup_vip_face_img, m_popup_vip_face_text);
            m_popup_vip_user_name.setText(M_AppContext.getM_user().getNickname());
            if (m_vipExpire != null && m_vipExpire.length() > 0){
                m_popup_vip_state_img.setImageResource(R.mipmap.icon_vip_on);
                // vip_expire is read as seconds since the epoch and multiplied by 1000 below for
                // Calendar, so "1000" becomes 1,000,000 ms before it is formatted as yyyy-MM-dd.
                long time = Long.parseLong(m_vipExpire);
                M_ZLog.log("vip时间："  + time);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cd = Calendar.getInstance();
                cd.setTimeInMillis((long)time * 1000);
                m_popup_vip_time.setText(simpleDateFormat.format(cd.getTime()));
                m_popup_vip_user_state_txt.setText("有效期至");
            }else{
                m_popup_vip_state_img.setImageResource(R.mipmap.icon_vip_off);
                m_popup_vip_time.setText("");
                m_popup_vip_user_state_txt.setText("暂未享受VIP特权");
            }
        }
    }

    private View.OnClickListener m_onHideClickListener;

    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    /**
     * Closes first, then runs the hide listener with a null View. When the host is an
     * M_VIPActivity it also hides the system navigation bar again.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if(m_onHideClickListener != null){
            m_onHideClickListener.onClick(null);
        }
        if (m_ctx instanceof M_VIPActivity){
            M_BaseUtil.m_hideNavigationBar((M_VIPActivity)m_ctx);
        }
    }
}
