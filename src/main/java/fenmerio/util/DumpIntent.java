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

            Set<String> test = extras.keySet();
            Iterator<String> myIterator = test.iterator();

            Log.e(_tag,"===== VALORES =========");
            while (myIterator.hasNext()) {
                String MyKey = (String)myIterator.next();
                Log.e(_tag,"["+MyKey+"="+extras.get(MyKey)+"]");
            }
            Log.e(_tag,"====================");
        }

    }


}
