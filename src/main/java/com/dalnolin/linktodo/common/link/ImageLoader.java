/*
 * Loads an image URL into an ImageView with Glide. It picks round or square loading and error
 * drawables by isRound and circle-crops the loaded image only when isRound is set. It caches on
 * disk with DiskCacheStrategy.ALL and cross-fades the result in.
 */
package com.dalnolin.linktodo.common.link;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalnolin.linktodo.R;

public class ImageLoader
{
    public static void set(Context context, ImageView imageView, String imageURL, boolean isRound)
    {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder((isRound) ? R.drawable.img_loading_round : R.drawable.img_loading)
                .error((isRound) ? R.drawable.img_noimage_round : R.drawable.img_noimage)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        if (isRound)
        {
            requestOptions = requestOptions.circleCrop();
        }

        // Glide.with ties the request to the given context's lifecycle.
        Glide
                .with(context)
                .load(imageURL)
                .apply(requestOptions)
                .transition(new DrawableTransitionOptions().withCrossFade())
                .into(imageView);
    }
}
