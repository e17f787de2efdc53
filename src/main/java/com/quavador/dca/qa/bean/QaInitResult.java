/*
 * Single-field bean: productId is stored and returned unchanged, with no checks, and stays null
 * until set.
 */
package com.quavador.dca.qa.bean;

/**
 * 问答初始化结果。The SDK hands it to the caller without reading it.
 */
public class QaInitResult {

    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
