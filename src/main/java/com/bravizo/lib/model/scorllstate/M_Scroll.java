package com.bravizo.lib.model.scorllstate;

/**
 * Event carrying a scroll state to the personal index fragments.
 */
public class M_Scroll {
	private int state;

	public M_Scroll(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
