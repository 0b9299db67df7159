package com.bravizo.lib.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of an Alipay payV2 call. The map holds resultStatus, result and memo; resultStatus "9000"
 * means the payment succeeded.
 */
public class M_AliPayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public M_AliPayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
