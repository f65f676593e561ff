/*
 * Tests muvluvaActivity's Drive app folder calls (list, write, read and sign-out) against
 * FakeDriveServer, whose Drive client is put into the activity's static driveservice field before
 * each test. Each call returns an int: 1 or a count on success, and a negative code naming the
 * step that failed. The tests check those codes together with the server's in-memory files.
 * Sign-out is checked against a proxied credential service whose answer each test chooses.
 */
package jp.jalretra.muvluva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.credentials.ClearCredentialStateException;
import android.credentials.IClearCredentialStateCallback;
import android.credentials.ICredentialManager;
import android.os.Looper;

import com.google.api.services.drive.model.File;

import java.lang.reflect.Proxy;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: cloud save in the Drive app folder, against an in-memory Drive server. */
@RunWith(RobolectricTestRunner.class)
public class DriveAppFolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FakeDriveServer server = new FakeDriveServer();
    private muvluvaActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(muvluvaActivity.class).setup().get();
        // The field is static, so it is replaced after every setup; every Drive call in a test
        // then goes to this test's in-memory server.
        ReflectionHelpers.setStaticField(muvluvaActivity.class, "driveservice", server.client());
    }

    /**
     * Writes content to a new temporary file and returns its path, which is what the write calls
     * upload from.
     */
    private String local(String content) throws Exception {
        return Files.writeString(tmp.newFile().toPath(), content).toString();
    }

    private File saved(String name) {
        // Uses the same id scheme as the server's creates, "file" plus the current count, so ids
        // stay distinct as long as each file is put before the next one is made.
        return new File().setId("file" + server.files.size()).setName(name).setParents(List.of("appDataFolder"));
    }

    @Test
    public void writeCreatesThenUpdatesOneFileThatListingCounts() throws Exception {
        assertEquals(1, muvluvaActivity.writeToGoogleDriveAppFolder("save.dat", local("first")));
        // The second write of the same name must update and not create, leaving one file that
        // holds the newer content.
        assertEquals(1, muvluvaActivity.writeToGoogleDriveAppFolder("save.dat", local("second")));

        assertEquals(1, server.files.size());
        File file = server.files.values().iterator().next();
        assertEquals("save.dat", file.getName());
        assertEquals("second", server.contents.get(file.getId()));
        assertEquals(1, muvluvaActivity.getListGoogleDriveAppFolder("save.dat"));
        assertEquals(0, muvluvaActivity.getListGoogleDriveAppFolder("other.dat"));
    }

    @Test
    public void readDownloadsTheNewestFileOfThatName() throws Exception {
        // Both files have a name with a quote and a backslash, which the listing query must
        // escape. Because put gives each later call a later modified time, the second file is the
        // newer one and is the one that should be read.
        server.put(saved("Tom's \\save"), "older");
        server.put(saved("Tom's \\save"), "newer");
        Path out = tmp.getRoot().toPath().resolve("out.dat");

        assertEquals(1, muvluvaActivity.readFromGoogleDriveAppFolder("Tom's \\save", out.toString()));
        assertEquals("newer", Files.readString(out));
        // A name with no file gives the not-found code.
        assertEquals(-11326, muvluvaActivity.readFromGoogleDriveAppFolder("never.dat", out.toString()));
    }

    @Test
    public void serverErrorsGiveTheCodeOfTheStepThatFailed() throws Exception {
        String path = local("data");
        server.put(saved("old.dat"), "old");

        // failing is a regex over "METHOD path". Failing the listing GET makes list, write and
        // read all fail with the same code, because each of them lists first.
        server.failing = "GET /drive/v3/files";
        assertEquals(-11325, muvluvaActivity.getListGoogleDriveAppFolder("old.dat"));
        assertEquals(-11325, muvluvaActivity.writeToGoogleDriveAppFolder("old.dat", path));
        assertEquals(-11325, muvluvaActivity.readFromGoogleDriveAppFolder("old.dat", path));
        // With listing working, a new name fails at the POST of a create and an existing name
        // fails at the PATCH of an update, so the two write paths report different codes.
        server.failing = "POST .*";
        assertEquals(-11328, muvluvaActivity.writeToGoogleDriveAppFolder("new.dat", path));
        server.failing = "PATCH .*";
        assertEquals(-11329, muvluvaActivity.writeToGoogleDriveAppFolder("old.dat", path));
        // This pattern needs an id after files/, so the listing still succeeds and only the
        // download fails.
        server.failing = "GET /drive/v3/files/.*";
        assertEquals(-11327, muvluvaActivity.readFromGoogleDriveAppFolder("old.dat", path));
    }

    /** Plays the device's credential service: clearCredentialState succeeds, or fails with errorType. */
    private void answerClearCredentialState(String errorType) {
        // Swaps the platform CredentialManager's service field for a proxy, so
        // clearCredentialState is answered in the test process. The proxy takes the callback from
        // the second argument and answers it at once.
        ReflectionHelpers.setField(activity.getSystemService(android.credentials.CredentialManager.class), "mService",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ICredentialManager.class},
                        (proxy, method, args) -> {
                            IClearCredentialStateCallback callback = (IClearCredentialStateCallback) args[1];
                            if (errorType == null) {
                                callback.onSuccess();
                            } else {
                                callback.onError(errorType, "test");
                            }
                            return null;
                        }));
    }

    @Test
    public void signOutForgetsTheDriveClientAndTheAccountThenClearsCredentials() {
        muvluvaActivity.googleaccountid = "player@example.test";
        answerClearCredentialState(null);
        muvluvaActivity.doSignOutGoogleForAppFolder();
        // The looper is idled so the result of clearing credentials is delivered before
        // googleResult is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ReflectionHelpers.getStaticField(muvluvaActivity.class, "driveservice"));
        assertNull(muvluvaActivity.googleaccountid);
        assertEquals(1, muvluvaActivity.getGoogleResult());
        // With driveservice gone, a listing gives the same code as a failed listing.
        assertEquals(-11325, muvluvaActivity.getListGoogleDriveAppFolder("save.dat"));

        answerClearCredentialState(ClearCredentialStateException.TYPE_UNKNOWN);
        muvluvaActivity.doSignOutGoogleForAppFolder();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed clear leaves a different result code than a successful one.
        assertEquals(-11324, muvluvaActivity.getGoogleResult());
    }
}
