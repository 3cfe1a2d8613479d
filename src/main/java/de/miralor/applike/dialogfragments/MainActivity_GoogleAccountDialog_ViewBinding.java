/*
 * Connects MainActivity_GoogleAccountDialog to its inflated layout: the constructor looks up the
 * header, description and both buttons in source, stores them in the dialog's fields, and attaches
 * click listeners that call createAccount and delay. unbind nulls those fields, removes both
 * listeners and clears the target, so a second call fails. The dialog's fields are only valid
 * between this constructor and unbind.
 */
package de.miralor.applike.dialogfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_GoogleAccountDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings were already cleared.
   */
  private MainActivity_GoogleAccountDialog target;

  private View createAccountView;

  private View delayView;

  @UiThread
  public MainActivity_GoogleAccountDialog_ViewBinding(final MainActivity_GoogleAccountDialog target,
      View source) {
    this.target = target;

    View view;
    target.header = Utils.findRequiredViewAsType(source, R.id.mainActivityGoogleAccountdialogheader, "field 'header'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.dialogDescription, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialogPositiveButton, "field 'first' and method 'createAccount'");
    target.first = Utils.castView(view, R.id.dialogPositiveButton, "field 'first'", Button.class);
    createAccountView = view;
    // The debouncing listener drops rapid repeated taps, so one double tap cannot open the
    // add-account screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogNegativeButton, "field 'second' and method 'delay'");
    target.second = Utils.castView(view, R.id.dialogNegativeButton, "field 'second'", Button.class);
    delayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delay();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_GoogleAccountDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.description = null;
    target.first = null;
    target.second = null;

    // Removing the listeners stops the buttons from referencing the dialog after unbinding.
    createAccountView.setOnClickListener(null);
    createAccountView = null;
    delayView.setOnClickListener(null);
    delayView = null;
  }
}
