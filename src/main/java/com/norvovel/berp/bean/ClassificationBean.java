/*
 * Cart group: one brand's id and name, the ProductBean entries chosen from it, and a local isZK
 * flag.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The products picked from one brand, shown as one group of the cart.
 */
public class ClassificationBean {
    public String id;
    public String name;
    public List<ProductBean> productBeans;
    public boolean isZK;//是否展开
}
