/*
 * Records one scanned page: paths to the original and processed images, its page number, rotation
 * angle, a style mode and brightness, saturation and contrast values. Implements Serializable so
 * page objects can travel between screens.
 */
package com.bravizo.pdfscan.model;

import java.io.Serializable;

import org.opencv.core.Point;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing
 * fields changes it.
 */
public class M_Doc88Paper implements Serializable {

    private String m_pagePath; // 原图
    private String m_pageResultPath; // 结果图

    public String getM_pagePath() {
        return m_pagePath;
    }

    public void setM_pagePath(String m_pagePath) {
        this.m_pagePath = m_pagePath;
    }

    // org.opencv.core.Point 不可序列化：页面经 Intent 传递时不带剪切点（否则序列化失败），裁剪页重新检测
    private transient Point[] m_points;

    /**
     * Returns null after the object is deserialized, because Java does not restore transient
     * fields, so callers must handle a missing array.
     */
    public Point[] getM_points() {
        return m_points;
    }

    public void setM_points(Point[] m_points) {
        this.m_points = m_points;
    }

    private int m_pageNum; // 图片对应的页码
    private int m_angle; // 图片旋转角度
    private int m_styleMode;
    private int brightness; // 亮度
    private float saturation; // 饱和度
    private float contrast; // 对比度

    public int getM_pageNum() {
        return m_pageNum;
    }

    public void setM_pageNum(int m_pageNum) {
        this.m_pageNum = m_pageNum;
    }

    public int getM_angle() {
        return m_angle;
    }

    public void setM_angle(int m_angle) {
        this.m_angle = m_angle;
    }

    public int getM_styleMode() {
        return m_styleMode;
    }

    public void setM_styleMode(int m_styleMode) {
        this.m_styleMode = m_styleMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }


    public void setM_pageResultPath(String result_image_path) {
        this.m_pageResultPath = result_image_path;
    }

    public String getPageResultPath() {
        return m_pageResultPath;
    }
}
