/*
 * Holds an empty package-private loadData method and no state.
 */
package com.velbevan.pinshe.model;

/**
 * model层数据管理
 */
public class ProductCateListModel {

    void loadData(){
    }
}
