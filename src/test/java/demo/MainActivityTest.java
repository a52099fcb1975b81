/*
 * Checks the state onCreate leaves and the one-button dialog path. After start, JSBridge points at
 * the activity, the splash shows, the UC helper exists and the engine's view is the content root's
 * first child. The dialog case checks that the script reaches the engine only when the positive
 * button is pressed, by looking for the engine's runJS log line before and after the click.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;

import layaair.game.browser.GameEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsSplashOverTheEngineView() {
        assertSame(activity, JSBridge.mMainActivity);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertTrue(MainActivity.mUCSdk != null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mEngine.getView(), content.getChildAt(0));
    }

    @Test
    public void messageBoxOkHandsScriptToEngine() {
        JSBridge.MessageBoxOk("Title", "Message", "OK", "game.resume()");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The script must not run before the button is pressed.
        assertTrue(!logged(GameEngine.TAG, Log.INFO, "runJS: game.resume()"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(logged(GameEngine.TAG, Log.INFO, "runJS: game.resume()"));
    }
}
