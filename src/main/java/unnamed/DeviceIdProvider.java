package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.internal.consent_sdk.zzap;
import com.google.android.gms.internal.consent_sdk.zzaz;
import com.google.android.gms.internal.consent_sdk.zzbe;
import com.google.android.gms.internal.consent_sdk.zzbf;
import com.google.android.gms.internal.consent_sdk.zzbs;
import com.google.android.gms.internal.consent_sdk.zzby;
import com.google.android.gms.internal.consent_sdk.zzca;
import com.google.android.gms.internal.consent_sdk.zzce;
import com.google.android.gms.internal.consent_sdk.zztf;
import com.google.android.gms.internal.consent_sdk.zztg;
import com.google.android.gms.internal.consent_sdk.zzti;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;

import kotlin.text.Charsets;

/**
 * Holds several unrelated implementations that share the single {@link #delegate} field; each
 * constructor and method gives that field its own meaning.
 */
public final class DeviceIdProvider implements InstanceProvider, zzaz, ArgumentsFunction {
  public static DeviceIdProvider instance;
  public final Object delegate;

  public static final JobFactory fieldCache = new JobFactory();

  public static final SharedState hashCache = new SharedState();

  public DeviceIdProvider(ConsentComponent component, zzbs consentInstance) {
    zzti contextFactory = component.contextFactory;
    zztg contextProvider = zztg.a(new zzca(contextFactory));
    if (consentInstance == null) {
      KotlinHelpers.reportNull("instance cannot be null");
      throw null;
    }
    zzti instanceFactory = new zzti(consentInstance);
    this.delegate = new zztf();
    zzti contextFactory2 = component.contextFactory;
    int loaderValue = LoaderDefaults.VALUE;
    int infoValue = InfoDefaults.VALUE;
    zztg loaderProvider = component.loaderProvider;
    zzap appInfo = component.appInfo;
    zztg sharedProvider = component.sharedProvider;
    zzce formLoader =
        new zzce(contextFactory2, contextProvider, loaderProvider, appInfo, (zztf) this.delegate, sharedProvider);
    Object holder = this.delegate;
    zzby byHandler = new zzby(contextProvider, formLoader);
    zztg stateProvider = component.stateProvider;
    zztg extraProvider = component.extraProvider;
    zztg infoProvider =
        zztg.a(
            new zzbf(
                contextFactory2,
                stateProvider,
                contextProvider,
                sharedProvider,
                instanceFactory,
                byHandler,
                extraProvider));
    // The delegate provider may only be set once.
    if (((zztf) holder).a != null) {
      StateChecks.failAlreadySet();
      throw null;
    }
    ((zztf) holder).a = infoProvider;
  }

  @Override
  public Object apply(ArrayList args) {
    return ((ArgumentsHandler) delegate).handle(args);
  }

  public String getDeviceId() {
    String fingerprint = buildFingerprint();
    String serial = Build.SERIAL;
    String androidId =
        Settings.Secure.getString(((Context) delegate).getContentResolver(), "android_id");
    String combined = KotlinHelpers.concat3(fingerprint, serial, androidId);
    String deviceId = null;
    try {
      deviceId = "".concat(hashHex(combined));
    } catch (Exception e) {
      // Falls back to the fingerprint below.
    }
    return deviceId == null || deviceId.length() == 0
        ? StringHelpers.concat("", buildFingerprint())
        : deviceId;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  public static String hashHex(String message) {
    try {
      if (message.length() == 0) {
        return message;
      }
      StringBuffer buffer = new StringBuffer();
      MessageDigest digest = MessageDigest.getInstance("");

      byte[] bytes = message.getBytes(Charsets.UTF_8);
      digest.update(bytes, 0, message.length());
      byte[] hash = digest.digest();
      for (byte b : hash) {
        int i = b & 0xff;
        if (i <= 0xf) {
          buffer.append("0");
        }
        buffer.append(Integer.toHexString(i));
      }
      String value = buffer.toString();
      value = value.toUpperCase();
      return value;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static String buildFingerprint() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("35");
    buffer.append(Build.BOARD.length() % 10);
    buffer.append(Build.BRAND.length() % 10);
    buffer.append(Build.CPU_ABI.length() % 10);
    buffer.append(Build.DEVICE.length() % 10);
    buffer.append(Build.DISPLAY.length() % 10);
    buffer.append(Build.HOST.length() % 10);
    buffer.append(Build.ID.length() % 10);
    buffer.append(Build.MANUFACTURER.length() % 10);
    buffer.append(Build.MODEL.length() % 10);
    buffer.append(Build.PRODUCT.length() % 10);
    buffer.append(Build.TAGS.length() % 10);
    buffer.append(Build.TYPE.length() % 10);
    buffer.append(Build.USER.length() % 10);
    String deviceId = buffer.toString();
    return deviceId;
  }

  /**
   * Decodes Reed-Solomon encoded data in place and corrects any errors within the limits of the
   * encoding.
   *
   * @param received data as {@code int[]} to decode with possible errors
   * @param twoS number of parity bytes in the received data
   * @throws ReedSolomonException if decoding fails for any reason
   */
  public void decode(int[] received, int twoS) throws ReedSolomonException {
    GaloisField field = (GaloisField) delegate;
    if (received.length == 0) {
      StateErrors.fail();
      return;
    }
    // Strip leading zero coefficients before evaluating the syndromes.
    int[] trimmed;
    if (received.length > 1 && received[0] == 0) {
      int firstNonZero = 1;
      while (firstNonZero < received.length && received[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == received.length) {
        // Data was entirely zero.
        trimmed = new int[] {0};
      } else {
        trimmed = new int[received.length - firstNonZero];
        System.arraycopy(received, firstNonZero, trimmed, 0, received.length - firstNonZero);
      }
    } else {
      trimmed = received;
    }
    int[] syndromeCoefficients = new int[twoS];
    boolean noError = true;
    for (int i = 0; i < twoS; i++) {
      int eval;
      int alpha = field.expTable[field.generatorBase + i];
      if (alpha == 0) {
        eval = trimmed[trimmed.length - 1];
      } else if (alpha == 1) {
        // Evaluation at 1 is the XOR of all coefficients.
        eval = 0;
        for (int coefficient : trimmed) {
          eval ^= coefficient;
        }
      } else {
        // Horner's method.
        eval = trimmed[0];
        for (int j = 1; j < trimmed.length; j++) {
          eval = field.multiply(alpha, eval) ^ trimmed[j];
        }
      }
      syndromeCoefficients[syndromeCoefficients.length - 1 - i] = eval;
      if (eval != 0) {
        noError = false;
      }
    }
    if (noError) {
      return;
    }

    // Extended Euclidean algorithm on the syndrome polynomial.
    GaloisPolynomial dividend = new GaloisPolynomial(field, syndromeCoefficients);
    GaloisPolynomial divisor = field.buildMonomial(twoS, 1);
    GaloisPolynomial zero = field.zero;
    if (divisor.degree() >= dividend.degree()) {
      GaloisPolynomial temp = divisor;
      divisor = dividend;
      dividend = temp;
    }
    GaloisPolynomial t = field.one;
    GaloisPolynomial tLast = zero;
    while (divisor.degree() >= twoS / 2) {
      if (divisor.isZero()) {
        throw new ReedSolomonException("r_{i-1} was zero");
      }
      int dltInverse = field.inverse(divisor.getCoefficient(divisor.degree()));
      GaloisPolynomial quotient = zero;
      while (dividend.degree() >= divisor.degree() && !dividend.isZero()) {
        int degreeDiff = dividend.degree() - divisor.degree();
        int scale = field.multiply(dividend.getCoefficient(dividend.degree()), dltInverse);
        quotient = quotient.add(field.buildMonomial(degreeDiff, scale));
        dividend = dividend.add(divisor.multiplyByMonomial(degreeDiff, scale));
      }
      GaloisPolynomial newT = quotient.multiply(t).add(tLast);
      if (dividend.degree() >= divisor.degree()) {
        Failures.fail("Division algorithm failed to reduce polynomial?");
        return;
      }
      GaloisPolynomial remainder = dividend;
      dividend = divisor;
      divisor = remainder;
      tLast = t;
      t = newT;
    }
    int sigmaTildeAtZero = t.getCoefficient(0);
    if (sigmaTildeAtZero == 0) {
      throw new ReedSolomonException("sigmaTilde(0) was zero");
    }
    GaloisPolynomial[] sigmaOmega = new GaloisPolynomial[2];
    int inverse = field.inverse(sigmaTildeAtZero);
    sigmaOmega[0] = t.scale(inverse);
    sigmaOmega[1] = divisor.scale(inverse);
    GaloisPolynomial sigma = sigmaOmega[0];
    GaloisPolynomial omega = sigmaOmega[1];

    // Roots of the error locator polynomial.
    int numErrors = sigma.degree();
    int[] errorLocations;
    if (numErrors == 1) {
      errorLocations = new int[] {sigma.getCoefficient(1)};
    } else {
      errorLocations = new int[numErrors];
      int found = 0;
      for (int i = 1; i < field.size && found < numErrors; i++) {
        if (sigma.evaluateAt(i) == 0) {
          errorLocations[found] = field.inverse(i);
          found++;
        }
      }
      if (found != numErrors) {
        throw new ReedSolomonException("Error locator degree does not match number of roots");
      }
    }

    // Error magnitudes by Forney's formula.
    int count = errorLocations.length;
    int[] errorMagnitudes = new int[count];
    for (int i = 0; i < count; i++) {
      int xiInverse = field.inverse(errorLocations[i]);
      int denominator = 1;
      for (int j = 0; j < count; j++) {
        if (i != j) {
          int term = field.multiply(errorLocations[j], xiInverse);
          denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
        }
      }
      int magnitude = errorMagnitudes[i] =
          field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator));
      if (field.generatorBase != 0) {
        errorMagnitudes[i] = field.multiply(magnitude, xiInverse);
      }
    }

    for (int i = 0; i < errorLocations.length; i++) {
      int last = received.length - 1;
      int location = errorLocations[i];
      if (location == 0) {
        StateErrors.fail();
        return;
      }
      int position = last - field.logTable[location];
      if (position < 0) {
        throw new ReedSolomonException("Bad error location");
      }
      received[position] ^= errorMagnitudes[i];
    }
  }

  public zzbe f() {
    return (zzbe) ((zztf) delegate).zzb();
  }

  @Override
  public Object get() {
    SessionSource dependency1 = (SessionSource) ((ProviderHolder) delegate).provider;
    return new SessionEventSender(dependency1);
  }

  public DeviceIdProvider() {
    SchemaRegistry registry = SchemaRegistry.DEFAULT;
    MessageInfoFactory[] factories = {MessageInfoFactory2.INSTANCE, fieldCache};
    CompositeMessageInfoFactory composite = new CompositeMessageInfoFactory(factories);
    Charset charset = ProtoCharsets.CHARSET;
    this.delegate = composite;
  }

  public DeviceIdProvider(Object delegate) {
    this.delegate = delegate;
  }
}
