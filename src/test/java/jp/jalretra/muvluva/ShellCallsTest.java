/*
 * Checks that the engine's static shell calls on muvluvaActivity act on the activity built in
 * setUp. It reads the results back through Android's clipboard service, Robolectric's record of
 * started activities, the window's flags and the task state.
 */
package jp.jalretra.muvluva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 to 9: the engine's calls for clipboard, URLs, screen-on and background. */
@RunWith(RobolectricTestRunner.class)
public class ShellCallsTest {
    private muvluvaActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(muvluvaActivity.class).setup().get();
    }

    @Test
    public void clipboardHoldsTheText() {
        // The text must come back as the first item of the primary clip.
        muvluvaActivity.setClipboardString("copied text");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openWebUrlStartsAViewIntent() {
        muvluvaActivity.openWebUrl("https://example.test/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.test/news"), started.getData());
    }

    @Test
    public void enableSleepClearsAndDisableSetsKeepScreenOn() {
        // The flag reads inverted: disabling sleep sets FLAG_KEEP_SCREEN_ON and enabling sleep
        // clears it. The mask keeps other window flags out of the check.
        muvluvaActivity.setEnableSleep(false);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        muvluvaActivity.setEnableSleep(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void backGroundMovesTheTaskToBack() {
        // It is checked false first, so the true after setBackGround can only come from that call.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        muvluvaActivity.setBackGround();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
