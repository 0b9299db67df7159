/*
 * Picks a document cover in one of two ways. It can choose one of 50 bundled cover images from the
 * last digits of a file number and load it with Picasso. Or it can open a document with Doc88Core,
 * record its page count, render the first page into a thumbnail and save it as a PNG.
 * m_getImageAndPage hands its core to getImageFile, which destroys the core in its finally block,
 * so each core is destroyed once.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.widget.ImageView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.reader.core.Doc88Core;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.SoftReference;

public class M_CoverUtil {
	
	/**
	 * Holds exactly 50 images, and every index is reduced modulo 50 before use.
	 */
	private static int[] m_cover_ids = {
	      R.mipmap.icon_doc_cover_mode_1,
	      R.mipmap.icon_doc_cover_mode_2,
	      R.mipmap.icon_doc_cover_mode_3,
	      R.mipmap.icon_doc_cover_mode_4,
	      R.mipmap.icon_doc_cover_mode_5,
	      R.mipmap.icon_doc_cover_mode_6,
	      R.mipmap.icon_doc_cover_mode_7,
	      R.mipmap.icon_doc_cover_mode_8,
	      R.mipmap.icon_doc_cover_mode_9,
	      R.mipmap.icon_doc_cover_mode_10,
	      R.mipmap.icon_doc_cover_mode_11,
	      R.mipmap.icon_doc_cover_mode_12,
	      R.mipmap.icon_doc_cover_mode_13,
	      R.mipmap.icon_doc_cover_mode_14,
	      R.mipmap.icon_doc_cover_mode_15,
	      R.mipmap.icon_doc_cover_mode_16,
	      R.mipmap.icon_doc_cover_mode_17,
	      R.mipmap.icon_doc_cover_mode_18,
	      R.mipmap.icon_doc_cover_mode_19,
	      R.mipmap.icon_doc_cover_mode_20,
	      R.mipmap.icon_doc_cover_mode_21,
	      R.mipmap.icon_doc_cover_mode_22,
	      R.mipmap.icon_doc_cover_mode_23,
	      R.mipmap.icon_doc_cover_mode_24,
	      R.mipmap.icon_doc_cover_mode_25,
	      R.mipmap.icon_doc_cover_mode_26,
	      R.mipmap.icon_doc_cover_mode_27,
	      R.mipmap.icon_doc_cover_mode_28,
	      R.mipmap.icon_doc_cover_mode_29,
	      R.mipmap.icon_doc_cover_mode_30,
	      R.mipmap.icon_doc_cover_mode_31,
	      R.mipmap.icon_doc_cover_mode_32,
	      R.mipmap.icon_doc_cover_mode_33,
	      R.mipmap.icon_doc_cover_mode_34,
	      R.mipmap.icon_doc_cover_mode_35,
	      R.mipmap.icon_doc_cover_mode_36,
	      R.mipmap.icon_doc_cover_mode_37,
	      R.mipmap.icon_doc_cover_mode_38,
	      R.mipmap.icon_doc_cover_mode_39,
	      R.mipmap.icon_doc_cover_mode_40,
	      R.mipmap.icon_doc_cover_mode_41,
	      R.mipmap.icon_doc_cover_mode_42,
	      R.mipmap.icon_doc_cover_mode_43,
	      R.mipmap.icon_doc_cover_mode_44,
	      R.mipmap.icon_doc_cover_mode_45,
	      R.mipmap.icon_doc_cover_mode_46,
	      R.mipmap.icon_doc_cover_mode_47,
	      R.mipmap.icon_doc_cover_mode_48,
	      R.mipmap.icon_doc_cover_mode_49,
	      R.mipmap.icon_doc_cover_mode_50
	};
	
	public static void m_setCover(Context context, String m_file_no, ImageView image) {
		int index = 0;
		// A null or empty number uses index 0, and a one-character number uses that single digit.
		if(m_file_no == null || m_file_no.length() < 2) {
			if(m_file_no != null && m_file_no.length() >=1) {
				// A non-digit final character makes parseInt throw NumberFormatException.
				index = Integer.parseInt(m_file_no.substring(m_file_no.length() - 1));
				index = index % 50;
			}
			Picasso.with(context).
			    load(m_cover_ids[index]).into(image);
			return;
		}
		// Uses the last two digits, so "A1273" gives 73 % 50 = 23, which selects
		// icon_doc_cover_mode_24.
		index = Integer.parseInt(m_file_no.substring(m_file_no.length() - 2));
		index = index % 50;
		Picasso.with(context).
		    load(m_cover_ids[index]).into(image);
	}

	public static File m_getImageAndPage(M_DocLib obj){
		String file_path = obj.getM_file_path();
		M_ZLog.log("Trying to open " + file_path);
		Doc88Core  m_doc88Core = null;
		try {
			m_doc88Core = new Doc88Core(file_path);

			int total_page = m_doc88Core.countPages();

			// With zero pages nothing is handed over, so finally destroys the core and null is
			// returned.
			if(total_page>0){
				obj.setPage(total_page);
				// Nulling m_doc88Core after handing it over keeps the finally block from
				// destroying the core a second time.
				Doc88Core m_renderCore = m_doc88Core;
				// getImageFile releases the core from here on.
				m_doc88Core = null;
				return getImageFile(m_renderCore);
			}
		} catch (Exception e) {
			M_ZLog.log(e.toString());
		} finally {
			if(m_doc88Core != null) {
				m_doc88Core.onDestroy();
			}
		}
		return null;
	}

	public static File getImageFile(Doc88Core docCore){
		if(docCore!= null && docCore.countPages() > 0) {
			Bitmap m_bitmap;
			try {
			PointF size = docCore.getPageSize(0);
			float width = 160;
			// Keeps the page's aspect ratio at a width of 160: a 600x800 page gets a height of
			// about 213, so both scales are about 0.267 and page_size is about 160x213.
			float height = 160 / (size.x / size.y);

			float scale_w = width / size.x;
			float scale_h = height / size.y;
			float scale = Math.min(scale_w, scale_h);
			Point page_size = new Point((int) (size.x * scale), (int) (size.y * scale));

			Point bitmap_size;
			// Pages more than twice as tall as wide get a bitmap only 240 pixels high at width
			// 160, so a 500x1200 page, which scales to 160x384, is drawn into a 160x240 bitmap.
			if (size.y > size.x * 2.0f) {
				bitmap_size = new Point(page_size.x, (int) ((page_size.x / 160.0) * 240));
			} else {
				bitmap_size = new Point(page_size.x, page_size.y);
			}

			Doc88Core.Cookie m_cookie = docCore.new Cookie();

			m_bitmap = Bitmap.createBitmap(bitmap_size.x, bitmap_size.y, Bitmap.Config.ARGB_8888);
			int expectWidth = 1 * page_size.x;
			int expectHeight = 1 * page_size.y;
			docCore.drawPage(m_bitmap, 0, expectWidth, expectHeight, 0, 0, bitmap_size.x,
					bitmap_size.y, m_cookie);
			} finally {
			if(docCore != null) {
				M_ZLog.log("核心资源即将释放");
				// The core is released here once rendering starts, so the caller must not use it
				// afterwards.
				docCore.onDestroy();
			}
			}
			// Runs only if drawing did not throw, and by then the core has already been destroyed.
			return m_saveCacheImage(m_bitmap);
		}
		return null;
	}
   /**
    * A null bitmap gives null; otherwise the file is named from the current time in milliseconds
    * inside the local image directory.
    */
   public static File m_saveCacheImage(Bitmap m_bitmap) {
		if(m_bitmap == null) {
			return null;
		}
		SoftReference<Bitmap> softRef=new SoftReference<Bitmap>(m_bitmap);
		String savePath = M_AppContext.getLocalImageSavePath() + System.currentTimeMillis()+ ".png";
		return M_BitMapUtils.saveBitmap(softRef,savePath);
	}
}
