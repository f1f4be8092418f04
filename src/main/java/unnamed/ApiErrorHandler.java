/*
 * Turns any thrown error into a status code, an error code and a user message, then logs the
 * throwable. handleException picks these by the error's type: only ServerErrorException supplies
 * its own server message, the other API errors use the localized network-or-server string, and
 * errors outside the API hierarchy get codes 0 and 0. handleApiError then asks the current
 * activity to log in on HTTP 401 and shows a short toast only for error code 90000.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.navercorp.nng.android.sdk.api.exception.ApiCallException;
import com.navercorp.nng.android.sdk.api.exception.NetworkDisconnectedException;
import com.navercorp.nng.android.sdk.api.exception.ServerErrorException;

public class ApiErrorHandler {
    public final TagLogger logger = new TagLogger("ApiCallExceptionHandler");

    public final void handleException(Throwable e) {
        String logMessage = e.getMessage();
        String defaultMessage = AppState.getAppContext().getResources().getString(com.veldevik.games.dv.R.string.error_network_or_server);
        defaultMessage.getClass();
        ApiCallException apiCallException;
        // The two subclass checks come before the general ApiCallException branch; otherwise both
        // would land there and a server error would lose its own message.
        if (e instanceof NetworkDisconnectedException) {
            apiCallException = (NetworkDisconnectedException) e;
            handleApiError(apiCallException.getStatusCode(), apiCallException.getErrorCode(), defaultMessage);
        } else if (e instanceof ServerErrorException) {
            ApiCallException serverErrorException = (ServerErrorException) e;
            handleApiError(serverErrorException.getStatusCode(), serverErrorException.getErrorCode(), serverErrorException.getErrorMessage());
        } else if (!(e instanceof ApiCallException)) {
            handleApiError(0, 0, defaultMessage);
        } else {
            apiCallException = (ApiCallException) e;
            handleApiError(apiCallException.getStatusCode(), apiCallException.getErrorCode(), defaultMessage);
        }
        // Log.e gets the text "null" when the throwable has no message.
        String message = logMessage == null ? "null" : logMessage;
        Log.e(this.logger.tag, message, e);
    }

    public void handleApiError(int statusCode, int errorCode, String message) {
        message.getClass();
        if (statusCode == 401) {
            Activity activity = ActivityHolder.activity;
            // Login is requested only while an activity is held, and the callback ignores its
            // result; with no activity a 401 does nothing here.
            if (activity != null) {
                LoginUtils.requireLogin(activity, ok -> kotlin.Unit.INSTANCE);
            }
        }
        // The toast check is separate from the 401 check, so one response can trigger both login
        // and a toast.
        if (90000 == errorCode) {
            android.widget.Toast.makeText(AppState.getAppContext(), message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
