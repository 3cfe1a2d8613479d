/*
 * Connects GameFragment_InstallDialog to its inflated layout: the constructor looks up each
 * required view in source, stores it in the dialog's package-private fields, and attaches click
 * listeners that call confirm and exit. unbind reverses this by nulling the same fields and
 * removing the listeners, and the saved target makes a second unbind fail. The dialog's fields are
 * therefore only valid between this constructor and unbind.
 */
package de.miralor.applike.dialogfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GameFragment_InstallDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings were already cleared.
   */
  private GameFragment_InstallDialog target;

  /**
   * Kept so unbind can detach the listener from the positive button.
   */
  private View confirmView;

  private View exitView;

  @UiThread
  public GameFragment_InstallDialog_ViewBinding(final GameFragment_InstallDialog target,
      View source) {
    this.target = target;

    View view;
    target.iconView = Utils.findRequiredViewAsType(source, R.id.gameFragmentInstallDialogIcon, "field 'iconView'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.dialogDescription, "field 'description'", TextView.class);
    // A single lookup both fills positiveButton and provides the view that receives the confirm
    // listener.
    view = Utils.findRequiredView(source, R.id.dialogPositiveButton, "field 'positiveButton' and method 'confirm'");
    target.positiveButton = Utils.castView(view, R.id.dialogPositiveButton, "field 'positiveButton'", Button.class);
    confirmView = view;
    // The debouncing listener drops rapid repeated taps, so one double tap does not start confirm
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogNegativeButton, "field 'cancelButton' and method 'exit'");
    target.cancelButton = Utils.castView(view, R.id.dialogNegativeButton, "field 'cancelButton'", Button.class);
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit();
      }
    });
    target.goneWebView = Utils.findRequiredViewAsType(source, R.id.gameFragment_InstallDialogGoneWebView, "field 'goneWebView'", WebView.class);
    target.waitingProgressBar = Utils.findRequiredViewAsType(source, R.id.gameFragment_InstallDialogProgress, "field 'waitingProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFragment_InstallDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.description = null;
    target.positiveButton = null;
    target.cancelButton = null;
    target.goneWebView = null;
    target.waitingProgressBar = null;

    // Listeners are removed so the views no longer reference the dialog after unbinding.
    confirmView.setOnClickListener(null);
    confirmView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
