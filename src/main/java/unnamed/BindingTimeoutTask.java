/*
 * Runnable that fails a binding controller with a timeout message, but only while the controller's
 * state is still 1.
 */
package unnamed;

public final class BindingTimeoutTask implements Runnable {
  public final BindingController connection;

  public BindingTimeoutTask(BindingController bindingTimeout) {
    connection = bindingTimeout;
  }

  @Override
  public final void run() {
    BindingController controller = connection;
    // The check and the fail call run under the controller's monitor, so other code that also
    // locks the controller cannot change the state between them.
    synchronized (controller) {
      if (controller.state != 1) {
        return;
      }
      controller.fail("Timed out while binding");
    }
  }
}
