/*
 * Holds a created order's data: a list of WeChat pay parameter sets under wx. The outer class has
 * no fields of its own and only scopes DataBean, which OrderCreateBean extends so that both read
 * the same shape.
 */
package com.alvara.habitapp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaperOrderBean {

    public static class DataBean {
        private List<WxBean> wx;

        public List<WxBean> getWx() {
            return wx;
        }

        /**
         * The parameters WeChat pay needs for one order.
         */
        public static class WxBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * The key "package" is a Java keyword, so the field is named packageX and Gson's
             * SerializedName maps it to that key.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            /**
             * timestamp is a long number, while every other pay parameter here is a string.
             */
            private long timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
