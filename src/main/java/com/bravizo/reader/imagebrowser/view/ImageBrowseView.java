/*
 * Image-browsing view contract: supplies a Context and data Intent, and accepts image strings with
 * a starting position.
 */
package com.bravizo.reader.imagebrowser.view;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface ImageBrowseView {

    /** 获取上下文 */
    Context getMyContext();

    /** 获取数据Intent */
    Intent getDataIntent();

    /** 设置图片浏览 */
    void setImageBrowse(List<String> imageList, int position);

}
