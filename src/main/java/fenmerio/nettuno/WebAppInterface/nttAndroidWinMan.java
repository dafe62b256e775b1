/*
 * Window helpers for the page. One asks before closing a window and, on Yes, destroys the window
 * found by its hwnd in document.winman. The others give the WebView focus or make it unable to
 * take focus.
 */
package fenmerio.nettuno.WebAppInterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import fenmerio.nettuno.MainActivity;

public class nttAndroidWinMan extends WebAppInterface {
    public nttAndroidWinMan(MainActivity activity) {
        super(activity);
    }

    int ifocus;

    @JavascriptInterface
    public void destroyWindow(String title, final String hwnd) {
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage("¿Desea cerrar la ventana?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // hwnd is inserted unquoted, so it must be a JavaScript expression; e.g.
                        // hwnd "7" runs document.winman.getWindowByHwnd(7).destroy().
                        eval("document.winman.getWindowByHwnd(" + hwnd + ").destroy()");
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @JavascriptInterface
    public void refresh() {
        try {
            // Nothing here undoes setFocusable(false), so after preventShowKeyboard this request
            // is refused.
            mainActivity.visor.getWebView().requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void preventShowKeyboard() {
        // Trick para evitar que se abra el teclado
        mainActivity.visor.getWebView().setFocusable(false);
    }
}
