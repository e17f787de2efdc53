/*
 * Bean of one radio station: id, name and play address, with plain accessors only; nothing checks
 * the address, so a station may carry a null or empty playUrl.
 */
package com.quavador.dca.resource.bean.radio;

/**
 * 电台。The SDK passes it on without reading it.
 */
public class Radio {

    private String id;
    private String name;
    private String playUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
