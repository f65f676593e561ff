/*
 * Shows a long toast on the static activity saying 32-bit mode is unsupported. The text is
 * Japanese when the default locale's language is "ja" and English otherwise.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import android.widget.Toast;

import java.util.Locale;

class Bit32WarningToastRunnable implements Runnable {
    final Bit32WarningTimer timer;

    Bit32WarningToastRunnable(Bit32WarningTimer t) {
        timer = t;
    }

    @Override
    public void run() {
        String message;
        if (Locale.getDefault().getLanguage().equals("ja")) {
            message = "このアプリは32bitモードをサポートしていません";
        } else {
            message = "This app does not support 32bit mode.";
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
