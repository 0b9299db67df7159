/*
 * Groups the barcode formats the scanner accepts into unmodifiable sets. M_CaptureActivity merges
 * the 1D, QR and Data Matrix groups into its reader's format hint.
 */
package com.bravizo.lib.scanner.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * 扫码可识别的条码格式分组，M_BitmapDecoder 按组加入解码提示。
 */
public final class M_DecodeFormatManager {

	/** 商品条码 */
	public static final Collection<BarcodeFormat> PRODUCT_FORMATS = Collections.unmodifiableSet(EnumSet.of(
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14));
	/** 一维码（含商品条码） */
	public static final Collection<BarcodeFormat> ONE_D_FORMATS;
	public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));
	public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));

	static {
		// Built in a static block because it also contains PRODUCT_FORMATS, which is set earlier
		// in textual order.
		EnumSet<BarcodeFormat> oneD = EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
				BarcodeFormat.ITF, BarcodeFormat.CODABAR);
		oneD.addAll(PRODUCT_FORMATS);
		ONE_D_FORMATS = Collections.unmodifiableSet(oneD);
	}

	/**
	 * No instances are made; the class only holds the constants.
	 */
	private M_DecodeFormatManager() {
	}
}
