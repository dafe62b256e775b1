/*
 * Handles session prompts for the page: confirming exit from the app and offering to save the
 * login. The saved user and password live in two files, session.u and session.s, under the
 * FenmerioFolder path. loginChanged compares against them, save_login writes them and
 * loadSavedLogin sends them back to the page. After askIfSaveLogin, each button choice, and the
 * no-prompt case, ends with a call to document.session.loginIsOk().
 */
package fenmerio.nettuno.WebAppInterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import fenmerio.nettuno.MainActivity;
import fenmerio.util.FenmerioFolder;
import fenmerio.util.SimpleFile;

public class nttAndroidSession extends WebAppInterface {
    public nttAndroidSession(MainActivity activity){ super(activity); }

    @JavascriptInterface
    public void logout(){
        // Only the positive button finishes the activity; No passes a null listener, so that
        // button just closes the dialog.
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Salir")
                .setMessage("¿Desea cerrar nettuno?")
                .setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }})
                .setNegativeButton("No", null)
                .show();

    }

    @JavascriptInterface
    public void askIfSaveLogin(final String user, final String password){
        // If the values match the saved ones there is no prompt, and the page is told at once that
        // the login is fine.
        if(loginChanged(user,password)){
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Inicio de sesión")
                    .setMessage("¿Desea guardar los datos de inicio de sesión?")
                    .setPositiveButton("Si",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            save_login(user,password);
                        }})
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            eval("document.session.loginIsOk()");
                        }})
                    .show();
        } else {
            eval("document.session.loginIsOk()");
        }
    }

    /**
     * Returns true when the given pair differs from the saved one. If either file is missing, both
     * saved values stay empty, so any non-empty user or password counts as changed, while an empty
     * pair counts as unchanged.
     */
    private boolean loginChanged(String user, String password){
        String saved_user = "";
        String saved_password = "";
        SimpleFile sfUser = new SimpleFile(new FenmerioFolder().path, "session.u");
        SimpleFile sfPassword = new SimpleFile(new FenmerioFolder().path, "session.s");

        try{
            if(sfUser.exists() && sfPassword.exists()) {
                saved_user = sfUser.read(true);
                saved_password = sfPassword.read(true);
            }
            return !saved_user.equals(user) || !saved_password.equals(password);
        }catch (Exception e){
            e.printStackTrace();
            // If a read throws, the saved password is treated as empty. saved_user holds whatever
            // was read before the failure, which is empty if the user file failed.
            return !saved_user.equals(user) || !"".equals(password);
        }
        catch (Throwable e)
        {
            // Errors that are not Exceptions get the same comparison but no stack trace.
            return !saved_user.equals(user) || !"".equals(password);
        }
    }

    @JavascriptInterface
    public void loadSavedLogin(){
        SimpleFile sfUser = new SimpleFile(new FenmerioFolder().path, "session.u");
        SimpleFile sfPassword = new SimpleFile(new FenmerioFolder().path, "session.s");

        try{
            // If either file is missing, nothing is sent to the page.
            if(sfUser.exists() && sfPassword.exists()){
                // Both values are escaped because they are placed inside single-quoted JavaScript
                // literals; a password it's becomes 'it\'s'.
                eval("document.session.setSavedLogin('" + escapeJs(sfUser.read(true)) + "','" + escapeJs(sfPassword.read(true)) + "')");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // escapa el texto para incluirlo dentro de una cadena javascript entre comillas simples
    private static String escapeJs(String text){
        // A null value becomes the text null inside the quotes, so the page receives the string
        // "null", not a JavaScript null.
        if(text == null){
            return "null";
        }
        // The backslash is replaced first; done later, it would double the backslashes the other
        // replacements add. U+2028 and U+2029 are escaped because they end a line inside
        // JavaScript string literals in older engines.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void save_login(String user, String password){
        SimpleFile sfUser = new SimpleFile(new FenmerioFolder().path, "session.u");
        SimpleFile sfPassword = new SimpleFile(new FenmerioFolder().path, "session.s");

        try{
            sfUser.write(false, user);
            sfPassword.write(false, password);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // The finally block tells the page the login is fine even when a write fails, so the
            // page's flow goes on either way.
            eval("document.session.loginIsOk()");
        }
    }
}
