/*
 * Plain holder for one video status entry's name, thumbnail URL and video URL; each field starts
 * null and changes only through its setter, with no checks.
 */
package com.renvomex.photoslideshow.Model;

public class VideoStatusDetails {

    private String name;
    private String thumbUrl;
    private String videoUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
