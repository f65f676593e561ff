/*
 * Starts muvluvaActivity under Robolectric and checks its life cycle and input paths. These cover
 * the engine running in a VulkanView, the activity's receivers being registered and released, the
 * early finish when no 64-bit ABI exists, the back key's timers, the request code kept across
 * recreation, and touch events passed to the engine. Engine calls are read as strings from
 * EngineCalls: mark() is taken before an action, so since(mark) holds only that action's calls.
 * Timed behaviour is driven by idling the main looper for set amounts of clock time.
 */
package jp.jalretra.muvluva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.lorretor.fzgui.GuiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The activity's own registered receivers, by name. */
    private static List<String> activityReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            Class<?> c = w.getBroadcastReceiver().getClass();
            // Only receivers whose class is nested in muvluvaActivity count, so receivers
            // registered by anything else do not change the lists compared below; names keep the
            // order the shadow lists them in.
            if (c.getEnclosingClass() == muvluvaActivity.class) {
                names.add(c.getSimpleName());
            }
        }
        return names;
    }

    @Test
    public void startRunsTheEngineInAVulkanViewAndDestroyReleasesTheReceivers() throws Exception {
        ActivityController<muvluvaActivity> controller = Robolectric.buildActivity(muvluvaActivity.class).setup();
        muvluvaActivity activity = controller.get();
        assertTrue(activity.isResumed());

        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof VulkanView);
        assertSame(activity, GuiManager.getActivity());
        // Waits at most 5 s for the engine thread, so that its recorded mainloop() call is in
        // place before the check.
        VulkanView._thread.join(5000);
        assertTrue(EngineCalls.all().contains("mainloop()"));
        // Exactly these two are expected, in this order; any extra receiver nested in the activity
        // fails the test.
        assertEquals(List.of("HeadSetPlugReceiver", "EventReceiver"), activityReceivers());

        // Walking the controller down to destroy must unregister both receivers.
        controller.pause().stop().destroy();
        assertTrue(activityReceivers().isEmpty());
    }

    @Test
    public void withNo64BitAbiTheWarningToastsAndTheActivityFinishes() {
        // Leaves the simulated build with no 64-bit ABI; this shadow setting is what sends
        // start-up down the warning path.
        ShadowBuild.setSupported64BitAbis(new String[0]);
        muvluvaActivity activity = Robolectric.buildActivity(muvluvaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("This app does not support 32bit mode.", ShadowToast.getTextOfLatestToast());
        // Right after the toast the activity is not yet finishing. It finishes only once 4 s of
        // looper time pass, so the finish is queued with a delay of no more than that.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
        // No receiver of the activity is left registered on this path.
        assertTrue(activityReceivers().isEmpty());
    }

    @Test
    public void backKeyReachesTheEngineAndStartsThePressTimer() throws Exception {
        muvluvaActivity activity = Robolectric.buildActivity(muvluvaActivity.class).setup().get();
        long mark = EngineCalls.mark();

        // The engine sees the key at once, as setKeyAction(0, 4, 0), where 4 is Android's
        // KEYCODE_BACK. The back press does not finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.pressed);
        assertFalse(activity.isFinishing());
        assertEquals(List.of("setKeyAction(0, 4, 0)"), EngineCalls.since(mark));

        // The shown checks fix only upper bounds: displayed is set within 600 ms of the press, and
        // both flags are back to false within another 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.displayed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.pressed);
        assertFalse(activity.displayed);
    }

    @Test
    public void requestCodeSurvivesRecreation() {
        ActivityController<muvluvaActivity> controller = Robolectric.buildActivity(muvluvaActivity.class).setup();
        // The code is stored in the private activityRequestCode_ field. recreate() destroys this
        // instance and builds a new one, so the value must come back through saved instance state.
        controller.get().setActivityRequestCode(1003);

        controller.recreate();
        // controller.get() now returns the rebuilt instance, not the one the code was set on.
        int restored = ReflectionHelpers.getField(controller.get(), "activityRequestCode_");
        assertEquals(1003, restored);
    }

    @Test
    public void touchesReachTheEngineBetweenMarkers() throws Exception {
        muvluvaActivity activity = Robolectric.buildActivity(muvluvaActivity.class).setup().get();
        VulkanView view = (VulkanView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long mark = EngineCalls.mark();

        long t = SystemClock.uptimeMillis();
        // Down and up use pointer id 0 at (10, 20); the move below then carries one pointer with
        // id 1 at (30, 40).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 20f, 0));
        // The finger left after the first of two lifts keeps its pointer id, 1.
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 30f;
        at.y = 40f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, new int[] {1},
                new MotionEvent.PointerCoords[] {at}, 0, 1f, 1f, 0, 0, 0, 0));
        // The expected strings carry the event time cast to int.
        int time = (int) t;
        // Each event gives three calls: an opening one with -1 and zero coordinates, one per
        // pointer with its id and position, and a closing one with -2. The first argument is 0 on
        // each opening call and 1, 2, then 3 across the three events; the up event still reports
        // its point, (10, 20).
        assertEquals(List.of(
                "setTouchPoint(0, -1, 0.0, 0.0, " + time + ")",
                "setTouchPoint(1, 0, 10.0, 20.0, " + time + ")",
                "setTouchPoint(1, -2, 0.0, 0.0, " + time + ")",
                "setTouchPoint(0, -1, 0.0, 0.0, " + time + ")",
                "setTouchPoint(2, 0, 10.0, 20.0, " + time + ")",
                "setTouchPoint(2, -2, 0.0, 0.0, " + time + ")",
                "setTouchPoint(0, -1, 0.0, 0.0, " + time + ")",
                "setTouchPoint(3, 1, 30.0, 40.0, " + time + ")",
                "setTouchPoint(3, -2, 0.0, 0.0, " + time + ")"), EngineCalls.since(mark));
    }
}
