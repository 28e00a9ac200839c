/*
 * Only the innermost ListBean holds state, a time kept as a String; the outer two classes just
 * nest it.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class FollowUpRecordBean {
    public static class DataBean {
        public static class ListBean {
            private String time;

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
