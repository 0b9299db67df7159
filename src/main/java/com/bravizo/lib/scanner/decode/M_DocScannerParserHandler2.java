/*
 * Finds the largest edge outline in camera preview frames and sends an edge-image bitmap back to
 * the activity. For each decode message, decode turns the NV21 bytes into a JPEG-backed bitmap,
 * rotates it 90 degrees and passes it to m_getDocAreaBitmap. That method shrinks the frame and
 * runs blur, grayscale, adaptive-threshold Canny and a contour search with OpenCV. It then draws
 * the largest-area contour onto the edge map and scales the result back up. The quit message
 * clears running, so messages after it do nothing.
 */
package com.bravizo.lib.scanner.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bravizo.lib.R;
import com.bravizo.lib.scanner.CannyUtils;
import com.bravizo.lib.scanner.M_DocScannerActivity;
import com.bravizo.lib.util.M_BitMapUtils;
import com.bravizo.lib.util.M_ZLog;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;

final class M_DocScannerParserHandler2 extends Handler {

	
	private static final String TAG = M_DocScannerParserHandler2.class.getSimpleName();

	private final MultiFormatReader multiFormatReader;
	private final M_DocScannerActivity activity;
	private boolean running = true;
	

	M_DocScannerParserHandler2(M_DocScannerActivity activity, Map<DecodeHintType,Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// Once quit has cleared running, any message still queued is ignored instead of being
		// processed on a stopping looper.
		if (!running) {
			return;
		}
		M_ZLog.log("decode handler");
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj,message.arg1,message.arg2);
		} else if (message.what == R.id.quit) {
			running = false;
			Looper.myLooper().quit();
		}
	}
	
	/**
	 * Averages 0.299R+0.587G+0.114B over every pixel; OR-ing with a mask of ones outside one byte
	 * and then & 0xff extracts that channel, so pure green contributes int(255*0.587) = 149.
	 */
	public int getBright(Bitmap bitmap){//获取亮度   
	     int r,g,b;   
	     int count=0;   
	     int colorSum=0;   
	     int bright = 0; 
	     for(int i=0;i<bitmap.getWidth();i++)
	     {   
	         for(int j=0;j<bitmap.getHeight();j++){   
	             count++;
	             int  pixel  = bitmap.getPixel(i,j);   
	             r = ((pixel | 0xff00ffff) >> 16) & 0xff;  
		         g = ((pixel | 0xffff00ff) >> 8) & 0xff;  
		         b = (pixel | 0xffffff00) & 0xff; 
		  
		         bright=(int)(r*0.299+g*0.587+b*0.114);   
	             colorSum+=bright;   
	         }    
	     }   
	  return colorSum/count;   
	}

	/**
	 * arg1 and arg2 carry the preview width and height. The NV21 frame goes through JPEG at
	 * quality 90 because BitmapFactory decodes compressed images, not raw NV21.
	 */
	private void decode(byte[] data,int color_width,int color_height) {
		  long  time = System.currentTimeMillis();
		  
			try{
	        YuvImage yuvimage = new YuvImage(
	                data,
	                ImageFormat.NV21,
	                color_width,
	                color_height,
	                null);
	        
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			yuvimage.compressToJpeg(new Rect(0, 0,
					color_width,
					color_height), 90,
					baos);
			Bitmap srcBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
	        
			baos.close();
			Matrix matrix=new Matrix();
			matrix.setRotate(90);//旋转角度
			// Rotating by 90 swaps the dimensions, so a 1920x1080 preview becomes 1080x1920;
			// filter=true smooths the resampling.
			Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),matrix,true);
			
				 Bitmap doc_bitmap = m_getDocAreaBitmap(rotatedBitmap);
				 // Both branches send R.id.decode_failed; only this one attaches the pixel bytes
				 // under "barcode_bitmap", with the bitmap's width and height in arg1 and arg2.
				 if(doc_bitmap!=null)//有效区域
				 {
					 Handler handler = activity.getHandler();
					 if (handler != null) {
						 Message message = Message.obtain(handler, R.id.decode_failed);
						 Bundle data_ = new Bundle();
						 // rowBytes times height is the full size of the pixel store, including
						 // any row padding, so copyPixelsToBuffer has room for every row.
						 ByteBuffer buffer = ByteBuffer.allocate(doc_bitmap.getRowBytes() * doc_bitmap.getHeight()); 
						 doc_bitmap.copyPixelsToBuffer(buffer); 
						 data_.putByteArray("barcode_bitmap", buffer.array());
						 message.setData(data_);
						 message.arg1 = doc_bitmap.getWidth();
						 message.arg2 = doc_bitmap.getHeight();
						 message.sendToTarget();
					}
				 }
				 else{//无效区域
					 Handler handler = activity.getHandler();
					 if (handler != null) {
						 Message message = Message.obtain(handler, R.id.decode_failed);
						 message.sendToTarget();
					 }
				 }
			}
			catch(Exception ee){
				// Any exception from the conversion or from OpenCV is only logged, and no message
				// reaches the activity for that frame.
				Log.e("Sys", "Error:" + ee.getMessage());
			} 
	}
	
	 /**
	  * Sorts the given list in place by ascending x and returns that same list; Collections.sort
	  * is stable, so points with equal x keep their relative order.
	  */
	 private List<Point> m_sout4PointByX(List<Point> list){
	    	List<Point> position = list;
			Comparator<Point> com = new Comparator<Point>() {
				public int compare(Point p1, Point p2) {
					if(p1.x < p2.x) {
						return -1;
					}
					else if(p1.x == p2.x) {
						return 0;
					}else {
						return 1;
					}
				}
			};
			Collections.sort(position, com);
			//位置左小右大重排序结束
			return position;
	    }
	 
	 private Bitmap m_getDocAreaBitmap(Bitmap bitmap){
			OpenCVLoader.initDebug();
			Mat tempMat = new Mat();
			Mat mat = new Mat();
			Mat mat_dst = new Mat();
			Mat mat_gry = new Mat();
			Mat mat_center=new Mat();
			Mat mat_source = new Mat();
			Mat mat_hierarchy=new Mat();
			Bitmap tempBitmap=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Bitmap center_bitmap=M_BitMapUtils.bitmapZoomByWidth(bitmap, 400);
			Bitmap empty_center_bitmap=Bitmap.createBitmap(center_bitmap.getWidth(), center_bitmap.getHeight(), Bitmap.Config.RGB_565);
			Utils.bitmapToMat(center_bitmap, mat_gry);
			Utils.bitmapToMat(center_bitmap, mat_dst);
			Utils.bitmapToMat(bitmap, mat);
			Utils.bitmapToMat(tempBitmap, mat_source);
			Utils.bitmapToMat(empty_center_bitmap, mat_center);
			// The divisor 400 matches the width passed to bitmapZoomByWidth, so scale maps
			// processing coordinates back to the frame; for example, a 1080-wide frame gives 2.7.
			float scale=(float)mat.width()/400;  
			
	       //灰度化
			org.opencv.imgproc.Imgproc.GaussianBlur(mat_gry, mat_gry, new org.opencv.core.Size(3,3), 4, 4);
			// The 3x3 blur just above suppresses pixel noise so Canny reports fewer spurious
			// edges; Canny and findContours need the single-channel image made here.
			org.opencv.imgproc.Imgproc.cvtColor(mat_gry, mat_gry, org.opencv.imgproc.Imgproc.COLOR_RGB2GRAY);
			int imageHeight = mat_gry.rows();
			int imageWidth = mat_gry.cols();
	        double thCannyLow=0;
	        double thCannyHigh=0;
	        
	        CannyUtils cannyUtils = new CannyUtils();
	        // Derives the low and high Canny thresholds from this grayscale image; they are read
	        // back through the getters below.
	        cannyUtils.FindAdaptiveThreshold(mat_gry, 3, 0.7);

	      //canny边缘检测 
	        thCannyLow=cannyUtils.getM_cannyLowTh();
	        thCannyHigh=cannyUtils.getM_cannyHighTh();
	        M_ZLog.log("thCannyLow="+thCannyLow+"	thCannyHigh="+thCannyHigh);
	        org.opencv.imgproc.Imgproc.Canny(mat_gry, mat_gry, thCannyLow, thCannyHigh,3,false);
			List<MatOfPoint> contours= new ArrayList<MatOfPoint>();
		    // RETR_LIST collects every outline as a flat list, ignoring nesting, and
		    // CHAIN_APPROX_NONE keeps every boundary pixel.
		    org.opencv.imgproc.Imgproc.findContours(mat_gry, contours, mat_hierarchy, org.opencv.imgproc.Imgproc.RETR_LIST, org.opencv.imgproc.Imgproc.CHAIN_APPROX_NONE);
		    int j=0;
		    // maxarea starts at 0, so j stays 0 when every contour has zero area; the emptiness
		    // check below keeps index 0 from being used on an empty list.
		    double maxarea=0;
		    for(int i=0;i<contours.size();i++){//最大面积
		    	double tmparea=org.opencv.imgproc.Imgproc.contourArea(contours.get(i));
		    	if(maxarea<tmparea){
		    		maxarea=tmparea;
		    		j=i;
		    	}
			}
		    if(!contours.isEmpty()){
		    	// The largest contour is drawn in white, thickness 2, onto the edge map that is
		    	// returned; only the first Scalar value counts on this single-channel Mat.
		    	org.opencv.imgproc.Imgproc.drawContours(mat_gry, contours,j,new Scalar(255,255,255),2);
		    }
		    Bitmap bitmap_out = Bitmap.createBitmap(mat_gry.width(), mat_gry.height(),  
	               Bitmap.Config.ARGB_8888);  
			Utils.matToBitmap(mat_gry,bitmap_out);
			tempMat.release(); mat.release(); mat_dst.release(); mat_gry.release();
			mat_center.release(); mat_source.release(); mat_hierarchy.release();
			// Native Mat memory is outside the Java heap, so each Mat and each contour is released
			// explicitly before returning.
			for(MatOfPoint c:contours){ c.release(); }
			bitmap_out=M_BitMapUtils.bitmapZoomByScale(bitmap_out, scale, scale);
			return bitmap_out;
		   
			
		  }
}
