/*
 * Pairs a screenshot file's name with its path, both as plain strings set and read through
 * accessors.
 */
package com.braremex.bean.share;

/**
 * 分享截图消息
 */
public class ShareHandlerMessage {

    private String fileName;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
