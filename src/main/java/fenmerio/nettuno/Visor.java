/*
 * Builds the activity's screen. A vertical LinearLayout holds an EditText at its natural height
 * above a WebView with JavaScript enabled, and a JavascriptRuntime is bound to that WebView.
 * loadInterface exposes any object to the page.
 */
package fenmerio.nettuno;

import android.annotation.SuppressLint;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.webkit.WebView;

public class Visor {
    MainActivity activity;
    WebView webView;
    JavascriptRuntime runtime;
    public EditText txtTexto;
    LinearLayout layout;

    @SuppressLint("SetJavaScriptEnabled")
    public Visor(MainActivity activity) {
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        runtime = new JavascriptRuntime(webView);
        txtTexto = new EditText(activity);

        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(txtTexto, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 makes the WebView take all the height left below the text
        // field.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public MainActivity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    public JavascriptRuntime javascriptRuntime() {
        return runtime;
    }

    @SuppressLint("JavascriptInterface")
    public void loadInterface(Object jsInterface) {
        // The JavaScript name is the class's simple name, so renaming an interface class changes
        // the name the page must use.
        webView.addJavascriptInterface(jsInterface, jsInterface.getClass().getSimpleName());
    }
}
