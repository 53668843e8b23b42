/*
 * Builds an unstarted Glide request for a local image; the caller adds options and a target.
 */
package prilaren.com.pack.helper.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * Loads local images (a file path or a file:///android_asset/ URI) through Glide.
 */
public class ImageLoader {

    /**
     * A request for the image at path, to be finished by the caller (placeholder, into).
     */
    public static RequestBuilder<Drawable> load(Context context, String path) {
        // Glide.with ties the load to the given context's lifecycle, so for an activity the
        // request stops when it is destroyed.
        return Glide.with(context).load(path);
    }
}
