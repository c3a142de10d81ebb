/*
 * Holds one audio entry's name, thumbnail URL and MP3 URL; the thumbnail URL can be set but has no
 * getter, so it is never read back.
 */
package com.renvomex.photoslideshow.Model;

public class AudioDetails {

    private String name;
    private String thumbUrl;
    private String mp3Url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }
}
