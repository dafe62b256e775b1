/*
 * Plays one of four bundled sounds on request from the page and keeps at most one MediaPlayer.
 * Each play stops and releases the previous player before creating a new one for the chosen
 * resource, so rapid calls cut off the earlier sound.
 */
package fenmerio.nettuno.WebAppInterface;

import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import fenmerio.nettuno.MainActivity;
import fenmerio.nettuno.R;

public class nttAndroidSound extends WebAppInterface {
    MediaPlayer mp = null;

    public nttAndroidSound(MainActivity activity){ super(activity); }

    @JavascriptInterface
    public void beep(){ play(R.raw.beep); }

    @JavascriptInterface
    public void error(){ play(R.raw.error); }

    @JavascriptInterface
    public void ok(){ play(R.raw.ok); }

    @JavascriptInterface
    public void click(){ play(R.raw.click); }

    private void createMediaPlayer(int res_id){
        // MediaPlayer.create returns null when it fails. start then throws a NullPointerException,
        // which play catches, and the null field makes the next call start fresh.
        mp = MediaPlayer.create(getActivity(), res_id);
    }

    private void play(int res_id){
        try {
            if (mp == null) {
                createMediaPlayer(res_id);
            } else {
                if (mp.isPlaying())
                    mp.stop();
                mp.release();
                createMediaPlayer(res_id);
            }
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
