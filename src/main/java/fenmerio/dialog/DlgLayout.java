/*
 * A Dialog with the given theme whose content view is inflated from a layout resource when it is
 * constructed.
 */
package fenmerio.dialog;

import android.app.Dialog;
import android.content.Context;

public class DlgLayout extends Dialog {
    public DlgLayout(Context context, int layoutId, int themeId) {
        super(context, themeId);
        setContentView(layoutId);
    }
}
