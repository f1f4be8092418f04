/*
 * Result whose code and events both come from the ResultSource that subclasses return from
 * getDelegate, read on each call.
 */
package unnamed;

public abstract class DelegatingResult extends AttestationSender {
    @Override
    public final Integer getCode() {
        return getDelegate().getCode();
    }

    public final ResultEvents getDelegateEvents() {
        return getDelegate().getEvents();
    }

    public abstract ResultSource getDelegate();
}
