/*
 * Turns a map of string keys and values into fields: resultStatus, result and memo are copied, and
 * out_trade_no is pulled from the JSON object nested under alipay_trade_app_pay_response inside
 * the result value. All the work happens in the constructor; the getters and toString only read
 * what it stored, and tradeNo alone also has a setter.
 */
package com.fenlafen.apkstart.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String allInfo;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    private String tradeNo;

    /**
     * A null map leaves every field null, allInfo included; otherwise allInfo starts empty and
     * each entry adds "key:value," in the map's iteration order, so a map {memo=x} gives
     * "memo:x,".
     */
    public PayResult(Map<String, String> rawResult) {

        if (rawResult == null) {
            return;
        }

        allInfo = "";

        for (String key : rawResult.keySet()) {
            allInfo += key + ":" + rawResult.get(key) + ",";
            Log.i("tbresult", key + "," + rawResult.get(key));
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
                // A null or empty result leaves tradeNo null; a non-empty one is parsed as a JSON
                // object holding the nested response object, since each step feeds straight into
                // the next.
                if (!TextUtils.isEmpty(result)){
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(result);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    JsonElement resultElement = jsonObject.getAsJsonObject("alipay_trade_app_pay_response");
                    JsonElement tradeNoElement = resultElement.getAsJsonObject().get("out_trade_no");
                    tradeNo = tradeNoElement.getAsString();
                }

            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // allInfo and tradeNo are left out of this text.
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }


    public String getResultStatus() {
        return resultStatus;
    }


    public String getMemo() {
        return memo;
    }
    public String getResult() {
        return result;
    }
}
