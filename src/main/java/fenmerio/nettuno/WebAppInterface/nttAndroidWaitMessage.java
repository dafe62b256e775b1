/*
 * Shows a full-screen wait dialog built from the waitmsg layout and closes it on request. show
 * closes any dialog already open, then creates a new one. hide dismisses it and clears the field,
 * and does nothing when none is open.
 */
package fenmerio.nettuno.WebAppInterface;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import fenmerio.dialog.DlgLayout;
import fenmerio.nettuno.MainActivity;
import fenmerio.nettuno.R;

public class nttAndroidWaitMessage extends WebAppInterface {
    public nttAndroidWaitMessage(MainActivity activity) {
        super(activity);
    }

    DlgLayout mWaitDialog;

    @JavascriptInterface
    public void show(String message) {
        if (mWaitDialog != null) {
            hide();
        }
        create(message);
    }

    private void create(final String message) {
        // show has already cleared the field, so from there this guard does not trigger; it keeps
        // create from opening a second dialog.
        if (mWaitDialog != null)
            return;
        mWaitDialog = new DlgLayout(getActivity(), R.layout.waitmsg, android.R.style.Theme_DeviceDefault_NoActionBar);
        mWaitDialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        mWaitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The message is written once the dialog is shown, reading the TextView from the shown
        // dialog; message is final so the listener can capture it.
        mWaitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                TextView tv = (TextView) ((DlgLayout) dialogInterface).findViewById(R.id.waitmsg_txtMsg);
                tv.setText(message);
            }
        });
        mWaitDialog.show();
    }

    @JavascriptInterface
    public void hide() {
        if (mWaitDialog == null) {
            return;
        }
        mWaitDialog.dismiss();
        mWaitDialog = null;
    }
}
