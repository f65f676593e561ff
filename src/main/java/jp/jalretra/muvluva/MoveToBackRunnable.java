/*
 * Moves the activity's task to the background without finishing it; setBackGround posts this
 * runnable.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

class MoveToBackRunnable implements Runnable {
    @Override
    public void run() {
        activity.moveTaskToBack(true);
    }
}
