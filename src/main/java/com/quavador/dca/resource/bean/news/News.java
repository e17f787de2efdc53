/*
 * Bean of one news item: id, title and an address string, each stored and returned unchanged with
 * no validation, so any of them may be null.
 */
package com.quavador.dca.resource.bean.news;

/**
 * 新闻资讯。The SDK passes it on without reading it.
 */
public class News {

    private String id;
    private String title;
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
