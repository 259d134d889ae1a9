/*
 * Starts WXPayEntryActivity with payment results built the way the WeChat SDK returns them, and
 * checks what it does with each code. Code 0 shows the success toast, opens an orders page chosen
 * by the stored order number and marks that order paid on the test server. Other codes toast their
 * matching error strings.
 */
package com.fenlafen.apkstart;

import android.content.Intent;
import android.os.Bundle;

import com.fenlafen.apkstart.util.PreferencesUtil;
import com.fenlafen.apkstart.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class WXPayEntryActivityTest extends AppTest {

    /** What the WeChat app sends back: the SDK's own PayResp bundle, marked and checksummed as the SDK checks. */
    private Intent payResult(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String wechat = "com.tencent.mm";
        return new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, wechat));
    }

    @Test
    public void paidNotifiesTheServerAndOpensTheOrders() {
        PreferencesUtil pu = new PreferencesUtil(app);
        // Each prepay id is stored against an order number. The first order is expected to open
        // mine_yuyue.html and the second mine_dz.html?state=2, so the page follows the stored
        // number.
        pu.addString("wx-prepay-1", "Y20260101001");
        pu.addString("wx-prepay-2", "D20260101002");
        Robolectric.buildActivity(WXPayEntryActivity.class, payResult(0, "wx-prepay-1")).setup();
        assertEquals("http://shop.example//mine_yh/mine_yuyue.html", nextStarted().getStringExtra("url"));
        assertEquals(app.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.isPaid("Y20260101001"));

        Robolectric.buildActivity(WXPayEntryActivity.class, payResult(0, "wx-prepay-2")).setup();
        assertEquals("http://shop.example//mine_yh/mine_dz.html?state=2", nextStarted().getStringExtra("url"));
        waitFor(() -> server.isPaid("D20260101002"));
    }

    @Test
    public void otherCodesToastTheirErrors() {
        // Codes -1 and -3 both fall back to the unknown-error text, while -2, -4 and -5 each have
        // their own string.
        int[][] codes = {{-1, R.string.errcode_unknown}, {-2, R.string.errcode_cancel}, {-4, R.string.errcode_deny},
                {-5, R.string.errcode_unsupported}, {-3, R.string.errcode_unknown}};
        for (int[] code : codes) {
            Robolectric.buildActivity(WXPayEntryActivity.class, payResult(code[0], "wx-prepay-1")).setup();
            assertEquals(app.getString(code[1]), ShadowToast.getTextOfLatestToast());
        }
    }
}
