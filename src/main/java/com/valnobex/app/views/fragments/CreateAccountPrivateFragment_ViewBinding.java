/*
 * Connects the private-account sign-up fragment to its layout. The constructor finds each required
 * view by id, casts it and stores it in the target's field, and gives the terms text a click
 * listener that calls showPrivacy on the target. unbind clears those fields, removes that listener
 * from the view kept for the purpose and forgets the target; calling it a second time throws.
 */
package com.valnobex.app.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;

public class CreateAccountPrivateFragment_ViewBinding<T extends CreateAccountPrivateFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the terms view so unbind can detach its click listener after the target field is already
   * nulled.
   */
  private View view2131624390;

  @UiThread
  public CreateAccountPrivateFragment_ViewBinding(final T target, View source) {
    // Kept for unbind; a null target there means the bindings were already cleared.
    this.target = target;

    View view;
    // One view serves both as the terms_link field and as the click source for showPrivacy.
    view = Utils.findRequiredView(source, R.id.check_terms_txt, "field 'terms_link' and method 'showPrivacy'");
    target.terms_link = Utils.castView(view, R.id.check_terms_txt, "field 'terms_link'", TextView.class);
    view2131624390 = view;
    // The debouncing listener drops rapid repeat clicks, so showPrivacy runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPrivacy(p0);
      }
    });
    // Each lookup is required, so a layout missing any of these ids fails here rather than leaving
    // a null field.
    target.check_terms = Utils.findRequiredViewAsType(source, R.id.check_terms, "field 'check_terms'", CheckBox.class);
    target.editText_email = Utils.findRequiredViewAsType(source, R.id.editText_email, "field 'editText_email'", MaterialEditText.class);
    target.editText_password = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'editText_password'", TextInputLayout.class);
    target.editText_repeat_password = Utils.findRequiredViewAsType(source, R.id.input_layout_repeat_password, "field 'editText_repeat_password'", TextInputLayout.class);
    target.editText_name = Utils.findRequiredViewAsType(source, R.id.editText_name, "field 'editText_name'", MaterialEditText.class);
    target.editText_phone = Utils.findRequiredViewAsType(source, R.id.editText_phone, "field 'editText_phone'", MaterialEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.terms_link = null;
    target.check_terms = null;
    target.editText_email = null;
    target.editText_password = null;
    target.editText_repeat_password = null;
    target.editText_name = null;
    target.editText_phone = null;

    // Detaching the listener drops its hold on the fragment, which it reaches through the final
    // target captured in the constructor.
    view2131624390.setOnClickListener(null);
    view2131624390 = null;

    this.target = null;
  }
}
