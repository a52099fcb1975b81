/*
 * Stand-in for the LayaAir engine's bridge back to the game's script. The engine is a host that
 * can't be had here, so an answer is logged (the class and method it is for, and its value)
 * instead of being handed to a script.
 */
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {

    public static final String TAG = "ExportJavaFunction";

    public static void CallBackToJS(Class<?> clazz, String methodName, Object value) {
        Log.i(TAG, clazz.getName() + "." + methodName + ": " + value);
    }
}
