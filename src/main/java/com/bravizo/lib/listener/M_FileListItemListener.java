/*
 * Implements swipe-to-reveal for one list row. Dragging left slides the row to expose a right-hand
 * button, and dragging right slides it back. A touch that never moved is reported as a click with
 * the row position. Open or closed state lives in the listener, so each row needs its own
 * instance. TranslateAnimation with fill-after only draws the row shifted, and onTouch returns
 * false so events still reach other handlers.
 */
package com.bravizo.lib.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class M_FileListItemListener implements View.OnTouchListener {

    int m_p;
    View m_file_item_right_btn;
    float m_startX = 0;
    /**
     * Set once a drag passes 5 pixels in the allowed direction; on release it chooses between
     * snapping and reporting a click.
     */
    boolean m_isMove = false;
    boolean m_isOpen = false;
    M_FileListListenerCallBack m_callback;

    public M_FileListItemListener(int p, View file_item_right_btn, M_FileListListenerCallBack callback) {
        this.m_p = p;
        this.m_file_item_right_btn = file_item_right_btn;
        this.m_callback = callback;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The open offset equals the button width, which is 0 until the button has been laid out.
        int rightWidth = m_file_item_right_btn.getWidth();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            m_startX = event.getRawX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = event.getRawX() - m_startX;

            // An open row rests at -rightWidth, so the drag is added to that offset: with width
            // 200 and a drag of +30, the row is drawn at -170.
            if (m_isOpen) {
                if (moveX > 0 && Math.abs(moveX) > 5) {
                    m_isMove = true;
                    m_translate(v, moveX - rightWidth, moveX - rightWidth, 0);
                }
            } else {
                if (moveX < 0 && Math.abs(moveX) > 5) {
                    m_isMove = true;
                    m_translate(v, moveX, moveX, 0);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float moveX = event.getRawX() - m_startX;

            if (m_isMove) {
                if (m_isOpen) {
                    if (moveX > 0 && Math.abs(moveX) > 5) {
                        m_isMove = true;

                        // The snap threshold is half the button width using integer division, so
                        // width 200 gives 100. A right drag of 60 returns the row to -200 and it
                        // stays open, while a drag of 150 closes it to 0.
                        if (Math.abs(moveX) < rightWidth / 2) {
                            m_translate(v, moveX - rightWidth, -rightWidth, 200);
                        } else {
                            m_translate(v, moveX - rightWidth, 0, 200);
                            m_isOpen = false;
                        }
                    } else {
                        m_translate(v, -rightWidth, -rightWidth, 0);
                    }
                } else {
                    // The closed case mirrors this: with width 200, a drag of -60 snaps back to 0,
                    // and a drag of -150 animates to -200 and marks the row open.
                    if (moveX < 0 && Math.abs(moveX) > 5) {
                        m_isMove = true;
                        if (Math.abs(moveX) < rightWidth / 2) {
                            m_translate(v, moveX, 0, 200);
                        } else {
                            m_translate(v, moveX, -rightWidth, 200);
                            m_isOpen = true;
                        }
                    } else {
                        m_translate(v, 0, 0, 0);
                    }
                }
                m_isMove = false;
            } else {
                // Reached only when no drag passed 5 pixels, so a small jitter still counts as a
                // click.
                m_callback.m_onItemClick(m_p);
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel snaps the same way as release, but it never reports a click and leaves the
            // row where it is when the drag was too small.
            float moveX = event.getRawX() - m_startX;

            if (m_isOpen) {
                if (moveX > 0 && Math.abs(moveX) > 5) {
                    m_isMove = true;
                    if (Math.abs(moveX) < rightWidth / 2) {
                        m_translate(v, moveX - rightWidth, -rightWidth, 200);
                    } else {
                        m_translate(v, moveX - rightWidth, 0, 200);
                        m_isOpen = false;
                    }
                }
            } else {
                if (moveX < 0 && Math.abs(moveX) > 5) {
                    m_isMove = true;
                    if (Math.abs(moveX) < rightWidth / 2) {
                        m_translate(v, moveX, 0, 200);
                    } else {
                        m_translate(v, moveX, -rightWidth, 200);
                        m_isOpen = true;
                    }
                }
            }
            m_isMove = false;

        }

        return false;
    }

    /**
     * Animates horizontally between absolute pixel offsets over d milliseconds, and d of 0 jumps
     * at once. Fill-after keeps the final offset drawn after the animation ends.
     */
    public void m_translate(View view, float fromXDelta, float toXDelta, int d) {
        android.view.animation.Animation anim = new TranslateAnimation(
                android.view.animation.Animation.ABSOLUTE, fromXDelta,
                android.view.animation.Animation.ABSOLUTE, toXDelta,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(d);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    public interface M_FileListListenerCallBack {
        void m_onItemClick(int p);
    }

}
