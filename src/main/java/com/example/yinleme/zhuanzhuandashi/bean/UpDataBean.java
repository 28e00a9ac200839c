/*
 * Response bean extending BaseSocketBean whose data describes one version: an int version_code
 * plus a version name, content text, downloadurl and md5 as Strings. getData() is null until set,
 * so callers must check it before reading any field.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class UpDataBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * version_code is the only int, so it is the one field that can be compared numerically
         * without parsing.
         */
        private int version_code;
        private String version_name;
        private String content;
        private String downloadurl;
        /**
         * md5 is kept as given; no method here computes or checks a digest.
         */
        private String md5;

        public int getVersion_code() {
            return version_code;
        }

        public void setVersion_code(int version_code) {
            this.version_code = version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
