/*
 * Fills the four view fields of ShareInfoTextActivity from a root view and clears them again. The
 * one-argument constructor uses the window's decor view as that root, so it must run after the
 * activity has set its content. Each lookup uses ButterKnife's Utils.findRequiredViewAsType, which
 * fails if an id is missing or its view has another type.
 */
package com.norvovel.berp.ui.shareinfo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvovel.berp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Hand-written in the form ButterKnife 10 generates: binds the text screen's four views from the
 * decor view.
 */
public class ShareInfoTextActivity_ViewBinding implements Unbinder {
  private ShareInfoTextActivity target;

  @UiThread
  public ShareInfoTextActivity_ViewBinding(ShareInfoTextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareInfoTextActivity_ViewBinding(ShareInfoTextActivity target, View source) {
    this.target = target;

    target.etShareinfoTableSearch = Utils.findRequiredViewAsType(source, R.id.et_shareinfo_table_search, "field 'etShareinfoTableSearch'", EditText.class);
    target.ivShareinfoTableDelete = Utils.findRequiredViewAsType(source, R.id.iv_shareinfo_table_delete, "field 'ivShareinfoTableDelete'", ImageView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_shareinfo_table, "field 'recycler'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh_shareinfo_table, "field 'refresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareInfoTextActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws; callers must unbind only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etShareinfoTableSearch = null;
    target.ivShareinfoTableDelete = null;
    target.recycler = null;
    target.refresh = null;
  }
}
