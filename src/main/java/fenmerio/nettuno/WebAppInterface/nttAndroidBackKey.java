/*
 * Lets the page acknowledge a back-key press: it resets the activity's pending flag and plays a
 * beep as feedback.
 */
package fenmerio.nettuno.WebAppInterface;

import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import fenmerio.nettuno.MainActivity;
import fenmerio.nettuno.R;

public class nttAndroidBackKey extends WebAppInterface {
    public nttAndroidBackKey(MainActivity activity){
        super(activity);
    }

    @JavascriptInterface
    public void setOnMobileBackKeyPressReceived(){
        getActivity().onMobileBackKeyPressSended = false;
        MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.beep);
        // No field keeps this player after the method returns, so it releases itself in its
        // completion listener.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
