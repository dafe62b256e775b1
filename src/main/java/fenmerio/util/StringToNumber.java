/*
 * Converts text to Float or Integer, trying the strict Java parser first and falling back to a
 * DecimalFormat parse in the default locale, and returning 0 when both fail.
 */
package fenmerio.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class StringToNumber {

    public static Float stringToFloat(String _value) {
        Float resultado=0f;
        try {
            resultado=Float.valueOf(_value);
        }catch (NumberFormatException nfe){
            Number number=null;
            NumberFormat format = new DecimalFormat();
            try {
                // DecimalFormat parses the longest valid prefix, so 12abc gives 12, while abc
                // raises ParseException and leaves 0.
                number = format.parse(_value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (number != null) {
                resultado=number.floatValue();
            }
        }
        return resultado;
    }

    public static Integer stringToInteger(String _value){
        // Text with a dot or comma goes through stringToFloat and is truncated toward zero, so 3.9
        // gives 3 and -3.9 gives -3.
        if ((_value.indexOf(".") > -1) || (_value.indexOf(",") > -1)) {
            return (int) stringToFloat(_value).floatValue();
        } else {
            Integer resultado=0;
            try {
                resultado = Integer.valueOf(_value);
            } catch (NumberFormatException nfe) {
                Number number=null;
                NumberFormat format = new DecimalFormat();
                try {
                    number = format.parse(_value);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (number != null) {
                    resultado = number.intValue();
                }
            }
            return resultado;
        }
    }

}
