/*
 * Holds a product id, quantity and unit price as a small line item, built by ProductBean.turnNewP.
 * Both numeric getters swap a null field for a stored zero, so callers never get null back, and
 * the field keeps that zero afterwards.
 */
package com.norvovel.berp.bean;

import java.math.BigDecimal;

public class Product2Bean {
    private String productId;
    private BigDecimal productNumber;//商品数量
    private BigDecimal price;//商品价格

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public BigDecimal getProductNumber() {
        if (productNumber == null) {
            productNumber = new BigDecimal(0);
        }
        return productNumber;
    }

    public void setProductNumber(BigDecimal productNumber) {
        this.productNumber = productNumber;
    }

    public BigDecimal getPrice() {
        if (price == null) {
            price = new BigDecimal(0);
        }
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

}
