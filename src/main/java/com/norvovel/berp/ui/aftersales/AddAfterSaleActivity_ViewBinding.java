/*
 * Connects the after-sale form to its layout: it finds each view by id, stores it in the
 * activity's fields, and routes clicks on the agent, user, change-product and submit views to
 * onViewClicked. It keeps its own references to those four clickable views so unbind can detach
 * their listeners. Every lookup is required, so a missing or wrongly typed view fails during
 * binding. A binder serves one activity, and unbind may be called only once.
 */
package com.norvovel.berp.ui.aftersales;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvovel.berp.R;

public class AddAfterSaleActivity_ViewBinding implements Unbinder {
  private AddAfterSaleActivity target;

  /**
   * These four fields hold the clickable views so unbind can remove their listeners after the
   * activity's own fields are cleared.
   */
  private View view7f090387;

  private View view7f09043a;

  private View view7f0902b8;

  private View view7f090420;

  public AddAfterSaleActivity_ViewBinding(AddAfterSaleActivity target) {
    // With only the activity given, the search starts from its window's decor view, so the whole
    // content view is covered.
    this(target, target.getWindow().getDecorView());
  }

  public AddAfterSaleActivity_ViewBinding(final AddAfterSaleActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_manu, "field 'tvManu' and method 'onViewClicked'");
    target.tvManu = Utils.castView(view, R.id.tv_manu, "field 'tvManu'", TextView.class);
    view7f090387 = view;
    // The debouncing listener drops rapid repeated clicks before calling onViewClicked, so a
    // double tap does not, for example, start submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user, "field 'tvUser' and method 'onViewClicked'");
    target.tvUser = Utils.castView(view, R.id.tv_user, "field 'tvUser'", TextView.class);
    view7f09043a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_change_product, "field 'tvChangeProduct' and method 'onViewClicked'");
    target.tvChangeProduct = Utils.castView(view, R.id.tv_change_product, "field 'tvChangeProduct'", TextView.class);
    view7f0902b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etQuestion = Utils.findRequiredViewAsType(source, R.id.et_question, "field 'etQuestion'", EditText.class);
    target.recylerProduct = Utils.findRequiredViewAsType(source, R.id.recyler_product, "field 'recylerProduct'", RecyclerView.class);
    target.recyclerWorkflowPics = Utils.findRequiredViewAsType(source, R.id.recycler_workflow_pics, "field 'recyclerWorkflowPics'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    view7f090420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    AddAfterSaleActivity target = this.target;
    // Clearing the target before anything else makes a second unbind fail here instead of touching
    // fields already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvManu = null;
    target.tvUser = null;
    target.etMobile = null;
    target.tvChangeProduct = null;
    target.etQuestion = null;
    target.recylerProduct = null;
    target.recyclerWorkflowPics = null;
    target.tvSubmit = null;

    // Each listener is removed before its reference is dropped, so the view no longer holds a
    // callback into the activity.
    view7f090387.setOnClickListener(null);
    view7f090387 = null;
    view7f09043a.setOnClickListener(null);
    view7f09043a = null;
    view7f0902b8.setOnClickListener(null);
    view7f0902b8 = null;
    view7f090420.setOnClickListener(null);
    view7f090420 = null;
  }
}
