package app.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers per permission whether the app may still ask for it. Until a caller says otherwise,
 * every permission may be asked.
 */
public class PermissionStore {

    private static final String PREFS_NAME = "PermissionStore";

    public static boolean getPermission(Context context, String permission) {
        return prefs(context).getBoolean(permission, true);
    }

    public static void putPermission(Context context, String permission, boolean mayAsk) {
        prefs(context).edit().putBoolean(permission, mayAsk).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
