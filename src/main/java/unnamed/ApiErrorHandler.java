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
        String string = AppState.getAppContext().getResources().getString(com.veldevik.games.dv.R.string.error_network_or_server);
        string.getClass();
        ApiCallException apiCallException;
        if (e instanceof NetworkDisconnectedException) {
            apiCallException = (NetworkDisconnectedException) e;
            handleApiError(apiCallException.getStatusCode(), apiCallException.getErrorCode(), string);
        } else if (e instanceof ServerErrorException) {
            ApiCallException serverErrorException = (ServerErrorException) e;
            handleApiError(serverErrorException.getStatusCode(), serverErrorException.getErrorCode(), serverErrorException.getErrorMessage());
        } else if (!(e instanceof ApiCallException)) {
            handleApiError(0, 0, string);
        } else {
            apiCallException = (ApiCallException) e;
            handleApiError(apiCallException.getStatusCode(), apiCallException.getErrorCode(), string);
        }
        String message = logMessage == null ? "null" : logMessage;
        Log.e(this.logger.tag, message, e);
    }

    public void handleApiError(int i, int i2, String str) {
        str.getClass();
        if (i == 401) {
            Activity activity = ActivityHolder.activity;
            if (activity != null) {
                LoginUtils.requireLogin(activity, ok -> kotlin.Unit.INSTANCE);
            }
        }
        if (90000 == i2) {
            android.widget.Toast.makeText(AppState.getAppContext(), str, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
