package com.bravizo.lib.model.eventbus;

/**
 * Event posted by WXPayEntryActivity with the WeChat errCode: 0 success, -2 cancelled.
 */
public class M_WXPayToPersonalScoreA {
	private int result;

	public M_WXPayToPersonalScoreA(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
