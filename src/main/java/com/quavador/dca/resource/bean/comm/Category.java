/*
 * Bean pairing a category id with its name; both plain strings, stored and returned without
 * checks, null until set.
 */
package com.quavador.dca.resource.bean.comm;

/**
 * 新闻资讯类目。The SDK passes it on without reading it.
 */
public class Category {

    private String id;
    private String name;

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
}
