/* Stand-in for Play Games v2's ScoreSubmissionData (see games.PlayGames): the board submitted to. */
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    private final String leaderboardId;

    public ScoreSubmissionData(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

}
