/*
 * Application subclass whose onCreate only runs the base setup.
 */
package jp.jalretra.muvluva;

import android.app.Application;

public class muvluvaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
