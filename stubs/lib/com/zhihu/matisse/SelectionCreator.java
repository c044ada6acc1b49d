// Small working replacement of matisse 0.5's (com.zhihu.matisse) SelectionCreator, written from the app's callers.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.ui.MatisseActivity;

/** Collects the picker's settings and starts MatisseActivity. */
public final class SelectionCreator {
    /** The engine of the picker being started; an engine can't travel in an Intent. */
    public static ImageEngine sImageEngine;

    private final Activity mActivity;
    private int mMaxSelectable = 1;
    private int mOrientation = -1;
    private float mThumbnailScale = 0.5f;
    private int mTheme;
    private ImageEngine mImageEngine;

    SelectionCreator(Activity activity) {
        mActivity = activity;
    }

    /** The picker always shows the pick order on the ticked images. */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        mThumbnailScale = scale;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        mTheme = themeId;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        sImageEngine = mImageEngine;
        Intent intent = new Intent(mActivity, MatisseActivity.class)
                .putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, mMaxSelectable)
                .putExtra(MatisseActivity.EXTRA_ORIENTATION, mOrientation)
                .putExtra(MatisseActivity.EXTRA_THUMBNAIL_SCALE, mThumbnailScale)
                .putExtra(MatisseActivity.EXTRA_THEME, mTheme);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
