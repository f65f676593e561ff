/*
 * Calls setFullScreen on every system UI visibility change, restoring immersive mode once the
 * system bars have appeared.
 */
package jp.jalretra.muvluva;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final muvluvaActivity owner;

    SystemUiVisibilityListener(muvluvaActivity a) {
        owner = a;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        owner.setFullScreen();
    }
}
