/* Stand-in for Play Games v2's LeaderboardScore (see games.PlayGames): the player's score. */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rawScore;

    public LeaderboardScore(long rawScore) {
        this.rawScore = rawScore;
    }

    public long getRawScore() {
        return rawScore;
    }
}
