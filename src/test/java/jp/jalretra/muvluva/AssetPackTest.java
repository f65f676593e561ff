/*
 * Tests that muvluvaActivity's asset pack calls and AssetPackStatesCompleteListener report pack
 * states to the engine as setObbProgress2 calls. Each check marks the engine call log, triggers
 * one report, and compares only the lines written since that mark. The listener is fed hand-built
 * AssetPackStates, so each status and error code can be checked without any download taking place.
 */
package jp.jalretra.muvluva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: asset packs, fetched, cancelled and reported to the engine. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackTest {

    @Before
    public void setUp() {
        // Each test starts from a freshly set-up activity, since the static asset pack calls below
        // are made with one running.
        Robolectric.buildActivity(muvluvaActivity.class).setup();
    }

    /**
     * Marks the log, asks for the status of the pack at index, then idles the main looper so that
     * anything posted to it reaches the engine before the log is read; without the idle the list
     * could still be empty.
     */
    private static List<String> statusUpdate(int index) throws Exception {
        long mark = EngineCalls.mark();
        muvluvaActivity.updateAssetPackStatus(index);
        shadowOf(Looper.getMainLooper()).idle();
        return EngineCalls.since(mark);
    }

    @Test
    public void fetchedPackReportsCompleted() throws Exception {
        muvluvaActivity.startDownloadAssetPack(0);
        // After a fetch, index 0 is expected to report 100 as its last argument and to leave
        // assetpackupdatestatus at 2.
        assertEquals(List.of("setObbProgress2(0, 4, 0, 0, 100)"), statusUpdate(0));
        assertEquals(2, muvluvaActivity.assetpackupdatestatus);
    }

    @Test
    public void cancelIsSentForThePacksName() throws Exception {
        muvluvaActivity.cancelDownloadAssetPack(2);
        // The cancel is checked at the manager under the name pack01d, so the test also pins which
        // pack name index 2 maps to.
        AssetPackStates states = muvluvaActivity.getAssetPackManager().getPackStates(List.of("pack01d")).getResult();
        assertEquals(AssetPackStatus.CANCELED, states.packStates().get("pack01d").status());
        assertEquals(List.of("setObbProgress2(2, 6, 0, 0, 0)"), statusUpdate(2));
    }

    /**
     * Builds a state for pack00m with the chosen status and error code but fixed progress of 50 of
     * 200 bytes at 25 percent, so the tests can tell which outcomes pass these numbers through and
     * which replace them.
     */
    private static AssetPackState state(int status, int errorCode) {
        return new AssetPackState() {
            public String name() {
                return "pack00m";
            }

            public int status() {
                return status;
            }

            public int errorCode() {
                return errorCode;
            }

            public long bytesDownloaded() {
                return 50;
            }

            public long totalBytesToDownload() {
                return 200;
            }

            public int transferProgressPercentage() {
                return 25;
            }
        };
    }

    /** What the engine gets for pack 1 when the manager answers with these states. */
    private static List<String> reported(Map<String, AssetPackState> map) throws Exception {
        long mark = EngineCalls.mark();
        // The listener for pack00m at index 1 is completed with an already finished task, so no
        // manager is involved and the report is written before onComplete returns.
        new AssetPackStatesCompleteListener("pack00m", 1).onComplete(Tasks.forResult(new AssetPackStates() {
            public Map<String, AssetPackState> packStates() {
                return map;
            }
        }));
        return EngineCalls.since(mark);
    }

    @Test
    public void failuresMapToTheirCodes() throws Exception {
        // FAILED with a network error and FAILED with the unrecognised code -99 get different
        // codes, and both report 0, 1, 0 in place of the progress; FAILED with NO_ERROR and
        // UNKNOWN keep 50, 200, 25.
        assertEquals(List.of("setObbProgress2(1, -11345, 0, 1, 0)"),
                reported(Map.of("pack00m", state(AssetPackStatus.FAILED, AssetPackErrorCode.NETWORK_ERROR))));
        assertEquals(List.of("setObbProgress2(1, -11344, 0, 1, 0)"),
                reported(Map.of("pack00m", state(AssetPackStatus.FAILED, -99))));
        assertEquals(List.of("setObbProgress2(1, -11351, 50, 200, 25)"),
                reported(Map.of("pack00m", state(AssetPackStatus.FAILED, AssetPackErrorCode.NO_ERROR))));
        assertEquals(List.of("setObbProgress2(1, -11352, 50, 200, 25)"),
                reported(Map.of("pack00m", state(AssetPackStatus.UNKNOWN, AssetPackErrorCode.NO_ERROR))));
        // An empty map, in which pack00m is missing, gets its own code with the same 0, 1, 0
        // progress.
        assertEquals(List.of("setObbProgress2(1, -11353, 0, 1, 0)"), reported(Map.of()));
    }
}
