/*
 * Stand-in for the wsxml 3.1 web service that fenmerio.sql and fenmerio.wsxml3 talk to, which can't be had here.
 * It serves https://localhost:PORT/nettuno/wsxml/3.1/select.php and command.php over MariaDB, in the protocol
 * that the client sends and reads (see the README). The client's SQL runs as it comes; the stand-in's own SQL
 * takes its values as parameters.
 * Settings (system properties): wsxml.port (8443), wsxml.keystore (stubs/run/wsxml.jks, password changeit),
 * wsxml.password (the client's placeholder YOUR_WS_PASSWORD), db.url (jdbc:mariadb://127.0.0.1:3306/),
 * db.user and db.password (wsxml).
 * Start: java -cp mariadb-java-client.jar stubs/WsxmlServer.java   (stubs/start.sh does it)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WsxmlServer {
    static final String TRANSACTIONS = "wsxml_sql_transactions";
    static String dbUrl = System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/");
    static String dbUser = System.getProperty("db.user", "wsxml");
    static String dbPassword = System.getProperty("db.password", "wsxml");
    static String password = System.getProperty("wsxml.password", "YOUR_WS_PASSWORD");
    // the open transaction of each device (id_dev)
    static final Map<String, Connection> transactions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("wsxml.port", "8443"));
        char[] storePassword = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("wsxml.keystore", "stubs/run/wsxml.jks"))) {
            keyStore.load(in, storePassword);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, storePassword);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/nettuno/wsxml/3.1/select.php", exchange -> answer(exchange, select(params(exchange))));
        server.createContext("/nettuno/wsxml/3.1/command.php", exchange -> answer(exchange, command(params(exchange).getOrDefault("xml", ""))));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("wsxml 3.1 stand-in on https://localhost:" + port + "/nettuno/wsxml/3.1/");
    }

    // the body as HttpsConnection writes it: "--*****" lines around each
    // Content-Disposition header, a blank line and the URL-encoded value
    static Map<String, String> params(HttpExchange exchange) throws java.io.IOException {
        String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("\r\n");
        Map<String, String> params = new HashMap<>();
        String prefix = "Content-Disposition: form-data; name=\"";
        for (int i = 0; i + 2 < lines.length; i++) {
            if (lines[i].startsWith(prefix)) {
                String name = lines[i].substring(prefix.length(), lines[i].length() - 1);
                params.put(name, URLDecoder.decode(lines[i + 2], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void answer(HttpExchange exchange, String text) throws java.io.IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Connection connect(String catalog) throws SQLException {
        return DriverManager.getConnection(dbUrl + catalog, dbUser, dbPassword);
    }

    static String select(Map<String, String> p) {
        if (!password.equals(p.get("auth_pass")))
            return "MYSQL_QUERY_ERROR|Acceso denegado";
        String table = p.getOrDefault("table", "");
        String filter = p.getOrDefault("filter", "");
        boolean call = "1".equals(p.get("call_sp"));
        boolean count = !call && "get_records_count".equals(p.get("function"));
        String sql;
        if (call)
            sql = "CALL " + table;
        else if (count)
            sql = "SELECT COUNT(*) AS records_count FROM " + table + " WHERE " + filter;
        else {
            String fields = p.getOrDefault("fields", "");
            sql = "SELECT " + (fields.isEmpty() ? "*" : fields) + " FROM " + table + " WHERE " + filter + " LIMIT ?,?";
        }
        try (Connection connection = connect(p.get("catalog"));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            if (!call && !count) {
                statement.setInt(1, Integer.parseInt(p.get("from_record")));
                statement.setInt(2, Integer.parseInt(p.get("records")));
            }
            StringBuilder xml = new StringBuilder("<query>");
            if (statement.execute()) {
                ResultSet rows = statement.getResultSet();
                ResultSetMetaData columns = rows.getMetaData();
                while (rows.next()) {
                    if (count) {
                        xml.append("<records_count>").append(rows.getLong(1)).append("</records_count>");
                        continue;
                    }
                    xml.append("<record>");
                    for (int i = 1; i <= columns.getColumnCount(); i++) {
                        String name = columns.getColumnLabel(i);
                        String value = rows.getString(i);
                        xml.append('<').append(name).append('>').append(escape(value == null ? "" : value))
                                .append("</").append(name).append('>');
                    }
                    xml.append("</record>");
                }
            }
            return xml.append("</query>").toString();
        } catch (SQLException e) {
            return "MYSQL_QUERY_ERROR|" + e.getMessage();
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // the text of the first <name>...</name> in xml
    static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">", start);
        return start < 0 || end < 0 ? "" : xml.substring(start + name.length() + 2, end);
    }

    static String insertSql(String xml) {
        return "INSERT INTO " + tag(xml, "table") + " (" + tag(xml, "columns") + ") VALUES (" + tag(xml, "values") + ")";
    }

    static synchronized String command(String xml) {
        if (!password.equals(tag(xml, "password")))
            return "Acceso denegado";
        String catalog = tag(xml, "catalog");
        String device = tag(xml, "id_dev");
        String name = tag(xml, "name");
        boolean onTransactions = TRANSACTIONS.equalsIgnoreCase(tag(xml, "table"));
        try {
            if (onTransactions) {
                Connection transaction = transactions.remove(device);
                if (name.equals("update") && tag(xml, "values").equals("COMMIT")) {
                    if (transaction == null)
                        return "No hay una transacción abierta";
                    // the row that the client's where names is marked, then the device's work is committed
                    try (Connection connection = connect(catalog); Statement done = connection.createStatement()) {
                        done.executeUpdate("UPDATE " + TRANSACTIONS + " SET status_trn='COMMITTED' WHERE status_trn='OPENED' AND ("
                                + tag(xml, "where") + ")");
                        transaction.commit();
                    } finally {
                        transaction.close();
                    }
                    return "1";
                }
                if (transaction != null) {
                    transaction.rollback();
                    transaction.close();
                }
            }
            Connection transaction = transactions.get(device);
            Connection connection = transaction != null ? transaction : connect(catalog);
            try (Statement statement = connection.createStatement()) {
                switch (name) {
                    case "insert":
                        statement.executeUpdate(insertSql(xml));
                        break;
                    case "update":
                        statement.executeUpdate("UPDATE " + tag(xml, "table") + " SET " + tag(xml, "values") + " WHERE " + tag(xml, "where"));
                        break;
                    case "delete":
                        statement.executeUpdate("DELETE FROM " + tag(xml, "table") + " WHERE " + tag(xml, "where"));
                        break;
                    case "call":
                        statement.execute("CALL " + tag(xml, "procedure") + "(" + tag(xml, "params") + ")");
                        break;
                    case "multiple_insert":
                        multipleInsert(connection, statement, tag(xml, "data"), transaction == null);
                        break;
                    default:
                        return "Comando desconocido: " + name;
                }
            } finally {
                if (transaction == null)
                    connection.close();
            }
            if (onTransactions && name.equals("insert")) {
                Connection opened = connect(catalog);
                opened.setAutoCommit(false);
                transactions.put(device, opened);
            }
            return "1";
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    // all rows or none
    static void multipleInsert(Connection connection, Statement statement, String data, boolean own) throws SQLException {
        if (own)
            connection.setAutoCommit(false);
        Savepoint start = connection.setSavepoint();
        try {
            for (String insert : data.split("</insert>")) {
                if (insert.contains("<insert>"))
                    statement.executeUpdate(insertSql(insert));
            }
            if (own)
                connection.commit();
        } catch (SQLException e) {
            connection.rollback(start);
            throw e;
        }
    }
}
