/*
 * Escapes SQL string literals and converts dates between yyyy-mm-dd and dd/mm/yyyy; input that is
 * not 10 characters long gives an empty string.
 */
package fenmerio.sql;

public class SqlLib {
    public static String addSlashes(String _string) {
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again: it's becomes 'it\'s'.
        return ("'" + _string.replace("\\", "\\\\").replace("'", "\\'") + "'");
    }

    // definir dependiendo del RDBMS
    public static String formatDateDDMMYYYY(String _date) {
        // MySQL
        if (_date.length() != 10)
            return ("");
        else {
            String[] parts = _date.split("-");
            return (parts[2] + "/" + parts[1] + "/" + parts[0]);
        }
    }

    public static String formatDateYYYYMMDD(String _date) {
        // MySQL
        if (_date.length() != 10)
            return ("");
        else {
            String[] parts = _date.split("/");
            return (parts[2] + "-" + parts[1] + "-" + parts[0]);
        }
    }
}
