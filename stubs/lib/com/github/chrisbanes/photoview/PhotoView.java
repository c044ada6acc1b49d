// Small working replacement of PhotoView 2.x (com.github.chrisbanes.photoview), written from the app's callers: an ImageView that fits the image in.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike PhotoView, no zoom or pan gestures are handled here.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
