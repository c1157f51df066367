/*
 * Looks up an account picture in the local picture table first. On a miss it downloads the image
 * off the main thread and delivers it to an AsyncImageDataHandler on the main thread. A caller
 * gets a Drawable at once on a hit and null on a miss, with the image arriving later through
 * cacheEntity.
 */
package com.melvovex.smaetrader.mobile_core.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.fragment.AsyncImageDataHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 交易商图片：先取数据库中的，没有则在后台下载 */
public class CacheHelper {
    private final Context context;
    /**
     * Bound to the main looper, so cacheEntity runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CacheHelper(Context context) {
        this.context = context;
    }

    /**
     * 返回数据库中 id 的图片；没有时返回 null，并从 url 下载，下载完在主线程交给 handler。
     * channel、title、news 描述图片所属的条目，取图只按 id。
     */
    public Drawable loadDrawable(final String id, final String url, String channel, String title,
            String news, final AsyncImageDataHandler dataHandler) {
        // Only the kind "AccountInfo" and the id form the lookup key.
        byte[] data = new DataCache(GlobalApplication.getInstance().getDatabase())
                .queryPicture("AccountInfo", id);
        if (data != null) {
            return toDrawable(data);
        }
        if (url != null && url.length() > 0) {
            // No callback follows when url is null or empty, or when the download or decoding
            // throws; the exception is only printed.
            ThreadUtil.execute(() -> {
                try {
                    final Drawable drawable = toDrawable(download(url));
                    handler.post(() -> dataHandler.cacheEntity(id, drawable));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        return null;
    }

    private Drawable toDrawable(byte[] data) {
        return new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs even when reading fails, so the connection is released.
            conn.disconnect();
        }
    }
}
