package com.alvara.znhttputils;

public class ZNHttpUtils {
    public static String url_base = "";

    public static String getUrl_base() {
        return url_base;
    }

    public static void setUrl_base(String url_base) {
        ZNHttpUtils.url_base = url_base;
    }

    /**
     * 编码url参数
     */
    public static String encodeUrlParam(String src) {
        // Every % becomes %25 first, then every slash %%, so a/b gives a%%b and a%/b gives
        // a%25%%b; decodeUrlParam turns it back.
        return src.replace("%", "%25").replace("/", "%%");
    }

    /**
     * 解码url参数
     */
    public static String decodeUrlParam(String src) {
        return src.replace("%%", "/").replace("%25", "%");
    }
}
