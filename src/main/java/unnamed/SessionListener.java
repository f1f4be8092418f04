package unnamed;

/**
 * Listener that forwards messages of a {@link Session}.
 */
public final class SessionListener implements MessageListener {

	public final Session session;

	public SessionListener(Session session) {
		this.session = session;
	}

	/**
	 * Posts the message together with the time elapsed since the session's start time.
	 *
	 * @param message the message
	 */
	@Override
	public final void onMessage(String message) {
		Session session = this.session;
		long l = System.currentTimeMillis();
		// Calling getClass on a null session throws NullPointerException here, before any timing.
		session.getClass();
		// Measured with wall-clock time, so a system clock change shifts the result.
		long duration = l - session.startTimeMillis;

		session.dispatcher.executor.execute(new MessageTask(session, duration, message));
	}
}
