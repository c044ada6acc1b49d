/*
 * Fills the ShareInfoFileActivity fields for the search box, clear icon, list and refresh layout
 * from its views, and releases them in unbind(). The one-argument constructor binds against the
 * activity's window decor view, so setContentView must already have run. Each lookup demands that
 * the view exists and has the stated type. unbind() nulls every field it set and throws if it is
 * called a second time.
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

public class ShareInfoFileActivity_ViewBinding implements Unbinder {
  private ShareInfoFileActivity target;

  @UiThread
  public ShareInfoFileActivity_ViewBinding(ShareInfoFileActivity target) {
    // The decor view is the root of the whole window, so IDs are looked up across the full content
    // and title layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareInfoFileActivity_ViewBinding(ShareInfoFileActivity target, View source) {
    this.target = target;

    target.etShareinfoTableSearch = Utils.findRequiredViewAsType(source, R.id.et_shareinfo_table_search, "field 'etShareinfoTableSearch'", EditText.class);
    target.ivShareinfoTableDelete = Utils.findRequiredViewAsType(source, R.id.iv_shareinfo_table_delete, "field 'ivShareinfoTableDelete'", ImageView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_shareinfo_table, "field 'recycler'", RecyclerView.class);
    // The same view IDs appear in the search screen binding, so the two screens share these layout
    // IDs.
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh_shareinfo_table, "field 'refresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareInfoFileActivity target = this.target;
    // Dropping this.target first makes any later unbind() fail fast instead of nulling fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etShareinfoTableSearch = null;
    target.ivShareinfoTableDelete = null;
    target.recycler = null;
    target.refresh = null;
  }
}
