/*
 * Builds a thumbnail for a local document. It opens the file with Doc88Core and records the page
 * count on the M_DocLocal. It then renders page 0 scaled to fit a 160 by 240 bitmap and saves that
 * bitmap as a PNG in the app's local image folder, returning the file.
 */
package com.bravizo.lib.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLocal;
import com.bravizo.reader.core.Doc88Core;

import java.io.File;
import java.lang.ref.SoftReference;

public class M_LocalDocImageUtils {

    public static File m_getImageAndPage(M_DocLocal docLocal){
        String path = docLocal.getFile_Path();
        File image = null;
        try{
            M_ZLog.log("Trying to open " + path);
            Doc88Core doc88Core = new Doc88Core(path);
            int pagecount = doc88Core.countPages();
            // The count is stored only when positive, so a count of zero keeps the record's
            // earlier page value.
            if(pagecount > 0){
                docLocal.setPage(pagecount);
            }
            // getImageFile releases the core in its finally block, so this is the last use of
            // doc88Core here. Any exception is logged and leaves the result null.
            image = getImageFile(doc88Core);
        }catch(Exception e){
            M_ZLog.log(e.toString());
        }
        return image;
    }

    public static File getImageFile(Doc88Core core) {
        Bitmap bitmap = null;
        if(core == null){
            return null;
        }
        try{
        if(core.countPages() <= 0){
            return null;
        }
        PointF size = core.getPageSize(0);
        float ratew = 160 / size.x;
        float rateh = 240 / size.y;
        // The smaller ratio fits the page inside the box without distortion. A 600 by 600 page
        // gives 160/600 and 240/600, so 0.267 is picked and a 160 by 160 image is drawn at the
        // top-left.
        float rate = Math.min(ratew, rateh);
        Point point = new Point((int)(size.x * rate),(int)(size.y * rate));

        Doc88Core.Cookie cookie = core.new Cookie();
        bitmap = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        core.drawPage(bitmap, 0, point.x, point.y, 0, 0, point.x, point.y, cookie);

        }finally{
        if(core != null){
            M_ZLog.log("核心资源即将释放");
            core.onDestroy();
        }
        }
        return m_saveCacheImage(bitmap);
    }
    /**
     * cache images to local
     * @param b
     */
    public static File m_saveCacheImage(Bitmap b){
        if(b == null){
            return null;
        }

        SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(b);
        // The name uses the current time in milliseconds, so each call writes a new file.
        String CACHE_IMAGE_FILE_NAME = M_AppContext.getLocalImageSavePath() + System.currentTimeMillis() + ".png";
        return M_BitMapUtils.saveBitmap(bitmapRef, CACHE_IMAGE_FILE_NAME);
    }
}
