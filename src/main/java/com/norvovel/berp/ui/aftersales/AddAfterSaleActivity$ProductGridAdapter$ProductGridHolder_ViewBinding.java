/*
 * Connects a product row holder to its layout: the constructor finds the four TextViews by id in
 * the row view and stores them in the holder's fields, and unbind clears them again. If a view is
 * missing or has the wrong type, the lookup throws at bind time rather than leaving a field null.
 * A binder serves one holder, and a second unbind throws.
 */
package com.norvovel.berp.ui.aftersales;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvovel.berp.R;

public class AddAfterSaleActivity$ProductGridAdapter$ProductGridHolder_ViewBinding implements Unbinder {
  private AddAfterSaleActivity.ProductGridAdapter.ProductGridHolder target;

  public AddAfterSaleActivity$ProductGridAdapter$ProductGridHolder_ViewBinding(AddAfterSaleActivity.ProductGridAdapter.ProductGridHolder target,
      View source) {
    this.target = target;

    // Each lookup is required, so a row layout without one of these ids fails here.
    target.tvGridProductName = Utils.findRequiredViewAsType(source, R.id.tv_grid_product_name, "field 'tvGridProductName'", TextView.class);
    target.tvGridProductPrice = Utils.findRequiredViewAsType(source, R.id.tv_grid_product_price, "field 'tvGridProductPrice'", TextView.class);
    target.tvGridProductNum = Utils.findRequiredViewAsType(source, R.id.tv_grid_product_num, "field 'tvGridProductNum'", TextView.class);
    target.tvGridProductTotal = Utils.findRequiredViewAsType(source, R.id.tv_grid_product_total, "field 'tvGridProductTotal'", TextView.class);
  }

  @Override
  public void unbind() {
    AddAfterSaleActivity.ProductGridAdapter.ProductGridHolder target = this.target;
    // The target reference is cleared first, so any later unbind call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGridProductName = null;
    target.tvGridProductPrice = null;
    target.tvGridProductNum = null;
    target.tvGridProductTotal = null;
  }
}
