/*
 * Listener registered with the asset pack manager by initAssetPackManager. It keeps the activity
 * that created it as owner.
 */
package jp.jalretra.muvluva;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

class AssetPackStateListener implements AssetPackStateUpdateListener {
    final muvluvaActivity owner;

    AssetPackStateListener(muvluvaActivity a) {
        owner = a;
    }

    @Override
    public void onStateUpdate(AssetPackState assetPackState) {
    }
}
