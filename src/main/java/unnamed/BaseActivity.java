/*
 * Empty subclass of the platform Activity that adds no fields or behaviour.
 */
package unnamed;

import android.app.Activity;

public class BaseActivity extends Activity {
}
