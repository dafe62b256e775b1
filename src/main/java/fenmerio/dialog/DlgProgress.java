/*
 * Wraps a ProgressDialog that the user can't cancel and whose style follows the indeterminate
 * flag: a spinner when true, a horizontal bar when false. show and close act on the dialog
 * directly. setMax and setProgress post their change to the main looper, so a worker thread
 * running the query can update the bar.
 */
package fenmerio.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DlgProgress {
    public ProgressDialog dialog;
    /**
     * Bound to the main looper, so posted updates run on the UI thread whatever thread calls
     * setMax or setProgress.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DlgProgress(Context context, boolean indeterminate, String message) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(indeterminate);
        dialog.setMessage(message);
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }

    // llamados desde el hilo de la consulta
    public void setMax(final int max) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.setMax(max);
            }
        });
    }

    public void setProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress(progress);
            }
        });
    }
}
