/*
 * Receives the Credential Manager result requested by doSignInGoogleForAppFolder. From a Google ID
 * token credential it stores the account id, then asks the authorization client for the Drive
 * app-data scope. The outcome lands in the shared googleResult. It becomes 1 once
 * initializeGoogleDrive has built the Drive service, or a negative code on failure. It stays 0
 * while a consent screen is open; onActivityResult settles that case under REQUEST_AUTHORIZE.
 */
package jp.jalretra.muvluva;

import static jp.jalretra.muvluva.muvluvaActivity.*;

import android.app.PendingIntent;
import android.content.IntentSender;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.Scope;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.DriveScopes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CredentialResultCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    /**
     * Server client id decoded in doSignInGoogleForAppFolder, the same one requested in the
     * GetGoogleIdOption. It becomes the audience list of the token verifier.
     */
    final String webClientId;

    CredentialResultCallback(String id) {
        webClientId = id;
    }

    @Override
    public void onResult(GetCredentialResponse result) {
        addLog("getCredentialAsync onResult");
        // Only a CustomCredential of the Google ID token type goes on; any other credential ends
        // with ERR_GOOGLE_SIGNIN_ERROR.
        Credential credential = result.getCredential();

        if (credential instanceof CustomCredential) {
            addLog("getCredentialAsync CustomCredential");
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                addLog("getCredentialAsync getGoogleId");
                // createFrom reads the ID token fields out of the credential's data bundle. The
                // token string itself is only checked for null and logged.
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential)credential).getData());
                GsonFactory factory = new GsonFactory();
                NetHttpTransport transport = new NetHttpTransport();
                GoogleIdTokenVerifier verifier = (new GoogleIdTokenVerifier.Builder(transport, factory)).setAudience(Arrays.asList(webClientId)).build();
                String idTokenString = googleIdTokenCredential.getIdToken();
                if (idTokenString != null) {
                    addLog("getCredentialAsync idTokenString received");
                } else {
                    addLog("getCredentialAsync idTokenString null");
                }
                // Stored before authorization starts, so it holds the account id even if
                // authorization fails afterwards; doSignOutGoogleForAppFolder sets it back to
                // null.
                googleaccountid = googleIdTokenCredential.getId();
                try {
                    // Initialize Google Drive API

                    List<Scope> requestedScopes = new ArrayList<>();
                    // DRIVE_APPDATA limits access to the appDataFolder space that
                    // getListGoogleDriveAppFolder, readFromGoogleDriveAppFolder and
                    // writeToGoogleDriveAppFolder work in.
                    requestedScopes.add(new Scope(DriveScopes.DRIVE_APPDATA));

                    AuthorizationRequest authRequest = AuthorizationRequest.builder()
                        .setRequestedScopes(requestedScopes)
                        .build();

                    // authorize is asynchronous: onResult returns at once, and the listeners write
                    // googleResult later on the main thread. The surrounding try only sees
                    // exceptions thrown while building or sending the request.
                    Identity.getAuthorizationClient(activity).authorize(authRequest)
                        .addOnSuccessListener(
                            (authorizationResult) -> {
                                // A resolution means the user still has to grant consent.
                                // googleResult is not set on this path, and the consent UI's
                                // outcome arrives through REQUEST_AUTHORIZE.
                                if (authorizationResult.hasResolution()) {
                                    // Access needs to be granted by the user
                                    addLog("create pending intent");
                                    PendingIntent pendingIntent = authorizationResult.getPendingIntent();
                                    try {
                                        // Stored so that onSaveInstanceState keeps the pending
                                        // request code if the activity is recreated while the
                                        // consent screen is up.
                                        activity.setActivityRequestCode(REQUEST_AUTHORIZE);
                                        activity.startIntentSenderForResult(
                                                pendingIntent.getIntentSender(),
                                                REQUEST_AUTHORIZE,
                                                null,
                                                0,
                                                0,
                                                0,
                                                null);
                                    } catch (IntentSender.SendIntentException e) {
                                        addLog("can't start Authorization UI: " + e.getLocalizedMessage());
                                    }
                                } else {
                                    // Access already granted, continue with user action
                                    initializeGoogleDrive(authorizationResult);
                                    // Written only after initializeGoogleDrive returns, so a
                                    // caller that sees 1 finds driveservice already built.
                                    googleResult = 1;
                                }
                            })
                        .addOnFailureListener(
                            (e) -> {
                                addLog("Authorization failed " + e.getLocalizedMessage());
                                // A failed authorization request leaves driveservice as it was and
                                // reports ERR_GOOGLE_IDENTITY_AUTH_CLIENT_ERROR.
                                googleResult = ERR_GOOGLE_IDENTITY_AUTH_CLIENT_ERROR;
                            });
                } catch (Exception e) {
                    addLog("sign in error 0 " + e.toString());
                    googleResult = ERR_GOOGLE_SIGNIN_ERROR;
                }
            } else {
                addLog("sign in error at getting google id token");
                googleResult = ERR_GOOGLE_SIGNIN_ERROR;
            }

        } else {
            addLog("sign in error at instance");
            googleResult = ERR_GOOGLE_SIGNIN_ERROR;
        }
    }

    @Override
    public void onError(GetCredentialException e) {
        // Credential Manager failures, such as a cancelled picker, become
        // ERR_GOOGLE_GET_CREDENTIAL_ERROR.
        noticeException_l("getCredentialAsync onError", e.toString());
        googleResult = ERR_GOOGLE_GET_CREDENTIAL_ERROR;
    }

}
