package com.velbevan.pinshe.mvp;

/**
 * Presenter基类
 */
public interface BasePresenter {

}
