/*
 * Connects ShareInfoActivity.MyHolder to its item view through ButterKnife: the constructor looks
 * up the two TextViews by id in the given view and stores them in the holder's fields, and unbind
 * clears those fields and the held target.
 */
package com.norvovel.berp.ui.shareinfo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvovel.berp.R;

public class ShareInfoActivity$MyHolder_ViewBinding implements Unbinder {
  private ShareInfoActivity.MyHolder target;

  @UiThread
  public ShareInfoActivity$MyHolder_ViewBinding(ShareInfoActivity.MyHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the view or the view is of a
    // different type.
    target.tvShareinfoSalestrainName = Utils.findRequiredViewAsType(source, R.id.tv_shareinfo_salestrain_name, "field 'tvShareinfoSalestrainName'", TextView.class);
    target.tvShareinfoSalestrainNum = Utils.findRequiredViewAsType(source, R.id.tv_shareinfo_salestrain_num, "field 'tvShareinfoSalestrainNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareInfoActivity.MyHolder target = this.target;
    // A second unbind call throws because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvShareinfoSalestrainName = null;
    target.tvShareinfoSalestrainNum = null;
  }
}
