/*
 * Finishes the static activity. Bit32WarningTimer posts this to the main looper when its countdown
 * ends.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

class Bit32WarningFinishRunnable implements Runnable {
    final Bit32WarningTimer timer;

    Bit32WarningFinishRunnable(Bit32WarningTimer t) {
        timer = t;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
