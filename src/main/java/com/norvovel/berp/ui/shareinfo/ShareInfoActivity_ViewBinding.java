/*
 * Connects ShareInfoActivity's RecyclerView field to its layout through ButterKnife: a constructor
 * finds recycler_shareinfomain in the given view and assigns it, and unbind clears the field and
 * the held target.
 */
package com.norvovel.berp.ui.shareinfo;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvovel.berp.R;

public class ShareInfoActivity_ViewBinding implements Unbinder {
  private ShareInfoActivity target;

  @UiThread
  public ShareInfoActivity_ViewBinding(ShareInfoActivity target) {
    // Without an explicit source view, it searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareInfoActivity_ViewBinding(ShareInfoActivity target, View source) {
    this.target = target;

    target.recyclerShareinfomain = Utils.findRequiredViewAsType(source, R.id.recycler_shareinfomain, "field 'recyclerShareinfomain'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareInfoActivity target = this.target;
    // Calling unbind twice throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerShareinfomain = null;
  }
}
