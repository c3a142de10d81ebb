/*
 * Plain holder for one template's name, theme URL and video URL; each field starts null and
 * changes only through its setter, with no checks or conversion.
 */
package com.renvomex.photoslideshow.Model;

public class ParticleVideoDetails {

    private String name;
    private String themeUrl;
    private String videoUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThemeUrl() {
        return themeUrl;
    }

    public void setThemeUrl(String themeUrl) {
        this.themeUrl = themeUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
