/*
 * A two-argument function whose kind picks between a boolean reduction over coroutine context
 * elements and a call to Ej.a with a string and a map.
 */
package unnamed;

import com.inmobi.media.Ej;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ContextReducerFunction implements Function2 {
  public final int kind;

  public ContextReducerFunction(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object argument, Object argument2) {
    switch (kind) {
      // This fits CoroutineContext.fold: once the accumulator is true it stays true, and otherwise
      // it becomes true at the first ContextMarkerElement.
      case 0:
        return ((Boolean) argument).booleanValue()
            || ((CoroutineContext.Element) argument2) instanceof ContextMarkerElement;
      default:
        return Ej.a((String) argument, (Map) argument2);
    }
  }
}
