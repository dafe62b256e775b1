/*
 * Callback invoked when a wait ends, with an optional list of string results.
 */
package fenmerio.util;

import java.util.ArrayList;

public interface WaitInterface {
    void onFinish(ArrayList<String> _data);
}
