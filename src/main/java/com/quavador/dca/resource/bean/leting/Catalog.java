/*
 * Bean of a catalog id and a name, both stored and returned unchanged; the id, not the name, is
 * the key a video request takes.
 */
package com.quavador.dca.resource.bean.leting;

/**
 * 乐听 catalog. Its catalogId is what GetVideoRequest takes.
 */
public class Catalog {

    private String catalogId;
    private String name;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
