/*
 * Base screen class. onCreate locks the orientation and picks the keyboard mode from flags a
 * subclass sets beforehand. It registers with the default EventBus only when a subclass declares
 * @Subscribe methods, and records that so onDestroy unregisters the same way. setContentWithTitle
 * must run before setRightTitle or the title getters, because it is what finds those views. The
 * loading dialog is created lazily, reused, and dismissed on destroy.
 */
package com.norvovel.berp.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's screens: title bar (a_base), loading dialog, keyboard helpers, and EventBus
 * registration for subclasses that declare @Subscribe methods.
 */
public class BaseActivity extends AppCompatActivity {

    /** Locks the screen to portrait in onCreate; set before super.onCreate to allow rotation. */
    protected boolean isPortrait = true;
    /**
     * Read once in onCreate: false keeps the keyboard hidden when the screen opens, true lets the
     * window resize around it.
     */
    private boolean showKeyboard = false;
    private TextView titleView;
    private TextView rightView;
    private LoadingDialog loadingDialog;
    /**
     * Remembers whether register ran, so onDestroy unregisters only when it did.
     */
    private boolean subscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setSoftInputMode(showKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        subscriber = hasSubscriber();
        if (subscriber) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog isn't left attached to the window being
        // torn down.
        hideLoading();
        if (subscriber) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** EventBus throws on register for classes without @Subscribe methods. */
    private boolean hasSubscriber() {
        // Walks from the runtime class up to, but not including, BaseActivity, so a @Subscribe
        // method in any intermediate subclass counts; getDeclaredMethods also sees private
        // methods. For a plain BaseActivity the loop never runs and the result is false.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lets lambdas and inner classes of subclasses reach the activity as a Context without
     * qualifying this.
     */
    public Context getContext() {
        return this;
    }

    /** Shows the layout under the title bar, with the back button and the NoticeView block. */
    public void setContentWithTitle(String title, @LayoutRes int layoutId) {
        // Replaces any earlier content: the shell layout a_base is set first, then the screen's
        // own layout is added into base_frame.
        setContentView(R.layout.a_base);
        titleView = findViewById(R.id.title_content);
        rightView = findViewById(R.id.title_right);
        titleView.setText(title);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        FrameLayout frame = findViewById(R.id.base_frame);
        // Inflated with the frame as parent but not attached, so the frame's layout params apply.
        // Index 0 places it beneath the views a_base already holds in the frame, which stay drawn
        // on top.
        frame.addView(getLayoutInflater().inflate(layoutId, frame, false), 0);
    }

    public void setRightTitle(String text, @ColorRes int color, View.OnClickListener listener) {
        // Needs setContentWithTitle to have run first, since that is where rightView is assigned.
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(text);
        rightView.setTextColor(getResources().getColor(color));
        rightView.setOnClickListener(listener);
    }

    public TextView getRightView() {
        return rightView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void showLoading() {
        // Built on first use and kept, so repeated calls share one dialog; the isShowing check
        // makes a second call while it is visible do nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden, which lets
        // onDestroy call it unconditionally.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Transparent status bar for full-screen layouts; call before setContentView. */
    public void setBarState() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar, so the
        // transparent color takes effect. The two layout flags let content draw under the bar
        // while keeping insets stable.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Whether the soft keyboard may show when the screen opens; call before super.onCreate. */
    public void setShowKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
    }

    /** For a RecyclerView inside a scrolling page: the page scrolls, not the list. */
    public void fixRecycleView(RecyclerView rv) {
        // With nested scrolling off, the list passes scrolling to its parent; made unfocusable, it
        // can't take focus and make the parent jump to it.
        rv.setNestedScrollingEnabled(false);
        rv.setFocusable(false);
    }
}
