/*
 * Drives one horizontal progress dialog from the page. show replaces any open dialog with a new
 * one whose maximum is 100. set and advance change its message and progress, and hide dismisses it
 * and clears the field. set, advance and hide do nothing when no dialog is open.
 */
package fenmerio.nettuno.WebAppInterface;

import android.app.ProgressDialog;
import android.webkit.JavascriptInterface;

import fenmerio.nettuno.MainActivity;
import fenmerio.nettuno.R;

public class nttAndroidProgressDialog extends WebAppInterface {
    public nttAndroidProgressDialog(MainActivity activity) {
        super(activity);
    }

    ProgressDialog mProgressDialog;

    @JavascriptInterface
    public void show(String title, String message) {
        if (mProgressDialog != null) {
            hide();
        }
        create(message, ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMax(100);
        mProgressDialog.show();
    }

    private ProgressDialog create(String message, int style) {
        mProgressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        mProgressDialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        mProgressDialog.setProgressStyle(style);
        mProgressDialog.setMessage(message);
        // The user cannot cancel the dialog, so only hide or a later show closes it.
        mProgressDialog.setCancelable(false);
        return mProgressDialog;
    }

    @JavascriptInterface
    public void set(String message) {
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.setMessage(message);
    }

    @JavascriptInterface
    public void advance(int increment) {
        if (mProgressDialog == null) {
            return;
        }
        // The value is set as absolute progress, not added: advance(30) then advance(50) leaves
        // the bar at 50 of 100.
        mProgressDialog.setProgress(increment);
    }

    @JavascriptInterface
    public void hide() {
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.dismiss();
        mProgressDialog = null;
    }


}
