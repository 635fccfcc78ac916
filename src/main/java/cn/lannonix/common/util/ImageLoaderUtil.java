/*
 * Static shortcut that passes a URL, target ImageView and display options unchanged to the shared
 * ImageLoader singleton's displayImage.
 */
package cn.lannonix.common.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtil {
    public static void display(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
