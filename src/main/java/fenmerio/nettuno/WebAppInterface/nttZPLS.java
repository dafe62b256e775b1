/*
 * Passes command text from the page to a new zplClient built with the activity. It also reports
 * the device API level.
 */
package fenmerio.nettuno.WebAppInterface;

import android.os.Build;
import android.webkit.JavascriptInterface;

import fenmerio.nettuno.MainActivity;
import fenmerio.zpl_client.zplClient;

public class nttZPLS extends WebAppInterface {
    public nttZPLS(MainActivity activity) {
        super(activity);
    }

    @JavascriptInterface
    public void print(String command) {
        // A new client is made on each call and no reference to it is kept.
        new zplClient(mainActivity, command);
    }

    @JavascriptInterface
    public int sdk_version() {
        return Build.VERSION.SDK_INT;
    }

}
