package com.velbevan.pinshe.mvp;

/**
 * View层接口
 */
public interface BaseView<T> {

}
