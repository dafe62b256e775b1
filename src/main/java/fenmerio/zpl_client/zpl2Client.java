package fenmerio.zpl_client;

import fenmerio.nettuno.MainActivity;

public class zpl2Client extends zplClient {
    // el servidor ZPL recibe el número de impresora en la primera línea y el fuente después
    public zpl2Client(MainActivity activity, String host, String port, String impresora, String source) {
        super(activity, host, port, impresora + "\n" + source);
    }
}
