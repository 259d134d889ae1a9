/*
 * Receives WeChat SDK callbacks delivered by intent: onCreate and onNewIntent hand the intent to
 * the IWXAPI, which calls back onReq or onResp on this activity. onResp treats the response as a
 * payment result. On success it looks up an order flag stored in preferences under the prepay id,
 * sends an asynchronous pay notification to the server, and opens WebActivity on one of two pages
 * chosen by that flag. Every outcome ends with a toast whose text is picked from the error code.
 */
package com.fenlafen.apkstart.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlafen.apkstart.R;
import com.fenlafen.apkstart.activity.BaseActivity;
import com.fenlafen.apkstart.activity.WebActivity;
import com.fenlafen.apkstart.bean.PhpNotifyBean;
import com.fenlafen.apkstart.service.RestApiService;
import com.fenlafen.apkstart.service.ServiceGenerator;
import com.fenlafen.apkstart.util.PreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    private LocalBroadcastManager mLbm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	// Hands the launching intent to the SDK, which dispatches it to onReq or onResp on this
	// handler.
	api.handleIntent(getIntent(), this);
	mLbm = LocalBroadcastManager.getInstance(getApplicationContext());
	// The activity closes right after dispatch, since it has no screen of its own to show.
	finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// setIntent keeps getIntent in step with the newest intent before it is dispatched.
	setIntent(intent);
	api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
	// Both handled request types go to empty methods, so requests cause no action.
	switch (req.getType()) {
	    case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
		goToGetMsg();
		break;
	    case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
		goToShowMsg((ShowMessageFromWX.Req) req);
		break;
	    default:
		break;
	}
    }

    @Override
    public void onResp(BaseResp resp) {
	int result = 0;

	// The cast assumes that every response reaching this handler is a payment response.
	PayResp payResp = (PayResp) resp;
	switch (resp.errCode) {
	    case BaseResp.ErrCode.ERR_OK: {
		String prepayId = payResp.prepayId;
		// once pay success, notify the server so it updates the order status
		PreferencesUtil preferencesUtil = new PreferencesUtil(this);
		// The flag is read with the prepay id as its key, so it has to be saved under that id
		// before payment starts.
		String orderFlag = preferencesUtil.getString(prepayId);
		RestApiService phpService = ServiceGenerator.createPhpService(RestApiService.class);
		Call<PhpNotifyBean> notify = phpService.notifyOrderPay(2, orderFlag);
		// The notification is enqueued and both callbacks only log, so a failed notification does
		// not change what the user sees.
		notify.enqueue(new Callback<PhpNotifyBean>() {
		    @Override
		    public void onResponse(Call<PhpNotifyBean> call, Response<PhpNotifyBean> response) {
			Log.d(TAG, "weixin pay notify to houtai");
		    }

		    @Override
		    public void onFailure(Call<PhpNotifyBean> call, Throwable t) {
			Log.e(TAG, Log.getStackTraceString(t));
		    }
		});

		Intent intent = new Intent(this, WebActivity.class);
		// A flag starting with Y in either case picks the first page, and any other flag picks the
		// second; for example, "y12" gives the first page and "N12" the second.
		if (orderFlag.startsWith("Y") || orderFlag.startsWith("y")) {
		    intent.putExtra("url", "http://shop.example//mine_yh/mine_yuyue.html");
		} else {
		    intent.putExtra("url",
				    "http://shop.example//mine_yh/mine_dz.html?state=2");
		}
		startActivity(intent);
		result = R.string.errcode_success;
	    }
		break;
	    case BaseResp.ErrCode.ERR_COMM:
		result = R.string.errcode_unknown;
		break;
	    case BaseResp.ErrCode.ERR_USER_CANCEL:
		result = R.string.errcode_cancel;
		break;
	    case BaseResp.ErrCode.ERR_AUTH_DENIED:
		result = R.string.errcode_deny;
		break;
	    case BaseResp.ErrCode.ERR_UNSUPPORT:
		result = R.string.errcode_unsupported;
		break;
	    default:
		result = R.string.errcode_unknown;
		break;
	}
	// result holds a string resource id, and every branch assigns one, so the toast always has
	// text.
	Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
    }

    private void goToGetMsg() {
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

}
