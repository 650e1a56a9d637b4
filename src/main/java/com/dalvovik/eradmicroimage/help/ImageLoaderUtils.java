/*
 * Shows remote images through the Universal Image Loader singleton with one shared set of display
 * options. ImageLoader has to be initialised by the app before displayImageUrl runs.
 */
package com.dalvovik.eradmicroimage.help;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalvovik.eradmicroimage.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtils {

    // 加载中、失败时显示占位图；缓存到内存和磁盘
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading)
            .showImageForEmptyUri(R.drawable.img_failed)
            .showImageOnFail(R.drawable.img_failed)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The shared options decode as RGB_565, which takes two bytes per pixel instead of four. That
     * halves bitmap memory but drops transparency.
     */
    public static void displayImageUrl(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }
}
