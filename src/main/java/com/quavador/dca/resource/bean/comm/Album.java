/*
 * Holds one album record as plain mutable properties: three cover image URLs of different sizes, a
 * track count, descriptive text, source and type strings, and a ResCommType value. It has no logic
 * beyond getters, setters and toString, so whoever creates an instance fills it through the
 * setters, and it can be passed on as Serializable.
 */
package com.quavador.dca.resource.bean.comm;

import java.io.Serializable;

public class Album implements Serializable {

    /**
     * The three coverUrl fields (Large, Small, Middle) are independent. Nothing here derives one
     * from another or falls back to another when one is null.
     */
    private String coverUrlLarge;
    /**
     * This is a primitive int, so an album built without setting it reports 0 tracks rather than
     * null.
     */
    private int trackCount;
    /**
     * Kept as an unparsed String, so no date format is checked or enforced.
     */
    private String releaseTime;
    private String artist;
    private String coverUrlSmall;
    private String intro;
    private String coverUrlMiddle;
    private String id;
    private String title;
    private String languageName;
    /**
     * All tags live in one String, and nothing here splits or validates it.
     */
    private String tags;
    private String type;
    private String source;
    private ResCommType resCommType;

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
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

    public ResCommType getResCommType() {
        return resCommType;
    }

    public void setResCommType(ResCommType resCommType) {
        this.resCommType = resCommType;
    }

    /**
     * Prints every field, including author, even though author is declared below this method. Null
     * fields appear as the text null, and String fields are wrapped in single quotes, e.g.
     * title='Sea'.
     */
    @Override
    public String toString() {
        return "Album{" +
                "coverUrlLarge='" + coverUrlLarge + '\'' +
                ", trackCount=" + trackCount +
                ", releaseTime='" + releaseTime + '\'' +
                ", artist='" + artist + '\'' +
                ", coverUrlSmall='" + coverUrlSmall + '\'' +
                ", coverUrlMiddle='" + coverUrlMiddle + '\'' +
                ", author='" + author + '\'' +
                ", intro='" + intro + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", languageName='" + languageName + '\'' +
                ", tags='" + tags + '\'' +
                ", type='" + type + '\'' +
                ", source='" + source + '\'' +
                ", resCommType=" + resCommType +
                '}';
    }

    /**
     * Declared after toString but an ordinary instance field like the others. It has no
     * initializer, so its position changes nothing.
     */
    private String author;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
