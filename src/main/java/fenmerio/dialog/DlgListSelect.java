/*
 * Shows the captions of a DlgListSelectItems in an AlertDialog list and reports the outcome
 * through a listSelectorInterface. Tapping a row passes the code and caption at that row's index
 * to selectedItem, and cancelling the dialog calls selectorCanceled. The context and title are
 * fixed in the constructor, so one instance can show several lists.
 */
package fenmerio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DlgListSelect {
    Context context;
    String title;

    /**
     * Callbacks for a shown list: selectedItem for a tapped row, selectorCanceled when the dialog
     * is cancelled.
     */
    public interface listSelectorInterface {
        void selectedItem(String code, String caption);

        void selectorCanceled();
    }

    public DlgListSelect(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void show(final DlgListSelectItems items, final listSelectorInterface events) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.captions.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, and it is valid for both lists because add in
                        // DlgListSelectItems always appends to codes and captions together.
                        events.selectedItem(items.codes.get(which), items.captions.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        events.selectorCanceled();
                    }
                })
                .show();
    }
}
