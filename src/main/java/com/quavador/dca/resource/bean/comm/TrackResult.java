/*
 * Wraps the tracks list of a track answer; the list is null, not empty, until set.
 */
package com.quavador.dca.resource.bean.comm;

import java.util.List;

/**
 * result of the track list endpoints: {tracks:[Track]}.
 */
public class TrackResult {

    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }
}
