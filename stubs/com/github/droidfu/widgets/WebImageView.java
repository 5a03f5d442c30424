/*
 * Stand-in for droid-fu's WebImageView (com.github.droidfu.widgets), which no Maven repository
 * serves: an ImageView that shows the image at a URL, loaded and cached by Universal Image Loader.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class WebImageView extends ImageView {

    private String imageUrl;

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void loadImage() {
        ImageLoader.getInstance().displayImage(imageUrl, this);
    }
}
