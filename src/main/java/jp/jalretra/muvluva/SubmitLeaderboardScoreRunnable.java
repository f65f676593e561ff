/*
 * Submits value to leaderboard key only when it beats the player's current all-time public score.
 * The outcome is recorded per key in SharedPreferences through setLeaderBoardStatus, which
 * updateLeaderBoardStatus reads back. The status is 3 after a successful immediate submit, and 4
 * when the stored connection status is 0, the score lookup fails or the submit fails.
 * setLeaderBoardScore posts this to the UI thread and returns 0 before any of it happens.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

class SubmitLeaderboardScoreRunnable implements Runnable {
    final String key;
    final int value;

    SubmitLeaderboardScoreRunnable(String k, int v) {
        key = k;
        value = v;
    }

    @Override
    public void run() {
        // With status 0 no request is sent at all; 4 is recorded at once.
        if (getGoogleConnectionStatus() == 0) {
            addLog("not connected");
            setLeaderBoardStatus(key, 4);
            return;
        }
        PlayGames.getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(key, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(@Nullable AnnotatedData<LeaderboardScore> result) {
                        // 0 is the baseline when the player has no score, so any positive value is
                        // submitted, while 0 or a negative value is not.
                        int rawScore = 0;
                        // the score is null while the player has none on this leaderboard
                        if (result != null && result.get() != null) {
                            // getRawScore is a long; the cast keeps the low 32 bits, so a stored
                            // 3000000000 compares as -1294967296.
                            rawScore = (int) result.get().getRawScore();
                        }
                        // only submit when the new value beats the stored score
                        if (value > rawScore) {
                            // With a stored 500, value 501 reaches this call. Value 500 does not,
                            // and then no status is written for key, so it keeps whatever it held
                            // before.
                            PlayGames.getLeaderboardsClient(activity).submitScoreImmediate(key, value)
                                    .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                                        @Override
                                        public void onSuccess(@NonNull ScoreSubmissionData scoreSubmissionData) {
                                            setLeaderBoardStatus(key, 3);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            setLeaderBoardStatus(key, 4);
                                        }
                                    })
                            ;
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        setLeaderBoardStatus(key, 4);
                    }
                })
        ;
    }
}
