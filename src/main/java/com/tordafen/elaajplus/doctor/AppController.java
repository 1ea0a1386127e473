/*
 * Keeps a static reference to the running Application and lazily builds one Volley request queue,
 * then one image loader on top of that queue. The loader's cache is an LruCache keyed by URL, so
 * repeated loads of a URL can be answered from memory. getInstance returns null until onCreate has
 * run, and every static caller reaches the queue through it.
 */
package com.tordafen.elaajplus.doctor;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The Application: one Volley RequestQueue for every request, and one ImageLoader on it, with a
 * small memory cache, for every NetworkImageView.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so by the time a screen posts through
        // volley_post this reference is set.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // LruCache's default sizeOf counts entries, so 20 means at most 20 bitmaps are kept,
            // whatever their byte size.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
