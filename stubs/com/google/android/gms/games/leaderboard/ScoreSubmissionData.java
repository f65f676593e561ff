/* Stand-in for Play Games v2's ScoreSubmissionData (see games.PlayGames): the app reads none of it. */
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
}
