/*
 * Drives muvluvaActivity's static Play Games calls under Robolectric against the stub Play Games
 * classes, and checks the codes the activity stores or reports back to the engine. Two separate
 * switches shape each case: the stub's sign-in state, changed with GamesSignInClient.signIn() and
 * signOut(), and the activity's own connection status, set with setGoogleConnectionStatus. Each
 * call that may finish later is followed by idle(), so that work queued on the main looper runs
 * before results are read. Engine callbacks are checked as strings through EngineCalls.mark() and
 * since().
 */
package jp.jalretra.muvluva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 to 12: Play Games sign-in state, achievements and leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private muvluvaActivity activity;
    private GamesSignInClient games;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the static calls below
        // have a live activity to act on.
        activity = Robolectric.buildActivity(muvluvaActivity.class).setup().get();
        games = PlayGames.getGamesSignInClient(activity);
        // Sign-in state lives in a static field of the stub PlayGames, so it is cleared here;
        // otherwise a test that signed in could leave the next one signed in.
        games.signOut();
    }

    private static void idle() {
        // Runs every task queued on the main looper; the tests call it after each activity call so
        // that any work posted there has finished before they read results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() {
        games.signIn();
        // Turns both switches on: the stub has a player and the activity holds status 1. Tests
        // then turn one of them off to reach the failure or not-connected paths.
        muvluvaActivity.setGoogleConnectionStatus(1);
    }

    @Test
    public void signInCheckGivesOneWhenSignedInAndAnErrorWhenNot() {
        muvluvaActivity.doSignInGoogle();
        idle();
        assertEquals(-11323, muvluvaActivity.getGoogleResult());
        assertEquals(0, muvluvaActivity.getGoogleConnectionStatus());

        // Once the stub has a player, the same check gives 1 and sets the connection status to 1
        // by itself, with no call to setGoogleConnectionStatus.
        games.signIn();
        muvluvaActivity.doSignInGoogle();
        idle();
        assertEquals(1, muvluvaActivity.getGoogleResult());
        assertEquals(1, muvluvaActivity.getGoogleConnectionStatus());
    }

    @Test
    public void signOutCheckGivesItsErrorOnceSignedOut() {
        games.signIn();
        muvluvaActivity.doSignInGoogle();
        idle();

        games.signOut();
        muvluvaActivity.doSignOutGoogle();
        // The status drops to 0 at once, before idling, while the sign-out result -11324 is there
        // only after the looper runs.
        assertEquals(0, muvluvaActivity.getGoogleConnectionStatus());
        idle();
        assertEquals(-11324, muvluvaActivity.getGoogleResult());
    }

    @Test
    public void unlockStoresThreeWhenConnectedAndFourOtherwise() {
        games.signIn();
        // The stub is signed in but the activity's status is 0, so the unlock is refused before
        // Play Games is reached and 4 is stored.
        muvluvaActivity.setGoogleConnectionStatus(0);
        muvluvaActivity.unlockAchievement("first");
        idle();
        assertEquals("not connected: Play Games is not called", 4, muvluvaActivity.updateAchievementStatus("first"));

        connect();
        muvluvaActivity.unlockAchievement("first");
        idle();
        assertEquals(3, muvluvaActivity.updateAchievementStatus("first"));

        // The status stays 1 from connect() but the stub is signed out, so the unlock reaches Play
        // Games, fails and also stores 4. A fresh id keeps the earlier 3 for "first" out of the
        // way.
        games.signOut();
        muvluvaActivity.unlockAchievement("second");
        idle();
        assertEquals("the unlock failed", 4, muvluvaActivity.updateAchievementStatus("second"));
    }

    @Test
    public void achievementsScreenStartsWithItsRequestCode() {
        connect();
        // An empty id is enough here. The started intent's request code and the activity's private
        // activityRequestCode_, read by reflection, must both be 1003.
        muvluvaActivity.showAchievement("");
        idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        int recorded = ReflectionHelpers.getField(activity, "activityRequestCode_");
        assertEquals(1003, recorded);
    }

    @Test
    public void onlyABetterScoreIsSubmitted() throws Exception {
        connect();
        // The first score on a board is submitted and stores 3.
        muvluvaActivity.setLeaderBoardScore("board", 1200);
        idle();
        assertEquals(3, muvluvaActivity.updateLeaderBoardStatus("board"));

        // The status is reset to 0 so the next call's effect shows: 1000 is below the stored best
        // of 1200, so nothing is submitted and the status stays 0.
        muvluvaActivity.setLeaderBoardStatus("board", 0);
        muvluvaActivity.setLeaderBoardScore("board", 1000);
        idle();
        assertEquals(0, muvluvaActivity.updateLeaderBoardStatus("board"));

        // The stub keeps the maximum in any case, so reading 1200 here does not by itself prove
        // that 1000 was skipped; the status check above does that.
        long mark = EngineCalls.mark();
        muvluvaActivity.getLeaderBoardScoreRequest("board");
        idle();
        assertEquals(List.of("onGetLeaderBoardScoreRequestResult(1, 1200)"), EngineCalls.since(mark));
    }

    @Test
    public void loadingReportsNoScoreFailureAndNotConnected() throws Exception {
        connect();
        long mark = EngineCalls.mark();
        // Three loads of a board with no score, each reporting score 0. Signed in gives -2; stub
        // signed out while the status is still 1 gives -3, as the load fails; status 0 gives -1
        // without reaching Play Games.
        muvluvaActivity.getLeaderBoardScoreRequest("empty");
        idle();
        games.signOut();
        muvluvaActivity.getLeaderBoardScoreRequest("empty");
        idle();
        muvluvaActivity.setGoogleConnectionStatus(0);
        muvluvaActivity.getLeaderBoardScoreRequest("empty");
        idle();
        assertEquals(List.of("onGetLeaderBoardScoreRequestResult(-2, 0)", "onGetLeaderBoardScoreRequestResult(-3, 0)",
                "onGetLeaderBoardScoreRequestResult(-1, 0)"), EngineCalls.since(mark));
    }

    @Test
    public void boardScreenStartsWithItsRequestCode() {
        connect();
        muvluvaActivity.showLeaderBoardScore("board");
        idle();
        // The leaderboard screen uses 1004, kept apart from the achievements screen's 1003.
        assertEquals(1004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
