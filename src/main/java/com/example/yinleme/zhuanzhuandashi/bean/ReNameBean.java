/*
 * Response bean extending BaseSocketBean whose data holds a file's new name with its fileurl and
 * downloadurl; reading any of them goes through getData(), which is null until set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ReNameBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Same three string fields as the matching members of FilesListBean's mData, so values can be
     * copied across directly.
     */
    public static class Data {
        private String new_file_name;
        private String fileurl;
        private String downloadurl;

        public String getNew_file_name() {
            return new_file_name;
        }

        public void setNew_file_name(String new_file_name) {
            this.new_file_name = new_file_name;
        }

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
    }
}
