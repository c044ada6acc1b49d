/*
 * Shows a single image. launch passes a title, an image URL and a delete flag through the Intent,
 * and onCreate loads the URL into a zoomable view under that title. Tapping the image closes the
 * screen, and the download button saves the image through ImageUtils and shows a toast on success.
 * When the flag is set, a right-hand title button labelled delete appears that only finishes the
 * activity, and the download button is hidden.
 */
package com.norvovel.berp.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.ImageUtils;
import com.norvovel.berp.utils.OnnClickListener;

public class PhotoShowActivity extends BaseActivity {
    String url;
    private PhotoView photoView;

    public static void launch(Context ctx, String title, String url, boolean canDelete) {
        Intent intent = new Intent(ctx, PhotoShowActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The extra key is spelled canDelecte, and onCreate reads that same key, so the two must
        // change together.
        intent.putExtra("canDelecte", canDelete);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle(getIntent().getStringExtra("title"), R.layout.a_photo_show);
        photoView = findViewById(R.id.photo_show);
        TextView tv_down = findViewById(R.id.tv_down);
        TextView tv_share = findViewById(R.id.tv_share);
        // Any tap on the image ends the activity.
        photoView.setOnClickListener(view -> finish());
        url = getIntent().getStringExtra("url");
        Glider.INSTANCE.loadBigPic(getContext(), photoView, url, R.color.f7);
        tv_down.setOnClickListener(new OnnClickListener(4000) {
            @Override
            protected void onSingleClick(View v) {
                down();
            }
        });
        if (getIntent().getBooleanExtra("canDelecte", false)) {
            setRightTitle("删除", R.color.theme_color, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            tv_down.setVisibility(View.GONE);
            tv_share.setVisibility(View.GONE);
        }
        // The share button stays hidden whether or not the flag is set.
        tv_share.setVisibility(View.GONE);
    }

    /**
     * Saves the image at url. The success toast is posted with runOnUiThread, and a failure shows
     * nothing.
     */
    void down() {
        ImageUtils.downloadPic(url, getContext(), new ImageUtils.saveBitmapCallBack() {
            @Override
            public void onSaveSuccess(Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IToast.show("下载成功");
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }
}
