/*
 * Reports a moved item's previous index and its new index.
 */
package com.bravizo.reader.listener;

/**
 * 整理列表中拖拽回调
 */
public interface OnRearrangeListener {
	public void onRearrange(int oldIndex, int newIndex);
}
