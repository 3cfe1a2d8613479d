/*
 * Connects the gift card fragment to its layout. The constructor looks up the required grid and
 * search views and forwards the search field's editor actions and text changes to the fragment.
 * unbind removes those listeners and clears every reference.
 */
package de.miralor.applike.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_PayoutGiftcardsFragment_ViewBinding implements Unbinder {
  private MainActivity_PayoutGiftcardsFragment target;

  private View searchView;

  /**
   * Kept so that unbind can remove the same watcher instance it added.
   */
  private TextWatcher searchViewTextWatcher;

  @UiThread
  public MainActivity_PayoutGiftcardsFragment_ViewBinding(
      final MainActivity_PayoutGiftcardsFragment target, View source) {
    this.target = target;

    View view;
    target.voucherGrid = Utils.findRequiredViewAsType(source, R.id.voucherGrid, "field 'voucherGrid'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.search, "method 'searchEditorAction' and method 'onTextChangedSearch'");
    searchView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the action id is passed on; the TextView and KeyEvent are dropped.
        return target.searchEditorAction(actionId);
      }
    });
    searchViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards, and it drops count; the before and after hooks do nothing.
        target.onTextChangedSearch(s, start, before);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchViewTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_PayoutGiftcardsFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.voucherGrid = null;

    ((TextView) searchView).setOnEditorActionListener(null);
    ((TextView) searchView).removeTextChangedListener(searchViewTextWatcher);
    searchViewTextWatcher = null;
    searchView = null;
  }
}
