/*
 * Ends an activity and tags its own intent with an extra keyed by the activity's local class name
 * plus _ok, _error or _cancel; readResult checks a result intent for such a key.
 */
package fenmerio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityFunctions {

    Context context ;
    Activity act;
    ActivityFunctionsInterface events;

    public ActivityFunctions(Context context, Activity act, ActivityFunctionsInterface events) {
        this.context = context;
        this.act = act;
        this.events=events;
    }

    /**
     * onReturnData runs before setResult, so the callback can add extras to the returned intent;
     * all three finish methods use RESULT_OK, so callers tell outcomes apart only by the extra
     * key.
     */
    public void finish_ok(){

        Intent intent = act.getIntent();
        Log.w("finish_ok",act.getLocalClassName()+"_ok");
        intent.putExtra(act.getLocalClassName()+"_ok","1");
        events.onReturnData(intent);
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();

    }

    public void finish_error(String _msg){

        Intent intent = act.getIntent();
        Log.w("finish_error",act.getLocalClassName()+"_error");
        intent.putExtra(act.getLocalClassName()+"_error",_msg);
        events.onReturnData(intent);
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();

    }

    public void finish_cancel(){

        Intent intent = act.getIntent();
        Log.w("finish_cancel",act.getLocalClassName()+"_cancel");
        intent.putExtra(act.getLocalClassName()+"_cancel","1");
        events.onReturnData(intent);
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();

    }

    /**
     * Example: packageName Login and returnValue ok test for the key vemart.LoginActivity_ok.
     */
    public boolean readResult(Intent resultData, String packageName, String returnValue){
        boolean ok = resultData.getExtras().containsKey("vemart."+packageName+"Activity_"+returnValue);
        return ok;
    }

}
