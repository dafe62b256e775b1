/*
 * Callback that receives the intent just before an activity sets it as its result.
 */
package fenmerio.util;

import android.content.Intent;

public interface ActivityFunctionsInterface {
    void onReturnData(Intent data);
}
