/*
 * A text view that acts as a drop-down: it shows a hint until the user picks an entry from a list
 * dialog opened by tapping it, then shows that entry and reports its index. Entries and hint come
 * from layout attributes, or the entries from an array resource via setEntriesId. The selected
 * index lives in selectedPosition, which the dialog, setSelection and getSelectedItemPosition all
 * share.
 */
package de.miralor.applike;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class SpinnerWithHint extends AppCompatTextView implements View.OnClickListener {

    /**
     * Shown as the text while nothing is selected and as the dialog title; never null after
     * construction, an absent attribute becomes "".
     */
    private String hint;

    private CharSequence[] entries;
    /**
     * Index into entries of the shown item; -1 means nothing is selected and the hint is shown.
     */
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public SpinnerWithHint(Context context) {
        super(context);
        applyAttributes(null);
    }

    public SpinnerWithHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public SpinnerWithHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * With a null attrs, as from the one-argument constructor, hint stays empty and entries stays
     * null until setEntriesId supplies them.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.SpinnerWithHint);
            hint = styledAttributes.getString(R.styleable.SpinnerWithHint_hintText);
            entries = styledAttributes.getTextArray(R.styleable.SpinnerWithHint_android_entries);
            // The styled attributes must be recycled once both values are read from them.
            styledAttributes.recycle();
        }
        selectedPosition = -1;
        if (hint == null)
            hint = "";
        setText(hint);
        // The view is its own click listener, so every tap opens the selection dialog in onClick.
        setOnClickListener(this);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View v) {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyleWhite).setTitle(hint).setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row in entries, so it serves directly as the
                // new position.
                selectedPosition = which;
                setText(entries[selectedPosition]);
                if (listener != null)
                    listener.onItemSelected(which);
            }
        }).create();
        alertDialog.show();
    }

    public void setEntriesId(int arrayResId) {
        entries = getResources().getTextArray(arrayResId);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelection(int position) {
        selectedPosition = position;
        // A negative position restores the hint, and a position inside the array shows that entry.
        // A position at or past the end is stored but the text is left as it was. The listener is
        // not notified here, only on a pick in the dialog.
        if (position < 0)
            setText(hint);
        else if (position < entries.length)
            setText(entries[selectedPosition]);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
