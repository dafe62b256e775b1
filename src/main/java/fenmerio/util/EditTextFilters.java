/*
 * Installs an input filter that lets an EditText hold only a full or partial dotted IPv4 address,
 * rejecting each edit whose result breaks the pattern or has a part above 255.
 */
package fenmerio.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextFilters {

    public void setIPFilters(EditText et){


        et.setFilters(new InputFilter[] {

                // Filtro EStablecer valores que pasan x el filtro

                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end
                            , Spanned dest, int dstart, int dend) {

                        // Deletions have end equal to start and always pass; for insertions the
                        // whole resulting text is built and checked, and returning the empty
                        // string discards the insertion.
                        if(end > start) {
                            String destTxt = dest.toString();

                            String resultingTxt = destTxt.substring(0, dstart) +
                                    source.subSequence(start, end) + destTxt.substring(dend);

                            // Allows one to four groups of one to three digits, with an optional
                            // trailing dot after any of the first three, so 192.168. passes while
                            // 1..2 does not.
                            if (!resultingTxt.matches ("^\\d{1,3}(\\." +
                                    "(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                                return "";
                            } else {
                                String[] splits = resultingTxt.split("\\.");
                                for (int i=0; i<splits.length; i++){
                                    // split drops the trailing empty part, so 192.168. yields two
                                    // numbers; typing 6 after 25 gives 256 and is refused.
                                    if (Integer.valueOf(splits[i]) > 255 ) {
                                        return "";
                                    }
                                }
                            }

                        }
                        return null;
                    }

                }
        });



    }
}
