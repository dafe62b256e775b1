/*
 * Records a per-device transaction marker in the wsxml_sql_transactions table through SqlCommand.
 * beginTrans inserts a row with status OPENED. commitTrans updates the row matching this device
 * and id. rollBackTrans deletes every OPENED row of the device. Each call is asynchronous and
 * reports back only through its callback interface, so commitTrans finds its row only after the
 * insert from beginTrans has succeeded.
 */
package fenmerio.sql;

import android.content.Context;

import java.util.UUID;

import fenmerio.util.OperationResultInterface;
import fenmerio.util.SelfDevice;

public class SqlTransaction {

    Context context;
    /**
     * Random UUID made once per instance; commitTrans matches on it, so begin and commit must be
     * called on the same object.
     */
    public String id;
    public boolean silent;

    /**
     * Returns this so it can be chained before a call; the flag is handed to each SqlCommand's
     * setSilent.
     */
    public SqlTransaction  setSilent(boolean silent){
        this.silent=silent;
        return this;
    }
    public SqlTransaction(final Context context) {
        this.context = context;
        id= UUID.randomUUID().toString();
    }

    /**
     * Inserts device id, this id and the literal 'OPENED' in the column order
     * iddev_trn,id_trn,status_trn, then forwards the insert's success or error to events.
     */
    public void beginTrans( final SqlTransactionBeginInterface events) {
        new SqlCommand(context, new SqlCommand.SqlCommandListener() {
            @Override
            public void beforeSend() {

            }

            @Override
            public void afterSend() {

            }

            @Override
            public void onResponseOk() {
                events.onBeginTransSuccess();
            }

            @Override
            public void onResponseError() {
                events.onBeginTransError();
            }
        }).setSilent(silent).insert("wsxml_sql_transactions",
                "iddev_trn,id_trn,status_trn",
                SqlLib.addSlashes(new SelfDevice(context).id()) + "," +
                        SqlLib.addSlashes(id)  +"," +
                        "'"+ "OPENED"+"'"
        );

    }

    public interface SqlTransactionBeginInterface {
        void onBeginTransSuccess();

        void onBeginTransError();
    }

    /**
     * Filters by both device id and this instance's id, and passes "COMMIT" as the update
     * argument; the outcome goes to events.
     */
    public void commitTrans(final SqlTransactionCommitInterface events) {
        new SqlCommand(context, new SqlCommand.SqlCommandListener() {
            @Override
            public void beforeSend() {

            }

            @Override
            public void afterSend() {

            }

            @Override
            public void onResponseOk() {
                events.onCommitTransSuccess();
            }

            @Override
            public void onResponseError() {
                events.onCommitTransError();
            }
        }).setSilent(silent).update("wsxml_sql_transactions", "COMMIT", "iddev_trn="+
                SqlLib.addSlashes(new SelfDevice(context).id())+" AND id_trn="+SqlLib.addSlashes(id)  );
    }
    public interface SqlTransactionCommitInterface {
        void onCommitTransSuccess();

        void onCommitTransError();
    }

    /**
     * Deletes by device and status only, not by id, so every OPENED row this device left behind is
     * removed, including rows from other instances.
     */
    public void rollBackTrans(final SqlTransactionRollBackInterface events) {
        new SqlCommand(context, new SqlCommand.SqlCommandListener() {
            @Override
            public void beforeSend() {

            }

            @Override
            public void afterSend() {

            }

            @Override
            public void onResponseOk() {
                events.onRollBackTransSuccess();
            }

            @Override
            public void onResponseError() {
                events.onRollBackTransError();
            }
        }).setSilent(silent).delete("wsxml_sql_transactions",
                        "iddev_trn="+SqlLib.addSlashes(new SelfDevice(context).id())
                        +" AND status_trn='OPENED'");




    }
    public interface SqlTransactionRollBackInterface {
        void onRollBackTransSuccess();

        void onRollBackTransError();
    }

    /**
     * Ignores this instance: it builds a new SqlTransaction from _context, whose silent flag is
     * false, then reports success with null values or error code -1.
     */
    public void cancelAllTransactionOnStartApp(Context _context,final OperationResultInterface _result){
        new SqlTransaction(_context).rollBackTrans(new SqlTransactionRollBackInterface() {
            @Override
            public void onRollBackTransSuccess() {
                _result.onSuccess(null);
            }

            @Override
            public void onRollBackTransError() {
                _result.onError(-1,"Fallo al cancelar transacciones abortadas");
            }
        });
    }


}
