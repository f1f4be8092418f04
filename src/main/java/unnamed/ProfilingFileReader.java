/*
 * Reads a profiling file and parses its JSON into a result wrapped in an Optional. An IOException
 * from reading, or an IllegalStateException from the parser rewrapped as one, is logged as a
 * warning and becomes Optional.empty(), so callers don't see these exceptions.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Optional;
import java.util.function.Function;

public final class ProfilingFileReader implements Function {
    @Override
    public final Object apply(Object object) {
        try {
            ProfilingJsonParser parser = ProfilingFileStore.parser;
            File file = (File) object;
            String string = ProfilingFileStore.readFile(file);
            parser.getClass();
            try (JsonReader reader = new JsonReader(new StringReader(string))) {
                return Optional.of(ProfilingJsonParser.parse(reader));
            } catch (IllegalStateException e) {
                throw new IOException(e);
            }
        } catch (IOException exception) {
            Log.w("FirebaseCrashlytics", "Unable to read the Profiling Manager file ", exception);
            return Optional.empty();
        }
    }
}
