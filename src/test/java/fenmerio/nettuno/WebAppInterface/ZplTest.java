/*
 * Robolectric tests that print through nttZPLS and nttZPLS2 to a listening print server and count
 * the job files it keeps. The server's port and jobs folder come from system properties. Before
 * each test, zplClient's static host is pointed at the loopback address and its port at that
 * server. The nttZPLS2 test walks the configuration dialog's checks, saves printer 3, and expects
 * the job to carry that number on its first line.
 */
package fenmerio.nettuno.WebAppInterface;

import static fenmerio.TestSupport.idle;
import static fenmerio.TestSupport.jsInterface;
import static fenmerio.TestSupport.lastScript;
import static fenmerio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenmerio.TestSupport;
import fenmerio.nettuno.MainActivity;
import fenmerio.nettuno.R;
import fenmerio.zpl_client.zplClient;

// against the ZPL stand-in that stubs/start.sh starts
@RunWith(RobolectricTestRunner.class)
public class ZplTest {
    /**
     * The defaults apply when the build passes no property.
     */
    static final String PORT = System.getProperty("zpl.port", "9100");
    static final File JOBS = new File(System.getProperty("zpl.jobs", "stubs/run/zpl-jobs"));
    MainActivity activity;

    @Before
    public void start() {
        activity = TestSupport.startApp();
        zplClient.host = "127.0.0.1";
        zplClient.port = Integer.parseInt(PORT);
    }

    static String label() {
        // A random UUID in the field data makes each label unique, so counting exact matches finds
        // only this test's job.
        return "^XA^FO50,50^FD" + UUID.randomUUID() + "^FS^XZ";
    }

    // how many jobs the stand-in kept exactly as this text
    static int received(String job) {
        // Returns 0 when the folder doesn't exist, because listFiles gives null. A file that can't
        // be read is skipped instead of failing the count.
        int count = 0;
        File[] files = JOBS.listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                if (new String(Files.readAllBytes(file.toPath()), "UTF-8").equals(job))
                    count++;
            } catch (Exception e) {
                // a job being written
            }
        }
        return count;
    }

    static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void printSendsTheCommandToThePrinter() {
        String command = label();
        jsInterface(activity, nttZPLS.class).print(command);
        awaitToast("Etiqueta enviada");
        // Exactly one matching file means the command was sent once.
        waitFor(() -> received(command) == 1);
    }

    @Test
    public void printWhereNothingListensIsNotSent() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves that port with no
        // listener, so the connect fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            zplClient.port = closed.getLocalPort();
        }
        jsInterface(activity, nttZPLS.class).print(label());
        // Any toast means the worker has finished, and its text must report the failure.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Etiqueta no enviada"));
    }

    @Test
    public void unconfiguredProcessIsConfiguredThenPrinted() {
        nttZPLS2 zpls2 = jsInterface(activity, nttZPLS2.class);
        String source = label();
        // For a process not yet configured, print opens the configuration dialog labelled with the
        // given caption instead of printing.
        zpls2.print(41, "Etiquetas de caja", source);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Etiquetas de caja", ((TextView) dialog.findViewById(R.id.zpls2cfg_lblTltHost)).getText().toString());
        TextView save = dialog.findViewById(R.id.zpls2cfg_btnGuardar);

        // Save checks IP, then port, then printer, shows a toast for the first one missing, and
        // keeps the dialog open.
        save.performClick();
        assertEquals("Debe ingresar IP", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.zpls2cfg_txtZPLSHost)).setText("127.0.0.1");
        save.performClick();
        assertEquals("Debe ingresar puerto", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.zpls2cfg_txtZPLSPort)).setText(PORT);
        save.performClick();
        assertEquals("Debe seleccionar impresora", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.zpls2cfg_optImpresora3)).setChecked(true);
        // Saving closes the dialog, runs the page's optional alConfigurarProceso hook once,
        // deletes it, and then prints.
        save.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("if(nttZPLS2.alConfigurarProceso)nttZPLS2.alConfigurarProceso();delete(nttZPLS2.alConfigurarProceso);",
                lastScript(activity));
        awaitToast("Etiqueta enviada");
        // The job is the chosen printer number, a newline, then the source, as zpl2Client builds
        // it.
        waitFor(() -> received("3\n" + source) == 1);

        String next = label();
        // Now configured: no new dialog appears and the label prints directly. The earlier job is
        // still counted once, so it was not resent.
        zpls2.print(41, "Etiquetas de caja", next);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        waitFor(() -> received("3\n" + next) == 1);
        assertEquals(1, received("3\n" + source));
    }
}
