/*
 * Holds one product row; each setter stores its argument as given and each getter returns it
 * unchanged.
 */
package com.raldanix.android.raldanix.models;

/**
 * One product (test series) of an exam level and sub-category, as listed by the
 * exam_level_products service.
 */
public class ProductListHandler {
    private String productId;
    private String productName;
    /**
     * The two counts default to 0, and productId and productName default to null until their
     * setters run.
     */
    private int totalAttempted;
    private int totalTests;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTotalAttempted(int totalAttempted) {
        this.totalAttempted = totalAttempted;
    }

    public int getTotalTests() {
        return totalTests;
    }

    public void setTotalTests(int totalTests) {
        this.totalTests = totalTests;
    }
}
