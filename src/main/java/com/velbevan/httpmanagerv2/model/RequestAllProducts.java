package com.velbevan.httpmanagerv2.model;

/**
 * Query of oldOrMesoid/findAllProducts; unset fields are left out of the JSON.
 */
public class RequestAllProducts {
    public String brandId;
    public String categoryId;
    public int pageNum;
    public int pageSize;
    public String productName;
    public String productType;
    public String sort;
}
