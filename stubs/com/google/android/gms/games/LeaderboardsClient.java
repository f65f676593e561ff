/*
 * Stand-in for Play Games v2's leaderboards client (see PlayGames). Each board keeps the best
 * score submitted to it, in memory; a board's screen is an intent that the caller starts.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    LeaderboardsClient() {
    }

    /**
     * This stub ignores span and collection and gives the board's one kept best; the real client
     * loads the score for the asked span and collection.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        if (!PlayGames.signedIn) {
            return PlayGames.notSignedIn();
        }
        Long best = PlayGames.bestScores.get(leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(best == null ? null : new LeaderboardScore(best)));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        if (!PlayGames.signedIn) {
            return PlayGames.notSignedIn();
        }
        PlayGames.bestScores.merge(leaderboardId, score, Math::max);
        return Tasks.forResult(new ScoreSubmissionData());
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!PlayGames.signedIn) {
            return PlayGames.notSignedIn();
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
