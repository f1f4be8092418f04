/*
 * Sends each session event through a transport fetched from the provider on every call, encoded as
 * JSON with a JsonTransformer at default priority, passing a new TransportCallback.
 */
package unnamed

internal class SessionEventSender(val transportProvider: Provider<TransportFactory>) :
    EventTransport {

    override fun send(sessionEvent: SessionEvent) {
        transportProvider
            .get()
            .getTransport(
                "FIREBASE_APPQUALITY_SESSION",
                Encoding("json"),
                JsonTransformer()
            )
            .send(
                TransportMessage(
                    sessionEvent,
                    Priority.DEFAULT,
                    null
                ),
                TransportCallback()
            )
    }
}
