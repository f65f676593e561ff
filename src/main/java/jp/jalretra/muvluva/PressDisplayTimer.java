/*
 * Back-key timer started by dispatchKeyEvent. Each tick sets displayed, and the finish clears
 * pressed and displayed, so the next back press can start a new timer.
 */
package jp.jalretra.muvluva;

import android.os.CountDownTimer;

class PressDisplayTimer extends CountDownTimer {
    final muvluvaActivity owner;

    PressDisplayTimer(muvluvaActivity a, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = a;
    }

    @Override
    public void onTick(long l) {
        owner.displayed = true;
    }

    @Override
    public void onFinish() {
        owner.pressed = false;
        owner.displayed = false;
    }
}
