package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Stand-in for ChatKit's ImageLoader (com.stfalcon:chatkit 0.3.x, not served): the app loads
 * each avatar url into the given view.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
