/*
 * Serializable bean for one audio track: ids, text fields, three cover sizes, a duration in
 * seconds, a play address and raw tags/type/source strings, each with a plain getter and setter
 * and no checks.
 */
package com.quavador.dca.resource.bean.comm;

import java.io.Serializable;

/**
 * Track entry (one audio) from the track endpoints. Like Album, it keeps the server's fields as
 * they come; the app passes tracks to the page as JSON.
 */
public class Track implements Serializable {

    private String id;
    private String albumId;
    private String title;
    private String intro;
    private String artist;
    private String author;
    /**
     * The three cover addresses are kept side by side; none is derived from another, so any one of
     * them may be null on its own.
     */
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    /**
     * 时长，单位秒
     */
    private int duration;
    /**
     * 播放地址
     */
    private String playUrl;
    /**
     * tags is one string, not a list; for the shared quyi segment it is the value that separates
     * the three ResCommType kinds, so it must be kept as received.
     */
    private String tags;
    private String type;
    private String source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    /**
     * An int of seconds that is 0 when never set, so callers cannot tell an unset duration from a
     * zero one.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returned as stored; nothing here checks its form or that it is non-null.
     */
    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
