/*
 * A VideoView whose measured size is whatever its parent offers, replacing the size VideoView
 * first works out from the video. getDefaultSize with a default of 0 returns the spec size for
 * exact and at-most specs, and 0 when the spec is unspecified. The video therefore fills the given
 * space rather than keeping its own proportions.
 */
package com.norvovel.berp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import androidx.annotation.Nullable;

public class IVideoView extends VideoView {
    public IVideoView(Context context) {
        super(context);
    }

    public IVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int  width = getDefaultSize(0, widthMeasureSpec);
        int  height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(width, height);
        System.out.println("======onMeasure===width===" + width);
        System.out.println("======onMeasure===height===" + height);
    }
}
