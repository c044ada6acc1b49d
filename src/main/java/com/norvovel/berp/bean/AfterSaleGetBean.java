/*
 * Detail response for one after-sales case. data holds the case's time, description, contact
 * person and mobile, and a single imageUrl string. Its productList has one entry per product
 * involved, each giving the picture, name, unit, model and quantity as strings.
 */
package com.norvovel.berp.bean;

import java.util.List;

/**
 * The response payload is the header of one after-sales case with its products.
 */
public class AfterSaleGetBean extends BaseResponse {

    public DataDTO data;

    public static class DataDTO {
        public String createTime;
        public String explain;
        public String contactPerson;
        public String contactMobile;
        public String imageUrl;//逗号分隔
        public List<ProductListDTO> productList;

        public static class ProductListDTO {
            public String productImageUrl;
            public String productName;
            public String productUnit;
            public String factoryModel;
            public String productNumber;
        }
    }
}
