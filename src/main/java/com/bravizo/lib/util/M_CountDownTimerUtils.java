/*
 * Runs a countdown on a TextView: on each tick it blocks clicks and shows the remaining whole
 * seconds in gray, and when the count ends it restores the prompt text and makes the view
 * clickable again.
 */
package com.bravizo.lib.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class M_CountDownTimerUtils extends CountDownTimer {

    /**
     * May be null, in which case both callbacks do nothing.
     */
    private TextView mTextView;

    /**
     *
     * @param textView 传入的TextView
     * @param millisInFuture     倒计时的时间
     * @param countDownInterval  间隔时间
     */
    public M_CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(mTextView != null) {
            mTextView.setClickable(false);
            String suffix = "s";
            // Integer division truncates, so 59999 ms shows as "59s".
            String text = millisUntilFinished / 1000 + suffix;
            mTextView.setText(text); //设置倒计时时间
            SpannableString spannableString = new SpannableString(mTextView.getText().toString());   //获取按钮上的文字
            ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
            // The gray span covers the whole text, because the text is just the number and the
            // suffix.
            spannableString.setSpan(span, 0,text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mTextView.setText(spannableString);
        }
    }

    @Override
    public void onFinish() {
        if(mTextView != null) {
            mTextView.setText("获取验证码");
            mTextView.setClickable(true);//重新获得点击
        }
    }
}
