/*
 * Reads rows through an HttpsQuery built from SqlConfig, shows an optional progress dialog while
 * loading, and exposes the result with record navigation and typed field readers. open, or call
 * for a stored procedure, installs an HttpsQuery listener tied to the dialog and fetches on a
 * background thread. When not silent, both steps wait until the dialog is shown. HttpsQuery events
 * drive the dialog's progress bar and end in onOpen, onQueryWithoutResults or an error alert whose
 * button restarts the app. The context must be an Activity.
 */
package fenmerio.sql;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.EventListener;

import fenmerio.dialog.DlgAlert;
import fenmerio.dialog.DlgProgress;
import fenmerio.util.SelfApp;
import fenmerio.wsxml3.HttpsQuery;

public class SqlQuery {
    /**
     * The limit value that call passes to open.
     */
    public static final int SQLQUERY_NO_LIMIT = 0;

    public interface SqlQueryListener extends EventListener {
        void onOpen(SqlQuery query);

        void onQueryWithoutResults();
    }

    Context context;
    SqlConfig config;
    final HttpsQuery httpsQuery;
    public SqlQueryListener listener;

    public String progressDetail = "Solicitando datos al servidor...";
    private boolean silent = false;

    /**
     * Copied to HttpsQuery.debug on the worker thread just before each open.
     */
    public boolean debug_query = false;

    public SqlQuery(Context _context, SqlQueryListener _listener) {
        context = _context;
        config = new SqlConfig();
        httpsQuery = new HttpsQuery(context, config.host, config.db);
        listener = _listener;
    }

    public SqlQuery setProgressDetail(String _progressDetail) {
        progressDetail = _progressDetail;
        return this;
    }

    public SqlQuery setSilent(boolean _silent) {
        silent = _silent;
        return this;
    }

    void createListener(final DlgProgress _dialogProgress) {
        // Captured when the adapter is built. For stored procedures, the record count and loading
        // position are not pushed to the dialog.
        final boolean isStoredProcedure = httpsQuery.callStoredProcedure;
        httpsQueryListener = new HttpsQuery.HttpsQueryListener() {

            @Override
            public void onLoading(int _recordNumber, int _recordsCount) {
                if (!isStoredProcedure && _dialogProgress != null)
                    _dialogProgress.setProgress(_recordNumber);
            }

            @Override
            public void onOpen() {
                callOnOpen(_dialogProgress);
            }

            @Override
            public void onGetRecordsCount(int _recordsCount) {
                if (!isStoredProcedure && _dialogProgress != null)
                    _dialogProgress.setMax(_recordsCount);
            }

            @Override
            public void onQueryWithoutResults() {
                callOnQueryWithoutResults(_dialogProgress);
            }

            @Override
            public void onQueryError(String _errorDescription) {
                showQueryError(_dialogProgress, _errorDescription);
            }
        };
        httpsQuery.addListener(httpsQueryListener);
    }

    /**
     * Runs on the UI thread. It closes the progress dialog if there is one, then shows the error
     * text in an alert; the alert's button restarts the app through SelfApp.
     */
    void showQueryError(final DlgProgress _dialogProgress, final String _errorDescription) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_dialogProgress != null)
                    _dialogProgress.close();
                new DlgAlert(context,
                        "Error en consulta de base de datos",
                        _errorDescription,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SelfApp app = new SelfApp(context);
                                app.restart((Activity) context);
                            }
                        }
                ).show();
            }
        });
    }

    /**
     * With a dialog, onOpen is deferred to the dialog's dismiss listener, so the caller runs only
     * after the progress dialog has gone. Without a dialog, onOpen runs directly on the thread
     * that raised the HttpsQuery event.
     */
    void callOnOpen(final DlgProgress _dialogProgress) {
        if (_dialogProgress != null) {
            final SqlQuery parentQuery = this;
            _dialogProgress.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onOpen(parentQuery);
                }
            });
            _dialogProgress.dialog.dismiss();
        } else
            listener.onOpen(this);
    }

    /**
     * Posted to the UI thread. With a dialog, the caller is notified from the dialog's dismiss
     * listener, which is set before close() is called.
     */
    void callOnQueryWithoutResults(final DlgProgress _dialogProgress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_dialogProgress != null) {
                    _dialogProgress.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            listener.onQueryWithoutResults();
                        }
                    });
                    _dialogProgress.close();
                } else
                    listener.onQueryWithoutResults();
            }
        });
    }

    // API
    HttpsQuery.HttpsQueryListener httpsQueryListener;

    /**
     * Builds name(args) from the procedure name and the raw argument text, e.g. call("p", "'x',5")
     * opens p('x',5), and a null _params gives p(). The flag is set before open so that the dialog
     * and the listener see it.
     */
    public void call(final String _procedure, final String _params) {
        httpsQuery.callStoredProcedure = true;
        open("", _procedure + "(" + (_params == null ? "" : _params) + ")", null, SQLQUERY_NO_LIMIT);
    }

    public void open(final String _fields, final String _table, final String _filter, final int _limit) {
        if (!silent) {
            // The second DlgProgress argument is true for a stored procedure or a single-row
            // limit. Listener setup and the fetch wait for onShow, so loading starts only after
            // the dialog is on screen.
            final DlgProgress dialogProgress = new DlgProgress(context, (httpsQuery.callStoredProcedure || _limit == 1), progressDetail);
            dialogProgress.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    createListener(dialogProgress);
                    open_now(_fields, _table, _filter, _limit);
                }
            });
            dialogProgress.show();
        } else {
            createListener(null);
            open_now(_fields, _table, _filter, _limit);
        }
    }

    private void open_now(final String _fields, final String _table, final String _filter, final int _limit) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpsQuery.debug = debug_query;
                // A null filter becomes the condition 1, so the query is unfiltered.
                httpsQuery.open(_fields, _table, _filter == null ? "1" : _filter, _limit);
            }
        }).start();
    }

    public void moveFirst() {
        this.httpsQuery.moveFirst();
    }

    public void moveLast() {
        this.httpsQuery.moveLast();
    }

    public void moveNext() {
        this.httpsQuery.moveNext();
    }

    public void moveBack() {
        this.httpsQuery.moveBack();
    }

    /**
     * Unlike the typed readers below, this passes any HttpsQuery exception on to the caller.
     */
    public String value(final String _fieldName) {
        return (this.httpsQuery.value(_fieldName));
    }

    /**
     * Returns "" instead of passing on any exception from HttpsQuery.
     */
    public String stringValue(final String _fieldName) {
        try {
            return (this.httpsQuery.value(_fieldName));
        } catch (Exception ex) {
            return ("");
        }
    }

    public float floatValue(final String _fieldName) {
        try {
            return (Float.parseFloat(this.httpsQuery.value(_fieldName)));
        } catch (Exception ex) {
            return (0);
        }
    }

    public long longValue(final String _fieldName) {
        try {
            return (Long.parseLong(this.httpsQuery.value(_fieldName)));
        } catch (Exception ex) {
            return (0);
        }
    }

    /**
     * Missing fields and unparsable text give 0. Integer.parseInt rejects decimals, so "12.5"
     * gives 0 here, whereas SqlTableRecord's getIntegerValue gives 12.
     */
    public int intValue(final String _fieldName) {
        try {
            return (Integer.parseInt(this.httpsQuery.value(_fieldName)));
        } catch (Exception ex) {
            return (0);
        }
    }

    public int getRecordsCount() {
        return (this.httpsQuery.getRecordsCount());
    }

    public int getColumnsCount() {
        return (this.httpsQuery.getColumnsCount());
    }

    public String getFieldName(final int _index) {
        return (this.httpsQuery.getFieldName(_index));
    }

    public int getRecordNumber() {
        return (this.httpsQuery.getRecordNumber());
    }

    /**
     * EOF and BOF read HttpsQuery's flags directly, so they reflect the cursor after the last move
     * call.
     */
    public boolean EOF() {
        return (this.httpsQuery.EOF);
    }

    public boolean BOF() {
        return (this.httpsQuery.BOF);
    }
}
