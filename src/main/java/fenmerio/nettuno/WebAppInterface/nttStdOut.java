/*
 * Gives the page a logging channel and the device API level. std_out writes each message at
 * warning level under the tag std_out, and sdk_version returns Build.VERSION.SDK_INT.
 */
package fenmerio.nettuno.WebAppInterface;

import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import fenmerio.nettuno.MainActivity;

public class nttStdOut extends WebAppInterface {
    public nttStdOut(MainActivity activity){ super(activity); }

    @JavascriptInterface
    public void std_out(String data) { Log.w("std_out", data); }

    @JavascriptInterface
    // obtener el sdk_version
    public int sdk_version() { return Build.VERSION.SDK_INT; }
}
