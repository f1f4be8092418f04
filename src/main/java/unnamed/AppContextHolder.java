package unnamed;

import android.content.Context;

/**
 * Process-wide static slots for the app name, the app context and one shared UserInfo logger
 * created when the class loads.
 */
public abstract class AppContextHolder {
    public static String appName;
    public static Context appContext;
    public static final UserInfo logger = new UserInfo();
}
