/*
 * Models one table row as an ordered list of typed fields and turns it into the column, value, SET
 * and WHERE fragments that SqlCommand sends for insert, update and delete. Fields are declared
 * with createField and can be filled directly, from a SqlQuery through load_from_query, or from
 * another record through copy. Setting a value through setValue, setFunction or load_from_query
 * marks the field for update. Each write builds a SqlCommand with the record's silent and
 * progressDetail settings and maps its success or error to the caller's SqlTableRecordResult; the
 * send start and end events are ignored.
 */
package fenmerio.sql;

import android.content.Context;

import java.util.ArrayList;

public class SqlTableRecord {

    public class SqlTableRecordField {
        public static final int SQL_TABLE_RECORD_FIELD_TYPE_TEXT = 1;
        public static final int SQL_TABLE_RECORD_FIELD_TYPE_NUMERIC = 2;
        public static final int SQL_TABLE_RECORD_FIELD_TYPE_DATE = 3;
        public static final int SQL_TABLE_RECORD_FIELD_TYPE_FUNCTION = 99;

        /**
         * Key fields form the WHERE clause and are never SET; update marks a field for the SET
         * list.
         */
        public boolean key;
        public String name;
        private String value;
        public int type;
        public boolean update;

        public SqlTableRecordField(boolean _key, String _name, String _value, int _type) {
            key = _key;
            name = _name;
            value = _value;
            type = _type;
            // A field created with a value counts as changed. A field created with null is left
            // out of SET until a value is assigned.
            update = (value != null);
        }

        /**
         * The text is sent as an SQL expression, without quotes.
         */
        public void setFunction(String _value) {
            type = SQL_TABLE_RECORD_FIELD_TYPE_FUNCTION;
            update = true;
            value = _value;
        }

        public void setValue(String _value) {
            update = true;
            value = _value;
        }

        /**
         * Returns the SQL literal form: null gives NULL, numeric and function values are returned
         * raw, and text and date values are quoted by addSlashes, e.g. Ana becomes 'Ana'.
         */
        public String getValue() {
            if (value == null)
                return ("NULL");
            else if (this.type == SQL_TABLE_RECORD_FIELD_TYPE_NUMERIC || this.type == SQL_TABLE_RECORD_FIELD_TYPE_FUNCTION)
                return (value);
            else
                return (SqlLib.addSlashes(value));
        }

        public String getStringValue() {
            if (value == null)
                return ("");
            else
                return (value);
        }

        public Float getFloatValue() {
            float result = 0F;
            try {
                result = Float.parseFloat(getStringValue());
            } catch (Exception ex) {
                // ok
            }
            return (result);
        }

        public Long getLongValue() {
            long result = 0L;
            try {
                result = Long.parseLong(getStringValue());
            } catch (Exception ex) {
                // ok
            }
            return (result);
        }

        /**
         * Parses through float and then truncates, so "12.9" gives 12; empty or unparsable text
         * gives 0.
         */
        public int getIntegerValue() {
            int result = 0;
            try {
                result = (int) Float.parseFloat(getStringValue());
            } catch (Exception ex) {
                // ok
            }
            return (result);
        }

        /**
         * A null value compares as the empty string.
         */
        public Boolean getBoolean(String compared) {
            return (getStringValue().equals(compared));
        }
    }

    public Context context;
    String table;
    ArrayList<SqlTableRecordField> fields;

    // campos públicos
    public boolean silent;
    public String progressDetail = "Espere por favor...";

    // interfaces
    public interface SqlTableRecordResult {
        void onSuccess();

        void onError();
    }

    // constructor
    public SqlTableRecord(Context _context, String _table) {
        context = _context;
        table = _table;
        fields = new ArrayList<SqlTableRecordField>();
    }

    // métodos internos
    private String sql_get_fields() {
        // Columns and values use the same test over the same list, so they stay aligned. For
        // example, id (key, numeric, 7), name (text, Ana) and note (text, null) give id,name and
        // 7,'Ana'.
        String fields_sql = "";
        for (SqlTableRecordField field : fields) {
            if (field.value != null)
                fields_sql += (fields_sql == "" ? "" : ",") + field.name;
        }
        return (fields_sql);
    }

    private String sql_get_values() {
        String values_sql = "";
        for (SqlTableRecordField field : fields) {
            if (field.value != null)
                values_sql += (values_sql == "" ? "" : ",") + field.getValue();
        }
        return (values_sql);
    }

    private String sql_get_where() {
        // Joins every key field as name=value with AND, e.g. id=7; a key whose value is null gives
        // id=NULL.
        String where_sql = "";
        for (SqlTableRecordField field : fields) {
            if (field.key)
                where_sql += (where_sql == "" ? "" : " AND ") + field.name + "=" + field.getValue();
        }
        return (where_sql);
    }

    private String sql_get_set() {
        // Uses only non-key fields that are marked for update. After setValue("Bea") on name this
        // gives name='Bea', and a field set to null gives name=NULL.
        String set_sql = "";
        for (SqlTableRecordField field : fields) {
            if (!field.key && field.update)
                set_sql += (set_sql == "" ? "" : ",") + field.name + "=" + field.getValue();
        }
        return (set_sql);
    }

    // métodos públicos
    public SqlTableRecord setSilent(boolean _silent) {
        silent = _silent;
        return this;
    }

    public SqlTableRecord setProgressDetail(String _progressDetail) {
        progressDetail = _progressDetail;
        return this;
    }

    /**
     * Appends the field, so declaration order is the column order of every generated fragment and
     * the index order that copy uses.
     */
    public void createField(boolean key, String name, String value, int type) {
        SqlTableRecordField field = new SqlTableRecordField(key, name, value, type);
        fields.add(field);
    }

    public SqlTableRecordField getField(String name) {
        // Searches the list by exact name and returns the first match; null means there is no such
        // field.
        SqlTableRecordField result = null;

        for (SqlTableRecordField field : fields) {
            if (field.name.equals(name))
                return (field);
        }
        return (result);
    }

    /**
     * The fragments are built now, on the calling thread, so field changes made later do not
     * affect this command.
     */
    public void insert(final SqlTableRecordResult result) {
        SqlCommand command = new SqlCommand(
                context,
                new SqlCommand.SqlCommandListener() {
                    @Override
                    public void beforeSend() {
                    }

                    @Override
                    public void afterSend() {
                    }

                    @Override
                    public void onResponseOk() {
                        result.onSuccess();
                    }

                    @Override
                    public void onResponseError() {
                        result.onError();
                    }
                });
        command.setSilent(silent).setProgressDetail(progressDetail).insert(
                table,
                sql_get_fields(),
                sql_get_values());
    }

    public void delete(final SqlTableRecordResult result) {
        SqlCommand command = new SqlCommand(
                context,
                new SqlCommand.SqlCommandListener() {
                    @Override
                    public void beforeSend() {
                    }

                    @Override
                    public void afterSend() {
                    }

                    @Override
                    public void onResponseOk() {
                        result.onSuccess();
                    }

                    @Override
                    public void onResponseError() {
                        result.onError();
                    }
                });
        command.setSilent(silent).setProgressDetail(progressDetail).delete(
                table,
                sql_get_where());
    }

    public void update(final SqlTableRecordResult result) {
        SqlCommand command = new SqlCommand(
                context,
                new SqlCommand.SqlCommandListener() {
                    @Override
                    public void beforeSend() {
                    }

                    @Override
                    public void afterSend() {
                    }

                    @Override
                    public void onResponseOk() {
                        result.onSuccess();
                    }

                    @Override
                    public void onResponseError() {
                        result.onError();
                    }
                });
        command.setSilent(silent).setProgressDetail(progressDetail).update
                (table,
                        sql_get_set(),
                        sql_get_where());
    }

    /**
     * Marks every field for update, so a following update() SETs every non-key column read from
     * the query. A field whose read fails gets the empty string.
     */
    public void load_from_query(final SqlQuery query) {
        for (SqlTableRecordField field : fields)
            field.setValue(query.stringValue(field.name));
    }

    /**
     * Copies values by position, and only when both records name the same table. This record must
     * not have more fields than from, and the update flags are left unchanged.
     */
    public void copy(final SqlTableRecord from) {
        if (table.equals(from.table)) {
            for (int i = 0; i < fields.size(); i++)
                fields.get(i).value = from.fields.get(i).value;
        }
    }
}
