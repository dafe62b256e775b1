/*
 * Shows or hides the soft keyboard for the page. show targets the WebView, with its path split on
 * API level. show_numeric targets the visor's txtTexto view instead, and hide uses the WebView's
 * window token. Each method catches its own errors and only prints the stack trace, so the page
 * gets no sign of failure.
 */
package fenmerio.nettuno.WebAppInterface;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import fenmerio.nettuno.MainActivity;

public class nttAndroidKeyboard extends WebAppInterface {
    public nttAndroidKeyboard(MainActivity activity){ super(activity); }

    @JavascriptInterface
    public void show(){
        try{
            if(android.os.Build.VERSION.SDK_INT < 18){
                // en versiones antiguas el teclado solo se muestra si el WebView toma el foco
                if(getWebView().requestFocus()) {
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED is used only on this older path, after focus has been taken.
                    mgr.showSoftInput(getWebView(), InputMethodManager.SHOW_FORCED);
                }
            } else {
                // From API 18 on, the request goes out with flag 0, without asking for focus
                // first.
                InputMethodManager mgr = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(getWebView(), 0);
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void show_numeric(){
        try{
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The request targets txtTexto rather than the WebView, so the keyboard shown follows
            // that view's input settings.
            mgr.showSoftInput(mainActivity.visor.txtTexto, InputMethodManager.SHOW_FORCED);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hide(){
        try{
            InputMethodManager mgr = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs only a window token, taken here from the WebView.
            mgr.hideSoftInputFromWindow(getWebView().getWindowToken(), 0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
