package demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, with Robolectric as Android: builds MainActivity, then calls JSBridge's methods by
 * name as the engine does for the game's script (numbers as double, arrays as JSONArray), runs
 * the loopers after each call and prints what it returned and the activities it started, with Android's log on standard output.
 * mvn test -Dtest=StartApp -Dcalls='[["GetAppPackageName"],["loading",42]]'
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONArray calls = new JSONArray(System.getProperty("calls", "[]"));
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.getJSONArray(i);
            Object[] args = new Object[call.length() - 1];
            for (int a = 0; a < args.length; a++) {
                Object value = call.get(a + 1);
                args[a] = value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
            }
            Object result = find(call.getString(0), args.length).invoke(null, args);
            runLoopers();
            System.out.println(call + " returned " + result);
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started);
            }
        }
        System.out.println("splash showing: " + MainActivity.mSplashDialog.isShowing());
        printSplash(MainActivity.mSplashDialog.getWindow().getDecorView());
    }

    /** Main first (JSBridge posts there), then the SDKs' own loopers, then main for their answers. */
    static void runLoopers() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Method find(String name, int argCount) throws NoSuchMethodException {
        for (Method method : JSBridge.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        throw new NoSuchMethodException("JSBridge." + name + " with " + argCount + " values");
    }

    private static void printSplash(View view) {
        if (view.getBackground() instanceof ColorDrawable) {
            System.out.printf("splash background #%08X%n", ((ColorDrawable) view.getBackground()).getColor());
        }
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.printf("splash text \"%s\" colour #%08X%n", text.getText(), text.getCurrentTextColor());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printSplash(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
