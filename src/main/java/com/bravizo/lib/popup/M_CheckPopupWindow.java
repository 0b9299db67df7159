/*
 * Shows a slide-to-verify popup and records how the user drags its SeekBar. A touch listener on
 * the bar records the x position and time at the start and end of the drag. The progress listener
 * stores one "progress-x-millis" entry per progress value. When progress reaches the maximum, the
 * array and the timings go to the M_OnGetDragData listener; a release short of the maximum snaps
 * the bar back to the start position. m_init sizes and clears the array and resets the timings, so
 * call it before each attempt.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.util.M_ZLog;

public class M_CheckPopupWindow extends PopupWindow {
    private M_OnGetDragData m_onGetDragData;
    private Context m_ctx;
    private View m_checkView;
    private SeekBar m_check_code_seekbar;
    private TextView m_check_code_text;
    private int m_startPosition;
    /**
     * Before m_init runs, the array has 101 null slots, which only fits progress values 0 to 100.
     */
    private String[] m_array = new String[101];
    private int m_currentX = 0;
    private int m_startX = 0;
    private long m_startTime = 0 ;
    private int m_endX = 0 ;
    private long m_endTime = 0;
    public M_CheckPopupWindow(M_BaseActivity ctx) {
        super(ctx);
        this.m_ctx = ctx ;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        m_checkView = inflater.inflate(R.layout.popup_check_code, null);
        m_initView(m_checkView);
        this.setContentView(m_checkView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setAnimationStyle(R.style.fade_popup_animation_style);

        // Existing comment applies.
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ctx,R.color.none))); //使他屏蔽背景

        m_check_code_seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN :
                        m_startX = (int) event.getX();
                        // The start time is set only on the first press after m_init, so retries
                        // are timed from the first touch rather than from the latest one.
                        if (m_startTime ==0){
                            m_startTime = System.currentTimeMillis();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE :
                        // Falls through so that each move also updates the end position and time,
                        // not only the release.
                        m_currentX = (int) event.getX();
                        // 移动时也更新结束位置和时间
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_UP :
                        m_endX = (int) event.getX();
                        m_endTime = System.currentTimeMillis();
                        break;
                }
                // Returning false lets the SeekBar go on handling the touch and changing its
                // progress.
                return false;
            }
        });
        m_check_code_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                M_ZLog.log("fromUser="+fromUser);
                // Each slot is indexed by progress, for example "37-412-<millis>" for progress 37
                // at x 412; moving back over a value overwrites its entry.
                m_array[progress] = progress+"-"+m_currentX+"-"+System.currentTimeMillis();
                M_ZLog.log("m_array["+progress+"]="+m_array[progress]);
                if(seekBar.getProgress() == seekBar.getMax()){
                    m_check_code_text.setVisibility(View.VISIBLE);
                    m_check_code_text.setTextColor(Color.WHITE);
                    m_check_code_text.setText("完成验证");
                    if(m_onGetDragData != null){
                        // The listener receives the array itself, not a copy, together with the
                        // recorded start and end values.
                        m_onGetDragData.m_onDragFinish(m_array,m_startX,m_startTime,m_endX,m_endTime);
                    }
                }
                else if(seekBar.getProgress() == 0){
                    m_check_code_text.setVisibility(View.VISIBLE);
                    m_check_code_text.setTextColor(Color.parseColor("#00a0ec"));
                    m_check_code_text.setText("请拖动滑块到最右边");
                }
                else{
                    m_check_code_text.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(seekBar.getProgress()!=seekBar.getMax()){
                    // Resetting the progress fires onProgressChanged again, which records that
                    // position in the array.
                    seekBar.setProgress(m_startPosition);
                    m_check_code_text.setVisibility(View.VISIBLE);
                    m_check_code_text.setTextColor(Color.parseColor("#00a0ec"));
                    m_check_code_text.setText("请拖动滑块到最右边");
                }
            }
        });
    }

    private void m_initView(View view) {
        m_check_code_seekbar = (SeekBar) view.findViewById(R.id.check_code_seekbar);
        m_check_code_text = (TextView) view.findViewById(R.id.check_code_text) ;
    }
    /**
     * 重置
     */
    public void m_init(){
        // Sizing the array to max+1 gives one slot for every progress value from 0 to max, and
        // "0-0-0" marks values the drag never reached.
        m_array = new String[m_check_code_seekbar.getMax()+1];
        for (int i = 0; i < m_array.length; i++) {
            m_array[i] = "0-0-0";
        }
        m_check_code_seekbar.setEnabled(true);
        m_startTime = 0;
        m_endTime = 0;
        m_startX = 0 ;
        m_endX = 0 ;
    }

    public void m_setStartPosition(int p){
        m_startPosition = p;
        // Moves the bar to the position that a short release snaps back to.
        m_check_code_seekbar.setProgress(p);
    }

    public interface M_OnGetDragData{
        void m_onDragFinish(String[] dragData, int startX, long startTime,
                            int endX, long endTime);
    }

    public void setM_OnGetDragData(M_OnGetDragData listener){
        m_onGetDragData = listener;
    }
}
