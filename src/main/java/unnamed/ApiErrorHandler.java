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
        ResourceScope resourceScope = ResourceRegistry.current;
        String string = AppContextProvider.get().getResources().getString(R.string.error_network_or_server);
        string.getClass();
        ApiCallException apiCallException;
        if (e instanceof NetworkDisconnectedException) {
            apiCallException = (NetworkDisconnectedException) e;
            handleApiError(apiCallException.a, apiCallException.b, string);
        } else if (e instanceof ServerErrorException) {
            ApiCallException serverErrorException = (ServerErrorException) e;
            handleApiError(serverErrorException.a, serverErrorException.b, serverErrorException.c);
        } else if (!(e instanceof ApiCallException)) {
            handleApiError(0, 0, string);
        } else {
            apiCallException = (ApiCallException) e;
            handleApiError(apiCallException.a, apiCallException.b, string);
        }
        String message = logMessage == null ? "null" : logMessage;
        Log.e(this.logger.tag, message, e);
    }

    public void handleApiError(int i, int i2, String str) {
        str.getClass();
        if (i == 401) {
            Activity activity = ActivityHolder.activity;
            if (activity != null) {
                DialogHelper.show(activity);
            }
        }
        for (int i3 : ErrorCodes.getCodes(1)) {
            if (i3 != 1) {
                throw null;
            }
            if (90000 == i2) {
                ToastHelper.show(str);
                return;
            }
        }
    }
}
