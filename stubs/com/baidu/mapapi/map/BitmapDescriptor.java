// Stand-in for the Baidu map SDK: an overlay image, kept as the drawable resource it was made from.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public int getResourceId() {
        return resourceId;
    }

    Drawable loadDrawable(Context context) {
        return context.getResources().getDrawable(resourceId, context.getTheme());
    }
}
