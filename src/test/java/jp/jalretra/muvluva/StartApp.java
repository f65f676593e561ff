package jp.jalretra.muvluva;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, as Android would: the launch intent, then up to
 * resumed. Prints what the screen holds and ends. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        muvluvaActivity activity = Robolectric.buildActivity(muvluvaActivity.class, launch).setup().get();
        VulkanView._thread.join(5000);

        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("started " + launch.getComponent().flattenToShortString()
                + (activity.isResumed() ? ", resumed" : ", not resumed"));
        System.out.println("the screen holds " + content.getClass().getName());
    }
}
