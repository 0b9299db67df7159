package com.bravizo.lib.scanner.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Holds one byte per pixel in row-major order with a stride equal to the width, copied once at
 * construction.
 */
public class M_BitmapLuminanceSource extends LuminanceSource {
	private byte bitmapPixels[];
	protected M_BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] data = new int[ bitmap.getWidth() * bitmap.getHeight()];
		this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
		for (int i = 0; i < data.length; i ++){
			// The cast keeps only the low 8 bits of each ARGB int.
			bitmapPixels[i] = (byte) data[i];
		}
	}

	@Override
	public byte[] getMatrix() {
		return bitmapPixels;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		// Row y starts at y * width, and row must hold at least width bytes.
		System.arraycopy(bitmapPixels, y*getWidth(), row, 0, getWidth());  
		return row;
	}
}
