/*
 * Base class for the bridge objects. It gives subclasses the activity, its WebView (reached
 * through the activity's visor) and a way to run script in the page.
 */
package fenmerio.nettuno.WebAppInterface;

import android.webkit.WebView;

import fenmerio.nettuno.MainActivity;

public class WebAppInterface {
    /**
     * Set only by the constructor; subclasses read it directly as well as through getActivity.
     */
    MainActivity mainActivity;

    public WebView getWebView(){
        return mainActivity.visor.getWebView();
    }

    public MainActivity getActivity(){
        return mainActivity;
    }
    /**
     * The script text goes to the activity's JavaScript runtime as given, with no escaping.
     */
    public void eval(String javascript) {
        mainActivity.javascriptRuntime.eval(javascript);
    }

    public WebAppInterface(MainActivity activity) {
        mainActivity = activity;
    }
}
