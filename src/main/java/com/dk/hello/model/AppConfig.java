/*
 * Holds app settings: a video playback switch that the constructor turns on, and an MP4 address
 * that stays null until it is set.
 */
package com.dk.hello.model;

public class AppConfig {

    public boolean mediaOpen;                  // 视频播放开关
    public String mp4Url;

    public AppConfig(){
        mediaOpen = true;      // 默认开启
    }

    public boolean isMediaOpen() {
        return mediaOpen;
    }

    public void setMediaOpen(boolean mediaOpen) {
        this.mediaOpen = mediaOpen;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }
}
