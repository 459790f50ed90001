/*
 * Holds a list of app releases under data. Each entry carries build and version as text, so any
 * comparison has to parse them first, plus a body text and a path.
 */
package com.alvara.habitapp.bean;

import java.util.List;

public class VersionBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String build;
        private String version;
        private String body;
        private String path;

        public String getBuild() {
            return build;
        }

        public String getVersion() {
            return version;
        }

        public String getBody() {
            return body;
        }

        public String getPath() {
            return path;
        }
    }
}
