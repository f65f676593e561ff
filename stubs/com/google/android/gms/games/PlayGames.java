/*
 * Stand-in for Play Games v2 (com.google.android.gms.games), which no registry here serves. Only
 * the members that the app calls. No player is signed in until a test's own call to
 * GamesSignInClient.signIn(); until then every call fails. A signed-in player's best scores are
 * kept in memory for the process.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class PlayGames {
    static boolean signedIn = false;
    static final Map<String, Long> bestScores = new HashMap<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    /** The failed task that every call gives while no player is signed in. */
    static <T> Task<T> notSignedIn() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
