/*
 * Drives JSBridge's account methods through the started app and reads their asynchronous answers
 * from the log via callback. Each call is followed by idle, so posted work and the SDK's answers
 * run before the asserts. It covers login, profile update and fetch, and logout. It also covers
 * the error answers for an empty user id, an update while logged out and a fetch of another user's
 * profile, plus the community screen's language and enabled state.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends AppTestBase {

    /**
     * Parses the last answer logged for method as JSON and takes the object under key, such as
     * "user" or "error". With no answer, the parse fails the case.
     */
    private static JSONObject answer(String method, String key) throws Exception {
        return new JSONObject(callback(method)).getJSONObject(key);
    }

    @Test
    public void loginProfileAndLogout() throws Exception {
        JSBridge.KTAccountManager_loginWithGameUser("hero1");
        idle();
        assertEquals("hero1", answer("KTAccountManager_loginWithGameUser", "user").getString("gameUserId"));
        assertTrue(JSBridge.KTAccountManager_isLoggedIn());
        assertEquals("hero1", new JSONObject(JSBridge.KTAccountManager_currentAccount()).getString("gameUserId"));
        JSBridge.KTAccountManager_setUserProfileLocks(3.9);
        JSBridge.KTAccountManager_updateProfile("Neo", "/sdcard/a.png", 1);
        JSBridge.KTAccountManager_GetUserProfile("hero1");
        idle();
        // updateProfile reports through the log under tag "0" at ERROR level, for success as well
        // as failure.
        assertTrue(logged("0", Log.ERROR, "updateProfile ok"));
        JSONObject user = answer("KTAccountManager_GetUserProfile", "user");
        assertEquals("Neo", user.getString("nickname"));
        assertEquals("/sdcard/a.png", user.getString("headerUrl"));
        assertEquals(1, user.getInt("gender"));
        JSBridge.KTAccountManager_Logout();
        idle();
        assertFalse(JSBridge.KTAccountManager_isLoggedIn());
        assertNull(JSBridge.KTAccountManager_currentAccount());
    }

    @Test
    public void accountErrorsAnswerError() throws Exception {
        // Logging out first makes the update below fail. The empty game user id makes the login
        // answer an error that carries a code.
        JSBridge.KTAccountManager_Logout();
        JSBridge.KTAccountManager_loginWithGameUser("");
        JSBridge.KTAccountManager_updateProfile("Neo", "/sdcard/a.png", 1);
        idle();
        assertTrue(answer("KTAccountManager_loginWithGameUser", "error").has("code"));
        assertTrue(logged("0", Log.ERROR, "updateProfile error:"));
        JSBridge.KTAccountManager_loginWithGameUser("hero1");
        // Fetching a profile other than the logged-in one answers an error that carries a
        // description.
        JSBridge.KTAccountManager_GetUserProfile("someone-else");
        idle();
        assertTrue(answer("KTAccountManager_GetUserProfile", "error").has("description"));
    }

    @Test
    public void elmeTiaLanguageShowAndEnabled() {
        JSBridge.KTAccountManager_Logout();
        idle();
        // With no login the community screen reports disabled, yet show still logs the request
        // with both language codes.
        assertFalse(JSBridge.ElmeTia_isEnabled());
        JSBridge.ElmeTia_setLanguage("fr", "en");
        JSBridge.ElmeTia_show();
        idle();
        assertTrue(logged("ElmeTia", Log.INFO, "community screen asked for, language fr/en"));
    }
}
