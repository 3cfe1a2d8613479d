/*
 * Lets help-center adapters change the shown item and look up resources by name, without depending
 * on the screen class itself.
 */
package unnamed;

import android.os.Bundle;

/**
 * What the help-center adapters need from the screen that shows them: switching to another
 * navigation item and looking up the string arrays they find by name.
 */
public interface Navigator {

    /**
     * Shows the given navigation item with the given arguments.
     */
    void displayView(NavItem item, Bundle args);

    String[] getStringArray(int id);

    /**
     * Resource id for a name in the app's package, 0 if there is none.
     */
    int getIdentifier(String name, String defType);
}
