/*
 * Shows a swipeable, zoomable image viewer. launch packs a list of image paths, a start index and
 * a flag for the download button into the Intent, and onCreate reads them back. MyPagerAdapter
 * inflates one page per path and starts loading every image up front. The title shows the current
 * page as n/total and is updated on each page change. The download button saves the current page's
 * image through ImageUtils and shows a toast on success.
 */
package com.norvovel.berp.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.norvovel.berp.R;
import com.norvovel.berp.app.BaseActivity;
import com.norvovel.berp.utils.Glider;
import com.norvovel.berp.utils.IToast;
import com.norvovel.berp.utils.ImageUtils;
import com.norvovel.berp.utils.OnnClickListener;
import com.norvovel.berp.view.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends BaseActivity {
    /**
     * Read from the Intent in onCreate, which calls size() on it, so launch must be given a
     * non-null list; the title listener and down also index into it.
     */
    ArrayList<String> paths;
    PhotoViewPager viewPager;
    TextView tvDown;
    boolean isShowShare;

    /**
     * positon is the zero-based page to open first; isShowShare decides whether the download
     * button is visible.
     */
    public static void launch(Context ctx, ArrayList<String> paths, int positon, boolean isShowShare) {
        Intent intent = new Intent(ctx, PhotoListActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("isShowShare", isShowShare);
        intent.putExtra("position", positon);
        ctx.startActivity(intent);
    }

    public class MyPagerAdapter extends PagerAdapter {
        private List<View> mViewList;
        ArrayList<String> paths;

        /**
         * Every page view is built and starts loading here, one per path, when the adapter is
         * created rather than as the user swipes.
         */
        public MyPagerAdapter(ArrayList<String> paths) {
            this.paths = paths;
            mViewList = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                View view = View.inflate(getContext(), R.layout.item_photo_list_show, null);
                PhotoView photoView = view.findViewById(R.id.photo_listshow);
                Glider.INSTANCE.loadBigPic(getContext(), photoView, paths.get(i), R.color.f7);
                mViewList.add(view);
            }
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }//滑动多少页。

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The pages are the inflated views themselves, so the key returned by instantiateItem
            // is compared by identity.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same pre-built view is added back each time its page comes into range, and
            // destroyItem removes it again.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = getIntent().getStringArrayListExtra("paths");
        isShowShare = getIntent().getBooleanExtra("isShowShare", false);
        int position = getIntent().getIntExtra("position", 0);
        // The title starts at 1/total. For a non-zero start index, the setCurrentItem call below
        // fires onPageSelected, which rewrites it.
        setContentWithTitle(1 + "/" + paths.size(), R.layout.a_photo_list_show);
        viewPager = findViewById(R.id.vp_photo_list);
        tvDown = findViewById(R.id.tv_down);
        tvDown.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
        tvDown.setOnClickListener(new OnnClickListener(4000) {
            @Override
            protected void onSingleClick(View v) {
                down();
            }
        });
        viewPager.setAdapter(new MyPagerAdapter(paths));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so page index 2 of 5 shows as 3/5.
                getTitleView().setText((position + 1) + "/" + paths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the adapter and listener are set, so selecting the start page also updates
        // the title.
        viewPager.setCurrentItem(position);
        String url = getIntent().getStringExtra("url");
    }

    /**
     * Downloads the path of the page currently shown. The success toast is posted with
     * runOnUiThread so it appears on the main thread whichever thread calls back, and a failure
     * shows nothing.
     */
    void down() {
        ImageUtils.downloadPic(paths.get(viewPager.getCurrentItem()), getContext(), new ImageUtils.saveBitmapCallBack() {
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
