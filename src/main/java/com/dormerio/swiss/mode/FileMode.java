package com.dormerio.swiss.mode;

import java.io.Serializable;

/**
 * A recorded file as the lists and players show it: name without extension, creation date,
 * duration as HH:MM:SS (empty when unknown) and full path.
 */
public class FileMode implements Serializable {

    private String name;
    private String createTime;
    private String time;
    private String path;

    public FileMode(String name, String createTime, String time, String path) {
        this.name = name;
        this.createTime = createTime;
        this.time = time;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTime() {
        return time;
    }

    public String getPath() {
        return path;
    }
}
