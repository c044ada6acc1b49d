/*
 * Binds the views of one shared-file list row to the fields of a TableHolder, and clears them
 * again. The constructor looks up each child of the row view by its ID and stores it on the
 * holder. unbind() drops the holder reference and nulls every field it set. unbind() may run only
 * once per binding.
 */
package com.norvovel.berp.ui.shareinfo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvovel.berp.R;

public class ShareInfoFileActivity$TableAdapter$TableHolder_ViewBinding implements Unbinder {
  private ShareInfoFileActivity.TableAdapter.TableHolder target;

  @UiThread
  public ShareInfoFileActivity$TableAdapter$TableHolder_ViewBinding(
      ShareInfoFileActivity.TableAdapter.TableHolder target, View source) {
    this.target = target;

    // findRequiredView fails with an error naming the quoted field when the ID is not in the row
    // layout, so a layout that loses one of these IDs fails as soon as the holder is built.
    target.viewItemShareinfoPoint = Utils.findRequiredView(source, R.id.view_item_shareinfo_point, "field 'viewItemShareinfoPoint'");
    target.tvItemShareinfoName = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_name, "field 'tvItemShareinfoName'", TextView.class);
    target.tvItemShareinfoDelete = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_delete, "field 'tvItemShareinfoDelete'", TextView.class);
    // The field name and the view ID differ here and on the next line: tvUpTime is filled from
    // tv_item_flowlist_customer and tvUpPersion from tv_item_flowlist_content.
    target.tvUpTime = Utils.findRequiredViewAsType(source, R.id.tv_item_flowlist_customer, "field 'tvUpTime'", TextView.class);
    target.tvUpPersion = Utils.findRequiredViewAsType(source, R.id.tv_item_flowlist_content, "field 'tvUpPersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareInfoFileActivity.TableAdapter.TableHolder target = this.target;
    // A second unbind() finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewItemShareinfoPoint = null;
    target.tvItemShareinfoName = null;
    target.tvItemShareinfoDelete = null;
    target.tvUpTime = null;
    target.tvUpPersion = null;
  }
}
