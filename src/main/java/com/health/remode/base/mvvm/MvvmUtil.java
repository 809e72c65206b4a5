/*
 * Data-binding adapters that let layouts bind an image URL, a background resource and a two-way
 * rating value. The two image_loader overloads are chosen by the bound view's type, so a
 * WgShapeImageView loads through its own setUrl while any other ImageView goes through the shared
 * LogicImgShow loader. The rating pair registers getRating as the inverse adapter that reads the
 * current value back from the view.
 */
package com.health.remode.base.mvvm;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import lib.frame.logic.LogicImgShow;
import lib.frame.view.widget.WgImageRatingView;
import lib.frame.view.widget.WgShapeImageView;

public class MvvmUtil {
    @BindingAdapter(value = "image_loader")
    public static void imageLoader(ImageView imageView, String url) {
        // An empty or null URL clears the picture with resource 0, so the view does not keep
        // showing an earlier image.
        if (!TextUtils.isEmpty(url)) {
            LogicImgShow.getInstance(imageView.getContext()).showImage(url, imageView);
        } else {
            imageView.setImageResource(0);
        }
    }

    @BindingAdapter(value = "image_loader")
    public static void imageLoader(WgShapeImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            imageView.setUrl(url);
        } else {
            imageView.setImageResource(0);
        }
    }

    @BindingAdapter(value = "background")
    public static void background(View view,int resource){
        view.setBackgroundResource(resource);
    }
    @InverseBindingAdapter(attribute = "rating", event = "ratingAttrChanged")
    public static float getRating(WgImageRatingView view){
        return view.getRating();
    }

    @BindingAdapter("ratingAttrChanged")
    public static void setOnRatingChangedListener(final WgImageRatingView view, final InverseBindingListener listener) {
        // A null listener unregisters the view's rating callback.
        if (listener == null) {
            view.setOnRatingChangedListener(null);
        } else {
            view.setOnRatingChangedListener(new WgImageRatingView.OnRatingChangedListener() {
                @Override
                public void ratingChanged(float rating) {

                }
            });
        }
    }
}
