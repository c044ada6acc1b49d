/*
 * Models a product record with its name, unit, category, several price fields and a per-level
 * wholesale list. getLevelPrice picks one price string by falling back through levelPrice, the
 * first wholesale entry, marketPrice and price. turnNewP feeds that string into a Product2Bean
 * together with the id and quantity. getProductNumber, getPrice and getImageUrl adjust values when
 * they are read, so setters store values exactly as given.
 */
package com.norvovel.berp.bean;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ProductBean {
    /**
     * Nested list of category entries, held and returned as given; the pricing logic here never
     * reads it.
     */
    private List<CategoryListBean.Data2Bean> list;
    private String id;
    private BigDecimal productNumber;    //商品数量
    private String name;                 //商品名称
    private BigDecimal price;            //商品价格
    private String factoryModel;         //商品型号
    private String productOffer;         //商品报价
    private int onSale;                  //是否在售 1 在售
    private String productPlace;         //生产地
    private String productUnit;          //产品单位
    private String classificationId;     //所属分类
    private String imageUrl;             //图片地址
    private String explain;              //说明
    private String remark;               //备注
    private String classificationName;   //分类名称
    /**
     * An explicit level price; when it is null or empty, getLevelPrice ignores it and falls back
     * to the other price sources.
     */
    private String levelPrice;    //价格 区分等级
    private String netPrice;
    private int openMarketPrice; //是否开放建议零售价  1 开放 0不开放
    private String marketPrice; //市场零售价
    /**
     * Per-customer-level price entries; getLevelPrice reads only the first entry's price, as its
     * second choice.
     */
    private List<LevelBean> wholesalePriceList; //出货价区间

    /**
     * Replaces a null quantity with zero on first read and keeps it, so after this call the field
     * itself is no longer null.
     */
    public BigDecimal getProductNumber() {
        if (productNumber == null) {
            productNumber = new BigDecimal(0);
        }
        return productNumber;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public int getOpenMarketPrice() {
        return openMarketPrice;
    }

    public void setOpenMarketPrice(int openMarketPrice) {
        this.openMarketPrice = openMarketPrice;
    }

    public void setLevelPrice(String levelPrice) {
        this.levelPrice = levelPrice;
    }
    /**
     * Returns the first non-empty source in this order: levelPrice, the first wholesale entry,
     * marketPrice, then price cut to two places, else "0". For example, with levelPrice empty, a
     * first wholesale price of "" and marketPrice "99", the result is "99".
     */
    public String getLevelPrice() {
        if (levelPrice == null || levelPrice.length() == 0) {
            // The size check runs before get(0), so an empty list moves on to marketPrice instead
            // of throwing.
            if (wholesalePriceList != null && wholesalePriceList.size()>0&&!TextUtils.isEmpty(wholesalePriceList.get(0).getPrice())){
                return wholesalePriceList.get(0).getPrice();
            }
            if (!TextUtils.isEmpty(marketPrice)){
                return  marketPrice ;
            }
            if (price!=null) {
                // Reads the field, not getPrice, so a null price falls through to "0".
                // RoundingMode.DOWN cuts toward zero, so 12.349 gives "12.34" and -1.999 gives
                // "-1.99".
                return price.setScale(2, RoundingMode.DOWN).toPlainString();
            }
            return "0";
        }else{
            return levelPrice;
        }
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(String netPrice) {
        this.netPrice = netPrice;
    }

    public List<CategoryListBean.Data2Bean> getList() {
        return list;
    }

    public List<LevelBean> getWholesalePriceList() {
        return wholesalePriceList;
    }

    public void setWholesalePriceList(List<LevelBean> wholesalePriceList) {
        this.wholesalePriceList = wholesalePriceList;
    }

    public void setList(List<CategoryListBean.Data2Bean> list) {
        this.list = list;
    }

    public void setProductNumber(BigDecimal productNumber) {
        this.productNumber = productNumber;
    }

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

    public String getFactoryModel() {
        return factoryModel;
    }

    public void setFactoryModel(String factoryModel) {
        this.factoryModel = factoryModel;
    }

    public String getProductOffer() {
        return productOffer;
    }

    public void setProductOffer(String productOffer) {
        this.productOffer = productOffer;
    }

    public int getOnSale() {
        return onSale;
    }

    public void setOnSale(int onSale) {
        this.onSale = onSale;
    }

    public String getProductPlace() {
        return productPlace;
    }

    public void setProductPlace(String productPlace) {
        this.productPlace = productPlace;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(String classificationId) {
        this.classificationId = classificationId;
    }

    public String getImageUrl() {
        // Strips surrounding whitespace on each read; a null URL comes back as null.
        return imageUrl!=null?imageUrl.trim():imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Stores zero in place of null. Once this has run, getLevelPrice's last fallback yields "0.00"
     * rather than "0", because price is then non-null.
     */
    public BigDecimal getPrice() {
        if (price == null) {
            price = new BigDecimal(0);
        }
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getClassificationName() {
        return classificationName;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }
    /**
     * Builds the compact line item; its price comes from getLevelPrice, so the copy carries
     * whatever that fallback picks.
     */
    public Product2Bean turnNewP() {

        Product2Bean p = new Product2Bean();
        // new BigDecimal throws NumberFormatException unless the chosen string is a plain decimal
        // such as "3100" or "12.34".
        p.setPrice(new BigDecimal(getLevelPrice()));
        // Passes the raw field, so an unset quantity stays null here; Product2Bean's getter then
        // reports it as zero.
        p.setProductNumber(productNumber);
        p.setProductId(id);
        return p;

    }
    /**
     * One wholesale price tier: a customer level id and name, with the price for that level held
     * as a string.
     */
    public static class LevelBean {
        /**
         * customerLevelId : f509be338fd04cf583544876fcfa981a 客户等级id
         * customerLevelName : null 客户等级名称
         * price : 3100 当前等级下的出货价
         */

        private String customerLevelId;
        private String customerLevelName;
        private String price;

        public String getCustomerLevelId() {
            return customerLevelId;
        }

        public void setCustomerLevelId(String customerLevelId) {
            this.customerLevelId = customerLevelId;
        }

        public String getCustomerLevelName() {
            return customerLevelName;
        }

        public void setCustomerLevelName(String customerLevelName) {
            this.customerLevelName = customerLevelName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
