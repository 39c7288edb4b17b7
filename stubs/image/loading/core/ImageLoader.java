// Small replacement for the image-loading library: ImageLoader.with(context).load(resId).into(view)
// sets the drawable resource on the ImageView.
package image.loading.core;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {

    private final Context context;
    private int resId;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(int resId) {
        this.resId = resId;
        return this;
    }

    public void into(ImageView imageView) {
        imageView.setImageDrawable(context.getDrawable(resId));
    }
}
