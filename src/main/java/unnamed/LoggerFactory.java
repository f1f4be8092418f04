/*
 * Logger provider that captures a level, a filter set and a formatter once. It passes the same
 * three to every Logger it creates, so the loggers differ only by name.
 */
package unnamed;

import java.util.Set;
import java.util.logging.Level;

/**
 * A {@link LoggerProvider} that creates loggers with a fixed configuration.
 */
public final class LoggerFactory implements LoggerProvider {
  public final Level logLevel;
  public final Set filters;
  public final LogFormatter formatter;

  public LoggerFactory(Level logLevel, Set filters, LogFormatter formatter) {
    this.logLevel = logLevel;
    this.filters = filters;
    this.formatter = formatter;
  }

  @Override
  public final Logger2 newLogger(String cls) {
    // Each call builds a new Logger; none is cached or reused.
    return new Logger(cls, logLevel, filters, formatter);
  }
}
