package unnamed;

public final class RequestDispatchTask extends BaseTask {
  public final QueuedRequest request;
  public final RequestQueue owner;

  public RequestDispatchTask(RequestQueue owner, QueuedRequest request) {
    this.owner = owner;
    this.request = request;
  }

  @Override
  public final void run() {
    boolean isListening;
    RequestQueue queue = owner;
    synchronized (queue) {
      isListening = queue.listening;
      // Otherwise keep it pending, under the same lock as the flag.
      if (!isListening) {
        queue.pending.add(request);
      }
    }

    // Run the request at once while the owner is listening.
    if (isListening) {
      request.execute();
    }
  }
}
