/*
 * Wraps ActivityFunctions for one activity with a no-op data callback, adds a confirmation dialog
 * before cancelling, and restarts the activity with its current intent.
 */
package fenmerio.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import fenmerio.dialog.DlgQuestion;

public class ActivityFunctionsPack {

    Activity activity;
    Context context;

    public ActivityFunctionsPack(Activity _activity,Context _context) {
        activity=_activity;
        context=_context;
    }
    /**
     * The intent is read before finish, so the new instance starts with the same extras.
     */
    public  void restart(){
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
    public   void finish_ok(){
        new ActivityFunctions(context,activity,new ActivityFunctionsInterface() {
            @Override
            public void onReturnData(Intent data) {

            }
        }).finish_ok();
    }
    /**
     * Passes an empty message, so the _error extra holds an empty string.
     */
    public   void finish_error(){
        new ActivityFunctions(context,activity,new ActivityFunctionsInterface() {
            @Override
            public void onReturnData(Intent data) {

            }
        }).finish_error("");
    }

    /**
     * Only the Si button finishes; No has a null listener and just closes the dialog, leaving the
     * activity open.
     */
    public  void finish_cancel(){

        new DlgQuestion(context, "Cancelar", "\u00bfDesea cancelar?",  "Si",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               finish_cancel_now();
            }
        },"No",null).show();

    }
    public  void finish_cancel_now(){
        new ActivityFunctions(context,activity,new ActivityFunctionsInterface() {
            @Override
            public void onReturnData(Intent data) {

            }
        }).finish_cancel();
    }

}
