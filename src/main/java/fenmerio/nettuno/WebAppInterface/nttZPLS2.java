/*
 * Connects the web page's JavaScript to ZPL label printing, with one printer setup per process id
 * stored as zpl_proc_<id>.cfg under FenmerioFolder's path. print calls procesoConfigurado, which
 * also loads host, port and printer number into shared fields, and then hands them and the label
 * source to a new zpl2Client. When there is no file, configurarProceso shows a form, and saving it
 * writes the file through guardarConfiguracion. Closing the form notifies the page and calls print
 * again, which now reads the saved setup. procesoConfigurado must run before those fields are
 * read.
 */
package fenmerio.nettuno.WebAppInterface;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import fenmerio.dialog.DlgLayout;
import fenmerio.nettuno.MainActivity;
import fenmerio.nettuno.R;
import fenmerio.util.FenmerioFolder;
import fenmerio.util.SimpleFile;
import fenmerio.zpl_client.zpl2Client;

public class nttZPLS2 extends WebAppInterface {
    public nttZPLS2(MainActivity activity) {
        super(activity);
    }

    @JavascriptInterface
    public void print(final int procId, final String procTitle, final String source) {
        // The check fills the three fields that the else branch passes on. An unconfigured process
        // gets the form instead, and source is kept so the label still prints afterwards.
        if (!procesoConfigurado(procId))
            configurarProceso(procId, procTitle, source);
        else
            new zpl2Client(mainActivity, procHost, procPort, procImpresora, source);
    }

    /**
     * Text of the last setup read by procesoConfigurado; procImpresora holds the printer number
     * that was written from the form.
     */
    String procHost;
    String procPort;
    String procImpresora;

    @JavascriptInterface
    public void configurarProceso(final int _procId, final String _procTitle, final String _source) {
        final DlgLayout dlg = new DlgLayout(mainActivity, R.layout.zpls2cfg, R.style.MyTheme);
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final TextView view = (TextView) dlg.findViewById(R.id.zpls2cfg_lblTltHost);
                final EditText txtHost = (EditText) dlg.findViewById(R.id.zpls2cfg_txtZPLSHost);
                final EditText txtPort = (EditText) dlg.findViewById(R.id.zpls2cfg_txtZPLSPort);
                final RadioGroup rgImpresora = (RadioGroup) dlg.findViewById(R.id.zpls2cfg_rgImpresora);
                final Button button = (Button) dlg.findViewById(R.id.zpls2cfg_btnGuardar);

                view.setText(_procTitle);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Maps the checked option to printer 1 to 4. With nothing checked, no id
                        // matches, impresora stays 0, and the check below rejects it.
                        int id = rgImpresora.getCheckedRadioButtonId();
                        int impresora = 0;

                        if (id == R.id.zpls2cfg_optImpresora1)
                            impresora = 1;
                        if (id == R.id.zpls2cfg_optImpresora2)
                            impresora = 2;
                        if (id == R.id.zpls2cfg_optImpresora3)
                            impresora = 3;
                        if (id == R.id.zpls2cfg_optImpresora4)
                            impresora = 4;

                        // los datos incompletos mantienen el diálogo abierto
                        if (txtHost.getText().length() == 0) {
                            Toast.makeText(dlg.getContext(), "Debe ingresar IP", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (txtPort.getText().length() == 0) {
                            Toast.makeText(dlg.getContext(), "Debe ingresar puerto", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (impresora == 0) {
                            Toast.makeText(dlg.getContext(), "Debe seleccionar impresora", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // al cerrarse, el diálogo imprime con la configuración guardada
                        if (guardarConfiguracion(_procId, txtHost.getText().toString(), txtPort.getText().toString(), impresora)) {
                            Toast.makeText(dlg.getContext(),
                                    "Configuración para " + _procTitle + " guardada con éxito", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(dlg.getContext(),
                                    "No se pudo guardar la configuración para " + _procTitle, Toast.LENGTH_SHORT).show();
                        }

                        dlg.dismiss();
                    }
                });
            }
        });

        // Back press cannot close the form, so here it closes only through dismiss() after valid
        // input.
        dlg.setCancelable(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Calls the page's optional one-shot alConfigurarProceso hook and then deletes it,
                // so a later setup does not fire it again.
                mainActivity.visor.javascriptRuntime().eval("if(nttZPLS2.alConfigurarProceso)nttZPLS2.alConfigurarProceso();delete(nttZPLS2.alConfigurarProceso);");
                // An empty source means configure only; otherwise print is called again.
                if (_source.length() > 0)
                    print(_procId, _procTitle, _source);
            }
        });
        dlg.show();
    }

    private boolean guardarConfiguracion(int procId, String procHost, String procPort, int procImpresora) {
        boolean ok = false;
        try {
            FenmerioFolder folder = new FenmerioFolder();
            String filename = "zpl_proc_" + String.valueOf(procId) + ".cfg";
            SimpleFile file = new SimpleFile(folder.path, filename);
            ok = file.write(false,
                    procHost + ";" +
                            procPort + ";" +
                            String.valueOf(procImpresora)
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * Also callable from the page. Splits the file that guardarConfiguracion writes on ';' in the
     * same field order and overwrites the shared fields. When the file is absent it returns false
     * and leaves the fields as they were.
     */
    @JavascriptInterface
    public boolean procesoConfigurado(int procId) {
        boolean encontrado = false;

        FenmerioFolder folder = new FenmerioFolder();
        String filename = "zpl_proc_" + String.valueOf(procId) + ".cfg";
        SimpleFile file = new SimpleFile(folder.path, filename);
        if (file.exists()) {
            String archivo = file.read(true);
            String[] config = archivo.split(";");

            procHost = config[0];
            procPort = config[1];
            procImpresora = config[2];
            encontrado = true;
        }

        return encontrado;
    }
}
