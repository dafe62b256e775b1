/*
 * Sends write commands to the remote database service. Each public method builds an XML envelope
 * with the device id, the command name, a login block holding the catalog and the shared auth
 * string from HttpsConnection, and its own payload. It posts that envelope as the single form
 * field "xml" to command.php over a new HttpsConnection. A call succeeds only when the reply body
 * is exactly "1". Every method builds and logs the envelope with the auth masked, fires
 * beforeSend, opens, fires afterSend and disconnects, then reports the outcome to the registered
 * listeners; the calling thread blocks until the server answers or the connection fails.
 */
package fenmerio.wsxml3;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import fenmerio.util.SelfDevice;

/**
 * Esecuzione di un comando verso un database tramite il webservice XML 3
 */

public class HttpsCommand {

    private Context context;

    private String host;
    private String catalog;

    /**
     * Holds the reply text of the last multiple_insert that got anything other than "1";
     * multiple_insert clears it first, and the other commands neither set nor clear it.
     */
    public String error_desc = "";

    /**
     * Copied onto each new connection, where true adds a debug query string to the request URL;
     * the default here is true, while HttpsConnection defaults to false.
     */
    public boolean debug = true;

    /**
     * Only stores the values; nothing touches the network until a command method runs.
     */
    public HttpsCommand(Context context, String host, String catalog) {
        this.context = context;
        this.host = host;
        this.catalog = catalog;
    }

    //region Metodi eseguiti prima e dopo l'invio del comando/query verso il server

    private List<HttpsCommandListener> listeners = new ArrayList<HttpsCommandListener>();

    /**
     * beforeSend and afterSend bracket the request, and afterSend is skipped when open throws;
     * onResponseOk or onResponseError then reports the outcome.
     */
    public interface HttpsCommandListener extends EventListener {
        void beforeSend();

        void afterSend();

        void onResponseOk();

        void onResponseError();
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice; removeListener drops one
     * occurrence per call.
     */
    public void addListener(HttpsCommandListener toAdd) {
        listeners.add(toAdd);
    }
    public void removeListener(HttpsCommandListener toRemove) {
        listeners.remove(toRemove);
    }

    /**
     * Each dispatcher walks the live list, so callbacks must not add or remove listeners while it
     * runs.
     */
    protected void beforeSend() {
        for (HttpsCommandListener hl : listeners)
            hl.beforeSend();
    }
    protected void afterSend() {
        for (HttpsCommandListener hl : listeners)
            hl.afterSend();
    }
    protected void onResponseOk() {
        for (HttpsCommandListener hl : listeners)
            hl.onResponseOk();
    }
    protected void onResponseError() {
        for (HttpsCommandListener hl : listeners)
            hl.onResponseError();
    }

    //endregion

    public boolean multiple_insert(String data) throws IOException {
        // Cleared first so a message left by an earlier failed call does not survive a later
        // success.
        error_desc = "";
        HttpsConnection curConnection = new HttpsConnection(context, this.host, this.catalog);
        // 0 is passed to setConnectTimeout, which means no connect time limit.
        curConnection.timeOut = 0;
        curConnection.debug = this.debug;
        // data goes between the data tags unchanged, so it must already be well-formed XML; the
        // whole envelope is URL-encoded later as one form value.
        String xml = "<command>" +
                        "<id_dev>" + new SelfDevice(context).id() + "</id_dev>" +
                        "<name>multiple_insert</name>" +
                        "<login><catalog>" + this.catalog + "</catalog><password>" + curConnection.getAuth() + "</password></login>" +
                        "<data>" +
                                data +
                        "</data>" +
                      "</command>";
        curConnection.addParam("xml", xml);
        // Every occurrence of the auth string is replaced before logging, so the log shows the
        // envelope without the credential.
        Log.w("wsxml3.HttpsCommand", xml.replace(curConnection.getAuth(), "********"));
        boolean result = false;
        try {
            beforeSend();
            String strResult = curConnection.open("command.php");
            afterSend();
            // open joins reply lines without separators, so "1" followed by a newline still counts
            // as success; any other text, such as an error message, is kept in error_desc.
            result = (strResult.equals("1"));
            if (!result) {
                error_desc = strResult;
            }
            curConnection.disconnect();
        } catch (IOException e) {
            // The exception is logged and swallowed: result stays false, error_desc stays empty,
            // afterSend is not fired and onResponseError follows.
            Log.w("wsxml3.HttpsCommand", e.getMessage());
        }

        // Listeners hear the outcome after error_desc is set, so onResponseError can read the
        // server's message from it.
        if (result) {
            onResponseOk();
        } else {
            onResponseError();
        }

        return result;
    }

    /**
     * Esegue una stored procedure
     *
     * @param sp   Nome della Stored Procedure da eseguire
     * @param args Elenco dei parametri della stored procedure
     * @return TRUE se la chiamata è riuscita, FALSE altrimenti
     */

    public boolean call(String sp, String args) {
        HttpsConnection curConnection = new HttpsConnection(context, this.host, this.catalog);
        curConnection.debug = this.debug;
        // sp and args are inserted as element text without escaping, so args must already be in
        // the XML form the server expects.
        String xml = "<command>" +
                "<id_dev>" + new SelfDevice(context).id() + "</id_dev>" +
                "<name>call</name>" +
                "<login><catalog>" + this.catalog + "</catalog><password>" + curConnection.getAuth() + "</password></login>" +
                "<procedure>" + sp + "</procedure>" +
                "<params>" + args + "</params>" +
                "</command>";
        curConnection.addParam("xml", xml);
        Log.w("wsxml3.HttpsCommand", xml.replace(curConnection.getAuth(), "********"));
        boolean result = false;
        try {
            beforeSend();
            String strResult = curConnection.open("command.php");
            afterSend();
            result = (strResult.equals("1"));
            // The reply is only logged, not kept, so after a failure the server's reason appears
            // only in the log; error_desc is left as it was.
            Log.w("wsxml3.HttpsCommand", strResult);
        } catch (IOException e) {
            Log.w("wsxml3.HttpsCommand", e.getMessage());
        }
        curConnection.disconnect();

        // false covers both a reply other than "1" and an IOException, so listeners cannot tell
        // the two apart.
        if (result) {
            onResponseOk();
        } else {
            onResponseError();
        }

        return result;
    }

    /**
     * Esegue una cancellazione di record
     *
     * @param table Tabella che si vuole usare
     * @param where Condizioni imposte per il filtro di record
     * @return TRUE se il comando è riuscito, FALSE altrimenti
     */

    public boolean delete(String table, String where) {
        HttpsConnection curConnection = new HttpsConnection(context, this.host, this.catalog);
        curConnection.debug = this.debug;
        // table and where are placed verbatim in their elements; their syntax is checked by the
        // server, not here.
        String xml = "<command>" +
                "<id_dev>" + new SelfDevice(context).id() + "</id_dev>" +
                "<name>delete</name>" +
                "<login><catalog>" + this.catalog + "</catalog><password>" + curConnection.getAuth() + "</password></login>" +
                "<table>" + table + "</table>" +
                "<where>" + where + "</where>" +
                "</command>";
        curConnection.addParam("xml", xml);
        Log.w("wsxml3.HttpsCommand", xml.replace(curConnection.getAuth(), "********"));
        boolean result = false;
        try {
            beforeSend();
            String strResult = curConnection.open("command.php");
            afterSend();
            result = (strResult.equals("1"));
            Log.w("wsxml3.HttpsCommand", strResult);
        } catch (IOException e) {
            Log.w("wsxml3.HttpsCommand", e.getMessage());
        }
        curConnection.disconnect();

        if (result) {
            onResponseOk();
        } else {
            onResponseError();
        }

        return result;
    }

    /**
     * Esegue un aggiornamento di record
     *
     * @param table  Tabella che si vuole usare
     * @param values Campi e valori che si vogliono aggiornare nella tabella
     * @param where  Condizioni imposte per il filtro di record
     * @return TRUE se il comando è riuscito, FALSE altrimenti
     */

    public boolean update(String table, String values, String where) {
        HttpsConnection curConnection = new HttpsConnection(context, this.host, this.catalog);
        curConnection.debug = this.debug;
        // values and where travel as opaque text inside their elements, so their format is
        // whatever command.php parses.
        String xml = "<command>" +
                "<id_dev>" + new SelfDevice(context).id() + "</id_dev>" +
                "<name>update</name>" +
                "<login><catalog>" + this.catalog + "</catalog><password>" + curConnection.getAuth() + "</password></login>" +
                "<table>" + table + "</table>" +
                "<values>" + values + "</values>" +
                "<where>" + where + "</where>" +
                "</command>";
        curConnection.addParam("xml", xml);
        Log.w("wsxml3.HttpsCommand", xml.replace(curConnection.getAuth(), "********"));
        boolean result = false;
        try {
            beforeSend();
            String strResult = curConnection.open("command.php");
            afterSend();
            result = (strResult.equals("1"));
            Log.w("wsxml3.HttpsCommand", strResult);
        } catch (IOException e) {
            Log.w("wsxml3.HttpsCommand", e.getMessage());
        }
        curConnection.disconnect();

        if (result) {
            onResponseOk();
        } else {
            onResponseError();
        }

        return result;
    }

    /**
     * Esegue un inserimento di record
     *
     * @param table   Tabella che si vuole usare
     * @param columns Campi che si vogliono riempire nella tabella
     * @param values  Valori delle colonne che si vogliono riempire nella tabella
     * @return TRUE se il comando è riuscito, FALSE altrimenti
     */

    public boolean insert(String table, String columns, String values) {
        HttpsConnection curConnection = new HttpsConnection(context, this.host, this.catalog);
        curConnection.debug = this.debug;
        // columns and values are sent as two separate strings; nothing here checks that they line
        // up.
        String xml = "<command>" +
                "<id_dev>" + new SelfDevice(context).id() + "</id_dev>" +
                "<name>insert</name>" +
                "<login><catalog>" + this.catalog + "</catalog><password>" + curConnection.getAuth() + "</password></login>" +
                "<table>" + table + "</table>" +
                "<columns>" + columns + "</columns>" +
                "<values>" + values + "</values>" +
                "</command>";
        curConnection.addParam("xml", xml);
        Log.w("wsxml3.HttpsCommand", xml.replace(curConnection.getAuth(), "********"));
        boolean result = false;
        try {
            beforeSend();
            String strResult = curConnection.open("command.php");
            afterSend();
            result = (strResult.equals("1"));
            Log.w("wsxml3.HttpsCommand", strResult);
        } catch (IOException e) {
            Log.w("wsxml3.HttpsCommand", e.getMessage());
        }
        curConnection.disconnect();

        if (result) {
            onResponseOk();
        } else {
            onResponseError();
        }

        return result;
    }

}
