/*
 * Thin helpers over Glide that load a path, URL, resource or drawable into an ImageView with a
 * placeholder, optionally cropped to rounded corners or a circle. The view-based helpers use
 * Glide.with(imageView), which ties each request to the screen holding the view.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide图片加载，path可以是路径、网址、资源id或Drawable
 */
public class ImageLoadUtils {

    public static void loadImage(Object path, ImageView imageView, int defaultImage) {
        if (imageView == null) {
            return;
        }
        // The same image serves as the placeholder while loading and as the fallback when loading
        // fails.
        RequestOptions options = new RequestOptions().placeholder(defaultImage).error(defaultImage);
        Glide.with(imageView).load(path).apply(options).into(imageView);
    }

    /**
     * 加载gif动画
     */
    public static void loadImage2(int gif, ImageView imageView, Context context) {
        Glide.with(context).load(gif).into(imageView);
    }

    /**
     * 圆角图片，radius单位dp
     */
    public static void loadRoundedCornersImage(Object path, ImageView imageView, int defaultImage, int radius) {
        if (imageView == null) {
            return;
        }
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bitmap.
        // radius is in dp: 8 dp on a 3x-density screen becomes 24 px.
        RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(ConvertUtils.dp2px(radius))))
                .placeholder(defaultImage).error(defaultImage);
        Glide.with(imageView).load(path).apply(options).into(imageView);
    }

    /**
     * 圆形图片
     */
    public static void loadCircleCropImage(Object path, ImageView imageView, int defaultImage) {
        if (imageView == null) {
            return;
        }
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(defaultImage).error(defaultImage);
        Glide.with(imageView).load(path).apply(options).into(imageView);
    }
}
