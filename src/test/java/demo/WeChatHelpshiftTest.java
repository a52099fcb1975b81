/*
 * Checks the WeChat and Helpshift calls. Without WeChat present, pay and sign-in answer an empty
 * string. The entry activities are built directly and handed responses, and each one finishes on
 * any response. A pay entry answers PayOnWechat only for a pay response, and the sign-in entry
 * answers SignInWechat only for an auth response. Each case sets the entry's static wechatAPI
 * before building it. Each Helpshift screen call starts the SDK's ParentActivity.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mivemex.bcm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatHelpshiftTest extends AppTestBase {

    @Test
    public void payAndSignInAnswerEmptyWithoutWeChat() {
        JSBridge.PayOnWechat("app", "partner", "prepay", "nonce", "1700000000", "Sign=WXPay", "sign", "ext");
        JSBridge.SignInWechat();
        idle();
        assertEquals("", callback("PayOnWechat"));
        assertEquals("", callback("SignInWechat"));
    }

    /**
     * Builds and starts an entry activity through its full lifecycle, as Android does when WeChat
     * calls back.
     */
    private static <T extends Activity & IWXAPIEventHandler> T entry(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static PayResp payResp() {
        PayResp resp = new PayResp();
        resp.prepayId = "prepay-1";
        resp.returnKey = "key";
        resp.extData = "ext";
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.errStr = "ok";
        return resp;
    }

    /**
     * Shared by both pay entries, which live in different packages but must behave alike. A pay
     * response answers with prepayId, returnKey and extData copied over, and with errCode and
     * errStr under errcode and errmsg.
     */
    private static <T extends Activity & IWXAPIEventHandler> void checkPayEntry(Class<T> type) throws Exception {
        T other = entry(type);
        other.onResp(new SendAuth.Resp());
        assertTrue(other.isFinishing());
        // The wrong response type gives no answer at all, not even an empty one.
        assertNull(callback("PayOnWechat"));
        T pay = entry(type);
        pay.onResp(payResp());
        assertTrue(pay.isFinishing());
        JSONObject answer = new JSONObject(callback("PayOnWechat"));
        assertEquals("prepay-1", answer.getString("prepayId"));
        assertEquals("key", answer.getString("returnKey"));
        assertEquals("ext", answer.getString("extData"));
        assertEquals(0, answer.getInt("errcode"));
        assertEquals("ok", answer.getString("errmsg"));
    }

    @Test
    public void bcmPayEntryAnswersPayOnly() throws Exception {
        com.mivemex.bcm.wxapi.WXPayEntryActivity.wechatAPI = WXAPIFactory.createWXAPI(activity, "wx-test", true);
        checkPayEntry(com.mivemex.bcm.wxapi.WXPayEntryActivity.class);
    }

    @Test
    public void bmh5PayEntryAnswersPayOnly() throws Exception {
        com.fenvitra.bmh5.wxapi.WXPayEntryActivity.wechatAPI = WXAPIFactory.createWXAPI(activity, "wx-test", true);
        checkPayEntry(com.fenvitra.bmh5.wxapi.WXPayEntryActivity.class);
    }

    @Test
    public void entryAnswersSignInOnly() throws Exception {
        WXEntryActivity.wechatAPI = WXAPIFactory.createWXAPI(activity, "wx-test", true);
        WXEntryActivity other = entry(WXEntryActivity.class);
        // A pay response reaching the sign-in entry closes it without answering.
        other.onResp(payResp());
        assertTrue(other.isFinishing());
        assertNull(callback("SignInWechat"));
        WXEntryActivity signIn = entry(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        signIn.onResp(resp);
        assertTrue(signIn.isFinishing());
        JSONObject answer = new JSONObject(callback("SignInWechat"));
        assertEquals("auth-code", answer.getString("code"));
        assertEquals(0, answer.getInt("errcode"));
    }

    private void assertHelpshiftStarted() {
        // Runs posted work first, then takes the next started activity. Each check consumes one
        // start, so the three checks below see three separate starts.
        idle();
        assertEquals("com.helpshift.support.activities.ParentActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpshiftScreens() {
        JSBridge.Helpshift_SetSDKLanguage("fr");
        JSBridge.Helpshift_ShowAllFAQs();
        assertHelpshiftStarted();
        JSBridge.Helpshift_ShowFAQSection("12");
        assertHelpshiftStarted();
        JSBridge.Helpshift_ShowConversation();
        assertHelpshiftStarted();
    }
}
