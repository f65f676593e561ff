package jp.co.lorretor.fzgui;

/**
 * Holds the activity that GuiWebView starts from, and the optional GuiExternalAPI that can supply
 * its WebView. Web view events go to the engine through onWebviewEvent.
 */
public class GuiManager {
	private static Object activity = null;
	private static GuiExternalAPI guiExternalAPI = null;

	public static void setActivity(Object a, GuiExternalAPI api) {
		activity = a;
		guiExternalAPI = api;
	}

	public static Object getActivity() {
		return activity;
	}

	public static GuiExternalAPI getGuiExternalAPI() {
		return guiExternalAPI;
	}

	public static native void onWebviewEvent(String url, int event);
}
