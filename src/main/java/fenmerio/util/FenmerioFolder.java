/*
 * Ensures a fenmerio directory exists at the root of external storage, and checks the
 * write-storage permission, requesting it when absent. The path field is set before the
 * constructor body runs, so check can use it.
 */
package fenmerio.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import java.io.File;

import fenmerio.dialog.DlgAlert;

public class FenmerioFolder {


    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public String path = Environment.getExternalStorageDirectory().getPath() + "/fenmerio";


    public void grantAccess(Context context,final YesNoInterface _result) {
        // The context must be an Activity, since the cast and the permission request need one.
        final Activity activity=(Activity)context;

        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When the permission is missing, the restart alert and the system permission prompt are
        // shown together; onNo fires only when the alert is confirmed, and the request's answer,
        // under code 1, goes to the activity's permission-result callback.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            new DlgAlert(context, "Reiniciar", "Es necesario reiniciar la aplicaci\u00f3n", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    _result.onNo(null);
                }
            }).show();
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }else {
            _result.onYes(null);
        }

    }

    public FenmerioFolder() {
        check();
    }

    private void check() {
        File f = new File(path);
        if (!f.exists()) {
            // Creates only this last directory level, and its result is ignored.
            f.mkdir();
        }
    }

}
