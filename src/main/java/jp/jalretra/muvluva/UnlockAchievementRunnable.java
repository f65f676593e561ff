/*
 * Unlocks achievement key at once through Play Games and records the result per key in
 * SharedPreferences with setAchievementStatus. The status is 3 on success and 4 on failure, or
 * when the stored connection status is 0, in which case no request is sent.
 * updateAchievementStatus reads the value back; unlockAchievement posts this runnable to the UI
 * thread.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import androidx.annotation.NonNull;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

class UnlockAchievementRunnable implements Runnable {
    final String key;

    UnlockAchievementRunnable(String k) {
        key = k;
    }

    @Override
    public void run() {
        if (muvluvaActivity.getGoogleConnectionStatus() == 0) {
            addLog("not connected");
            setAchievementStatus(key, 4);
            return;
        }
        PlayGames.getAchievementsClient(activity).unlockImmediate(key)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        addLog("unlockImmediate onSuccess");
                        setAchievementStatus(key, 3);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        addLog("unlockImmediate onFailure: " + e.toString());
                        setAchievementStatus(key, 4);
                    }
                });
    }
}
