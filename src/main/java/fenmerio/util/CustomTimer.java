/*
 * Runs a callback repeatedly on a Handler by reposting the same Runnable after each tick; enabled
 * only skips the callback, and the loop keeps running until stop.
 */
package fenmerio.util;

import android.os.Handler;

public class CustomTimer {
    public int interval;

    CustomTimerInterface events;
    private final Handler h = new Handler();
    public boolean enabled=true;

    public interface CustomTimerInterface {
        void onTimer();
    }

    public CustomTimer(CustomTimerInterface _events,int _interval, boolean _enabled) {
        events=_events;
        interval=_interval;
        enabled=_enabled;
        init();
    }

    private void init(){

        this.h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enabled){
                    events.onTimer();
                }
                // interval is read at each repost, so a changed value applies from the next tick.
                h.postDelayed(this, interval);
            }
        }, interval);

    }

    // para el temporizador: su dueño lo llama al destruirse
    public void stop(){
        h.removeCallbacksAndMessages(null);
    }
}
