/*
 * Attaches a wallet row's view holder to the child views of its inflated layout and later detaches
 * them. The constructor finds each view by id in the source view and stores it in the holder's
 * fields: a required lookup fails when its id is missing, while an optional one can leave the
 * field null. unbind clears those references once.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_WalletAdapter$ViewHolder_ViewBinding implements Unbinder {

    /**
     * Non-null only while bound; unbind nulls it, so a second unbind throws.
     */
    private MainActivity_WalletAdapter.ViewHolder target;

    @UiThread
    public MainActivity_WalletAdapter$ViewHolder_ViewBinding(MainActivity_WalletAdapter.ViewHolder target, View source) {
        this.target = target;

        target.gameIcon = Utils.findRequiredViewAsType(source, R.id.list_item_icon, "field 'gameIcon'",
                ImageView.class);
        target.gameName = Utils.findRequiredViewAsType(source, R.id.game_name, "field 'gameName'",
                TextView.class);
        target.unitsAmount = Utils.findRequiredViewAsType(source, R.id.units_amount, "field 'unitsAmount'",
                TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        // Looked up as a plain View, so no type check against a widget class is made.
        target.bottomLine = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
        // Optional bindings: a row layout without these ids leaves the field null instead of
        // failing.
        target.container = Utils.findOptionalViewAsType(source, R.id.container, "field 'container'",
                LinearLayout.class);
        target.status = Utils.findOptionalViewAsType(source, R.id.status, "field 'status'",
                TextView.class);
        target.superLevel = Utils.findOptionalViewAsType(source, R.id.super_level, "field 'superLevel'",
                TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MainActivity_WalletAdapter.ViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, marking the binding as released.
        this.target = null;

        target.gameIcon = null;
        target.gameName = null;
        target.unitsAmount = null;
        target.date = null;
        target.bottomLine = null;
        target.container = null;
        target.status = null;
        target.superLevel = null;
    }
}
