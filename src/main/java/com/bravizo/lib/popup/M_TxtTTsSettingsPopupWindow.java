/*
 * Shows a full-width bottom popup of text-to-speech controls and reports each user choice to one
 * registered listener. The constructor inflates the layout, binds the views and loads the resource
 * arrays. No control handler is attached until m_initSetting stores the current speed, voicer
 * index and timer index, builds the two horizontal list adapters, and wires the seek bar and stop
 * handlers. A touch released above the board view dismisses the popup, and every dismiss then
 * calls the optional hide listener with a null view.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.adapter.M_TxtTTS_SettingHorizontalRVAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class M_TxtTTsSettingsPopupWindow extends PopupWindow {
    /**
     * Receives every reported setting change. The handlers call it without a null check, so
     * setM_listener must run before the user can touch any control.
     */
    private OnTxtTtsSettingChangeListener m_listener;

    /**
     * Only some callbacks are driven here. Speed gets the seek bar progress (0 to 9), voicer gets
     * the tapped list position as a decimal string, and timer gets the tapped list position.
     */
    public interface OnTxtTtsSettingChangeListener {
        void m_onSpeedChange(int i);

        void m_onPitchChange(int i);

        void m_onVolumeChange(int i);

        void m_onTTSStop();

        void m_onVoicerChange(String s);

        void m_onTimerChange(int j);
    }

    private Context m_ctx = null;
    private View m_txtSettingView;
    private EditText m_speed_edittext;
    private Button m_speed_btn;
    private EditText m_pitch_edittext;
    private Button m_pitch_btn;
    private EditText m_volume_edittext;
    private Button m_volume_btn;
    private Button m_voicer_btn;

    /**
     * Kept as text and parsed with Integer.parseInt in initView. A non-numeric value makes
     * m_initSetting throw NumberFormatException.
     */
    private String m_speed = "5";
    private int m_pitch = 5;
    private int m_volume = 5;
    /**
     * Index into the voicer list stored as text, for example "2" for the third entry. It is parsed
     * both to preselect the item and to scroll to it.
     */
    private String m_voicer = "0";
    /**
     * A position in the timer list, used for both selection and scrolling, not a duration.
     */
    private int m_timer = 0;

    private LinearLayout m_tts_setting_stop;

    private RecyclerView m_tts_setting_voicer_rv;
    private RecyclerView m_tts_setting_timer_rv;

    private M_TxtTTS_SettingHorizontalRVAdapter m_voicer_adapter;
    private M_TxtTTS_SettingHorizontalRVAdapter m_timer_adapter;

    private AppCompatSeekBar m_speed_seekbar;

    public M_TxtTTsSettingsPopupWindow(M_BaseActivity context) {
        super(context);
        m_ctx = context;
        LayoutInflater layoutInflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_txtSettingView = layoutInflater.inflate(R.layout.popup_txt_tts_settings_menu, null);
        m_initView(m_txtSettingView);
        setContentView(m_txtSettingView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.botto_popup_animation_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Consumes every touch on the root view by returning true. Only an ACTION_UP whose y lies
        // above the board's top offset dismisses: with the board top at 300, a release at y=120
        // closes the popup and one at y=450 does not.
        m_txtSettingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = m_txtSettingView.findViewById(R.id.popup_more_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {//点击透明区域，取消弹窗
                        dismiss();
                    }
                }
                return true;
            }
        });
        // The voicer list is filled from m_baiduVoicersEntries and the timer list from
        // m_timerEntries.
        m_cloudVoicersEntries = context.getResources().getStringArray(R.array.voicer_xunfei_entries);
        m_cloudVoicersValue = context.getResources().getStringArray(R.array.voicer_xunfei_values);
        m_baiduVoicersEntries = context.getResources().getStringArray(R.array.voicer_baidu_entries);
        m_timerEntries = context.getResources().getStringArray(R.array.tts_timer_entries);
        m_timerValue = context.getResources().getIntArray(R.array.tts_timer_values);
    }

    private void m_initView(View layout) {
        m_speed_edittext = (EditText) layout.findViewById(R.id.speed_edittext);
        m_speed_btn = (Button) layout.findViewById(R.id.speed_btn);
        m_pitch_edittext = (EditText) layout.findViewById(R.id.pitch_edittext);
        m_pitch_btn = (Button) layout.findViewById(R.id.pitch_btn);
        m_volume_edittext = (EditText) layout.findViewById(R.id.volume_edittext);
        m_volume_btn = (Button) layout.findViewById(R.id.volume_btn);
        m_voicer_btn = (Button) layout.findViewById(R.id.voicer_btn);
        m_tts_setting_stop = (LinearLayout) layout.findViewById(R.id.tts_setting_stop);
        m_tts_setting_voicer_rv = (RecyclerView) layout.findViewById(R.id.tts_setting_voicer_rv);
        m_tts_setting_timer_rv = (RecyclerView) layout.findViewById(R.id.tts_setting_timer_rv);
        m_speed_seekbar = (AppCompatSeekBar) layout.findViewById(R.id.speed_seekbar);
    }

    /**
     * The resource arrays are copied into ArrayLists because Arrays.asList returns a fixed-size
     * view. Initial selections come from the stored voicer and timer indexes. Each item click
     * first moves the adapter's selection and then notifies the listener.
     */
    private void initRVAdapter() {
        List<String> voicerEntries = new ArrayList<>();
        voicerEntries.addAll(Arrays.asList(m_baiduVoicersEntries));

        List<String> timerEntries = new ArrayList<>();
        timerEntries.addAll(Arrays.asList(m_timerEntries));

        m_voicer_adapter = new M_TxtTTS_SettingHorizontalRVAdapter(m_ctx, voicerEntries);
        m_timer_adapter = new M_TxtTTS_SettingHorizontalRVAdapter(m_ctx, timerEntries);

        m_voicer_adapter.setM_select_position(Integer.parseInt(m_voicer));
        m_timer_adapter.setM_select_position(m_timer);
        m_voicer_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                m_voicer_adapter.setM_select_position(position);
                m_listener.m_onVoicerChange(position + "");
            }
        });
        m_timer_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                m_timer_adapter.setM_select_position(position);
                m_listener.m_onTimerChange(position);
            }
        });
    }

    /**
     * Expects initRVAdapter to have run first, since m_initRV attaches the adapters it builds.
     */
    private void initView() {
        m_ctx.getSharedPreferences("TXT_TTS_SETTINGS", Context.MODE_PRIVATE);
        // A max of 9 limits progress to 0 through 9. The initial progress is set before the change
        // listener is attached, so the stored speed is not reported back.
        m_speed_seekbar.setMax(9);
        m_speed_seekbar.setProgress(Integer.parseInt(m_speed));
        m_speed_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int m_progress = 5;//初始五

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                m_progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Speed is reported once, when the finger lifts, rather than on every intermediate
            // progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_listener.m_onSpeedChange(seekBar.getProgress());
            }
        });

        // Tells the listener to stop first, then dismisses, which in turn fires the hide listener
        // with null.
        m_tts_setting_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_listener.m_onTTSStop();
                dismiss();
            }
        });

        m_initRV();
    }

    /**
     * Each RecyclerView gets its own LayoutManager, because a layout manager can serve only one
     * RecyclerView. Scrolling brings the preselected item into view, for example voicer "4"
     * scrolls to position 4.
     */
    private void m_initRV() {
        m_tts_setting_voicer_rv.setAdapter(m_voicer_adapter);
        m_tts_setting_timer_rv.setAdapter(m_timer_adapter);
        LinearLayoutManager layoutManager_horizontal = new LinearLayoutManager(m_ctx, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager layoutManager_horizontal_2 = new LinearLayoutManager(m_ctx, LinearLayoutManager.HORIZONTAL, false);
        m_tts_setting_voicer_rv.setLayoutManager(layoutManager_horizontal);
        m_tts_setting_timer_rv.setLayoutManager(layoutManager_horizontal_2);
        m_tts_setting_voicer_rv.scrollToPosition(Integer.parseInt(m_voicer));
        m_tts_setting_timer_rv.scrollToPosition(m_timer);
    }

    private String[] m_cloudVoicersEntries;
    private String[] m_cloudVoicersValue;
    private String[] m_baiduVoicersEntries;
    private String[] m_timerEntries;
    private int[] m_timerValue;


    private View.OnClickListener m_onHideClickListener;

    public void setM_onHideClickListener(View.OnClickListener listener) {
        this.m_onHideClickListener = listener;
    }


    /**
     * Covers the stop button, the tap above the board and external dismiss calls alike. The hide
     * listener runs after the window has closed and is always passed null.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }
    }
    /**
     * Must be called before the popup is shown and before any interaction. Each call rebuilds both
     * adapters and reattaches every handler using the values passed in.
     */
    public void m_initSetting(String speed, String voicer, int timer) {
        m_speed = speed;
        m_voicer = voicer;
        m_timer = timer;
        initRVAdapter();
        initView();
    }

    public void setM_listener(OnTxtTtsSettingChangeListener m_listener) {
        this.m_listener = m_listener;
    }
}
