/*
 * Checks that PayResult copies the status, memo and raw result out of the map a payment call
 * returns, and pulls the trade number out of the JSON held in result. A null map, or an empty
 * result string, must leave the fields null rather than throw.
 */
package com.fenlafen.apkstart;

import com.fenlafen.apkstart.bean.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void readsStatusMemoResultAndTradeNumber() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("memo", "处理成功");
        // The trade number sits under out_trade_no, one level inside the response object of this
        // JSON string.
        raw.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"T2026001\",\"code\":\"10000\"}}");
        PayResult result = new PayResult(raw);
        assertEquals("9000", result.getResultStatus());
        assertEquals("处理成功", result.getMemo());
        assertEquals(raw.get("result"), result.getResult());
        assertEquals("T2026001", result.getTradeNo());
    }

    @Test
    public void aNullMapOrEmptyResultLeavesFieldsNull() {
        PayResult none = new PayResult(null);
        assertNull(none.getResultStatus());
        assertNull(none.getMemo());
        assertNull(none.getResult());
        assertNull(none.getTradeNo());

        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "6001");
        raw.put("result", "");
        assertNull(new PayResult(raw).getTradeNo());
    }
}
