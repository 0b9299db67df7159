/*
 * Contract for an image browser screen: it receives a URL list and a starting index, and exposes
 * its context and the intent that carries its data.
 */
package com.bravizo.lib.imagebrowser.view;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface ImageBrowseView {
    //---------------传参数-----------------
    /**设置图片浏览器需要的数据集合
     * @param imgUrls 图片url的集合
     * @param curIndex 当前显示的第几张图，比如用户单击的图片是第1张，那么此值就为0
     */
    void setImageBrowse(List<String> imgUrls, int curIndex);

    Context getMyContext();

    Intent getDataIntent();
}
