/*
 * Version-check response: the inherited code and message, plus a nested AppVersion holding the
 * latest version name, release notes and download type.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 获取app版本返回数据
 */
public class RspGetAppVersion extends BaseResponse {

    private static final long serialVersionUID = 3541378225730291246L;

    /**
     * Null until filled.
     */
    private AppVersion result;

    public AppVersion getResult() {
        return result;
    }

    /**
     * app版本信息
     */
    public static class AppVersion implements Serializable {

        /**
         * The nested class has its own id because it is serialized on its own terms.
         */
        private static final long serialVersionUID = -6072514520870843961L;

        private String versionName;// 最新版本号
        private String content;// 更新说明
        private String type;// apk下载地址类型

        public String getVersionName() {
            return versionName;
        }

        public String getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
