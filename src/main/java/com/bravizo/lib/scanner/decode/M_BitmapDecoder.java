/*
 * Decodes a barcode from an Android Bitmap with ZXing. The constructor sets the reader's hints
 * once. getRawResult then binarizes each bitmap, through M_BitmapLuminanceSource and
 * HybridBinarizer, before passing it to that reader.
 */
package com.bravizo.lib.scanner.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

public class M_BitmapDecoder {
	MultiFormatReader multiFormatReader = new MultiFormatReader();
	
	public M_BitmapDecoder(Context ctx){
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
		// The vector is created empty on the line above, so this branch runs on every construction
		// and limits the reader to the product, 1D, QR and Data Matrix format groups.
		if (decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(M_DecodeFormatManager.PRODUCT_FORMATS);
			decodeFormats.addAll(M_DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(M_DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(M_DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
		multiFormatReader.setHints(hints);
	}
	
	public Result getRawResult(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		try{
			BinaryBitmap bitmap2 = new BinaryBitmap(new HybridBinarizer(new M_BitmapLuminanceSource(bitmap)));
			// decodeWithState keeps the hints set in the constructor, whereas decode(image) would
			// reset them. A null bitmap and a NotFoundException both yield null.
			return multiFormatReader.decodeWithState(bitmap2);
		}
		catch (NotFoundException e) 
		{
			e.printStackTrace();
			return null;
		}
	}
}
