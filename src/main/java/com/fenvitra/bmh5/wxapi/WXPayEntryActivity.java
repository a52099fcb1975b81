package com.fenvitra.bmh5.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import demo.JSBridge;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "bmh5.WXPayEntryActivity";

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
		Log.e(TAG, "onResp");
		// Only payment responses reach the bridge; every other response type just closes the
		// activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			JSBridge.onPaymentResp(resp);
		}
		finish();
	}
}
