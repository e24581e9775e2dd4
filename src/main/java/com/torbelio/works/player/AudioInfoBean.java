/*
 * Holds one playback file path and derives the title from it.
 */
package com.torbelio.works.player;

import java.io.File;

/**
 * 播放文件的信息：路径及标题（文件名）
 */
public class AudioInfoBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        // Takes the last part of the path, so /music/a.mp3 gives a.mp3, and a null path gives
        // null.
        return url == null ? null : new File(url).getName();
    }
}
