/*
 * Wraps the albums list of an album answer; the list is null, not empty, until set.
 */
package com.quavador.dca.resource.bean.comm;

import java.util.List;

/**
 * result of the album list endpoints: {albums:[Album]}.
 */
public class AlbumResult {

    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}
