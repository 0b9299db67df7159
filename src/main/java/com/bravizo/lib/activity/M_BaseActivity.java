/*
 * Base activity that stacks shared overlays on top of each screen's content and handles several
 * cross-screen chores. Each setContentView override adds, in order, a dimming view, a waiting
 * spinner and two placeholder screens (no network, no data), and the show and hide methods toggle
 * them with 300 ms fades. onResume reports to the analytics agent and, while the static
 * m_isBoardChange flag is true, scans the clipboard for a shared list text and opens a dialog for
 * it. The class also keeps OkHttp calls so they can be cancelled together, checks an order's
 * payment state, and shows one-time guide images.
 */
package com.bravizo.lib.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravizo.lib.M_Base;
import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_BookListGotoDialog;
import com.bravizo.lib.listener.M_OnDocClickItemListener;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_StatusBarUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_BaseActivity extends AppCompatActivity implements M_OnDocClickItemListener.M_ToStartActivity,M_Base {
    /**
     * Overlay views created in setContentView; every show or hide method below dereferences them,
     * so they must not be called before a layout is set.
     */
    private View m_waiting_view;
    private View m_hide_view;
    private View m_placehodler_disconnect_internet;
    private View m_placehodler_no_data;
    private Button m_placehodler_no_data_btn;
    public View getM_waiting_view() {
        return m_waiting_view;
    }
    /**
     * Calls registered through m_add_callToQueue; the list only grows until m_cancel_CurrentCall
     * cancels and empties it.
     */
    private List<Call>m_calls = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar setup runs before any subclass builds its layout, because subclasses call
        // super.onCreate first.
        M_StatusBarUtil.transparencyBar(this);
        M_StatusBarUtil.StatusBarLightMode(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each addContentView call stacks above the previous one, so this order puts the
        // placeholders on top, the waiting view under them and the dimming view at the bottom
        // above the content.
        m_addHideView();
        m_addWaitingView();
        m_addPlacehodlerView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        m_addHideView();
        m_addWaitingView();
        m_addPlacehodlerView();
    }
    private void m_addPlacehodlerView(){//添加占位试图
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        m_placehodler_disconnect_internet = li.inflate(R.layout.placehodler_disconnect_internet, null);
        addContentView(m_placehodler_disconnect_internet, adParams);
        m_placehodler_no_data = li.inflate(R.layout.placehodler_no_data, null);
        addContentView(m_placehodler_no_data, adParams);
        // findViewById searches the whole window, so it finds the button inside the no-data
        // placeholder that was just added.
        m_placehodler_no_data_btn = findViewById(R.id.no_data_framelayout_btn);
    }
    /**
     * Hides both placeholders, touching only those that are visible.
     */
    public void m_remove_placeholder_view(){
        if(m_placehodler_disconnect_internet.getVisibility()==View.VISIBLE){
            m_placehodler_disconnect_internet.setVisibility(View.GONE);
        }
        if(m_placehodler_no_data.getVisibility()==View.VISIBLE){
            m_placehodler_no_data.setVisibility(View.GONE);
        }
    }
    public void m_show_placeholder_disconnet_internet_view(final M_DisconnectInternetLayoutClick m_disconnectInternetLayoutClick){
        if(m_placehodler_no_data.getVisibility()==View.VISIBLE){
            m_placehodler_no_data.setVisibility(View.GONE);
        }
        m_placehodler_disconnect_internet.setVisibility(View.VISIBLE);
        // The cast relies on the view having been added by addContentView, whose parent supplies
        // FrameLayout params; the top margin keeps the top bar visible above the placeholder.
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams)m_placehodler_disconnect_internet.getLayoutParams();
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_bar_height);
        m_placehodler_disconnect_internet.setLayoutParams(layoutParams);
        m_placehodler_disconnect_internet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only when the network is back: the placeholder hides and the
                // caller's callback runs; otherwise a network error toast is shown and the
                // placeholder stays.
                if(M_BaseUtil.isNetworkAvailable()){
                    m_placehodler_disconnect_internet.setVisibility(View.GONE);
                    m_disconnectInternetLayoutClick.m_click_do();
                }else{
                    m_toast(getString(R.string.network_error));
                }
            }
        });
        m_placehodler_disconnect_internet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false does not consume the touch, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }
    public void m_show_placeholder_no_data_view(){
        // Default message for the no-data placeholder.
        m_show_placeholder_no_data_view("咦～还没有数据呢～");
    }
    public void m_show_placeholder_no_data_view(CharSequence msg){
        if(m_placehodler_disconnect_internet.getVisibility()==View.VISIBLE){
            m_placehodler_disconnect_internet.setVisibility(View.GONE);
        }
        m_placehodler_no_data.setVisibility(View.VISIBLE);
        TextView messageView = m_placehodler_no_data.findViewById(R.id.no_data_framelayout_message);
        messageView.setText(msg);
        // LinkMovementMethod makes links inside a styled message tappable.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        m_placehodler_no_data.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }
    /**
     * Same as the message-only variant, but also replaces the placeholder image with the given
     * drawable resource.
     */
    public void m_show_placeholder_no_data_view(CharSequence msg,int img_id){
        if(m_placehodler_disconnect_internet.getVisibility()==View.VISIBLE){
            m_placehodler_disconnect_internet.setVisibility(View.GONE);
        }
        m_placehodler_no_data.setVisibility(View.VISIBLE);
        TextView messageView = (TextView) m_placehodler_no_data.findViewById(R.id.no_data_framelayout_message);
        ImageView imgview = (ImageView)m_placehodler_no_data.findViewById(R.id.no_data_framelayout_image) ;
        messageView.setText(msg);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        imgview.setImageResource(img_id);
        m_placehodler_no_data.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }
    /**
     * Shows the button inside the no-data placeholder; as with the disconnect view, the callback
     * runs only when the network is available.
     */
    public void m_show_placeholder_no_data_btn(String msg, final M_NoData_btnClick m_noData_btnClick){
        m_placehodler_no_data_btn.setVisibility(View.VISIBLE);
        m_placehodler_no_data_btn.setText(msg);
        m_placehodler_no_data_btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(M_BaseUtil.isNetworkAvailable()){
                    m_noData_btnClick.m_click_do();
                }else{
                    m_toast(getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Callback for a tap on the disconnect placeholder once the network is back.
     */
    public interface M_DisconnectInternetLayoutClick{
        void m_click_do();
    }
    public interface M_NoData_btnClick{
        void m_click_do();
    }
    private void m_addWaitingView() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The waiting layout starts GONE, so m_showWaiting's GONE check passes on the first call.
        m_waiting_view = li.inflate(R.layout.dialog_waiting, null);
        m_waiting_view.setVisibility(View.GONE);
        addContentView(m_waiting_view, adParams);
    }

    private void m_addHideView() {
        m_hide_view = new View(this);
        ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A full-screen view with the default_hide color, hidden until m_showHideView.
        m_hide_view.setBackgroundResource(R.color.default_hide);
        m_hide_view.setVisibility(View.GONE);
        addContentView(m_hide_view, adParams);
        // Installs the default click behaviour, which dismisses the waiting view and this overlay;
        // it needs m_hide_view assigned just above.
        m_setOnHideClickListener(null);

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The clipboard scan runs on every resume only until a match clears the static flag;
        // nothing in this class sets it back to true.
        if(M_BaseActivity.m_isBoardChange){
            m_checkClipBoardContent();
        }
    }
    public void m_checkOrder(){
        // The result arrives through callbacks; the subclass hooks m_onPaySuccessDo and
        // m_onPayFalseDo decide what happens next.
        M_Doc88Api.m_check_order(M_AppContext.m_order_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                if(s!=null){
                    try {
                        JSONObject jo = new JSONObject(s);
                        // is_paid equal to 1 counts as paid and any other integer as not paid;
                        // with the key absent neither hook runs.
                        if(jo.has("is_paid")){
                            if(jo.getInt("is_paid")==1){
                                m_onPaySuccessDo();
                            }else {
                                m_onPayFalseDo();
                            }
                        }
                        // This is set after any response that parses as JSON, whether or not
                        // is_paid is present or equal to 1.
                        M_AppContext.m_is_paid_success = true;
                    } catch (JSONException e) {
                        // Bad JSON, a missing int value or an exception thrown by a hook all lead
                        // to the same toast.
                        m_toast("服务器繁忙，请自行核对充值结果");
                    } catch (Exception e){
                        m_toast("服务器繁忙，请自行核对充值结果");
                    }
                }
            }
            @Override
            public void onFailure(Exception e, Request request) {
                m_toast("服务器繁忙，请自行核对充值结果");
            }
        });
    }
    public void m_showGuidePic(int img_id, String key){
        SharedPreferences sp = getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        // The preference key joins the version code and the caller's key, so each guide appears
        // once per key per app version; for example, key "read" on version 5 is stored as the
        // prefix followed by "5read".
        if(!sp.getBoolean("ISFIRSTINTHEVERSIONINTRODUCE" + M_AppContext.VERSIONCODE + key, false)){
            final ImageView m_guide = new ImageView(this);
            m_guide.setScaleType(ImageView.ScaleType.FIT_XY);
            // Added last, the guide image covers the content and all earlier overlays; a tap hides
            // it, but it stays in the layout.
            addContentView(m_guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Picasso.with(this).load(img_id).into(m_guide);
            m_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_guide.setVisibility(View.GONE);
                }
            });
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("ISFIRSTINTHEVERSIONINTRODUCE" + M_AppContext.VERSIONCODE + key, true);
            // The flag is written synchronously as soon as the guide is shown, not when it is
            // dismissed.
            editor.commit();
        }
    }
    /**
     * Empty hooks for subclasses, called from m_checkOrder.
     */
    public void m_onPaySuccessDo(){}
    public void m_onPayFalseDo(){}
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    public static boolean m_isBoardChange = true;
    /**
     * Groups 2, 4 and 6 hold the title, the description and a Base64 list id; the id sits between
     * the two ### markers.
     */
    public final static String m_doc88_clip_regix = "(即可看到文辑:《)(.*?)(》,)(.*?)(###)(.*?)(###)";
    public void m_checkClipBoardContent(){
        // These three screens are skipped, and so is any screen before the privacy flag for the
        // current version code has been saved.
        if(this instanceof M_UserPrivacyActivity||this instanceof M_WelcomeGuideActivity||this instanceof M_HelloActivity){
            return;
        }
        if(!getSharedPreferences("READER_SETTINGS",MODE_PRIVATE).
                getBoolean("PRIVACY_PROTECTION_DIALOG" + M_AppContext.getAppctx().getString(R.string.version_code),false)){
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData primaryClip = clipboardManager.getPrimaryClip();
        if (primaryClip == null) {
            return;
        }
        // Only the first clip item is read.
        ClipData.Item itemAt = primaryClip.getItemAt(0);
        if(itemAt.getText()==null){
            return;
        }
        String content;
        content = itemAt.getText().toString();
        // Text equal to the last content this app shared is ignored, so copying one's own share
        // does not reopen it; with no recorded share the scan stops here.
        if(M_ShareUitls.m_current_share_content == null){
            return;
        }
        if(M_ShareUitls.m_current_share_content.equals(content)){
            return;
        }
        Pattern pattern;
        Matcher matcher;

        pattern = Pattern.compile(m_doc88_clip_regix);
        matcher = pattern.matcher(content);
        if(matcher.find()){
            // The flag is cleared before decoding, so even when the id fails to decode later
            // resumes no longer scan the clipboard.
            M_BaseActivity.m_isBoardChange = false;
            M_Toast.showToast(this,"打开文辑",Toast.LENGTH_SHORT);
            M_ZLog.log("处理文辑导入");
            M_BookListGotoDialog.Builder builder = new M_BookListGotoDialog.Builder(this);
            builder.setTitle(matcher.group(2));
            builder.setDescription(matcher.group(4));
            String bookListId;
            try {
                // NO_WRAP decoding; invalid Base64 throws IllegalArgumentException and the method
                // returns without showing the dialog or clearing the clipboard.
                bookListId = new String(Base64.decode(matcher.group(6), Base64.NO_WRAP));
            } catch (IllegalArgumentException e) {
                return;
            }
            builder.setBookListId(bookListId);
            builder.create().show();
            // Emptying the clipboard keeps the same text from matching again.
            clipboardManager.setText("");
        }
    }
    public void m_toast(String msg){
        m_toast(msg,Toast.LENGTH_SHORT);
    }
    public void m_toast(String msg,int duration){
        // No toast is shown once the activity is finishing.
        if(!isFinishing()){
            M_Toast.showToast(this,msg,duration);
        }
    }

    private static View getRootView(Activity context)
    {
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }
    /**
     * Wraps the caller's listener: a tap on the dimming view first fades out the waiting view and
     * itself, then runs the listener if it is not null.
     */
    public void m_setOnHideClickListener(final View.OnClickListener m_listener){
        m_hide_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_hideWaiting();
                m_removeHideView();
                if(m_listener!=null){
                    m_listener.onClick(v);
                }
            }
        });
    }

    public void m_showWaiting(){
        // Only acts when the view is GONE, so repeated calls and calls made during a fade-out do
        // nothing; it starts the frame animation, then fades the view in over 300 ms.
        if (m_waiting_view != null && m_waiting_view.getVisibility() == View.GONE) {
            final AnimationDrawable ad = (AnimationDrawable) m_waiting_view.findViewById(R.id.dialog_waiting_progress).getBackground();
            ad.start();
            m_waiting_view.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(0f, 1f);
            aa.setDuration(300);
            m_waiting_view.startAnimation(aa);
        }
    }
    public boolean m_isWaiting(){
        // The view stays VISIBLE during the 300 ms fade-out, so this reports true until the fade
        // ends.
        return m_waiting_view.getVisibility()!=View.GONE;
    }
    public void m_hideWaiting() {
        if (m_waiting_view != null && m_waiting_view.getVisibility() == View.VISIBLE) {
            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(300);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((AnimationDrawable) m_waiting_view.findViewById(R.id.dialog_waiting_progress).getBackground()).stop();
                    m_waiting_view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m_waiting_view.startAnimation(aa);
        }
    }

    public void m_showHideView() {
        // Fades the dimming view in over 300 ms when it is GONE; it does not show the waiting
        // view.
        if (m_hide_view != null && m_hide_view.getVisibility() == View.GONE) {
            m_hide_view.setVisibility(View.VISIBLE);
            AlphaAnimation aa = new AlphaAnimation(0f, 1f);
            aa.setDuration(300);
            m_hide_view.startAnimation(aa);
        }
    }

    public void m_removeHideView() {
        if (m_hide_view != null && m_hide_view.getVisibility() == View.VISIBLE) {
            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(300);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only when the fade ends, so a call to m_showHideView
                    // before then does nothing.
                    m_hide_view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m_hide_view.startAnimation(aa);
        }
    }



    @Override
    public void m_startActivityForResult(Intent intent) {
        // Every activity started through this interface uses the fixed request code 718, so
        // subclasses must match it in onActivityResult.
        startActivityForResult(intent, 718);
    }
    public boolean m_isNeedRequestPermission(){
         // The no-argument form always returns false and never requests anything.
         return false;
    }
    public boolean m_isNeedRequestPermission(String msg){
        return m_isNeedRequestPermission(msg,null);
    }
    public boolean m_isNeedRequestPermission(M_BaseUtil.DoRequestPermissionListener listener){
        return m_isNeedRequestPermission(null,listener);
    }
    public boolean m_isNeedRequestPermission(String msg, M_BaseUtil.DoRequestPermissionListener m_doRequestPermissionListener){
        // Returns true when the all-files permission request was started, so callers can hold off
        // their file work; msg and the listener may be null.
        if(M_BaseUtil.m_isNeedRequestManageAllFilePermission()){
            M_BaseUtil.m_requestManageAllFilePermission(this,msg,m_doRequestPermissionListener);
            return true;
        }
        return false;
    }

    @Override
    public void m_cancel_CurrentCall(){
        // Cancels every recorded call and then clears the list, so a later cancel does not touch
        // them again.
        for(Call call:m_calls){
            call.cancel();
        }
        m_calls.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Document size values are recomputed after each configuration change.
        M_AppContext.instance.m_initDocSize();
    }

    @Override
    public void m_add_callToQueue(Call m_currentCall){
        m_calls.add(m_currentCall);
    }

    public void m_setHideView(View m_hide_view) {
        // Replaces the dimming view used by the show, remove and click methods; the earlier view
        // stays in the layout, and the click listener set in m_addHideView stays on it.
        this.m_hide_view = m_hide_view;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Each call applies a fresh default Configuration to the Resources before returning them,
        // so lookups use default settings, not the device's current ones.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
