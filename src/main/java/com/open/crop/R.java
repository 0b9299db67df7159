package com.open.crop;

public final class R {
    private R() {
    }

    /**
     * 图片
     */
    public static final class drawable {
        /**
         * 裁剪点
         */
        public static final int clip_point;
        /**
         * 启动图标
         */
        public static final int ic_launcher = 2131231253;

        static {
            clip_point = 2131230971;
        }

        private drawable() {
        }
    }
}
