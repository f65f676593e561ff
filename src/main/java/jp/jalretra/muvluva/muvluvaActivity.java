/*
 * Main activity that hosts the native engine on a VulkanView and connects it to Android services.
 * The engine reaches Java through static methods that use the static activity set in onCreate.
 * Most of them post small Runnable classes to the UI thread for Play Games, asset packs, the
 * clipboard, the browser and screen flags. Results return through native callbacks, shared static
 * fields such as googleResult and assetpackupdatestatus, or per-key statuses in SharedPreferences
 * that the update methods read back. Drive app-folder sign-in and file transfer, and local
 * notification storage for AlarmReceiver, also live here.
 */
package jp.jalretra.muvluva;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.exceptions.ClearCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.lorretor.fzgui.GuiExternalAPI;
import jp.co.lorretor.fzgui.GuiManager;

import np.dcc.protect.EntryPoint;

///////////////////////////////////////////
//　スマッシュネイティブアクティビティクラス
//
public class muvluvaActivity extends Activity {

    static {
        EntryPoint.stub(8);
        // Runs once when the class loads, before any native method here can be called; it loads
        // libnative-activity, which provides those methods.
        System.loadLibrary("native-activity");
    }

    /**
     * Relative path "/Android/obb/", built from File.separator.
     */
    @SuppressLint("SdCardPath")
    public final static String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;

    // ここにAndroidアプリの名称を入れて下さい。
    private static final String appid = "jp.jalretra.muvluva";

    private static final String sdcardpath = "/Android/data/jp.jalretra.muvluva/";

    private static final int ThisVersionNum = 0;

    private static final String appflyer_devkey = "";
    private static final String appsflyerTestModeKey = "appsflyertestmodekey";

    // ＜SharedPreferences のキー＞
    private static final String achievementStatusKey = "googleplayachievementkey";
    /**
     * Prefix for per-key status entries; for key "abc" the status is stored under
     * "googleplayleaderboardkeyabc". achievementStatusKey is used the same way.
     */
    private static final String leaderboardStatusKey = "googleplayleaderboardkey";
    private static final String leaderboardValueKey = "googleplayleaderboardval";
    /**
     * Holds 1 or 0 for the Play Games connection; missing reads as 0, which is treated as not
     * connected.
     */
    private static final String connectionStatusKey = "googleconnection";
    private static final String googlePlayerKey = "googleplayer";

    ///////////////////////
    // activityのrequest code
    // ＜請求元　活性化依頼コード＞
    private static final int REQUEST_GALLERY = 1001;
    private static final int REQUEST_GOOGLE_SIGNIN = 1002;
    static final int REQUEST_GOOGLE_ACHIEVEMENT = 1003;
    static final int REQUEST_GOOGLE_LEADERBOARD = 1004;
    private static final int REQUEST_GOOGLE_SIGNIN_GAME_ONLY = 1005;
    /**
     * The only request code onActivityResult acts on; the answer of the Drive consent screen
     * arrives under it.
     */
    static final int REQUEST_AUTHORIZE = 1006;

    ////////////////////////////////////////////////////////////////////
    // ＜ネイティブアプリ　エラーコード＞
    static final int ERR_GOOGLE_SIGNIN_ERROR = -11323;
    static final int ERR_GOOGLE_SIGNOUT_ERROR = -11324;
    private static final int ERR_GOOGLE_FILELIST_ERROR = -11325;
    private static final int ERR_GOOGLE_FILE_NOT_FOUND = -11326;
    private static final int ERR_GOOGLE_FILE_READ_ERROR = -11327;
    private static final int ERR_GOOGLE_FILE_CREATE_ERROR = -11328;
    private static final int ERR_GOOGLE_FILE_UPDATE_ERROR = -11329;
    private static final int ERR_GOOGLE_SIGNIN_CANCELED = -11330;
    private static final int ERR_GOOGLE_SIGNIN_UNKNOWN = -11331;
    private static final int ERR_GOOGLE_CANNOT_GET_PLAYERID = -11332;

    private static final int ERR_ASSETPACK_GOOGLE_PLAY_STORE_ERROR = -11336;
    static final int ERR_ASSETPACK_ACCESS_DENIED = -11337;
    static final int ERR_ASSETPACK_API_NOT_AVAILABLE = -11338;
    static final int ERR_ASSETPACK_API_NOT_OWNED = -11339;
    static final int ERR_ASSETPACK_API_UNAVAILABLE = -11340;
    static final int ERR_ASSETPACK_DOWNLOAD_NOT_FOUND = -11341;
    static final int ERR_ASSETPACK_INSUFFICIENT_STORAGE = -11342;
    static final int ERR_ASSETPACK_INVALID_REQUEST = -11343;
    static final int ERR_ASSETPACK_INTERNAL_ERROR = -11344;
    static final int ERR_ASSETPACK_NETWORK_ERROR = -11345;
    static final int ERR_ASSETPACK_NETWORK_UNRESTRICTED = -11346;
    static final int ERR_ASSETPACK_PACK_UNAVAILABLE = -11347;
    static final int ERR_ASSETPACK_PLAY_STORE_NOT_FOUND = -11348;
    /**
     * These three codes come from AssetPackStatesCompleteListener and do not map an
     * AssetPackErrorCode.
     */
    static final int ERR_ASSETPACK_UPDATE_STATE_FAILED = -11351;
    static final int ERR_ASSETPACK_UPDATE_STATE_UNKNOWN = -11352;
    static final int ERR_ASSETPACK_UPDATE_OS_EXCEPTION = -11353;

    // ＜ネイティブアプリ　runtimeエラーコード＞
    static final int ERR_GOOGLE_GET_CREDENTIAL_ERROR = -11355;
    static final int ERR_GOOGLE_IDENTITY_AUTH_CLIENT_ERROR = -11356;

    /////////////////////////////////////////////////////////////////
    // ＜ゲーム機器の画面回転状態＞
    private static final int OrientationPortrait = 0;
    private static final int OrientationPortraitUpsideDown = 1;
    private static final int OrientationLandscapeLeft = 2;
    private static final int OrientationLandscapeRight = 3;

    /**
     * -1 matches none of the four orientation values, so the first refreshOrientation after
     * onCreate always calls setDeviceOrientation.
     */
    private static final int defaultorientation = -1;
    /**
     * Last orientation sent to the engine. It is static, so it outlives one activity instance;
     * onCreate resets it.
     */
    private static int rotateMode;

    private OrientationEventListener orientationListener_;

    // ＜リクエストコード＞
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 0x46490000;
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 0x46490001;

    // ＜外部インスタンス＞
    public static muvluvaActivity activity;

    // ＜エントリ＞
    VulkanView view;
    /**
     * Set to the same instance as activity in onCreate; the keep-screen-on runnables use this
     * reference.
     */
    static muvluvaActivity activityInstance;

    // ＜フラグ＞
    boolean pressed = false;
    /**
     * Set on each PressDisplayTimer tick and cleared when that timer finishes, together with
     * pressed.
     */
    boolean displayed = false;
    private boolean adjustinitialized = false;
    /**
     * Holds the most recent PressDisplayTimer that dispatchKeyEvent started.
     */
    private CountDownTimer keyEventTimer;

    /**
     * Last request code set with setActivityRequestCode; onSaveInstanceState stores it and
     * restoreInstance reads it back after recreation.
     */
    private int activityRequestCode_ = 0;
    private boolean backKeyEnable_ = true;

    // ＜フルスクリーン＞
    boolean isFullScreenDecided_ = false;
    boolean isFullScreenEnabled_ = false;

    private GuiExternalAPI guiexternalapi_ = null;

    private boolean multiwindowmode_ = false;

    private boolean cameraPermissionRequested = false;

    private static boolean verboselog = false;

    private static final boolean useobb = true;

    private static final String notificationKey = "notification";
    /**
     * Name of the stored string set of scheduled notification tags, and the prefix of each tag's
     * keys in setLocalNotification.
     */
    private static final String notificationSaveKey = "notificationsv";
    private static final String permissionCheckKey = "permissioncheck";


    private static int obbfilecount = 1;

    /**
     * Indexed by the pack index the engine passes in; each named entry starts with a separator and
     * ends in ".bin", which getAssetPackName_l strips to get the pack name.
     */
    private static String[] obbfilelist = new String[]{"/pack00d.bin", "/pack00m.bin", "/pack01d.bin", "/pack01m.bin",
            "/smash_dont_delete.bin", ""};

    private static char[] srckeys = "SRCKEY_PLACEHOLDER".toCharArray();


    /**
     * titles, bodies, soundpaths and durations are parallel arrays filled by
     * setLocalNotificationData and read by setLocalNotification. Entries from an earlier, longer
     * sequence can remain past the current one, but only the first index items are read.
     */
    private String[] titles = null;
    private String[] bodies = null;
    private String[] soundpaths = null;
    private int[] durations = null;

    /**
     * In-memory set of scheduled tags as strings, merged with and copied to the
     * notificationSaveKey set in setLocalNotification, and emptied by clearLocalNotificationAll.
     */
    private Set<String> uidlist = new HashSet<>();


    private static boolean assetpackmanger_getpackstate_called = false;

    private static final int assetpackmaxcount = 50;
    /**
     * One flag per pack index, set by startDownloadAssetPack and cleared by
     * cancelDownloadAssetPack. An index of 50 or more throws ArrayIndexOutOfBoundsException before
     * anything is posted.
     */
    private static boolean[] dlpackstartflags = new boolean[50];
    private static int[] assetfilesizelist = null;
    /**
     * 1 after updateAssetPackStatus posts its runnable and 2 once that runnable has issued the
     * query.
     */
    static int assetpackupdatestatus = 0;
    /**
     * Null until initAssetPackManager runs in onCreate; getAssetPackManager returns it unchanged.
     */
    private static AssetPackManager assetpackmanagerInstance;

    private static Application me;

    /**
     * 0 while an operation is pending, 1 on success and a negative ERR_ code on failure. Each
     * sign-in and sign-out entry point resets it to 0, and callbacks on the main thread write the
     * result that getGoogleResult returns.
     */
    static int googleResult = 0;

    /**
     * Created on first use by GoogleSignInCheckRunnable. GoogleSignOutCheckRunnable uses it
     * without creating it, so a sign-in check has to run first.
     */
    static GamesSignInClient googlesigninclient = null;

    private native void Start();

    private void sendBroadcastActivation(boolean activated) {
        // Tells AlarmReceiver whether the app is in front; nothing is posted while it is.
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.ID_COM, AlarmReceiver.COMMAND_NONE);
        // Sent as an int: onResume passes 1 and onPause 0.
        intent.putExtra(AlarmReceiver.ID_ACTIVATE, activated ? 1 : 0);
        sendBroadcast(intent);
    }

    // ＜マナーモード　おまもり＞
    private static boolean isMannerMode_ = true;

    /**
     * Starts true and reflects the ringer mode from the first updateMannerMode onward, which
     * setRingerReceiver triggers during onCreate.
     */
    public static boolean isMannerMode() {
        return isMannerMode_;
    }

    IntentFilter filter;
    /**
     * Null when no ringer receiver is registered; unsetRingerReceiver relies on this.
     */
    EventReceiver receiver;

    /**
     * Registered by setRingerReceiver for ringer-mode changes; each one recomputes isMannerMode_.
     */
    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                addLog("*** onReceive()");
                updateMannerMode();
            }
        }
    }

    public static native void getDisplayCutout();

    public static boolean isNotSupported() {
        // A device with no 64-bit ABI cannot run the engine.
        return Build.SUPPORTED_64_BIT_ABIS.length == 0;
    }

    public native void showApplicationSettingDiaglog();

    // allows functions outside activity class could use it.
    public static native void showApplicationSettingDiaglog_l();

    public static native void startImageGalleryStatic();

    public native void startImageGallery();

    protected native boolean onActivityResultImageGallery(int requestCode, int resultCode, Intent data);

    /**
     * Both overloads log at error level under the tag "smash"; this one adds the exception's stack
     * trace, the other only joins its text.
     */
    public static void noticeException_l(String log, Exception e) {
        Log.e("smash", log, e);
    }

    public static void noticeException_l(String log, String message) {
        Log.e("smash", log + " : " + message);
    }

    private native boolean selectImageFile(String title, int requestCode);

    public native void onCloseImageGallery(int start, String path, int length);

    // allows functions outside activity class could use it.
    public static void openWebUrl(String str) {
        // Callable from any thread: the work is posted, and openWebUrl_l does it on the UI thread.
        activity.runOnUiThread(new OpenWebUrlRunnable(str));
    }

    public static void openWebUrl_l(final String str) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
    }

    private static native String decodeClientId(final String src);

    private static final String voosh6shaiNoid_ = "cpHVUb2gE8Bu3hAis2goFeYkXaHxZWj5eYrrGsVKitABC5CsshODq4FLmjhnUILqKGxzTh1mQ/bGuEFWVxV0IRZKniUJYMRhukD2wzFjCuI=";

    private native void onActivityResultGoogleSignIn(int requestCode, int resultCode, Intent data);

    /**
     * Google Drive REST API, Data Connector, これらにアクセスするためのオブジェクト
     */
    private static Drive driveservice = null;

    public static void doSignInGoogle() {
        // Reset first so that a caller polling getGoogleResult waits for the runnable's 1 or error
        // code.
        googleResult = 0;
        activity.runOnUiThread(new GoogleSignInCheckRunnable());
    }

    /**
     * Returns 0 when nothing was ever stored, so a fresh install counts as not connected.
     */
    public static int getGoogleConnectionStatus() {
        return getPref(activity).getInt(connectionStatusKey, 0);
    }

    public static void setGoogleConnectionStatus(int status) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPref(activity).edit().putInt(connectionStatusKey, status).commit();
    }

    static void initializeGoogleDrive(AuthorizationResult authorizationResult) {
        // Every Drive request carries the access token that the authorization granted.
        final String accessToken = authorizationResult.getAccessToken();
        // Replaces any earlier service; the callers set googleResult to 1 only after this returns.
        driveservice = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer " + accessToken))
                .setApplicationName(appid)
                .build();
    }

    public static int getGoogleResult() {
        return googleResult;
    }

    static String googleaccountid = null;

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void doSignInGoogleForAppFolder() {
        googleResult = 0;
        // The stored string goes through native decodeClientId. The result is both the server
        // client id requested in the ID token and the audience passed to CredentialResultCallback.
        String webClientId = decodeClientId(voosh6shaiNoid_);
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setServerClientId(webClientId)
                .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();
        // Returns at once; with no cancellation signal, the callback runs later on the main
        // executor and sets googleResult.
        CredentialManager.create(activity).getCredentialAsync(activity, request, null,
                activity.getMainExecutor(), new CredentialResultCallback(webClientId));
    }

    public static void doSignOutGoogleForAppFolder() {
        googleResult = 0;
        // Cleared before the credential state, so any Drive call after this throws on the null
        // service. getListGoogleDriveAppFolder then reports ERR_GOOGLE_FILELIST_ERROR, even if the
        // clearing fails.
        driveservice = null;
        googleaccountid = null;
        CredentialManager.create(activity).clearCredentialStateAsync(new ClearCredentialStateRequest(), null,
                activity.getMainExecutor(), new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        googleResult = 1;
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        addLog("clearCredentialStateAsync onError " + e);
                        googleResult = ERR_GOOGLE_SIGNOUT_ERROR;
                    }
                });
    }

    public static void doSignOutGoogle() {
        // Dropping the stored status to 0 first makes the achievement and leaderboard runnables
        // stop sending requests at once; the runnable then only checks the Play Games
        // authentication state.
        setGoogleConnectionStatus(0);
        googleResult = 0;
        activity.runOnUiThread(new GoogleSignOutCheckRunnable());
    }

    // The Drive calls below run on the engine's thread and block until the server answers.
    public static int writeToGoogleDriveAppFolder(String fileName, String content) {
        // Lists first to choose between update and create; a negative count is an error code and
        // is returned as is.
        int count = getListGoogleDriveAppFolder(fileName);
        if (count < 0) {
            return count;
        }
        // content is a local file path whose bytes are uploaded, not the data itself.
        FileContent media = new FileContent("application/octet-stream", new File(content));
        if (count > 0) {
            try {
                // When several files share the name, element 0 of the newest-first list is
                // overwritten and older duplicates stay untouched.
                driveservice.files().update(filelist.get(0).getId(), null, media).execute();
            } catch (Exception e) {
                addLog("writeToGoogleDriveAppFolder update " + e);
                return ERR_GOOGLE_FILE_UPDATE_ERROR;
            }
        } else {
            // New files go into appDataFolder, the space the DRIVE_APPDATA scope grants.
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                    .setName(fileName)
                    .setParents(Collections.singletonList("appDataFolder"));
            try {
                // setFields("id") keeps the response to the new file's id.
                driveservice.files().create(metadata, media).setFields("id").execute();
            } catch (Exception e) {
                addLog("writeToGoogleDriveAppFolder create " + e);
                return ERR_GOOGLE_FILE_CREATE_ERROR;
            }
        }
        // 1 means success for all three Drive methods; failures return the negative ERR_GOOGLE_
        // codes.
        return 1;
    }

    public static int readFromGoogleDriveAppFolder(String fileName, String content) {
        int count = getListGoogleDriveAppFolder(fileName);
        if (count < 0) {
            return count;
        }
        if (count == 0) {
            return ERR_GOOGLE_FILE_NOT_FOUND;
        }
        // content is the local destination path; FileOutputStream creates or truncates it before
        // the download starts, and try-with-resources closes it on every path.
        try (FileOutputStream out = new FileOutputStream(content)) {
            driveservice.files().get(filelist.get(0).getId()).executeMediaAndDownloadTo(out);
        } catch (Exception e) {
            addLog("readFromGoogleDriveAppFolder " + e);
            return ERR_GOOGLE_FILE_READ_ERROR;
        }
        return 1;
    }

    public static int getListGoogleDriveAppFolder(String fileName) {
        // Backslashes are escaped before quotes so the backslash added in front of a quote is not
        // doubled again. For example, "a'b" becomes "a\'b"; in the other order it would become
        // "a\\'b" and end the query string early.
        String name = fileName.replace("\\", "\\\\").replace("'", "\\'");
        try {
            // Only id, name and modifiedTime are requested; the comparator reads modifiedTime and
            // the callers use id.
            List<com.google.api.services.drive.model.File> files = driveservice.files().list()
                    .setSpaces("appDataFolder")
                    .setQ("name = '" + name + "'")
                    .setFields("files(id, name, modifiedTime)")
                    .execute()
                    .getFiles();
            files.sort(new FileModifiedTimeComparator());
            // filelist changes only on a successful listing; on failure the callers return the
            // negative code before touching the old list.
            filelist = files;
        } catch (Exception e) {
            addLog("getListGoogleDriveAppFolder " + e);
            return ERR_GOOGLE_FILELIST_ERROR;
        }
        // Number of files with exactly this name, 0 when none.
        return filelist.size();
    }

    /**
     * Result of the last successful listing; read and write use its element 0 right after listing.
     */
    private static List<com.google.api.services.drive.model.File> filelist = new ArrayList<>();

    public native void setDeviceOrientation(int orientation_platform);

    public native Display getDefaultDisplay();

    public native int getDeviceOrientation();

    public void refreshOrientation() {
        int mode;
        // ROTATION_0 and any other value fall to the default and count as portrait.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                mode = OrientationLandscapeLeft;
                break;
            case Surface.ROTATION_180:
                mode = OrientationPortraitUpsideDown;
                break;
            case Surface.ROTATION_270:
                mode = OrientationLandscapeRight;
                break;
            default:
                mode = OrientationPortrait;
                break;
        }
        // Only a change reaches the engine: two callbacks in a row at ROTATION_90 give a single
        // setDeviceOrientation(2).
        if (mode != rotateMode) {
            rotateMode = mode;
            setDeviceOrientation(mode);
        }
    }

    public native void onSetVulkanView(VulkanView v);

    public static native void terminateApp();

    public static native void dumpRegisteredLocalNotification();

    public static void clearLocalNotificationAll() {
        // The saved tag set is null when nothing was ever stored; afterwards both the in-memory
        // set and the stored set are cleared.
        AlarmReceiver.clearLocalNotificationAll(activity, getPref(activity).getStringSet(notificationSaveKey, null));
        activity.uidlist.clear();
        getPref(activity).edit().remove(notificationSaveKey).commit();
    }

    public static native void setDisplayCutout(float x1, float y1, float x2, float y2);

    public static native int getStorageBlockSize(String path);

    public static native int getStorageFreeBlock(String path);

    public static native String getSystemInfoString();

    public static void setLocalNotification(final int index, final long timer, final int tag, final int isrepeat) {
        // Saves the first index items of the sequence for uid tag, in the keys that
        // AlarmReceiver.commitLocalNotificationOne reads, then schedules it.
        muvluvaActivity a = activity;
        // Locks the same class object as any other code that synchronizes on AlarmReceiver.class,
        // so these writes do not interleave with it.
        synchronized (AlarmReceiver.class) {
            // For tag 7 the keys are "notificationsv7", "notificationsv7_time",
            // "notificationsv7_week" and so on.
            String key = notificationSaveKey + tag;
            SharedPreferences.Editor editor = AlarmReceiver.getPref(a).edit();
            editor.putInt(key, 1);
            editor.putLong(key + "_time", timer);
            editor.putInt(key + "_week", isrepeat);
            editor.putInt(key + "_" + AlarmReceiver.ID_DATACOUNT, index);
            // setLocalNotificationData must have filled items 0 to index-1 first; otherwise null
            // or short arrays make this loop throw.
            for (int i = 0; i < index; ++i) {
                editor.putString(key + AlarmReceiver.ID_TITLE + i, a.titles[i]);
                editor.putString(key + AlarmReceiver.ID_BODY + i, a.bodies[i]);
                editor.putString(key + "sound" + i, a.soundpaths[i]);
                editor.putInt(key + AlarmReceiver.ID_DURATION + i, a.durations[i]);
            }
            editor.commit();
            // Merges the stored set into the in-memory one first, so tags saved by an earlier run
            // are kept when the set is rewritten.
            a.uidlist.addAll(getPref(a).getStringSet(notificationSaveKey, new HashSet<>()));
            a.uidlist.add(Integer.toString(tag));
            // A fresh HashSet is stored, so later changes to uidlist do not alter the set handed
            // to SharedPreferences.
            getPref(a).edit().putStringSet(notificationSaveKey, new HashSet<>(a.uidlist)).commit();
        }
        // Scheduling happens after the lock is released, once every key for this tag has been
        // committed.
        AlarmReceiver.commitLocalNotificationOne(a, tag, true);
    }

    public static void setLocalNotificationData(final int index, final int tag, final String title, final String body, final String soundPath, final int badgeValue) {
        // Keeps item index of the sequence being built; badgeValue is the item's duration in ms.
        muvluvaActivity a = activity;
        // Grows the four arrays together to index+1 and keeps their contents: arrays of length 2
        // with index 4 become length 5, and slots 2 and 3 stay null or 0 until filled.
        if (a.titles == null || a.titles.length <= index) {
            int n = index + 1;
            a.titles = a.titles == null ? new String[n] : Arrays.copyOf(a.titles, n);
            a.bodies = a.bodies == null ? new String[n] : Arrays.copyOf(a.bodies, n);
            a.soundpaths = a.soundpaths == null ? new String[n] : Arrays.copyOf(a.soundpaths, n);
            a.durations = a.durations == null ? new int[n] : Arrays.copyOf(a.durations, n);
        }
        a.titles[index] = title;
        a.bodies[index] = body;
        a.soundpaths[index] = soundPath;
        a.durations[index] = badgeValue;
    }

    private native void checkPermissionAvailable(final String permission);

    public native void onRestoreMainActivity();

    public native void setHwInfo(String deviceplatform, String cpuname, String glinfo, String extensions);

    public static native int getCurrentLanguage();

    private static native String getCPU_ABI_Legacy();

    public native void setAndroidUseTmpDir();

    public static native String getSaveFilePath(Context me);

    /**
     * Every stored status, key and notification entry here lives in one private preferences file
     * named after appid.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(appid, Context.MODE_PRIVATE);
    }

    public native void setWorkDir(String path);

    public native void suspend();

    public native void resume();

    public void updateMannerMode() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate both count as manner mode; only RINGER_MODE_NORMAL clears it.
        isMannerMode_ = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Stays false until HeadSetPlugReceiver receives a broadcast.
     */
    public static boolean isHeadSetPlug() {
        return isHeadSetPlug_;
    }

    public static native void setAppVersionString(final String str);

    public native void setAndroidId(String id);

    public static native int isSupportedPlatform();

    public static native void setDeviceAttitude(float a, float b, float c);

    public static native byte[] getCurrentPlayerId();

    private void setRingerReceiver() {
        filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        receiver = new EventReceiver();
        registerReceiver(receiver, filter);
        // Reads the current mode once, because the receiver reacts only to later changes.
        updateMannerMode();
    }

    private void unsetRingerReceiver() {
        // The null check keeps unregisterReceiver from throwing when onCreate returned early on an
        // unsupported device and never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private static native void writePackMd5Info(String szInfo);

    private static native String readPackMd5Info();

    private static native String getObbDirectory_l();

    public static native byte[] getAssetPackMd5();

    private static native String getPackMd5InfoPath();

    private native void copyAppData(int index, String mode, boolean finish);

    private static native String getPackMd5();

    private native boolean isObbFileInstalled();

    public static native void setObbDirName(String str);

    public static native void setObbExtractProgress(int index, int progressMax, int progressCurrent, int progressPer);

    /**
     * status carries either a Play AssetPackStatus value or one of the negative ERR_ASSETPACK_
     * codes.
     */
    public static native void setObbProgress2(int index, int status, int current, int total, int per);

    public static native void setObbState(int state);

    private static void initAssetPackManager() {
        // Runs from onCreate; before that, getAssetPackManager returns null and the fetch and
        // cancel runnables receive a null manager.
        assetpackmanagerInstance = AssetPackManagerFactory.getInstance(activity.getApplicationContext());
        assetpackmanagerInstance.registerListener(new AssetPackStateListener(activity));
    }

    public static native void removeAssetPacks();

    public static native void installAssetPacksAtInstallTime();

    public static native void installAssetPacks();

    public static native void startDownloaderStatic(int index);

    // instance method
    public native void startDownloader();

    public static int updateAssetPackStatus(int index) {
        // Set before posting; UpdateAssetPackStatusRunnable raises it to 2. The return value is
        // read right after posting.
        assetpackupdatestatus = 1;
        activity.runOnUiThread(new UpdateAssetPackStatusRunnable(index));
        return assetpackupdatestatus;
    }

    public static void startDownloadAssetPack(int index) {
        // The index must be below 50, the length of dlpackstartflags.
        dlpackstartflags[index] = true;
        activity.runOnUiThread(new FetchAssetPackRunnable(index, getAssetPackManager()));
    }

    public static native void startDownloadAssetPack_l(int index);

    public static void cancelDownloadAssetPack(int index) {
        // Clears the flag before the cancel request is posted.
        dlpackstartflags[index] = false;
        activity.runOnUiThread(new CancelAssetPackRunnable(index, getAssetPackManager()));
    }

    public static native void cancelDownloadAssetPack_l(int index);

    public static void updateAssetPackStatus_l(int index) {
        String name = getAssetPackName_l(index);
        // getPackStates is asynchronous; the listener gets the same name so it can find this pack
        // in the returned map.
        getAssetPackManager().getPackStates(Collections.singletonList(name))
                .addOnCompleteListener(new AssetPackStatesCompleteListener(name, index));
    }

    public static AssetPackManager getAssetPackManager() {
        return assetpackmanagerInstance;
    }

    public static String getAssetPackName_l(int index) {
        // "/pack00d.bin" gives "pack00d".
        String file = obbfilelist[index];
        // For "/pack00d.bin", which has length 12, this is substring(1, 8).
        return file.substring(File.separator.length(), file.length() - ".bin".length());
    }

    public static native int getObbVersionNum();

    public static void getLeaderBoardScoreRequest(final String key) {
        // The answer reaches the engine through the native onGetLeaderBoardScoreRequestResult, not
        // through this method.
        activity.runOnUiThread(new LoadLeaderboardScoreRunnable(key));
    }

    public static native void onGetLeaderBoardScoreRequestResult(final int result, final int value);

    public static native void openWebBrowser(String str);

    public static native int getVersionNumByPackage();

    private static native int getAppsFlyerTestMode();

    private static native void setAppsFlyerTestMode(int result);

    private static int getLeaderBoardStatus(final String key) {
        // 0 when no status was ever recorded for key.
        return getPref(activity).getInt(leaderboardStatusKey + key, 0);
    }

    static void setLeaderBoardStatus(final String key, final int status) {
        getPref(activity).edit().putInt(leaderboardStatusKey + key, status).commit();
    }

    private static native void setLeaderBoardValue(final String key, final int value);

    private static native int getLeaderBoardValue(final String key);

    public static int updateLeaderBoardStatus(final String key) {
        // Reads only the stored status (0 none, 3 submitted, 4 failed or not connected) and does
        // not contact the server.
        return getLeaderBoardStatus(key);
    }

    public static native void resetLeaderBoardStatus(final String key);

    public static int setLeaderBoardScore(final String key, final int score) {
        // Returns 0 before the submission runs; the outcome appears later through
        // updateLeaderBoardStatus.
        activity.runOnUiThread(new SubmitLeaderboardScoreRunnable(key, score));
        return 0;
    }

    public static int showLeaderBoardScore(final String key) {
        // Returns 0 whether or not the screen opens.
        activity.runOnUiThread(new ShowLeaderboardRunnable(key));
        return 0;
    }


    // global method
    public static native int getJestureMode();

    // global method
    public static void setBackGround() {
        activity.runOnUiThread(new MoveToBackRunnable());
    }

    public static void setClipboardString(final String instr) {
        activity.runOnUiThread(new SetClipboardRunnable(instr));
    }

    public static void setClipboardString_l(final String instr) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // appid is the clip's label; instr is the text.
        clipboard.setPrimaryClip(ClipData.newPlainText(appid, instr));
    }

    private static int getAchievementStatus(final String key) {
        // 0 when no status was ever recorded for key; UnlockAchievementRunnable writes 3 or 4.
        return getPref(activity).getInt(achievementStatusKey + key, 0);
    }

    static void setAchievementStatus(final String key, final int status) {
        getPref(activity).edit().putInt(achievementStatusKey + key, status).commit();
    }

    public static int unlockAchievement(final String key) {
        // Returns 0 at once; updateAchievementStatus later gives 3 or 4.
        activity.runOnUiThread(new UnlockAchievementRunnable(key));
        return 0;
    }

    public static native void unlockAchievementStatus(final String key);

    public static int updateAchievementStatus(final String key) {
        return getAchievementStatus(key);
    }

    public static int showAchievement(final String key) {
        // Opens the Play Games achievements list and returns 0 at once.
        activity.runOnUiThread(new ShowAchievementsRunnable());
        return 0;
    }

    private native boolean checkRequestCamera();

    public static native void setMultiwindowDiactiveRun(boolean flag);

    private static native boolean isInstalledFromGooglePlayOrAmazon();

    public static native String getCpuName_l();

    public static native int getDPI();

    public static native int copyFile(String srcFilePath, String dstFilePath);

    public static native int copyDir(String srcDirPath, String dstDirPath);

    public static void addLogBoot(String message) {
        // Info level under tag "smash"; addLog below uses debug level under the same tag.
        Log.i("smash", message);
    }

    public static native void addLog_l(String message);

    public static void addLog(String message) {
        Log.d("smash", message);
    }

    public static native void addError(String message);

    public static native void addNotificationSignalUid(String message);

    public static native void setResolutionMode(int mode);

    public static native void setResolutionLock(int checked);

    public static native void setSDKVersion(int version);

    public static void setEnableSleep(boolean enabled) {
        // true clears the keep-screen-on flag, allowing sleep; false sets it.
        activity.runOnUiThread(enabled ? new ClearKeepScreenOnRunnable() : new KeepScreenOnRunnable());
    }

    public native void setMannerMode(int soundmode);

    public native void setAndroidReleaseMode(int androidReleaseMode);

    public native void setAndroidSdcardDirectory(String sdcarddir);

    public static native void setKeyAction(int action, int keycode, int metastate);

    public static native void setKeyInputChar(int inputchar);

    public static native int getInstallStatus();

    public static native int supportLegacyBackKey();

    public static native int getObbProgressStatus(int index);

    public static native File getTransferedAssetFile(int index, boolean trailer);

    public static native int checkNotificationEnabled();

    public native boolean isMultiWindowEnableRun();

    public void setActivityRequestCode(int requestCode) {
        // Callers set this just before starting an activity for a result, so the code survives
        // recreation.
        activityRequestCode_ = requestCode;
    }

    private native boolean isFullScreenEnabled();

    final void setFullScreen() {
        // Immersive full screen: the system bars stay hidden until swiped in.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static boolean googleplayamazoninstallfake = false;
    private static boolean created_ = false;

    private static boolean multiwindowenablerun_ = false;

    /**
     * Null until onCreate registers it and again after onDestroy unregisters it.
     */
    private HeadSetPlugReceiver headSetPlugReceiver;

    private class HeadSetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // The "state" extra is 0 when unplugged and positive when plugged; -1, the value
                // when it is missing, leaves the flag unchanged.
                int plugState = intent.getIntExtra("state", -1);
                if (plugState == 0) {
                    isHeadSetPlug_ = false;
                    addLog("*** [ACTION_HEADSET_PLUG] isHeadSetPlug_=false");
                } else if (plugState > 0) {
                    isHeadSetPlug_ = true;
                    addLog("*** [ACTION_HEADSET_PLUG] isHeadSetPlug_=true");
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Audio becoming noisy is treated as the headset being removed.
                isHeadSetPlug_ = false;
                addLog("*** [ACTION_AUDIO_BECOMING_NOISY] isHeadSetPlug_=false");
            }
        }
    }

    // ＜ヘッドセット　おまもり＞
    private static boolean isHeadSetPlug_ = false;

    @SuppressLint("FinalizeCalledByUser")
    public native void destroy();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both static references are set before the 32-bit check, because the Bit32Warning
        // runnables use activity.
        activity = this;
        activityInstance = this;
        if (isNotSupported()) {
            // One toast, then Bit32WarningFinishRunnable finishes the activity.
            new Bit32WarningTimer(this, 3500, 3500).start();
            return;
        }
        // Restores the pending request code before anything else is set up.
        restoreInstance(savedInstanceState);
        view = new VulkanView(this);
        setContentView(view);
        GuiManager.setActivity(this, guiexternalapi_);
        orientationListener_ = new RotationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
        // Resets the static value so the engine is told the orientation even when the process kept
        // a value from an earlier instance.
        rotateMode = defaultorientation;
        refreshOrientation();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        // Applied once here; SystemUiVisibilityListener reapplies it whenever the bars reappear.
        setFullScreen();
        headSetPlugReceiver = new HeadSetPlugReceiver();
        IntentFilter headSetFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        headSetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered here and unregistered in onDestroy.
        registerReceiver(headSetPlugReceiver, headSetFilter);
        setRingerReceiver();
        initAssetPackManager();
        // Handles a launch from a tapped notification; onNewIntent covers intents delivered to the
        // running instance.
        signalNotificationUid(getIntent());
    }

    /**
     * Opened from a tapped notification: the engine gets its uid.
     */
    private static void signalNotificationUid(Intent intent) {
        String uid = intent.getStringExtra(AlarmReceiver.ID_ALARM_RECEIVER_ARG);
        // Null when the intent did not come from a notification.
        if (uid != null) {
            addNotificationSignalUid(uid);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null on unsupported devices, where onCreate returned before creating the listener.
        if (orientationListener_ != null) {
            orientationListener_.enable();
        }
        // Sent on every resume, and the 0 on every pause, so AlarmReceiver always knows whether
        // the app is in front.
        sendBroadcastActivation(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener_ != null) {
            orientationListener_.disable();
        }
        sendBroadcastActivation(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only a supported start registered these.
        if (headSetPlugReceiver != null) {
            unregisterReceiver(headSetPlugReceiver);
            headSetPlugReceiver = null;
        }
        // unsetRingerReceiver checks for null itself.
        unsetRingerReceiver();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only activityRequestCode_ is saved; restoreInstance reads it back.
        muvluvaActivityParcerable parcerable = new muvluvaActivityParcerable();
        parcerable.activityRequestCode_ = activityRequestCode_;
        outState.putParcelable(muvluvaActivityParcerable.KEY, parcerable);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes on the notification uid of an intent delivered to the running instance.
        signalNotificationUid(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, back included, goes to the engine first.
        setKeyAction(event.getAction(), event.getKeyCode(), event.getMetaState());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The engine handles back; the activity itself does not close on it.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !pressed) {
                pressed = true;
                // A 2000 ms timer with 500 ms ticks. pressed stays true until it finishes, so
                // further back presses within those 2 s start no new timer.
                keyEventTimer = new PressDisplayTimer(this, 2000, 500).start();
            }
            return true;
        }
        // Keys other than back get the default handling after the engine has seen them.
        return super.dispatchKeyEvent(event);
    }

    public static native void resetAchievementStatus(final String key);

    public native void onPostDraw();

    public native void onPreDraw();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTHORIZE) {
            // The answer of the Drive consent screen that CredentialResultCallback started.
            try {
                // Any exception while reading the intent or building the service ends as
                // ERR_GOOGLE_IDENTITY_AUTH_CLIENT_ERROR.
                AuthorizationResult authorizationResult = Identity.getAuthorizationClient(this).getAuthorizationResultFromIntent(data);
                initializeGoogleDrive(authorizationResult);
                googleResult = 1;
            } catch (Exception e) {
                noticeException_l("authorization result", e);
                googleResult = ERR_GOOGLE_IDENTITY_AUTH_CLIENT_ERROR;
            }
        }
    }

    private boolean restoreInstance(Bundle savedInstanceState) {
        // A first launch has no saved state, and activityRequestCode_ keeps its initial 0.
        if (savedInstanceState == null) {
            return false;
        }
        // Null when the bundle holds no entry under KEY.
        muvluvaActivityParcerable parcerable = savedInstanceState.getParcelable(muvluvaActivityParcerable.KEY);
        if (parcerable == null) {
            return false;
        }
        activityRequestCode_ = parcerable.activityRequestCode_;
        return true;
    }

}
