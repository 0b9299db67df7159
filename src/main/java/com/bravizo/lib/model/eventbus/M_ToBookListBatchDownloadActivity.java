/*
 * Event carrying one int selection count, fixed by the constructor and read through its getter.
 */
package com.bravizo.lib.model.eventbus;

public class M_ToBookListBatchDownloadActivity {
	private int num_select;

	public M_ToBookListBatchDownloadActivity(int num_select) {
		this.num_select = num_select;
	}

	public int getNum_select() {
		return num_select;
	}

}
