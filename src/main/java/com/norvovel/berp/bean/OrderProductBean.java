/*
 * Holds one product line as received and, through turnP, copies it into a ProductBean so the line
 * can be edited like a freshly picked product. The line's unit price serves both as the price and
 * as the level price.
 */
package com.norvovel.berp.bean;

import java.math.BigDecimal;

/**
 * One product line of a sales order or of a stock-out.
 */
public class OrderProductBean {
    public String productId;
    public String name;
    public String classificationName;
    public String factoryModel;
    public String productUnit;
    public String imageUrl;
    public BigDecimal price;
    public BigDecimal productNumber;
    public BigDecimal residueNumber;//剩余未出库数量

    /**
     * The line as a picked product, its unit price as the level price, for editing the order.
     */
    public ProductBean turnP() {
        ProductBean p = new ProductBean();
        p.setId(productId);
        p.setName(name);
        p.setClassificationName(classificationName);
        p.setFactoryModel(factoryModel);
        p.setProductUnit(productUnit);
        p.setImageUrl(imageUrl);
        p.setPrice(price);
        // toPlainString writes the price without an exponent, so 1E+2 becomes "100"; a null price
        // leaves the level price null too.
        p.setLevelPrice(price == null ? null : price.toPlainString());
        p.setProductNumber(productNumber);
        return p;
    }
}
