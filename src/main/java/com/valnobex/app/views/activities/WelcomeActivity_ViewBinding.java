/*
 * Binds WelcomeActivity's three views from a source view and routes clicks on start to its start()
 * method; unbind undoes every assignment. Each lookup requires its id to be present, so a layout
 * lacking any of the three views fails when binding.
 */
package com.valnobex.app.views.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gc.materialdesign.views.ButtonRectangle;
import com.valnobex.app.R;

public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
  protected T target;

  private View startView;

  @UiThread
  public WelcomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.start, "field 'start' and method 'start'");
    target.start = Utils.castView(view, R.id.start, "field 'start'", ButtonRectangle.class);
    startView = view;
    // The debouncing listener ignores extra taps that arrive in quick succession, so a double tap
    // does not start onboarding twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
    target.tv_welcome_title = Utils.findRequiredViewAsType(source, R.id.tv_welcome_title, "field 'tv_welcome_title'", TextView.class);
    target.tv_welcome_description = Utils.findRequiredViewAsType(source, R.id.tv_welcome_description, "field 'tv_welcome_description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.start = null;
    target.tv_welcome_title = null;
    target.tv_welcome_description = null;

    // Removing the listener stops the view from keeping a reference back to the activity.
    startView.setOnClickListener(null);
    startView = null;

    this.target = null;
  }
}
