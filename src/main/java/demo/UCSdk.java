/*
 * Forwards each call to UCGameSdk. On login, a success hands the session id to
 * JSBridge.onSignInUCSuccess and a failure hands the reason to onSignInUCFailed. Pay outcomes go
 * only to the log under the UCSdk tag. Role data is passed straight through, and a JSONException
 * from the SDK is logged instead of reaching the caller.
 */
package demo;

import android.util.Log;

import com.uc.gamesdk.UCGameSdk;

import org.json.JSONException;

/**
 * Joins JSBridge's UC calls to UC's game SDK. Sign-in answers go back to script through JSBridge;
 * pay and role data outcomes are only logged.
 */
public class UCSdk {

    private static final String TAG = "UCSdk";

    public void Login()
    {
        UCGameSdk.login(new UCGameSdk.Listener() {

            @Override
            public void onSuccess(String sid) {
                JSBridge.onSignInUCSuccess(sid);
            }

            @Override
            public void onFailed(String reason) {
                JSBridge.onSignInUCFailed(reason);
            }
        });
    }

    public void Pay(String callBackInfo, String accountId, String amount, String cpOrderId, String sign)
    {
        UCGameSdk.pay(callBackInfo, accountId, amount, cpOrderId, sign, new UCGameSdk.Listener() {

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "pay ok: " + result);
            }

            @Override
            public void onFailed(String reason) {
                Log.e(TAG, "pay failed: " + reason);
            }
        });
    }

    public void SubmitRoleInfo(String jsonData)
    {
        // Text that is not JSON makes submitRoleData throw, and the caller sees only the error log
        // line.
        try {
            UCGameSdk.submitRoleData(jsonData);
            Log.i(TAG, "role data submitted");
        } catch (JSONException e) {
            Log.e(TAG, "role data is not JSON: " + e.getMessage());
        }
    }
}
