/*
 * Fetches the player's all-time public score on leaderboard key and reports it through the native
 * onGetLeaderBoardScoreRequestResult(result, value). The results are 1 with the raw score, -1 when
 * the stored connection status is 0, -2 when there is no score and -3 when the request fails. In
 * every case except 1 the value is 0. getLeaderBoardScoreRequest posts it to the UI thread.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

class LoadLeaderboardScoreRunnable implements Runnable {
    final String key;

    LoadLeaderboardScoreRunnable(String k) {
        key = k;
    }

    @Override
    public void run() {
        // Reads the status kept in SharedPreferences: GoogleSignInCheckRunnable writes 1,
        // doSignOutGoogle writes 0, and a fresh install reads as 0. No request is sent in that
        // case.
        if (muvluvaActivity.getGoogleConnectionStatus() == 0) {
            addLog("not connected");
            onGetLeaderBoardScoreRequestResult(-1, 0);
            return;
        }
        PlayGames.getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(key,
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(@Nullable AnnotatedData<LeaderboardScore> result) {
                        // the score is null while the player has none on this leaderboard
                        if (result != null && result.get() != null) {
                            // getRawScore returns a long and the cast keeps the low 32 bits, so a
                            // score of 3000000000 would arrive as -1294967296.
                            onGetLeaderBoardScoreRequestResult(1, (int) result.get().getRawScore());
                        } else {
                            onGetLeaderBoardScoreRequestResult(-2, 0);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onGetLeaderBoardScoreRequestResult(-3, 0);
                    }
                });
    }
}
