/*
 * Replaces only the height spec with an AT_MOST limit far beyond any screen, so the GridView
 * measures itself as tall as all its rows together instead of fitting a bounded parent; the width
 * spec passes through unchanged.
 */
package de.miralor.applike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so it can sit inside a ScrollView.
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size the two bits of measure spec mode leave, measured without limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
