/*
 * Response listener with two roles chosen by constructor: the no-arg form stores a list of path
 * trims for applyPathTrims, and the other form stores a RequestState for the response callbacks.
 * On a 2xx code it logs, posts each item's payload to the session dispatcher on the main handler
 * and runs a response task. A 403 notifies each pending listener, other codes are logged, and
 * failures and every non-2xx code end with an error task.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

public final class HttpResponseHandler implements ResponseListener {
   // Holds either a list of path trims or the request state, depending on the constructor used.
   public final Object requestState;

   public HttpResponseHandler() {
      this.requestState = new ArrayList();
   }

   public HttpResponseHandler(final RequestState requestState) {
      this.requestState = requestState;
   }

   /**
    * Works only after the no-arg constructor; with a RequestState stored, the ArrayList cast
    * fails. Trims are applied from last to first, and null or hidden trims are skipped.
    */
   public void applyPathTrims(final Path path) {
      ArrayList trims = (ArrayList)this.requestState;

      for(int i = trims.size() - 1; i >= 0; --i) {
         PathTrim trim = (PathTrim)trims.get(i);
         PathMeasure measure = PathUtils.measure;
         if (trim != null && !trim.hidden) {
            // Start and end are divided by 100 and the offset by 360; for example start 25, end 75
            // and offset 90 become 0.25, 0.75 and 0.25.
            float start = trim.start.getValue() / 100.0F;
            float end = trim.end.getValue() / 100.0F;
            float offset = trim.offset.getValue() / 360.0F;
            PathUtils.trimPath(path, start, end, offset);
         }
      }

   }

   @Override
   public void onFailure(final Response response, final String message) {
      TaskExecutor.execute(new FailureTask(this));
   }

   @Override
   public void onResponse(final Response response) {
      ResponseBody body = response.body;
      int code = body.code;
      String content = (String)body.content;
      // Codes 200 through 299 count as success and return early, so ErrorTask runs only for 403
      // and for other codes.
      if (code >= 200 && code <= 299) {
         String tag = StringFog.decrypt("", "");
         AppLogger.logEvent(tag, tag, StringFog.decrypt("", ""), ((RequestState)this.requestState).key, true);

         for (RequestItem item : (ArrayList<RequestItem>)((RequestState)this.requestState).items) {
            Dispatcher dispatcher = ((RequestState)this.requestState).session.dispatcher;
            PayloadType payload = item.payload;
            dispatcher.getClass();
            // Each payload is posted to the main handler instead of being dispatched on the
            // callback's thread.
            MainHandler.get().post(new DispatchTask(dispatcher, payload));
         }

         TaskExecutor.execute(new ResponseTask(this, response));
         return;
      } else if (code == 403) {
         Session session = ((RequestState)this.requestState).session;
         // The pending list is walked while holding the session's lock.
         synchronized(session) {
            for (PendingRequestListener listener : (ArrayList<PendingRequestListener>)((RequestState)this.requestState).session.pending) {
               TaskExecutor.execute(new NotifyTask(listener));
            }
         }
      } else {
         AppLogger.logError(StringFog.decrypt("", ""), StringFog.decrypt("", "") + code + " " + content);
      }

      TaskExecutor.execute(new ErrorTask(this));
   }
}
