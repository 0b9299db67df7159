/*
 * Screen with two slide switches bound to NEWS_NOTIFY and NEWS_PRIVATE_NOTIFY in the
 * "READER_SETTINGS" preferences, the same file the main settings screen uses. Each switch starts
 * from its stored value, true when absent, and on every change shows a toast and writes the new
 * value with apply(); only the first switch also reports an analytics event. The back button only
 * finishes the activity.
 */
package com.bravizo.lib.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_Toast;
import com.leaking.slideswitch.SlideSwitch;
import com.umeng.analytics.MobclickAgent;

public class M_PersonalSettingNewMessageNotifyDetailActivity extends M_BaseActivity {

	//新消息通知
    private SlideSwitch m_personal_setting_new_message_notify_switch,m_personal_setting_new_private_message_notify_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_new_message_notify_detail);
        m_init_view();
    }
    
    private void m_init_view() {
        //新消息通知
        m_personal_setting_new_message_notify_switch = (SlideSwitch) findViewById(R.id.personal_setting_new_message_notify_switch);
        //新私信通知
        m_personal_setting_new_private_message_notify_switch = (SlideSwitch) findViewById(R.id.personal_setting_new_private_message_notify_switch);
        
        // The method reference matches OnClickListener, so m_goBack receives the tapped view and
        // ignores it.
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        
        // The final local is captured by both listeners below, so each write goes to this one
        // preferences object.
        final SharedPreferences m_sharedPreferences = getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        //新消息通知
        boolean news_notify = m_sharedPreferences.getBoolean("NEWS_NOTIFY", true);
        // A missing key yields true, so notifications count as on until first turned off.
        m_personal_setting_new_message_notify_switch.setState(news_notify);
        m_personal_setting_new_message_notify_switch.setSlideListener(new SlideSwitch.SlideListener(){

                    @Override
                    public void open() {
                    	MobclickAgent.onEvent(M_PersonalSettingNewMessageNotifyDetailActivity.this, "personal_setting_new_message_push_open_click");
                        M_Toast.showToast(getBaseContext(), "接收新消息通知", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = m_sharedPreferences.edit();
                        editor.putBoolean("NEWS_NOTIFY", true);
                        editor.apply();
                    }

                    @Override
                    public void close() { 
                    	MobclickAgent.onEvent(M_PersonalSettingNewMessageNotifyDetailActivity.this, "personal_setting_new_message_push_close_click");
                        M_Toast.showToast(getBaseContext(), "关闭新消息通知", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = m_sharedPreferences.edit();
                        editor.putBoolean("NEWS_NOTIFY", false);
                        editor.apply();
                    }

        });
        
        //新私信通知
        boolean news_private_notify = m_sharedPreferences.getBoolean("NEWS_PRIVATE_NOTIFY", true);
        // Switch on stores true and off stores false; the toast texts are tied to those two
        // callbacks, so changing the wording must keep that pairing.
        m_personal_setting_new_private_message_notify_switch.setState(news_private_notify);
        m_personal_setting_new_private_message_notify_switch.setSlideListener(new SlideSwitch.SlideListener(){

                    @Override
                    public void open() {
                    	M_Toast.showToast(getBaseContext(), "不接收未关注人私信", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = m_sharedPreferences.edit();
                        editor.putBoolean("NEWS_PRIVATE_NOTIFY", true);
                        editor.apply();
                    }

                    @Override
                    public void close() {
                    	M_Toast.showToast(getBaseContext(), "接收未关注人私信", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = m_sharedPreferences.edit();
                        editor.putBoolean("NEWS_PRIVATE_NOTIFY", false);
                        editor.apply();
                    }

        });
    }

    /**
     * 返回上个页面
     */
    private void m_goBack(View v) {
        finish();
    }


}
