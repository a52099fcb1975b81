/*
 * Checks the UC paths under Robolectric, where the SDK answers without user input: sign-in
 * succeeds with an id starting "sid-" and payment fails as unpaid. Answers to script are read from
 * the log through callback, and pay and role outcomes from UCSdk's own log lines.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.json.JSONObject;
import org.junit.Test;

public class UCTest extends AppTestBase {

    @Test
    public void signInUCAnswersSessionId() throws Exception {
        JSBridge.SignInUC();
        idle();
        JSONObject answer = new JSONObject(callback("SignInUC"));
        assertTrue(answer.getBoolean("res"));
        assertTrue(answer.getString("val").startsWith("sid-"));
    }

    @Test
    public void signInUCFailureShape() {
        JSBridge.onSignInUCFailed("cancelled");
        // Called directly with no idle, the failure answer is written at once, with the reason
        // under val and res set to false.
        assertEquals("{\"val\":\"cancelled\",\"res\":false}", callback("SignInUC"));
    }

    @Test
    public void payOnUCLogsValuesAndUnpaid() {
        JSBridge.PayOnUC("info", "acc1", "6.00", "order-1", "sig");
        idle();
        assertTrue(logged("PayOnUC", Log.INFO, "amount:6.00"));
        assertTrue(logged("PayOnUC", Log.INFO, "cpOrderId:order-1"));
        assertTrue(logged("UCSdk", Log.ERROR, "pay failed: unpaid: order order-1"));
    }

    @Test
    public void submitLoginGameRoleTakesOnlyJson() {
        JSBridge.SubmitLoginGameRole("{\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        idle();
        assertTrue(logged("UCSdk", Log.INFO, "role data submitted"));
        JSBridge.SubmitLoginGameRole("not json");
        idle();
        assertTrue(logged("UCSdk", Log.ERROR, "role data is not JSON"));
    }
}
