/*
 * Robolectric unit tests for the fenmerio.util helpers: each test builds its objects against the
 * Activity made in start() and checks results through Robolectric shadows, such as dialogs, the
 * result intent, the looper clock and the log. Dialogs are answered with TestSupport.click. Timer
 * tests advance the main looper's fake clock by hand.
 */
package fenmerio.util;

import static fenmerio.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Rebuilt before every test, so no test sees another's finished state or result intent.
     */
    Activity activity;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so it has a window and can
        // show dialogs.
        activity = Robolectric.buildActivity(Activity.class, new Intent("prueba")).setup().get();
    }

    @Test
    public void simpleFileInTheFenmerioFolder() {
        // The test expects the folder to exist as soon as the object is built.
        String path = new FenmerioFolder().path;
        assertTrue(new File(path).isDirectory());
        SimpleFile file = new SimpleFile(path, "datos.txt");
        assertFalse(file.exists());
        // The first argument false makes the write replace the content: the later write of "tres"
        // leaves only "tres".
        assertTrue(file.write(false, "uno\ndos"));
        // read(true) gives only the first line, while read(false) joins all lines with no
        // separator, so "uno\ndos" reads back as "unodos".
        assertEquals("uno", file.read(true));
        assertEquals("unodos", file.read(false));
        file.write(false, "tres");
        assertEquals("tres", file.read(false));
    }

    @Test
    public void grantedStorageAccessGoesOn() {
        // With the permission already granted, onYes must run synchronously, since the looper is
        // not idled before the assert.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-element array lets the anonymous class change a value the test can read
        // afterwards.
        final boolean[] yes = {false};
        new FenmerioFolder().grantAccess(activity, new YesNoInterface() {
            public void onYes(ArrayList<String> values) {
                yes[0] = true;
            }

            public void onNo(ArrayList<String> values) {
            }
        });
        assertTrue(yes[0]);
    }

    @Test
    public void cryptoHashAndNumbers() throws Exception {
        byte[] secret = Crypto.encryptMsg("clave ñandú", Crypto.generateKey());
        // Decrypting with a second generateKey() call passes only if that call yields the same key
        // each time.
        assertEquals("clave ñandú", Crypto.decryptMsg(secret, Crypto.generateKey()));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1Hex.makeSHA1Hash("abc"));
        // The result is cut to the given number of decimals, and with 0 decimals there is no
        // decimal point.
        assertEquals("3.14", FloatToString.convert(3.14159f, 2));
        assertEquals("3", FloatToString.convert(3.14159f, 0));
        assertEquals(1.5f, StringToNumber.stringToFloat("1.5"), 0);
        // The comma is taken as a thousands separator, so "1,234.5" gives 1234.5, and text that is
        // not a number gives 0.
        assertEquals(1234.5f, StringToNumber.stringToFloat("1,234.5"), 0);
        assertEquals(0f, StringToNumber.stringToFloat("nada"), 0);
        // The fraction is truncated, not rounded: "12.9" gives 12.
        assertEquals(12, (int) StringToNumber.stringToInteger("12.9"));
        assertEquals(1234, (int) StringToNumber.stringToInteger("1,234"));
        assertEquals(0, (int) StringToNumber.stringToInteger("nada"));
    }

    @Test
    public void activityFunctionsReturnTheirResult() {
        final Intent[] returned = {null};
        new ActivityFunctions(activity, activity, data -> returned[0] = data).finish_error("falló");
        assertTrue(activity.isFinishing());
        // An error still finishes with RESULT_OK; the error travels as an extra named after the
        // activity's local class name plus "_error".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String name = activity.getLocalClassName();
        assertEquals("falló", shadowOf(activity).getResultIntent().getStringExtra(name + "_error"));
        // The callback must receive the same intent that was set as the result.
        assertEquals(returned[0], shadowOf(activity).getResultIntent());

        Intent result = new Intent().putExtra("vemart.ventas.ClienteActivity_ok", "1");
        ActivityFunctions functions = new ActivityFunctions(activity, activity, null);
        // The key is built from the given name with a "vemart." prefix and an "Activity_" + kind
        // suffix, so "ventas.Cliente" with "ok" matches the extra. A kind whose extra is absent
        // gives false.
        assertTrue(functions.readResult(result, "ventas.Cliente", "ok"));
        assertFalse(functions.readResult(result, "ventas.Cliente", "cancel"));
    }

    @Test
    public void finishCancelAsksFirst() {
        ActivityFunctionsPack pack = new ActivityFunctionsPack(activity, activity);
        pack.finish_cancel();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea cancelar?", shadowOf(question).getMessage().toString());
        // The negative answer must leave the activity running. Only the positive answer finishes
        // it, with "_cancel" set to "1".
        click(question, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        pack.finish_cancel();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra(activity.getLocalClassName() + "_cancel"));
    }

    @Test
    public void validatorAsksForAnEmptyField() {
        EditText field = new EditText(activity);
        Button button = new Button(activity);
        button.setEnabled(false);
        Validator validator = new Validator(activity);
        assertFalse(validator.EditTextIsCompleted(field, "Nombre", button));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Debe ingresar Nombre", shadowOf(alert).getMessage().toString());
        click(alert, AlertDialog.BUTTON_POSITIVE);
        // The button is disabled first so the test can show that confirming the alert enables it
        // again.
        assertTrue(button.isEnabled());

        field.setText("Ana");
        assertTrue(validator.EditTextIsCompleted(field, "Nombre", button));
    }

    @Test
    public void ipFilterRefusesWhatIsNoAddress() {
        EditText ip = new EditText(activity);
        new EditTextFilters().setIPFilters(ip);
        ip.append("192.168.1.25");
        // Appending "6" would turn the last part into 256, past 255, so the filter drops it.
        ip.append("6");
        assertEquals("192.168.1.25", ip.getText().toString());
        ip.append("x");
        // The "." would start a fifth part, so it is dropped, as is the letter.
        ip.append(".");
        assertEquals("192.168.1.25", ip.getText().toString());
    }

    @Test
    public void timerFiresWhileEnabled() {
        final int[] fired = {0};
        CustomTimer timer = new CustomTimer(() -> fired[0]++, 1000, true);
        // A period of 1000 ms and 2100 ms of idle time give ticks at 1000 and 2000, so the count
        // is 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, fired[0]);
        timer.enabled = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, fired[0]);
        // The flag is turned back on before stop(), so the last check shows that stop() alone
        // halts the ticks.
        timer.enabled = true;
        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, fired[0]);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void screenDeviceKeyboardAndIntentDump() {
        Screen screen = new Screen(activity);
        // The hdpi qualifier means a density of 1.5, so 10 dp is 15 px and 15 px is back to 10 dp.
        assertEquals(15, screen.dpToPx(10));
        assertEquals(10, screen.pxToDp(15));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        assertEquals("abc123", new SelfDevice(activity).id());

        Teclado teclado = new Teclado(activity, activity);
        EditText field = new EditText(activity);
        // The field is attached to the window first, so the keyboard can be shown for it.
        activity.setContentView(field);
        teclado.mostrarTeclado(field);
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        teclado.esconderTecladoPermanente();
        // softInputMode also holds the adjust bits, so only the state bits are compared.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);

        DumpIntent.dump("volcado", new Intent().putExtra("cliente", 7));
        // The extras are logged under the given tag as "[key=value]".
        assertTrue(ShadowLog.getLogsForTag("volcado").stream().anyMatch(log -> log.msg.equals("[cliente=7]")));
    }
}
