/*
 * Fans the stored entries out as asynchronous work: each of the five dispatch methods pairs an
 * empty map with the entries map held by the base class, posts one message through the event bus
 * for each entry of the first map, and launches one coroutine in the base scope for each entry of
 * the second. The methods differ only in the event and coroutine classes built per entry and in
 * the extra value forwarded: a caller map, a context, a listener, or nothing. All read the same
 * shared scope, entries and eventBus, and none waits for what it starts.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

public final class MapEntryDispatcher
        extends MuteDispatcherBase
        implements ClientCallbacks,
                EntryValue {
    /**
     * Forwards the caller's map to every per-entry event; with the first map empty, each stored
     * entry becomes one launched xi1 coroutine.
     */
    @Override
    public final Object dispatchMapEntries(Map map, Continuation $completion) {
        // The first slot is an empty map, so the bus loop below runs zero times and every stored
        // entry goes to the coroutine loop; a stored map with three keys gives three launches.
        Map<String, ?> async = MapsKt.emptyMap();
        // Unchecked cast: a key that isn't a String or a value that isn't an EntryValue fails with
        // ClassCastException only when a loop reads it.
        Map<String, ?> lateinit = (Map<String, ?>) this.entries;
        Pair<Map<String, EntryValue>, Map<String, EntryValue>> pair =
                new Pair<Map<String, EntryValue>, Map<String, EntryValue>>((Map<String, EntryValue>) async,
                        (Map<String, EntryValue>) lateinit);
        Map<String, EntryValue> first = pair.component1();
        Map<String, EntryValue> second = pair.component2();
        // An empty first map skips the iterator entirely; otherwise each entry becomes one message
        // posted through the bus's b.q.
        if (!first.isEmpty()) {
            Iterator iterator = first.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String worldId = (String) entry.getKey();
                EntryValue value = (EntryValue) entry.getValue();
                dramerex.ub3 eventBus = (dramerex.ub3) this.eventBus;
                dramerex.wi1 message = new dramerex.wi1(worldId, value, null, map);
                eventBus.b.q(message);
            }
        }
        Iterator iterator = second.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String sessionId = (String) entry.getKey();
            EntryValue value = (EntryValue) entry.getValue();
            // The scope is read and cast again for each entry; the coroutine body is wrapped in
            // f12 and launched with EmptyCoroutineContext, which adds no context elements of its
            // own.
            CoroutineScope coroutineScope = (CoroutineScope) this.scope;
            dramerex.xi1 mapEventCoroutine = new dramerex.xi1(sessionId, value, null, map);
            EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
            CoroutineBuilders.launch$default(coroutineScope, emptyCoroutineContext, null,
                    new dramerex.f12(mapEventCoroutine, null), 2);
        }
        // Returns right after the launch calls; nothing here waits on the coroutines or the posted
        // messages.
        return Unit.INSTANCE;
    }

    /**
     * Same flow with no forwarded value: entries become yi1 bus events or qy1 coroutines.
     */
    @Override
    public final Object dispatchSecondMap(Continuation $completion) {
        Map<String, ?> async = MapsKt.emptyMap();
        Map<String, ?> lateinit = (Map<String, ?>) this.entries;
        Pair<Map<String, EntryValue>, Map<String, EntryValue>> pair =
                new Pair<Map<String, EntryValue>, Map<String, EntryValue>>((Map<String, EntryValue>) async,
                        (Map<String, EntryValue>) lateinit);
        Map<String, EntryValue> first = pair.component1();
        Map<String, EntryValue> second = pair.component2();
        if (!first.isEmpty()) {
            Iterator iterator = first.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String sessionId = (String) entry.getKey();
                EntryValue value = (EntryValue) entry.getValue();
                dramerex.ub3 eventBus = (dramerex.ub3) this.eventBus;
                dramerex.yi1 event = new dramerex.yi1(sessionId, value, null);
                eventBus.b.q(event);
            }
        }
        Iterator iterator = second.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String sessionId = (String) entry.getKey();
            EntryValue value = (EntryValue) entry.getValue();
            CoroutineScope coroutineScope = (CoroutineScope) this.scope;
            dramerex.qy1 entryCoroutineEvent = new dramerex.qy1(sessionId, value, null, 2);
            EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
            CoroutineBuilders.launch$default(coroutineScope, emptyCoroutineContext, null,
                    new dramerex.f12(entryCoroutineEvent, null), 2);
        }
        return Unit.INSTANCE;
    }

    /**
     * Non-suspending variant that returns Unit directly; entries become cj1 bus messages or dj1
     * coroutines.
     */
    @Override
    public final Unit dispatchAllMaps() {
        Map<String, ?> async = MapsKt.emptyMap();
        Map<String, ?> lateinit = (Map<String, ?>) this.entries;
        Pair<Map<String, EntryValue>, Map<String, EntryValue>> pair =
                new Pair<Map<String, EntryValue>, Map<String, EntryValue>>((Map<String, EntryValue>) async,
                        (Map<String, EntryValue>) lateinit);
        Map<String, EntryValue> first = pair.component1();
        Map<String, EntryValue> second = pair.component2();
        if (!first.isEmpty()) {
            Iterator iterator = first.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                EntryValue value = (EntryValue) entry.getValue();
                dramerex.ub3 eventBus = (dramerex.ub3) this.eventBus;
                dramerex.cj1 message = new dramerex.cj1(key, value, null);
                eventBus.b.q(message);
            }
        }
        Iterator iterator = second.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            EntryValue value = (EntryValue) entry.getValue();
            CoroutineScope coroutineScope = (CoroutineScope) this.scope;
            dramerex.dj1 plainEventCoroutine = new dramerex.dj1(key, value, null, 0);
            EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
            CoroutineBuilders.launch$default(coroutineScope, emptyCoroutineContext, null,
                    new dramerex.f12(plainEventCoroutine, null), 2);
        }
        return Unit.INSTANCE;
    }

    /**
     * Forwards the given context into each ui1 bus message and each vi1 coroutine, so every
     * launched job receives the same context object.
     */
    @Override
    public final Object dispatchWithContext(dramerex.ec3 context, Continuation $completion) {
        Map<String, ?> async = MapsKt.emptyMap();
        Map<String, ?> lateinit = (Map<String, ?>) this.entries;
        Pair<Map<String, EntryValue>, Map<String, EntryValue>> pair =
                new Pair<Map<String, EntryValue>, Map<String, EntryValue>>((Map<String, EntryValue>) async,
                        (Map<String, EntryValue>) lateinit);
        Map<String, EntryValue> first = pair.component1();
        Map<String, EntryValue> second = pair.component2();
        if (!first.isEmpty()) {
            Iterator iterator = first.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                EntryValue value = (EntryValue) entry.getValue();
                dramerex.ub3 eventBus = (dramerex.ub3) this.eventBus;
                dramerex.ui1 message = new dramerex.ui1(key, value, null, context);
                eventBus.b.q(message);
            }
        }
        Iterator iterator = second.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            EntryValue value = (EntryValue) entry.getValue();
            CoroutineScope coroutineScope = (CoroutineScope) this.scope;
            dramerex.vi1 contextEventCoroutine = new dramerex.vi1(key, value, null,
                    context
            );
            EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
            CoroutineBuilders.launch$default(coroutineScope, emptyCoroutineContext, null,
                    new dramerex.f12(contextEventCoroutine, null), 2);
        }
        return Unit.INSTANCE;
    }

    /**
     * Forwards one listener to every per-entry event, so a map with n entries hands that same
     * listener to n bj1 coroutines or aj1 bus messages.
     */
    @Override
    public final Object dispatchWithListener(EventListener listener, Continuation $completion) {
        Map<String, ?> async = MapsKt.emptyMap();
        Map<String, ?> lateinit = (Map<String, ?>) this.entries;
        Pair<Map<String, EntryValue>, Map<String, EntryValue>> pair =
                new Pair<Map<String, EntryValue>, Map<String, EntryValue>>((Map<String, EntryValue>) async,
                        (Map<String, EntryValue>) lateinit);
        Map<String, EntryValue> first = pair.component1();
        Map<String, EntryValue> second = pair.component2();
        if (!first.isEmpty()) {
            Iterator iterator = first.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String networkId = (String) entry.getKey();
                EntryValue value = (EntryValue) entry.getValue();
                dramerex.ub3 eventBus = (dramerex.ub3) this.eventBus;
                dramerex.aj1 message = new dramerex.aj1(networkId, value, null, listener);
                eventBus.b.q(message);
            }
        }
        Iterator iterator = second.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String networkId = (String) entry.getKey();
            EntryValue value = (EntryValue) entry.getValue();
            CoroutineScope coroutineScope = (CoroutineScope) this.scope;
            dramerex.bj1 listenerEventCoroutine = new dramerex.bj1(networkId, value, null, listener);
            EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
            CoroutineBuilders.launch$default(coroutineScope, emptyCoroutineContext, null,
                    new dramerex.f12(listenerEventCoroutine, null), 2);
        }
        return Unit.INSTANCE;
    }

    /**
     * Passes scope, entries and bus to the base class; each dispatch method reads them back as
     * scope, entries and eventBus on every call.
     */
    public MapEntryDispatcher(CoroutineScope coroutineScope, Map entries, dramerex.ub3 eventBus) {
        super(coroutineScope, entries, eventBus);
    }
}
