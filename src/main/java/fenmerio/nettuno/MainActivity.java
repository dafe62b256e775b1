/*
 * Hosts the web client. onCreate builds the Visor, shows its layout, then asks FenmerioFolder for
 * storage access. On yes it registers the page interfaces and loads the nettuno page from
 * SqlConfig.host over HTTPS; on no it restarts the app. The back key is forwarded to the page as a
 * script call.
 */
package fenmerio.nettuno;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import fenmerio.nettuno.WebAppInterface.LoadInterfaces;
import fenmerio.sql.SqlConfig;
import fenmerio.util.FenmerioFolder;
import fenmerio.util.SelfApp;
import fenmerio.util.YesNoInterface;

public class MainActivity extends Activity {
    public Visor visor;
    public JavascriptRuntime javascriptRuntime;
    public boolean onMobileBackKeyPressSended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visor = new Visor(this);
        javascriptRuntime = visor.javascriptRuntime();
        setContentView(visor.layout);

        // el inicio de sesión guardado y las impresoras se guardan en FenmerioFolder
        new FenmerioFolder().grantAccess(this, new YesNoInterface() {
            @Override
            public void onYes(ArrayList<String> _values) {
                // Registered before loadUrl, because an interface added to a WebView only becomes
                // visible to the page on the next page load.
                LoadInterfaces.load(visor);
                visor.getWebView().loadUrl("https://" + SqlConfig.host + "/nettuno/");
            }

            @Override
            public void onNo(ArrayList<String> _values) {
                new SelfApp(MainActivity.this).restart(MainActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Drops repeated presses, so the page gets a single back event until it clears the flag
        // through nttAndroidBackKey, as the activity test shows.
        if (onMobileBackKeyPressSended)
            return;
        onMobileBackKeyPressSended = true;
        javascriptRuntime.eval("document.onMobileBackKeyPress()");
    }
}
