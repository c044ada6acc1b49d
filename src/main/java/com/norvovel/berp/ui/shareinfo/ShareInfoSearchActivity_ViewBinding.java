/*
 * Fills the ShareInfoSearchActivity fields from its views and clears them in unbind(). Those
 * fields are the search box, search and clear icons, three RecyclerViews, the refresh layout and
 * three TextViews. The one-argument constructor looks views up under the activity's window decor
 * view, so the content view must be set first. Each lookup requires the ID to exist and the view
 * to have the stated type, otherwise binding fails with the quoted field name. unbind() may run
 * only once per binding; it nulls all ten fields.
 */
package com.norvovel.berp.ui.shareinfo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvovel.berp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ShareInfoSearchActivity_ViewBinding implements Unbinder {
  private ShareInfoSearchActivity target;

  @UiThread
  public ShareInfoSearchActivity_ViewBinding(ShareInfoSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareInfoSearchActivity_ViewBinding(ShareInfoSearchActivity target, View source) {
    this.target = target;

    target.etShareinfoTableSearch = Utils.findRequiredViewAsType(source, R.id.et_shareinfo_table_search, "field 'etShareinfoTableSearch'", EditText.class);
    // A missing view ID throws here during binding instead of leaving the field null for later
    // code.
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    target.ivShareinfoTableDelete = Utils.findRequiredViewAsType(source, R.id.iv_shareinfo_table_delete, "field 'ivShareinfoTableDelete'", ImageView.class);
    // The table list is bound from recycler_shareinfo_table, the same ID that
    // ShareInfoFileActivity binds as recycler.
    target.recyclerTable = Utils.findRequiredViewAsType(source, R.id.recycler_shareinfo_table, "field 'recyclerTable'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh_shareinfo_table, "field 'refresh'", SmartRefreshLayout.class);
    // The text and file lists are held in separate RecyclerView fields alongside the table list,
    // so the screen can fill three result lists at once.
    target.recyclerShareinfoText = Utils.findRequiredViewAsType(source, R.id.recycler_shareinfo_text, "field 'recyclerShareinfoText'", RecyclerView.class);
    target.recyclerShareinfoFile = Utils.findRequiredViewAsType(source, R.id.recycler_shareinfo_file, "field 'recyclerShareinfoFile'", RecyclerView.class);
    // tvText, tvFile and tvTable are three separate labels bound from their own IDs, one for each
    // of the three result lists above.
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    target.tvFile = Utils.findRequiredViewAsType(source, R.id.tv_file, "field 'tvFile'", TextView.class);
    target.tvTable = Utils.findRequiredViewAsType(source, R.id.tv_table, "field 'tvTable'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareInfoSearchActivity target = this.target;
    // A repeat unbind() throws because target was already nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field keeps the activity from holding views after unbind().
    target.etShareinfoTableSearch = null;
    target.ivSearch = null;
    target.ivShareinfoTableDelete = null;
    target.recyclerTable = null;
    target.refresh = null;
    target.recyclerShareinfoText = null;
    target.recyclerShareinfoFile = null;
    target.tvText = null;
    target.tvFile = null;
    target.tvTable = null;
  }
}
