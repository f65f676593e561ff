/*
 * Stand-in for Play Games v2's sign-in client (see PlayGames). signIn() signs the player in at
 * once, with no screen; signOut() exists only in this stand-in, for tests.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.signedIn = true;
        return isAuthenticated();
    }

    public void signOut() {
        PlayGames.signedIn = false;
    }
}
