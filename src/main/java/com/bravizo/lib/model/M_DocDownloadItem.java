/*
 * Gives each row of a multi-type list a view type, read back through MultiItemEntity.getItemType.
 */
package com.bravizo.lib.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 *
 * 已下载论文页中，包含downloading中的item/downloading finish 文字/downloaded中的item三类view的类型，
 * 采用recyclerview，多类型的显示
 *
 */
public class M_DocDownloadItem implements MultiItemEntity {

    /**
     * The three values the rows use; the constructor stores any int it is given without checking
     * it against them.
     */
    public static final int DOC_DOWNLOADING_ITEM = 1;
    public static final int DOC_DOWNLOAD_FINISH_TEXT = 2;
    public static final int DOC_DOWNLOAD_FINISH_ITEM = 3;

    private int itemType;

    public M_DocDownloadItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

}
