/*
 * Shows the operator's profile picture from a fixed server URL in a Volley NetworkImageView. The
 * ImageLoader checks its in-memory LRU cache for the URL first, fetches through the request queue
 * only on a miss, and then stores the decoded bitmap back in the cache.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

public class SetupActivity extends AppCompatActivity
{
    RequestQueue requestQueue;
    NetworkImageView networkImageView;
    ImageLoader imageLoader;
    public static final String SERVER_IMAGE_URL = "http://profiles.example/img/profile.png";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        networkImageView = (NetworkImageView) findViewById(R.id.profilepictre);
        requestQueue = Volley.newRequestQueue(this);

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache()
        {
            // 4 * 1024 * 1024 = 4,194,304 is the cache's maximum total, counted by LruCache's
            // sizeOf for each entry.
            int buffer = 4* 1024* 1024;
            // The cache lives inside this loader, so it starts empty each time the activity is
            // created.
            LruCache<String, Bitmap> stringBitmapLruCache = new LruCache<String, Bitmap>(buffer);
            @Override
            public Bitmap getBitmap(String url)
            {
                return stringBitmapLruCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap)
            {
                stringBitmapLruCache.put(url, bitmap);
            }
        });
        networkImageView.setImageUrl(SERVER_IMAGE_URL, imageLoader);
    }
}
