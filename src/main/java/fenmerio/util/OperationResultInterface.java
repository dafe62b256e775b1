/*
 * Reports an operation's outcome: string values, or an error code and message.
 */
package fenmerio.util;

import java.util.ArrayList;

public interface OperationResultInterface {
    public void onSuccess(ArrayList<String> _values);
    public void onError(int _code, String _message);
}
