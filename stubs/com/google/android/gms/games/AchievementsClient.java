/*
 * Stand-in for Play Games v2's achievements client (see PlayGames). An unlock succeeds for a
 * signed-in player; the achievements screen is an intent that the caller starts.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public Task<Void> unlockImmediate(String id) {
        if (!PlayGames.signedIn) {
            return PlayGames.notSignedIn();
        }
        return Tasks.forResult(null);
    }

    public Task<Intent> getAchievementsIntent() {
        if (!PlayGames.signedIn) {
            return PlayGames.notSignedIn();
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

}
