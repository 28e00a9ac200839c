/*
 * Response bean extending BaseSocketBean whose data sits two levels deep: the outer Data object
 * wraps a list of mData records, each describing a file by name, size, key and urls. Reading the
 * records takes getData().getData(), and either step returns null when that level was never set,
 * so callers must check both before iterating.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class FilesListBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * getData returns this list reference itself, not a copy, so changes a caller makes to it,
         * such as toggling ischeck, are seen by every other holder of this Data.
         */
        private List<mData> data;

        public List<mData> getData() {
            return data;
        }

        public void setData(List<mData> data) {
            this.data = data;
        }

        /**
         * Numeric values come in different types: createtime and new_file_size are long and isread
         * is int, while id and status are Strings and need string comparison.
         */
        public static class mData {
            private String id;
            private String new_file_name;
            private long createtime;
            private long new_file_size;
            private int isread;
            /**
             * file_key and handle_type match the two string fields of UpFilesBean, so values can
             * be copied between the two beans without conversion.
             */
            private String file_key;
            private String handle_type;
            private String fileurl;
            private String downloadurl;
            private String status;
            /**
             * ischeck is the only boolean and is read through isIscheck rather than a get prefix;
             * it starts false on every new instance.
             */
            private boolean ischeck;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNew_file_name() {
                return new_file_name;
            }

            public void setNew_file_name(String new_file_name) {
                this.new_file_name = new_file_name;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public long getNew_file_size() {
                return new_file_size;
            }

            public void setNew_file_size(long new_file_size) {
                this.new_file_size = new_file_size;
            }

            public int getIsread() {
                return isread;
            }

            public void setIsread(int isread) {
                this.isread = isread;
            }

            public String getFile_key() {
                return file_key;
            }

            public void setFile_key(String file_key) {
                this.file_key = file_key;
            }

            public String getHandle_type() {
                return handle_type;
            }

            public void setHandle_type(String handle_type) {
                this.handle_type = handle_type;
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

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public boolean isIscheck() {
                return ischeck;
            }

            public void setIscheck(boolean ischeck) {
                this.ischeck = ischeck;
            }
        }
    }
}
