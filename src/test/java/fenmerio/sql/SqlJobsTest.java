/*
 * Robolectric tests of the SQL client classes against a running web service and a MariaDB
 * database, whose host and port come from system properties. Before each test, JDBC rebuilds the
 * fixture tables and procedures and clears the transaction log. The tests then drive SqlQuery,
 * SqlCommand, SqlTableRecord, SqlTransaction and HttpsCommand, wait on the main looper for their
 * callbacks from worker threads, and check the rows directly in the database. Operations that
 * aren't silent show a ProgressDialog that must close when they finish.
 */
package fenmerio.sql;

import static fenmerio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.provider.Settings;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fenmerio.TestSupport;
import fenmerio.util.OperationResultInterface;
import fenmerio.wsxml3.HttpsCommand;

// against the wsxml 3.1 stand-in and MariaDB that stubs/start.sh starts
@RunWith(RobolectricTestRunner.class)
public class SqlJobsTest {
    /**
     * A plain Activity is enough, since these classes accept any Activity.
     */
    Activity activity;

    // the fixtures go straight to MariaDB
    static List<String> db(String... statements) throws SQLException {
        // Runs each statement in order on one connection and collects the first two columns of
        // every result row as "a|b". Statements without a result set add nothing. The connection
        // and statement are closed even if a statement throws.
        Properties login = new Properties();
        login.setProperty("user", "wsxml");
        login.setProperty("password", "wsxml");
        List<String> rows = new ArrayList<>();
        try (Connection connection = new org.mariadb.jdbc.Driver().connect(
                "jdbc:mariadb://127.0.0.1:" + System.getProperty("db.port", "3306") + "/venvir", login);
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                // execute returns true only when the statement yields a result set, so DDL,
                // inserts and deletes skip the read.
                if (statement.execute(sql)) {
                    ResultSet result = statement.getResultSet();
                    while (result.next())
                        rows.add(result.getString(1) + "|" + result.getString(2));
                }
            }
        }
        return rows;
    }

    @Before
    public void start() throws SQLException {
        // SqlConfig.host is static and the failing-query test changes it, so it is reset before
        // every test.
        SqlConfig.host = System.getProperty("wsxml.host", "localhost:8443");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dispositivo-prueba");
        // Recreates both tables, one of them with a name holding &, < and >, which the query test
        // expects back unchanged. It also defines the two procedures and empties the transaction
        // log, so each test starts from the same rows.
        db("DROP TABLE IF EXISTS articulos",
                "CREATE TABLE articulos (id INT PRIMARY KEY, nombre VARCHAR(40), precio DECIMAL(10,2), alta DATE)",
                "INSERT INTO articulos VALUES (1,'Tornillo',0.50,'2026-01-02'),(2,'Tuerca & <arandela>',0.25,'2026-02-03'),"
                        + "(3,'Martillo',12.75,'2026-03-04')",
                "CREATE OR REPLACE PROCEDURE articulos_desde(IN minimo DECIMAL(10,2), IN patron VARCHAR(40)) "
                        + "SELECT id, nombre FROM articulos WHERE precio >= minimo AND nombre LIKE patron ORDER BY id",
                "DROP TABLE IF EXISTS movimientos",
                "CREATE TABLE movimientos (id INT PRIMARY KEY, detalle VARCHAR(40))",
                "CREATE OR REPLACE PROCEDURE registrar(IN nuevo INT, IN texto VARCHAR(40)) INSERT INTO movimientos VALUES (nuevo, texto)",
                "DELETE FROM wsxml_sql_transactions");
    }

    /**
     * Records the query passed to onOpen, or that the result was empty; tests poll these fields
     * with waitFor.
     */
    static class Listener implements SqlQuery.SqlQueryListener {
        SqlQuery opened;
        boolean empty;

        public void onOpen(SqlQuery query) {
            opened = query;
        }

        public void onQueryWithoutResults() {
            empty = true;
        }
    }

    /**
     * Opens the rows of table that match filter, up to limit; silent decides whether a progress
     * dialog is shown.
     */
    Listener open(boolean silent, String table, String filter, int limit) {
        Listener listener = new Listener();
        new SqlQuery(activity, listener).setSilent(silent).open("", table, filter, limit);
        return listener;
    }

    @Test
    public void queryOpensRowsBehindTheProgressDialog() {
        // The filter is used as a condition and may end in ORDER BY, as here.
        Listener listener = open(false, "articulos", "1 ORDER BY id", SqlQuery.SQLQUERY_NO_LIMIT);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> listener.opened != null);
        // By the time onOpen runs, the progress dialog has already been dismissed.
        assertFalse(progress.isShowing());

        SqlQuery query = listener.opened;
        assertEquals(3, query.getRecordsCount());
        assertEquals(4, query.getColumnsCount());
        assertEquals("precio", query.getFieldName(2));
        // After open, the cursor is on the first row, so it is neither at BOF nor at EOF.
        assertTrue(!query.BOF() && !query.EOF());
        assertEquals(1, query.intValue("id"));
        assertEquals(0.5f, query.floatValue("precio"), 0);
        assertEquals("2026-01-02", query.value("alta"));
        query.moveNext();
        assertEquals("Tuerca & <arandela>", query.stringValue("nombre"));
        // A non-numeric text read as an int gives 0 instead of throwing.
        assertEquals(0, query.intValue("nombre"));
        query.moveNext();
        query.moveNext();
        // Three moveNext calls from row 1 pass row 3 and reach EOF.
        assertTrue(query.EOF());
        query.moveFirst();
        assertFalse(query.EOF());
        query.moveLast();
        assertEquals(3L, query.longValue("id"));
        // From the last row (id 3), two moveBack calls reach row 1 and the third passes into BOF,
        // where getRecordNumber reads 0.
        query.moveBack();
        query.moveBack();
        query.moveBack();
        assertTrue(query.BOF());
        assertEquals(0, query.getRecordNumber());
    }

    @Test
    public void silentQueryKeepsItsLimit() {
        Dialog before = ShadowDialog.getLatestDialog();
        // Silent, so no new dialog is created. All three rows match; ordered by id descending and
        // capped at 2, the result holds ids 3 and 2, so the current row is Martillo.
        Listener listener = open(true, "articulos", "precio < 20 ORDER BY id DESC", 2);
        waitFor(() -> listener.opened != null);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(2, listener.opened.getRecordsCount());
        assertEquals("Martillo", listener.opened.value("nombre"));
    }

    @Test
    public void queryWithoutRowsSaysSo() {
        // No row costs over 1000, so onQueryWithoutResults fires instead of onOpen, and the dialog
        // still closes.
        Listener listener = open(false, "articulos", "precio > 1000", SqlQuery.SQLQUERY_NO_LIMIT);
        waitFor(() -> listener.empty);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failingQueryShowsTheErrorAndRestarts() throws Exception {
        // a server that can't be reached, or that answers an error status, fails the query too
        String server = SqlConfig.host;
        // A port bound and then released has no listener, which gives a host that can't be
        // reached.
        try (ServerSocket closed = new ServerSocket(0)) {
            SqlConfig.host = "localhost:" + closed.getLocalPort();
        }
        Listener listener = null;
        AlertDialog alert = null;
        // Three failures in turn: nothing listening, a wrong path on the real server, and the real
        // server rejecting an unknown column. Each one must close the progress dialog and show the
        // same error title.
        for (String host : new String[]{SqlConfig.host, server + "/otro", server}) {
            SqlConfig.host = host;
            listener = open(false, "articulos", "sin_columna = 1", SqlQuery.SQLQUERY_NO_LIMIT);
            Dialog progress = ShadowDialog.getLatestDialog();
            // ProgressDialog is itself an AlertDialog, so this wait only ends once a different
            // alert, the error, has appeared.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
            alert = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(progress.isShowing());
            assertEquals("Error en consulta de base de datos", shadowOf(alert).getTitle().toString());
        }
        // Only the last alert, from the real server, is checked for a message naming the bad
        // column.
        assertTrue(shadowOf(alert).getMessage().toString().contains("sin_columna"));

        // Accepting the error finishes the activity and starts another, and the listener never
        // received a result.
        TestSupport.click(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
        assertTrue(listener.opened == null && !listener.empty);
    }

    @Test
    public void callGivesTheProcedureRows() {
        Listener listener = new Listener();
        // Numeric params are passed bare and text params quoted, in order. A minimum of 0.5 and
        // names containing "o" match rows 1 and 3, so the last row is Martillo.
        new SqlQuery(activity, listener).call("articulos_desde",
                new SqlCommandProcedureParams().addNumericParam("minimo", "0.5").addTextParam("patron", "%o%").get());
        waitFor(() -> listener.opened != null);
        assertEquals(2, listener.opened.getRecordsCount());
        listener.opened.moveLast();
        assertEquals("Martillo", listener.opened.value("nombre"));

        Listener none = new Listener();
        new SqlQuery(activity, none).call("articulos_desde",
                new SqlCommandProcedureParams().addNumericParam("minimo", "1000").addTextParam("patron", "%").get());
        waitFor(() -> none.empty);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // the outcome of a command: "ok" or "error"
    String send(boolean silent, Consumer<SqlCommand> command) {
        // Builds a SqlCommand whose listener stores "ok" or "error", lets the caller issue one
        // operation on it, and idles the looper until the answer arrives.
        AtomicReference<String> result = new AtomicReference<>();
        command.accept(new SqlCommand(activity, new SqlCommand.SqlCommandListener() {
            public void afterSend() {
            }

            public void beforeSend() {
            }

            public void onResponseError() {
                result.set("error");
            }

            public void onResponseOk() {
                result.set("ok");
            }
        }).setSilent(silent));
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void commandsChangeTheDatabase() throws SQLException {
        // addSlashes returns the text already quoted, with the apostrophe escaped, so it goes
        // straight into the values list.
        assertEquals("ok", send(false, c -> c.insert("movimientos", "id,detalle", "1," + SqlLib.addSlashes("d'uno"))));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ok", send(true, c -> c.update("movimientos", "detalle='uno'", "id=1")));
        assertEquals("ok", send(false, c -> c.call("registrar",
                new SqlCommandProcedureParams().addNumericParam("nuevo", "2").addTextParam("texto", "dos"))));
        // After the insert, update and procedure call, rows 1 and 2 hold their final text.
        assertEquals(List.of("1|uno", "2|dos"), db("SELECT * FROM movimientos ORDER BY id"));
        assertEquals("ok", send(true, c -> c.delete("movimientos", "id=1")));
        assertEquals(List.of("2|dos"), db("SELECT * FROM movimientos"));

        // An unknown table or column makes the server answer with an error, reported through
        // onResponseError whether the command is silent or not.
        assertEquals("error", send(false, c -> c.insert("sin_tabla", "id", "1")));
        assertEquals("error", send(true, c -> c.delete("movimientos", "sin_columna=1")));
    }

    static SqlTableRecord.SqlTableRecordResult done(AtomicReference<String> result) {
        // Adapts the record callbacks to the shared result holder.
        return new SqlTableRecord.SqlTableRecordResult() {
            public void onSuccess() {
                result.set("ok");
            }

            public void onError() {
                result.set("error");
            }
        };
    }

    static SqlTableRecord movement(Activity activity, String id, String detail) {
        // A null value becomes SQL NULL in the row, as the insert of row 6 shows.
        SqlTableRecord record = new SqlTableRecord(activity, "movimientos");
        record.createField(true, "id", id, SqlTableRecord.SqlTableRecordField.SQL_TABLE_RECORD_FIELD_TYPE_NUMERIC);
        record.createField(false, "detalle", detail, SqlTableRecord.SqlTableRecordField.SQL_TABLE_RECORD_FIELD_TYPE_TEXT);
        return record;
    }

    @Test
    public void tableRecordInsertsUpdatesLoadsCopiesAndDeletes() throws SQLException {
        AtomicReference<String> result = new AtomicReference<>();
        SqlTableRecord record = movement(activity, "5", "nuevo");
        record.insert(done(result));
        // getAndSet(null) consumes the result, so the next wait can't see a stale "ok".
        waitFor(() -> "ok".equals(result.getAndSet(null)));
        record.getField("detalle").setValue("o'tro");
        record.setSilent(true).update(done(result));
        waitFor(() -> "ok".equals(result.getAndSet(null)));
        assertEquals(List.of("5|o'tro"), db("SELECT * FROM movimientos"));

        Listener listener = open(true, "movimientos", "id=5", 1);
        waitFor(() -> listener.opened != null);
        SqlTableRecord loaded = movement(activity, null, null);
        // load_from_query takes the current row's values and copy duplicates them. Text values
        // come back quoted and escaped, ready for SQL.
        loaded.load_from_query(listener.opened);
        SqlTableRecord copy = movement(activity, null, null);
        copy.copy(loaded);
        assertEquals(5, copy.getField("id").getIntegerValue());
        assertEquals("'o\\'tro'", copy.getField("detalle").getValue());

        // Deleting through the copy removes row 5 from the table.
        copy.delete(done(result));
        waitFor(() -> "ok".equals(result.getAndSet(null)));
        assertEquals(List.of(), db("SELECT * FROM movimientos"));
        SqlTableRecord six = movement(activity, "6", null);
        six.insert(done(result));
        // Any result ends this wait; only the table is checked, and it shows the null detail
        // stored as NULL.
        waitFor(() -> result.getAndSet(null) != null);
        assertEquals(List.of("6|null"), db("SELECT * FROM movimientos"));
        // setFunction places an SQL expression instead of a quoted value, so the server evaluates
        // UPPER.
        six.getField("detalle").setFunction("UPPER('seis')");
        six.update(done(result));
        waitFor(() -> result.get() != null);
        assertEquals(List.of("6|SEIS"), db("SELECT * FROM movimientos"));
    }

    /**
     * Begins the transaction and requires success, inserts row 7 through an ordinary command, then
     * runs end to finish the transaction.
     */
    void transaction(SqlTransaction transaction, Runnable end) {
        AtomicReference<String> began = new AtomicReference<>();
        transaction.beginTrans(new SqlTransaction.SqlTransactionBeginInterface() {
            public void onBeginTransSuccess() {
                began.set("ok");
            }

            public void onBeginTransError() {
                began.set("error");
            }
        });
        waitFor(() -> began.get() != null);
        assertEquals("ok", began.get());
        assertEquals("ok", send(true, c -> c.insert("movimientos", "id,detalle", "7,'en transaccion'")));
        end.run();
    }

    @Test
    public void transactionIsCommittedOrRolledBack() throws SQLException {
        AtomicReference<String> result = new AtomicReference<>();
        SqlTransaction transaction = new SqlTransaction(activity).setSilent(true);
        transaction(transaction, () -> {
            try {
                // Before the commit, a separate JDBC connection doesn't see the inserted row.
                assertEquals(List.of(), db("SELECT * FROM movimientos"));
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
            transaction.commitTrans(new SqlTransaction.SqlTransactionCommitInterface() {
                public void onCommitTransSuccess() {
                    result.set("ok");
                }

                public void onCommitTransError() {
                    result.set("error");
                }
            });
        });
        waitFor(() -> "ok".equals(result.getAndSet(null)));
        assertEquals(List.of("7|en transaccion"), db("SELECT * FROM movimientos"));
        // The log holds one entry: this transaction's id, marked COMMITTED.
        assertEquals(List.of(transaction.id + "|COMMITTED"), db("SELECT id_trn, status_trn FROM wsxml_sql_transactions"));

        db("DELETE FROM movimientos");
        // A second transaction is left open, and cancelAllTransactionOnStartApp undoes it. Row 7
        // disappears, no OPENED entry remains, and later commands run outside any transaction.
        transaction(new SqlTransaction(activity).setSilent(true), () -> transaction.cancelAllTransactionOnStartApp(activity, new OperationResultInterface() {
            public void onSuccess(ArrayList<String> values) {
                result.set("ok");
            }

            public void onError(int code, String message) {
                result.set(message);
            }
        }));
        waitFor(() -> "ok".equals(result.get()));
        assertEquals(List.of(), db("SELECT * FROM movimientos"));
        assertEquals(List.of(), db("SELECT * FROM wsxml_sql_transactions WHERE status_trn='OPENED'"));
        assertEquals("ok", send(true, c -> c.insert("movimientos", "id,detalle", "8,'sin transaccion'")));
        assertEquals(List.of("8|sin transaccion"), db("SELECT * FROM movimientos"));
    }

    @Test
    public void multipleInsertAddsAllRowsOrNone() throws Exception {
        // multiple_insert sends several insert elements as one batch.
        HttpsCommand command = new HttpsCommand(activity, SqlConfig.host, SqlConfig.db);
        String row = "<insert><table>movimientos</table><columns>id,detalle</columns><values>%d,'fila'</values></insert>";
        assertTrue(command.multiple_insert(String.format(row + row, 1, 2)));
        // Row 3 is valid but row 1 duplicates a key, so the call fails with a Duplicate error and
        // row 3 is not kept either.
        assertFalse(command.multiple_insert(String.format(row + row, 3, 1)));
        assertTrue(command.error_desc.contains("Duplicate"));
        assertEquals(List.of("1|fila", "2|fila"), db("SELECT * FROM movimientos ORDER BY id"));
    }

    @Test
    public void sqlLibFormatsDatesAndQuotesText() {
        // Dates convert between year-month-day and day/month/year; a year-month-day text without
        // two-digit month and day gives an empty string.
        assertEquals("17/12/2026", SqlLib.formatDateDDMMYYYY("2026-12-17"));
        assertEquals("2026-12-17", SqlLib.formatDateYYYYMMDD("17/12/2026"));
        assertEquals("", SqlLib.formatDateDDMMYYYY("2026-1-7"));
        // addSlashes doubles backslashes, escapes apostrophes and wraps the result in single
        // quotes.
        assertEquals("'a\\\\b\\'c'", SqlLib.addSlashes("a\\b'c"));
        // Procedure params are joined in order with commas, text quoted and numbers bare.
        assertEquals("'x',2", new SqlCommandProcedureParams().addTextParam("a", "x").addNumericParam("b", "2").get());
    }
}
