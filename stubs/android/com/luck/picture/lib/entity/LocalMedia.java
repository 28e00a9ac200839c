// Stand-in for PictureSelector 2.x (not served): one picked image; nothing is compressed, so the compressed path is the file itself.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }
}
