/*
 * Function2 used when folding coroutine contexts: it casts the accumulated context and the next
 * element and passes both to CoroutineContext.DefaultImpls.a.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CoroutineContextMerger implements Function2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return CoroutineContext.DefaultImpls.a((CoroutineContext) obj, (CoroutineContext.Element) obj2);
    }
}
