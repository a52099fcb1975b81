package com.mivemex.bcm.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import demo.JSBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "bcm.WXEntryActivity";

	/**
	 * Must be set before this activity starts, because onCreate calls it without a null check.
	 */
	public static IWXAPI wechatAPI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		wechatAPI.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onResp : " + resp.getType());
		// Only sign-in responses reach the bridge; any other response type just closes the
		// activity.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			JSBridge.onSignInWechatResp(resp);
		}
		finish();
	}
}
