/*
 * Returns the device's ANDROID_ID setting, which SqlTransaction uses to key its rows.
 */
package fenmerio.util;

import android.content.Context;
import android.provider.Settings;

public class SelfDevice {

    Context context;

    public SelfDevice(Context context) {
        this.context=context;
    }

    public String id(){
        return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

}
