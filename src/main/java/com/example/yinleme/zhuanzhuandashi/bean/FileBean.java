/*
 * Pairs a File with a password string and a flag. The two setPwd overloads differ: setPwd(String)
 * sets pwd, while setPwd(boolean) sets the flag read by isPwd.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

public class FileBean {
    private File file;
    private String pwd;
    private boolean isPwd;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isPwd() {
        return isPwd;
    }

    public void setPwd(boolean isPwd) {
        this.isPwd = isPwd;
    }
}
