/*
 * Opens the Play Games screen of leaderboard key. When the client returns the intent, the activity
 * records REQUEST_GOOGLE_LEADERBOARD and starts it for a result. If getting the intent fails, no
 * screen opens, and showLeaderBoardScore has already returned 0.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnSuccessListener;

class ShowLeaderboardRunnable implements Runnable {
    final String key;

    ShowLeaderboardRunnable(String k) {
        key = k;
    }

    @Override
    public void run() {
        PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(key).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                addLog("showLeaderBoardScore success");
                activity.setActivityRequestCode(REQUEST_GOOGLE_LEADERBOARD);
                activity.startActivityForResult(intent, REQUEST_GOOGLE_LEADERBOARD);
            }
        });
    }
}
