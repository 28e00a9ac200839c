/*
 * Response bean extending BaseSocketBean whose data wraps a UserInfo with a token and user_id;
 * reading the token means getData().getUserInfo().getToken(), and either step may return null.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class LoginBean extends BaseSocketBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * UserInfo is nested in LoginBean itself, not in Data, so it is referred to as
     * LoginBean.UserInfo.
     */
    public static class UserInfo {
        private String token;
        private String user_id;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
