/*
 * Binds the list screen's search field, clear icon, list and refresh layout to the activity's
 * fields, and clears them again. The one-argument constructor uses the window's decor view as the
 * root for the lookups. It must therefore run after the content view is set, as onCreate does when
 * it calls ButterKnife.bind after setContentWithTitle.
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

public class ShareInfoTableActivity_ViewBinding implements Unbinder {
  private ShareInfoTableActivity target;

  @UiThread
  public ShareInfoTableActivity_ViewBinding(ShareInfoTableActivity target) {
    // The whole window is searched, so the ids must be unique within the layout set by
    // setContentWithTitle.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareInfoTableActivity_ViewBinding(ShareInfoTableActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. A layout mismatch
    // fails during onCreate.
    target.etShareinfoTableSearch = Utils.findRequiredViewAsType(source, R.id.et_shareinfo_table_search, "field 'etShareinfoTableSearch'", EditText.class);
    target.ivShareinfoTableDelete = Utils.findRequiredViewAsType(source, R.id.iv_shareinfo_table_delete, "field 'ivShareinfoTableDelete'", ImageView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_shareinfo_table, "field 'recycler'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh_shareinfo_table, "field 'refresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareInfoTableActivity target = this.target;
    // Bindings can be released only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etShareinfoTableSearch = null;
    target.ivShareinfoTableDelete = null;
    target.recycler = null;
    target.refresh = null;
  }
}
