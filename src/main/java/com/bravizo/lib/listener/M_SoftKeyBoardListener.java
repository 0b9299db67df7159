/*
 * Detects the soft keyboard by watching how tall the window's visible frame is. A global layout
 * listener on the decor view compares each new height with the last recorded one. The first layout
 * only records the height. A drop of more than 200 reports the keyboard as shown, and a rise of
 * more than 200 reports it as hidden; each report passes the difference. m_setListener is the
 * entry point: it builds the watcher and attaches the callback.
 */
package com.bravizo.lib.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bravizo.lib.activity.M_BaseActivity;

public class M_SoftKeyBoardListener {
    /**
     * Zero means no height has been recorded yet.
     */
    int m_rootViewVisibleHeight;//纪录根视图的显示高度
    private M_OnSoftKeyBoardChangeListener m_onSoftKeyBoardChangeListener;
    private View m_rootView;

    public M_SoftKeyBoardListener(M_BaseActivity ctx) {
        //获取decor
        m_rootView = ctx.getWindow().getDecorView();//decorview是window中的最顶层view，可以从window中通过getDecorView获取到decorview。
        //通过setContentView设置的布局的顶部就是以decorview的顶部为基准,高度为除去通知栏下来的内容高度
        m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取当前界面可视部分
                m_rootView.getWindowVisibleDisplayFrame(rect);
                //获取可视部分的高度
                int displayHeight = rect.height();
                System.out.println("" + displayHeight);
                //第一次只记录高度,之后判断高度变化

                if (m_rootViewVisibleHeight == 0) {
                    m_rootViewVisibleHeight = displayHeight;
                    return;
                } else {
                    if (m_rootViewVisibleHeight == displayHeight) {
                        return;
                    }
                }
                //根视图显示高度变小超过200，可以看作软键盘显示了
                if (m_rootViewVisibleHeight - displayHeight > 200) {
                    if (m_onSoftKeyBoardChangeListener != null) {
                        m_onSoftKeyBoardChangeListener.m_keyBoardShow(m_rootViewVisibleHeight - displayHeight);

                    }
                    // The baseline only moves after a report. Changes of 200 or less keep the old
                    // baseline, so small changes add up until together they pass 200.
                    m_rootViewVisibleHeight = displayHeight;
                    return;
                }
                //根视图显示高度变大超过200，可以看作键盘隐藏了
                if (displayHeight - m_rootViewVisibleHeight > 200) {
                    if (m_onSoftKeyBoardChangeListener != null) {
                        m_onSoftKeyBoardChangeListener.m_keyBoardHide(displayHeight - m_rootViewVisibleHeight);
                    }
                    m_rootViewVisibleHeight = displayHeight;
                    return;
                }

            }
        });
    }

    /**
     * Private, so the callback can only be set through m_setListener.
     */
    private void setM_onSoftKeyBoardChangeListener(M_OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.m_onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    /**
     * Each call builds a new watcher and adds another layout listener to the activity's decor
     * view.
     */
    public static void m_setListener(M_BaseActivity activity, M_OnSoftKeyBoardChangeListener listener) {
        M_SoftKeyBoardListener softKeyBoardListener = new M_SoftKeyBoardListener(activity);
        softKeyBoardListener.setM_onSoftKeyBoardChangeListener(listener);
    }

    public interface M_OnSoftKeyBoardChangeListener {
        void m_keyBoardShow(int height);

        void m_keyBoardHide(int height);
    }

}
