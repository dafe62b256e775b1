/*
 * Restarts the app by passing the given activity and the stored context to
 * ActivityFunctionsPack.restart.
 */
package fenmerio.util;

import android.app.Activity;
import android.content.Context;

public class SelfApp {
    Context context;

    public SelfApp(Context context) {
        this.context = context;
    }

    public void restart(Activity activity) {
        new ActivityFunctionsPack(activity, context).restart();
    }
}
