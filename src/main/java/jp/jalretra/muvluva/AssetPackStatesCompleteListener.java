/*
 * Turns the answer to one getPackStates request into a single setObbProgress2 call for the engine.
 * The pack's error code is first mapped onto the app's ERR_ASSETPACK_ codes. An error is reported
 * with current 0, total 1 and percent 0. A pack with no error passes on its Play status with byte
 * counts and percentage, except that UNKNOWN and FAILED become their own negative codes.
 * updateAssetPackStatus_l creates one listener per request, holding the name and index it queried.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

class AssetPackStatesCompleteListener implements OnCompleteListener<AssetPackStates> {
    /**
     * Key looked up in the returned packStates map; it has to be the name that was passed to
     * getPackStates, or the lookup yields null.
     */
    final String assetPackName;
    /**
     * Index into obbfilelist, passed back unchanged as the first argument of every setObbProgress2
     * call so the engine knows which pack a report is about.
     */
    final int index;

    AssetPackStatesCompleteListener(String n, int i) {
        assetPackName = n;
        index = i;
    }

    @Override
    public void onComplete(Task<AssetPackStates> task) {
        // A failed task makes getResult throw. A pack name missing from the map gives null and
        // then a NullPointerException. Both go to the catch and report
        // ERR_ASSETPACK_UPDATE_OS_EXCEPTION.
        try {
            // Obtain the current asset pack state.
            AssetPackState assetPackState = task.getResult().packStates().get(assetPackName);
            int status = assetPackState.status();
            int errcode = assetPackState.errorCode();
            addLogBoot("assetPackState index = " + index  + " status = " + status + " errcode = " + errcode);
            int errorcodetranslate = ERR_ASSETPACK_INTERNAL_ERROR;
            // Error codes not listed below keep the default ERR_ASSETPACK_INTERNAL_ERROR; only
            // NO_ERROR maps to 0.
            switch (errcode) {
                case AssetPackErrorCode.NO_ERROR:
                    errorcodetranslate = 0;
                    break;
                case AssetPackErrorCode.APP_UNAVAILABLE:
                    errorcodetranslate = ERR_ASSETPACK_API_UNAVAILABLE;
                    break;
                case AssetPackErrorCode.PACK_UNAVAILABLE:
                    errorcodetranslate = ERR_ASSETPACK_PACK_UNAVAILABLE;
                    break;
                case AssetPackErrorCode.INVALID_REQUEST:
                    errorcodetranslate = ERR_ASSETPACK_INVALID_REQUEST;
                    break;
                case AssetPackErrorCode.DOWNLOAD_NOT_FOUND:
                    errorcodetranslate = ERR_ASSETPACK_DOWNLOAD_NOT_FOUND;
                    break;
                case AssetPackErrorCode.API_NOT_AVAILABLE:
                    errorcodetranslate = ERR_ASSETPACK_API_NOT_AVAILABLE;
                    break;
                case AssetPackErrorCode.ACCESS_DENIED:
                    errorcodetranslate = ERR_ASSETPACK_ACCESS_DENIED;
                    break;
                case AssetPackErrorCode.NETWORK_ERROR:
                    errorcodetranslate = ERR_ASSETPACK_NETWORK_ERROR;
                    break;
                case AssetPackErrorCode.INSUFFICIENT_STORAGE:
                    errorcodetranslate = ERR_ASSETPACK_INSUFFICIENT_STORAGE;
                    break;
                case AssetPackErrorCode.PLAY_STORE_NOT_FOUND:
                    errorcodetranslate = ERR_ASSETPACK_PLAY_STORE_NOT_FOUND;
                    break;
                case AssetPackErrorCode.NETWORK_UNRESTRICTED:
                    errorcodetranslate = ERR_ASSETPACK_NETWORK_UNRESTRICTED;
                    break;
                case AssetPackErrorCode.APP_NOT_OWNED:
                    errorcodetranslate = ERR_ASSETPACK_API_NOT_OWNED;
                    break;
                case AssetPackErrorCode.INTERNAL_ERROR:
                    errorcodetranslate = ERR_ASSETPACK_INTERNAL_ERROR;
                    break;
            }
            // NO_ERROR maps to 0 and every other code maps to a negative value, so this test
            // separates failures from progress. For example, PACK_UNAVAILABLE gives
            // ERR_ASSETPACK_PACK_UNAVAILABLE (-11347) and takes this branch.
            if (errorcodetranslate < 0) {
                setObbProgress2(index, errorcodetranslate, 0, 1, 0);
            } else {
                // Both byte counts are long, and the casts keep only the low 32 bits. A pack of
                // 3221225472 bytes would be reported as -1073741824.
                int total = (int) assetPackState.totalBytesToDownload();
                int current = (int) assetPackState.bytesDownloaded();
                int per = assetPackState.transferProgressPercentage();
                addLogBoot("setObbProgress2 index = " + index  + " status = " + status + " err = " + errcode
                        + " current/total = " + current + "/" + total + " per " + per);
                // UNKNOWN and FAILED are reported as negative codes, so the engine sees them as
                // errors even though the error code was NO_ERROR.
                if (status == AssetPackStatus.UNKNOWN) {
                    setObbProgress2(index, ERR_ASSETPACK_UPDATE_STATE_UNKNOWN, current, total, per);
                } else if (status == AssetPackStatus.FAILED) {
                    setObbProgress2(index, ERR_ASSETPACK_UPDATE_STATE_FAILED, current, total, per);
                } else {
                    // Any other status reaches the engine as Play's own AssetPackStatus value,
                    // with the real byte counts and percentage.
                    setObbProgress2(index, status, current, total, per);
                }
            }
        } catch (Exception e) {
            // Any exception here is reported and ends as ERR_ASSETPACK_UPDATE_OS_EXCEPTION for this
            // index.
            noticeException_l("exception at updateAssetPackStatus code", e);
            setObbProgress2(index, ERR_ASSETPACK_UPDATE_OS_EXCEPTION, 0, 1, 0);
        }
    }
}
