/*
 * Bundles several small adapters behind one class, with an integer variant that only serializeKey
 * consults. The adapters are a component factory returning the executor held by
 * ExecutorsRegistrar.a, a ChaCha20Poly1305 parameter parser, and an installer-package version
 * extractor. The rest are a key serializer for ECDSA public or KMS envelope keys and an
 * interpolation curve.
 */
package unnamed;

import android.content.Context;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.security.GeneralSecurityException;
import java.util.concurrent.ScheduledExecutorService;

public final class ProtoSerializer implements ParamsParsers.Parser, KeySerializers.Serializer, InstanceFactory, VersionSources.Extractor, Interpolator {
    public final int variant;

    public ProtoSerializer(int i) {
        this.variant = i;
    }

    /**
     * Appends str then c and returns the builder's whole content, so a builder holding "a." with
     * ("b", '.') returns "a.b."; the builder keeps the appended text.
     */
    public static String appendWithSeparator(StringBuilder sb, String str, char c) {
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }

    @Override
    public Object create(ComponentLookup lookup) {
        return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
    }

    @Override
    public KeyParams parseParameters(ParamsSerialization serialization) throws GeneralSecurityException {
        TemplateMessage template = serialization.keyTemplate;
        if (!template.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
            ErrorHelper.throwWithValue(template.getTypeUrl(), "Wrong type URL in call to ChaCha20Poly1305ProtoSerialization.parseParameters: ");
            return null;
        } else {
            try {
                // The format message is parsed only to reject malformed bytes; its content is
                // discarded, and the parameters depend solely on the output prefix type.
                ChaChaFormatMessage.parseFrom(template.getValue(), com.google.crypto.tink.shaded.protobuf.i.a());
            } catch (InvalidProtocolBufferException e) {
                throw new GeneralSecurityException("Parsing ChaCha20Poly1305Parameters failed: ", e);
            }
            return new ChaChaParams(ChaChaVariants.fromOutputPrefixType(template.getOutputPrefixType()));
        }
    }

    @Override
    public final String extract(Context context) {
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A package with no recorded installer yields an empty string instead of calling
        // FirebaseCommonRegistrar.a.
        return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
    }

    @Override
    public ProtoKeyRecord serializeKey(AttestationSender key) throws GeneralSecurityException {
        // Variant 2 serializes an ECDSA public key as asymmetric public material. Any other
        // variant treats the key as a KMS envelope key with remote material, and its message holds
        // only the params.
        switch (this.variant) {
            case 2:
                EcdsaPubKey ecdsaKey = (EcdsaPubKey) key;
                return ProtoKeyRecord.create("type.googleapis.com/google.crypto.tink.EcdsaPublicKey", EcdsaConverter.toProtoPublicKey(ecdsaKey).g(), KeyDataMessage.MaterialType.ASYMMETRIC_PUBLIC, EcdsaConverter.toOutputPrefixType(ecdsaKey.parameters.variant), ecdsaKey.idRequirement);
            default:
                KmsEnvelopeKey kmsKey = (KmsEnvelopeKey) key;
                com.google.crypto.tink.shaded.protobuf.n.a builder = KmsEnvelopeKeyMessage.newBuilder();
                KmsEnvelopeFormatMessage format = KmsEnvelopeConverter.toProtoParams(kmsKey.parameters);
                builder.f();
                ((KmsEnvelopeKeyMessage) builder.b_3).setParams(format);
                return ProtoKeyRecord.create("type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey", ((KmsEnvelopeKeyMessage) builder.b()).g(), KeyDataMessage.MaterialType.REMOTE, KmsEnvelopeConverter.toOutputPrefixType(kmsKey.parameters.variant), kmsKey.idRequirement);
        }
    }

    @Override
    public float getInterpolation(float f) {
        // Delegates the curve entirely to Transition.b.
        return Transition.b(f);
    }
}
