/*
 * Drives the splash through JSBridge's script-facing calls and reads the results off the dialog's
 * views. Colours arrive as #AARRGGBB strings, the percent as a double and the tips as a JSONArray.
 * idle runs the posted work before the checks.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;

public class SplashTest extends AppTestBase {

    /**
     * Reads back the colour that setBackgroundColor put on the layout.
     */
    private static int background(SplashDialog splash) {
        return ((ColorDrawable) splash.mLayout.getBackground()).getColor();
    }

    @Test
    public void splashShowsColoursTipsAndPercent() {
        SplashDialog splash = MainActivity.mSplashDialog;
        JSBridge.showTextInfo(false);
        idle();
        assertEquals(View.GONE, splash.mTipsView.getVisibility());
        JSBridge.bgColor("#FF336699");
        JSBridge.setFontColor("#FFFFFFFF");
        JSBridge.setTips(new JSONArray().put("one").put("two"));
        JSBridge.loading(42.7);
        JSBridge.showTextInfo(true);
        idle();
        assertTrue(splash.isShowing());
        assertEquals(0xFF336699, background(splash));
        assertEquals(0xFFFFFFFF, splash.mTipsView.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, splash.mPercentView.getCurrentTextColor());
        assertEquals("one", splash.mTipsView.getText().toString());
        // 42.7 shows as "42%": the fraction is dropped, not rounded.
        assertEquals("42%", splash.mPercentView.getText().toString());
        assertEquals(View.VISIBLE, splash.mTipsView.getVisibility());
        assertEquals(View.VISIBLE, splash.mPercentView.getVisibility());
        // Each interval advances one tip: "one", then "two", then round to "one" again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashDialog.TIP_INTERVAL_MS));
        assertEquals("two", splash.mTipsView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashDialog.TIP_INTERVAL_MS));
        assertEquals("one", splash.mTipsView.getText().toString());
    }

    @Test
    public void hideSplashClosesIt() {
        JSBridge.hideSplash();
        idle();
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void badColourThrowsAndLeavesSplash() {
        JSBridge.bgColor("#FF336699");
        idle();
        JSBridge.bgColor("blue-ish");
        // A colour string that cannot be parsed throws from the posted work, so the exception
        // surfaces from idle. The earlier colour and the showing splash stay as they were.
        assertThrows(IllegalArgumentException.class, AppTestBase::idle);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertEquals(0xFF336699, background(MainActivity.mSplashDialog));
    }
}
