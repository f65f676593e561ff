/*
 * Countdown used on devices without a 64-bit ABI. On each tick it posts the toast runnable to the
 * main looper, and when time runs out it posts the runnable that finishes the activity. Each post
 * creates a new main-looper Handler.
 */
package jp.jalretra.muvluva;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

// 32bit に対して warning を出すタイマー
public class Bit32WarningTimer extends CountDownTimer {
    final muvluvaActivity owner;

    Bit32WarningTimer(muvluvaActivity a, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = a;
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Bit32WarningToastRunnable(this));
    }

    @Override
    public void onFinish() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Bit32WarningFinishRunnable(this));
    }
}
