/*
 * Drives a countdown on a verification-code button: each tick disables the TextView, shows the
 * remaining whole seconds with the digits in red on the pressed background, and the finish
 * callback restores the retry text, clickability and normal background.
 */
package com.braratec.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.braratec.R;

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;

    /**
     * The caller must still call start(); both durations are in milliseconds.
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, so 59999 ms remaining shows "59秒".
        mTextView.setText(millisUntilFinished / 1000 + "秒");
        mTextView.setBackgroundResource(R.drawable.shape_verify_btn_press);
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Colours the first two characters red: for "59秒" that is "59", for "5秒" the whole text;
        // "N秒" always has at least two characters, so the span end never exceeds the length.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(R.drawable.shape_verify_btn_normal);
    }
}
