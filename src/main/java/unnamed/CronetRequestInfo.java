/*
 * Holds the outcome of a finished Cronet request. The constructor stores the URL, annotations,
 * metrics, finish reason, and the optional response info and exception in final fields. Each
 * getter returns its field unchanged, except that missing annotations become an empty list.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;

import org.chromium.net.CronetException;
import org.chromium.net.RequestFinishedInfo;
import org.chromium.net.UrlResponseInfo;

/** Implementation of {@code RequestFinishedInfo}. */
public class CronetRequestInfo extends RequestFinishedInfo {

  public final String url;
  public final Collection<Object> annotations;
  public final CronetMetrics metrics;
  public final int finishedReason;
  @Nullable public final UrlResponseInfo responseInfo;
  @Nullable public final CronetException exception;

  public CronetRequestInfo(
      String url,
      Collection<Object> annotations,
      CronetMetrics metrics,
      int finishedReason,
      @Nullable UrlResponseInfo responseInfo,
      @Nullable CronetException exception) {
    this.url = url;
    this.annotations = annotations;
    this.metrics = metrics;
    this.finishedReason = finishedReason;
    this.responseInfo = responseInfo;
    this.exception = exception;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public Collection<Object> getAnnotations() {
    // A null annotations collection passed to the constructor is reported as an immutable empty
    // list, so callers can iterate without checking for null.
    return annotations != null ? annotations : Collections.emptyList();
  }

  @Override
  public Metrics getMetrics() {
    // The stored CronetMetrics is returned as the base Metrics type that RequestFinishedInfo
    // declares.
    return metrics;
  }

  @Override
  public int getFinishedReason() {
    return finishedReason;
  }

  @Override
  @Nullable
  public UrlResponseInfo getResponseInfo() {
    return responseInfo;
  }

  @Override
  @Nullable
  public CronetException getException() {
    return exception;
  }
}
