package com.dorbebex.updater.upsdk.bean;

import java.util.List;

/**
 * Response wrapper. code is kept as a String and data is a List of AppInfo, which stays null until
 * setData is called.
 */
public class AppInfoData {
    private String code;
    private String message;
    private List<AppInfo> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<AppInfo> data) {
        this.data = data;
    }

    public List<AppInfo> getData() {
        return data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AppInfoData{" + "code='" + code + '\'' + ", message='" + message + '\'' + ", data=" + data + '}';
    }
}
