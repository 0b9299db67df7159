/*
 * Holds a list of journal extension items; each item keeps creator, code, source, title, viewer
 * count and a type code, all as Strings, behind getters and setters.
 */
package com.bravizo.lib.model;

import java.util.List;

/**
 * doc88 扩展模块 在无结果页显示的期刊
 */
public class M_NodocJournalExtend {

    /**
     * Null until setItems is called; getItems returns the list that was set, not a copy.
     */
    private List<M_JournalExtendItem> items;


    public List<M_JournalExtendItem> getItems() {
        return items;
    }

    public void setItems(List<M_JournalExtendItem> items) {
        this.items = items;
    }



    /**
     * Static nested class, so items can be made without an outer instance.
     */
    public static class M_JournalExtendItem {

        private String creator;
        private String p_code;
        private String source;
        private String title;

        /**
         * Kept as a String, so it must be parsed before any arithmetic.
         */
        private String viewerCount;
        /*
        0, 未知

        1, 期刊

        2, 图书，包括新书、老书

        3, 专利

        4, 会议

        5, 科技

        6, 协会
         */
        private String type;

        public String getType() {
            return type;
        }

        /**
         * The type code listed above is stored as a String, so compare it against "1", not 1.
         */
        public void setType(String type) {
            this.type = type;
        }

        public String getViewerCount() {
            return viewerCount;
        }

        public void setViewerCount(String viewerCount) {
            this.viewerCount = viewerCount;
        }

        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getP_code() {
            return p_code;
        }

        public void setP_code(String p_code) {
            this.p_code = p_code;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


    }
}
