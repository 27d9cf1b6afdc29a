package com.velbevan.httpmanagerv2.model;

import java.util.List;

/**
 * Reply of oldOrMesoid/findAllProducts: one page of products.
 */
public class AllProductList {
    public Data data;

    public static class Data {
        public int pageNum;
        public int pageSize;
        public Integer totalPage;
        public List<Products> products;

        @Override
        public String toString() {
            return "page " + pageNum + "/" + totalPage + ", "
                    + (products == null ? 0 : products.size()) + " products";
        }

        public static class Products {
            public int skuId;
            public String name;
            public String image;
            public String price;
        }
    }
}
