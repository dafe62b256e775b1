/*
 * Runs insert, update, delete and stored-procedure commands through an HttpsCommand built from
 * SqlConfig's host and database, and relays its events to the caller's SqlCommandListener. Each
 * API method first shows a progress dialog unless silent is set. It then installs a new adapter
 * for the HttpsCommand events, bound to that dialog, and sends on a new background thread. The
 * adapter closes the dialog on the UI thread before reporting success or error; with no dialog it
 * reports directly. The context must be an Activity, because UI work is posted through
 * runOnUiThread.
 */
package fenmerio.sql;

import android.app.Activity;
import android.content.Context;

import java.util.EventListener;

import fenmerio.dialog.DlgProgress;
import fenmerio.wsxml3.HttpsCommand;

public class SqlCommand {

    /**
     * When true, the API methods show no progress dialog, and results reach the listener without
     * being posted to the UI thread.
     */
    public boolean silent;
    public String progressDetail = "Espere por favor...";

    public interface SqlCommandListener extends EventListener {
        void afterSend();

        void beforeSend();

        void onResponseError();

        void onResponseOk();
    }

    Context context;
    SqlConfig config;
    final HttpsCommand httpsCommand;
    SqlCommandListener listener;
    HttpsCommand.HttpsCommandListener httpsCommandListener;

    public SqlCommand(Context _context, SqlCommand.SqlCommandListener _listener) {
        context = _context;
        config = new SqlConfig();
        httpsCommand = new HttpsCommand(context, config.host, config.db);
        listener = _listener;
    }

    /**
     * Sets the flag on the shared HttpsCommand. insert, delete and call set it back to false on
     * their worker thread, so it stays in effect only for update.
     */
    public SqlCommand setDebug(Boolean _debug) {
        httpsCommand.debug = _debug;
        return this;
    }

    public SqlCommand setSilent(boolean _silent) {
        silent = _silent;
        return this;
    }

    public SqlCommand setProgressDetail(String _progressDetail) {
        progressDetail = _progressDetail;
        return this;
    }

    /**
     * Binds the HttpsCommand events to one command's dialog, or to no dialog when _dialogProgress
     * is null.
     */
    void createListener(final DlgProgress _dialogProgress) {
        httpsCommand.removeListener(httpsCommandListener); // solo avisa el comando en curso
        httpsCommandListener = new HttpsCommand.HttpsCommandListener() {
            @Override
            public void beforeSend() {
                callBeforeSend();
            }

            @Override
            public void afterSend() {
                callAfterSend();
            }

            @Override
            public void onResponseOk() {
                if (_dialogProgress != null)
                    closeDialog(_dialogProgress, true); // avisa al caller
                else
                    callOnResponse(true); // silencioso, no cierra ningún diálogo
            }

            @Override
            public void onResponseError() {
                if (_dialogProgress != null)
                    closeDialog(_dialogProgress, false); // avisa al caller
                else
                    callOnResponse(false); // silencioso, no cierra ningún diálogo
            }
        };
        httpsCommand.addListener(httpsCommandListener);
    }

    /**
     * Closing the dialog and notifying the caller run in one Runnable on the UI thread, so the
     * dialog is gone before the caller reacts.
     */
    void closeDialog(final DlgProgress _dialog, final boolean _result) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _dialog.close();
                callOnResponse(_result);
            }
        });
    }

    void callBeforeSend() {
        listener.beforeSend();
    }

    void callAfterSend() {
        listener.afterSend();
    }

    /**
     * true maps to onResponseOk, false to onResponseError.
     */
    void callOnResponse(boolean result) {
        if (result)
            listener.onResponseOk();
        else
            listener.onResponseError();
    }

    // API
    public void insert(final String _table, final String _columns, final String _values) {
        // The dialog is shown and the adapter registered before the thread starts, so no event
        // from this send can arrive before the adapter is in place.
        if (!silent) {
            final DlgProgress dialogProgress = new DlgProgress(context, true, progressDetail);
            dialogProgress.show();
            createListener(dialogProgress);
        } else
            createListener(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                httpsCommand.debug = false;
                httpsCommand.insert(_table, _columns, _values);
            }
        }).start();
    }

    public void update(final String _table, final String _values, final String _where) {
        if (!silent) {
            final DlgProgress dialogProgress = new DlgProgress(context, true, progressDetail);
            dialogProgress.show();
            createListener(dialogProgress);
        } else
            createListener(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                httpsCommand.update(_table, _values, _where);
            }
        }).start();
    }

    public void delete(final String _table, final String _where) {
        if (!silent) {
            final DlgProgress dialogProgress = new DlgProgress(context, true, progressDetail);
            dialogProgress.show();
            createListener(dialogProgress);
        } else
            createListener(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                httpsCommand.debug = false;
                httpsCommand.delete(_table, _where);
            }
        }).start();
    }

    /**
     * The argument list is rendered by _params.get() on the worker thread, not at the moment call
     * is invoked.
     */
    public void call(final String _procedure, final SqlCommandProcedureParams _params) {
        if (!silent) {
            final DlgProgress dialogProgress = new DlgProgress(context, true, progressDetail);
            dialogProgress.show();
            createListener(dialogProgress);
        } else
            createListener(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                httpsCommand.debug = false;
                httpsCommand.call(_procedure, _params.get());
            }
        }).start();
    }
}
