/*
 * Bean of a radio category's id and name, both plain strings stored and returned unchanged, null
 * until set.
 */
package com.quavador.dca.resource.bean.radio;

/**
 * 电台类目。The SDK passes it on without reading it.
 */
public class RadioCategory {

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
