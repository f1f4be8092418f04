/*
 * Evaluates one audience filter against one value. evaluateStringFilter matches a string by regex,
 * prefix, suffix, substring, equality or list membership. evaluateNumericFilter compares a
 * BigDecimal by less-than, greater-than, tolerant equality or inclusive range. Both return a
 * three-state Boolean, where null means the filter could not be applied to the value. Subclasses
 * supply the abstract type and value-kind queries, and the nullable result fields are held next to
 * name and type.
 */
package unnamed;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzfl;
import com.google.android.gms.internal.measurement.zzfr;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzpk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class AudienceCondition {
  public final String name;
  public final int type;

  public Boolean booleanResult;

  public Boolean previousBooleanResult;

  public Long longResult;

  public Long previousLongResult;

  public abstract boolean isLongValue();

  public abstract boolean isSingleValue();

  public abstract int getType();

  public AudienceCondition(String name, int type) {
    this.name = name;
    this.type = type;
  }

  /**
   * Used to negate optional booleans (not to be confused with {@link Boolean#booleanValue}).
   *
   * @param value The base boolean. If the value is {@code null}, {@code null} is returned.
   * @param invert If {@code true}, then the output value is the negation of the input value. If
   *     {@code false}, then the original {@code value} is returned. If the {@code value} is {@code
   *     null}, {@code null} is returned.
   */
  @VisibleForTesting
  public static Boolean xorBooleans(Boolean value, boolean invert) {
    if (value == null) {
      return null;
    }
    return invert ? !value : value;
  }

  @VisibleForTesting
  public static Boolean evaluateStringFilter(
      String value, zzfr audienceFilter, zzgu logCallback) {
    Preconditions.i(audienceFilter);
    if (value == null) {
      return null;
    }

    // Returns null unless x() is true, the match type is not 1, and a type-specific check holds.
    // For type 7, D() must be nonzero; for every other type, y() must be true.
    if (!audienceFilter.x()
        || audienceFilter.F() == 1
        || (audienceFilter.F() == 7
            ? audienceFilter.D() == 0
            : !audienceFilter.y())) {
      return null;
    }

    int matchType = audienceFilter.F();
    boolean caseSensitive = audienceFilter.B();
    // Types 2 and 7 keep the target text as given. Regex case-folding is left to the pattern
    // flags, and type 7 compares against the list instead. Locale.ENGLISH keeps case mapping
    // independent of the device locale.
    String equalTarget =
        caseSensitive || matchType == 2 || matchType == 7
            ? audienceFilter.z()
            : audienceFilter.z().toUpperCase(Locale.ENGLISH);

    List<String> values;
    if (audienceFilter.D() == 0) {
      values = null;
    } else {
      values = audienceFilter.C();
      // For case-insensitive filters the list is replaced by an uppercased copy, so an entry "Foo"
      // becomes "FOO" and can match a value that is uppercased further down.
      if (!caseSensitive) {
        List<String> upperCaseValues = new ArrayList<>(values.size());
        for (String currentString : values) {
          upperCaseValues.add(currentString.toUpperCase(Locale.ENGLISH));
        }
        values = Collections.unmodifiableList(upperCaseValues);
      }
    }
    String pattern = matchType == 2 ? equalTarget : null;

    // Type 7 needs a non-empty list, and every other type needs a non-null target string.
    if (matchType == 7 ? (values == null || values.isEmpty()) : equalTarget == null) {
      return null;
    }

    // Uppercase the value for case-insensitive comparisons, except for regular expressions,
    // which use the pattern's case-insensitive flags instead.
    if (!caseSensitive && matchType != 2) {
      value = value.toUpperCase(Locale.ENGLISH);
    }

    switch (matchType) {
      case 2:
        int matchFlags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        if (pattern == null) {
          return null;
        }

        try {
          // matches() requires the whole value to fit the pattern, so pattern "ab" rejects "abc".
          // The pattern is compiled on each call. A syntax error is logged only when a callback is
          // given, and it yields null.
          return Pattern.compile(pattern, matchFlags).matcher(value).matches();
        } catch (PatternSyntaxException e) {
          if (logCallback != null) {
            logCallback.i.b("Invalid regular expression in REGEXP audience filter. expression", pattern);
          }

          return null;
        }
      case 3:
        return value.startsWith(equalTarget);
      case 4:
        return value.endsWith(equalTarget);
      case 5:
        return value.contains(equalTarget);
      case 6:
        return value.equals(equalTarget);
      case 7:
        if (values == null) {
          return null;
        }
        return values.contains(value);
      // Match types outside 2 to 7 yield null.
      default:
        return null;
    }
  }

  @VisibleForTesting
  public static Boolean evaluateNumericFilter(
      BigDecimal value, zzfl audienceFilter, double hashEquivalentTolerance) {
    Preconditions.i(audienceFilter);
    if (!audienceFilter.x()) {
      return null;
    }

    // Returns null when the match type is 1 or when the data that type needs is absent. Type 5
    // needs both C() and E() to be true, and other types need A() to be true.
    if (audienceFilter.H() == 1
        || (audienceFilter.H() == 5
            ? !audienceFilter.C() || !audienceFilter.E()
            : !audienceFilter.A())) {
      return null;
    }
    int matchType = audienceFilter.H();

    BigDecimal betweenLowerTarget = null;
    BigDecimal betweenUpperTarget = null;
    BigDecimal equalTarget = null;
    if (audienceFilter.H() == 5) {
      // The bounds, or the single target, must pass zzpk.K and also parse as BigDecimal. Either
      // failure yields null rather than an exception.
      if (!zzpk.K(audienceFilter.D())
          || !zzpk.K(audienceFilter.F())) {
        return null;
      }

      try {
        betweenLowerTarget =
            new BigDecimal(audienceFilter.D());
        betweenUpperTarget =
            new BigDecimal(audienceFilter.F());
      } catch (NumberFormatException e) {
        return null;
      }
    } else {
      if (!zzpk.K(audienceFilter.B())) {
        return null;
      }

      try {
        equalTarget = new BigDecimal(audienceFilter.B());
      } catch (NumberFormatException e) {
        return null;
      }
    }

    if (matchType == 5 ? betweenLowerTarget == null : equalTarget == null) {
      return null;
    }

    switch (matchType) {
      case 2:
        return value.compareTo(equalTarget) < 0;
      case 3:
        return value.compareTo(equalTarget) > 0;
      case 4:
        // With a nonzero tolerance, equality becomes an open window of twice the tolerance on each
        // side. For example, target 10 with tolerance 0.5 accepts 9.5 and 10.9 but rejects 9 and
        // 11. new BigDecimal(double) keeps the tolerance's exact binary value. With zero
        // tolerance, compareTo ignores scale, so 10.0 equals 10.
        return hashEquivalentTolerance != 0.0
            ? value.compareTo(
                    equalTarget.subtract(
                        new BigDecimal(hashEquivalentTolerance).multiply(new BigDecimal(2))))
                > 0
                && value.compareTo(
                        equalTarget.add(
                            new BigDecimal(hashEquivalentTolerance).multiply(new BigDecimal(2))))
                    < 0
            : value.compareTo(equalTarget) == 0;
      case 5:
        // Both bounds are inclusive: with bounds 1 and 5, the values 1 and 5 pass and 0.9 fails.
        return value.compareTo(betweenLowerTarget) >= 0
            ? value.compareTo(betweenUpperTarget) <= 0
            : false;
      default:
        return null;
    }
  }
}
