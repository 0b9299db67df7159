/*
 * Marks a document's edges in camera preview frames by drawing straight segments and their
 * near-right-angle crossings, then sends the annotated edge image to the activity. decode turns
 * NV21 bytes into a bitmap rotated 90 degrees and hands it to m_getDocAreaBitmap. That method
 * shrinks it, blurs and grays it with m_preprocess_source, runs Canny through m_do_canny and lets
 * m_find_point draw on the edge map before scaling it back. Param holds the coefficients of a*x +
 * b*y + c = 0, used by calParam, getIntersectAngle and getIntersectPoint. The quit message clears
 * running, so messages after it do nothing.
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
import com.bravizo.lib.application.M_AppContext;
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
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;

final class M_DocScannerParserHandler3 extends Handler {

	
	private static final String TAG = M_DocScannerParserHandler3.class.getSimpleName();

	private final MultiFormatReader multiFormatReader;
	private final M_DocScannerActivity activity;
	private boolean running = true;
	

	M_DocScannerParserHandler3(M_DocScannerActivity activity, Map<DecodeHintType,Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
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
	 * Blurs with a 7x7 kernel and converts to gray in place, so the returned Mat is the argument
	 * itself; bitmapToMat yields RGBA data, which is why COLOR_RGBA2GRAY is used.
	 */
	private Mat m_preprocess_source(Mat src){
		org.opencv.imgproc.Imgproc.GaussianBlur(src, src, new org.opencv.core.Size(7,7), 4, 4);
		org.opencv.imgproc.Imgproc.cvtColor(src, src, org.opencv.imgproc.Imgproc.COLOR_RGBA2GRAY);
		return src;
	}
	private Mat m_do_canny(Mat Src)
	{
		// dst is the same object as Src, so Canny overwrites the input with its edge map; the
		// thresholds come from the static fields M_AppContext.low and M_AppContext.high.
		Mat dst=Src;
		org.opencv.imgproc.Imgproc.Canny(Src, dst, M_AppContext.low, M_AppContext.high,3,false);
		return dst;
	}
	
	/**
	 * Picks the contour with the largest area and wraps it in a one-element list; the source must
	 * yield at least one contour, because index 0 is read in every case.
	 */
	private List<MatOfPoint> m_find_biggest_contour(Mat src){
		List<MatOfPoint> contours= new ArrayList<MatOfPoint>();
		Mat hierarchy=new Mat();
		org.opencv.imgproc.Imgproc.findContours(src, contours, hierarchy, org.opencv.imgproc.Imgproc.RETR_TREE, org.opencv.imgproc.Imgproc.CHAIN_APPROX_SIMPLE);
		int j=0;
		double maxarea=0;
		for(int i=0;i<contours.size();i++){//最大面积
			double tmparea=org.opencv.imgproc.Imgproc.contourArea(contours.get(i));
			if(maxarea<tmparea){
				maxarea=tmparea;
				j=i;
			}
		}
		List<MatOfPoint> biggest_contour=new ArrayList<MatOfPoint>();
		biggest_contour.add(contours.get(j));
		return biggest_contour;
	}
	
	private void m_find_point(Mat src){
		Mat linesP=new Mat();
		// Uses a 5-pixel distance step, a 1-degree angle step and 50 votes, with a minimum segment
		// length of width/4 and a maximum gap of height/30; a 400x600 image gives 100 and 20.
		org.opencv.imgproc.Imgproc.HoughLinesP(src, linesP, 5, Math.PI / 180, 50, src.width()/4, src.height()/30);
		// Each segment is one element with four int channels (x1, y1, x2, y2), so the array holds
		// four ints per segment and the loops step by 4.
		int length=(int)linesP.total()*linesP.channels();
		int arr[]=new int[length];
		if(length>0){
			linesP.get(0, 0, arr);
		}
		for(int i=0;i<length;i+=4) 
		{
	       // On this single-channel edge map only the first Scalar value applies, so segments are
	       // drawn in white and become part of the returned image.
	       org.opencv.imgproc.Imgproc.line(src,  new org.opencv.core.Point(arr[i], arr[i+1]), new  org.opencv.core.Point(arr[i+2], arr[i+3]),new Scalar(255,0,255),2);
		}
		// Above 100 segments, the pairwise check below, whose cost grows with the square of the
		// count, is skipped, and only the drawn segments remain.
		if(linesP.total()>100){
			return; 
		}else{
			for(int i=0;i<length;i+=4) //遍历一个点出发进行讨论
			{
					org.opencv.core.Point point1 = new org.opencv.core.Point(arr[i], arr[i+1]);
					org.opencv.core.Point point2 = new org.opencv.core.Point(arr[i+2], arr[i+3]);
					Param param1 = calParam(point1, point2);
					// j starts at 4 rather than after i, so pairs are tested in both orders and a
					// segment also meets itself; that self-pair has angle 0 and fails the
					// 80-degree test.
					for(int j=4;j<length;j+=4)
					{
						org.opencv.core.Point point3 = new org.opencv.core.Point(arr[j], arr[j+1]);
						org.opencv.core.Point point4 = new org.opencv.core.Point(arr[j+2], arr[j+3]);
						Param param2 = calParam(point3, point4);
						M_ZLog.log("point1 x="+point1.x+" y="+point1.y+" point2 x="+point2.x+" y="+point2.y);
						M_ZLog.log("point3 x="+point3.x+" y="+point3.y+" point4 x="+point4.x+" y="+point4.y);
						M_ZLog.log("line1: "+param1.a+"x+"+param1.b+"y+"+param1.c+"=0");
						M_ZLog.log("line2: "+param2.a+"x+"+param2.b+"y+"+param2.c+"=0");
						
						double angle = getIntersectAngle(param1, param2);
						M_ZLog.log("angle="+angle);
						// Only crossings steeper than 80 degrees (about 1.396 radians) count as
						// corners; such lines are never parallel, so getIntersectPoint cannot
						// return null here.
						if (angle > Math.PI * 80 / 180)
						{
							Point intersection = getIntersectPoint(param1, param2);
							// Crossings outside the image are ignored; crossings inside get a
							// circle of radius 5.
							if (intersection.x < 0 || intersection.x > src.width() || intersection.y < 0|| intersection.y > src.height()){
						
							}
							else
							{
								org.opencv.imgproc.Imgproc.circle(src, new org.opencv.core.Point(intersection.x, intersection.y), 5, new Scalar(255,0,255));
							}				
						}	
					}
			}
		}
		return; 
		
	}
	
	/**
	 * Expects at least four points whose first two form the left pair and last two the right pair,
	 * as after m_sout4PointByX; within each pair the smaller y is the top. The order top-left,
	 * bottom-left, bottom-right, top-right matches the destination corners (0,0), (0,h), (w,h),
	 * (w,0).
	 */
	private void m_transformation(Mat src, List<Point> position){
		List<Point> temp = position;
		int a = 0, b = 0, c = 0, d = 0;
		if(temp.get(0).y < temp.get(1).y) {
			a = 0; b = 1;
		}else {
			a = 1; b = 0;
		}
		if(temp.get(2).y < temp.get(3).y) {
			c = 2; d = 3;
		}else {
			c = 3; d = 2;
		}
		MatOfPoint2f srcMat = new MatOfPoint2f(temp.get(a), temp.get(b), temp.get(d), temp.get(c));
		Point p0 = new Point(0,0);
		Point p1 = new Point(0,src.height());
		Point p2 = new Point(src.width(),src.height());
		Point p3 = new Point(src.width(),0);
		
		MatOfPoint2f destMat = new MatOfPoint2f(p0, p1, p2, p3);
		Mat perspectiveTransform = org.opencv.imgproc.Imgproc.getPerspectiveTransform(srcMat, destMat);
        Mat dst = new Mat();
        org.opencv.imgproc.Imgproc.warpPerspective(src, dst, perspectiveTransform, src.size());
        
	}
	private Bitmap m_getDocAreaBitmap(Bitmap bitmap){
		OpenCVLoader.initDebug();
		Mat tempMat = new Mat();
		Mat mat_gry = new Mat();
		Mat mat_source = new Mat();
		Bitmap center_bitmap=M_BitMapUtils.bitmapZoomByWidth(bitmap, 400);
		Utils.bitmapToMat(center_bitmap, mat_gry);
		Utils.bitmapToMat(bitmap, mat_source);
		// The ratio of the original width to the shrunk width, for example 1080/400 = 2.7,
		// enlarges the edge image back to frame size at the end.
		float scale=(float)bitmap.getWidth()/center_bitmap.getWidth();
		mat_gry=m_preprocess_source(mat_gry);
		mat_gry = m_do_canny(mat_gry);
		m_find_point(mat_gry);
		Bitmap bitmap_out = Bitmap.createBitmap(mat_gry.width(), mat_gry.height(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat_gry,bitmap_out);
		bitmap_out=M_BitMapUtils.bitmapZoomByScale(bitmap_out, scale, scale);
		return bitmap_out;
	   
		
	  }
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
			// Rotating by 90 swaps width and height, so a 1920x1080 preview becomes 1080x1920.
			Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),matrix,true);
			
				 Bitmap doc_bitmap = m_getDocAreaBitmap(rotatedBitmap);
				 // Both branches send R.id.decode_failed; only this one attaches the pixel bytes
				 // under "barcode_bitmap" and the size in arg1 and arg2.
				 if(doc_bitmap!=null)//有效区域
				 {
					 Handler handler = activity.getHandler();
					 if (handler != null) {
						 Message message = Message.obtain(handler, R.id.decode_failed);
						 Bundle data_ = new Bundle();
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
				// Exceptions are only logged, and no message is sent for that frame.
				Log.e("Sys", "Error:" + ee.getMessage());
			} 
	}
	
	 /**
	  * Sorts the caller's list in place by ascending x and returns it; equal x keeps input order
	  * because Collections.sort is stable.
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

	/**
	 * Builds a*x + b*y + c = 0 through both points; for example, (0,0) and (10,5) give a=5, b=-10,
	 * c=0, which is flipped to -5x + 10y = 0 so that b is not negative. Vertical lines, with b =
	 * 0, get a positive a instead.
	 */
	public static Param calParam(org.opencv.core.Point point1, org.opencv.core.Point point2)
	{
		Param param = new Param();
		param.a = point2.y - point1.y;
		param.b =  point1.x - point2.x;
		param.c = (point2.x - point1.x) * point1.y - point1.x * param.a;
	    if (param.b < 0)//由于Y坐标是指向右下方，所以这里取反，只是为了书写形式上的好看
	    {
	    	param.a = -param.a;
	    	param.b = -param.b;
	    	param.c = -param.c;
	    }
	    else if (param.b == 0 && param.a < 0)
	    {
	    	param.a = -param.a;
	    	param.c = -param.c;
	    }
	    return param;
	}
	/// <summary>
	/// 获得两条直线的夹角大小，返回值范围为[0, PI/2]
	/// <summary>
	public static double getIntersectAngle(Param param1, Param param2)
	{
		
	    // (a, b) is each line's normal, so the angle between normals equals the angle between the
	    // lines; for example, (0,1) and (1,0) give cos 0 and an angle of PI/2. A zero-length
	    // segment has norm 0, which makes the result NaN.
	    double product = param1.a * param2.a + param1.b * param2.b;
	    double norm1 = Math.sqrt(param1.a * param1.a + param1.b * param1.b);
	    double norm2 = Math.sqrt(param2.a * param2.a + param2.b * param2.b);
	    double cos = product / (norm1 * norm2);
	    cos = Math.abs(cos);
	    M_ZLog.log("cos="+cos);
	    return Math.acos(cos);
	}
	/// <summary>
	/// 获得两条直线的交点坐标，不存在则返回NULL
	/// <summary>
	
	public static org.opencv.core.Point getIntersectPoint(Param param1, Param param2)
	{
	    return getIntersectPoint(param1.a, param1.b, param1.c,
	    param2.a, param2.b, param2.c);
	}

	public static  org.opencv.core.Point getIntersectPoint(double A1, double B1, double C1,
	    double A2, double B2, double C2)
	{
	    // Solves the pair by Cramer's rule; for example, x - 2 = 0 and y - 3 = 0 (A1=1, B1=0,
	    // C1=-2, A2=0, B2=1, C2=-3) give den 1 and the point (2, 3).
	    double den = (A1 * B2) - (A2 * B1);
	    if (den == 0) //平行
	    {
	    	return null;
	    }
	    else
	    {
	       double x = ((B1 * C2) - (B2 * C1)) / den;
	       double y = ((C1 * A2) - (C2 * A1)) / den;
	       return new Point(x, y);
	    }
	}

	/**
	 * Coefficients of a line a*x + b*y + c = 0, in the sign form calParam produces.
	 */
	public static class Param
	{
	    public double a;
	    public double b;
	    public double c;
	    
	    Param(){}
	    
	    Param(double x,double y,double z){
	    	a=x;
	    	b=y;
	    	c=z;
	    }
	};



}
