package fenmerio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fenmerio.nettuno.MainActivity;

public class TestSupport {
    public static MainActivity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // the interface object that the activity's WebView holds under its JS name
    public static <T> T jsInterface(MainActivity activity, Class<T> type) {
        return type.cast(shadowOf(activity.visor.getWebView()).getJavascriptInterface(type.getSimpleName()));
    }

    // what the app last sent to the page
    public static String lastScript(MainActivity activity) {
        idle();
        WebView webView = activity.visor.getWebView();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    // a button of an alert, as a user taps it
    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper until the condition holds, for what worker threads hand back to it
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
