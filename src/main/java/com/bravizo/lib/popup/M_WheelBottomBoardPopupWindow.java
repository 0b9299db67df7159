/*
 * A bottom popup holding up to three wheel pickers, addressed by index 0, 1 or 2, along with a
 * confirm button. The host fills each wheel with setData, optionally picks a start item with
 * setSeledtion, and registers a per-wheel listener with setListener. setM_wheel_num chooses how
 * many wheel areas are visible. Each wheel reports selections through a fixed wrapper that
 * forwards to whatever listener is stored at that moment, so listeners can be set or replaced
 * after construction. Confirm calls the finish listener and then dismiss, and dismiss calls the
 * hide listener.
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

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.model.M_WheelData;

import java.util.List;

public class M_WheelBottomBoardPopupWindow extends PopupWindow{

    private Context m_ctx;
    private View m_wheelBottomBoardView;

    private View m_popup_wheel_botto_ok;
    private M_WheelView m_wheel_1;
    private M_WheelView m_wheel_2;
    private M_WheelView m_wheel_3;
    private View m_popup_wheel_bottom_area_1;
    private View m_popup_wheel_bottom_area_2;
    private View m_popup_wheel_bottom_area_3;

    M_WheelView.OnWheelViewListener m_wheel_listener_1;
    M_WheelView.OnWheelViewListener m_wheel_listener_2;
    M_WheelView.OnWheelViewListener m_wheel_listener_3;

    /**
     * Hold the last list handed to each wheel by setData; null until setData is called for that
     * index.
     */
    List<M_WheelData> m_wheel_list_1;
    List<M_WheelData> m_wheel_list_2;
    List<M_WheelData> m_wheel_list_3;


    /**
     * Only the constructor reads this, and at that point it is always 1, so the constructor shows
     * area 1 alone; setM_wheel_num updates the visibility later.
     */
    private int m_wheel_num = 1;
    private int offset = 1;

    public M_WheelBottomBoardPopupWindow(M_BaseActivity ctx) {
        super(ctx);
        this.m_ctx = ctx;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_wheelBottomBoardView = inflater.inflate(R.layout.popup_wheel_botto_board, null);
        m_initView(m_wheelBottomBoardView);
        // 设置View
        this.setContentView(m_wheelBottomBoardView);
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
        // Consumes every touch on the root view and dismisses only on ACTION_UP above the top of
        // the wheel board. With the board's top at 500 px, a release at y = 300 closes the popup
        // and one at y = 520 does not.
        m_wheelBottomBoardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //指定区域外点击返回事件
                int height = m_wheelBottomBoardView.findViewById(R.id.popup_wheel_botto_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // The finish listener runs before dismiss, so the host can act on the current selection
        // before the hide listener fires.
        m_popup_wheel_botto_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_onFinishClickListener != null){
                    m_onFinishClickListener.onClick(v);
                }
                dismiss();
            }
        });


        // Each wheel copies offset here, when the field still holds its initial 1. setOffset
        // passes later values on to the wheels.
        m_wheel_1.setOffset(offset);
        // The wrapper reads m_wheel_listener_1 at each selection instead of capturing it, so a
        // setListener call made after construction takes effect; while it is null, selections are
        // ignored.
        m_wheel_1.setOnWheelViewListener(new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                if(m_wheel_listener_1 != null){
                    m_wheel_listener_1.onSelected(selectedIndex, item);
                }
            }
        });

        m_wheel_2.setOffset(offset);
        m_wheel_2.setOnWheelViewListener(new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                if(m_wheel_listener_2 != null){
                    m_wheel_listener_2.onSelected(selectedIndex, item);
                }
            }
        });

        m_wheel_3.setOffset(offset);
        m_wheel_3.setOnWheelViewListener(new M_WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, M_WheelData item) {
                if(m_wheel_listener_3 != null){
                    m_wheel_listener_3.onSelected(selectedIndex, item);
                }
            }
        });

        // Falls through so that the first m_wheel_num areas are shown
        switch (m_wheel_num){
            case 3:
                m_popup_wheel_bottom_area_3.setVisibility(View.VISIBLE);
            case 2:
                m_popup_wheel_bottom_area_2.setVisibility(View.VISIBLE);
            case 1:
                m_popup_wheel_bottom_area_1.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }



    private void m_initView(View view){
        m_popup_wheel_botto_ok = view.findViewById(R.id.popup_wheel_botto_ok);
        m_wheel_1 = view.findViewById(R.id.popup_wheel_botto_1);
        m_wheel_2 = view.findViewById(R.id.popup_wheel_botto_2);
        m_wheel_3 = view.findViewById(R.id.popup_wheel_botto_3);

        m_popup_wheel_bottom_area_1 = view.findViewById(R.id.popup_wheel_botto_area_1);
        m_popup_wheel_bottom_area_2 = view.findViewById(R.id.popup_wheel_botto_area_2);
        m_popup_wheel_bottom_area_3 = view.findViewById(R.id.popup_wheel_botto_area_3);
    }

    private View.OnClickListener m_onHideClickListener;

    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    /**
     * Unlike the constructor's switch, this also hides the unused areas, so going from 3 to 1
     * hides areas 2 and 3. Values other than 1 to 3 are stored but leave the visibility unchanged.
     */
    public void setM_wheel_num(int m_wheel_num) {
        this.m_wheel_num = m_wheel_num;
        switch (m_wheel_num){
            case 1:
                m_popup_wheel_bottom_area_1.setVisibility(View.VISIBLE);
                m_popup_wheel_bottom_area_2.setVisibility(View.GONE);
                m_popup_wheel_bottom_area_3.setVisibility(View.GONE);
                break;
            case 2:
                m_popup_wheel_bottom_area_1.setVisibility(View.VISIBLE);
                m_popup_wheel_bottom_area_2.setVisibility(View.VISIBLE);
                m_popup_wheel_bottom_area_3.setVisibility(View.GONE);
                break;
            case 3:
                m_popup_wheel_bottom_area_1.setVisibility(View.VISIBLE);
                m_popup_wheel_bottom_area_2.setVisibility(View.VISIBLE);
                m_popup_wheel_bottom_area_3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * which selects the wheel by 0-based index, and other values are ignored. position is passed
     * straight to that wheel.
     */
    public void setSeledtion(int which, int position){
        if(which == 0){
            m_wheel_1.setSeletion(position);
        }
        if(which == 1){
            m_wheel_2.setSeletion(position);
        }
        if(which == 2){
            m_wheel_3.setSeletion(position);
        }
    }


    /**
     * Stores the list and gives it to the wheel at the same 0-based index; an index outside 0 to 2
     * changes nothing.
     */
    public void setData(int which, List<M_WheelData> _list){
        if(which == 0){
            m_wheel_list_1 = _list;
            m_wheel_1.setItems(_list);
        }

        if(which == 1){
            m_wheel_list_2 = _list;
            m_wheel_2.setItems(_list);
        }

        if(which == 2){
            m_wheel_list_3 = _list;
            m_wheel_3.setItems(_list);
        }
    }

    /**
     * The listener is picked up on the next selection through the wrapper set in the constructor;
     * null turns forwarding off for that wheel.
     */
    public void setListener(int which, M_WheelView.OnWheelViewListener _listener){
        if(which == 0){
            this.m_wheel_listener_1 = _listener;
        }

        if(which == 1){
            this.m_wheel_listener_2 = _listener;
        }

        if(which == 2){
            this.m_wheel_listener_3 = _listener;
        }
    }

    /**
     * This returns the stored field, which is the value last handed to the wheels.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Applies the same value to all three wheels, visible or not, so each wheel matches the stored
     * field.
     */
    public void setOffset(int _offset) {
        this.offset = _offset;
        m_wheel_1.setOffset(_offset);
        m_wheel_2.setOffset(_offset);
        m_wheel_3.setOffset(_offset);
    }

    private View.OnClickListener m_onFinishClickListener;

    public void setM_onFinishClickListener(View.OnClickListener m_onFinishClickListener) {
        this.m_onFinishClickListener = m_onFinishClickListener;
    }

    /**
     * The hide listener is called with a null View after the popup closes, whether the close came
     * from confirm, an outside tap or the host.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(m_onHideClickListener != null){
            m_onHideClickListener.onClick(null);
        }
    }

    /**
     * which uses the same 0-based wheel index as setData; values outside 0 to 2 do nothing.
     */
    public void doSelection(int which){
        if(which == 0){
            m_wheel_1.onSeletedCallBack();
        }

        if(which == 1){
            m_wheel_2.onSeletedCallBack();
        }

        if(which == 2){
            m_wheel_3.onSeletedCallBack();
        }
    }
}
