/*
 * Binds the six views of one row in the shared-info record list to the fields of TableHolder, and
 * clears them again. The constructor looks up each view by id inside the row's root view and
 * assigns it to the holder. unbind() releases the holder and nulls every field, and it can run
 * only once per binding.
 */
package com.norvovel.berp.ui.shareinfo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvovel.berp.R;

public class ShareInfoTableActivity$TableAdapter$TableHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind() runs. A null value marks the binding as already
   * released.
   */
  private ShareInfoTableActivity.TableAdapter.TableHolder target;

  @UiThread
  public ShareInfoTableActivity$TableAdapter$TableHolder_ViewBinding(
      ShareInfoTableActivity.TableAdapter.TableHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws as soon as an id is missing from the row layout or has the
    // wrong view type. A layout change therefore fails here, when the row is created, not later
    // when a field is used.
    target.tvItemShareinfoName = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_name, "field 'tvItemShareinfoName'", TextView.class);
    target.tvItemShareinfoTime = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_time, "field 'tvItemShareinfoTime'", TextView.class);
    // The nested key/value list is looked up under the id tv_item_shareinfo_keyvalue. The layout
    // must declare that id on a RecyclerView, or the type check fails.
    target.recyclerTable = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_keyvalue, "field 'recyclerTable'", RecyclerView.class);
    target.tvItemShareinfoDelete = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_delete, "field 'tvItemShareinfoDelete'", TextView.class);
    target.tvItemShareinfoEdit = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_edit, "field 'tvItemShareinfoEdit'", TextView.class);
    target.tvItemShareinfoZk = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_zk, "field 'tvItemShareinfoZk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareInfoTableActivity.TableAdapter.TableHolder target = this.target;
    // A second unbind() throws instead of silently doing nothing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvItemShareinfoName = null;
    target.tvItemShareinfoTime = null;
    target.recyclerTable = null;
    target.tvItemShareinfoDelete = null;
    target.tvItemShareinfoEdit = null;
    target.tvItemShareinfoZk = null;
  }
}
