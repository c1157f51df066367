package com.melvovex.smaetrader.business.data;

/**
 * 排行榜项
 */
public class RankItem {
}
