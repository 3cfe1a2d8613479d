/*
 * A GestureDetector sees every touch the RecyclerView passes through onInterceptTouchEvent. When
 * it reports a completed single tap over a row, the listener is called, and the touch still goes
 * on to the list.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a row of a RecyclerView with the row's view and adapter position.
 * Scrolls and flings are not taps, so they pass through to the list.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Only onSingleTapUp returns true, so the detector reports true just for the up event of a
        // tap; down, scroll and fling events stay false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION while the row is being removed or the
            // adapter is changing.
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // The touch is never consumed here, so the row still shows its own feedback.
        return false;
    }

    /**
     * Empty because interception always returns false, so no touch is routed here.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
