/*
 * Formats a Float with the given number of decimals and always a dot as separator; the pattern
 * holds that many zeros, so 3.14159 with 2 gives 0.00 and 3.14, 2 with 2 gives 2.00, and 2 with 0
 * gives 2.
 */
package fenmerio.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FloatToString {
    public static String convert(Float _value, int _decimalPlaces){
        String format="0";
        if (_decimalPlaces > 0){
            format+=".";

            for (int i=1; i<=_decimalPlaces; i++){
                format+="0";
            }
        }

        DecimalFormat decimalFormat = new DecimalFormat(format);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        decimalFormat.setMaximumFractionDigits(_decimalPlaces);

        return(decimalFormat.format(_value));
    }
}
