package com.peltafen.widget.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * ImageView that shows an image from a URL through universal-image-loader, cached in memory and
 * on disk. The loader is set up with its defaults on first use if the app has not done it.
 */
public class RecyclingImageView extends AppCompatImageView {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
        }
        return loader;
    }

    /**
     * Loads the URL into this view; a new call replaces a pending load of the view.
     */
    public void loadImage(String url) {
        loader().displayImage(url, this, OPTIONS);
    }

    /**
     * Like loadImage, reporting the load to the listener.
     */
    public void displayImage(String url, ImageLoadingListener listener) {
        loader().displayImage(url, this, OPTIONS, listener);
    }

    /**
     * Loads the URL held by the string resource.
     */
    public void loadImageUrl(@StringRes int urlRes) {
        loadImage(getContext().getString(urlRes));
    }

    public void setImageUrl(@StringRes int urlRes) {
        loadImageUrl(urlRes);
    }
}
