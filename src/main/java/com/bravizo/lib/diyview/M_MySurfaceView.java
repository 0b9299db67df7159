/*
 * A SurfaceView drawn by hand in frames. m_getCanvas locks the surface and clears it to black, the
 * caller draws, and m_showCanvas posts the frame. The surface callbacks do nothing.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class M_MySurfaceView extends SurfaceView implements android.view.SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Canvas mCanvas;
	private int m_width, m_height;


	public M_MySurfaceView(Context context, int w, int h) {
		super(context);
		this.m_width = w;
		this.m_height = h;
		mHolder = getHolder();
		mHolder.addCallback(this);
		setFocusable(true);
	}

	/**
	 * Call this only after the surface exists: lockCanvas returns null before then. Each call must
	 * be followed by m_showCanvas.
	 */
	public Canvas m_getCanvas(){
		mCanvas = mHolder.lockCanvas();
		mCanvas.drawColor(Color.BLACK);
		return mCanvas;
	}
	/**
	 * Posts the canvas from the most recent m_getCanvas, which also releases the lock on the
	 * surface.
	 */
	public void m_showCanvas(){
		mHolder.unlockCanvasAndPost(mCanvas);
	}

	public void surfaceCreated(SurfaceHolder holder){
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	}

	public void surfaceDestroyed(SurfaceHolder holder){

	}
}
