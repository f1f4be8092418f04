/*
 * Function0 whose invoke returns the result of Configuration.c() each time.
 */
package unnamed;

import com.galvivo.core.Configuration;

import kotlin.jvm.functions.Function0;

public final class ConfigurationProvider implements Function0 {
    @Override
    public final Object invoke() {
        return Configuration.c();
    }
}
