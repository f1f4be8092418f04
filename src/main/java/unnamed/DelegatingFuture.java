/*
 * Future whose methods all forward to the delegate held by DelegatingListenableFuture.Simple, so
 * results, cancellation, completion state and timeouts all come from that wrapped future.
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class DelegatingFuture<V> extends BaseFuture implements Future<V> {
   /**
    * Each method first casts this to DelegatingListenableFuture.Simple, so only instances of that
    * subclass can use them; any other subclass gets a ClassCastException.
    */
   @Override
   public boolean cancel(boolean mayInterruptIfRunning) {
      return ((DelegatingListenableFuture.Simple) this).delegate.cancel(mayInterruptIfRunning);
   }

   @Override
   public final V get() throws InterruptedException, ExecutionException {
      return (V)((DelegatingListenableFuture.Simple) this).delegate.get();
   }

   @Override
   public final boolean isCancelled() {
      return ((DelegatingListenableFuture.Simple) this).delegate.isCancelled();
   }

   @Override
   public final boolean isDone() {
      return ((DelegatingListenableFuture.Simple) this).delegate.isDone();
   }

   @Override
   public final V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      return (V)((DelegatingListenableFuture.Simple) this).delegate.get(timeout, unit);
   }
}
