/*
 * Checks a file against an expected digest; MD5 is the only kind computed.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;

/**
 * 文件校验
 */
public class Files {

    public enum VerifierType {
        md5
    }

    /**
     * 校验文件的哈希值是否和给定的一致
     */
    public static boolean VerifyFile(File file, String hash, VerifierType type) {
        if (file == null || !file.exists() || hash == null) {
            return false;
        }
        String fileHash = "";
        if (type == VerifierType.md5) {
            fileHash = EncryptUtils.encryptMD5File2String(file);
        }
        // Case-insensitive, so upper- and lowercase hex digests of the same bytes both match.
        return hash.equalsIgnoreCase(fileHash);
    }
}
