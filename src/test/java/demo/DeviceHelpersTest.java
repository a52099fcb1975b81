/*
 * Checks JSBridge's device helpers against Robolectric's shadows: restart, package identity,
 * stored player values, logging, opening links and the clipboard. OpenURL and CopyToClipBoard are
 * followed by idle before their effect is checked. doReboot, the package queries, GetBcmUnityData
 * and the log calls are checked straight after the call, so their effect must be immediate.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

public class DeviceHelpersTest extends AppTestBase {

    @Test
    public void doRebootSetsRelaunchAlarmAndKillsProcess() {
        // A restart sets an alarm whose pending intent relaunches MainActivity, then finishes the
        // activity and kills its own process.
        JSBridge.doReboot();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void packageNameAndVersionCode() {
        // Both come back as text, the version code included.
        assertEquals("com.mivemex.bcm", JSBridge.GetAppPackageName());
        assertEquals("1", JSBridge.GetAppPackageVersionCode());
    }

    @Test
    public void bcmUnityDataByStoredType() {
        // Each value has a companion "<key>TYPE" int: 1 is an int, 2 a string, 3 a float and 4 an
        // int read as boolean. Any other type, or no type at all, answers {"type":0} with no
        // value.
        SharedPreferences.Editor prefs = activity.getSharedPreferences("com.mivemex.bcm.v2.playerprefs", 0).edit();
        prefs.putInt("coinsTYPE", 1).putInt("coins", 5);
        prefs.putInt("nameTYPE", 2).putString("name", "Hero");
        prefs.putInt("speedTYPE", 3).putFloat("speed", 1.5f);
        prefs.putInt("musicTYPE", 4).putInt("music", 1);
        prefs.putInt("oddTYPE", 9).putInt("odd", 1);
        prefs.commit();
        assertEquals("{\"type\":1,\"val\":5}", JSBridge.GetBcmUnityData("coins"));
        assertEquals("{\"type\":2,\"val\":\"Hero\"}", JSBridge.GetBcmUnityData("name"));
        assertEquals("{\"type\":3,\"val\":1.5}", JSBridge.GetBcmUnityData("speed"));
        assertEquals("{\"type\":4,\"val\":true}", JSBridge.GetBcmUnityData("music"));
        assertEquals("{\"type\":0}", JSBridge.GetBcmUnityData("odd"));
        assertEquals("{\"type\":0}", JSBridge.GetBcmUnityData("absent"));
    }

    @Test
    public void logLevels() {
        JSBridge.LogI("game", "info");
        JSBridge.LogW("game", "warn");
        JSBridge.LogE("game", "error");
        assertTrue(logged("game", Log.INFO, "info"));
        assertTrue(logged("game", Log.WARN, "warn"));
        assertTrue(logged("game", Log.ERROR, "error"));
    }

    @Test
    public void openUrlStartsView() {
        // The view intent only appears after idle runs the posted work.
        JSBridge.OpenURL("https://example.org/news");
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/news"), started.getData());
    }

    @Test
    public void copyToClipBoard() {
        JSBridge.CopyToClipBoard("invite-42");
        idle();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
