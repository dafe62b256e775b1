/*
 * Speaks text from the page with the platform TextToSpeech engine, which is created on the first
 * request. That first text is spoken from the init callback with QUEUE_FLUSH once the engine is
 * ready. Later texts are queued behind any speech in progress. play picks the four-argument speak
 * call from API 21 and the HashMap form below it.
 */
package fenmerio.nettuno.WebAppInterface;

import android.annotation.TargetApi;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

import fenmerio.nettuno.MainActivity;

public class nttAndroidSpeech extends WebAppInterface {
    TextToSpeech textToSpeech = null;

    public nttAndroidSpeech(MainActivity activity){ super(activity); }

    private void ttsUnder20(String text, int queueMode) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The older API takes the utterance id as a parameter entry; every utterance here shares
        // the same fixed id.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        textToSpeech.speak(text, queueMode, map);
    }

    @TargetApi(21)
    private void ttsGreater21(String text, int queueMode) {
        // The id is this object's hash code as text, so it is the same for each utterance from
        // this instance.
        String utteranceId=this.hashCode() + "";
        textToSpeech.speak(text, queueMode, null, utteranceId);
    }

    private void play(String text, int queueMode){
        if (Build.VERSION.SDK_INT >= 21)
            ttsGreater21(text, queueMode);
        else
            ttsUnder20(text, queueMode);
    }

    @JavascriptInterface
    public void speech(final String text){
        try {
            // textToSpeech is assigned as soon as the constructor returns, before onInit runs, so
            // every later call takes the else branch.
            if (textToSpeech == null) {
                textToSpeech = new TextToSpeech(mainActivity.getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // On ERROR the first text is not spoken and the field is not reset.
                        if (status != TextToSpeech.ERROR) {
                            textToSpeech.setSpeechRate(1.0f);
                            play(text, TextToSpeech.QUEUE_FLUSH);
                        }
                    }
                });
            } else {
                play(text, TextToSpeech.QUEUE_ADD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
