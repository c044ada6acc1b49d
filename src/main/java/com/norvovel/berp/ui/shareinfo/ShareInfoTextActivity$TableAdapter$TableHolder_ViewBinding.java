/*
 * Attaches the five views of one TableHolder row to its fields by id, and detaches them again. The
 * constructor looks up each id in source with ButterKnife's required-view helpers, which stop with
 * an error naming the field if the view is absent or, for the typed lookups, not a TextView.
 * unbind clears the stored target before nulling the fields, so a second call finds no target and
 * throws IllegalStateException.
 */
package com.norvovel.berp.ui.shareinfo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvovel.berp.R;

public class ShareInfoTextActivity$TableAdapter$TableHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a repeated unbind is detected.
   */
  private ShareInfoTextActivity.TableAdapter.TableHolder target;

  public ShareInfoTextActivity$TableAdapter$TableHolder_ViewBinding(
      final ShareInfoTextActivity.TableAdapter.TableHolder target, View source) {
    this.target = target;

    // This view is looked up without a type, so any View with this id is accepted.
    target.viewItemShareinfoPoint = Utils.findRequiredView(source, R.id.view_item_shareinfo_point, "field 'viewItemShareinfoPoint'");
    target.tvItemShareinfoName = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_name, "field 'tvItemShareinfoName'", TextView.class);
    target.tvItemShareinfoDelete = Utils.findRequiredViewAsType(source, R.id.tv_item_shareinfo_delete, "field 'tvItemShareinfoDelete'", TextView.class);
    target.tvUpTime = Utils.findRequiredViewAsType(source, R.id.tv_item_flowlist_customer, "field 'tvUpTime'", TextView.class);
    target.tvUpPersion = Utils.findRequiredViewAsType(source, R.id.tv_item_flowlist_content, "field 'tvUpPersion'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareInfoTextActivity.TableAdapter.TableHolder target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewItemShareinfoPoint = null;
    target.tvItemShareinfoName = null;
    target.tvItemShareinfoDelete = null;
    target.tvUpTime = null;
    target.tvUpPersion = null;
  }
}
