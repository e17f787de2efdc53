/*
 * Two-field body: the id of the video the feedback is about and its free text, both unchecked and
 * null until set.
 */
package com.quavador.dca.resource.bean.leting;

/**
 * 乐听视频反馈，作为 POST body 发送。
 */
public class Feedback {

    private String videoId;
    private String content;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
