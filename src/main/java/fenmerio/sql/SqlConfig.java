/*
 * Static host and database names used by SqlCommand and SqlQuery.
 */
package fenmerio.sql;

public class SqlConfig {
    public static String host = "sqlhost.example";
    public static String db = "venvir";

    public SqlConfig() {
    }
}
