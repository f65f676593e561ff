/*
 * Opens the Play Games achievements screen. Once the client returns the intent, the activity
 * records REQUEST_GOOGLE_ACHIEVEMENT and starts the intent for a result. A failed intent request
 * opens no screen.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnSuccessListener;

class ShowAchievementsRunnable implements Runnable {
    @Override
    public void run() {
        PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                addLog("showAchievement success");
                activity.setActivityRequestCode(REQUEST_GOOGLE_ACHIEVEMENT);
                activity.startActivityForResult(intent, REQUEST_GOOGLE_ACHIEVEMENT);
            }
        });
    }
}
