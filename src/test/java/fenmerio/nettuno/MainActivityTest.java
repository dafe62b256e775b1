/*
 * Robolectric tests of startup and the back key. With storage permissions granted, the WebView has
 * JavaScript enabled, loads the server page and holds each listed interface under its own class
 * name. Without permissions, a restart notice appears, and accepting it finishes the activity and
 * relaunches MainActivity. A back press reaches the page once and is not sent again until the page
 * acknowledges it.
 */
package fenmerio.nettuno;

import static fenmerio.TestSupport.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import fenmerio.TestSupport;
import fenmerio.nettuno.WebAppInterface.nttAndroidBackKey;
import fenmerio.sql.SqlConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every JavaScript name the page may call; the first test expects each one registered under
     * that name and equal to its class's simple name.
     */
    static final String[] INTERFACES = {"nttStdOut", "nttAndroidBackKey", "nttAndroidSession", "nttAndroidWinMan",
            "nttAndroidMsgBox", "nttAndroidProgressDialog", "nttAndroidWaitMessage", "nttAndroidToastMessage",
            "nttAndroidPopMenu", "nttAndroidKeyboard", "nttAndroidSound", "nttAndroidSpeech", "nttZPLS", "nttZPLS2"};

    @Test
    public void startShowsTheServersPageWithAllInterfaces() {
        MainActivity activity = TestSupport.startApp();
        WebView webView = activity.visor.getWebView();

        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("https://" + SqlConfig.host + "/nettuno/", shadowOf(webView).getLastLoadedUrl());
        for (String name : INTERFACES) {
            Object jsInterface = shadowOf(webView).getJavascriptInterface(name);
            assertNotNull(name, jsInterface);
            assertEquals(name, jsInterface.getClass().getSimpleName());
        }
    }

    @Test
    public void withoutStorageAccessTheNoticeRestartsTheApp() {
        // Built directly instead of through startApp, so no storage permission is granted and the
        // access request is refused.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Nothing is registered when access is refused, because interfaces are only loaded on the
        // yes path.
        assertNull(shadowOf(activity.visor.getWebView()).getJavascriptInterface("nttStdOut"));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reiniciar", shadowOf(notice).getTitle().toString());
        TestSupport.click(notice, AlertDialog.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyIsSentOnceUntilThePageAnswers() {
        MainActivity activity = TestSupport.startApp();
        // The shadow MediaPlayer must be given media info for a resource before it can prepare it,
        // so the beep tone is registered here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://fenmerio.nettuno/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(100, 0));

        activity.onBackPressed();
        assertEquals("document.onMobileBackKeyPress()", lastScript(activity));
        assertTrue(activity.onMobileBackKeyPressSended);

        // A marker script: if the second back press were forwarded, lastScript would no longer
        // return marca().
        activity.javascriptRuntime.eval("marca()");
        activity.onBackPressed();
        assertEquals("marca()", lastScript(activity));

        // The page's acknowledgement clears the flag, so the next press is forwarded again.
        TestSupport.jsInterface(activity, nttAndroidBackKey.class).setOnMobileBackKeyPressReceived();
        assertFalse(activity.onMobileBackKeyPressSended);
        activity.onBackPressed();
        assertEquals("document.onMobileBackKeyPress()", lastScript(activity));
    }
}
