/*
 * Sets FLAG_KEEP_SCREEN_ON so the window keeps the screen awake; setEnableSleep(false) posts it.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import android.view.WindowManager;

class KeepScreenOnRunnable implements Runnable {
    @Override
    public void run() {
        activityInstance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
