package com.melvovex.smaetrader.business.data;

/**
 * 指数项
 */
public class IndexItem {
}
