/*
 * Sends raw printer data over TCP and reports the outcome in a Toast. The public constructor uses
 * the static host and port. The protected one starts a thread that connects with a 5 second
 * timeout, writes the data as UTF-8, closes the socket, and posts the message back to the UI
 * thread.
 */
package fenmerio.zpl_client;

import android.widget.Toast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import fenmerio.nettuno.MainActivity;

public class zplClient {
    // impresora de etiquetas, en el modo de SqlConfig
    public static String host = "zplprinter.example";
    /**
     * Static and mutable: the public constructor reads the current host and port on each call, and
     * tests reassign them.
     */
    public static int port = 9100;

    public zplClient(MainActivity activity, String command) {
        this(activity, host, String.valueOf(port), command);
    }

    // envía los datos tal cual por TCP en su propio hilo y avisa el resultado con un Toast
    protected zplClient(final MainActivity activity, final String host, final String port, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    Socket socket = new Socket();
                    try {
                        // A non-numeric port makes Integer.parseInt throw, which is caught below
                        // and reported as not sent.
                        socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
                        OutputStream out = socket.getOutputStream();
                        out.write(data.getBytes("UTF-8"));
                        out.flush();
                    } finally {
                        socket.close();
                    }
                    result = "Etiqueta enviada";
                } catch (Exception e) {
                    result = "Etiqueta no enviada: " + e.getMessage();
                }
                // Copied to a final local because result is assigned in two branches and the inner
                // Runnable can only capture an effectively final value.
                final String message = result;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }
}
