/*
 * A DialogFragment base class: subclasses inflate their layout through bindLayout, which binds
 * views with ButterKnife, and the views are unbound in onDestroyView. A showing flag, set by
 * either show method and cleared only on cancel or dismiss, makes repeated show calls do nothing
 * until the dialog closes.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class ButterKnifeDialogFragment extends DialogFragment {

    /**
     * Set only by bindLayout. It stays null if bindLayout is never used or binding throws; unbind
     * then throws, and that error is caught and logged.
     */
    Unbinder unbinder;
    private boolean showing = false;

    /**
     * Inflates the given layout and binds its views with ButterKnife.
     *
     * @return the inflated view
     */
    public View bindLayout(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @LayoutRes int contentView) {
        View v = inflater.inflate(contentView, container, false);

        // ButterKnife injection
        try {
            this.unbinder = ButterKnife.bind(this, v);
        } catch (Exception e) {
            AppLog.error("Error bindLayout ButterKnifeDialogFragment", e, this.getContext());
        }

        return v;
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is attached and is neither detached nor being removed.
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.showing = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            this.unbinder.unbind();
        } catch (Exception e) {
            AppLog.error("Error onDestroy ButterKnifeDialogFragment", e, this.getContext());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.showing = false;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when the call is ignored; otherwise holds the value returned by the superclass
        // show.
        int result = -1;

        // A second call before dismiss or cancel returns -1 without adding the fragment again.
        if (!this.showing) {
            this.showing = true;
            result = super.show(transaction, tag);
        }

        return result;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!this.showing) {
            this.showing = true;
            super.show(manager, tag);
        }
    }
}
