package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import com.google.android.gms.games.PlayGames;

/**
 * Reads authentication state into googleResult: 1 when signed in, ERR_GOOGLE_SIGNIN_ERROR
 * otherwise. The client is created once and then reused.
 */
class GoogleSignInCheckRunnable implements Runnable {
    @Override
    public void run() {
        if (googlesigninclient == null) {
            googlesigninclient = PlayGames.getGamesSignInClient(activity);
        }
        googlesigninclient.isAuthenticated().addOnCompleteListener(task -> {
            // A failed task counts as not authenticated; the short-circuit skips getResult, which
            // would throw on failure.
            boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
            if (isAuthenticated) {
                setGoogleConnectionStatus(1);
                googleResult = 1;
            } else {
                googleResult = ERR_GOOGLE_SIGNIN_ERROR;
            }
        });
    }
}
