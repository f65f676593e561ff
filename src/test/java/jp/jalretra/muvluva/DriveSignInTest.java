/*
 * Tests the stages of Google sign-in for the Drive app folder: the request to Credential Manager,
 * CredentialResultCallback's handling of the response, the consent activity result, and building
 * the Drive client from an authorization result. Each stage reports through the static
 * muvluvaActivity.googleResult. setUp resets it to 0 along with googleaccountid, so 0 means no
 * answer yet and any other value is an outcome code.
 */
package jp.jalretra.muvluva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.api.services.drive.Drive;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Job 13: Google sign-in for the Drive app folder. No test reaches Google's servers. */
@RunWith(RobolectricTestRunner.class)
public class DriveSignInTest {
    private ActivityController<muvluvaActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(muvluvaActivity.class).setup();
        // These fields are static and outlive the activity; a value left by an earlier test would
        // make awaitResult return at once.
        muvluvaActivity.googleResult = 0;
        muvluvaActivity.googleaccountid = null;
    }

    /** Runs the main looper until googleResult is set; Play services answer from their own thread. */
    private static void awaitResult() throws InterruptedException {
        // Makes up to 200 rounds of 50 ms, about 10 seconds, and idles the main looper each round
        // so callbacks posted to it run. It stops early once the result is nonzero; if time runs
        // out, the caller's assert fails.
        for (int i = 0; i < 200 && muvluvaActivity.getGoogleResult() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void signInAsksCredentialManagerWithTheEngineDecodedClientId() throws Exception {
        // The result is set nonzero first, so the 0 checked afterwards shows that starting sign-in
        // reset it. The log should also show exactly one decodeClientId call.
        muvluvaActivity.googleResult = -11323;
        long mark = EngineCalls.mark();
        muvluvaActivity.doSignInGoogleForAppFolder();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("decodeClientId(...)"), EngineCalls.since(mark));
        assertEquals("pending: this host's credential service never answers", 0, muvluvaActivity.getGoogleResult());
    }

    @Test
    public void googleIdTokenSetsTheAccountAndAsksForAuthorization() throws Exception {
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId("player@example.test").setIdToken("token").build();
        // The callback is driven directly; the account id is expected to come from the
        // credential's id.
        new CredentialResultCallback("client").onResult(new GetCredentialResponse(credential));
        awaitResult();
        assertEquals("player@example.test", muvluvaActivity.googleaccountid);
        assertEquals("authorization fails here: no Play services", -11356, muvluvaActivity.getGoogleResult());
    }

    @Test
    public void otherCredentialsAndErrorsGiveTheirCodes() {
        CredentialResultCallback callback = new CredentialResultCallback("client");
        // A password credential is not a Google ID token and gives -11323, while
        // NoCredentialException through onError gives -11355.
        callback.onResult(new GetCredentialResponse(new PasswordCredential("user", "secret")));
        assertEquals(-11323, muvluvaActivity.getGoogleResult());
        callback.onError(new NoCredentialException());
        assertEquals(-11355, muvluvaActivity.getGoogleResult());
    }

    @Test
    public void consentAnswerThatCannotBeReadGivesTheAuthorizationError() {
        // Request code 1006 with RESULT_OK but an empty intent carries no readable authorization
        // result.
        controller.get().onActivityResult(1006, Activity.RESULT_OK, new Intent());
        assertEquals(-11356, muvluvaActivity.getGoogleResult());
    }

    @Test
    public void driveClientSendsTheAccessToken() throws Exception {
        // An authorization result with only an access token is used. The list request is then
        // built without being sent, and its Authorization header must carry the token as a Bearer
        // value.
        muvluvaActivity.initializeGoogleDrive(new AuthorizationResult(null, "access-token", null, List.of(), null, null));
        Drive drive = ReflectionHelpers.getStaticField(muvluvaActivity.class, "driveservice");
        assertEquals(List.of("Bearer access-token"),
                drive.files().list().buildHttpRequest().getHeaders().get("Authorization"));
    }
}
