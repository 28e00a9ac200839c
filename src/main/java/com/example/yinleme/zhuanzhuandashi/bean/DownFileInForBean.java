/*
 * Response carrying one file's fileurl, downloadurl and file_key, with code and msg inherited. The
 * same three names appear on the file list rows in the files tab.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class DownFileInForBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Unlike the list responses, data here is a single object, not a list.
     */
    public static class Data {
        private String fileurl;
        private String downloadurl;
        private String file_key;

        public String getFileurl() {
            return fileurl;
        }

        public void setFileurl(String fileurl) {
            this.fileurl = fileurl;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public String getFile_key() {
            return file_key;
        }

        public void setFile_key(String file_key) {
            this.file_key = file_key;
        }
    }
}
