/*
 * Formats a date or time argument by rebuilding a java.util.Formatter pattern from the stored
 * flags, case and conversion character. It then delegates to String.format with the shared locale,
 * and writes any other argument type through appendInvalid.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/** A {@link FormatParameter} that handles {@code %t} and {@code %T} for {@link Date}, {@link Calendar} and {@link Long} values.*/
public final class DateTimeConverter extends FormatParameter {
  /**
   * Supplies the conversion character written after t or T.
   */
  public final DateTimeFormat format;

  public DateTimeConverter(FormatOptions spec, int index, DateTimeFormat format) {
    super(spec, index);
    this.format = format;
    StringBuilder tmp = new StringBuilder("%");
    spec.appendFlags(tmp);
    tmp.append(spec.isUpperCase() ? 'T' : 't').append(format.conversion);
  }

  @Override
  public final void appendTo(MessageBuilder appendable, Object arg) {
    char conversion = format.conversion;
    StringBuilder out = appendable.out;
    // Only Date, Calendar and Long pass, and a null arg fails all three checks and takes the
    // invalid branch. Example: upper case with conversion 'Y' builds the pattern %TY after any
    // flags.
    if (arg instanceof Date || arg instanceof Calendar || arg instanceof Long) {
      StringBuilder tmp = new StringBuilder("%");
      options.appendFlags(tmp);
      tmp.append(options.isUpperCase() ? 'T' : 't')
          .append(conversion);
      out.append(String.format(Formatting.locale, tmp.toString(), arg));
    } else {
      MessageBuilder.appendInvalid(
          out,
          arg,
          new StringBuilder(2 + String.valueOf(conversion).length())
              .append("")
              .append(conversion)
              .toString());
    }
  }
}
