/*
 * Checks that an EditText is not empty, alerting the user when it is.
 */
package fenmerio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import fenmerio.dialog.DlgAlert;

public class Validator {

    Context context;

    public Validator(Context _context) {
        context=_context;
    }

    /**
     * Returns true at once when the field has text; when it is empty it shows the alert and
     * returns false without waiting, and only on confirming the alert is _enableButton enabled
     * again and the field focused.
     */
    public boolean EditTextIsCompleted(final EditText _object, String _fieldName, final Button _enableButton){
        if (_object.getText().length()==0){
            new DlgAlert(context, "Atenci\u00f3n", "Debe ingresar "+_fieldName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _enableButton.setEnabled(true);
                    _object.requestFocus();
                }
            }).show();
        }else {
            return true;
        }
        return false;
    }

}
