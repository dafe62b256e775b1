/*
 * Robolectric tests of the JavaScript interfaces the activity registers. Each object is fetched
 * from the WebView by its class and called as the page would call it. The tests drive the dialogs,
 * toasts, keyboard, sounds and speech those calls produce, and use lastScript to check which
 * script each user action sends back to the page. A fresh app is started before every test.
 */
package fenmerio.nettuno.WebAppInterface;

import static fenmerio.TestSupport.click;
import static fenmerio.TestSupport.idle;
import static fenmerio.TestSupport.jsInterface;
import static fenmerio.TestSupport.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import fenmerio.TestSupport;
import fenmerio.nettuno.MainActivity;
import fenmerio.nettuno.R;
import fenmerio.util.FenmerioFolder;
import fenmerio.util.SimpleFile;

@RunWith(RobolectricTestRunner.class)
public class InterfacesTest {
    MainActivity activity;

    @Before
    public void start() {
        activity = TestSupport.startApp();
    }

    @Test
    public void stdOutLogsAndGivesTheSdk() {
        nttStdOut stdOut = jsInterface(activity, nttStdOut.class);
        // std_out logs its text under the std_out tag, and sdk_version is expected to answer 35 in
        // this run.
        stdOut.std_out("hola");
        assertEquals("hola", ShadowLog.getLogsForTag("std_out").get(0).msg);
        assertEquals(35, stdOut.sdk_version());
    }

    @Test
    public void logoutClosesTheAppOnYes() {
        // logout asks a "Salir" question, and only accepting it finishes the activity.
        jsInterface(activity, nttAndroidSession.class).logout();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Salir", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginIsSavedOnlyWhenItChanged() {
        nttAndroidSession session = jsInterface(activity, nttAndroidSession.class);
        String folder = new FenmerioFolder().path;

        // Nothing is saved yet, so a question appears. Yes writes the user to session.u and the
        // password to session.s in the FenmerioFolder path, then tells the page the login is ok.
        session.askIfSaveLogin("ana", "clave");
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        click(question, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ana", new SimpleFile(folder, "session.u").read(true));
        assertEquals("clave", new SimpleFile(folder, "session.s").read(true));
        assertEquals("document.session.loginIsOk()", lastScript(activity));

        // The marker makes the next check meaningful: loginIsOk must be sent again by the repeated
        // call, not left over from the first one.
        activity.javascriptRuntime.eval("marca()");
        // Same user and password as those saved, so no new question appears (the latest alert is
        // still the first) and the page is told at once that the login is ok.
        session.askIfSaveLogin("ana", "clave");
        assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("document.session.loginIsOk()", lastScript(activity));

        // A changed password asks again. Because marca() is evaluated after the call, the
        // loginIsOk that follows comes from the No click, and No leaves the saved password
        // unchanged.
        session.askIfSaveLogin("ana", "otra");
        activity.javascriptRuntime.eval("marca()");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("document.session.loginIsOk()", lastScript(activity));
        assertEquals("clave", new SimpleFile(folder, "session.s").read(true));
    }

    @Test
    public void savedLoginIsSentWithQuotesEscaped() {
        String folder = new FenmerioFolder().path;
        // The saved values hold an apostrophe and a backslash. The expected script escapes each
        // with a backslash inside single-quoted JavaScript strings, so the page receives them
        // unchanged.
        new SimpleFile(folder, "session.u").write(false, "o'neil");
        new SimpleFile(folder, "session.s").write(false, "a\\b");

        jsInterface(activity, nttAndroidSession.class).loadSavedLogin();
        assertEquals("document.session.setSavedLogin('o\\'neil','a\\\\b')", lastScript(activity));
    }

    @Test
    public void winManDestroysAndPreventsTheKeyboard() {
        nttAndroidWinMan winMan = jsInterface(activity, nttAndroidWinMan.class);
        // destroyWindow asks for confirmation, and Yes destroys the window whose handle is the
        // second argument.
        winMan.destroyWindow("Clientes", "12");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("document.winman.getWindowByHwnd(12).destroy()", lastScript(activity));

        // refresh: Robolectric's WebView takes no focus, so only the page's call is made here
        winMan.refresh();
        winMan.preventShowKeyboard();
        assertFalse(activity.visor.getWebView().isFocusable());
    }

    @Test
    public void msgBoxButtonsCallThePage() {
        nttAndroidMsgBox msgBox = jsInterface(activity, nttAndroidMsgBox.class);
        // The page's br tags become newlines in the dialog message.
        msgBox.yesNo("Pregunta", "uno<br>dos");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("uno\ndos", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("document.winman.winMsg.btnYes.onClick()", lastScript(activity));

        // Each button answers through the matching winMsg button: Yes calls btnYes, No calls
        // btnNo, and okOnly's single button calls btnOk.
        msgBox.yesNo("Pregunta", "otra");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("document.winman.winMsg.btnNo.onClick()", lastScript(activity));

        msgBox.okOnly("Aviso", "listo");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("document.winman.winMsg.btnOk.onClick()", lastScript(activity));
    }

    @Test
    public void progressDialogShowsAdvancesAndHides() {
        nttAndroidProgressDialog progress = jsInterface(activity, nttAndroidProgressDialog.class);
        // After show and set, advance(40) leaves the bar at 40 out of a maximum of 100.
        progress.show("Carga", "Leyendo");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        progress.set("Guardando");
        progress.advance(40);
        assertEquals(40, dialog.getProgress());
        assertEquals(100, dialog.getMax());

        progress.hide();
        // The main looper is idled before the check, so any work queued by hide has run.
        idle();
        assertFalse(dialog.isShowing());

        // a show() while one is open, or right after hide(), replaces it; the new one advances and hides
        progress.show("Paso 1", "uno");
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.show("Paso 2", "dos");
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        // After idling, the replaced first dialog is closed, and advance reaches the second
        // dialog, which is the one now held.
        idle();
        assertFalse(first.isShowing());
        progress.advance(50);
        assertEquals(50, second.getProgress());
        progress.hide();
        // A show right after hide still creates a new dialog that replaces the second one; the
        // last hide closes this third dialog.
        progress.show("Paso 3", "tres");
        ProgressDialog third = (ProgressDialog) ShadowDialog.getLatestDialog();
        idle();
        assertFalse(second.isShowing());
        progress.hide();
        idle();
        assertFalse(third.isShowing());
    }

    @Test
    public void waitMessageShowsTheTextFullScreen() {
        nttAndroidWaitMessage wait = jsInterface(activity, nttAndroidWaitMessage.class);
        // The text lands in the waitmsg_txtMsg view of the dialog's layout.
        wait.show("Espere");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Espere", ((TextView) dialog.findViewById(R.id.waitmsg_txtMsg)).getText().toString());

        // a show() while one is open replaces it with the new text
        wait.show("Recibiendo stock");
        idle();
        Dialog next = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertTrue(next.isShowing());
        assertEquals("Recibiendo stock", ((TextView) next.findViewById(R.id.waitmsg_txtMsg)).getText().toString());

        wait.hide();
        idle();
        assertFalse(next.isShowing());

        // a hide() right after show() closes it
        wait.show("Listo");
        wait.hide();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toastShowsTheText() {
        // The br tag becomes a newline in the toast too.
        jsInterface(activity, nttAndroidToastMessage.class).show("uno<br>dos");
        assertEquals("uno\ndos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popMenuClicksThePickedItemButNotASeparator() {
        nttAndroidPopMenu menu = jsInterface(activity, nttAndroidPopMenu.class);
        // A "-" caption at index 1 sits between two normal items. Clicking index 2 calls the
        // handler at that index of document.nttAndroidPopMenu_Items.
        menu.create("Opciones");
        menu.addItem("Abrir", "0");
        menu.addItem("-", "1");
        menu.addItem("Cerrar", "2");
        menu.show();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("document.nttAndroidPopMenu_Items[2].onClick()", lastScript(activity));

        // With marca() as the last script, clicking the separator must send nothing, so the marker
        // stays last.
        activity.javascriptRuntime.eval("marca()");
        menu.show();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("marca()", lastScript(activity));
    }

    @Test
    public void keyboardShowsAndHides() {
        nttAndroidKeyboard keyboard = jsInterface(activity, nttAndroidKeyboard.class);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hide on a hidden keyboard keeps it hidden, two shows in a row still leave it visible,
        // and show_numeric also brings it up.
        keyboard.hide();
        assertFalse(shadowOf(manager).isSoftInputVisible());
        keyboard.show();
        keyboard.show();
        assertTrue(shadowOf(manager).isSoftInputVisible());
        keyboard.hide();
        assertFalse(shadowOf(manager).isSoftInputVisible());
        keyboard.show_numeric();
        assertTrue(shadowOf(manager).isSoftInputVisible());
    }

    @Test
    public void soundsPlayTheirTones() {
        // Each tone needs media info in the shadow MediaPlayer before it can play; the tones are
        // registered in the same order as the plays array.
        int[] tones = {R.raw.beep, R.raw.error, R.raw.ok, R.raw.click};
        for (int tone : tones)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://fenmerio.nettuno/" + tone),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        nttAndroidSound sound = jsInterface(activity, nttAndroidSound.class);
        Runnable[] plays = {sound::beep, sound::error, sound::ok, sound::click};
        for (int i = 0; i < tones.length; i++) {
            plays[i].run();
            // sound.mp is the player of the latest play. Its source must be the tone at the same
            // index and its state STARTED.
            assertEquals(tones[i], shadowOf(sound.mp).getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound.mp).getState());
        }
    }

    @Test
    public void speechSpeaksOnceTheEngineIsReady() {
        nttAndroidSpeech speech = jsInterface(activity, nttAndroidSpeech.class);
        // Called before the engine is ready: the text is spoken once onInit is fired with SUCCESS,
        // and later calls speak at once.
        speech.speech("hola");
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hola", shadowOf(engine).getLastSpokenText());

        speech.speech("chau");
        assertEquals("chau", shadowOf(engine).getLastSpokenText());
    }
}
