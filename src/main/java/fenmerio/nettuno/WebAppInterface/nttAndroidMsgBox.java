/*
 * Shows native yes/no and OK dialogs for the page and sends each button press back as a call into
 * document.winman.winMsg. The keyboard is hidden before each dialog opens. Every <br> in the
 * message becomes a newline because the dialogs show plain text.
 */
package fenmerio.nettuno.WebAppInterface;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import fenmerio.dialog.DlgAlert;
import fenmerio.dialog.DlgQuestion;
import fenmerio.nettuno.MainActivity;

public class nttAndroidMsgBox extends WebAppInterface {
    public nttAndroidMsgBox(MainActivity activity) {
        super(activity);
    }

    @JavascriptInterface
    public void yesNo(String title, String message) {
        hideKeyBoard();
        // The listeners run later, on the user's click, so this method returns at once and the
        // page learns the answer only through the eval call.
        new DlgQuestion(getActivity(),
                title,
                message.replace("<br>", "\n"),
                "Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                eval("document.winman.winMsg.btnYes.onClick()");
            }
        }, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                eval("document.winman.winMsg.btnNo.onClick()");
            }
        }).show();
    }

    @JavascriptInterface
    public void okOnly(String title, String message) {
        hideKeyBoard();
        new DlgAlert(getActivity(),
                title,
                message.replace("<br>", "\n"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        eval("document.winman.winMsg.btnOk.onClick()");
                    }
                }).show();
    }

    private void hideKeyBoard() {
        // getCurrentFocus can return null when no view has focus; then there is no window token to
        // pass and nothing is hidden.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
