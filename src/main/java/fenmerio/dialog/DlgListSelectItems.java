/*
 * Two parallel lists of codes and captions; add appends to both, so one index always names one
 * pair.
 */
package fenmerio.dialog;

import java.util.ArrayList;

public class DlgListSelectItems {
    ArrayList<String> codes = new ArrayList<String>();
    ArrayList<String> captions = new ArrayList<String>();

    public void add(String code, String caption) {
        codes.add(code);
        captions.add(caption);
    }
}
