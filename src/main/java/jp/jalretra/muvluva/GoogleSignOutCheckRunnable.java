package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

class GoogleSignOutCheckRunnable implements Runnable {
    @Override
    public void run() {
        // Needs googlesigninclient already created by GoogleSignInCheckRunnable. It writes 1 while
        // still authenticated and ERR_GOOGLE_SIGNOUT_ERROR otherwise.
        googlesigninclient.isAuthenticated().addOnCompleteListener(task -> {
            boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
            if (isAuthenticated) {
                googleResult = 1;
            } else {
                googleResult = ERR_GOOGLE_SIGNOUT_ERROR;
            }
        });
    }
}
