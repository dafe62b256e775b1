/*
 * Builds a one-button alert. The constructor sets the title, the message and an "Aceptar" positive
 * button wired to the listener, and show() creates the dialog and displays it.
 */
package fenmerio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DlgAlert {
    AlertDialog.Builder builder;

    public DlgAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Aceptar", listener);
    }

    public void show() {
        builder.show();
    }
}
