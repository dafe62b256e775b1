package fenmerio.wsxml3;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpsConnection {

    /**
     * Replaced on each createHttpsConnection call; disconnect closes only the latest one.
     */
    HttpsURLConnection connection;

    public boolean debug = false;

    private String urlServer = "";
    private String WS_PASSWORD = "YOUR_WS_PASSWORD";

    /**
     * Kept and written in insertion order; repeated names are all sent.
     */
    private List<HttpsPostVar> params = new ArrayList<HttpsPostVar>();

    private String catalog;
    private Context context;

    public HttpsConnection(Context context, String host, String catalog) {
        this.context = context;
        this.catalog = catalog;
        this.urlServer = "https://" + host;
    }

    public String getUrlWebService () {
        return this.urlServer + "/nettuno/wsxml/3.1/";
    }

    public void disconnect() {
        connection.disconnect();
    }

    public String getUrlServer(boolean force_http) {
        String varUrlServer = this.urlServer;

        if (force_http) {
           varUrlServer = varUrlServer.replace("https://", "http://");
        }

        return varUrlServer;
    }

    /**
     * Milliseconds for setConnectTimeout, where 0 means no limit; no timeout is set here for
     * reading the reply.
     */
    public int timeOut = 0;

    public HttpsURLConnection createHttpsConnection(String command) throws IOException {
        URL url = new URL(getUrlWebService() + command + (debug ? "?XDEBUG_SESSION_START=nettuno-xdebug" : ""));
        connection = (HttpsURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(timeOut);
        return connection;
    }

    //region Parameters

    public void clearParams() {
        params.clear();
    }

    public void addParam(String name, String value) {
        params.add(new HttpsPostVar(name, value));
    }

    public void sendAuth() {
        addParam("auth", WS_PASSWORD);
    }

    public String getAuth() {
        return WS_PASSWORD;
    }

    public void sendCatalog() {
        addParam("catalog", catalog);
    }

    //endregion

    //region Connection

    public String lineEnd = "\r\n";
    public String twoHyphens = "--";
    public String boundary = "*****";

    public void writeParams(DataOutputStream dataOutput) throws IOException {
        for (HttpsPostVar param : params) {
            writeParam(dataOutput, param);
        }
    }

    /**
     * Frames one field between boundary lines that match the Content-Type header set in open; the
     * value is URL-encoded, so a space arrives as + and the server has to decode it.
     */
    public void writeParam(DataOutputStream dataOutput, HttpsPostVar param) throws IOException {
        dataOutput.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutput.writeBytes("Content-Disposition: form-data; name=\"" + param.name + "\"" + lineEnd);
        dataOutput.writeBytes(lineEnd);
        dataOutput.writeBytes(URLEncoder.encode(param.value, "UTF-8"));
        dataOutput.writeBytes(lineEnd);
        dataOutput.writeBytes(twoHyphens + boundary + lineEnd);
    }

    public String open(String command) throws IOException {
        HttpsURLConnection connection = createHttpsConnection(command);
        // Sets a process-wide system property, so it affects every later URL connection in the
        // app, not only this one.
        System.setProperty("http.keepAlive", "false");

        connection.setRequestProperty("ENCTYPE","multipart/form-data");
        connection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);

        if (params.size() > 0) {
            DataOutputStream dataOutput = new DataOutputStream(connection.getOutputStream());
            writeParams(dataOutput);
        }

        String result = "";

        try {
            // Nothing is written through this writer; closing it ends the request body that
            // writeParams wrote to the same stream, before the reply is read.
            OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
            wr.flush();
            wr.close();
            InputStreamReader stream = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(stream);

            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line ends, so a reply of "a", a newline and "b" comes back as "ab".
            while((line = reader.readLine()) != null) {
                sb.append(line);
            }

            result = sb.toString();

            stream.close();
            reader.close();

        } catch (IOException e) {
            // Logged and rethrown; an HTTP error status also lands here because getInputStream
            // throws for it.
            Log.w("wsxml3.HttpsConnection", e.getMessage());
            throw e;
        }

        return result;
    }

    //endregion

}
