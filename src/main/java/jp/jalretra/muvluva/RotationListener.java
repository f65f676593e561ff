/*
 * Forwards every orientation change to refreshOrientation, which tells the engine only when the
 * screen rotation differs. onResume enables it; onPause disables it.
 */
package jp.jalretra.muvluva;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 端末の回転を感知する Listener
 */
class RotationListener extends OrientationEventListener {
    final muvluvaActivity owner;

    RotationListener(muvluvaActivity a, Context context, int rate) {
        super(context, rate);
        owner = a;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        owner.refreshOrientation();
    }
}
