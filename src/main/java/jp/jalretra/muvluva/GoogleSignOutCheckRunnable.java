package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

class GoogleSignOutCheckRunnable implements Runnable {
    @Override
    public void run() {
        // Needs googlesigninclient already created by GoogleSignInCheckRunnable. It writes 1 while
        // still authenticated and -11324 otherwise.
        googlesigninclient.isAuthenticated().addOnCompleteListener(task -> {
            boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
            if (isAuthenticated) {
                googleResult = 1;
            } else {
                // ERR_GOOGLE_SIGNOUT_ERROR
                googleResult = -11324;
            }
        });
    }
}
