/*
 * Persistable record of one scanned paper page, mapped by xUtils @Table and @Column to table
 * t_paperscan. It holds the source image path, the crop corner points as OpenCV Points, the image
 * adjustments (gray, black-and-white, brightness, contrast, saturation, rotation angle, sharpen),
 * the page number and the PDF the page belongs to. Each getter and setter shown only copies the
 * value in or out with no range checks, so values are stored exactly as given.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

import org.opencv.core.Point;

@Table(name="t_paperscan")
public class M_PaperScan extends M_EntityBase{
	@Column(column="paper_id")
	private long m_paperId;
	@Column(column="srcimg_path")
	private String m_srcimgPath;
	/**
	 * The setter stores the caller's list reference, not a copy, so later changes to that list
	 * show up here; each Point carries double x and y.
	 */
	@Column(column = "crop_points")
	private List<Point> m_cropPoints;// 裁剪参数
	/**
	 * Gray and black-and-white are two independent flags, and nothing here stops both from being
	 * true at once.
	 */
	@Column(column = "is_gray")
	private boolean m_isGray;//是否灰度化
	@Column(column = "is_black_white")
	private boolean m_isBlackWhite;//是否黑白化
	/**
	 * Brightness is an int while contrast and saturation are floats; none of the three is clamped
	 * to a range here.
	 */
	@Column(column = "brightness")
	private int m_brightness;//图像亮度值
	@Column(column = "contrast")
	private float m_contrast;//图像对比度
	@Column(column = "saturation")
	private float m_saturation;//图像饱和度
	/**
	 * Held as an int, so a fractional rotation has to be rounded before setM_angle is called.
	 */
	@Column(column = "angle")
	private int m_angle;//图像旋转角度
	@Column(column = "is_sharpen")
	private boolean m_isSharpen;//是否锐化
	@Column(column = "page_num")
	private int m_pageNum;
	@Column(column = "pdf_name")
	private String m_pdfName;
	@Column(column = "pdf_id")
	private long m_pdfId;
	
	public long getM_paperId() {
		return m_paperId;
	}

	public void setM_paperId(long m_paperId) {
		this.m_paperId = m_paperId;
	}

	
	public String getM_srcimgPath() {
		return m_srcimgPath;
	}

	public void setM_srcimgPath(String m_srcimgPath) {
		this.m_srcimgPath = m_srcimgPath;
	}

	public List<Point> getM_cropPoints() {
		return m_cropPoints;
	}

	public void setM_cropPoints(List<Point> m_cropPoints) {
		this.m_cropPoints = m_cropPoints;
	}

	public boolean isM_isGray() {
		return m_isGray;
	}

	public void setM_isGray(boolean m_isGray) {
		this.m_isGray = m_isGray;
	}

	public boolean isM_isBlackWhite() {
		return m_isBlackWhite;
	}

	public void setM_isBlackWhite(boolean m_isBlackWhite) {
		this.m_isBlackWhite = m_isBlackWhite;
	}

	public boolean isM_isSharpen() {
		return m_isSharpen;
	}

	public void setM_isSharpen(boolean m_isSharpen) {
		this.m_isSharpen = m_isSharpen;
	}

	public int getM_brightness() {
		return m_brightness;
	}

	public void setM_brightness(int m_brightness) {
		this.m_brightness = m_brightness;
	}

	public float getM_contrast() {
		return m_contrast;
	}

	public void setM_contrast(float m_contrast) {
		this.m_contrast = m_contrast;
	}

	public float getM_saturation() {
		return m_saturation;
	}

	public void setM_saturation(float m_saturation) {
		this.m_saturation = m_saturation;
	}

	public int getM_angle() {
		return m_angle;
	}

	public void setM_angle(int m_angle) {
		this.m_angle = m_angle;
	}

	public int getM_pageNum() {
		return m_pageNum;
	}

	public void setM_pageNum(int m_pageNum) {
		this.m_pageNum = m_pageNum;
	}

	public String getM_pdfName() {
		return m_pdfName;
	}

	public void setM_pdfName(String m_pdfName) {
		this.m_pdfName = m_pdfName;
	}	
	
	
}
