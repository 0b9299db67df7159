/*
 * A bottom popup for the text reader's settings: font size steps, three typeface buttons, three
 * line-spacing choices, a 0–255 brightness bar and five theme colours. The host sets the listener
 * with setM_listener, then calls m_initSetting, which stores the starting font index, theme and
 * paragraph style as snapshots and marks the current choices. Size, spacing, theme and brightness
 * taps update the fields and restyle the buttons, and they pass each new value to
 * OnTxtSettingChangeListener straight away. On dismiss the popup runs the hide callback and
 * requests m_updateIndices when font, theme or paragraph style differs from its snapshot.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.util.M_BaseUtil;

public class M_TxtSettingsPopupWindow extends PopupWindow {
    /**
     * Root inflated from popup_txt_settings_menu; the touch handler looks up popup_more_board
     * inside it on every touch event.
     */
    private View m_txtSettingView;
    private Context m_ctx;

    private TextView m_popup_txt_setting_txtsize_big;    /// 字体大
    private TextView m_popup_txt_setting_txtsize_small; /// 字体小

    private TextView m_popup_txt_setting_kaiti;     /// 楷体
    private TextView m_popup_txt_setting_songti;    /// 宋体
    private TextView m_popup_txt_setting_heiti;     /// 黑体

    private ImageView m_popup_txt_setting_span_1; /// 行间距 1
    private ImageView m_popup_txt_setting_span_2; /// 行间距 2
    private ImageView m_popup_txt_setting_span_3; /// 行间距 3

    private SeekBar m_popup_txt_setting_light_bar; /// 亮度

    private ImageView m_popup_txt_setting_color_1;  /// 主题颜色
    private ImageView m_popup_txt_setting_color_2;
    private ImageView m_popup_txt_setting_color_3;
    private ImageView m_popup_txt_setting_color_4;
    private ImageView m_popup_txt_setting_color_5;

    /**
     * Must be set before any tap and before m_initSetting, because the size, spacing, theme and
     * brightness handlers call it without a null check; only dismiss checks it for null.
     */
    private OnTxtSettingChangeListener m_listener;

    /// 外部点击事件
    private View.OnClickListener m_onHideClickListener;
    /**
     * 设置
     */
    private int m_fontnum = 0;//当前字体选择的序号
    /**
     * m_fontnum indexes the host's font size steps and the size buttons keep it within 0 to
     * m_fontLength-1; the _old copy is written only by m_initSetting, so dismiss compares against
     * the value given there.
     */
    private int m_fontnum_old = 0;//菜单刚弹出时字体选择的序号

    /**
     * Selected theme index 0–4, paired with its snapshot from m_initSetting; written by
     * m_setThemeColor, not by m_initThemeColor.
     */
    private int m_themeType = 0;
    private int m_themeType_old = 0;

    /**
     * Selected spacing index 0–2 and its snapshot; m_initParagraphStyle stores any type it is
     * given, even one that selects no button.
     */
    private int m_paragraphStyleType = 0;
    private int m_paragraphStyleType_old = 0;

    /**
     * Count of font size steps; it stays 0 until m_initSetting, so the big button cannot advance
     * before then (0 < -1 is false).
     */
    private int m_fontLength = 0;
    /**
     * Flag from m_initSetting; it is only stored here.
     */
    private boolean isM_is_buliding_index_finish;

    /**
     * The callback runs on every dismiss with a null view, before the index check, so it must not
     * read its argument.
     */
    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    /**
     * m_initView must run before initView, since the click handlers initView attaches dereference
     * the fields that m_initView fills.
     */
    public M_TxtSettingsPopupWindow(M_BaseActivity context) {
        super(context);
        m_ctx = context;

        /// 获取视图
        LayoutInflater inflater = (LayoutInflater) m_ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout_ attributes are ignored and the popup
        // size comes from setWidth and setHeight below.
        m_txtSettingView = inflater.inflate(R.layout.popup_txt_settings_menu, null);

        /// 初始化布局
        m_initView(m_txtSettingView);

        /// PopupWindow 基本属性
        setContentView(m_txtSettingView);
        // Full screen width, with height from the layout; focusable so the popup takes input focus
        // while it is shown.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.botto_popup_animation_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every touch on the root view is consumed. A release above the top edge of
        // popup_more_board counts as a tap outside the board and closes the popup. The hide
        // listener then runs once, from dismiss() with null.
        m_txtSettingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is relative to the board's parent while event.getY is relative to the
                // root, so the two match only when the board sits directly in the root.
                int top = m_txtSettingView.findViewById(R.id.popup_more_board).getTop();
                int me_y = (int) event.getY();
                // Only the release is tested, so a drag that starts on the board but ends above it
                // also closes the popup.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(me_y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        initView();
    }

    /**
     * 初始化布局
     */
    private void m_initView(View txtSettingView){
        // Each control is bound by id; an id missing from the layout leaves its field null, and
        // initView would then fail on it.
        m_popup_txt_setting_txtsize_big = txtSettingView.findViewById(R.id.popup_txt_setting_txtsize_big);
        m_popup_txt_setting_txtsize_small = txtSettingView.findViewById(R.id.popup_txt_setting_txtsize_small);

        m_popup_txt_setting_kaiti = txtSettingView.findViewById(R.id.popup_txt_setting_kaiti);
        m_popup_txt_setting_songti = txtSettingView.findViewById(R.id.popup_txt_setting_songti);
        m_popup_txt_setting_heiti = txtSettingView.findViewById(R.id.popup_txt_setting_heiti);

        m_popup_txt_setting_span_1 = txtSettingView.findViewById(R.id.popup_txt_setting_span_1);
        m_popup_txt_setting_span_2 = txtSettingView.findViewById(R.id.popup_txt_setting_span_2);
        m_popup_txt_setting_span_3 = txtSettingView.findViewById(R.id.popup_txt_setting_span_3);

        m_popup_txt_setting_light_bar = txtSettingView.findViewById(R.id.popup_txt_setting_light_bar);

        m_popup_txt_setting_color_1 = txtSettingView.findViewById(R.id.popup_txt_setting_color_1);
        m_popup_txt_setting_color_2 = txtSettingView.findViewById(R.id.popup_txt_setting_color_2);
        m_popup_txt_setting_color_3 = txtSettingView.findViewById(R.id.popup_txt_setting_color_3);
        m_popup_txt_setting_color_4 = txtSettingView.findViewById(R.id.popup_txt_setting_color_4);
        m_popup_txt_setting_color_5 = txtSettingView.findViewById(R.id.popup_txt_setting_color_5);
    }

    /**
     * Attaches the handlers. The size buttons move m_fontnum one step at a time, and each spacing
     * or theme button passes its fixed index to m_setParagraphStyle or m_setThemeColor.
     */
    private void initView() {
        m_popup_txt_setting_txtsize_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With m_fontLength 5 and m_fontnum 3, a tap moves to 4 and reports 4; the next
                // tap fails 4 < 4, so nothing is sent again.
                if(m_fontnum < m_fontLength-1){
                    m_fontnum++;
                    m_listener.m_setFontSize(m_fontnum);
                }

                // Both buttons are restyled after every tap: a button shows the pressed look when
                // the index sits at its end of the range (top step for big, 0 for small), and the
                // normal look otherwise.
                if(m_fontnum == m_fontLength-1) {
                    m_popup_txt_setting_txtsize_big.setBackgroundResource(R.drawable.bg_txt_settings_btn_pressed);
                    m_popup_txt_setting_txtsize_big.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue_txt_settings));
                }else {
                    m_popup_txt_setting_txtsize_big.setBackgroundResource(R.drawable.bg_txt_settings_btn);
                    m_popup_txt_setting_txtsize_big.setTextColor(ContextCompat.getColorStateList(m_ctx, R.color.bg_txt_settings_txt_color));
                }

                if (m_fontnum == 0) {
                    m_popup_txt_setting_txtsize_small.setBackgroundResource(R.drawable.bg_txt_settings_btn_pressed);
                    m_popup_txt_setting_txtsize_small.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue_txt_settings));
                }
                else {
                    m_popup_txt_setting_txtsize_small.setBackgroundResource(R.drawable.bg_txt_settings_btn);
                    m_popup_txt_setting_txtsize_small.setTextColor(ContextCompat.getColorStateList(m_ctx, R.color.bg_txt_settings_txt_color));
                }
            }
        });

        m_popup_txt_setting_txtsize_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the big button: at 0 the tap reports nothing, but both buttons are
                // still restyled by the same end-of-range rule.
                if(m_fontnum > 0){
                    m_fontnum--;
                    m_listener.m_setFontSize(m_fontnum);
                }

                if(m_fontnum == m_fontLength-1) {
                    m_popup_txt_setting_txtsize_big.setBackgroundResource(R.drawable.bg_txt_settings_btn_pressed);
                    m_popup_txt_setting_txtsize_big.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue_txt_settings));
                }else {
                    m_popup_txt_setting_txtsize_big.setBackgroundResource(R.drawable.bg_txt_settings_btn);
                    m_popup_txt_setting_txtsize_big.setTextColor(ContextCompat.getColorStateList(m_ctx, R.color.bg_txt_settings_txt_color));
                }


                if(m_fontnum == 0) {
                    m_popup_txt_setting_txtsize_small.setBackgroundResource(R.drawable.bg_txt_settings_btn_pressed);
                    m_popup_txt_setting_txtsize_small.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue_txt_settings));
                }else{
                    m_popup_txt_setting_txtsize_small.setBackgroundResource(R.drawable.bg_txt_settings_btn);
                    m_popup_txt_setting_txtsize_small.setTextColor(ContextCompat.getColorStateList(m_ctx, R.color.bg_txt_settings_txt_color));
                }
            }
        });

        m_popup_txt_setting_light_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires for drags and also for setProgress from m_setLight, because the fromUser
                // flag b is ignored.
                m_listener.m_onLightChange(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        m_popup_txt_setting_kaiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each typeface tap passes the tapped button first and the other two as the normal
                // ones; only their look changes here.
                m_btn_click_style(m_popup_txt_setting_kaiti, m_popup_txt_setting_songti, m_popup_txt_setting_heiti);
            }
        });

        m_popup_txt_setting_songti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_btn_click_style(m_popup_txt_setting_songti, m_popup_txt_setting_kaiti, m_popup_txt_setting_heiti);
            }
        });

        m_popup_txt_setting_heiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_btn_click_style(m_popup_txt_setting_heiti, m_popup_txt_setting_songti, m_popup_txt_setting_kaiti);
            }
        });

        m_popup_txt_setting_span_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spacing buttons map to indices 0, 1 and 2 in the order span_1, span_2, span_3.
                m_setParagraphStyle(0);
            }
        });

        m_popup_txt_setting_span_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               m_setParagraphStyle(1);
            }
        });

        m_popup_txt_setting_span_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_setParagraphStyle(2);
            }
        });

        m_popup_txt_setting_color_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Theme buttons map to indices 0 through 4 in the order color_1 to color_5.
               m_setThemeColor(0);
            }
        });

        m_popup_txt_setting_color_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_setThemeColor(1);
            }
        });

        m_popup_txt_setting_color_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_setThemeColor(2);
            }
        });

        m_popup_txt_setting_color_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_setThemeColor(3);
            }
        });

        m_popup_txt_setting_color_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_setThemeColor(4);
            }
        });
    }

    /**
     * 设置亮度
     * @param level
     */
    public void m_setLight(int level){
        // The range is fixed at 0–255, so SeekBar clamps any level outside it. setProgress
        // notifies onProgressChanged only when the value changes, and that forwards the level to
        // m_listener.
        m_popup_txt_setting_light_bar.setMax(255);
        m_popup_txt_setting_light_bar.setProgress(level);
    }

    /**
     * Restyles and stores the type first, then notifies the listener.
     */
    public void m_setParagraphStyle(int type){
        m_initParagraphStyle(type);
        m_listener.m_onParagraphStyleChange(type);
    }

    /**
     * 段落格式初始化
     * @param type
     */
    public void m_initParagraphStyle(int type){
        // Resets all three buttons to unselected before marking the chosen one, so exactly one is
        // marked for 0–2 and none for any other type.
        m_popup_txt_setting_span_1.setImageResource(R.mipmap.icon_line_span_1_unselected);
        m_popup_txt_setting_span_1.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn));

        m_popup_txt_setting_span_2.setImageResource(R.mipmap.icon_line_span_2_unselected);
        m_popup_txt_setting_span_2.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn));

        m_popup_txt_setting_span_3.setImageResource(R.mipmap.icon_line_span_3_unselected);
        m_popup_txt_setting_span_3.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn));

        switch (type) {
            case 0:
                m_popup_txt_setting_span_1.setImageResource(R.mipmap.icon_line_span_1_selected);
                m_popup_txt_setting_span_1.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn_pressed));
                break;
            case 1:
                m_popup_txt_setting_span_2.setImageResource(R.mipmap.icon_line_span_2_selected);
                m_popup_txt_setting_span_2.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn_pressed));
                break;
            case 2:
                m_popup_txt_setting_span_3.setImageResource(R.mipmap.icon_line_span_3_selected);
                m_popup_txt_setting_span_3.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn_pressed));
                break;
        }
        // Stored after styling, and read by dismiss for the snapshot comparison.
        m_paragraphStyleType = type;
    }

    public void m_setThemeColor(int type){
        m_initThemeColor(type);
        // m_initThemeColor only paints the buttons, so the index is stored here before the
        // listener is told.
        m_themeType = type;
        m_listener.m_onThemeStyleChange(type);
    }

    /**
     * 主题颜色初始化
     */
    public void m_initThemeColor(int type){
        // Resets all five images, then selects one for 0–4; any other type leaves all five
        // unselected.
        m_popup_txt_setting_color_1.setImageResource(R.mipmap.icon_txt_settings_color_1_unselected);
        m_popup_txt_setting_color_2.setImageResource(R.mipmap.icon_txt_settings_color_2_unselected);
        m_popup_txt_setting_color_3.setImageResource(R.mipmap.icon_txt_settings_color_3_unselected);
        m_popup_txt_setting_color_4.setImageResource(R.mipmap.icon_txt_settings_color_4_unselected);
        m_popup_txt_setting_color_5.setImageResource(R.mipmap.icon_txt_settings_color_5_unselected);

        switch (type) {
            case 0:
                m_popup_txt_setting_color_1.setImageResource(R.mipmap.icon_txt_settings_color_1_selected);
                break;
            case 1:
                m_popup_txt_setting_color_2.setImageResource(R.mipmap.icon_txt_settings_color_2_selected);
                break;
            case 2:
                m_popup_txt_setting_color_3.setImageResource(R.mipmap.icon_txt_settings_color_3_selected);
                break;
            case 3:
                m_popup_txt_setting_color_4.setImageResource(R.mipmap.icon_txt_settings_color_4_selected);
                break;
            case 4:
                m_popup_txt_setting_color_5.setImageResource(R.mipmap.icon_txt_settings_color_5_selected);
                break;
        }
    }

    /**
     * 按钮点击的样式切换
     * @param selectBtn
     * @param normalBtn_1
     */
    public void m_btn_click_style(TextView selectBtn, TextView normalBtn_1){
        // Two-button form; passing null as the third button skips the second reset.
        m_btn_click_style(selectBtn, normalBtn_1, null);
    }

    /**
     * 按钮点击的样式切换
     * @param selectBtn
     * @param normalBtn_1
     * @param normalBtn_2
     */
    public void m_btn_click_style(TextView selectBtn, TextView normalBtn_1, TextView normalBtn_2){
        // The selected button gets the pressed background and blue text; the others get the normal
        // background and white text.
        selectBtn.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn_pressed));
        selectBtn.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue_txt_settings));

        normalBtn_1.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn));
        normalBtn_1.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));

        if(normalBtn_2 != null) {
            normalBtn_2.setBackground(ContextCompat.getDrawable(m_ctx, R.drawable.bg_txt_settings_btn));
            normalBtn_2.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
        }
    }

    @Override
    public void dismiss() {
        // Order: close the window, run the hide callback, request index rebuild if needed, then
        // hide the navigation bar in the reader activity.
        super.dismiss();
        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }

        // A change that is undone does not count: opened at font 2, one tap bigger and one smaller
        // leaves 2 == 2, so no rebuild is requested unless the theme or spacing also changed.
        if(m_listener != null && (m_fontnum != m_fontnum_old || m_themeType_old != m_themeType || m_paragraphStyleType_old != m_paragraphStyleType)){
            m_listener.m_updateIndices();
        }
        if(m_ctx instanceof M_TxtReaderActivity) {
            M_BaseUtil.m_hideNavigationBar((M_TxtReaderActivity) m_ctx);
        }
    }

    /**
     * 初始化设置
     * @param light             亮度
     * @param fontCode          字号
     * @param fontLength        字号长度
     * @param paragraph_style   段落样式
     * @param theme_code        主题颜色
     */
    public void m_initSetting(int light, int fontCode, int fontLength, int paragraph_style, int theme_code, boolean isbulidIndexFinis){
        // Brightness is applied first; through m_setLight it may already reach m_listener, so the
        // listener has to be set before this call.
        this.m_light = light;
        m_setLight(light);

        this.m_fontnum = fontCode;
        this.m_fontLength = fontLength;
        this.m_themeType = theme_code;
        // The snapshots are taken here, and dismiss compares the current values against them.
        m_fontnum_old = fontCode;
        m_themeType_old = theme_code;
        this.m_paragraphStyleType = paragraph_style;
        m_paragraphStyleType_old = paragraph_style;

        isM_is_buliding_index_finish = isbulidIndexFinis;
        // Only paints the spacing and theme buttons, without notifying the listener; the size
        // buttons keep their look until the next size tap.
        m_initParagraphStyle(paragraph_style);
        m_initThemeColor(theme_code);
    }

    /**
     * Last level given to m_initSetting; 80 until the first call.
     */
    private int m_light = 80;

    /**
     * Callbacks for the popup's changes: light level 0–255, font step index, spacing 0–2, theme
     * 0–4, and m_updateIndices from dismiss when a snapshot value differs.
     */
    public interface OnTxtSettingChangeListener {
        void m_onLightChange(int light);
        void m_setFontSize(int fontType);
        void m_onParagraphStyleChange(int style);
        void m_onThemeStyleChange(int theme);

        void m_updateIndices();
        void m_increaseFontSize();
        void m_decreaseFontSize();
    }

    /**
     * A later call replaces the previous listener; passing null makes the next size, spacing,
     * theme or brightness change fail.
     */
    public void setM_listener(OnTxtSettingChangeListener listener){
        m_listener = listener;
    }
}
