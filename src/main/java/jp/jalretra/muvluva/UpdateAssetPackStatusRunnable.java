/*
 * Issues the pack-state query for requestIndex on the UI thread and then sets
 * assetpackupdatestatus to 2. If the query throws, the status stays 1.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

class UpdateAssetPackStatusRunnable implements Runnable {
    final int requestIndex;

    UpdateAssetPackStatusRunnable(int r) {
        requestIndex = r;
    }

    @Override
    public void run() {
        try {
            updateAssetPackStatus_l(requestIndex);
            // 2 means the query was issued; its answer arrives later through
            // AssetPackStatesCompleteListener.
            assetpackupdatestatus = 2;
        } catch (Exception e) {
        }
    }
}
