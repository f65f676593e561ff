/*
 * Requests the download of one asset pack through AssetPackManager.fetch, naming it with
 * getAssetPackName_l from packIndex. startDownloadAssetPack posts this to the UI thread after
 * setting that index in dlpackstartflags. Exceptions are logged with noticeException_l and not
 * rethrown.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import com.google.android.play.core.assetpacks.AssetPackManager;

import java.util.ArrayList;
import java.util.List;

class FetchAssetPackRunnable implements Runnable {
    final int packIndex;
    final AssetPackManager assetPackManager;

    FetchAssetPackRunnable(int p, AssetPackManager a) {
        packIndex = p;
        assetPackManager = a;
    }

    @Override
    public void run() {
        try {
            // Get the asset pack names.
            List<String> packNames = new ArrayList<String>();
            String assetPackName = getAssetPackName_l(packIndex);
            addLogBoot("assetPackManager fetch " + assetPackName);
            packNames.add(assetPackName);
            assetPackManager.fetch(packNames);
        } catch (Exception e) {
            noticeException_l("exception at startDownloadAssetPack", e);
        }
    }
}
