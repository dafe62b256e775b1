/*
 * Collects stored-procedure arguments in the order they are added and renders them as one
 * comma-separated argument list for SqlCommand.call. Text arguments are quoted and escaped through
 * SqlLib.addSlashes; numeric ones are emitted exactly as given.
 */
package fenmerio.sql;

import java.util.ArrayList;

public class SqlCommandProcedureParams {
    ArrayList<SqlCommandProcedureParam> params;

    // constructor
    public SqlCommandProcedureParams() {
        params = new ArrayList<SqlCommandProcedureParam>();
    }

    // clase interna
    class SqlCommandProcedureParam {
        String name;
        String value;
        boolean numeric;

        public SqlCommandProcedureParam(String param, String value, Boolean numeric) {
            this.name = param;
            this.value = value;
            this.numeric = numeric;
        }

        public String get() {
            String result = (this.numeric ? this.value : SqlLib.addSlashes(this.value));
            return (result);
        }
    }

    // métodos internos
    private void addParam(String param, String value, Boolean numeric) {
        params.add(new SqlCommandProcedureParam(param, value, numeric));
    }

    // métodos para el usuario
    public SqlCommandProcedureParams addTextParam(String param, String value) {
        addParam(param, value, false);
        return this;
    }

    public SqlCommandProcedureParams addNumericParam(String param, String value) {
        addParam(param, value, true);
        return this;
    }

    /**
     * Example: addTextParam("a", "it's").addNumericParam("b", "5") yields 'it\'s',5. With no
     * params the result is the empty string.
     */
    public String get() {
        String result = "";
        String comma = "";
        for (SqlCommandProcedureParam param : params) {
            result += comma + param.get();
            comma = ",";
        }
        return (result);
    }
}
