/*
 * Exposes static entry points that the game's script layer calls, and forwards them to Android
 * services, the WeChat open SDK, the Helpshift support SDK, the ElmeTia and KTAccountManager
 * classes, the splash dialog and the mUCSdk object on MainActivity. Most calls that touch UI or an
 * SDK are posted to m_Handler, so they run later on the UI thread and return nothing directly.
 * Their results come back asynchronously through ExportJavaFunction.CallBackToJS, keyed by a
 * method name such as "PayOnWechat" or "SignInWechat". The static mMainActivity must be set before
 * any method that uses it runs. The WeChat API object is created lazily, once, and then shared
 * with the entry activity classes.
 */
package demo;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvitra.bmh5.wxapi.WXPayEntryActivity;
import com.mivemex.bcm.wxapi.WXEntryActivity;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.ElmeTia;
import com.elmetia.open.KTUser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {

    /**
     * Registered WeChat API handle. It stays null until _RegWeichat succeeds and is then reused
     * for every pay and sign-in request.
     */
    public static IWXAPI wechatEntryAPI ;

    /**
     * Activity used by every context-dependent call. It has no default here, so it must be
     * assigned before any bridge method that touches it runs, or those calls throw
     * NullPointerException.
     */
    public static MainActivity mMainActivity ;

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread in posting order,
     * whatever thread the script calls from.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * Restarts the app by scheduling the launch intent through AlarmManager to fire 10 ms from
     * now, then finishing the activity and killing this process; the pending alarm then relaunches
     * the package.
     */
    public static void doReboot()
    {
        PackageManager pm = mMainActivity.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(mMainActivity.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(mMainActivity, 0, intent, 0);
        AlarmManager mgr = (AlarmManager)mMainActivity.getSystemService(Context.ALARM_SERVICE);
        // The alarm has to be set before killProcess below, since nothing in this method runs
        // after that call.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, restartIntent);
        mMainActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Scans the ActivityManager's running-process list for the entry whose pid matches this
     * process and returns its process name, or an empty string when no entry matches.
     */
    public static String GetAppPackageName()
    {
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) mMainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {

                return process.processName;
            }
        }

        return "";
    }

    /**
     * Starts at -1 so that a failed package lookup stays non-positive; any value that is not
     * positive is returned as an empty string rather than as a number.
     */
    public static String GetAppPackageVersionCode()
    {
        int versionCode = -1;

        try {
            versionCode = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(versionCode > 0){
            return String.valueOf(versionCode);
        }
        return "";
    }

    /**
     * Rebuilds one stored preference as JSON. The type tag stored under key + "TYPE" selects which
     * getter reads key; for example, tag 4 with a stored int of 1 yields {"type":4,"val":true}. An
     * unknown or missing tag yields only {"type":0}, with no val.
     */
    public static String GetBcmUnityData(String key)
    {
        try {
            JSONObject json = new JSONObject();
            SharedPreferences prefs = mMainActivity.getSharedPreferences("com.mivemex.bcm.v2.playerprefs", Context.MODE_PRIVATE);
            // stored value type: 1 int, 2 string, 3 float, 4 boolean kept as int
            int type = prefs.getInt(key + "TYPE", 0);
            if (type == 1) {
                int value = prefs.getInt(key, 0);
                json.put("type", type);
                json.put("val", value);
            } else if (type == 2) {
                String value = prefs.getString(key, "");
                json.put("type", type);
                json.put("val", value);
            } else if (type == 3) {
                Float value = prefs.getFloat(key, 0.0f);
                json.put("type", type);
                json.put("val", value);
            } else if (type == 4) {
                int value = prefs.getInt(key, 0);
                json.put("type", type);
                // Booleans are stored as ints, so any nonzero value maps to true.
                json.put("val", value != 0);
            } else {
                json.put("type", 0);
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from put returns an empty string instead of partial JSON.
            return "";
        }
    }

    /**
     * Lets the script side write to logcat at info level under its own tag.
     */
    public static void LogI(String tag, String info)
    {
        Log.i(tag, info);
    }

    /**
     * Same as LogI, at warning level.
     */
    public static void LogW(String tag, String info)
    {
        Log.w(tag, info);
    }

    /**
     * Same as LogI, at error level.
     */
    public static void LogE(String tag, String info)
    {
        Log.e(tag, info);
    }

    /**
     * Posts an ACTION_VIEW intent for the parsed URI to the UI thread and lets the system pick the
     * app that handles it.
     */
    public static void OpenURL(final String url)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                mMainActivity.startActivity(it);
            }

        });
    }

    /**
     * Shows the activity's OK dialog on the UI thread, passing the title, message, button text and
     * js string straight to MainActivity.MessageBoxOk.
     */
    public static void MessageBoxOk(final String title, final String msg, final  String ok_text, final String js)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                mMainActivity.MessageBoxOk(title, msg, ok_text, js);
            }

        });
    }

    /**
     * Copies copyStr to the system clipboard as plain text on the UI thread. A missing clipboard
     * service is skipped and any exception is logged as a warning, so the script gets no result
     * either way.
     */
    public static void CopyToClipBoard(final String copyStr)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    ClipboardManager clip = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clip != null) {
                        clip.setPrimaryClip(ClipData.newPlainText("Label", copyStr));
                    }
                } catch (Exception e) {
                    android.util.Log.w("warn", "copy to clipboard error");
                }
            }

        });
    }


    /**
     * Creates and registers the WeChat API only once; later calls return true at once because
     * wechatEntryAPI is already set. On success the same instance is stored in the entry activity
     * classes' static fields. On failure nothing is cached, so the next call tries registration
     * again.
     */
    private static boolean _RegWeichat()
    {
        if(wechatEntryAPI == null) {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(mMainActivity, "YOUR_WECHAT_APP_ID" , true);
            boolean bRegRet = msgApi.registerApp("YOUR_WECHAT_APP_ID");
            if (!bRegRet) {
                Log.e("wxapi", "msgApi.registerApp fail");
                return false;
            }

            Log.i("wxapi", "msgApi.registerApp ok");
            wechatEntryAPI = msgApi;
            WXPayEntryActivity.wechatAPI = msgApi;
            WXEntryActivity.wechatAPI = msgApi;
            com.mivemex.bcm.wxapi.WXPayEntryActivity.wechatAPI = msgApi;
        }
        return true;
    }

    /**
     * Packs the fields of a WeChat payment response into JSON and sends it to the script side as
     * the PayOnWechat callback. If a put throws, the fields added so far are still sent.
     */
    public static void onPaymentResp(BaseResp resp) {
        Log.e("JSBridge", "pay resp");

        // The caller must pass a PayResp; any other BaseResp subtype throws ClassCastException
        // here.
        PayResp response = (PayResp)resp;
        JSONObject json = new JSONObject();
        try
        {
            json.put("prepayId", response.prepayId);
            json.put("returnKey", response.returnKey);
            json.put("extData", response.extData);
            json.put("errcode", response.errCode);
            json.put("errmsg", response.errStr);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("JSBridge", json.toString());

        ExportJavaFunction.CallBackToJS(JSBridge.class, "PayOnWechat", json.toString());
    }

    /**
     * Logs each order field, builds a PayReq and sends it from the UI thread. If registration
     * fails, the script receives PayOnWechat with an empty string. In this class, a non-empty
     * PayOnWechat result is sent only by onPaymentResp.
     */
    public static void PayOnWechat(String appId,
                                   String partnerId,
                                   String prepayId,
                                   String nonceStr,
                                   String timeStamp,
                                   String packageValue,
                                   String sign,
                                   String extData) {

        Log.i("PayOnWechat", "------------------------------------------------------------------");
        Log.i("appId", appId);
        Log.i("partnerId", partnerId);
        Log.i("prepayId", prepayId);
        Log.i("nonceStr", nonceStr);
        Log.i("timeStamp", timeStamp);
        Log.i("packageValue", packageValue);
        Log.i("sign", sign);
        Log.i("extData", extData);
        Log.i("PayOnWechat", "------------------------------------------------------------------");

        // The request is built before posting and captured as final, so the runnable sends exactly
        // these values.
        final PayReq request = new PayReq();

        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = packageValue;
        request.sign = sign;
        request.extData= extData;

        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                if(_RegWeichat()) {

                    wechatEntryAPI.sendReq(request);

                } else {
                    ExportJavaFunction.CallBackToJS(JSBridge.class, "PayOnWechat", "");
                }
            }

        });

    }

    /**
     * Converts a WeChat sign-in response to JSON holding code, errcode and errmsg and reports it
     * as SignInWechat. resp must be a SendAuth.Resp, or the cast throws.
     */
    public static void onSignInWechatResp(BaseResp resp) {
        Log.e("JSBridge", "SignInWechat resp");

        SendAuth.Resp response = (SendAuth.Resp)resp;
        JSONObject json = new JSONObject();
        try
        {
            json.put("code", response.code);
            json.put("errcode", response.errCode);
            json.put("errmsg", response.errStr);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("JSBridge", json.toString());

        ExportJavaFunction.CallBackToJS(JSBridge.class, "SignInWechat", json.toString());
    }

    /**
     * Sends a WeChat authorization request with scope snsapi_userinfo from the UI thread. The
     * boolean from sendReq is only logged; an empty-string SignInWechat callback is sent only when
     * registration fails.
     */
    public static void SignInWechat() {

        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                if(_RegWeichat()) {

                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    LogW("WQSG", "SignInWechat start...");
                    boolean bRet = wechatEntryAPI.sendReq(req);
                    LogW("WQSG", "SignInWechat:" + (bRet ? "true" : "false"));

                } else {
                    ExportJavaFunction.CallBackToJS(JSBridge.class, "SignInWechat", "");
                }
            }

        });
    }

    /**
     * Shows the ElmeTia UI from the UI thread.
     */
    public static void ElmeTia_show()
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                ElmeTia.show();
            }

        });

    }

    /**
     * Unlike its neighbours, this runs synchronously on the caller's thread and returns the flag
     * directly.
     */
    public static boolean ElmeTia_isEnabled()
    {
        return ElmeTia.isEnabled();
    }

    public static void ElmeTia_setLanguage(final String preferredLanguage, final String alternateLanguage)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                ElmeTia.setLanguage(preferredLanguage, alternateLanguage);
            }

        });
    }

    /**
     * Copies the KTUser fields into a new JSONObject one by one. If a put throws, the fields added
     * so far are kept and that partial object is returned rather than null.
     */
    private static JSONObject _KTUser2Json(KTUser user)
    {
        JSONObject obj_json = new JSONObject();
        try
        {
            obj_json.put("userId", user.userId);
            obj_json.put("headerUrl", user.headerUrl);
            obj_json.put("nickname", user.nickname);
            obj_json.put("gender", user.gender);
            obj_json.put("city", user.city);
            obj_json.put("score", user.score);
            obj_json.put("birthday", user.birthday);
            obj_json.put("rank", user.rank);
            obj_json.put("scoreTag", user.scoreTag);
            obj_json.put("originScore", user.originScore);
            obj_json.put("snsUserId", user.snsUserId);
            obj_json.put("loginType", user.loginType);
            obj_json.put("gameUserId", user.gameUserId);
            obj_json.put("needPresentNickname", user.needPresentNickname);
            obj_json.put("vipLevel", user.vipLevel);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return obj_json;
    }

    /**
     * Same pattern for KTError: code, description, failureReason and recoverySuggestion, with a
     * partial object returned if a put throws.
     */
    private static JSONObject _KTError2Json(KTError error)
    {
        JSONObject obj_json = new JSONObject();
        try
        {
            obj_json.put("code", error.code);
            obj_json.put("description", error.description);
            obj_json.put("failureReason", error.failureReason);
            obj_json.put("recoverySuggestion", error.recoverySuggestion);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return obj_json;
    }

    public static boolean KTAccountManager_isLoggedIn()
    {
        return KTAccountManager.isLoggedIn();
    }

    /**
     * Returns the current account as a JSON string, or null when there is no current user, so the
     * script side must handle a null result.
     */
    public static String KTAccountManager_currentAccount()
    {
        KTUser user = KTAccountManager.currentAccount();
        if(user != null) {
            return _KTUser2Json(user).toString();
        }
        return null;
    }

    /**
     * Logs in with role_id on the UI thread and reports, under the
     * KTAccountManager_loginWithGameUser callback name, a JSON object with either a user key or an
     * error key, never both. For example, a failure sends {"error":{"code":…,"description":…}}.
     */
    public static void KTAccountManager_loginWithGameUser(final String role_id)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                KTAccountManager.loginWithGameUser(role_id, new KTAccountManager.KTGameUserLoginListener() {
                    public void onLoginResult(boolean success, String error_message, KTUser user, KTError error) {
                        JSONObject obj_json = new JSONObject();
                        try {
                            if(success) {
                                obj_json.put("user", _KTUser2Json(user));
                            } else {
                                obj_json.put("error", _KTError2Json(error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ExportJavaFunction.CallBackToJS(JSBridge.class, "KTAccountManager_loginWithGameUser", obj_json.toString());
                    }
                });
            }

        });
    }

    /**
     * Logs out on the UI thread; no result is reported back to the script.
     */
    public static void KTAccountManager_Logout() {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                KTAccountManager.logout();
            }

        });
    }

    /**
     * Fetches the profile for role_id and reports it like the login call: {"user":…} on success or
     * {"error":…} otherwise, under the KTAccountManager_GetUserProfile callback name.
     */
    public static void KTAccountManager_GetUserProfile(final String role_id)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                KTAccountManager.userProfile( role_id, new KTAccountManager.OnGetUserInfoListener() {
                    public void onGetUserInfoResult(boolean success, String error_message, KTUser user, KTError error) {

                        JSONObject obj_json = new JSONObject();
                        try {
                            if(success) {
                                obj_json.put("user", _KTUser2Json(user));
                            } else {
                                obj_json.put("error", _KTError2Json(error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ExportJavaFunction.CallBackToJS(JSBridge.class, "KTAccountManager_GetUserProfile", obj_json.toString());
                    }
                });
            }

        });
    }

    /**
     * Numbers arrive from the script side as double, so properties is truncated to int before use;
     * 3.9 becomes 3.
     */
    public static void KTAccountManager_setUserProfileLocks(final double properties)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                KTAccountManager.setUserProfileLocks((int)properties);
            }

        });
    }

    /**
     * Updates nickname, avatar and gender (truncated from double to int) on the UI thread. The
     * outcome is only logged, and the script side receives no callback.
     */
    public static void KTAccountManager_updateProfile(final String nickname, final String avatarPath, final double gender)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                KTAccountManager.updateProfile(nickname, avatarPath, (int)gender, new KTAccountManager.OnUpdateProfileListener() {
                    public void onUpdateProfileResult(boolean bSuccess, KTUser user, KTError error) {
                        //callback
                        if(bSuccess) {
                            Log.e("0", "updateProfile ok");
                        } else {
                            String info = error.description + " code=" + error.code;
                            Log.e("0", "updateProfile error:" + info);
                        }
                    }
                });
            }

        });
    }


    /**
     * Sets the Helpshift SDK language from lang on the UI thread.
     */
    public static void Helpshift_SetSDKLanguage(final String lang)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                Core.setSDKLanguage(lang);
            }

        });
    }

    /**
     * Opens the full FAQ list with mMainActivity as the host activity.
     */
    public static void Helpshift_ShowAllFAQs()
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                Support.showFAQs(mMainActivity);
            }

        });
    }

    /**
     * Opens the single FAQ section selected by id.
     */
    public static void Helpshift_ShowFAQSection(final String id)
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                Support.showFAQSection(mMainActivity, id);
            }

        });
    }

    /**
     * Opens the support conversation screen with mMainActivity as the host.
     */
    public static void Helpshift_ShowConversation()
    {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                Support.showConversation(mMainActivity);
            }

        });
    }

    /**
     * Each splash method goes through the static MainActivity.mSplashDialog, which must exist by
     * the time the posted runnable runs; this one dismisses the splash.
     */
    public static void hideSplash() {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                MainActivity.mSplashDialog.dismissSplash();
            }
        });
    }

    /**
     * color is parsed by Color.parseColor, so it must be a form that method accepts, such as
     * "#RRGGBB" or "#AARRGGBB"; anything else throws IllegalArgumentException inside the runnable.
     */
    public static void setFontColor(final String color) {

        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }

    /**
     * Copies the JSON array into a String[] on the UI thread before passing it to the splash
     * dialog. getString turns non-string entries into their string form, and a JSONException drops
     * the whole update.
     */
    public static void setTips(final JSONArray tips) {

        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                try {
                    String[] data = new String[tips.length()];
                    for (int i = 0; i < tips.length(); i++) {
                        data[i] = tips.getString(i);
                    }
                    MainActivity.mSplashDialog.setTips(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the splash background; color is parsed the same way as in setFontColor.
     */
    public static void bgColor(final String color) {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    /**
     * Progress arrives as a double and is truncated, so 99.9 shows as 99.
     */
    public static void loading(final double percent) {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                MainActivity.mSplashDialog.setPercent((int)percent);
            }
        });
    }

    /**
     * Shows or hides the splash dialog's text info, as given by show.
     */
    public static void showTextInfo(final boolean show) {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                MainActivity.mSplashDialog.showTextInfo(show);
            }
        });
    }

    /**
     * Starts the mUCSdk login on the UI thread. In this class, the SignInUC callback is sent only
     * by onUCLoginResp, which is reached from onSignInUCSuccess and onSignInUCFailed.
     */
    public static void SignInUC() {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {

                MainActivity.mUCSdk.Login();
            }
        });
    }

    /**
     * Package-private entry point that passes the result string on, flagged as a success.
     */
    static void onSignInUCSuccess(String result) {
        onUCLoginResp(result, true);
     }

    /**
     * Package-private entry point that passes the result string on, flagged as a failure.
     */
    static void onSignInUCFailed(String result) {
        onUCLoginResp(result, false);
    }

    /**
     * Sends {"val": info, "res": succ} as the SignInUC callback; for example, a failure with
     * "timeout" sends {"val":"timeout","res":false}.
     */
    static private void onUCLoginResp(String info, boolean succ) {
        Log.e("JSBridge", "onSignInUC resp, result: " + succ);

        JSONObject json = new JSONObject();
        try
        {
            json.put("val", info);
            json.put("res", succ);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        ExportJavaFunction.CallBackToJS(JSBridge.class, "SignInUC", json.toString());
    }

    /**
     * Logs each payment field and forwards them unchanged to mUCSdk.Pay on the UI thread. amount
     * stays a string, and nothing is reported back from here.
     */
    public static void PayOnUC(final String callBackInfo,
                               final String accountId,
                               final String amount,
                               final String cpOrderId,
                               final String sign) {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                Log.i("PayOnUC", "callBackInfo:" + callBackInfo);
                Log.i("PayOnUC", "accountId:" + accountId);
                Log.i("PayOnUC", "amount:" + amount);
                Log.i("PayOnUC", "cpOrderId:" + cpOrderId);
                Log.i("PayOnUC", "sign:" + sign);

                MainActivity.mUCSdk.Pay(callBackInfo, accountId, amount, cpOrderId, sign);
            }
        });
    }

    /**
     * Logs the role JSON and passes it as a raw string to mUCSdk.SubmitRoleInfo; this method
     * neither parses nor checks it.
     */
    public static void SubmitLoginGameRole(final String jsonData) {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                Log.i("SubmitLoginGameRole", jsonData);

                MainActivity.mUCSdk.SubmitRoleInfo(jsonData);
            }
        });
    }


}
