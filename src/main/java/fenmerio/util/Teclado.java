/*
 * Shows the soft keyboard for a field, or sets the activity window's soft-input state to hidden,
 * either plainly hidden or always hidden.
 */
package fenmerio.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Teclado {

    Activity activity;
    Context context;

    public Teclado(Activity _activity, Context _context) {
        context=_context;
        activity=_activity;

    }

    public void mostrarTeclado(EditText _obj){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
        // decline to show the keyboard.
        imm.showSoftInput(_obj, InputMethodManager.SHOW_IMPLICIT);
    }

    public void esconderTeclado(){
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    public void esconderTecladoPermanente(){
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

}
