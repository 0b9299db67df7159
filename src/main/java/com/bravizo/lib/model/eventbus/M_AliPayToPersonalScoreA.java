package com.bravizo.lib.model.eventbus;

/**
 * Event posted after an Alipay payment returns; result 0 means success.
 */
public class M_AliPayToPersonalScoreA {
	private int result;

	public M_AliPayToPersonalScoreA(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
