/*
 * Derives Canny's high and low thresholds from an image's gradient. Sobel dx and dy are summed as
 * |dx|+|dy| and histogrammed; the high threshold is the level at which the given share of pixels
 * has been counted, and the low threshold is 0.4 of it. FindAdaptiveThreshold must run before the
 * two getters, which otherwise return 0.
 */
package com.bravizo.lib.scanner;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.Collections;

/**
 * 仿照 matlab，自适应求 Canny 的高低两个门限：
 * 梯度强度 |dx|+|dy| 的直方图里，累计到 percentOfPixelsNotEdges 比例的像素处为高门限，低门限取高门限的 0.4。
 */
public class CannyUtils {

	/**
	 * Written only by FindAdaptiveThreshold; stays 0 until that method has run, or after it meets
	 * a flat image.
	 */
	private double m_cannyLowTh;
	private double m_cannyHighTh;

	/**
	 * @param src                     灰度图
	 * @param apertureSize            Sobel 核大小
	 * @param percentOfPixelsNotEdges 非边缘像素所占比例（如 0.7）
	 */
	public void FindAdaptiveThreshold(Mat src, int apertureSize, double percentOfPixelsNotEdges) {
		Mat dx = new Mat();
		Mat dy = new Mat();
		Imgproc.Sobel(src, dx, CvType.CV_16S, 1, 0, apertureSize, 1, 0, Core.BORDER_REPLICATE);
		Imgproc.Sobel(src, dy, CvType.CV_16S, 0, 1, apertureSize, 1, 0, Core.BORDER_REPLICATE);
		// The Sobel output is 16-bit signed; converting it to float lets the sum in mag be
		// histogrammed by calcHist.
		dx.convertTo(dx, CvType.CV_32F);
		dy.convertTo(dy, CvType.CV_32F);
		// 计算边缘的强度
		Core.absdiff(dx, Scalar.all(0), dx);
		Core.absdiff(dy, Scalar.all(0), dy);
		Mat mag = new Mat();
		Core.add(dx, dy, mag);
		double maxv = Core.minMaxLoc(mag).maxVal;
		// A flat image has no gradient at all, so both thresholds become 0 and no histogram with
		// zero bins is built.
		if (maxv == 0) {
			m_cannyHighTh = 0;
			m_cannyLowTh = 0;
			return;
		}
		// 计算直方图，最多 255 个格
		int histSize = (int) Math.min(255, maxv);
		Mat hist = new Mat();
		Imgproc.calcHist(Collections.singletonList(mag), new MatOfInt(0), new Mat(), hist,
				new MatOfInt(histSize), new MatOfFloat(0f, (float) maxv + 1));
		double total = mag.rows() * mag.cols() * percentOfPixelsNotEdges;
		double sum = 0;
		int i;
		for (i = 0; i < histSize; i++) {
			sum += hist.get(i, 0)[0];
			if (sum > total) {
				break;
			}
		}
		// 计算高低门限
		m_cannyHighTh = (i + 1) * maxv / histSize;
		m_cannyLowTh = m_cannyHighTh * 0.4;
	}

	public double getM_cannyLowTh() {
		return m_cannyLowTh;
	}

	public double getM_cannyHighTh() {
		return m_cannyHighTh;
	}
}
