/*
 * Walks a directory tree on a background thread and collects the files whose names end with one of
 * the configured suffixes. The constructor turns the rule into lowercase suffixes, and run does an
 * iterative depth-first walk with a stack. The finished list is published under source in a static
 * map that getFiles copies from, so a caller never sees a half-built scan.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能概要：
 * 扫描文件(放到 ThreadManager 里执行)：遍历 dir 及其子目录(跳过隐藏目录)，找出后缀符合 rule 的文件。
 * rule 是后缀列表，用 "/" 分隔，如 ".pdf/.doc/.docx"(大小写不限)，为空时所有文件都算。
 * 每次扫描的结果按 source(如 "app"、"weixin"、"qq")保存，getFiles(source) 取最近一次的结果。
 */
public class SearchFilesRunnable implements Runnable {
    /**
     * Shared by every instance; a later scan of the same source replaces the earlier list whole.
     */
    private static final Map<String, List<File>> results = new ConcurrentHashMap<>();
    private final String dir;
    private final String source;
    private final List<String> endNames = new ArrayList<>();

    public SearchFilesRunnable(String dir, String source, String rule) {
        this.dir = dir;
        this.source = source;
        // Empty pieces are skipped: ".PDF//.doc" gives [".pdf", ".doc"], and an empty rule gives
        // no suffixes, which then matches every file.
        for (String end : rule.toLowerCase(Locale.ROOT).split("/")) {
            if (!end.isEmpty()) {
                endNames.add(end);
            }
        }
    }

    //最近一次扫描 source 得到的文件，没有扫描过返回空列表
    public static List<File> getFiles(String source) {
        List<File> list = results.get(source);
        return list == null ? new ArrayList<File>() : new ArrayList<>(list);
    }

    @Override
    public void run() {
        List<File> found = new ArrayList<>();
        Deque<File> dirs = new ArrayDeque<>();
        if (dir != null) {
            dirs.push(new File(dir));
        }
        while (!dirs.isEmpty()) {
            // listFiles returns null for a folder that cannot be read, and that folder is skipped.
            File[] children = dirs.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                // Any name starting with a dot is skipped, files as well as folders.
                if (child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory()) {
                    dirs.push(child);
                } else if (matches(child.getName())) {
                    found.add(child);
                }
            }
        }
        results.put(source, found);
    }

    private boolean matches(String name) {
        if (endNames.isEmpty()) {
            return true;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String end : endNames) {
            if (lower.endsWith(end)) {
                return true;
            }
        }
        return false;
    }
}
