/*
 * Carries a URL string to the UI thread, where openWebUrl_l opens it with an ACTION_VIEW intent.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

class OpenWebUrlRunnable implements Runnable {
    final String instr;

    OpenWebUrlRunnable(String i) {
        instr = i;
    }

    @Override
    public void run() {
        openWebUrl_l(instr);
    }
}
