/*
 * Measures the average brightness of camera preview frames on a worker thread's looper.
 * handleMessage passes NV21 bytes, with width and height in arg1 and arg2, to conductData.
 * conductData compresses them to a low-quality JPEG, decodes an RGB_565 bitmap and averages its
 * luma with getBright, then sends get_bright_end to the activity's handler. The quit message
 * clears running, so later messages do nothing.
 */
package com.bravizo.lib.scanner.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravizo.lib.R;
import com.bravizo.lib.scanner.M_CaptureActivity;
import com.bravizo.lib.util.M_ZLog;

import java.io.ByteArrayOutputStream;

final class M_BrightHandler extends Handler {

	
	byte[] rawImage;
	ByteArrayOutputStream baos;

	private static final String TAG = M_BrightHandler.class.getSimpleName();

	private final M_CaptureActivity activity;
	private boolean running = true;
	

	M_BrightHandler(M_CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		M_ZLog.log("decode handler");
		
		if (message.what == R.id.get_bright) {
			conductData((byte[]) message.obj,message.arg1,message.arg2);
		} else if (message.what == R.id.quit) {
			running = false;
			// Stops the looper of the current thread, so this handler must have been created on
			// that worker thread.
			Looper.myLooper().quit();
		}
	}

	/**
	 * 处理图片数据
	 * 
	 * @param data
	 *            要处理的图片数据，byte[]类型
	 */
	public void conductData(byte[] data,int width,int height) {

		// 声明BitmapFactory
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		// 1.用相机返回的data构建YuvImage
		YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height,
				null);
		// 创建写入流对象
		baos = new ByteArrayOutputStream();
		// 压缩成jpeg格式写入流对象
		yuvImage.compressToJpeg(new Rect(0, 0, width, height 
				), 10, baos);
		// 2.将yuvImage转换成字节数组
		rawImage = baos.toByteArray();
		// Quality 10 is enough because only an average over the whole frame is taken, not detail.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// 3.将字节数组转换为bitmap对象
		Bitmap frameBitmap = BitmapFactory.decodeByteArray(rawImage, 0,
				rawImage.length, options);
		// 4.计算亮度
		int bright=getBright(frameBitmap);
		// The brightness is only logged, and get_bright_end carries no data.
		frameBitmap.recycle();
		M_ZLog.log("后置摄像头亮度："+bright);
		Handler handler = activity.getHandler();
		if (handler != null) {
			Message message = Message.obtain(handler, R.id.get_bright_end);
			message.sendToTarget();
		}
			
	}
	
	/**
	 * Averages 0.299R+0.587G+0.114B over every pixel, with columns in the outer loop; for example,
	 * a pure green pixel contributes int(255*0.587) = 149.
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
		         //0.299*R+0.587*G+0.114*B，亮度等级：0-255   
		         r = ((pixel | 0xff00ffff) >> 16) & 0xff;  
		         // OR-ing sets every bit outside the wanted byte to 1, and the 0xff mask then
		         // keeps just that channel, the same as (pixel >> 8) & 0xff.
		         g = ((pixel | 0xffff00ff) >> 8) & 0xff;  
		         b = (pixel | 0xffffff00) & 0xff; 
		  
		         bright=(int)(r*0.299+g*0.587+b*0.114);   
		             colorSum+=bright;   
		         }    
		     }   
		  return colorSum/count;   
	}

}
