/*
 * Holds a total count and one batch of items; the items are typed as Object, so reading any field
 * needs a cast to whatever the parser produced.
 */
package com.quavador.dca.resource.bean.leting;

import java.util.List;

/**
 * 乐听视频查询结果。The SDK passes it on without reading it; each item stays as parsed JSON.
 */
public class VideoResult {

    private int total;
    private List<Object> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }
}
