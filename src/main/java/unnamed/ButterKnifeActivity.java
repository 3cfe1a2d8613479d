/*
 * Sets an activity's content view and binds its annotated views with ButterKnife; if binding
 * fails, the error is logged and the layout stays in place.
 */
package unnamed;

import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public class ButterKnifeActivity extends AppCompatActivity {
    protected final void bindLayout(int layoutResId) {
        setContentView(layoutResId);
        try {
            ButterKnife.bind(this);
        } catch (Exception ex) {
            AppLog.error("Error bindLayout ButterKnifeAppCompatActivity", ex, this);
        }
    }
}
