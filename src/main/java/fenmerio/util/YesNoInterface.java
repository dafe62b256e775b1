/*
 * Two-way answer callback; FenmerioFolder passes null values to both.
 */
package fenmerio.util;

import java.util.ArrayList;

public interface YesNoInterface {
    void onYes(ArrayList<String> _values);
    void onNo(ArrayList<String> _values);
}
