/*
 * Carries text to the UI thread, where setClipboardString_l puts it on the clipboard as plain
 * text.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

class SetClipboardRunnable implements Runnable {
    final String instr;

    SetClipboardRunnable(String i) {
        instr = i;
    }

    @Override
    public void run() {
        setClipboardString_l(instr);
    }
}
