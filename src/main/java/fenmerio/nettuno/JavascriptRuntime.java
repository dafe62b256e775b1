package fenmerio.nettuno;

import android.webkit.WebView;

public class JavascriptRuntime {
    WebView webView;

    public JavascriptRuntime(WebView webView) {
        this.webView = webView;
    }

    // la página llama a las interfaces desde otro hilo: el script se ejecuta en el hilo del WebView
    public void eval(final String script) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
