/*
 * Runs a read query through select.php and keeps the whole result in memory as a list of records
 * walked by a cursor. Unless callStoredProcedure is set, open first asks for the row count with
 * the get_records_count function. It then fetches rows with get_records in chunks, parsing each
 * XML reply with XmlPullParser into HttpsQueryRecord objects. Listeners hear the count, per-record
 * progress, an empty result, errors and completion. query_error and its description are shared by
 * getXML, getXMLRecordsCount and open to carry failures. An instance opens once; after that the
 * move methods and value read the loaded rows.
 */
package fenmerio.wsxml3;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Esecuzione di query verso un database tramite il webservice XML 3
 */

public class HttpsQuery {

    /**
     * Set to the reply with the MYSQL_QUERY_ERROR| marker removed, to an IOException message, or
     * to the whole reply when no count can be read; getXML resets it on every request.
     */
    String query_error_description = null;

    String host;
    String catalog;

    boolean query_error = false;

    public HttpsQuery(Context context, String host, String catalog) {
        this.context = context;
        this.host = host;
        this.catalog = catalog;
    }

    private Context context;

    private ArrayList<HttpsQueryRecord> records = new ArrayList<HttpsQueryRecord>();

    //region Metodi eseguiti su determinati eventi

    private List<HttpsQueryListener> listeners = new ArrayList<HttpsQueryListener>();

    /**
     * onLoading gets a 1-based record index and the announced total, which stays 0 in
     * stored-procedure mode because no count is fetched there.
     */
    public interface HttpsQueryListener extends EventListener {
        void onLoading(int currentRecord, int totalRecord);
        void onOpen();
        void onGetRecordsCount(int recordsCount);
        void onQueryWithoutResults();
        void onQueryError(String query_error_description);
    }

    public void addListener(HttpsQueryListener toAdd) {
        listeners.add(toAdd);
    }
    public void removeListener(HttpsQueryListener toRemove) {
        listeners.remove(toRemove);
    }

    protected void onLoading(int num, int max) {
        for (HttpsQueryListener hl : listeners)
            hl.onLoading(num, max);
    }
    protected void onOpen() {
        for (HttpsQueryListener hl : listeners)
            hl.onOpen();
    }
    protected void onGetRecordsCount(int count) {
        for (HttpsQueryListener hl : listeners)
            hl.onGetRecordsCount(count);
    }
    protected void onQueryWithoutResults() {
        for (HttpsQueryListener hl : listeners)
            hl.onQueryWithoutResults();
    }
    protected void onQueryError(String query_error_description) {
        for (HttpsQueryListener hl : listeners)
            hl.onQueryError(query_error_description);
    }

    //endregion

    public boolean callStoredProcedure = false;
    /**
     * Both start true; moveFirst after a successful open sets both to false.
     */
    public boolean EOF = true;
    public boolean BOF = true;
    public boolean debug = false;

    /**
     * Resituisco il numero di record totali
     *
     * @return Numero di record nel dataset
     */

    public int getRecordsCount() {
        return records.size();
    }

    /**
     * Resituisco il numero di record dove si sta posizionando l'indicatore interno
     *
     * @return Numero di record dove è posizionato il dataset
     */

    public int getRecordNumber() {
        // Zero-based; past either end it is clamped back by checkBOF and checkEOF.
        return cursor;
    }

    private void addRecord() {
        HttpsQueryRecord newRecord = new HttpsQueryRecord();
        records.add(newRecord);
    }

    /**
     * cursor equal to size means the cursor stepped past the last row, so it is pulled back and
     * EOF is set. With 3 rows, moveNext from index 2 gives 3, then 2 with EOF true; with no rows
     * the cursor ends at -1.
     */
    private void checkEOF() {
        if (cursor == records.size() || records.size() == 0) {
            cursor = records.size() - 1;
            EOF = true;
        } else {
            EOF = false;
        }
    }

    /**
     * -1 means the cursor stepped before the first row, so it is pulled back to 0 and BOF is set.
     */
    private void checkBOF() {
        if (cursor == -1) {
            cursor = 0;
            BOF = true;
        } else {
            BOF = false;
        }
    }

    private int cursor = 0;
    /**
     * Set at the start of open even if open then fails, so a second open on the same instance
     * returns false at once.
     */
    private boolean opened = false;
    /**
     * Row total from the server, capped at limit; it stays 0 in stored-procedure mode.
     */
    private int xmlRecordsCount = 0;

    /**
     * After URLEncoder, + becomes %20 and ! ' ( ) ~ are turned back into literal characters, so "a
     * b!" gives "a%20b!"; on an encoding failure s is returned unchanged.
     */
    private String encodeURIComponent(String s) {
        String result = s;

        try {
            result = URLEncoder.encode(s, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            Log.w("xml", e.getMessage());
        } // UTF-8

        return result;
    }

    /**
     * Each call opens a new connection and sends the full field set, adding from_record and
     * records only for get_records, and sends limit 0 as an empty value. On IOException it returns
     * "" with query_error set, so callers test length or query_error.
     */
    protected String getXML(String fields, String table, String filter, String function, int fromRecord, int recordsCount, int limit) {
        query_error = false;
        query_error_description = null;
        HttpsConnection curConnection = new HttpsConnection(context, this.host, this.catalog);
        curConnection.debug = this.debug;
        curConnection.addParam("catalog", catalog);
        curConnection.addParam("auth_pass", curConnection.getAuth());
        curConnection.addParam("fields", fields);
        curConnection.addParam("table", table);
        curConnection.addParam("filter", filter);
        curConnection.addParam("limit", limit == 0 ? "" : String.valueOf(limit));
        curConnection.addParam("function", function);
        if (function.equals("get_records")) {
            curConnection.addParam("from_record", String.valueOf(fromRecord));
            curConnection.addParam("records", String.valueOf(recordsCount));
        }

        curConnection.addParam("call_sp", this.callStoredProcedure ? "1" : "0");

        String result = null;

        try {
            result = curConnection.open("select.php");
            // Only a reply that starts with the marker is an error; "MYSQL_QUERY_ERROR|bad column"
            // yields the description "bad column".
            query_error = (result.indexOf("MYSQL_QUERY_ERROR|") == 0);
            if (query_error) {
                query_error_description= result.replace("MYSQL_QUERY_ERROR|", "");
            }
        } catch (IOException e) {
            Log.w("wsxml3.HttpsQuery", e.getMessage());
            // sin respuesta del servidor la consulta falla con el error de la conexión
            query_error = true;
            query_error_description = e.getMessage();
            result = "";
        }

        Log.w("wsxml3.HttpsQuery", "fields=" + fields);
        Log.w("wsxml3.HttpsQuery", "table=" + table);
        Log.w("wsxml3.HttpsQuery", "filter=" + filter);
        Log.w("wsxml3.HttpsQuery", "function=" + function);
        Log.w("wsxml3.HttpsQuery", "from_record=" + String.valueOf(fromRecord));
        Log.w("wsxml3.HttpsQuery", "records=" + String.valueOf(recordsCount));
        Log.w("wsxml3.HttpsQuery", "call_sp=" + (this.callStoredProcedure ? "1" : "0"));
        Log.w("wsxml3.HttpsQuery", "result=" + result);

        curConnection.disconnect();

        return result;
    }

    public boolean open(String fields, String table, String filter, int limit) {

        boolean success = false;

        // An already opened instance returns false without notifying any listener.
        if (opened) return success;

        opened = true;

        /*
           Se sto usando una stored procedure non ha senso cercare
           il numero di record totali usando il modo normale:
           i record vengono caricati con un'unica richiesta
        */

        if (!this.callStoredProcedure) {
            xmlRecordsCount = getXMLRecordsCount(fields, table, filter, limit);

            if (query_error) {
                onQueryError(query_error_description);
                return success;
            }

            // The cap keeps progress and the loop within limit: 500 matching rows with limit 100
            // gives 100.
            if (limit > 0 && xmlRecordsCount > limit) xmlRecordsCount = limit;

            if (xmlRecordsCount == 0) {
                BOF = true;
                EOF = true;
                onQueryWithoutResults();
                return success;
            }

            onGetRecordsCount(xmlRecordsCount);
        }

        // Rows are fetched at most 32000 per request. With 70000 rows and no limit, the requests
        // are (0, 32000), (32000, 32000), then (64000, 6000), which leaves 0 remaining.
        int records_remaining = xmlRecordsCount;
        int from_record = 0;
        int records_to_download = 32000;

        while (records_remaining > 0 || this.callStoredProcedure) {

            // With a limit, the first request asks for at most limit rows and later ones only for
            // what is still missing; with limit 100 a single request of 100 rows is followed by
            // the stop check below.
            if (limit > 0) {
                if (from_record == 0 && records_to_download > limit) {
                    records_to_download = limit;
                } else if (from_record > 0) {
                    records_to_download = limit - getRecordsCount();
                }
            }

            // true only when the reply held at least one record element.
            success = loadRecords(fields, table, filter, from_record, records_to_download, limit);

            if (success) {
                // A stored procedure returns everything in one reply, and the loop condition stays
                // true in that mode, so the loop is left here after the first successful load.
                if (callStoredProcedure) break;
                records_remaining -= records_to_download;
                from_record += records_to_download;
                if (records_remaining - records_to_download < 0) records_to_download = records_remaining;
            } else {
                break;
            }

            if (limit > 0 && getRecordsCount() == limit) break;
        }

        if (success && !query_error) {
            moveFirst();
            onOpen();
        }

        // In stored-procedure mode a load that finds no records and no query error is reported as
        // an empty result.
        if (query_error) {
            onQueryError(query_error_description);
        } else if (!success && callStoredProcedure) {
            onQueryWithoutResults();
        }

        return success;
    }

    private boolean loadRecords(String fields, String table, String filter, int from_record, int records_to_download, int limit) {
        boolean result = false;

        String xml = getXML(fields, table, filter, "get_records", from_record, records_to_download, limit);

        // An empty reply, as getXML returns after a network failure, counts as no records.
        if (xml.length() == 0) return result;

        result = parseXML(xml);

        return result;
    }

    private int getXMLRecordsCount(String fields, String table, String filter, int limit) {
        int result = 0;
        String xml = getXML(fields, table, filter, "get_records_count", 0, 0, limit);

        // A reply with no records_count element inside query is turned into a query error whose
        // description is the whole reply.
        if (!xml.equals("") && !query_error) {
            String count = parseXMLSingleValue(xml, "records_count");
            if (count == null) {
                query_error = true;
                query_error_description = xml;
            } else {
                result = Integer.parseInt(count);
            }
        }

        return result;
    }

    /**
     * Start tags are only examined after the first query tag; returns the text of the first
     * matching element, or null when none is found or parsing fails.
     */
    private String parseXMLSingleValue(String xml, String xmlName) {
        boolean enter_tag = false;
        String result = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            int event;
            parser.next();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                Thread.yield();
                event = parser.getEventType();

                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();

                    if (!enter_tag) {
                        if (tag.equals("query")) {
                            enter_tag = true;
                        }
                    } else {
                        if (tag.equals(xmlName)) {
                            result = parser.nextText();
                            return result;
                        }
                    }
                }

                parser.next();
            }

        } catch (XmlPullParserException e) {
            Log.w("wsxml3.HttpsQuery", e.getMessage());
        } catch (IOException e) {
            Log.w("wsxml3.HttpsQuery", e.getMessage());
        }

        return result;
    }

    /**
     * Inside query, each record start tag appends an empty record and every other start tag
     * becomes a field of the last record, with nextText as its value. For example, a record
     * holding id 1 and name a yields fields id=1 and name=a in that order. Rows are appended to
     * those already held, which is how chunks accumulate; the method returns true only if a record
     * tag was seen.
     */
    private boolean parseXML(String xml) {
        boolean enter_q = false;
        boolean result = false;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            int event;
            parser.next();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                event = parser.getEventType();
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (!enter_q) {
                        if (tag.equals("query")) {
                            enter_q = true;
                        }
                    } else {
                        if (tag.equals("record")) {
                            // records.size() + 1 is read before the new record is added, so the
                            // index is 1-based.
                            onLoading(records.size() + 1, xmlRecordsCount);
                            addRecord();
                            result = true;
                        } else {
                            String value = parser.nextText();
                            records.get(records.size() - 1).addField(tag, value);
                        }
                    }
                }
                parser.next();
            }

        } catch (XmlPullParserException e) {
            Log.w("wsxml3.HttpsQuery", e.getMessage());
        } catch (IOException e) {
            Log.w("wsxml3.HttpsQuery", e.getMessage());
        }

        return result;
    }

    //region codice Database Cursor

    public void moveFirst() {
        moveCursor(0);
    }

    /**
     * At the last row the cursor goes to size and checkEOF pulls it back, so repeated calls stay
     * on the last row with EOF true.
     */
    public void moveNext() {
        if (cursor + 1 <= records.size() - 1) {
            moveCursor(cursor + 1);
        } else {
            cursor = records.size();
        }

        checkBOF();
        checkEOF();
    }

    /**
     * At row 0 the cursor goes to -1 and checkBOF pulls it back to 0 with BOF true.
     */
    public void moveBack() {
        if (cursor - 1 >= 0) {
            moveCursor(cursor - 1);
        } else {
            cursor = -1;
        }

        checkBOF();
        checkEOF();
    }

    /**
     * Does nothing on an empty result; EOF is not set here and becomes true only after moveNext
     * steps past the last row.
     */
    public void moveLast() {
        if (records.size() - 1 >= 0) moveCursor(records.size() - 1);
    }

    /**
     * Sets both flags only from whether any rows exist; moveNext and moveBack refine them
     * afterwards.
     */
    private void moveCursor(int newPosition) {
        this.cursor = newPosition;
        BOF = EOF = records.size() == 0;
    }

    //endregion

    //region field/column methods

    public String value(String fieldName) {
        // Returns null when the current row has no such field; needs at least one loaded row.
        return records.get(cursor).fieldValue(fieldName);
    }

    /**
     * Columns are taken from the first row only, so at least one row must be loaded.
     */
    public int getColumnsCount() {
        return records.get(0).getFieldsCount();
    }

    public String getFieldName(int index) {
        return records.get(0).fieldName(index);
    }

    //endregion

}
