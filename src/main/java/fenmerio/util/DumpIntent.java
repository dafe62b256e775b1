/*
 * Logs every extra of an intent as key=value lines at error level between two banner lines, and
 * logs nothing when the intent has no extras.
 */
package fenmerio.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

public class DumpIntent {

    public static void dump(String _tag,Intent intent){


        Bundle extras = intent.getExtras();
        if (extras != null) {

            Set<String> keys = extras.keySet();
            Iterator<String> iterator = keys.iterator();

            Log.e(_tag,"===== VALORES =========");
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values of any type are turned into text by string concatenation, so a null value
                // shows as null.
                Log.e(_tag,"["+key+"="+extras.get(key)+"]");
            }
            Log.e(_tag,"====================");
        }

    }


}
