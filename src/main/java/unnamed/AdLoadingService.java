/*
 * Remote service contract for loading ad responses and ad signals.
 */
package unnamed;

public interface AdLoadingService extends RemoteService {
  Object loadAdResponse(long nativeRequest, dramerex.z92 nativeJniParams);

  Object loadAdSignals(long nativeRequest, dramerex.z92 nativeJniParams);

}
