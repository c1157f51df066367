/*
 * Callback interface that receives an image drawable with its id for storage.
 */
package com.melvovex.smaetrader.mmi.fragment;

import android.graphics.drawable.Drawable;

/** 异步取得的图片，在主线程交给实现者保存 */
public interface AsyncImageDataHandler {
    void cacheEntity(String id, Drawable drawable);
}
