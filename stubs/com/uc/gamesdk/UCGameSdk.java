/*
 * Stand-in for UC's game SDK, a sign-in and billing service that no registry serves. Sign-in
 * answers at once with a session id made on this machine; pay always answers unpaid; role data
 * must be JSON and is kept.
 */
package com.uc.gamesdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class UCGameSdk {

    public interface Listener {
        void onSuccess(String result);
        void onFailed(String reason);
    }

    static JSONObject roleData;

    public static void login(Listener listener) {
        listener.onSuccess("sid-" + UUID.randomUUID());
    }

    public static void pay(String callBackInfo, String accountId, String amount, String cpOrderId, String sign, Listener listener) {
        listener.onFailed("unpaid: order " + cpOrderId);
    }

    public static void submitRoleData(String jsonData) throws JSONException {
        roleData = new JSONObject(jsonData);
    }
}
