/*
 * Turns an Android Bitmap into the 8-bit grayscale buffer that ZXing reads: the constructor stores
 * one luminance byte per pixel in row-major order, and getMatrix and getRow serve that buffer.
 */
package com.bravizo.lib.scanner.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class M_BitmapLuminanceSource extends LuminanceSource {
	private byte bitmapPixels[];
	protected M_BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] data = new int[ bitmap.getWidth() * bitmap.getHeight()];
		this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
		for (int i = 0; i < data.length; i ++){
			// Luminance is approximated from red, green and blue, with green weighted double.
			int pixel = data[i];
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			// For example, r=200, g=100, b=50 gives (200+200+50)/4 = 112; results above 127 are
			// stored as negative bytes, which ZXing treats as unsigned.
			bitmapPixels[i] = (byte) ((r + 2 * g + b) / 4);
		}
	}

	@Override
	public byte[] getMatrix() {
		return bitmapPixels;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		// Row y starts at offset y*width; for example, width 640 and y=2 copy bytes 1280..1919, so
		// the array must hold at least width bytes.
		System.arraycopy(bitmapPixels, y*getWidth(), row, 0, getWidth());  
		return row;
	}
}
