/*
 * Builds a two-button question. The constructor sets the title, the message, and a captioned
 * positive button and a captioned negative button, each with its own listener. show() creates the
 * dialog from that builder and displays it.
 */
package fenmerio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DlgQuestion {
    AlertDialog.Builder builder;

    public DlgQuestion(Context context, String title, String message,
                       String yesCaption, DialogInterface.OnClickListener yesListener,
                       String noCaption, DialogInterface.OnClickListener noListener) {
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesCaption, yesListener)
                .setNegativeButton(noCaption, noListener);
    }

    public void show() {
        builder.show();
    }
}
