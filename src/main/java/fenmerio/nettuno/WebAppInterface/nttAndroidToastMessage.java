/*
 * Shows a short toast with the page's text, turning each <br> into a newline.
 */
package fenmerio.nettuno.WebAppInterface;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import fenmerio.nettuno.MainActivity;

public class nttAndroidToastMessage extends WebAppInterface {
    public nttAndroidToastMessage(MainActivity activity) {
        super(activity);
    }

    @JavascriptInterface
    public void show(String text) {
        Toast.makeText(getActivity(), text.replace("<br>", "\n"), Toast.LENGTH_SHORT).show();
    }
}
