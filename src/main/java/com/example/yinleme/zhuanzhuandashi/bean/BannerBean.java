/*
 * Response holding a list of banner entries, each an image string and a url string, with code and
 * msg inherited from BaseSocketBean.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class BannerBean extends BaseSocketBean {
    /**
     * Null until setData is called.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
