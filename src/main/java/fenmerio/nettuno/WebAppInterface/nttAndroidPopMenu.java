/*
 * Builds a native selection list from page calls in a required order. create makes the dialog and
 * an empty item list, addItem appends entries and show displays them. addItem and show need create
 * to have run first, since both fields start null. Choosing an entry plays a click and calls that
 * entry's onClick in document.nttAndroidPopMenu_Items.
 */
package fenmerio.nettuno.WebAppInterface;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import fenmerio.dialog.DlgListSelect;
import fenmerio.dialog.DlgListSelectItems;
import fenmerio.nettuno.MainActivity;

public class nttAndroidPopMenu extends WebAppInterface {
    DlgListSelectItems items;
    DlgListSelect dlgListSelect;

    public nttAndroidPopMenu(MainActivity activity) { super(activity); }

    @JavascriptInterface
    public void create(String title){
        dlgListSelect = new DlgListSelect(getActivity(), title);
        items = new DlgListSelectItems();
    }

    @JavascriptInterface
    public void addItem(String caption, String code){
        items.add(code, caption);
    }

    @JavascriptInterface
    public void show(){
        // The keyboard is closed before the list opens.
        hideKeyBoard();

        dlgListSelect.show(items, new DlgListSelect.listSelectorInterface() {
            public void selectedItem(String code, String caption) {
                // A caption of "-" acts as a separator: choosing it triggers no sound and no
                // onClick.
                if(!caption.equals("-")){
                    eval("nttAndroidSound.click()");
                    // code is inserted unquoted as an array index, so it must be valid JavaScript;
                    // e.g. code "3" runs document.nttAndroidPopMenu_Items[3].onClick().
                    eval("document.nttAndroidPopMenu_Items[" + code + "].onClick()");
                }
            }

            public void selectorCanceled() {
            }
        });
    }

    private void hideKeyBoard(){
        if(getActivity().getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
