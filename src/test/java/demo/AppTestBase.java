/*
 * Base for the app cases: before each case, Robolectric builds and starts a fresh MainActivity.
 * The static helpers let cases run queued work and read what reached the log. Answers to script
 * are found under ExportJavaFunction.TAG as lines prefixed by JSBridge's class name and the method
 * name.
 */
package demo;

import layaair.game.browser.ExportJavaFunction;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android would, so that JSBridge runs through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        StartApp.runLoopers();
    }

    /** The last answer handed to script for that JSBridge method, or null. */
    static String callback(String method) {
        String prefix = JSBridge.class.getName() + "." + method + ": ";
        // Later matching lines overwrite earlier ones, so the newest answer wins.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExportJavaFunction.TAG)) {
            if (item.msg.startsWith(prefix)) {
                last = item.msg.substring(prefix.length());
            }
        }
        return last;
    }

    static boolean logged(String tag, int level, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Both the level and a substring must match. The same text at another level, or under
            // another tag, does not count.
            if (item.type == level && item.msg.contains(msg)) {
                return true;
            }
        }
        return false;
    }
}
